package SolroZo;

/**
 * RTT estimate of RFC 9002 section 5, in milliseconds.
 */
public class RttEstimator {
	static final long GRANULARITY = 1;
	static final long INITIAL_RTT = 333;

	long latestRtt = 0;
	long smoothedRtt = INITIAL_RTT;
	long rttVar = INITIAL_RTT / 2;
	long minRtt = Long.MAX_VALUE;

	/**
	 * smoothed_rtt + max(4 * rttvar, kGranularity) + maxAckDelay.
	 */
	public long computePto(int maxAckDelay) {
		return smoothedRtt + Math.max(4 * rttVar, GRANULARITY) + maxAckDelay;
	}

	/**
	 * Takes an RTT sample; the ACK delay is subtracted only if that keeps it above min_rtt.
	 */
	public void update(long latest, long ackDelay) {
		latestRtt = latest;
		if (minRtt == Long.MAX_VALUE) {
			minRtt = latest;
			smoothedRtt = latest;
			rttVar = latest / 2;
			return;
		}
		minRtt = Math.min(minRtt, latest);
		long adjusted = latest >= minRtt + ackDelay ? latest - ackDelay : latest;
		rttVar = (3 * rttVar + Math.abs(smoothedRtt - adjusted)) / 4;
		smoothedRtt = (7 * smoothedRtt + adjusted) / 8;
	}
}
