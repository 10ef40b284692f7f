package SolroZo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Packets in flight in one packet number space, in the order sent.
 */
public class PacketList extends ArrayList<PacketSendInfo> {
	public Vector<PacketSendInfo> toVector() {
		return new Vector<>(this);
	}
}
