/*
 * A standalone program that routes HTTP and HTTPS through proxy system properties, requests one
 * URL and prints the status and body to standard error. On each 407 it shows PasswordDialog on the
 * event thread and blocks the main thread on the ProxyAuth monitor until the dialog answers. It
 * then installs the credentials as the default Authenticator and opens a fresh connection.
 * Cancelling ends the loop.
 */
package de.brinoren.cadas.proxy;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Proxy
{
	public static void main(String[] args)
	{
		try
		{
			String proxyHost = "localhost";
			int proxyPort = 3128;
			// These properties are set before the first openConnection, so that connection already
			// goes through this proxy.
			System.setProperty("http.proxyHost", proxyHost);
			System.setProperty("http.proxyPort", Integer.toString(proxyPort));
			System.setProperty("https.proxyHost", proxyHost);
			System.setProperty("https.proxyPort", Integer.toString(proxyPort));
			URL url = new URL("http://test-server.example:8080/");
			try
			{
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				boolean proxyRetry = true;
				final AtomicBoolean lookFeelConfigured = new AtomicBoolean(false);
				while (proxyRetry)
				{
					// getResponseCode sends the request; HTTP_PROXY_AUTH (407) means the proxy
					// demands credentials.
					int code = c.getResponseCode();
					System.err.println("code1: " + code);
					if (code == HttpURLConnection.HTTP_PROXY_AUTH)
					{
						final ProxyAuth auth = new ProxyAuth();
						// The dialog is built on the event dispatch thread, while the main thread
						// waits below.
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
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
							}
						});
						// wait needs the monitor, and it releases the monitor while waiting, so
						// closeDialog's synchronized block can enter and notify.
						synchronized (auth)
						{
							try
							{
								// Blocks until the dialog marks auth answered and calls notifyAll
								// on it. Cancel ends the loop and the last 407 response is read.
								while (!auth.isAnswered())
								{
									auth.wait();
								}
								if (auth.isPresent())
								{
									// The default Authenticator applies to the whole process, so
									// the connection opened below answers the proxy's challenge
									// with these credentials.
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
								ex.printStackTrace();
							}
						}
						// The old connection already holds its response, so a new one is opened
						// and the loop reads its status.
						c = (HttpURLConnection) url.openConnection();
					}
					else
					{
						proxyRetry = false;
					}
				}
				InputStream in = c.getInputStream();
				// Without a charset argument, the bytes are decoded with the platform default
				// charset.
				String result = new String(in.readAllBytes());
				System.err.println("result1: " + result);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
		}
		catch (MalformedURLException ex)
		{
			ex.printStackTrace();
		}
	}
}
