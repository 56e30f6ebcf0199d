/*
 * Parses command-line options into static fields, checks them, then runs one of five operations
 * (scan, firmware upgrade, boot upgrade, raw command, MAC change) through WifiLib on the capture
 * interface chosen by IP. main fills the shared static fields before any handler reads them, so
 * the handlers depend on being called only after parsing. Each handler prints its outcome and ends
 * the process with exit code 0 on success or -1 on failure.
 */
package wifi;

import gnu.getopt.Getopt;

import java.io.File;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;

import production.GhnLib;
import production.Nic;

public class WifiTool
{
   static int iNicIndex = -1;
   /**
    * The device list is read once, when the class loads, and the index found from the -i option is
    * used directly as a position in this array.
    */
   static NetworkInterface[] nics = JpcapCaptor.getDeviceList();
   static String sWifiCmd = null;
   static byte[] pbTargetMac = null;
   static byte[] pbNewMac = null;
   static String sImageFileName = null;
   static String sUsage = "Usage:\r\n" +
      "WifiTool -i <nic_ip> -c <scan/fwupg/bootupg/cmd/macconfig>\r\n" +
      "For [-c fwupg]\r\n" +
      "-t <target_mac(xx:xx:xx:xx:xx:xx)> -f <firmware>\r\n" +
      "-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx)\r\n" +
      "-f < file> - fw file name\r\n" +
      "For [-c bootupg]\r\n" +
      "-t <target_mac(xx:xx:xx:xx:xx:xx)> -f <firmware>\r\n" +
      "-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx)\r\n" +
      "-f < file> - boot file name\r\n" +
      "For [-c cmd]\r\n" +
      "-t <target_mac(xx:xx:xx:xx:xx:xx)> -r <cmd>\r\n" +
      "-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx)\r\n" +
      "-r <cmd> - cmd\r\n" +
      "For [-c macconfig]\r\n" +
      "-t <target_mac(xx:xx:xx:xx:xx:xx)> -n <new_mac>\r\n" +
      "-t <target_mac> - specify the target mac (format: xx:xx:xx:xx:xx:xx)\r\n" +
      "-n <new_mac> - new target mac\r\n"
      ;
   public static void main(String[] argv)
   {
      int c;
      String sCmd = null;
      // In the option string, a colon after a letter means that option needs an argument, so only
      // -h stands alone; an unknown option or a missing argument falls to the default case.
      Getopt g = new Getopt("WifiTool", argv, "c:f:hi:n:r:t:");
      while ((c = g.getopt()) != -1)
         switch(c)
         {
         case 'c':
            sCmd = g.getOptarg();
            break;
         case 'f':
            sImageFileName = g.getOptarg();
            // The image file's existence is checked while parsing, so a missing file stops the
            // tool before any network traffic.
            File image_file = new File(sImageFileName);
            if(image_file.exists() == false)
            {
               System.out.println("Error: " + sImageFileName + " doesn't exist.");
               System.exit(-1);
            }
            break;
         case 'h':
            System.out.println(sUsage);
            System.exit(0);
            break;
         case 'i':
            String sNicIp = g.getOptarg();
            iNicIndex = Nic.getNicIndexByIp(sNicIp);
            if(iNicIndex < 0)
            {
               System.out.println("Error: invalid ip");
               System.exit(-1);
            }
            break;
         case 'n':
            String sNewMac = g.getOptarg();
            pbNewMac = GhnLib.macHexStringToByteArray(sNewMac);
            if(pbNewMac == null)
            {
               System.out.println("Error: invalid new_mac");
               System.exit(-1);
            }
            break;
         case 'r':
            sWifiCmd = g.getOptarg();
            // A command longer than 1486 characters is rejected here, before anything is sent.
            if(sWifiCmd.length() > 1486)
            {
               System.out.println("Error: cmd is too long");
               System.exit(-1);
            }
            break;
         case 't':
            String sTargetMac = g.getOptarg();
            pbTargetMac = GhnLib.macHexStringToByteArray(sTargetMac);
            if(pbTargetMac == null)
            {
               System.out.println("Error: invalid target_mac");
               System.exit(-1);
            }
            break;
         default:
            // The option is concatenated as an int, so it prints as a number, for example 63 for
            // '?'.
            System.out.print("Error: invalid option " + c + "\r\n");
            System.exit(-1);
         }
      if(iNicIndex < 0)
      {
         System.out.println("Error: please input IP of NIC");
         System.exit(-1);
      }
      // This null check has to come before the sCmd.equals calls below, which would otherwise
      // throw.
      if(sCmd == null)
      {
         System.out.println("Error: invalid [-c] option");
         System.exit(-1);
      }
      // scan is the only command that can run without a target MAC.
      if(pbTargetMac == null && !sCmd.equals("scan"))
      {
         System.out.println("Error: please input -t <target_mac>");
         System.exit(-1);
      }
      if(sCmd.equals("scan"))
      {
         vScan();
      }
      else if(sCmd.equals("fwupg"))
      {
         vUpgrade(1); // firmware image
      }
      else if(sCmd.equals("bootupg"))
      {
         vUpgrade(0); // boot image
      }
      else if(sCmd.equals("cmd"))
      {
         vCmd(sWifiCmd);
      }
      else if(sCmd.equals("macconfig"))
      {
         vMacConfig();
      }
      else
      {
         System.out.println("Error: invalid [-c] option");
         System.exit(-1);
      }
      System.exit(-1);
   }

   public static void vScan()
   {
      // WifiLib.pbScan returns the found addresses packed together, six bytes each, or null when
      // it finds none.
      byte pbWifiMac[] = WifiLib.pbScan(nics[iNicIndex]);
      if(pbWifiMac != null)
      {
         // Each step of the loop reads one six-byte address, so a 12-byte result prints two lines.
         for(int i = 0; i < pbWifiMac.length; i+=6)
         {
            // Formatter prints a negative byte with %02X as its unsigned value, for example 0xFF
            // as FF instead of a sign-extended form.
            String sWifiMac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", pbWifiMac[i], pbWifiMac[i + 1], pbWifiMac[i + 2],
                                                                             pbWifiMac[i + 3], pbWifiMac[i + 4], pbWifiMac[i + 5]);
            System.out.println(sWifiMac);
         }
      }
      else
      {
         System.out.println("No wifi devices found.");
      }
      System.exit(0);
   }

   public static void vUpgrade(int iType)
   {
      // Any nonzero result from WifiLib.iUpgrade counts as failure. iType picks the image kind and
      // goes to WifiLib unchanged.
      if(WifiLib.iUpgrade(nics[iNicIndex], pbTargetMac, iType, sImageFileName) != 0)
      {
         System.out.println("upgrade failed");
         System.exit(-1);
      }
      System.out.println("upgrade success");
      System.exit(0);
   }

   public static void vCmd(String sCmd)
   {
      // A null reply counts as failure, and any other string is printed as the device's response.
      String sCmdRsp = WifiLib.sCmd(nics[iNicIndex], pbTargetMac, sCmd);
      if(sCmdRsp == null)
      {
         System.out.println("cmd failed");
         System.exit(-1);
      }
      else
      {
         System.out.println(sCmdRsp);
         System.exit(0);
      }
   }

   public static void vMacConfig()
   {
      // A zero result means the target accepted the new address, and the message that follows
      // tells the user the target is rebooting.
      if(WifiLib.iMacConfig(nics[iNicIndex], pbTargetMac, pbNewMac) != 0)
      {
         System.out.println("macconfig failed");
         System.exit(-1);
      }
      System.out.println("Target rebooting, don't power off.\nPlease wait at lease 20 seconds");
      System.exit(0);
   }
}
