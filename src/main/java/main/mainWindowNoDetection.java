package main;

import GUI.JPanelTR069Config;
import GUI.SplashScreen;
import Network.GhnModem;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import production.GhnLib;
import production.Nic;

/**
 * The G.hn Bridge Manager: detects the bridges on the NIC that holds the given IP while the splash
 * shows, then opens a window with a TR069 panel for each bridge in normal mode, a tab per MAC.
 */
public class mainWindowNoDetection extends JFrame {

	public mainWindowNoDetection(int iNicIndex, ArrayList<byte[]> normalNodes) {
		super("G.hn Bridge Manager");
		JTabbedPane tabs = new JTabbedPane();
		for (byte [] pbMac : normalNodes) {
			GhnModem modem = new GhnModem(iNicIndex, pbMac);
			JPanelTR069Config panel = new JPanelTR069Config(modem);
			panel.refresh(modem);
			tabs.addTab(GhnLib.macInBytesToString(pbMac), panel);
		}
		getContentPane().add(tabs);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		pack();
	}

	/**
	 * Usage: mainWindowNoDetection <nic_ip>
	 */
	public static void main(String[] args) {
		int iNicIndex = Nic.getNicIndexByIp((args.length > 0) ? args[0] : "");
		if (iNicIndex < 0) {
			System.out.println("Error: invalid ip");
			System.exit(-1);
		}

		SplashScreen splash = new SplashScreen();
		ArrayList<byte[]> normalNodes = new ArrayList<byte[]>();
		try {
			GhnLib.vMacDiscover(Nic.getNics(), iNicIndex, normalNodes, new ArrayList<byte[]>());
		} catch (Exception e) {
			e.printStackTrace();
		}
		SplashScreen.frame = new mainWindowNoDetection(iNicIndex, normalNodes);
		splash.dispose();
		if (normalNodes.isEmpty()) {
			JOptionPane.showMessageDialog(null, "No G.hn devices found.", "G.hn Bridge Manager",
					JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
		SplashScreen.frame.setVisible(true);
	}
}
