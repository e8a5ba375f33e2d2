/*
 * Handles a PasswordDialog's action events. Enter in the username field moves focus on; any other
 * source closes the dialog, confirming only for the password field or the OK button.
 */
package de.brinoren.cadas.proxy;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

class DialogActionListener implements ActionListener
{
	final JButton okButton;
	final PasswordDialog dialog;

	DialogActionListener(PasswordDialog dialog, final JButton button)
	{
		this.dialog = dialog;
		okButton = button;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		final Object source = e.getSource();
		if (source == dialog.mUsername)
		{
			dialog.mUsername.transferFocus();
		}
		else
		{
			// Sources are compared by identity, so anything else, such as Cancel, counts as
			// cancel.
			boolean ok = source == dialog.mPassword || source == okButton;
			dialog.closeDialog(ok);
		}
	}
}
