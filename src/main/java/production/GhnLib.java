package production;

import SCP.HashGenerator;
import SCP.L2fwserver;
import SCP.ScpClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import jpcap.EthernetPacket;
import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.Packet;

/**
 * Talks to G.hn bridges on one NIC with raw layer-2 frames of ETHER_TYPE. Payloads are text of at
 * most 1500 bytes, one byte a character (ISO-8859-1), so that file data travels in them as it is.
 */
public class GhnLib {
	public static final short ETHER_TYPE = (short) 0x88B5;
	public static final byte [] pbBroadcastMac = {-1, -1, -1, -1, -1, -1};
	/**
	 * How long a request waits for its answer, and discovery for all answers, in ms.
	 */
	public static final int iTimeout = 1000;

	/**
	 * "xx:xx:xx:xx:xx:xx" (hex in either case) to 6 bytes; null for anything else.
	 */
	public static byte [] macHexStringToByteArray(String sMac) {
		if (sMac == null || !sMac.matches("[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}")) {
			return null;
		}
		byte [] pbMac = new byte[6];
		for (int i=0; i<6; i++) {
			pbMac[i] = (byte) Integer.parseInt(sMac.substring(i * 3, i * 3 + 2), 16);
		}
		return pbMac;
	}

	public static String macInBytesToString(byte [] pbMac) {
		return String.format("%02X:%02X:%02X:%02X:%02X:%02X",
				pbMac[0], pbMac[1], pbMac[2], pbMac[3], pbMac[4], pbMac[5]);
	}

	/**
	 * Asks every bridge on the NIC, gathers the answers for iTimeout ms and sorts them into normal
	 * and boot mode, each MAC once.
	 */
	public static void vMacDiscover(NetworkInterface [] nics, int iNicIndex,
			ArrayList<byte[]> normalNodes, ArrayList<byte[]> bootNodes) throws Exception {
		JpcapCaptor captor = captorOpen(nics[iNicIndex]);
		try {
			vSendFrame(captor, nics[iNicIndex].mac_address, pbBroadcastMac, "DISCOVER");
			long lDeadline = System.currentTimeMillis() + iTimeout;
			Packet packet;
			while ((packet = pktWaitFrame(captor, null, "HELLO ", lDeadline)) != null) {
				byte [] pbMac = ((EthernetPacket) packet.datalink).src_mac;
				ArrayList<byte[]> nodes = sPayload(packet).equals("HELLO BOOT") ? bootNodes : normalNodes;
				if (!bContains(normalNodes, pbMac) && !bContains(bootNodes, pbMac)) {
					nodes.add(pbMac);
				}
			}
		} finally {
			captor.close();
		}
	}

	private static boolean bContains(ArrayList<byte[]> nodes, byte [] pbMac) {
		for (byte [] pbNode : nodes) {
			if (Arrays.equals(pbNode, pbMac)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Values of the ';'-separated names, by name. A name the bridge doesn't know is left out, and
	 * the table is empty when the bridge doesn't answer.
	 */
	public static Hashtable<String, String> htGetParameters(int iNicIndex, String sNames, byte [] pbMac) {
		String sAnswer = sRequest(Nic.getNics()[iNicIndex], pbMac, "GET " + sNames, "VALUES");
		return htParse((sAnswer == null) ? "" : sAnswer);
	}

	/**
	 * The NAME=VALUE lines of an answer, by name.
	 */
	public static Hashtable<String, String> htParse(String sAnswer) {
		Hashtable<String, String> htValues = new Hashtable<String, String>();
		for (String sLine : sAnswer.split("\n")) {
			int iEq = sLine.indexOf('=');
			if (iEq > 0) {
				htValues.put(sLine.substring(0, iEq), sLine.substring(iEq + 1));
			}
		}
		return htValues;
	}

	/**
	 * Sets the ';'-separated names to the values of the same position, through an SCP post keyed
	 * with the password's hash. 0 only when the post answers OK and no parameter reports ERROR.
	 */
	public static int iSetParameters(int iNicIndex, String sNames, String sValues, String sTypes,
			String sPassword, byte [] pbMac, int iNumRep) {
		ScpClient scpclient = new ScpClient();
		try {
			scpclient.scpPostStart(iNicIndex, sNames, sValues, sTypes, sPassword,
					new HashGenerator().hashGenerator(sPassword), pbMac, iNumRep);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		String sResponse;
		while ((sResponse = scpclient.readResponse()) == "") {
			vSleep(50);
		}
		if (sResponse.startsWith("OK") && !scpclient.readSetParametersHashtable().toString().contains("ERROR")) {
			return 0;
		}
		return -1;
	}

	/**
	 * Boots a bridge in boot mode over Ethernet: it takes the loader, then the firmware, from an L2
	 * firmware server. 0 when it took both.
	 */
	public static int iEthBoot(int iNicIndex, File loader, File fw, byte [] pbMac) {
		for (File file : new File[] {loader, fw}) {
			L2fwserver l2fwserver = new L2fwserver();
			l2fwserver.l2fwserverStart(iNicIndex, pbMac, file, null, 1);
			try {
				JpcapCaptor captor = captorOpen(Nic.getNics()[iNicIndex]);
				vSendFrame(captor, Nic.getNics()[iNicIndex].mac_address, pbMac, "EBOOT");
				captor.close();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
			while (l2fwserver.readResponse() == "INIT") {
				vSleep(100);
			}
			if (!l2fwserver.readResponse().contains("SUCCESSFUL")) {
				return -1;
			}
		}
		return 0;
	}

	//----------------------------------------------------------------
	// Frames
	//----------------------------------------------------------------
	/**
	 * Captures from now on; getPacket gives up after 100 ms.
	 */
	public static JpcapCaptor captorOpen(NetworkInterface nic) throws IOException {
		return JpcapCaptor.openDevice(nic, 2000, false, 100);
	}

	public static void vSendFrame(JpcapCaptor captor, byte [] pbSrc, byte [] pbDst, String sPayload) {
		EthernetPacket ether = new EthernetPacket();
		ether.frametype = ETHER_TYPE;
		ether.src_mac = pbSrc;
		ether.dst_mac = pbDst;
		Packet packet = new Packet();
		packet.datalink = ether;
		packet.data = sPayload.getBytes(StandardCharsets.ISO_8859_1);
		captor.getJpcapSenderInstance().sendPacket(packet);
	}

	/**
	 * The next frame from pbSrc (from anyone when null) whose payload starts with sPrefix, or null
	 * once lDeadline (ms since the epoch) has passed.
	 */
	public static Packet pktWaitFrame(JpcapCaptor captor, byte [] pbSrc, String sPrefix, long lDeadline) {
		while (System.currentTimeMillis() < lDeadline) {
			Packet packet = captor.getPacket();
			if (packet != null && packet.datalink instanceof EthernetPacket) {
				EthernetPacket ether = (EthernetPacket) packet.datalink;
				if (ether.frametype == ETHER_TYPE
						&& (pbSrc == null || Arrays.equals(pbSrc, ether.src_mac))
						&& sPayload(packet).startsWith(sPrefix)) {
					return packet;
				}
			}
		}
		return null;
	}

	public static String sPayload(Packet packet) {
		return new String(packet.data, StandardCharsets.ISO_8859_1);
	}

	/**
	 * Sends sPayload to pbDst and returns the payload of its answer that starts with sPrefix, or
	 * null when none comes within iTimeout ms.
	 */
	public static String sRequest(NetworkInterface nic, byte [] pbDst, String sPayload, String sPrefix) {
		try {
			JpcapCaptor captor = captorOpen(nic);
			try {
				vSendFrame(captor, nic.mac_address, pbDst, sPayload);
				Packet packet = pktWaitFrame(captor, pbDst, sPrefix, System.currentTimeMillis() + iTimeout);
				return (packet == null) ? null : sPayload(packet);
			} finally {
				captor.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void vSleep(int iMs) {
		try {
			Thread.sleep(iMs);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
