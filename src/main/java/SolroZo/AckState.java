package SolroZo;

/**
 * What the peer has acknowledged in one packet number space.
 */
public class AckState {
	/** Largest packet number the peer acknowledged, -1 before any ACK. */
	public long largestAcked = -1;
}
