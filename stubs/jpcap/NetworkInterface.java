package jpcap;

/**
 * Stand-in for the Jpcap 0.7 class of this name: a NIC as pcap lists it.
 */
public class NetworkInterface {
	public final String name;
	public final byte [] mac_address;
	public final NetworkInterfaceAddress [] addresses;

	NetworkInterface(String name, byte [] mac_address, NetworkInterfaceAddress [] addresses) {
		this.name = name;
		this.mac_address = mac_address;
		this.addresses = addresses;
	}
}
