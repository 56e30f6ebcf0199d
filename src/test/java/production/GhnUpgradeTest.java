/*
 * Tests GhnTool's upgrade against one bridge at a time. image builds each file, and its first line
 * becomes the version that the version command reports afterwards. @After stops the bridge after
 * each test.
 */
package production;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static production.GhnToolTest.B3;
import static production.GhnToolTest.N1;
import static production.GhnToolTest.ghnToolLo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * GhnTool's upgrade against the stand-in playing one bridge, in normal or in boot mode.
 */
public class GhnUpgradeTest {

	/**
	 * An image whose first line is its version, then iSize random bytes.
	 */
	static String image(String sVersion, int iSize) throws Exception {
		File file = File.createTempFile("image", ".bin");
		byte [] pbData = new byte[iSize];
		// Seeding with iSize gives the same bytes for the same size on every run.
		new Random(iSize).nextBytes(pbData);
		Files.write(file.toPath(), (sVersion + "\n").getBytes(StandardCharsets.ISO_8859_1));
		// APPEND puts the random bytes after the version line instead of replacing it.
		Files.write(file.toPath(), pbData, StandardOpenOption.APPEND);
		return file.getPath();
	}

	@After
	public void tearDown() throws Exception {
		Programs.stopStandIn();
	}

	@Test
	public void testFlashNormalBridge() throws Exception {
		Programs.startStandIn("-n", N1);
		// 20000 random bytes span many frames, so progress lines appear before 100%.
		String sOut = ghnToolLo("-c", "upgrade", "-f", image("2.0.1", 20000), "-n", "02:00:00:00:00:AA", "-b");
		assertTrue(sOut, sOut.startsWith("Found " + N1 + " (normal)\nStart to upgrade...\nUploading... "));
		assertTrue(sOut, sOut.endsWith("Uploading... 100%\nUpgrade successfully done.\n" +
				"Set MAC address to 02:00:00:00:00:AA\nFull flash upgrade ok\nTarget rebooting.\n[exit 0]"));
		// The flashed bridge now reports the image's first line as its version.
		assertEquals(N1 + " (normal): 2.0.1\n[exit 0]", ghnToolLo("-c", "version"));
		assertEquals("SYSTEM.PRODUCTION.MAC_ADDR=02:00:00:00:00:AA\n[exit 0]",
				ghnToolLo("-c", "parameter", "-p", "get", "-t", N1, "-v", "SYSTEM.PRODUCTION.MAC_ADDR"));
	}

	@Test
	public void testBootModeBridgeIsBootedThenFlashed() throws Exception {
		Programs.startStandIn("-b", B3);
		// The bridge in boot mode gets the loader and the -w image first, is detected again in
		// normal mode, and then takes the -f image.
		String sOut = ghnToolLo("-c", "upgrade", "-f", image("2.0.2", 3000),
				"-l", image("loader", 100), "-w", image("1.5.0", 2000));
		assertTrue(sOut, sOut.startsWith("Found " + B3 + " (boot)\nRe-detecting G.hn device...\nFound " + B3 +
				" (normal)\nStart to upgrade...\n"));
		// No -n here, so the MAC is set to the bridge's own, B3.
		assertTrue(sOut, sOut.endsWith("Upgrade successfully done.\nSet MAC address to " + B3 +
				"\nFull flash upgrade ok\n[exit 0]"));
		assertEquals(B3 + " (normal): 2.0.2\n[exit 0]", ghnToolLo("-c", "version"));
	}

	@Test
	public void testUpgradeErrors() throws Exception {
		Programs.startStandIn("-b", B3);
		// A missing loader is reported before any transfer starts.
		assertEquals("Found " + B3 + " (boot)\nError: failed to open ethernet loader: nope.bin\n[exit 255]",
				ghnToolLo("-c", "upgrade", "-f", image("2.0.2", 10), "-l", "nope.bin"));
		assertTrue(ghnToolLo("-c", "upgrade", "-f", image("2.0.2", 10), "-l", image("loader", 10), "-w", "nope.bin")
				.endsWith("Error: failed to open firmware: nope.bin\n[exit 255]"));
		Programs.startStandIn("-n", N1);
		File empty = File.createTempFile("empty", ".bin");
		// An empty image fails the upgrade and reports it twice.
		assertTrue(ghnToolLo("-c", "upgrade", "-f", empty.getPath()).endsWith(
				"Error: firmware upgrade failed\nupgrade failed\n[exit 255]"));
		// The failed upgrade leaves version 1.0.0 in place.
		assertEquals(N1 + " (normal): 1.0.0\n[exit 0]", ghnToolLo("-c", "version"));
		Programs.stopStandIn();
		// With no bridge running, upgrade stops at discovery.
		assertEquals("No G.hn devices found.\n[exit 255]", ghnToolLo("-c", "upgrade", "-f", empty.getPath()));
	}
}
