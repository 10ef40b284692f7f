/*
 * Checks how an RnifHeader subclass reads its message id. The Header below writes two optional
 * fields, two flags and a required field into a Buffer from update(), and the tests read that
 * buffer back as text. A missing required field throws an RssException that carries code 3007 and
 * the header's name.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RnifHeaderTest {
	static class Header extends RnifHeader {
		Buffer out = new Buffer();

		Header() {
			// Preamble is the header name that appears in the error messages.
			super(null, "Preamble");
		}

		@Override
		protected void update() {
			writeOptionalField(out, "Standard", true);
			writeOptionalField(out, "Note", false);
			writeFlag(out, true);
			writeFlag(out, false);
			writeFieldAndConsume(out, "Version", "Code", false);
		}

		String text() {
			return new String(out.getData());
		}
	}

	@Test
	void writesRequiredOptionalAndFlagFields() {
		Header h = new Header();
		// With true the header loads without being marked modified, as the isModified check shows.
		h.setMessageId("<Standard>RNIF</Standard><Note>n</Note><Code>7</Code>", true);
		assertEquals("RNIFnYesNo", h.text());
		assertEquals("<Standard>RNIF</Standard><Note>n</Note><Code>7</Code>", h.messageId);
		assertFalse(h.written);
		assertFalse(h.isModified());
		h.out = new Buffer();
		// With false the header is marked modified; the absent Note writes nothing, and Version is
		// written as 2.
		h.setMessageId("<Standard>S</Standard><Version>2</Version><Code>7</Code>", false);
		assertEquals("SYesNo2", h.text());
		assertTrue(h.isModified());
	}

	@Test
	void missingRequiredFieldThrows3007() {
		Header h = new Header();
		h.setMessageId("<Standard>RNIF</Standard><Code>7</Code>", false);
		RssException e = assertThrows(RssException.class, () -> h.setMessageId("<Code>7</Code>", false));
		assertEquals(3007, e.getCode());
		assertEquals("Preamble header is missing the required field \"Standard\".", e.getMessage());
		e = assertThrows(RssException.class, () -> h.setMessageId("<Standard>S</Standard>", false));
		assertTrue(e.getMessage().endsWith("\"Code\"."));
	}
}
