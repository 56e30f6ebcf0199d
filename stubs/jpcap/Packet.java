/*
 * Keeps only header and payload, unlike Jpcap's Packet, which also carries capture time and
 * lengths.
 */
package jpcap;

import java.util.Arrays;

/**
 * Stand-in for the Jpcap 0.7 class of this name: a frame's link-layer header and its payload.
 */
public class Packet {
	public DatalinkPacket datalink;
	public byte [] data;

	static Packet fromFrame(byte [] pbFrame) {
		EthernetPacket ether = new EthernetPacket();
		ether.dst_mac = Arrays.copyOfRange(pbFrame, 0, 6);
		ether.src_mac = Arrays.copyOfRange(pbFrame, 6, 12);
		ether.frametype = (short) (((pbFrame[12] & 0xff) << 8) | (pbFrame[13] & 0xff));
		Packet packet = new Packet();
		packet.datalink = ether;
		packet.data = Arrays.copyOfRange(pbFrame, 14, pbFrame.length);
		return packet;
	}

	byte [] toFrame() {
		EthernetPacket ether = (EthernetPacket) datalink;
		byte [] pbFrame = new byte[14 + data.length];
		System.arraycopy(ether.dst_mac, 0, pbFrame, 0, 6);
		System.arraycopy(ether.src_mac, 0, pbFrame, 6, 6);
		pbFrame[12] = (byte) (ether.frametype >> 8);
		pbFrame[13] = (byte) ether.frametype;
		System.arraycopy(data, 0, pbFrame, 14, data.length);
		return pbFrame;
	}
}
