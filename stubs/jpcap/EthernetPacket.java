package jpcap;

/**
 * Stand-in for the Jpcap 0.7 class of this name: an Ethernet header.
 */
public class EthernetPacket extends DatalinkPacket {
	public byte [] dst_mac;
	public byte [] src_mac;
	public short frametype;
}
