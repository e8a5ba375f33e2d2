/*
 * Checks that CadasAuthenticator gives the user and password stored in a ProxyAuth for a proxy
 * challenge, and gives null for a server challenge or when it was built without a ProxyAuth.
 */
package de.brinoren.cadas.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.PasswordAuthentication;

import org.junit.jupiter.api.Test;

class CadasAuthenticatorTest
{
	private final ProxyAuth mAuth = new ProxyAuth();

	private static PasswordAuthentication ask(final Authenticator pAuthenticator, final RequestorType pType)
	{
		// Calls the static requestPasswordAuthentication with a fixed localhost:3128 basic
		// challenge, so only the requestor type varies between the tests.
		return Authenticator.requestPasswordAuthentication(pAuthenticator, "localhost", null, 3128, "http", "test", "basic", null, pType);
	}

	@Test
	void proxyChallengeGetsTheStoredCredentials()
	{
		mAuth.setAuth("demo", "secret".toCharArray());
		final PasswordAuthentication answer = ask(new CadasAuthenticator(mAuth), RequestorType.PROXY);
		assertEquals("demo", answer.getUserName());
		assertArrayEquals("secret".toCharArray(), answer.getPassword());
	}

	@Test
	void serverChallengeOrNoStoredAuthGetsNone()
	{
		mAuth.setAuth("demo", "secret".toCharArray());
		assertNull(ask(new CadasAuthenticator(mAuth), RequestorType.SERVER));
		// Built with no ProxyAuth, the authenticator has nothing to hand out, even for a proxy
		// challenge.
		assertNull(ask(new CadasAuthenticator(), RequestorType.PROXY));
	}
}
