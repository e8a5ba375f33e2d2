package de.brinoren.cadas.proxy;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.update4j.service.DefaultBootstrap;

public class CadasBootstrap extends DefaultBootstrap
{
	private static final int PROXY_AUTH_STATUS = 407;

	/**
	 * Every attempt gets a fresh connection with the same header and ten-second connect and read
	 * timeouts.
	 */
	private URLConnection open(URL pUrl) throws IOException
	{
		URLConnection c = pUrl.openConnection();
		c.addRequestProperty("User-Agent", "Mozilla/5.0");
		c.setConnectTimeout(10_000);
		c.setReadTimeout(10_000);
		return c;
	}

	/**
	 * Opens the <tt>URLConnection</tt> with a user agent and asks the user for
	 * proxy credentials while the proxy demands authentication.
	 */
	@Override
	protected Reader openConnection(URL url) throws IOException
	{
		URLConnection connection = open(url);
		if (connection instanceof HttpURLConnection)
		{
			HttpURLConnection httpCon = (HttpURLConnection) connection;
			boolean proxyRetry = true;
			final AtomicBoolean lookFeelConfigured = new AtomicBoolean(false);
			while (proxyRetry)
			{
				int code = httpCon.getResponseCode();
				// 407 means the proxy wants credentials. Any other status ends the loop and the
				// body is read; getInputStream throws for error statuses.
				if (code == PROXY_AUTH_STATUS)
				{
					final ProxyAuth auth = new ProxyAuth();
					// Swing components must be built on the event dispatch thread. The look and
					// feel is set only before the first dialog of this call.
					SwingUtilities.invokeLater(() ->
					{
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
					});
					// Blocks until PasswordDialog.closeDialog marks auth answered and calls notifyAll on
					// this same object; a wakeup before that waits again.
					// Cancel or closing the window clears auth, so the loop ends and the last 407
					// response is read.
					synchronized (auth)
					{
						try
						{
							while (!auth.isAnswered())
							{
								auth.wait();
							}
							if (auth.isPresent())
							{
								// This is process-wide, so later connections in the whole JVM
								// reuse these credentials.
								Authenticator.setDefault(new CadasAuthenticator(auth));
							}
							else
							{
								proxyRetry = false;
								break;
							}
						}
						catch (InterruptedException ex)
						{
							// After an interruption the loop still reopens and asks again if the
							// proxy answers 407.
							System.getLogger(getClass().getName()).log(System.Logger.Level.DEBUG, "Password input interrupted");
						}
					}
					connection = open(url);
					httpCon = (HttpURLConnection) connection;
				}
				else
				{
					proxyRetry = false;
				}
			}
		}
		return new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
	}
}
