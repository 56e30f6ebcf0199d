package Network;

import production.GhnLib;

/**
 * One G.hn bridge, reached on a NIC by its MAC: its TR069 and STUN settings, read and written as
 * the bridge's TR069.* parameters. Each setter writes its section in one SCP post; 0 on success.
 */
public class GhnModem {
	static final String sAdminPassword = "admin";
	static final String sTR069Names = "TR069.GENERAL.PERIODIC_INFORM_ENABLE;TR069.GENERAL.URL;" +
			"TR069.GENERAL.USERNAME;TR069.GENERAL.PASSWORD;TR069.GENERAL.PERIODIC_INFORM_INTERVAL";
	static final String sSTUNNames = "TR069.STUN.ENABLE;TR069.STUN.SERVER_ADDRESS;TR069.STUN.SERVER_PORT;" +
			"TR069.STUN.USERNAME;TR069.STUN.PASSWORD;TR069.STUN.MAX_KEEPALIVE_PERIOD;TR069.STUN.MIN_KEEPALIVE_PERIOD";
	private int iNicIndex;
	private byte [] pbMac;

	public GhnModem(int iNicIndex, byte [] pbMac) {
		this.iNicIndex = iNicIndex;
		this.pbMac = pbMac;
	}

	/**
	 * The value of one parameter, or null when the bridge doesn't give it.
	 */
	private String sGet(String sName) {
		return GhnLib.htGetParameters(iNicIndex, sName, pbMac).get(sName);
	}

	public String getTR069Url() {
		return sGet("TR069.GENERAL.URL");
	}

	public String getTR069Username() {
		return sGet("TR069.GENERAL.USERNAME");
	}

	public String getTR069Password() {
		return sGet("TR069.GENERAL.PASSWORD");
	}

	public String getTR069PeriodicEnable() {
		return sGet("TR069.GENERAL.PERIODIC_INFORM_ENABLE");
	}

	public String getTR069PeriodicInterval() {
		return sGet("TR069.GENERAL.PERIODIC_INFORM_INTERVAL");
	}

	public String getStunEnable() {
		return sGet("TR069.STUN.ENABLE");
	}

	public String getStunAddress() {
		return sGet("TR069.STUN.SERVER_ADDRESS");
	}

	public String getStunPort() {
		return sGet("TR069.STUN.SERVER_PORT");
	}

	public String getStunUsername() {
		return sGet("TR069.STUN.USERNAME");
	}

	public String getStunPassword() {
		return sGet("TR069.STUN.PASSWORD");
	}

	public String getStunMaxKeepAlive() {
		return sGet("TR069.STUN.MAX_KEEPALIVE_PERIOD");
	}

	public String getStunMinKeepAlive() {
		return sGet("TR069.STUN.MIN_KEEPALIVE_PERIOD");
	}

	/**
	 * Type codes: 10 for the YES/NO enable, 12 for text, 0 for a number.
	 */
	public int setTR069Config(String sEnable, String sUrl, String sUsername, String sPassword, String sInterval) {
		return GhnLib.iSetParameters(iNicIndex, sTR069Names,
				sEnable + ";" + sUrl + ";" + sUsername + ";" + sPassword + ";" + sInterval,
				"10;12;12;12;0", sAdminPassword, pbMac, 2);
	}

	public int setSTUNConfig(String sEnable, String sAddress, String sPort, String sUsername, String sPassword,
			String sMaxKeepAlive, String sMinKeepAlive) {
		return GhnLib.iSetParameters(iNicIndex, sSTUNNames,
				sEnable + ";" + sAddress + ";" + sPort + ";" + sUsername + ";" + sPassword + ";" +
				sMaxKeepAlive + ";" + sMinKeepAlive,
				"10;12;0;12;12;0;0", sAdminPassword, pbMac, 2);
	}
}
