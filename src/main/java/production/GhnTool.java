/*
 * Command-line tool that drives G.hn devices reached through one local network interface. main
 * parses options into static fields, then runs one of five commands (upgrade, version, parameter,
 * reboot, rate), and each command ends the process with exit code 0 or -1. The static fields are
 * the shared state: main fills them from options, each command reads them, and a command may fill
 * pbTargetMac itself by running MAC discovery on the chosen NIC when -t was not given. Device
 * reads and writes go through GhnLib parameter calls addressed by dotted names. Flashing goes
 * through iUpgrade, which pairs an SCP post that starts the upgrade with an L2 server that streams
 * the image frames.
 */
package production;

import SCP.HashGenerator;
import SCP.L2fwserver;
import SCP.ScpClient;

import gnu.getopt.Getopt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class GhnTool {
	/**
	 * Default Ethernet loader path, replaced by -l; only vCmdUpgrade reads it, and only when the
	 * single discovered device is in boot mode.
	 */
	static String sLoader = "./loader.bin";
	/**
	 * Default firmware path, replaced by -w; used only with the loader above, for a device found
	 * in boot mode.
	 */
	static String sFw = "./fw.bin";
	/**
	 * -1 means no NIC chosen yet; main exits before dispatch while it stays negative, so every
	 * command starts with an index from Nic.getNicIndexByIp.
	 */
	static int iNicIndex = -1;
	/**
	 * Null until -t is parsed. The rate, reboot, parameter and upgrade commands run discovery when
	 * it is null and store the one device they find here; vCmdVersion only uses it as a filter.
	 */
	static byte [] pbTargetMac = null; // target mac
	/**
	 * Set by -r or by vCmdRate's scan of DIDMNG.GENERAL.MACS; only the rate command reads it.
	 */
	static byte [] pbRemoteMac = null; // remote mac
	/**
	 * Checked for existence while -f is parsed; vCmdUpgrade prints the usage text and exits if it
	 * is still null.
	 */
	static File image_file = null;
	/**
	 * Set by -b; only vCmdUpgrade reads it, to send HW_RESET after the MAC has been written.
	 */
	static boolean fgReboot = false;
	/**
	 * If it is still null once flashing ends, vCmdUpgrade writes the target's own MAC instead.
	 */
	static byte [] pbNewMac = null; // the new mac address user inputs
	/**
	 * main rejects anything but get or set; vCmdParameter still treats null (no -p given) as
	 * invalid.
	 */
	static String sParaCmd = null; // get/set
	static String sParaVal = null; // the parameter value;
	/**
	 * Printed for -h, and by vCmdUpgrade when the NIC, target or flash file is still missing.
	 */
	static String sUsage = "Usage:\r\n" +
			"GhnTool -i <nic_ip> -c <upgrade/version/parameter/reboot/rate>\r\n"+
			"-i <nic_ip> - ip address of nic\r\n" +
			"-c <upgrade/version/parameter/reboot/rate> - the main function\r\n\r\n" +

			"For [-c upgrade]\r\n" +
			"[-t <target_mac(xx:xx:xx:xx:xx:xx)>] -f <flash_file> [-n <new_mac>] [-l <loader_file>] [-w <firmware_file>] [-b]\r\n" +
			"-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx), otherwise auto query the mac.\r\n" +
			"-f <flash_file> - flash file name\r\n" +
			"-l <loader_file> - specify ethernet loader file, used for boot mode. [default: loader.bin]\r\n" +
			"-w <firmware_file> - specify firmware file, used for boot mode. [default: fw.bin]\r\n" +
			"-n <new_mac> - new mac. format: xx:xx:xx:xx:xx:xx\r\n" +
			"-b - reboot after all done.\r\n\r\n" +

			"For [-c version]\r\n" +
			"[-t <target_mac(xx:xx:xx:xx:xx:xx)>]\r\n" +
			"-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx), otherwise auto query the mac.\r\n\r\n" +

			"For [-c parameter]\r\n" +
			"[-t <target_mac(xx:xx:xx:xx:xx:xx)>] -p <get/set> -v <para_val>\r\n" +
			"-p <get/set> -v <para_val>\r\n\r\n" +

			"For [-c reboot]\r\n" +
			"[-t <target_mac(xx:xx:xx:xx:xx:xx)>]\r\n" +
			"-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx), otherwise auto query the mac.\r\n\r\n" +

			"For [-c rate]\r\n" +
			"[-t <target_mac(xx:xx:xx:xx:xx:xx)>] [-r <remote_mac(xx:xx:xx:xx:xx:xx)>]\r\n" +
			"-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx), otherwise auto query the mac.\r\n" +
			"-r <remote_mac> - specify the remote mac (format: xx:xx:xx:xx:xx:xx), otherwise auto query the mac.\r\n\r\n";

	/**
	 * Options are checked as they are parsed, so a bad MAC, an unknown IP or a missing flash file
	 * ends the run before any command starts, whatever the option order; -c is only stored and is
	 * acted on after the loop.
	 */
	public static void main(String[] args) {

		int c; // getopt return value
		String sImageFileName = null;
		String sCmd = null;		
		// In the option string, b and h are flags and every other letter takes an argument; getopt
		// returns -1 once the options run out.
		Getopt g = new Getopt("GhnTool", args, "bc:f:hi:l:n:p:r:t:v:w:");
		
		while ((c = g.getopt()) != -1) {
			switch (c) {
			case 'h':
				System.out.println(sUsage);
				// System.exit never returns, so this case does not fall through into 't'.
				System.exit(0);
			case 't':
				String sTargetMac = g.getOptarg();
				pbTargetMac = GhnLib.macHexStringToByteArray(sTargetMac);
				if (pbTargetMac == null) {
					System.out.println("Error: invalid target_mac");
					System.exit(-1);
				}
				break;
			case 'i':
				String sNicIp = g.getOptarg();
				// An IP that matches no NIC gives a negative index and stops the run.
				iNicIndex = Nic.getNicIndexByIp(sNicIp);
				if (iNicIndex < 0) {
					System.out.println("Error: invalid ip");
					System.exit(-1);
				}
				break;
			case 'f':
				sImageFileName = g.getOptarg();
				// Only existence is checked here; the File is later handed to the L2 server in
				// iUpgrade.
				image_file = new File(sImageFileName);
				if (!image_file.exists()) {
					System.out.println("Error: " + sImageFileName + " doesn't exist.");
					System.exit(-1);
				}
				break;
			case 'b':
				fgReboot = true;
				break;
			case 'n':
				String sMac = g.getOptarg();
				pbNewMac = GhnLib.macHexStringToByteArray(sMac);
				if (pbNewMac == null) {
					System.out.println("Error: invalid new_mac");
					System.exit(-1);
				}
				break;
			case 'c':
				sCmd = g.getOptarg();
				break;
			case 'p':
				sParaCmd = g.getOptarg();
				if (!sParaCmd.equals("get") && !sParaCmd.equals("set")) {
					System.out.println("Error: invalid [-p] option");
					System.exit(-1);
				}
				break;
			case 'r':
				String sRemoteMac = g.getOptarg();
				pbRemoteMac = GhnLib.macHexStringToByteArray(sRemoteMac);
				if (pbRemoteMac == null) {
					System.out.println("Error: invalid remote_mac");
					System.exit(-1);
				}
				break;
			case 'v':
				sParaVal = g.getOptarg();
				break;
			case 'l':
				sLoader = g.getOptarg();
				break;
			case 'w':
				sFw = g.getOptarg();
				break;
			// getopt reports an unknown option or a missing argument as '?'; since c is an int,
			// the message shows its code, e.g. 63.
			default:
				System.out.print("Error: invalid option " + c + "\r\n");
				System.exit(-1);
			}
		}
		
		// -i is the one option every command needs, so it is checked once here rather than in each
		// handler.
		if (iNicIndex < 0) {
			System.out.println("Error: please input IP of NIC");
			System.exit(-1);
		}
		
		// Matching is exact and case-sensitive; a missing -c leaves null, which no equals call
		// matches, so it lands in the error branch.
		if ("upgrade".equals(sCmd)) { // upgrade
			vCmdUpgrade();
		}
		else if ("version".equals(sCmd)) { // version
			vCmdVersion();
		}
		else if ("parameter".equals(sCmd)) { // parameter
			vCmdParameter();
		}
		else if ("reboot".equals(sCmd)) { // reboot
			vCmdReboot();
		}
		else if ("rate".equals(sCmd)) {
			vCmdRate();
		}
		else {
			System.out.println("Error: invalid [-c] option");
			System.exit(-1);
		}
		
		// Every handler calls System.exit on each of its paths, so this line runs only if a
		// handler returns.
		System.exit(-1);
	}
	
	/**
	 * Finds one peer of the target and prints the link rate in both directions. The peer's
	 * position in DIDMNG.GENERAL.MACS selects the matching entry of the comma-separated TX_BPS and
	 * RX_BPS lists.
	 */
	public static void vCmdRate() {
		ArrayList<byte[]> normalNodes = null; // nodes in normal mode
		ArrayList<byte[]> bootNodes = null; // nodes in boot mode
		String sPara = null;
		String sRet = null;

		int iRemoteIdx = -1; // the remote mac return for the rate command
		int iTxRate = 0;
		int iRxRate = 0;
				
		// compose the nodes
		// if no target mac specified, discover it
		if (null == pbTargetMac) {
			normalNodes = new ArrayList<byte[]>();
			bootNodes = new ArrayList<byte[]>();
			try {
				// Boot-mode nodes are collected but ignored here: the target must be the single
				// normal-mode node.
				GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, bootNodes);
			} catch (Exception e) {
				System.out.println("Error:System.exit(-1);as following.");
				e.printStackTrace();
				System.exit(-1);
			}
			
			// list the normal nodes
			int iNormalCnt = normalNodes.size();
			for (int i=0; i<iNormalCnt; i++) {
				byte [] pbMac = normalNodes.get(i);
				System.out.println("Found " + GhnLib.macInBytesToString(pbMac) + " (normal)");
			}
			
			// Exactly one normal node is required; with zero or several, the user must name the
			// target with -t.
			if (iNormalCnt == 0) {
				System.out.println("No normal G.hn devices found.");
				System.exit(-1);
			}
			else if (iNormalCnt > 1) {
				System.out.println("Several normal G.hn devices found, please specify the target by [-t] option.");
				System.exit(-1);
			}

			// pbTargetMac is static, so the discovered MAC stays set for the rest of the run.
			pbTargetMac = normalNodes.get(0);
		}
		
		// count the remote nodes if no remote mac specified
		if (null == pbRemoteMac) {
			// Without -r the count must be exactly 2: above 2 the user is asked for -r, below 2 no
			// remote is reported.
			sPara = "DIDMNG.GENERAL.NUM_DIDS";
			sRet = GhnLib.htGetParameters(
					iNicIndex, sPara, pbTargetMac).get(sPara); 
			System.out.println(sPara + "=" + sRet);
			if (null == sRet) {
				System.out.println("Error: failed to get " + sPara);
				System.exit(-1);
			}
			else {
				// parseInt throws NumberFormatException on a non-numeric reply, which ends the
				// program.
				int iNum = Integer.parseInt(sRet);
				if (iNum > 2) {
					System.out.println("Several remote G.hn devices found, please specify the remote by [-r] option.");
					System.exit(-1);
				}
				else if (iNum < 2) {
					System.out.println("Error: no remote G.hn devices found.");
					System.exit(-1);
				}
			}
		}
			
		sPara = "DIDMNG.GENERAL.MACS";
		sRet = GhnLib.htGetParameters(
				iNicIndex, sPara, pbTargetMac).get(sPara); 
		System.out.println(sPara + "=" + sRet);
		if (null == sRet) {
			System.out.println("Error: failed to get " + sPara);
			System.exit(-1);
		}
					
		// Example: MACS "T,P" with target T and no -r: entry 0 equals the target and is skipped,
		// entry 1 is taken, so iRemoteIdx becomes 2 and the rate lists are read at position 2.
		String [] sRMacs = sRet.split(",");
		for (int i=0; i<sRMacs.length; i++) {
			String sRemoteMac = sRMacs[i];
			byte [] pbTmp = GhnLib.macHexStringToByteArray(sRemoteMac);
			// Takes the given remote, or else the first entry that differs from the target.
			if ((null != pbRemoteMac) ? Arrays.equals(pbTmp, pbRemoteMac) : !Arrays.equals(pbTmp, pbTargetMac)) {
				pbRemoteMac = pbTmp;
				iRemoteIdx = i + 1; // 0: drop this node itself
				break;
			}
		}
		// Reached when -r names a MAC that is not in the list, or when every entry equals the
		// target.
		if (iRemoteIdx < 0) {
			System.out.println("Error: the remote G.hn device is not in " + sPara);
			System.exit(-1);
		}
		
		// get tx rate of the remote node
		sPara = "DIDMNG.GENERAL.TX_BPS";
		sRet = GhnLib.htGetParameters(
				iNicIndex, sPara, pbTargetMac).get(sPara); 
		System.out.println(sPara + "=" + sRet);
		if (null == sRet) {
			System.out.println("Error: failed to get " + sPara);
			System.exit(-1);
		}
		String [] sTx = sRet.split(",");
		// With iRemoteIdx 2, TX_BPS "a,b,c" yields c; a list with fewer than iRemoteIdx+1 entries
		// throws ArrayIndexOutOfBoundsException.
		iTxRate = Integer.parseInt(sTx[iRemoteIdx]);
		
		// get rx rate of the remote node
		sPara = "DIDMNG.GENERAL.RX_BPS";
		sRet = GhnLib.htGetParameters(
				iNicIndex, sPara, pbTargetMac).get(sPara); 
		System.out.println(sPara + "=" + sRet);
		if (null == sRet) {
			System.out.println("Error: failed to get " + sPara);
			System.exit(-1);
		}
		String [] sRx = sRet.split(",");
		iRxRate = Integer.parseInt(sRx[iRemoteIdx]);
		
		// The printed value is the raw rate times 32, then divided by 1000 in int arithmetic; e.g.
		// 100000 prints as 3200.
		System.out.println(GhnLib.macInBytesToString(pbTargetMac) + " -> " +
				GhnLib.macInBytesToString(pbRemoteMac) +
				" rate: " + (iTxRate * 32 / 1000) + " bps");
		System.out.println(GhnLib.macInBytesToString(pbTargetMac) + " <- " +
				GhnLib.macInBytesToString(pbRemoteMac) +
				" rate: " + (iRxRate * 32 / 1000) + " bps");
		System.exit(0);
	}
	
	/**
	 * Resolves the target the same way as the rate command, then sets SYSTEM.GENERAL.HW_RESET to
	 * 1. A 0 return from iSetParameters counts as success, and the exit code follows it.
	 */
	public static void vCmdReboot() {
		ArrayList<byte[]> normalNodes = null; // nodes in normal mode
		ArrayList<byte[]> bootNodes = null; // nodes in boot mode
		int iNumRep = 2;
		int iRet = 0;
		String sPassword = "admin";
		
		// compose the nodes
		// if no target mac specified, discover it
		if (pbTargetMac == null) {
			normalNodes = new ArrayList<byte[]>();
			bootNodes = new ArrayList<byte[]>();
			try {
				GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, bootNodes);
			} catch (Exception e) {
				System.out.println("Error:System.exit(-1);as following.");
				e.printStackTrace();
				System.exit(-1);
			}
			
			// list the normal nodes
			int iNormalCnt = normalNodes.size();
			for (int i=0; i<iNormalCnt; i++) {
				byte [] pbMac = normalNodes.get(i);
				System.out.println("Found " + GhnLib.macInBytesToString(pbMac) + " (normal)");
			}
			
			if (iNormalCnt == 0) {
				System.out.println("No normal G.hn devices found.");
				System.exit(-1);
			}
			else if (iNormalCnt > 1) {
				System.out.println("Several normal G.hn devices found, please specify the target by [-t] option.");
				System.exit(-1);
			}

			pbTargetMac = normalNodes.get(0);
		}
		
		iRet = GhnLib.iSetParameters(iNicIndex, 
				"SYSTEM.GENERAL.HW_RESET", "1", "2", 
				sPassword, pbTargetMac, iNumRep);
		
		if (0 == iRet) {
			System.out.println("Target rebooting.");
			System.exit(0);
		}
		else {
			System.out.println("Error: failed to reboot.");
			System.exit(-1);
		}
	}

	/**
	 * Checks -v before discovery so a missing value fails without any network traffic. "get" takes
	 * -v NAME, "set" takes -v NAME=VALUE and sets it the way vCmdReboot sets HW_RESET; both print
	 * NAME=VALUE.
	 */
	public static void vCmdParameter() {
		ArrayList<byte[]> normalNodes = null; // nodes in normal mode
		ArrayList<byte[]> bootNodes = null; // nodes in boot mode
		int iNumRep = 2;
		String sPassword = "admin";
		
		if (null == sParaVal) {
			System.out.println("Error: please input [-v] option");
			System.exit(-1);
		}
		
		// compose the nodes
		// if no target mac specified, discover it
		if (null == pbTargetMac) {
			normalNodes = new ArrayList<byte[]>();
			bootNodes = new ArrayList<byte[]>();
			try {
				GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, bootNodes);
			} catch (Exception e) {
				System.out.println("Error:System.exit(-1);as following.");
				e.printStackTrace();
				System.exit(-1);
			}
			
			// list the normal nodes
			int iNormalCnt = normalNodes.size();
			for (int i=0; i<iNormalCnt; i++) {
				byte [] pbMac = normalNodes.get(i);
				System.out.println("Found " + GhnLib.macInBytesToString(pbMac) + " (normal)");
			}
			
			if (iNormalCnt == 0) {
				System.out.println("No normal G.hn devices found.");
				System.exit(-1);
			}
			else if (iNormalCnt > 1) {
				System.out.println("Several normal G.hn devices found, please specify the target by [-t] option.");
				System.exit(-1);
			}

			pbTargetMac = normalNodes.get(0);
		}
		
		// get prints NAME=VALUE only when the reply map holds an entry for exactly the name that
		// was asked for.
		if ("get".equals(sParaCmd)) {
			String sRet = GhnLib.htGetParameters(
					iNicIndex, sParaVal, pbTargetMac).get(sParaVal); 
			if (null == sRet) {
				System.out.println("Error: failed to get " + sParaVal);
				System.exit(-1);
			}
			else {
				System.out.println(sParaVal + "=" + sRet);
			}
		}
		else if ("set".equals(sParaCmd)) {
			// The limit 2 splits only at the first '=': "A.B=x=y" gives name A.B and value x=y,
			// while "A.B" gives one element and fails before any set is sent, because || skips the
			// call.
			String [] sNameValue = sParaVal.split("=", 2);
			// 12: the type code of a text value
			if ((sNameValue.length < 2) || (0 != GhnLib.iSetParameters(iNicIndex,
					sNameValue[0], sNameValue[1], "12", sPassword, pbTargetMac, iNumRep))) {
				System.out.println("Error: failed to set " + sParaVal);
				System.exit(-1);
			}
			// Echoes the -v text unchanged, which already has the NAME=VALUE form.
			System.out.println(sParaVal);
		}
		else {
			// Reached when -p was never given.
			System.out.println("Error: invalid [-p] option");
			System.exit(-1);
		}

		System.exit(0);
	}
	
	/**
	 * Unlike the other commands, it always runs discovery, and -t only filters the results, so
	 * several devices are accepted. Only normal-mode nodes are queried for
	 * SYSTEM.GENERAL.FW_VERSION; boot-mode nodes are just listed.
	 */
	public static void vCmdVersion() {
		ArrayList<byte[]> normalNodes = null; // nodes in normal mode
		ArrayList<byte[]> bootNodes = null; // nodes in boot mode
		boolean fgFoundTarget = false; 
		
		// discover all nodes
		normalNodes = new ArrayList<byte[]>();
		bootNodes = new ArrayList<byte[]>();
		try {
			GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, bootNodes);
		} catch (Exception e) {
			System.out.println("Error:System.exit(-1) as following.");
			e.printStackTrace();
			System.exit(-1);
		}
		
		// print the firmware version of the matching normal nodes
		int iNormalCnt = normalNodes.size();
		for (int i=0; i<iNormalCnt; i++) {
			byte [] pbMac = normalNodes.get(i);
			if (pbTargetMac == null ||
					Arrays.equals(pbTargetMac, pbMac)) {
				String sFwVer = GhnLib.htGetParameters(
						iNicIndex, "SYSTEM.GENERAL.FW_VERSION", pbMac)
						.get("SYSTEM.GENERAL.FW_VERSION");
				// A reply without that key prints as null.
				System.out.println(GhnLib.macInBytesToString(pbMac) + " (normal): " +
						sFwVer);
				fgFoundTarget = true;
			}
		}

		// list the matching boot nodes
		int iBootCnt = bootNodes.size();
		for (int i=0; i<iBootCnt; i++) {
			byte [] pbMac = bootNodes.get(i);
			if (pbTargetMac == null ||
					Arrays.equals(pbTargetMac, pbMac)) {
				System.out.println(GhnLib.macInBytesToString(pbMac) + " (boot)");
				fgFoundTarget = true;
			}
		}
		
		// No match still exits with code 0.
		if (!fgFoundTarget) {
			System.out.println("Can't find the G.hn device.");
		}
		
		System.exit(0);
	}
	
	/**
	 * Without -t, exactly one device in either mode is accepted. A normal-mode device becomes the
	 * target directly; a boot-mode device is first brought up by an Ethernet boot with the loader
	 * and firmware files, then found again in normal mode. A -t MAC skips all of this and is used
	 * as given. Then the image is flashed, the MAC written and an optional reboot sent, and any
	 * failure ends with -1.
	 */
	public static void vCmdUpgrade() {
		int iNumRep = 2;
		int iRet = 0;
		ArrayList<byte[]> normalNodes = null; // nodes in normal mode
		ArrayList<byte[]> bootNodes = null; // nodes in boot mode
		String sPassword = "admin";

		// compose the nodes
		// if no target mac specified, discover it
		if (pbTargetMac == null) {
			normalNodes = new ArrayList<byte[]>();
			bootNodes = new ArrayList<byte[]>();
			try {
				GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, bootNodes);
			} catch (Exception e) {
				System.out.println("Error:System.exit(-1);as following.");
				e.printStackTrace();
				System.exit(-1);
			}
			// list the normal nodes
			int iNormalCnt = normalNodes.size();
			for (int i=0; i<iNormalCnt; i++) {
				byte [] pbMac = normalNodes.get(i);
				System.out.println("Found " + GhnLib.macInBytesToString(pbMac) + " (normal)");
			}
			
			// list the boot nodes
			int iBootCnt = bootNodes.size();
			for (int i=0; i<iBootCnt; i++) {
				byte [] pbMac = bootNodes.get(i);
				System.out.println("Found " + GhnLib.macInBytesToString(pbMac) + " (boot)");
			}
			
			if ((iNormalCnt == 0) && (iBootCnt == 0)) {
				System.out.println("No G.hn devices found.");
				System.exit(-1);
			}
			else if ((iNormalCnt + iBootCnt) > 1) {
				System.out.println("Several G.hn devices found, please specify the target by [-t] option.");
				System.exit(-1);
			}

			if (iNormalCnt == 1) {
				pbTargetMac = normalNodes.get(0);
			}
			else {
				// At this point iNormalCnt is 0 and the total is 1, so this holds whenever it is
				// reached.
				if (iBootCnt == 1) {
					// Both files are checked before booting, so a missing one exits without
					// touching the device.
					File loader = new File(sLoader);
					if (!loader.exists()) {
						System.out.println("Error: failed to open ethernet loader: " + sLoader);
						System.exit(-1);
					}

					File fw = new File(sFw);
					if (!fw.exists()) {
						System.out.println("Error: failed to open firmware: " + sFw);
						System.exit(-1);
					}
					
					// ethernet boot one
					iRet = GhnLib.iEthBoot(iNicIndex, loader, fw, bootNodes.get(0));
					if (iRet == 0) {
						// redetect
						System.out.println("Re-detecting G.hn device...");
						
						// Up to 10 discovery rounds with a 2 s pause after each round that finds
						// no normal node, so at most about 20 s of pauses; the loop stops at the
						// first round that sees any normal node.
						for (int i=0; i<10; i++) {
							// The same lists are reused, so clearing them keeps each round's
							// results separate.
							normalNodes.clear();
							bootNodes.clear();
							try {
								GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, bootNodes);
							} catch (Exception e) {
								System.out.println("Error:System.exit(-1);as following.");
								e.printStackTrace();
								System.exit(-1);
							}
							if (normalNodes.size() > 0) {
								break;
							}
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						if (normalNodes.size() == 0) {
							System.out.println("No G.hn devices found.");
							System.exit(-1);
						}
						else if (normalNodes.size() == 1) {
							pbTargetMac = normalNodes.get(0);
							System.out.println("Found " + GhnLib.macInBytesToString(pbTargetMac) + " (normal)");
						}
						else {
							System.out.println("Several G.hn devices found, please specify the target by [-t] option.");
							System.exit(-1);
						}
					}
					else {
						System.out.println("Error: found one device in boot mode but failed to boot it up by eth.");
						System.exit(-1);
					}
				}
			}
		}
		
		// The flash file is checked only here, after discovery and any Ethernet boot have already
		// run.
		if ((iNicIndex < 0) ||
			(null == pbTargetMac) ||
			(null == image_file))
		{
			System.out.println(sUsage);
			System.exit(-1);
		}
		
		// iNumRep drops from 2 to 1 for every call that follows: the flash, the MAC write and the
		// reboot.
		iNumRep = 1;

		System.out.println("Start to upgrade...");
		iRet = iUpgrade(iNicIndex, image_file, sPassword, pbTargetMac, iNumRep);
		if (0 != iRet)
		{
			System.out.println("upgrade failed");
			System.exit(-1);
		}
		
		// Without -n, the MAC written is the target's current one.
		if (null == pbNewMac) {
			pbNewMac = pbTargetMac;
		}
		
		System.out.println("Set MAC address to " + GhnLib.macInBytesToString(pbNewMac));
		
		// The device is still addressed by the old pbTargetMac; the new address goes only in the
		// value.
		iRet = GhnLib.iSetParameters(iNicIndex, 
				"SYSTEM.PRODUCTION.MAC_ADDR", GhnLib.macInBytesToString(pbNewMac), "8", 
				sPassword, pbTargetMac, iNumRep);
		
		if (0 != iRet) {
			System.out.println("Error: failed to set new mac address.");
			System.exit(-1);
		}
		
		System.out.println("Full flash upgrade ok");

		// Sends the same HW_RESET set as vCmdReboot; on success the run still ends with exit 0
		// below.
		if (fgReboot) {
			iRet = GhnLib.iSetParameters(iNicIndex, 
					"SYSTEM.GENERAL.HW_RESET", "1", "2", 
					sPassword, pbTargetMac, iNumRep);
			
			if (0 == iRet) {
				System.out.println("Target rebooting.");
			}
			else {
				System.out.println("Error: failed to reboot.");
				System.exit(-1);
			}
		}
		
		System.exit(0);
	}
	
	//----------------------------------------------------------------
	// FW Upgrade
	//----------------------------------------------------------------
	static public int iUpgrade(
			int iNicIndex,
			File file,
			String sPassword,
			byte [] bTargetMac,
			int iNumRep)
	{
		// Flashes the file to the target. Returns 0 on success, and -1 on bad arguments, a failed
		// SCP post, an ERROR reported while setting parameters, or an L2 server result other than
		// SUCCESSFUL. Names and values pair up by position, separated by ';'.
		String l2parameterspost = "FLUPGRADE.GENERAL.SOURCE"+";"+
									"FLUPGRADE.GENERAL.SECTION"+";"+
                                    "FLUPGRADE.GENERAL.START";
		// Their types are sent as "12;10;0" in scpPostStart, again one per name in the same order.
		String l2parametersvalue = "L2"+";"+
                                    "RAW"+";"+
                                    "1";

		// -1 is the same no-NIC sentinel that main uses.
		if ((iNicIndex == -1) || (bTargetMac == null) || (file == null)) {
			System.out.println("Error: invalid parameters");
			return -1;
		}

		ScpClient scpclient = new ScpClient();
		L2fwserver l2fwserver = new L2fwserver();

		if (l2parametersvalue.contains("Firmware")) {
			if (!l2fwserver.magic_word_check(file)) {
				System.out.println("Error: magic work check failed.");
				return -1;
			}
		}

		// The L2 server is started with the target and the image before the SCP post that sets
		// FLUPGRADE.GENERAL.START; the progress loop below reads its frame counts and response.
		l2fwserver.l2fwserverStart(iNicIndex, bTargetMac, file, null, 1);

		HashGenerator keyGen = new HashGenerator();
		byte[] pbKey = null;
		try {
			// If hashing fails, pbKey stays null and is passed on as is.
			pbKey = keyGen.hashGenerator(sPassword);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String response = "";

		scpclient.scpPostStart(iNicIndex, l2parameterspost, l2parametersvalue, "12;10;0", sPassword, pbKey, bTargetMac, iNumRep);

		// Polls every 200 ms until the client's response is no longer the empty string; the wait
		// has no upper bound.
		while ((response = scpclient.readResponse()) == "") {
			// Nothing to do here. Just wait.
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A response starting with OK means the post went through. The per-parameter results are
		// then checked as text, so ERROR anywhere in the table's string form fails the upgrade.
		if (response.startsWith("OK")) {
			Hashtable resultSet = scpclient.readSetParametersHashtable();

			if (resultSet.toString().contains("ERROR")) {
				System.out.println("Error: failed to set parameters.");
				return -1;
			}

			// If the total is 0, the loop condition fails at once, so the percentage division
			// never runs with a zero divisor.
			long lTotalFramesToTrx = l2fwserver.readTotalFrames();
			boolean fgEraseFlash = false;
			int iPercentageDisp = 0;
			// Runs while the server still reports INIT and frames remain, sampling once a second.
			while ((l2fwserver.readResponse() == "INIT")
					&& (l2fwserver.readCurrentFrames() < lTotalFramesToTrx)) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				int iCurrentFrames = (int) l2fwserver.readCurrentFrames();
				// Integer percentage: e.g. 120 of 400 frames gives 30.
				int iPercentage = (iCurrentFrames * 100
					/ (int)(lTotalFramesToTrx));
				// The threshold starts at 0 and rises by 25 with each printed line: 30% prints and
				// moves it to 25, and a later 35% prints again and moves it to 50. A tick with no
				// new progress, such as 0% on the first second, prints the erasing note once.
				if ((iPercentage > iPercentageDisp) || (iPercentage == 100)) {
					System.out.println("Uploading... " + iPercentage + "%");
					iPercentageDisp += 25;
				}
				else if (!fgEraseFlash) {
					System.out.println("Be patient, erasing flash memory...");
					fgEraseFlash = true;
				}
				
			}
			
			String result = l2fwserver.readResponse();

			// Only a result containing SUCCESSFUL goes on to return 0. Any other result, INIT
			// included, returns -1.
			if (result.contains("SUCCESSFUL")) {
				System.out.println("Upgrade successfully done.");
			} else {
				System.out.println("Error: firmware upgrade failed");
				return -1;
			}
			
			// The response is reset only on success; the failure paths return with it left as it
			// is.
			l2fwserver.initResponse();
			return 0;
		} else {
			System.out.println("Error: scp post failed");
			return -1;
		}
	}
}
