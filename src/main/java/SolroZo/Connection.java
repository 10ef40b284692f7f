package SolroZo;

import java.util.Vector;

/**
 * The QUIC connection state loss detection reads, recording the probes and lost packets it is
 * handed.
 */
public class Connection {
	final RttEstimator rttEstimator = new RttEstimator();
	final StreamManager streamManager = new StreamManager();
	final TransportParameters peerTransportParameters = new TransportParameters();
	boolean addressValidated;
	boolean handshakeConfirmed;
	boolean debug;
	/** Each probe as {packet type, ack-eliciting packets were in flight}. */
	final Vector<Object[]> probes = new Vector<>();
	final Vector<PacketSendInfo> lostPackets = new Vector<>();

	public RttEstimator getRttEstimator() {
		return rttEstimator;
	}

	public StreamManager getStreamManager() {
		return streamManager;
	}

	public TransportParameters getPeerTransportParameters() {
		return peerTransportParameters;
	}

	public boolean peerCompletedAddressValidation() {
		return addressValidated;
	}

	public boolean isHandshakeConfirmed() {
		return handshakeConfirmed;
	}

	public boolean isDebugEnabled() {
		return debug;
	}

	public void onPacketsLost(Vector<PacketSendInfo> lost) {
		lostPackets.addAll(lost);
	}

	public void sendProbe(int packetType, boolean inFlight) {
		probes.add(new Object[] { packetType, inFlight });
	}

	public void log(String msg) {
		System.out.println(msg);
	}
}
