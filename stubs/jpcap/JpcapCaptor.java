package jpcap;

import java.io.IOException;
import java.util.List;

import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapAddress;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.Pcaps;
import org.pcap4j.util.LinkLayerAddress;

/**
 * Stand-in for the Jpcap 0.7 class of this name, which no registry serves: only the members this
 * project calls, each handed on to pcap4j. The handle is opened non-blocking and polled until the
 * read timeout, since a blocking read can hang on an idle interface. It captures incoming frames
 * only, as a NIC sees them from the wire.
 */
public class JpcapCaptor {
	private static NetworkInterface [] devices = null;
	private final PcapHandle handle;
	private final int iTimeout;

	private JpcapCaptor(PcapHandle handle, int iTimeout) {
		this.handle = handle;
		this.iTimeout = iTimeout;
	}

	/**
	 * Read once, so that an index into the list means the same NIC on every call.
	 */
	public static synchronized NetworkInterface [] getDeviceList() {
		if (devices == null) {
			try {
				List<PcapNetworkInterface> list = Pcaps.findAllDevs();
				devices = new NetworkInterface[list.size()];
				for (int i=0; i<list.size(); i++) {
					PcapNetworkInterface nif = list.get(i);
					List<PcapAddress> addrs = nif.getAddresses();
					NetworkInterfaceAddress [] addresses = new NetworkInterfaceAddress[addrs.size()];
					for (int j=0; j<addresses.length; j++) {
						addresses[j] = new NetworkInterfaceAddress(addrs.get(j).getAddress());
					}
					List<LinkLayerAddress> macs = nif.getLinkLayerAddresses();
					byte [] pbMac = macs.isEmpty() ? new byte[6] : macs.get(0).getAddress();
					devices[i] = new NetworkInterface(nif.getName(), pbMac, addresses);
				}
			} catch (PcapNativeException e) {
				devices = new NetworkInterface[0];
			}
		}
		return devices;
	}

	public static JpcapCaptor openDevice(NetworkInterface intrface, int snaplen, boolean promisc, int to_ms)
			throws IOException {
		try {
			PcapHandle handle = new PcapHandle.Builder(intrface.name)
					.snaplen(snaplen)
					.promiscuousMode(promisc ? PcapNetworkInterface.PromiscuousMode.PROMISCUOUS
							: PcapNetworkInterface.PromiscuousMode.NONPROMISCUOUS)
					.timeoutMillis(to_ms)
					.immediateMode(true)
					.build();
			handle.setDirection(PcapHandle.PcapDirection.IN);
			handle.setBlockingMode(PcapHandle.BlockingMode.NONBLOCKING);
			return new JpcapCaptor(handle, to_ms);
		} catch (PcapNativeException | NotOpenException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The next Ethernet frame, or null when none came within the read timeout.
	 */
	public Packet getPacket() {
		long lDeadline = System.currentTimeMillis() + iTimeout;
		try {
			do {
				byte [] pbRaw = handle.getNextRawPacket();
				if (pbRaw != null && pbRaw.length >= 14) {
					return Packet.fromFrame(pbRaw);
				}
				Thread.sleep(1);
			} while (System.currentTimeMillis() < lDeadline);
		} catch (NotOpenException | InterruptedException e) {
			// closed or interrupted: as a timeout
		}
		return null;
	}

	public JpcapSender getJpcapSenderInstance() {
		return new JpcapSender(handle);
	}

	public void close() {
		handle.close();
	}
}
