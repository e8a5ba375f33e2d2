package de.brinoren.cadas.proxy;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.swing.SwingUtilities;

import com.sun.net.httpserver.HttpServer;

/**
 * The tests' own proxy on localhost:3128, and the user who answers its password dialogs.
 */
final class TestProxy
{
	static final String USER = "demo";

	static final String PASSWORD = "demo-pass";

	private TestProxy()
	{
	}

	/**
	 * Answers 407 until a request carries the demo user's credentials, then serves the files by
	 * path.
	 */
	static HttpServer start(final Map<String, byte[]> pFiles) throws IOException
	{
		final String expected = "Basic " + Base64.getEncoder().encodeToString((USER + ":" + PASSWORD).getBytes(StandardCharsets.UTF_8));
		final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 3128), 0);
		server.createContext("/", pExchange ->
		{
			final byte[] body = pFiles.get(pExchange.getRequestURI().getPath());
			if (!expected.equals(pExchange.getRequestHeaders().getFirst("Proxy-Authorization")))
			{
				pExchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"test\"");
				pExchange.sendResponseHeaders(407, -1);
			}
			else if (body == null)
			{
				pExchange.sendResponseHeaders(404, -1);
			}
			else
			{
				pExchange.sendResponseHeaders(200, body.length);
				pExchange.getResponseBody().write(body);
			}
			pExchange.close();
		});
		server.start();
		return server;
	}

	/**
	 * Waits for the next password dialog, then types the demo user and the password and presses
	 * Enter, or closes the window when the password is null.
	 */
	static void answer(final String pPassword) throws Exception
	{
		for (int i = 0; i < 200; i++)
		{
			for (final Window window : Window.getWindows())
			{
				if (window instanceof PasswordDialog && window.isShowing())
				{
					final PasswordDialog dialog = (PasswordDialog) window;
					SwingUtilities.invokeAndWait(() ->
					{
						if (pPassword == null)
						{
							dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
						}
						else
						{
							dialog.mUsername.setText(USER);
							dialog.mPassword.setText(pPassword);
							dialog.mPassword.postActionEvent();
						}
					});
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("No password dialog was shown");
	}
}
