/*
 * Tests GhnTool as a separate program. Each test that needs bridges starts its own
 * Programs.startStandIn setup, and @After stops it. Output is compared as whole text, ending with
 * "[exit N]". Cases that pass -i themselves, or must lack it, use ghnTool; all others use
 * ghnToolLo.
 */
package production;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static production.Programs.run;

import org.junit.After;
import org.junit.Test;

/**
 * GhnTool's options, and its bridge commands against the stand-in playing two normal bridges and
 * one in boot mode (one normal bridge, or another password, where a test says so).
 */
public class GhnToolTest {
	/**
	 * N1 and N2 answer as normal bridges and B3 in boot mode; GhnUpgradeTest imports these too.
	 */
	static final String N1 = "02:00:00:00:00:01";
	static final String N2 = "02:00:00:00:00:02";
	static final String B3 = "02:00:00:00:00:03";

	static String ghnTool(String... args) throws Exception {
		return run("production.GhnTool", args);
	}

	static String ghnToolLo(String... args) throws Exception {
		return Programs.runOnLo("production.GhnTool", args);
	}

	static void startThreeBridges() throws Exception {
		Programs.startStandIn("-n", N1, "-n", N2, "-b", B3);
	}

	@After
	public void tearDown() throws Exception {
		Programs.stopStandIn();
	}

	@Test
	public void testUsageAndOptionErrors() throws Exception {
		// Even -h ends with an exit line, so startsWith and endsWith together check both ends.
		String sOut = ghnTool("-h");
		assertTrue(sOut, sOut.startsWith("Usage:") && sOut.endsWith("[exit 0]"));
		// No local NIC holds this address, so the NIC lookup fails.
		assertEquals("Error: invalid ip\n[exit 255]", ghnTool("-i", "203.0.113.7", "-c", "version"));
		// With no arguments at all, the missing -c is reported first.
		assertEquals("Error: invalid [-c] option\n[exit 255]", ghnToolLo());
		assertEquals("Error: please input IP of NIC\n[exit 255]", ghnTool("-c", "version"));
		// Only five pairs, one short of a MAC.
		assertEquals("Error: invalid target_mac\n[exit 255]", ghnToolLo("-t", "02:00:00:00:00", "-c", "version"));
		assertEquals("Error: invalid new_mac\n[exit 255]", ghnToolLo("-n", "zz:00:00:00:00:01"));
		assertEquals("Error: invalid remote_mac\n[exit 255]", ghnToolLo("-r", "x"));
		assertEquals("Error: invalid [-p] option\n[exit 255]", ghnToolLo("-p", "put"));
		// This test starts no bridges, so each of these errors comes before any bridge is reached.
		assertEquals("Error: nope.bin doesn't exist.\n[exit 255]", ghnToolLo("-f", "nope.bin"));
	}

	@Test
	public void testVersion() throws Exception {
		startThreeBridges();
		// Normal bridges are listed with their versions, then the boot-mode one with no version.
		assertEquals(N1 + " (normal): 1.0.0\n" + N2 + " (normal): 1.0.0\n" + B3 + " (boot)\n[exit 0]",
				ghnToolLo("-c", "version"));
		assertEquals(B3 + " (boot)\n[exit 0]", ghnToolLo("-c", "version", "-t", B3));
	}

	@Test
	public void testParameterGetAndSet() throws Exception {
		startThreeBridges();
		assertEquals("TR069.STUN.SERVER_PORT=3478\n[exit 0]",
				ghnToolLo("-c", "parameter", "-p", "get", "-t", N2, "-v", "TR069.STUN.SERVER_PORT"));
		assertEquals("Error: failed to get NO.SUCH.NAME\n[exit 255]",
				ghnToolLo("-c", "parameter", "-p", "get", "-t", N2, "-v", "NO.SUCH.NAME"));
		// The set echoes NAME=VALUE, and the following get confirms the bridge kept 3479.
		assertEquals("TR069.STUN.SERVER_PORT=3479\n[exit 0]",
				ghnToolLo("-c", "parameter", "-p", "set", "-t", N2, "-v", "TR069.STUN.SERVER_PORT=3479"));
		assertEquals("TR069.STUN.SERVER_PORT=3479\n[exit 0]",
				ghnToolLo("-c", "parameter", "-p", "get", "-t", N2, "-v", "TR069.STUN.SERVER_PORT"));
		// Like the failed get, an unknown name exits 255.
		assertEquals("Error: failed to set NO.SUCH.NAME=1\n[exit 255]",
				ghnToolLo("-c", "parameter", "-p", "set", "-t", N2, "-v", "NO.SUCH.NAME=1"));
	}

	@Test
	public void testReboot() throws Exception {
		startThreeBridges();
		assertEquals("Target rebooting.\n[exit 0]", ghnToolLo("-c", "reboot", "-t", N1));
		// The log shows that the reboot reached N1.
		assertTrue(Programs.standInLog().contains(N1 + " rebooting"));
	}

	@Test
	public void testRate() throws Exception {
		startThreeBridges();
		String sRates = N1 + " -> " + N2 + " rate: 100000 bps\n" + N1 + " <- " + N2 + " rate: 80000 bps\n[exit 0]";
		String sOut = ghnToolLo("-c", "rate", "-t", N1);
		// Without -r the output ends with N1's rates to and from N2; with -r the peer is named.
		assertTrue(sOut, sOut.startsWith("DIDMNG.GENERAL.NUM_DIDS=2\n") && sOut.endsWith(sRates));
		sOut = ghnToolLo("-c", "rate", "-t", N2, "-r", N1);
		assertTrue(sOut, sOut.contains("DIDMNG.GENERAL.TX_BPS=0,3125000,0\n") &&
				sOut.endsWith(N2 + " -> " + N1 + " rate: 100000 bps\n" + N2 + " <- " + N1 + " rate: 80000 bps\n[exit 0]"));
		// B3 is in boot mode and is not a peer in N1's MACS list, so -r B3 fails.
		assertTrue(ghnToolLo("-c", "rate", "-t", N1, "-r", B3).endsWith(
				"Error: the remote G.hn device is not in DIDMNG.GENERAL.MACS\n[exit 255]"));
	}

	@Test
	public void testTargetNeededAmongSeveral() throws Exception {
		startThreeBridges();
		for (String sCmd : new String[] {"rate", "reboot"}) {
			// rate and reboot need one normal target; upgrade counts boot-mode bridges too, hence
			// its other message.
			assertTrue(ghnToolLo("-c", sCmd).endsWith(
					"Several normal G.hn devices found, please specify the target by [-t] option.\n[exit 255]"));
		}
		assertTrue(ghnToolLo("-c", "upgrade", "-f", "pom.xml").endsWith(
				"Several G.hn devices found, please specify the target by [-t] option.\n[exit 255]"));
	}

	@Test
	public void testSoleBridgeIsPickedAndWrongPasswordRefused() throws Exception {
		Programs.startStandIn("-n", N1, "-s", Programs.otherPasswordSettings());
		// With one bridge, no -t is needed; the get succeeds under the other password settings.
		assertEquals("Found " + N1 + " (normal)\nSYSTEM.GENERAL.FW_VERSION=1.0.0\n[exit 0]",
				ghnToolLo("-c", "parameter", "-p", "get", "-v", "SYSTEM.GENERAL.FW_VERSION"));
		// Reboot fails under these settings, and the log confirms that no reboot took place.
		assertEquals("Found " + N1 + " (normal)\nError: failed to reboot.\n[exit 255]", ghnToolLo("-c", "reboot"));
		assertTrue(!Programs.standInLog().contains("rebooting"));
	}
}
