package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class LzmaDecodingTest {

	private static RangeDecoder decoder(ByteArrayInputStream in) throws Exception {
		RangeDecoder rd = new RangeDecoder();
		rd.setInput(in);
		rd.initDecoder();
		return rd;
	}

	@Test
	void rangeDecoderDecodesBits() throws Exception {
		// code = 0xA5000000 after the leading 0 byte. Direct bit i compares code with 2^(32-i)-1
		// and subtracts it on a 1, so the 8 bits are 1,0,1,0,0,1,0,1 and leave code 4 with range
		// 0x00FFFFFF, whose zero top byte pulls in the sixth byte.
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { 0, (byte) 0xA5, 0, 0, 0, 7, 9 });
		RangeDecoder rd = decoder(in);
		assertEquals(0xA5, rd.decodeDirectBits(8));
		assertEquals(1, in.available());

		// bound = (0xFFFFFFFF >>> 11) * 1024 = 0x7FFFFC00 <= 0xA5000000: bit 1, prob 1024-32,
		// code 0x25000400, range 0x800003FF. Then bound = 0x100000 * 992 = 0x3E000000 > code:
		// bit 0, prob 992 + 1056/32.
		rd = decoder(new ByteArrayInputStream(new byte[] { 0, (byte) 0xA5, 0, 0, 0 }));
		short[] probs = new short[2];
		RangeDecoder.initProbs(probs);
		assertEquals(1, rd.decodeBit(probs, 1));
		assertEquals(992, probs[1]);
		assertEquals(0, rd.decodeBit(probs, 1));
		assertEquals(1025, probs[1]);
		assertEquals(1024, probs[0]);
	}

	@Test
	void outWindowCopiesMatchesAndKeepsPending() throws Exception {
		OutWindow w = new OutWindow(16, null);
		w.putByte((byte) 'a');
		w.putByte((byte) 'b');
		assertEquals('b', w.getByte(0));
		assertEquals('a', w.getByte(1));
		w.setLimit(14);
		w.copyMatch(1, 5); // distance 1 < length: repeats its own output
		byte[] out = new byte[16];
		assertEquals(7, w.copyOut(out, 0));
		assertEquals("abababa", new String(out, 0, 7));

		w.setLimit(3);
		w.copyMatch(0, 5); // only 3 fit under the limit
		assertFalse(w.hasRoom());
		assertTrue(w.hasPending());
		assertEquals(3, w.copyOut(out, 0));
		assertEquals("aaa", new String(out, 0, 3));
		w.setLimit(10);
		w.flushPending();
		assertFalse(w.hasPending());
		assertEquals(12, w.getPos());
		assertEquals("aa", new String(out, 0, w.copyOut(out, 0)));
	}

	@Test
	void matchPastTheDataIsCorrupt() {
		OutWindow w = new OutWindow(8, null);
		w.putByte((byte) 1);
		w.setLimit(4);
		assertThrows(CorruptedDataException.class, () -> w.copyMatch(1, 1));
	}
}
