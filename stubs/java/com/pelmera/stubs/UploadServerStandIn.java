package com.pelmera.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the game's upload server, on localhost:18089 (the string resource "website"):
 * it stores each uploaded PNG under target/uploads/ and answers 200.
 * The start (PlayScript) and the tests start it.
 */
public class UploadServerStandIn
{
	public static final int PORT = 18089;
	public static final File UPLOAD_DIRECTORY = new File("target/uploads");
	private static HttpServer m_Server = null;
	
	public static synchronized void start() throws Exception
	{
		if (m_Server != null)
			return;
		UPLOAD_DIRECTORY.mkdirs();
		m_Server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		m_Server.createContext("/upload", exchange -> {
			File file = new File(UPLOAD_DIRECTORY, "upload-" + System.nanoTime() + ".png");
			try (InputStream body = exchange.getRequestBody())
			{
				Files.copy(body, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		m_Server.start();
	}
	
	public static synchronized void stop()
	{
		if (m_Server != null)
			m_Server.stop(0);
		m_Server = null;
	}
};
