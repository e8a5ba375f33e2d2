/*
 * Runs Proxy.main on its own thread against TestProxy while System.err is captured. It answers the
 * first dialog with a wrong password and the second with the right one, then checks the lines that
 * start with code1 and result1.
 */
package de.brinoren.cadas.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class ProxyTest
{
	@Test
	void asksAgainAfterAWrongPasswordAndPrintsEachStatusAndTheBody() throws Exception
	{
		final HttpServer proxy = TestProxy.start(Map.of("/", "hello".getBytes(StandardCharsets.UTF_8)));
		final ByteArrayOutputStream err = new ByteArrayOutputStream();
		final PrintStream oldErr = System.err;
		// Autoflush makes every println reach the buffer before it is read.
		System.setErr(new PrintStream(err, true));
		try
		{
			final Thread program = new Thread(() -> Proxy.main(new String[0]));
			program.start();
			TestProxy.answer("wrong");
			TestProxy.answer(TestProxy.PASSWORD);
			program.join(10_000);
		}
		finally
		{
			System.setErr(oldErr);
			proxy.stop(0);
		}
		final List<String> printed = err.toString().lines().filter(l -> l.startsWith("code1: ") || l.startsWith("result1: ")).collect(Collectors.toList());
		// Trace: the first request carries no credentials and gets 407, the wrong password gets a
		// second 407, and demo-pass gets 200 with the body hello.
		assertEquals(List.of("code1: 407", "code1: 407", "code1: 200", "result1: hello"), printed);
	}
}
