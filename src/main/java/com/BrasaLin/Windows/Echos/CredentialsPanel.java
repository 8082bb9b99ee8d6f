/*
 * A wizard step that collects a user name and password and checks them with
 * XtParadigmSurvey.checkCredentials against the session path. Only on success does it write them
 * into the shared EchoConfig. refresh clears the message and preloads the fields from the config
 * when both stored values are non-empty. isComplete validates the input and, on failure, shows one
 * of the decoded messages in red. Every method logs exceptions to ExceptionMonitor instead of
 * throwing them.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.SessionInfo;
import com.BrasaLin.Windows.Wizard.WizardStep;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class CredentialsPanel extends LinearLayoutWidget implements WizardStep, ActionListener, GenericObjectListener.Listener {
	protected JLabel messageLabel;
	protected CredentialsFields credentialsInput;
	protected EchoConfig session;

	/**
	 * Both the input fields and the message label below them are added with weight 0. If
	 * construction throws partway, the exception is only logged, so any field not yet assigned
	 * stays null.
	 */
	public CredentialsPanel(EchoConfig session) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			this.session = session;
			credentialsInput = new CredentialsFields();
			this.addComponent(credentialsInput, 0);
			messageLabel = new JLabel();
			this.addComponent(messageLabel, 0);
			messageLabel.setForeground(Color.red);
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
		}
	}
	@Override
	public void applySettings() {
		
	}
	@Override
	public void refresh() {
		try {
			messageLabel.setText("");
			// The fields are filled only when both stored values are non-empty; otherwise they
			// keep what they already show. The description goes in first and the title second,
			// matching how isComplete stores the user name and password.
			if ((session.description.length() > 0) && (session.title.length() > 0)) {
				credentialsInput.setCredentials(session.description, session.title);
			}
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
		}
	}
	@Override
	public boolean isComplete() {
		try {
			messageLabel.setText("");
			String userName = credentialsInput.getUserName();
			String password = credentialsInput.getPassword();
			// An empty user name or an empty password stops the check before any lookup, and
			// messages[1] is shown.
			if ((userName.length() == 0) || (password.length() == 0)) {
				messageLabel.setText(messages[1]);
				return false;
			}
			String sessionKey = SessionInfo.getSessionPath();
			// The user name and password are joined with no separator, so "ann" and "pw1" are
			// passed as "annpw1".
			String encodedName = userName + password;
			boolean userName0k = false;
			userName0k = XtParadigmSurvey.checkCredentials(encodedName, sessionKey);
			if (!userName0k) {
				messageLabel.setText(messages[0]);
				return false;
			} else {
				// The config keeps the password in title and the user name in description.
				// pageIndex is reset to -1 and selectedIndex takes the port chosen in the fields.
				session.title = password;
				session.description = userName;
				session.pageIndex = -1;
				session.selectedIndex = credentialsInput.getPort();
			}
			return true;
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
		}
		// This is reached only after an exception has been logged.
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			handleGenericObjectListener(null, null);
		} catch (Exception Ex) {
			ExceptionMonitor.add(Ex);
		}
	}
	public void handleGenericObjectListener(Object objGenericEvent, Object objMutuallyExclusive) {
		
	}

	@Override
	public void reset() {
		
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}
/**
 * Three texts are decoded once, when the class loads; isComplete shows messages[0] for a failed
 * check and messages[1] for empty input.
 */
private static final String[] messages= decodeStrings();

	// the texts are kept in one encoded block of chunks, each preceded by its length except the first
	private static String[] decodeStrings() {
		String[] decoded = new String[3];
		String block = "";
		int position = 0;
		int length = 8;
		int index = 0;
		while (true) {
			// The chunk runs from position for length chars and is clipped at the end of the
			// block.
			char[] chars = block.substring(position, Math.min(position + length, block.length())).toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 103;
						break;
					case 2:
						mask = 83;
						break;
					case 3:
						mask = 34;
						break;
					case 4:
						mask = 50;
						break;
					case 5:
						mask = 94;
						break;
					default:
						mask = 9;
						break;
				}
				// Each char is XORed with 87 ^ mask, and the mask cycles through seven values by
				// position in the chunk; at pos 0 this is 87 ^ 91 = 12.
				chars[pos] = (char) (chars[pos] ^ (87 ^ mask));
			}
			// The array has room for three chunks, so a fourth chunk would run past its end.
			decoded[index++] = new String(chars).intern();
			position += length;
			if (position >= block.length()) {
				return decoded;
			}
			// The char that follows a chunk is read as the length of the next chunk, so a char
			// with value 5 means the next five chars form one text.
			length = block.charAt(position);
			position++;
		}
	}
}
