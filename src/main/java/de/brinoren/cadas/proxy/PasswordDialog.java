/*
 * A Swing dialog that collects a proxy username and password into a ProxyAuth and wakes the thread
 * waiting on that object. JDialog's constructor calls dialogInit, which builds the fields, buttons
 * and listeners before this constructor's body runs. Every exit (OK, Cancel, Enter, Escape or
 * closing the window) ends in closeDialog. closeDialog writes or clears the credentials, disposes
 * the window, then marks the ProxyAuth answered and notifies under its monitor.
 */
package de.brinoren.cadas.proxy;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class PasswordDialog extends JDialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * These fields have no initializer on purpose: dialogInit assigns them inside the superclass
	 * constructor, and an explicit initializer would run afterwards and reset them to null.
	 */
	JTextField mUsername;

	JPasswordField mPassword;

	private final ProxyAuth mUserAuth;

	public PasswordDialog(final ProxyAuth pUserAuth)
	{
		super();
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Proxy Authentication");
		// This is set only after super() returns, so the listeners built in dialogInit may use it
		// only when events fire, not during construction.
		mUserAuth = pUserAuth;
	}

	/**
	 * The credentials are written before setAnswered, so a woken waiter finds them. The writes
	 * happen outside the lock, but they are published to the waiter by the later synchronized
	 * block, which releases the monitor that the waiter then reacquires.
	 */
	final void closeDialog(final boolean pOk)
	{
		if (pOk)
		{
			mUserAuth.setAuth(mUsername.getText(), mPassword.getPassword());
		}
		else
		{
			mUserAuth.clear();
		}
		setVisible(false);
		dispose();
		// notifyAll requires owning the monitor, otherwise it throws IllegalMonitorStateException.
		// Setting the flag under the same lock means a waiter that checks isAnswered cannot miss
		// the wakeup.
		synchronized (mUserAuth)
		{
			mUserAuth.setAnswered();
			mUserAuth.notifyAll();
		}
	}

	@Override
	protected void dialogInit()
	{
		mUsername = new JTextField("", 20);
		mPassword = new JPasswordField("", 20);
		final JButton okButton = new JButton("OK");
		final JButton cancelButton = new JButton("Cancel");
		final JLabel nameLabel = new JLabel("Username");
		final JLabel passLabel = new JLabel("Password");
		super.dialogInit();

		final KeyListener keyListener = new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent pEvent)
			{
				// Escape cancels from anywhere. Enter cancels on the Cancel button and confirms on OK.
				if (pEvent.getKeyCode() == KeyEvent.VK_ESCAPE || pEvent.getSource() == cancelButton && pEvent.getKeyCode() == KeyEvent.VK_ENTER)
				{
					closeDialog(false);
				}
				// This is separate from the check above. Escape on OK has already closed there, so
				// only Enter on OK reaches this branch.
				if (pEvent.getSource() == okButton && pEvent.getKeyCode() == KeyEvent.VK_ENTER)
				{
					closeDialog(true);
				}
			}
		};

		// Key events go to the focused component, so the same listener is added to every field and
		// button below as well as to the dialog.
		addKeyListener(keyListener);

		// closing the window acts like cancel so that waiting threads are released
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent pEvent)
			{
				closeDialog(false);
			}
		});

		// Enter in the password field, or a click on OK, confirms. A click on Cancel cancels.
		final ActionListener actionListener = e ->
		{
			final Object source = e.getSource();
			if (source == mUsername)
			{
				mUsername.transferFocus();
			}
			else
			{
				boolean ok = source == mPassword || source == okButton;
				closeDialog(ok);
			}
		};

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets.top = 5;
		c.insets.bottom = 5;
		c.insets.left = 2;
		c.insets.right = 2;

		JPanel pane = new JPanel(gridbag);
		pane.setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 20));

		// GridBagLayout.setConstraints stores a copy, so c can be changed for later rows without
		// moving components already added. Row 0 holds the username, row 1 the password and row 2
		// the buttons.
		c.anchor = GridBagConstraints.EAST;
		gridbag.setConstraints(nameLabel, c);
		pane.add(nameLabel);

		// add username
		gridbag.setConstraints(mUsername, c);
		mUsername.addActionListener(actionListener);
		mUsername.addKeyListener(keyListener);
		pane.add(mUsername);

		// add password label
		c.gridy = 1;

		gridbag.setConstraints(passLabel, c);
		pane.add(passLabel);

		// add password
		gridbag.setConstraints(mPassword, c);
		mPassword.addActionListener(actionListener);
		mPassword.addKeyListener(keyListener);
		pane.add(mPassword);

		// add buttons
		c.gridy = 2;
		// REMAINDER lets the button panel span the whole last row, and CENTER centres it under
		// both columns.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;

		JPanel panel = new JPanel();

		okButton.addActionListener(actionListener);
		okButton.addKeyListener(keyListener);
		panel.add(okButton);
		cancelButton.addActionListener(actionListener);
		cancelButton.addKeyListener(keyListener);
		panel.add(cancelButton);

		gridbag.setConstraints(panel, c);
		pane.add(panel);

		getContentPane().add(pane);
		// pack sizes the dialog to its components' preferred sizes; the constructor has already
		// made it non-resizable.
		pack();
	}
}
