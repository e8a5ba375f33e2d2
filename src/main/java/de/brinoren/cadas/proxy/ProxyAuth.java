package de.brinoren.cadas.proxy;

/**
 * Holds the dialog's credentials. The same instance is the monitor for wait and notifyAll.
 */
public class ProxyAuth
{
	private String mUsername;

	private char[] mPassword;

	private boolean mAnswered;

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

	/**
	 * Marks that the dialog has closed, so a waiter stops waiting. Called while holding the monitor.
	 */
	public void setAnswered()
	{
		mAnswered = true;
	}

	public boolean isAnswered()
	{
		return mAnswered;
	}

	public void clear()
	{
		mUsername = null;
		mPassword = null;
	}
}
