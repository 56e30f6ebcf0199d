package production;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.NetworkInterfaceAddress;

/**
 * The NICs that raw frames can go out on, as JpcapCaptor lists them.
 */
public class Nic {
	public static NetworkInterface [] getNics() {
		return JpcapCaptor.getDeviceList();
	}

	/**
	 * Index of the NIC that holds the IP address, or -1 when none does.
	 */
	public static int getNicIndexByIp(String sIp) {
		NetworkInterface [] nics = getNics();
		for (int i=0; i<nics.length; i++) {
			for (NetworkInterfaceAddress address : nics[i].addresses) {
				if (address.address.getHostAddress().equals(sIp)) {
					return i;
				}
			}
		}
		return -1;
	}
}
