package SolroZo;

/**
 * A sent packet as loss detection tracks it (RFC 9002 A.1.1).
 */
public class PacketSendInfo {
	public final long packetNumber;
	public final boolean ackEliciting;
	public final boolean inFlight;
	/** Bytes of pending crypto data the packet carries. */
	public final int cryptoBytes;
	/** Set when the packet number space records the packet. */
	public long timeSent;

	public PacketSendInfo(long packetNumber, boolean ackEliciting, boolean inFlight, int cryptoBytes) {
		this.packetNumber = packetNumber;
		this.ackEliciting = ackEliciting;
		this.inFlight = inFlight;
		this.cryptoBytes = cryptoBytes;
	}
}
