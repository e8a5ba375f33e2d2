/*
 * Hands a stored ProxyAuth to Java's default authentication, but only for proxy challenges. The
 * credentials can be replaced through the setter at any time.
 */
package de.brinoren.cadas.proxy;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

public class CadasAuthenticator extends Authenticator
{
	private ProxyAuth mAuthentication;

	public CadasAuthenticator()
	{
		this(null);
	}

	public CadasAuthenticator(final ProxyAuth pAuthentication)
	{
		mAuthentication = pAuthentication;
	}

	public void setAuthentication(final ProxyAuth pAuthentication)
	{
		mAuthentication = pAuthentication;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		ProxyAuth auth = mAuthentication;
		// The field is read once into a local, so the null check and the use see the same object.
		// Server challenges, and the case with no ProxyAuth, go to the base Authenticator, which
		// returns null by default.
		if (getRequestorType() == RequestorType.PROXY && auth != null)
		{
			return new PasswordAuthentication(auth.getUsername(), auth.getPassword());
		}
		else
		{
			return super.getPasswordAuthentication();
		}
	}
}
