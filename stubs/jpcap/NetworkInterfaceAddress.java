package jpcap;

import java.net.InetAddress;

/**
 * Stand-in for the Jpcap 0.7 class of this name: one address of a NIC.
 */
public class NetworkInterfaceAddress {
	public final InetAddress address;

	NetworkInterfaceAddress(InetAddress address) {
		this.address = address;
	}
}
