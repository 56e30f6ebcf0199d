package jpcap;

import org.pcap4j.core.PcapHandle;

/**
 * Stand-in for the Jpcap 0.7 class of this name: sends an Ethernet frame through pcap4j.
 */
public class JpcapSender {
	private final PcapHandle handle;

	JpcapSender(PcapHandle handle) {
		this.handle = handle;
	}

	public void sendPacket(Packet packet) {
		try {
			handle.sendPacket(packet.toFrame());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
