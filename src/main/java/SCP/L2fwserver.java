package SCP;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;
import jpcap.Packet;

import production.GhnLib;
import production.Nic;

/**
 * L2 firmware server: hands a file to one bridge in the frames that the bridge asks for. "FWREQ n"
 * asks for frame n, the bridge having taken frames 0 to n-1; "FWDATA n len" answers with up to
 * FRAME_SIZE bytes of the file, and the one shorter than that is the last. The bridge ends with
 * "FWRESULT" and its result, SUCCESSFUL or ERROR.
 */
public class L2fwserver {
	public static final String MAGIC_WORD = "GHNIMAGE";
	public static final int FRAME_SIZE = 1024;
	/**
	 * The transfer has broken off when the bridge is silent for this long, in ms.
	 */
	static final int IDLE_TIMEOUT = 5000;
	private volatile String sResponse = "INIT";
	private volatile long lCurrentFrames = 0;
	private long lTotalFrames = 0;

	public boolean magic_word_check(File file) {
		byte [] pbWord = new byte[MAGIC_WORD.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			return (in.read(pbWord) == pbWord.length)
					&& MAGIC_WORD.equals(new String(pbWord, StandardCharsets.ISO_8859_1));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Serves the file to the bridge pbMac from the NIC's own address, or from pbLocalMac when one
	 * is given, until it has ended iNumSessions transfers.
	 */
	public void l2fwserverStart(int iNicIndex, final byte [] pbMac, File file, byte [] pbLocalMac,
			final int iNumSessions) {
		NetworkInterface nic = Nic.getNics()[iNicIndex];
		final byte [] pbSrc = (pbLocalMac == null) ? nic.mac_address : pbLocalMac;
		final byte [] pbFile;
		final JpcapCaptor captor;
		try {
			pbFile = Files.readAllBytes(file.toPath());
			captor = GhnLib.captorOpen(nic);
		} catch (IOException e) {
			sResponse = "ERROR: " + e;
			return;
		}
		lTotalFrames = pbFile.length / FRAME_SIZE + 1;
		new Thread() {
			public void run() {
				int iSessions = 0;
				Packet packet;
				while ((iSessions < iNumSessions) && (packet = GhnLib.pktWaitFrame(captor, pbMac, "FW",
						System.currentTimeMillis() + IDLE_TIMEOUT)) != null) {
					String sPayload = GhnLib.sPayload(packet);
					if (sPayload.startsWith("FWREQ ")) {
						int iFrame = Integer.parseInt(sPayload.substring(6));
						int iFrom = Math.min(iFrame * FRAME_SIZE, pbFile.length);
						int iLength = Math.min(FRAME_SIZE, pbFile.length - iFrom);
						lCurrentFrames = iFrame;
						GhnLib.vSendFrame(captor, pbSrc, pbMac, "FWDATA " + iFrame + " " + iLength + "\n" +
								new String(pbFile, iFrom, iLength, StandardCharsets.ISO_8859_1));
					}
					else if (sPayload.startsWith("FWRESULT ")) {
						// The result goes first: once every frame counts, it is there to read.
						sResponse = sPayload.substring(9);
						if (sResponse.contains("SUCCESSFUL")) {
							lCurrentFrames = lTotalFrames;
						}
						iSessions++;
					}
				}
				if (iSessions < iNumSessions) {
					sResponse = "ERROR: the transfer broke off";
				}
				captor.close();
			}
		}.start();
	}

	public long readTotalFrames() {
		return lTotalFrames;
	}

	public long readCurrentFrames() {
		return lCurrentFrames;
	}

	public String readResponse() {
		return sResponse;
	}

	public void initResponse() {
		sResponse = "INIT";
	}
}
