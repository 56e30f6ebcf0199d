package wifi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import jpcap.EthernetPacket;
import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.Packet;

import production.GhnLib;

/**
 * Talks to the Wi-Fi modules on one NIC, with the frames of GhnLib. Every payload starts with a
 * 14-byte Wi-Fi header: "WIFI", a 4-character operation and a 6-digit sequence number; at most
 * 1486 bytes of data follow. A module answers "ACK" with the same sequence number.
 */
public class WifiLib
{
   static final int DATA_SIZE = 1486;

   static String sHeader(String sOp, int iSeq)
   {
      return String.format("WIFI%-4s%06d", sOp, iSeq);
   }

   /**
    * The data of the target's answer to one frame, or null when none comes.
    */
   static String sExchange(NetworkInterface nic, byte[] pbTarget, String sOp, int iSeq, String sData)
   {
      String sAnswer = GhnLib.sRequest(nic, pbTarget, sHeader(sOp, iSeq) + sData, sHeader("ACK", iSeq));
      return (sAnswer == null) ? null : sAnswer.substring(14);
   }

   /**
    * The MACs of the modules that answer within GhnLib.iTimeout ms, 6 bytes each, back to back;
    * null when none answers.
    */
   public static byte[] pbScan(NetworkInterface nic)
   {
      ByteArrayOutputStream macs = new ByteArrayOutputStream();
      try
      {
         JpcapCaptor captor = GhnLib.captorOpen(nic);
         GhnLib.vSendFrame(captor, nic.mac_address, GhnLib.pbBroadcastMac, sHeader("SCAN", 0));
         long lDeadline = System.currentTimeMillis() + GhnLib.iTimeout;
         Packet packet;
         while((packet = GhnLib.pktWaitFrame(captor, null, sHeader("ACK", 0), lDeadline)) != null)
         {
            macs.write(((EthernetPacket) packet.datalink).src_mac, 0, 6);
         }
         captor.close();
      }
      catch(IOException e)
      {
         e.printStackTrace();
      }
      return (macs.size() == 0) ? null : macs.toByteArray();
   }

   /**
    * Sends a firmware (iType 1) or boot (iType 0) image in frames numbered from 0; the frame with
    * less than DATA_SIZE bytes is the last. 0 when the module took every frame.
    */
   public static int iUpgrade(NetworkInterface nic, byte[] pbTarget, int iType, String sFile)
   {
      byte[] pbFile;
      try
      {
         pbFile = Files.readAllBytes(Paths.get(sFile));
      }
      catch(Exception e)
      {
         return -1;
      }
      for(int i = 0; ; i++)
      {
         int iLength = Math.min(DATA_SIZE, pbFile.length - i * DATA_SIZE);
         String sData = new String(pbFile, i * DATA_SIZE, iLength, StandardCharsets.ISO_8859_1);
         if(sExchange(nic, pbTarget, (iType == 1) ? "FWUP" : "BTUP", i, sData) == null)
         {
            return -1;
         }
         if(iLength < DATA_SIZE)
         {
            return 0;
         }
      }
   }

   /**
    * The module's reply to the command, or null when none comes.
    */
   public static String sCmd(NetworkInterface nic, byte[] pbTarget, String sCmd)
   {
      return sExchange(nic, pbTarget, "CMD", 0, sCmd);
   }

   /**
    * 0 when the module took the new MAC, which it answers under from then on.
    */
   public static int iMacConfig(NetworkInterface nic, byte[] pbTarget, byte[] pbNewMac)
   {
      String sData = new String(pbNewMac, StandardCharsets.ISO_8859_1);
      return (sExchange(nic, pbTarget, "MAC", 0, sData) == null) ? -1 : 0;
   }
}
