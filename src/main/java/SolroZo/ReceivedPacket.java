package SolroZo;

/**
 * A received packet, with the ACK frame it carries if any.
 */
public class ReceivedPacket {
	private final int spaceLevel;
	/** ACK delay in milliseconds. */
	final long ackDelay;
	/** Acknowledged ranges as pairs of smallest and largest packet number; empty without an ACK. */
	private final long[] ackRanges;
	/** Set by the packet number space when the ACK newly acknowledged packets. */
	boolean timerReset;

	public ReceivedPacket(int spaceLevel, long ackDelay, long... ackRanges) {
		this.spaceLevel = spaceLevel;
		this.ackDelay = ackDelay;
		this.ackRanges = ackRanges;
	}

	public boolean isAckPacket() {
		return ackRanges.length > 0;
	}

	public int getSpaceLevel() {
		return spaceLevel;
	}

	public boolean requiresTimerReset() {
		return timerReset;
	}

	public boolean acknowledges(long packetNumber) {
		for (int i = 0; i < ackRanges.length; i += 2) {
			if (ackRanges[i] <= packetNumber && packetNumber <= ackRanges[i + 1]) {
				return true;
			}
		}
		return false;
	}

	public long largestAcknowledged() {
		long largest = -1;
		for (int i = 1; i < ackRanges.length; i += 2) {
			largest = Math.max(largest, ackRanges[i]);
		}
		return largest;
	}
}
