/*
 * Swing panel that collects a server address, a username and a password in a two-column
 * label/field grid, backed by a per-user Preferences node. On construction it prefills the
 * username and server from the node. Later, leaving the server or username field writes its text
 * back, while leaving the password field only deletes any stored password. The getters read the
 * live field text.
 */
package fr.mitator.v2.view;

import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.prefs.Preferences;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class SetupPanel extends JPanel {
	private JTextField serverAddress;
	private JTextField username;
	private JPasswordField password;

	private Preferences preferences;

	public SetupPanel() {
	    // Must be set before buildPanel, since the focus listeners and fetchLogin at the end of
	    // construction all use this node.
	    this.preferences = Preferences.userRoot().node("<unnamed>/reviewer2");
		this.buildPanel();
	}

	private void buildPanel() {

		JPanel setupPanel = new JPanel();
		setupPanel.setLayout(new GridLayout(0, 2, 0, 0));

		JLabel lblServer = new JLabel("Server");
		setupPanel.add(lblServer);

		serverAddress = new JTextField();
		serverAddress.setColumns(10);

		setupPanel.add(serverAddress);

		JLabel lblUsername = new JLabel("Username");
		setupPanel.add(lblUsername);

		username = new JTextField();
		username.setColumns(10);
		setupPanel.add(username);

		JLabel lblPassword = new JLabel("Password");
		setupPanel.add(lblPassword);

		password = new JPasswordField();
		password.setColumns(15);
		setupPanel.add(password);

		password.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// The password stays in this field, for this session only: it is not kept in the
				// preferences, which any local process can read.
				SetupPanel.this.preferences.remove("password");
			}
		});

		serverAddress.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				// Saved on every focus loss, even when unchanged, so the next SetupPanel opens
				// with the last address typed.
				SetupPanel.this.preferences.put("server", serverAddress.getText());
			}
		});

		username.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
			}

			@Override
			public void focusLost(FocusEvent e) {
				SetupPanel.this.preferences.put("username", username.getText());
			}
		});



		this.add(setupPanel);

		// Runs last because it writes into fields that exist only once the lines above have
		// created them.
		fetchLogin();
	}

	private void fetchLogin() {
		this.username.setText(this.preferences.get("username", ""));
		this.preferences.remove("password"); // a copy that an earlier version stored
		this.serverAddress.setText(this.preferences.get("server","https://"));
	}

	public String getUsername() {
		return this.username.getText();
	}

	public String getPassword() {
		// JPasswordField returns a char array; a new String is built from it on each call.
		return new String(this.password.getPassword());
	}

	public String getServerAddress() {
		return this.serverAddress.getText();
	}

}
