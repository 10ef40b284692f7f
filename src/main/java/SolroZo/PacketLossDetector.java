/*
 * Tracks sent packets in three packet number spaces (0 Initial, 1 Handshake, 2 Application Data)
 * and keeps a single deadline for loss detection. Sends and ACKs go to the matching space, and
 * then setLossDetectionTimer recomputes the deadline. The earliest time-threshold loss time wins;
 * otherwise it uses a probe timeout scaled by 2^ptoCount, or 0 when nothing needs watching. When
 * the deadline passes, the caller invokes onLossDetectionTimeout. That either reports the lost
 * packets to the connection or sends probes and raises the backoff. All three spaces receive this
 * detector and share the connection's RTT estimator.
 */
package SolroZo;

import java.util.Vector;

class PacketLossDetector {
	/**
	 * Indexed by space level (or by packet type in onPacketSent), so callers must pass 0 to 2.
	 */
	private PacketNumberSpace[] packetSpaces = new PacketNumberSpace[3];
	public long lossTimeInitial = 0;
	public long lossTimeHandshake = 0;
	public long lossTimeAppData = 0;
	Connection connection = null;
	RttEstimator rttEstimator = null;
	/**
	 * Exponent of the probe-timeout backoff: raised once per PTO firing and reset to 0 by
	 * discardPacketSpace.
	 */
	int ptoCount = 0;

	/**
	 * Absolute deadline; 0 means no timer is armed.
	 */
	long lossDetectionDeadline = 0;

	public PacketLossDetector(Connection conn) {
		this.connection = conn;
		this.rttEstimator = connection.getRttEstimator();
		packetSpaces[0] = new PacketNumberSpace(this);
		packetSpaces[1] = new PacketNumberSpace(this);
		packetSpaces[2] = new PacketNumberSpace(this);
	}

	// Ignores packets that carry no ACK or belong to no packet number space.
	public void onAckReceived(ReceivedPacket aPkt) {
		if (!aPkt.isAckPacket() || aPkt.getSpaceLevel() < 0) {
			return;
		}
		packetSpaces[aPkt.getSpaceLevel()].onAckReceived(aPkt);

		// The deadline is recomputed only when the received packet asks for it.
		if (aPkt.requiresTimerReset()) {
			setLossDetectionTimer();
		}
	}

	public void onPacketSent(int packetType, PacketSendInfo pktInfo, long sentTime) {
		// When the space does not record the packet, the stream manager and timer are left
		// unchanged. The PTO backoff is cleared by an ACK (PacketNumberSpace), never by a send, so
		// the probes sent after a PTO keep it.
		if (!packetSpaces[packetType].onPacketSent(pktInfo, sentTime)) {
			return;
		}
		connection.getStreamManager().onPacketSent(packetType, true, packetSpaces[packetType].lastSent);
		this.setLossDetectionTimer();
	}

	public AckState getPacketSpace(int level) {
		return packetSpaces[level].getAckState();
	}

	public void setLossDetectionTimer() {
		// A pending time-threshold loss always takes precedence over any probe timeout.
		long[] lossTimeLevel = getEarliestLossTime();
		long lossTime = lossTimeLevel[0];
		if (lossTime != 0) {
			lossDetectionDeadline = lossTime;
			if (this.connection.isDebugEnabled()) {
				logDebug("Update the LossDetectionTimer to " + lossDetectionDeadline + "(Time Threshold Loss Detection)");
			}
			return;
		}

		// With nothing in flight but the address still unvalidated, control falls through and arms
		// an anti-deadlock probe timeout.
		if (!hasAckElicitingInFlight() && this.connection.peerCompletedAddressValidation()) {
			// There is nothing to detect lost, so no timer is set.
			lossDetectionDeadline = 0;
			return;
		}

		long[] ptoTimeLevel = this.getNextPtoTimeout();
		lossDetectionDeadline = ptoTimeLevel[0];
		if (this.connection.isDebugEnabled()) {
			logDebug("Update the LossDetectionTimer to " + lossDetectionDeadline + "(PTO count(" + ptoCount + "))");
		}
	}

	public void onLossDetectionTimeout() {
		long[] lossTimeLevel = getEarliestLossTime();
		long lossTime = lossTimeLevel[0];
		int level = (int) lossTimeLevel[1];

		if (lossTime != 0) {
			// Time threshold loss detection.
			Vector lostList = packetSpaces[level].detectLostPackets();
			if (lostList.size() == 0) {
				// A nonzero loss time means some packet in that space has passed the threshold, so
				// an empty list is treated as an internal error.
				throw new RssException("BUG: lossPackets.size() == 0");
			}
			connection.onPacketsLost(lostList);
			if (connection.isDebugEnabled()) {
				logDebug("Packets lost detected, Reason: Time threshold exceed.");
			}
			setLossDetectionTimer();
			return;
		}

		// PTO
		if (!hasAckElicitingInFlight()) {
			// setLossDetectionTimer never arms a timer in this state, so reaching here signals an
			// internal error.
			if (connection.peerCompletedAddressValidation()) {
				throw new RssException("BUG: peerCompletedAddressValidation");
			}
			// Keep probing with crypto data until the peer has validated the address.
			if (hasPendingCryptoData()) {
				// The probe goes to level 1 when crypto data is pending and to level 0 otherwise.
				connection.sendProbe(1, false);
			} else {
				connection.sendProbe(0, false);
			}
		} else {
			if (connection.isDebugEnabled()) {
				logDebug("PTO timeout, Try to send one/two more packets");
			}

			long[] ptoLevel = this.getNextPtoTimeout();
			// The probe targets the space whose probe timeout is earliest.
			connection.sendProbe((int) ptoLevel[1], true);
		}

		// This doubles the next probe timeout: with a base of 100 ms, two unanswered timeouts give
		// 400 ms.
		++ptoCount;

		this.setLossDetectionTimer();
	}

	public Vector discardPacketSpace(int level) {
		if (level == 2) {
			// The Application Data space is never discarded.
			throw new RssException("BUG: discard APP Packet Number Space");
		}

		PacketNumberSpace pktSpace = packetSpaces[level];

		// The sent packets are copied out before the list is replaced, so the caller receives
		// every packet the space was still tracking.
		Vector pktSendInfoList = pktSpace.sentPackets.toVector();

		pktSpace.sentPackets = new PacketList();

		// Reset the loss detection and PTO timer.
		pktSpace.lastAckElicitingSentTime = 0;
		pktSpace.lossTime = 0;
		ptoCount = 0;
		this.setLossDetectionTimer();

		return pktSendInfoList;
	}

	// ===============================================================
	private long[] getEarliestLossTime() {
		// Returns the earliest nonzero loss time and its level. Loss times 0, 500, 300 give [300,
		// 2], and 0, 500, 0 give [500, 1]. When all are 0 the result is [0, 2], which callers read
		// as "no loss time".
		int level = 0;
		long lossTime = 0;

		PacketNumberSpace space = packetSpaces[0];
		if (lossTime == 0 || (space.lossTime != 0 && space.lossTime < lossTime)) {
			level = 0;
			lossTime = space.lossTime;
		}
		space = packetSpaces[1];
		if (lossTime == 0 || (space.lossTime != 0 && space.lossTime < lossTime)) {
			level = 1;
			lossTime = space.lossTime;
		}
		space = packetSpaces[2];
		if (lossTime == 0 || (space.lossTime != 0 && space.lossTime < lossTime)) {
			level = 2;
			lossTime = space.lossTime;
		}

		long[] result = new long[2];
		result[0] = lossTime;
		result[1] = level;
		return result;
	}

	private long[] getNextPtoTimeout() {
		PacketNumberSpace initialSpace = packetSpaces[0];
		PacketNumberSpace handshakeSpace = packetSpaces[1];
		PacketNumberSpace appSpace = packetSpaces[2];

		// Base PTO doubled per backoff step; for example, a computePto(0) of 200 with ptoCount 2
		// gives 800.
		long ptoDuration = rttEstimator.computePto(0) * (1 << ptoCount);
		int level = 0;
		long timeout = 0;

		if (!hasAckElicitingInFlight()) {
			if (connection.peerCompletedAddressValidation()) {
				throw new RssException("BUG: peerCompletedAddressValidation");
			}
			// Anti-deadlock PTO starts from the current time
			if (hasPendingCryptoData()) {
				// An anti-deadlock probe targets level 1 when Initial or Handshake crypto data is
				// pending, and level 0 otherwise.
				return new long[] { System.currentTimeMillis() + ptoDuration, 1 };
			}
			return new long[] { System.currentTimeMillis() + ptoDuration, 0 };
		}

		// Initial:
		if (initialSpace.hasAckElicitingInFlight()) {
			long initialTimeout = initialSpace.lastAckElicitingSentTime + ptoDuration;
			// The first armed space sets the timeout; a later space replaces it only with an
			// earlier positive time.
			if (timeout == 0 || (initialTimeout > 0 && initialTimeout < timeout)) {
				timeout = initialTimeout;
				level = 0;
			}
		}

		// Handshake
		if (handshakeSpace.hasAckElicitingInFlight()) {
			long handshakeTimeout = handshakeSpace.lastAckElicitingSentTime + ptoDuration;
			if (timeout == 0 || (handshakeTimeout > 0 && handshakeTimeout < timeout)) {
				timeout = handshakeTimeout;
				level = 1;
			}
		}

		if (connection.isHandshakeConfirmed()) {
			// The Application Data space is only armed once the handshake is confirmed
			if (appSpace.hasAckElicitingInFlight()) {
				long appDataTimeout = appSpace.lastAckElicitingSentTime + ptoDuration
						+ connection.getPeerTransportParameters().maxAckDelay * (1 << ptoCount);
				if (timeout == 0 || (appDataTimeout > 0 && appDataTimeout < timeout)) {
					timeout = appDataTimeout;
					level = 2;
				}
			}
		}

		// If only Application Data is in flight before the handshake is confirmed, this returns
		// [0, 0], and the caller then stores no deadline.
		long[] ret = new long[2];
		ret[0] = timeout;
		ret[1] = level;

		return ret;
	}

	private boolean hasPendingCryptoData() {
		return connection.getStreamManager().getPendingInitialData() != null
				|| connection.getStreamManager().getPendingHandshakeData() != null;
	}

	public boolean hasAckElicitingInFlight() {
		return packetSpaces[0].hasAckElicitingInFlight() || packetSpaces[1].hasAckElicitingInFlight()
				|| packetSpaces[2].hasAckElicitingInFlight();
	}

	public Vector takeLostPackets(long timeout) {
		// Only the Application Data space is consulted.
		return this.packetSpaces[2].takeLostPackets(timeout);
	}

	public void logDebug(String msg) {
		connection.log("[Send Manager] " + msg);
	}
}
