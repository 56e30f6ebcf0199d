/*
 * Drives the manager end to end. setUp runs main once for the whole class, so every test shares
 * the one window in SplashScreen.frame and the two bridges N1 and N2. Tests reach widgets by
 * component name or button text through find, and click waits for the dialog that a button raises.
 * The updates change bridge N1 (tab 0), which the other tests share, so
 * testStartShowsATabPerBridge reads only tab 1 (N2), which no test writes.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import GUI.SplashScreen;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import production.Programs;

/**
 * The manager's start through its main against the stand-in playing two bridges, then the TR069
 * and STUN updates through the buttons of the panel that the start made. Needs a display (Xvfb).
 */
public class mainWindowNoDetectionTest {
	/**
	 * Given to Programs.startStandIn in this order; the tests expect N1's tab at index 0 and N2's
	 * at index 1.
	 */
	static final String N1 = "02:00:00:00:00:01";
	static final String N2 = "02:00:00:00:00:02";

	@BeforeClass
	public static void setUp() throws Exception {
		Programs.startStandIn("-n", N1, "-n", N2);
		mainWindowNoDetection.main(new String[] {"127.0.0.1"});
	}

	@AfterClass
	public static void tearDown() throws Exception {
		SplashScreen.frame.dispose();
		Programs.stopStandIn();
	}

	/**
	 * The component under container named sKey, or the button with that text.
	 */
	static Component find(Container container, String sKey) {
		// Depth-first, in component order: the first match anywhere under container wins, and null
		// comes back when nothing matches.
		for (Component component : container.getComponents()) {
			if (sKey.equals(component.getName())
					|| (component instanceof AbstractButton && sKey.equals(((AbstractButton) component).getText()))) {
				return component;
			}
			if (component instanceof Container) {
				Component found = find((Container) component, sKey);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JTabbedPane tabs() {
		// The constructor adds only the JTabbedPane to the content pane, so it is child 0.
		return (JTabbedPane) SplashScreen.frame.getContentPane().getComponent(0);
	}

	static JTextField field(int iTab, String sName) {
		// Throws ClassCastException if the first component with that name is not a text field.
		return (JTextField) find((Container) tabs().getComponentAt(iTab), sName);
	}

	/**
	 * Clicks the button on tab iTab, and returns the message of the dialog it shows, once the
	 * panel has reloaded after it.
	 */
	static String click(int iTab, String sButton) throws Exception {
		AbstractButton button = (AbstractButton) find((Container) tabs().getComponentAt(iTab), sButton);
		// invokeLater rather than invokeAndWait: a modal dialog shown by the click would hold the
		// event thread, and invokeAndWait would not return until it closed.
		SwingUtilities.invokeLater(button::doClick);
		while (true) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					// Assumes that every showing JDialog holds a JOptionPane as child 0 of its
					// content pane.
					JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					window.dispose();
					// Disposing ends the modal wait, so the click handler goes on; this empty task
					// runs only after that handler's event has finished.
					SwingUtilities.invokeAndWait(() -> { });
					return (String) pane.getMessage();
				}
			}
			// No time limit: with no dialog, the loop runs until the test is stopped.
			Thread.sleep(50);
		}
	}

	@Test
	public void testStartShowsATabPerBridge() throws Exception {
		assertTrue(SplashScreen.frame.isShowing());
		assertEquals("G.hn Bridge Manager", SplashScreen.frame.getTitle());
		assertEquals(2, tabs().getTabCount());
		assertEquals(N2, tabs().getTitleAt(1));
		assertEquals("http://acs.example.com:7547/", field(1, "jftACSurl").getText());
		// The URL and port 3478 are what N2 reports before any update.
		assertEquals("3478", field(1, "jtfStunserverport").getText());
	}

	@Test
	public void testTR069Update() throws Exception {
		// Text is set on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			field(0, "jftACSurl").setText("http://acs.test:7547/");
			field(0, "jtfPeriodicInterval").setText("600");
		});
		assertEquals("TR069 Basic Configuration successfully updated", click(0, "Update TR069 config"));
		// The fields hold the values read back in the reload after the dialog, not only the typed
		// text.
		assertEquals("http://acs.test:7547/", field(0, "jftACSurl").getText());
		assertEquals("600", field(0, "jtfPeriodicInterval").getText());
		// GhnTool reads N1 itself, so the value is checked at the bridge; startsWith lets the
		// trailing exit line pass.
		assertTrue(Programs.run("production.GhnTool", "-i", "127.0.0.1", "-c", "parameter", "-p", "get",
				"-t", N1, "-v", "TR069.GENERAL.URL").startsWith("TR069.GENERAL.URL=http://acs.test:7547/\n"));
		// N2 keeps its value: the post went only to N1's MAC.
		assertTrue(Programs.run("production.GhnTool", "-i", "127.0.0.1", "-c", "parameter", "-p", "get",
				"-t", N2, "-v", "TR069.GENERAL.URL").startsWith("TR069.GENERAL.URL=http://acs.example.com:7547/\n"));
	}

	@Test
	public void testSTUNUpdate() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			((JComboBox<?>) find(SplashScreen.frame, "comboBoxStun")).setSelectedItem("YES");
			// An empty username leaves an empty slot in setSTUNConfig's joined values, as in
			// YES;addr;3478;;pw;max;15.
			field(0, "jtfStunusername").setText("");
			field(0, "jtfStunminimumkeepaliveperiod").setText("15");
		});
		assertEquals("TR069 STUN Configuration successfully updated", click(0, "Update STUN config"));
		assertEquals("15", field(0, "jtfStunminimumkeepaliveperiod").getText());
		// ENABLE is sent with type code 10, and YES is the value read back.
		assertTrue(Programs.run("production.GhnTool", "-i", "127.0.0.1", "-c", "parameter", "-p", "get",
				"-t", N1, "-v", "TR069.STUN.ENABLE").startsWith("TR069.STUN.ENABLE=YES\n"));
	}
}
