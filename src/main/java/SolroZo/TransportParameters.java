package SolroZo;

/**
 * The peer's transport parameters that loss detection uses.
 */
public class TransportParameters {
	/** max_ack_delay in milliseconds; 25 is the RFC 9000 default. */
	public int maxAckDelay = 25;
}
