/*
 * Shows a form for a G.hn modem's TR069 settings (ACS url, credentials, periodic inform) and its
 * STUN settings, with one update button for each group. Each button reads its group's fields as
 * raw strings and passes them to the matching GhnModem setter. A return of 0 is reported as
 * success and any other value as an error; refresh then reloads every field from the modem's
 * getters. The constructor only builds and lays out the components, so the fields stay empty until
 * refresh first runs. The combo boxes and text fields are the state that the two listeners and
 * refresh share.
 */
package GUI;

import Network.GhnModem;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class JPanelTR069Config extends JPanel {
	private JLabel lblTR069config;
	private JTextField jftACSurl;
	private JComboBox comboBoxPeriodic;
	private JComboBox comboBoxStun;
	private JButton buttonUpdate;
	/**
	 * The text fields hold values exactly as typed; nothing in this class trims them or checks
	 * that ports and periods are numeric, so they reach the modem as plain strings.
	 */
	private JTextField jtfUsername;
	private JTextField jtfPassword;
	private JTextField jtfPeriodicInterval;
	private JTextField jtfStunserveraddress;
	private JTextField jtfStunserverport;
	private JTextField jtfStunusername;
	private JTextField jtfStunpassword;
	private JTextField jtfStunmaximumkeepaliveperiod;
	private JTextField jtfStunminimumkeepaliveperiod;
	
	/**
	 * Both enable combo boxes use this option list. Index 0, "YES", is their starting selection,
	 * and these exact strings are what the listeners pass to the modem.
	 */
	private String[] sEnable = { "YES", "NO" };	
	private JLabel lblSeconds1;
	private JLabel lblSeconds2;
	private JLabel lblSeconds3;
	private JButton btnUpdateStunConfig;
	private JLabel lblSTUNconfig;

	/**
	 * Create the panel.
	 */
	public JPanelTR069Config(final GhnModem modem) {
		// An explicit preferred size takes precedence over what the GroupLayout would compute. A
		// parent that honours preferred size therefore gives the panel 900x700, even though the
		// horizontal group ends with a 1650-pixel gap.
		setPreferredSize(new Dimension(900, 700));
		// The anonymous listeners below capture modem. Both buttons therefore always talk to the
		// modem the panel was built with.
		lblTR069config = new JLabel("TR069 Configuration");
		lblTR069config.setName("lblTR069config");
		lblTR069config.setForeground(Color.BLUE);
		lblTR069config.setFont(new Font("Tahoma", Font.BOLD, 12));
		lblTR069config.setHorizontalAlignment(SwingConstants.LEFT);

		JLabel lblACSURL = new JLabel("ACS url:");
		lblACSURL.setName("lblACSURL");
		lblACSURL.setFont(new Font("Tahoma", Font.BOLD, 11));

		jftACSurl = new JTextField();
		jftACSurl.setName("jftACSurl");
		jftACSurl.setColumns(20);

		JLabel lblUsername = new JLabel("Username:");
		lblUsername.setName("lblUsername");
		lblUsername.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfUsername = new JTextField();
		jtfUsername.setName("jtfUsername");
		jtfUsername.setColumns(20);

		JLabel lblPassword = new JLabel("Password:");
		lblPassword.setName("lblPassword");
		lblPassword.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfPassword = new JTextField();
		jtfPassword.setName("jtfPassword");
		jtfPassword.setColumns(20);

		// *****************************
		// PeriodicInformEnable
		JLabel lblPeriodicInformStatus = new JLabel("PeriodicInformEnable:");
		lblPeriodicInformStatus.setName("lblPeriodicInformStatus");
		lblPeriodicInformStatus.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfPeriodicInterval = new JTextField();
		jtfPeriodicInterval.setName("jtfPeriodicInterval");
		jtfPeriodicInterval.setColumns(20);

		// PeriodicInformEnable
		// *****************************
		comboBoxPeriodic = new JComboBox(sEnable);
		// The combo box starts on "YES" until refresh replaces it with the modem's value.
		comboBoxPeriodic.setSelectedIndex(0);
		comboBoxPeriodic.setName("comboBoxPeriodic");

		JLabel lblPeriodicinforminterval = new JLabel("PeriodicInformInterval:");
		lblPeriodicinforminterval.setName("lblPeriodicinforminterval");
		lblPeriodicinforminterval.setFont(new Font("Tahoma", Font.BOLD, 11));  

		JLabel lblStunserveraddress = new JLabel("STUNServerAddress:");
		lblStunserveraddress.setName("lblStunserveraddress");
		lblStunserveraddress.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfStunserveraddress = new JTextField();
		jtfStunserveraddress.setName("jtfStunserveraddress");
		jtfStunserveraddress.setColumns(20);

		JLabel lblStunenable = new JLabel("STUNEnable:");
		lblStunenable.setName("lblStunenable");
		lblStunenable.setFont(new Font("Tahoma", Font.BOLD, 11));

		comboBoxStun = new JComboBox(sEnable);
		comboBoxStun.setSelectedIndex(0);
		comboBoxStun.setName("comboBoxStun");

		JLabel lblStunserverport = new JLabel("STUNServerPort:");
		lblStunserverport.setName("lblStunserverport");
		lblStunserverport.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfStunserverport = new JTextField();
		jtfStunserverport.setName("jtfStunserverport");
		jtfStunserverport.setColumns(20);

		JLabel lblStunusername = new JLabel("STUNUsername:");
		lblStunusername.setName("lblStunusername");
		lblStunusername.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfStunusername = new JTextField();
		jtfStunusername.setName("jtfStunusername");
		jtfStunusername.setColumns(20);

		JLabel lblStunpassword = new JLabel("STUNPassword:");
		lblStunpassword.setName("lblStunpassword");
		lblStunpassword.setFont(new Font("Tahoma", Font.BOLD, 11)); 

		jtfStunpassword = new JTextField();
		jtfStunpassword.setName("jtfStunpassword");
		jtfStunpassword.setColumns(20);

		JLabel lblStunmaximumkeepaliveperiod = new JLabel("STUNMaxKeepAlivePeriod:");
		lblStunmaximumkeepaliveperiod.setName("lblStunmaximumkeepaliveperiod");
		lblStunmaximumkeepaliveperiod.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfStunmaximumkeepaliveperiod = new JTextField();
		jtfStunmaximumkeepaliveperiod.setName("jtfStunmaximumkeepaliveperiod");
		jtfStunmaximumkeepaliveperiod.setColumns(20);

		JLabel lblStunminimumkeepaliveperiod = new JLabel("STUNMinKeepAlivePeriod:");
		lblStunminimumkeepaliveperiod.setName("lblStunminimumkeepaliveperiod");
		lblStunminimumkeepaliveperiod.setFont(new Font("Tahoma", Font.BOLD, 11));

		jtfStunminimumkeepaliveperiod = new JTextField();
		jtfStunminimumkeepaliveperiod.setName("jtfStunminimumkeepaliveperiod");
		jtfStunminimumkeepaliveperiod.setColumns(20);

		buttonUpdate = new JButton("Update TR069 config");
		buttonUpdate.setName("buttonUpdate");
		buttonUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				
				// The wait cursor is set on this panel before the modem call and reset only after
				// the dialog is dismissed, because showMessageDialog blocks until the user closes
				// it.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The argument order is enable flag, URL, username, password, interval. The enable
				// flag comes first even though it appears below the URL on screen, and since every
				// argument is a String, a swapped order would still compile.
				int errorCode = modem.setTR069Config((String) comboBoxPeriodic.getSelectedItem(), jftACSurl.getText(),
												jtfUsername.getText(),
												jtfPassword.getText(),
												jtfPeriodicInterval.getText());
				
				// Only 0 counts as success; every other return code gets the same generic error
				// dialog, with no detail from the modem.
				if (errorCode == 0){
					// The dialog is parented on the combo box, so Swing positions it relative to
					// that component's window.
					JOptionPane.showMessageDialog(comboBoxPeriodic, "TR069 Basic Configuration successfully updated",
							"INFO", JOptionPane.INFORMATION_MESSAGE);
				} else{
					JOptionPane.showMessageDialog(comboBoxPeriodic, "Error in TR069 update order", "ERROR",
							JOptionPane.ERROR_MESSAGE);
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// The form is reloaded on success and failure alike. After a failed update, the
				// typed values are replaced by whatever the modem now reports, which discards the
				// user's edits.
				refresh(modem);
			}
		});

		// These are unit labels: lblSeconds1 follows the periodic interval field, lblSeconds2 the
		// max keep-alive field and lblSeconds3 the min keep-alive field, as the layout groups
		// place them.
		lblSeconds1 = new JLabel("seconds");
		lblSeconds1.setName("lblSeconds1");
		lblSeconds1.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		lblSeconds2 = new JLabel("seconds");
		lblSeconds2.setName("lblSeconds2");
		lblSeconds2.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		
		lblSeconds3 = new JLabel("seconds");
		lblSeconds3.setName("lblSeconds3");
		lblSeconds3.setFont(new Font("Tahoma", Font.BOLD, 11));	

		btnUpdateStunConfig = new JButton("Update STUN config");
		btnUpdateStunConfig.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// Seven strings are passed in this order: enable flag, server address, port,
				// username, password, max keep-alive, min keep-alive. All are Strings, so a
				// mismatch with setSTUNConfig's parameter order would send values to the wrong
				// settings without any compile error.
				int errorCode = modem.setSTUNConfig((String)comboBoxStun.getSelectedItem(),jtfStunserveraddress.getText(),jtfStunserverport.getText(),jtfStunusername.getText(),jtfStunpassword.getText(),jtfStunmaximumkeepaliveperiod.getText(),jtfStunminimumkeepaliveperiod.getText());
				if(errorCode==0){
					JOptionPane.showMessageDialog(comboBoxStun, "TR069 STUN Configuration successfully updated",
							"INFO", JOptionPane.INFORMATION_MESSAGE);
				}else{
					JOptionPane.showMessageDialog(comboBoxStun, "Error in STUN update order", "ERROR",
							JOptionPane.ERROR_MESSAGE);
				}
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				// As with the TR069 button, refresh reloads the whole form, so the TR069 fields
				// are also overwritten with the modem's current values after a STUN update.
				refresh(modem);
			}
		});
		btnUpdateStunConfig.setName("buttonUpdate");

		lblSTUNconfig = new JLabel("STUN Configuration");
		lblSTUNconfig.setName("lblSTUNconfig");
		lblSTUNconfig.setHorizontalAlignment(SwingConstants.LEFT);
		lblSTUNconfig.setForeground(Color.BLUE);
		lblSTUNconfig.setFont(new Font("Tahoma", Font.BOLD, 12));

		// GroupLayout needs each component placed in both the horizontal and the vertical group; a
		// component added to only one of them makes layout fail with an IllegalStateException.
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally there is a 42-pixel left margin, then the two headings and the TR069 button
		// stacked at the left edge. Nested groups then pair a label column with a field column.
		// Most fields have fixed widths (386 or 383, port 75, interval 76), and the address field
		// is pinned at 386 for minimum, preferred and maximum, so none of them stretch with the
		// panel.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(42)
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(lblSTUNconfig, GroupLayout.PREFERRED_SIZE, 307, GroupLayout.PREFERRED_SIZE)
						.addComponent(buttonUpdate, GroupLayout.PREFERRED_SIZE, 215, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblTR069config, GroupLayout.PREFERRED_SIZE, 307, GroupLayout.PREFERRED_SIZE)
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
							.addGroup(groupLayout.createSequentialGroup()
								.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
									.addGroup(groupLayout.createSequentialGroup()
										.addPreferredGap(ComponentPlacement.RELATED)
										.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
											.addGroup(groupLayout.createSequentialGroup()
												.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
													.addGroup(groupLayout.createSequentialGroup()
														.addComponent(lblStunmaximumkeepaliveperiod, GroupLayout.PREFERRED_SIZE, 188, GroupLayout.PREFERRED_SIZE)
														.addGap(27))
													.addGroup(groupLayout.createSequentialGroup()
														.addComponent(lblStunminimumkeepaliveperiod, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
														.addPreferredGap(ComponentPlacement.RELATED)))
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
													.addComponent(jtfStunmaximumkeepaliveperiod, 0, 0, Short.MAX_VALUE)
													.addComponent(jtfStunminimumkeepaliveperiod, GroupLayout.DEFAULT_SIZE, 85, Short.MAX_VALUE))
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
													.addComponent(lblSeconds2, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)
													.addComponent(lblSeconds3, GroupLayout.PREFERRED_SIZE, 189, GroupLayout.PREFERRED_SIZE)))
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStunpassword, GroupLayout.PREFERRED_SIZE, 151, GroupLayout.PREFERRED_SIZE)
												.addGap(18)
												.addComponent(jtfStunpassword, GroupLayout.PREFERRED_SIZE, 383, GroupLayout.PREFERRED_SIZE)))
										.addPreferredGap(ComponentPlacement.RELATED))
									.addGroup(groupLayout.createSequentialGroup()
										.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
											.addGroup(groupLayout.createSequentialGroup()
												.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
													.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
														.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
															.addGroup(groupLayout.createParallelGroup(Alignment.LEADING, false)
																.addComponent(lblUsername, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
																.addComponent(lblPassword, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE)
																.addComponent(lblACSURL, GroupLayout.DEFAULT_SIZE, 153, Short.MAX_VALUE))
															.addComponent(lblPeriodicInformStatus, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
														.addComponent(lblStunenable, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
													.addComponent(lblStunserveraddress))
												.addPreferredGap(ComponentPlacement.RELATED))
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(lblStunserverport, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addGap(32)))
										.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
											.addComponent(jtfStunserverport, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
											.addComponent(jtfUsername, GroupLayout.PREFERRED_SIZE, 386, GroupLayout.PREFERRED_SIZE)
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(comboBoxPeriodic, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
												.addGap(47)
												.addComponent(lblPeriodicinforminterval, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addComponent(jtfPeriodicInterval, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
												.addPreferredGap(ComponentPlacement.UNRELATED)
												.addComponent(lblSeconds1, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
												.addGap(100))
											.addComponent(jtfPassword, GroupLayout.PREFERRED_SIZE, 386, GroupLayout.PREFERRED_SIZE)
											.addGroup(groupLayout.createSequentialGroup()
												.addComponent(comboBoxStun, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
												.addGap(90)
												.addComponent(btnUpdateStunConfig, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE))
											.addComponent(jtfStunserveraddress, 386, 386, 386)
											.addComponent(jftACSurl, GroupLayout.PREFERRED_SIZE, 386, GroupLayout.PREFERRED_SIZE)
											.addGroup(Alignment.TRAILING, groupLayout.createSequentialGroup()
												.addPreferredGap(ComponentPlacement.RELATED)
												.addComponent(jtfStunusername, GroupLayout.PREFERRED_SIZE, 383, GroupLayout.PREFERRED_SIZE)
												.addGap(139)))))
								.addGap(348))
							.addComponent(lblStunusername, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)))
					.addGap(1650))
			);
		// Vertically, rows run top to bottom: TR069 heading, its update button, ACS url, username,
		// password, the periodic row, STUN heading, STUN enable row with its button, address,
		// port, username, password, max and min keep-alive. Most rows use baseline alignment so
		// label text lines up with field text. The min keep-alive label is the exception: it sits
		// 18 pixels below the max row while its field sits 15 below.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(35)
					.addComponent(lblTR069config)
					.addGap(13)
					.addComponent(buttonUpdate)
					.addGap(18)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblACSURL)
						.addComponent(jftACSurl, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(9)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblUsername)
						.addComponent(jtfUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblPassword)
						.addComponent(jtfPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblPeriodicInformStatus, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
						.addComponent(comboBoxPeriodic, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jtfPeriodicInterval, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSeconds1)
						.addComponent(lblPeriodicinforminterval))
					.addGap(36)
					.addComponent(lblSTUNconfig, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
					.addGap(18)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblStunenable)
						.addComponent(comboBoxStun, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnUpdateStunConfig))
					.addGap(17)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jtfStunserveraddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblStunserveraddress))
					.addGap(24)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(jtfStunserverport, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblStunserverport))
					.addGap(24)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblStunusername)
						.addComponent(jtfStunusername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblStunpassword)
						.addComponent(jtfStunpassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblStunmaximumkeepaliveperiod)
						.addComponent(jtfStunmaximumkeepaliveperiod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblSeconds2))
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(15)
							.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
								.addComponent(jtfStunminimumkeepaliveperiod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
								.addComponent(lblSeconds3)))
						.addGroup(groupLayout.createSequentialGroup()
							.addGap(18)
							.addComponent(lblStunminimumkeepaliveperiod)))
					.addContainerGap(150, Short.MAX_VALUE))
		);
		// The layout is installed last, so every component the groups reference already exists.
		// GroupLayout adds those components to the panel itself, which is why no explicit add
		// calls appear.
		setLayout(groupLayout);
	}

	/**
	 * Copies each modem getter's value into its field, one call per setting, and overwrites any
	 * unsaved edits. Both update listeners call it after their set call; the constructor does not,
	 * so the form is empty until this method runs.
	 */
	public void refresh(GhnModem modem) 
	{
			jftACSurl.setText(modem.getTR069Url());
			jtfUsername.setText(modem.getTR069Username());
			jtfPassword.setText(modem.getTR069Password());
			// The getter's value must equal "YES" or "NO" exactly, including case, to change the
			// selection. A non-editable JComboBox leaves its current choice unchanged when given
			// an item that is not in its list.
			comboBoxPeriodic.setSelectedItem(modem.getTR069PeriodicEnable());
			jtfPeriodicInterval.setText(modem.getTR069PeriodicInterval());
			comboBoxStun.setSelectedItem(modem.getStunEnable());
			jtfStunserveraddress.setText(modem.getStunAddress());
			jtfStunserverport.setText(modem.getStunPort());
			jtfStunusername.setText(modem.getStunUsername());
			jtfStunpassword.setText(modem.getStunPassword());
			jtfStunmaximumkeepaliveperiod.setText(modem.getStunMaxKeepAlive());
			jtfStunminimumkeepaliveperiod.setText(modem.getStunMinKeepAlive());
		
	}
	
	
}
