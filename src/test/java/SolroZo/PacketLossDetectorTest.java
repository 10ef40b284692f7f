/*
 * Drives PacketLossDetector with a bare Connection and checks the probe timeout, loss found when
 * an ack arrives, and the discarding of a packet number space. Sends and acks are fed in by hand.
 * Results are read from the connection's probes and lostPackets lists and from the detector's
 * lossDetectionDeadline and ptoCount fields. Timing checks compare against a captured clock value
 * t.
 */
package SolroZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;
import org.junit.jupiter.api.Test;

class PacketLossDetectorTest {

	private static PacketSendInfo packet(long pn) {
		return new PacketSendInfo(pn, true, true, 0);
	}

	private static long[] numbers(Vector<PacketSendInfo> v) {
		return v.stream().mapToLong(p -> p.packetNumber).toArray();
	}

	@Test
	void ptoIsArmedDoubledAndClearedByAck() {
		Connection conn = new Connection();
		conn.addressValidated = true;
		// A validated address and a confirmed handshake mean the timer follows only the packets
		// being tracked.
		conn.handshakeConfirmed = true;
		PacketLossDetector d = new PacketLossDetector(conn);
		long t = System.currentTimeMillis();
		d.onPacketSent(2, new PacketSendInfo(0, false, false, 0), t); // ACK only: not tracked
		assertEquals(0, d.lossDetectionDeadline);

		d.onPacketSent(2, packet(1), t);
		// PTO = 333 + 4 * 166 (initial RTT and rttvar), plus max_ack_delay 25
		assertEquals(t + 997 + 25, d.lossDetectionDeadline);
		// With nothing to declare lost, the timeout queues a probe for space 2 and doubles the
		// next period.
		d.onLossDetectionTimeout();
		assertArrayEquals(new Object[] { 2, true }, conn.probes.get(0));
		assertEquals(1, d.ptoCount);
		assertEquals(t + 2 * (997 + 25), d.lossDetectionDeadline);
		// Sending the probe keeps the backoff.
		d.onPacketSent(2, packet(2), t);
		assertEquals(1, d.ptoCount);
		assertEquals(t + 2 * (997 + 25), d.lossDetectionDeadline);

		// The ack leaves no ack-eliciting packet in flight, so the backoff resets, the timer is
		// disarmed and nothing is counted as lost.
		d.onAckReceived(new ReceivedPacket(2, 0, 1, 2));
		assertFalse(d.hasAckElicitingInFlight());
		assertEquals(0, d.ptoCount);
		assertEquals(0, d.lossDetectionDeadline);
		assertTrue(conn.lostPackets.isEmpty());
	}

	@Test
	void laterAckDetectsLossByPacketThenTimeThreshold() throws Exception {
		Connection conn = new Connection();
		conn.addressValidated = true;
		PacketLossDetector d = new PacketLossDetector(conn);
		// Sending 100 ms in the past makes the RTT sample about 100 ms, so the time threshold is t
		// + 112, roughly 12 ms from now, and packets 1 and 2 are lost only after the sleep.
		long t = System.currentTimeMillis() - 100;
		for (int pn = 0; pn < 4; pn++) {
			d.onPacketSent(0, packet(pn), t);
		}
		d.onAckReceived(new ReceivedPacket(0, 0, 3, 3));
		// 0 is 3 behind the largest acked; 1 and 2 are lost once 9/8 RTT has passed since sending.
		assertArrayEquals(new long[] { 0 }, numbers(conn.lostPackets));
		long rtt = conn.getRttEstimator().latestRtt;
		assertEquals(t + rtt * 9 / 8, d.lossDetectionDeadline);

		// Sleeps until just past the deadline, for at least 1 ms.
		Thread.sleep(Math.max(1, d.lossDetectionDeadline - System.currentTimeMillis() + 1));
		d.onLossDetectionTimeout();
		assertArrayEquals(new long[] { 0, 1, 2 }, numbers(conn.lostPackets));
		assertTrue(conn.probes.isEmpty());
		assertEquals(0, d.lossDetectionDeadline);
	}

	@Test
	void discardingSpacesAndAntiDeadlockProbe() {
		Connection conn = new Connection();
		// Ten bytes of crypto data wait in space 1; after the send whose last argument is 4, six
		// of them remain, as asserted below.
		conn.streamManager.pendingCrypto[1] = new byte[10];
		PacketLossDetector d = new PacketLossDetector(conn);
		d.onPacketSent(1, new PacketSendInfo(0, true, true, 4), System.currentTimeMillis());
		assertEquals(6, conn.streamManager.getPendingHandshakeData().length);
		assertArrayEquals(new long[] { 0 }, numbers(d.discardPacketSpace(1)));
		assertFalse(d.hasAckElicitingInFlight());
		// Address not validated: the timer stays armed and probes with the pending crypto data.
		assertTrue(d.lossDetectionDeadline > 0);
		d.onLossDetectionTimeout();
		assertArrayEquals(new Object[] { 1, false }, conn.probes.get(0));
		// Space 2 cannot be discarded the way space 1 was.
		assertThrows(RssException.class, () -> d.discardPacketSpace(2));
	}
}
