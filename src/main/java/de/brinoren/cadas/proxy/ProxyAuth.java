package de.brinoren.cadas.proxy;

/**
 * Holds the dialog's credentials. The same instance is the monitor for wait and notifyAll.
 */
public class ProxyAuth
{
	private String mUsername;

	private char[] mPassword;

	public ProxyAuth()
	{
	}

	public void setAuth(final String pUsername, final char[] pPassword)
	{
		mUsername = pUsername;
		mPassword = pPassword;
	}

	public boolean isPresent()
	{
		// Either value alone counts as present.
		return mUsername != null || mPassword != null;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public char[] getPassword()
	{
		return mPassword;
	}

	public void clear()
	{
		mUsername = null;
		mPassword = null;
	}
}
