package devices;

import SCP.HashGenerator;
import SCP.L2fwserver;

import gnu.getopt.Getopt;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.CRC32;

import jpcap.EthernetPacket;
import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.Packet;

import production.GhnLib;
import production.Nic;

/**
 * Device stand-in, not the real devices: plays G.hn bridges, in normal or boot mode, and the Wi-Fi
 * modules behind them on one NIC, and answers the frames that the tools send from its state. The
 * bridges' parameters start from a settings file and are kept in memory while it runs.
 */
public class Devices {
	static String sUsage = "Usage: Devices -i <nic_ip> [-n <normal_bridge_mac>]... [-b <boot_bridge_mac>]...\r\n" +
			"[-w <wifi_module_mac>]... [-s <settings_file>] (default: stubs/devices/devices.properties)";

	static class Bridge {
		byte [] pbMac;
		volatile boolean fgBoot;
		int iImages = 0; // images taken in boot mode
		Hashtable<String, String> htParams = new Hashtable<String, String>();
	}

	static class Module {
		byte [] pbMac;
		ByteArrayOutputStream [] parts = {new ByteArrayOutputStream(), new ByteArrayOutputStream()};
		byte [][] images = {new byte[0], new byte[0]}; // [0] boot, [1] firmware
	}

	static ArrayList<Bridge> bridges = new ArrayList<Bridge>();
	static ArrayList<Module> modules = new ArrayList<Module>();
	static Properties settings = new Properties();
	static NetworkInterface nic;
	static JpcapCaptor captor;
	static String sKey;

	public static void main(String[] args) throws Exception {
		String sSettings = "stubs/devices/devices.properties";
		ArrayList<String> sBridgeArgs = new ArrayList<String>();
		int iNicIndex = -1;
		int c;
		Getopt g = new Getopt("Devices", args, "b:i:n:s:w:");
		while ((c = g.getopt()) != -1) {
			switch (c) {
			case 'i':
				iNicIndex = Nic.getNicIndexByIp(g.getOptarg());
				break;
			case 's':
				sSettings = g.getOptarg();
				break;
			case 'b':
			case 'n':
				sBridgeArgs.add((char) c + g.getOptarg());
				break;
			case 'w':
				Module module = new Module();
				module.pbMac = pbMacArg(g.getOptarg());
				modules.add(module);
				break;
			default:
				System.out.println(sUsage);
				System.exit(-1);
			}
		}
		if (iNicIndex < 0) {
			System.out.println(sUsage);
			System.exit(-1);
		}
		try (FileInputStream in = new FileInputStream(sSettings)) {
			settings.load(in);
		}
		sKey = Base64.getEncoder().encodeToString(
				new HashGenerator().hashGenerator(settings.getProperty("standin.password")));
		for (String sArg : sBridgeArgs) {
			Bridge bridge = new Bridge();
			bridge.pbMac = pbMacArg(sArg.substring(1));
			bridge.fgBoot = sArg.charAt(0) == 'b';
			for (String sName : settings.stringPropertyNames()) {
				if (!sName.startsWith("standin.")) {
					bridge.htParams.put(sName, settings.getProperty(sName));
				}
			}
			bridge.htParams.put("SYSTEM.PRODUCTION.MAC_ADDR", GhnLib.macInBytesToString(bridge.pbMac));
			bridges.add(bridge);
		}
		nic = Nic.getNics()[iNicIndex];
		captor = GhnLib.captorOpen(nic);
		System.out.println("Playing " + bridges.size() + " bridges and " + modules.size() +
				" Wi-Fi modules on " + nic.name);
		while (true) {
			Packet packet = GhnLib.pktWaitFrame(captor, null, "", Long.MAX_VALUE);
			EthernetPacket ether = (EthernetPacket) packet.datalink;
			if (!fgOwnMac(ether.src_mac)) {
				vAnswer(ether.src_mac, ether.dst_mac, GhnLib.sPayload(packet));
			}
		}
	}

	static byte [] pbMacArg(String sMac) {
		byte [] pbMac = GhnLib.macHexStringToByteArray(sMac);
		if (pbMac == null) {
			System.out.println("Error: invalid mac " + sMac);
			System.exit(-1);
		}
		return pbMac;
	}

	/**
	 * Whether a frame comes from one of the devices played here: their own answers come back on
	 * the NIC too.
	 */
	static boolean fgOwnMac(byte [] pbMac) {
		for (Bridge bridge : bridges) {
			if (Arrays.equals(bridge.pbMac, pbMac)) {
				return true;
			}
		}
		for (Module module : modules) {
			if (Arrays.equals(module.pbMac, pbMac)) {
				return true;
			}
		}
		return false;
	}

	static void vAnswer(byte [] pbFrom, byte [] pbTo, String sPayload) {
		for (Bridge bridge : bridges) {
			boolean fgToMe = Arrays.equals(bridge.pbMac, pbTo);
			if (sPayload.equals("DISCOVER")) {
				GhnLib.vSendFrame(captor, bridge.pbMac, pbFrom, bridge.fgBoot ? "HELLO BOOT" : "HELLO NORMAL");
			}
			else if (fgToMe && bridge.fgBoot && sPayload.equals("EBOOT")) {
				vPullImage(bridge, pbFrom);
			}
			else if (fgToMe && !bridge.fgBoot && sPayload.startsWith("GET ")) {
				vUpdateDids(bridge);
				StringBuilder sb = new StringBuilder("VALUES");
				for (String sName : sPayload.substring(4).split(";")) {
					if (bridge.htParams.containsKey(sName)) {
						sb.append("\n" + sName + "=" + bridge.htParams.get(sName));
					}
				}
				GhnLib.vSendFrame(captor, bridge.pbMac, pbFrom, sb.toString());
			}
			else if (fgToMe && !bridge.fgBoot && sPayload.startsWith("SET ")) {
				vSet(bridge, pbFrom, sPayload.split("\n", -1));
			}
		}
		if (sPayload.startsWith("WIFI") && sPayload.length() >= 14) {
			String sOp = sPayload.substring(4, 8).trim();
			String sAck = "WIFIACK " + sPayload.substring(8, 14);
			String sData = sPayload.substring(14);
			for (Module module : modules) {
				if (sOp.equals("SCAN")) {
					GhnLib.vSendFrame(captor, module.pbMac, pbFrom, sAck);
				}
				else if (Arrays.equals(module.pbMac, pbTo)) {
					vWifiAnswer(module, pbFrom, sOp, Integer.parseInt(sPayload.substring(8, 14)), sAck, sData);
				}
			}
		}
	}

	/**
	 * An SCP post: "SET <key>", then the ';'-separated names, values and type codes.
	 */
	static void vSet(Bridge bridge, byte [] pbFrom, String [] sLines) {
		if (sLines.length < 4 || !sLines[0].substring(4).equals(sKey)) {
			GhnLib.vSendFrame(captor, bridge.pbMac, pbFrom, "SETRESULT ERROR wrong key");
			return;
		}
		String [] sNames = sLines[1].split(";", -1);
		String [] sValues = sLines[2].split(";", -1);
		StringBuilder sb = new StringBuilder("SETRESULT OK");
		for (int i=0; i<sNames.length; i++) {
			boolean fgKnown = bridge.htParams.containsKey(sNames[i]) && (i < sValues.length);
			if (fgKnown) {
				bridge.htParams.put(sNames[i], sValues[i]);
			}
			sb.append("\n" + sNames[i] + "=" + (fgKnown ? "OK" : "ERROR"));
		}
		GhnLib.vSendFrame(captor, bridge.pbMac, pbFrom, sb.toString());
		String sSet = Arrays.asList(sNames).toString();
		if (sSet.contains("SYSTEM.GENERAL.HW_RESET")) {
			System.out.println(GhnLib.macInBytesToString(bridge.pbMac) + " rebooting");
		}
		if (sSet.contains("FLUPGRADE.GENERAL.START") && "1".equals(bridge.htParams.get("FLUPGRADE.GENERAL.START"))
				&& "L2".equals(bridge.htParams.get("FLUPGRADE.GENERAL.SOURCE"))) {
			vPullImage(bridge, pbFrom);
		}
	}

	/**
	 * The DIDMNG.GENERAL values follow from the normal bridges played here; the TX and RX lists hold
	 * the bridge itself first, then one entry for each entry of MACS.
	 */
	static void vUpdateDids(Bridge bridge) {
		String sMacs = "";
		String sTx = "0";
		String sRx = "0";
		int iNum = 0;
		for (Bridge other : bridges) {
			if (!other.fgBoot) {
				sMacs += ((iNum++ == 0) ? "" : ",") + GhnLib.macInBytesToString(other.pbMac);
				sTx += "," + ((other == bridge) ? "0" : settings.getProperty("standin.tx_bps"));
				sRx += "," + ((other == bridge) ? "0" : settings.getProperty("standin.rx_bps"));
			}
		}
		bridge.htParams.put("DIDMNG.GENERAL.NUM_DIDS", "" + iNum);
		bridge.htParams.put("DIDMNG.GENERAL.MACS", sMacs);
		bridge.htParams.put("DIDMNG.GENERAL.TX_BPS", sTx);
		bridge.htParams.put("DIDMNG.GENERAL.RX_BPS", sRx);
	}

	/**
	 * Takes an image from the L2 firmware server at pbServer, frame by frame (writing one to flash
	 * takes standin.frame_ms), in a thread of its own; its first line becomes the firmware version. A bridge in boot mode comes up in normal
	 * mode once it has taken two: the loader and the firmware.
	 */
	static void vPullImage(final Bridge bridge, final byte [] pbServer) {
		new Thread() {
			public void run() {
				try {
					JpcapCaptor pull = GhnLib.captorOpen(nic);
					ByteArrayOutputStream image = new ByteArrayOutputStream();
					String sResult = null;
					for (int i=0; sResult == null; i++) {
						GhnLib.vSendFrame(pull, bridge.pbMac, pbServer, "FWREQ " + i);
						Packet packet = GhnLib.pktWaitFrame(pull, pbServer, "FWDATA " + i + " ",
								System.currentTimeMillis() + GhnLib.iTimeout);
						if (packet == null) {
							sResult = "ERROR: the transfer broke off";
							break;
						}
						String sHead = GhnLib.sPayload(packet).split("\n")[0];
						int iLength = Integer.parseInt(sHead.split(" ")[2]);
						image.write(packet.data, sHead.length() + 1, iLength);
						GhnLib.vSleep(Integer.parseInt(settings.getProperty("standin.frame_ms")));
						if (iLength < L2fwserver.FRAME_SIZE) {
							sResult = (image.size() == 0) ? "ERROR: empty image" : "SUCCESSFUL";
						}
					}
					if (sResult.equals("SUCCESSFUL")) {
						String sImage = new String(image.toByteArray(), StandardCharsets.ISO_8859_1);
						bridge.htParams.put("SYSTEM.GENERAL.FW_VERSION", sImage.split("\n")[0].trim());
						if (bridge.fgBoot && ++bridge.iImages == 2) {
							bridge.fgBoot = false;
						}
					}
					System.out.println(GhnLib.macInBytesToString(bridge.pbMac) + " took an image of " +
							image.size() + " bytes: " + sResult);
					GhnLib.vSendFrame(pull, bridge.pbMac, pbServer, "FWRESULT " + sResult);
					pull.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * A Wi-Fi module takes an image in frames numbered from 0 (the one with less than 1486 bytes
	 * is the last), answers a command from its state, or takes a new MAC.
	 */
	static void vWifiAnswer(Module module, byte [] pbFrom, String sOp, int iSeq, String sAck, String sData) {
		byte [] pbData = sData.getBytes(StandardCharsets.ISO_8859_1);
		String sReply = "";
		if (sOp.equals("FWUP") || sOp.equals("BTUP")) {
			int iType = sOp.equals("FWUP") ? 1 : 0;
			if (iSeq == 0) {
				module.parts[iType].reset();
			}
			module.parts[iType].write(pbData, 0, pbData.length);
			if (pbData.length < 1486) {
				module.images[iType] = module.parts[iType].toByteArray();
				System.out.println("Wi-Fi " + GhnLib.macInBytesToString(module.pbMac) + " took a " +
						sOp + " image of " + module.images[iType].length + " bytes");
			}
		}
		else if (sOp.equals("CMD")) {
			sReply = sCommand(module, sData);
		}
		else if (!sOp.equals("MAC")) {
			return;
		}
		GhnLib.vSendFrame(captor, module.pbMac, pbFrom, sAck + sReply);
		if (sOp.equals("MAC")) {
			module.pbMac = pbData;
		}
	}

	/**
	 * The command set: "mac", "fw" and "boot" (the size and CRC-32 of the image held).
	 */
	static String sCommand(Module module, String sCmd) {
		if (sCmd.equals("mac")) {
			return GhnLib.macInBytesToString(module.pbMac);
		}
		int iType = sCmd.equals("fw") ? 1 : sCmd.equals("boot") ? 0 : -1;
		if (iType < 0) {
			return "ERROR: unknown command: " + sCmd;
		}
		CRC32 crc = new CRC32();
		crc.update(module.images[iType]);
		return String.format("%s size=%d crc32=%08X", sCmd, module.images[iType].length, crc.getValue());
	}
}
