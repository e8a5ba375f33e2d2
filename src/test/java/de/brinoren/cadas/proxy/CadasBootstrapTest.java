/*
 * Runs CadasBootstrap end to end against TestProxy on localhost:3128, with the JVM's HTTP proxy
 * properties pointing there. First, a dialog closed without a password must make openConnection
 * end in an IOException. Then update4j's Bootstrap, delegating to CadasBootstrap, must get through
 * once the dialog is answered with the right password. It must download hello.txt into the update
 * folder and start Launched. Each blocking call runs on a CompletableFuture, which keeps the test
 * thread free to answer the dialog through TestProxy.answer.
 */
package de.brinoren.cadas.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.update4j.Bootstrap;
import org.update4j.Configuration;
import org.update4j.FileMetadata;

import com.sun.net.httpserver.HttpServer;

class CadasBootstrapTest
{
	/**
	 * The business application that update4j's default launcher starts.
	 */
	public static final class Launched
	{
		public static void main(final String[] pArgs)
		{
			// Sets a system property as the only trace that the launch happened; the last
			// assertion of the test checks it.
			System.setProperty("cadas.launched", "true");
		}
	}

	@TempDir
	Path mDir;

	@Test
	void cancelFailsAndAnAnsweredDialogLetsUpdate4jDownloadAndLaunch() throws Throwable
	{
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", "3128");
		final Path file = Files.writeString(mDir.resolve("hello.txt"), "hello");
		// The base URI's host only has to reach the proxy, which serves files by path alone, so
		// /config.xml and /hello.txt map to the bytes handed to TestProxy.start below.
		final Configuration config = Configuration.builder()
				.baseUri("http://test-server.example:8080/")
				.basePath(mDir.resolve("update").toString())
				.file(FileMetadata.readFrom(file).path("hello.txt"))
				.property("default.launcher.main.class", Launched.class.getName())
				.build();
		final HttpServer proxy = TestProxy.start(Map.of("/config.xml", config.toString().getBytes(StandardCharsets.UTF_8), "/hello.txt", Files.readAllBytes(file)));
		try
		{
			final URL remote = new URL("http://test-server.example:8080/config.xml");
			final CompletableFuture<Object> cancelled = CompletableFuture.supplyAsync(() ->
			{
				try
				{
					// Blocks until the dialog is answered, so it has to run off the test thread.
					return new CadasBootstrap().openConnection(remote);
				}
				catch (IOException e)
				{
					return e;
				}
			});
			TestProxy.answer(null);
			// The exact class comparison fails the test both for a returned connection and for a
			// subclass of IOException.
			assertEquals(IOException.class, cancelled.get(10, TimeUnit.SECONDS).getClass());

			final CompletableFuture<Void> host = CompletableFuture.runAsync(() ->
			{
				try
				{
					Bootstrap.main(new String[] { "--delegate", CadasBootstrap.class.getName(), "--remote", remote.toString(), "--archive", mDir.resolve("update.zip").toString() });
				}
				catch (Throwable e)
				{
					// Wrapping keeps the failure, so a Bootstrap error shows up from host.get as
					// an ExecutionException instead of being lost.
					throw new IllegalStateException(e);
				}
			});
			TestProxy.answer(TestProxy.PASSWORD);
			host.get(10, TimeUnit.SECONDS);
		}
		finally
		{
			// Stopping in finally frees port 3128 for the other tests, even when an answer or a
			// get times out.
			proxy.stop(0);
		}
		assertEquals("hello", Files.readString(mDir.resolve("update/hello.txt")));
		assertEquals("true", System.getProperty("cadas.launched"));
	}
}
