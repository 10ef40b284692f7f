package SolroZo;

import java.util.Iterator;
import java.util.Vector;

/**
 * Sent packets and loss state of one packet number space (RFC 9002 appendix A).
 */
class PacketNumberSpace {
	private static final int PACKET_THRESHOLD = 3;

	private final PacketLossDetector detector;
	private final AckState ackState = new AckState();
	PacketList sentPackets = new PacketList();
	long lastAckElicitingSentTime = 0;
	long lossTime = 0;
	PacketSendInfo lastSent;

	PacketNumberSpace(PacketLossDetector detector) {
		this.detector = detector;
	}

	/**
	 * Only packets in flight are recorded.
	 */
	boolean onPacketSent(PacketSendInfo info, long sentTime) {
		if (!info.inFlight) {
			return false;
		}
		info.timeSent = sentTime;
		sentPackets.add(info);
		lastSent = info;
		if (info.ackEliciting) {
			lastAckElicitingSentTime = sentTime;
		}
		return true;
	}

	/**
	 * Removes the acknowledged packets, samples the RTT when the largest is newly acknowledged
	 * and ack-eliciting packets were among them, reports packets now lost, and marks the ACK for a
	 * timer reset. An ACK that acknowledges nothing new changes nothing else.
	 */
	void onAckReceived(ReceivedPacket ack) {
		long now = System.currentTimeMillis();
		long largest = ack.largestAcknowledged();
		ackState.largestAcked = Math.max(ackState.largestAcked, largest);
		PacketSendInfo largestInfo = null;
		boolean newlyAcked = false;
		boolean ackEliciting = false;
		for (Iterator<PacketSendInfo> it = sentPackets.iterator(); it.hasNext();) {
			PacketSendInfo p = it.next();
			if (ack.acknowledges(p.packetNumber)) {
				it.remove();
				newlyAcked = true;
				ackEliciting |= p.ackEliciting;
				if (p.packetNumber == largest) {
					largestInfo = p;
				}
			}
		}
		if (!newlyAcked) {
			return;
		}
		Connection conn = detector.connection;
		if (largestInfo != null && ackEliciting) {
			// The ACK delay counts only in the Application Data space, capped once the handshake
			// is confirmed.
			long delay = ack.getSpaceLevel() < 2 ? 0 : conn.isHandshakeConfirmed()
					? Math.min(ack.ackDelay, conn.getPeerTransportParameters().maxAckDelay) : ack.ackDelay;
			detector.rttEstimator.update(now - largestInfo.timeSent, delay);
		}
		Vector<PacketSendInfo> lost = detectLost(now);
		if (!lost.isEmpty()) {
			conn.onPacketsLost(lost);
		}
		if (conn.peerCompletedAddressValidation()) {
			detector.ptoCount = 0;
		}
		ack.timerReset = true;
	}

	AckState getAckState() {
		return ackState;
	}

	Vector<PacketSendInfo> detectLostPackets() {
		return detectLost(System.currentTimeMillis());
	}

	/**
	 * Removes the packets at or below the largest acknowledged that are PACKET_THRESHOLD packets
	 * behind it or sent a loss delay (9/8 of the RTT) ago. lossTime becomes the earliest time one
	 * of the others will be, or 0.
	 */
	private Vector<PacketSendInfo> detectLost(long now) {
		RttEstimator rtt = detector.rttEstimator;
		long lossDelay = Math.max(Math.max(rtt.latestRtt, rtt.smoothedRtt) * 9 / 8, RttEstimator.GRANULARITY);
		Vector<PacketSendInfo> lost = new Vector<>();
		lossTime = 0;
		for (Iterator<PacketSendInfo> it = sentPackets.iterator(); it.hasNext();) {
			PacketSendInfo p = it.next();
			if (p.packetNumber > ackState.largestAcked) {
				continue;
			}
			if (p.timeSent <= now - lossDelay || ackState.largestAcked >= p.packetNumber + PACKET_THRESHOLD) {
				it.remove();
				lost.add(p);
			} else if (lossTime == 0 || p.timeSent + lossDelay < lossTime) {
				lossTime = p.timeSent + lossDelay;
			}
		}
		return lost;
	}

	boolean hasAckElicitingInFlight() {
		for (PacketSendInfo p : sentPackets) {
			if (p.ackEliciting) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes and returns the packets sent more than timeout milliseconds ago.
	 */
	Vector<PacketSendInfo> takeLostPackets(long timeout) {
		long sentBefore = System.currentTimeMillis() - timeout;
		Vector<PacketSendInfo> lost = new Vector<>();
		for (Iterator<PacketSendInfo> it = sentPackets.iterator(); it.hasNext();) {
			PacketSendInfo p = it.next();
			if (p.timeSent < sentBefore) {
				it.remove();
				lost.add(p);
			}
		}
		return lost;
	}
}
