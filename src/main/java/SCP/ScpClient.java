package SCP;

import java.util.Base64;
import java.util.Hashtable;

import production.GhnLib;
import production.Nic;

/**
 * Posts parameter values to one bridge in a thread of its own. Names, values and type codes are
 * ';'-separated and pair up by position. readResponse is the literal "" until the post is answered,
 * then "OK" or the bridge's "ERROR ..." line; readSetParametersHashtable then holds OK or ERROR for
 * each name. The password itself never goes on the wire: the post carries its key.
 */
public class ScpClient {
	private volatile String sResponse = "";
	private Hashtable<String, String> htSetParameters = new Hashtable<String, String>();

	public void scpPostStart(final int iNicIndex, String sNames, String sValues, String sTypes,
			String sPassword, byte [] pbKey, final byte [] pbMac, final int iNumRep) {
		final String sPost = "SET " + ((pbKey == null) ? "" : Base64.getEncoder().encodeToString(pbKey)) + "\n" +
				sNames + "\n" + sValues + "\n" + sTypes;
		new Thread() {
			public void run() {
				String sAnswer = null;
				for (int i=0; (i<iNumRep) && (sAnswer == null); i++) {
					sAnswer = GhnLib.sRequest(Nic.getNics()[iNicIndex], pbMac, sPost, "SETRESULT ");
				}
				if (sAnswer == null) {
					sResponse = "ERROR: no answer";
					return;
				}
				htSetParameters = GhnLib.htParse(sAnswer);
				sResponse = sAnswer.split("\n")[0].substring("SETRESULT ".length());
			}
		}.start();
	}

	public String readResponse() {
		return sResponse;
	}

	public Hashtable<String, String> readSetParametersHashtable() {
		return htSetParameters;
	}
}
