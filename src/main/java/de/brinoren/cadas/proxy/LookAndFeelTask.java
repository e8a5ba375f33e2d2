/*
 * A Runnable for the event dispatch thread. It sets the system look and feel once per shared flag,
 * then shows a PasswordDialog bound to the given ProxyAuth, which the dialog later fills or clears
 * and then releases.
 */
package de.brinoren.cadas.proxy;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

class LookAndFeelTask implements Runnable
{
	final AtomicBoolean lookFeelConfigured;
	final ProxyAuth auth;
	final CadasBootstrap bootstrap;

	LookAndFeelTask(CadasBootstrap bootstrap, final AtomicBoolean lookFeelConfigured, final ProxyAuth auth)
	{
		this.bootstrap = bootstrap;
		this.lookFeelConfigured = lookFeelConfigured;
		this.auth = auth;
	}

	@Override
	public void run()
	{
		// The flag is shared across prompts, so a repeated proxy challenge skips the switch. A
		// failed switch is only logged and still sets the flag, so it is not tried again.
		if (!lookFeelConfigured.get())
		{
			try
			{
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e)
			{
				System.getLogger(getClass().getName()).log(System.Logger.Level.WARNING, "Could not set system look and feel");
			}
			lookFeelConfigured.set(true);
		}
		final PasswordDialog dialog = new PasswordDialog(auth);
		dialog.setVisible(true);
	}
}
