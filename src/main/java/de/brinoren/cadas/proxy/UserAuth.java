package de.brinoren.cadas.proxy;

/**
 * Same credential fields and rules as ProxyAuth. isPresent is true when either the username or the
 * password is set.
 */
public class UserAuth
{
	private String mUsername;

	private char[] mPassword;

	public UserAuth()
	{
	}

	public void setAuth(final String pUsername, final char[] pPassword)
	{
		mUsername = pUsername;
		mPassword = pPassword;
	}

	public boolean isPresent()
	{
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
