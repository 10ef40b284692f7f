package SolroZo;

import java.util.Arrays;

/**
 * Crypto data waiting to be sent in the Initial (0) and Handshake (1) spaces.
 */
public class StreamManager {
	byte[][] pendingCrypto = new byte[2][];

	/**
	 * A packet in flight takes its crypto bytes off the front of its level's pending data.
	 */
	public void onPacketSent(int level, boolean inFlight, PacketSendInfo sent) {
		byte[] data = level < 2 ? pendingCrypto[level] : null;
		if (inFlight && data != null && sent.cryptoBytes > 0) {
			pendingCrypto[level] = sent.cryptoBytes >= data.length ? null
					: Arrays.copyOfRange(data, sent.cryptoBytes, data.length);
		}
	}

	public byte[] getPendingInitialData() {
		return pendingCrypto[0];
	}

	public byte[] getPendingHandshakeData() {
		return pendingCrypto[1];
	}
}
