package wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import production.Programs;

/**
 * WifiTool's options, and its commands against the stand-in playing two Wi-Fi modules.
 */
public class WifiToolTest
{
   static final String W1 = "02:00:00:00:01:01";
   static final String W2 = "02:00:00:00:01:02";
   static final String NOBODY = "02:00:00:00:01:09";

   static String wifiTool(String... args) throws Exception
   {
      return Programs.runOnLo("wifi.WifiTool", args);
   }

   @Before
   public void setUp() throws Exception
   {
      Programs.startStandIn("-w", W1, "-w", W2);
   }

   @After
   public void tearDown() throws Exception
   {
      Programs.stopStandIn();
   }

   @Test
   public void testUsageAndOptionErrors() throws Exception
   {
      String sOut = Programs.run("wifi.WifiTool", "-h");
      assertTrue(sOut, sOut.startsWith("Usage:\r\nWifiTool -i <nic_ip>") && sOut.endsWith("[exit 0]"));
      // 63 is the character code of '?', which getopt hands back for an option it does not know,
      // such as -q.
      assertEquals("Error: invalid option 63\r\n[exit 255]", wifiTool("-c", "scan", "-q"));
      assertEquals("Error: invalid ip\n[exit 255]", Programs.run("wifi.WifiTool", "-i", "203.0.113.7"));
      assertEquals("Error: please input -t <target_mac>\n[exit 255]", wifiTool("-c", "cmd", "-r", "mac"));
      // 1487 is one more than 1486, the data size of a full frame in the upgrade test.
      assertEquals("Error: cmd is too long\n[exit 255]", wifiTool("-r", "x".repeat(1487)));
      assertEquals("Error: invalid [-c] option\n[exit 255]", wifiTool("-c", "reset", "-t", W1));
   }

   @Test
   public void testScan() throws Exception
   {
      // Each module answers the scan, and W1 comes first, as in the -w order given in setUp.
      assertEquals(W1 + "\n" + W2 + "\n[exit 0]", wifiTool("-c", "scan"));
      Programs.stopStandIn();
      assertEquals("No wifi devices found.\n[exit 0]", wifiTool("-c", "scan"));
   }

   @Test
   public void testFirmwareAndBootUpgrade() throws Exception
   {
      for(String sType : new String[] { "fw", "boot" })
      {
         // the firmware fills two frames, so an empty third one ends it; the boot image ends in a short one
         byte[] pbImage = new byte[2 * 1486 + (sType.equals("fw") ? 0 : 700)];
         // Seeding with the length gives the same bytes on each run, and different bytes for the
         // two images.
         new Random(pbImage.length).nextBytes(pbImage);
         File image = File.createTempFile("wifi", ".bin");
         Files.write(image.toPath(), pbImage);
         CRC32 crc = new CRC32();
         crc.update(pbImage);
         assertEquals("upgrade success\n[exit 0]", wifiTool("-c", sType + "upg", "-t", W1, "-f", image.getPath()));
         assertEquals(String.format("%s size=%d crc32=%08X\n[exit 0]", sType, pbImage.length, crc.getValue()),
                      wifiTool("-c", "cmd", "-t", W1, "-r", sType));
      }
   }

   @Test
   public void testCmd() throws Exception
   {
      assertEquals(W2 + "\n[exit 0]", wifiTool("-c", "cmd", "-t", W2, "-r", "mac"));
      assertEquals("ERROR: unknown command: reset\n[exit 0]", wifiTool("-c", "cmd", "-t", W2, "-r", "reset"));
   }

   @Test
   public void testMacConfig() throws Exception
   {
      assertEquals("Target rebooting, don't power off.\nPlease wait at lease 20 seconds\n[exit 0]",
                   wifiTool("-c", "macconfig", "-t", W2, "-n", "02:00:00:00:01:05"));
      // The module acknowledges before it takes the new MAC, so this scan lists W2 under
      // 02:00:00:00:01:05.
      assertEquals(W1 + "\n02:00:00:00:01:05\n[exit 0]", wifiTool("-c", "scan"));
   }

   @Test
   public void testUnknownTargetFails() throws Exception
   {
      // pom.xml is just a file that exists; the run fails because no module answers NOBODY.
      assertEquals("upgrade failed\n[exit 255]", wifiTool("-c", "fwupg", "-t", NOBODY, "-f", "pom.xml"));
      assertEquals("cmd failed\n[exit 255]", wifiTool("-c", "cmd", "-t", NOBODY, "-r", "mac"));
      assertEquals("macconfig failed\n[exit 255]", wifiTool("-c", "macconfig", "-t", NOBODY, "-n", W1));
   }
}
