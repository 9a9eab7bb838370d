/*
 * Runs HttpClientUtil.postData under plain JUnit against a loopback HttpServer that echoes the
 * posted form body. Only the /echo path answers 200, and every other path answers 500. A port with
 * nothing listening then covers the refused connection.
 */
package com.zentetec.more.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zentetec.more.basil.Conts;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class HttpClientUtilTest {

	@Test
	public void postDataGivesTheBodyNullOnAnErrorStatusAndTimeoutWhenRefused() throws Exception {
		// Port 0 lets the system pick a free port, which Conts gets below as the service URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			int status = exchange.getRequestURI().getPath().equals("/echo") ? 200 : 500;
			byte[] body = form.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Conts.setServiceUrl("http://127.0.0.1:" + server.getAddress().getPort());
			Map<String, String> data = new LinkedHashMap<String, String>();
			data.put("a", "1");
			// The space checks form encoding, where it becomes "+".
			data.put("b", "x y");
			PrintStream console = System.out;
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			// System.out is captured, and restored in finally even if the assert fails, so the
			// test can check the raw value "x y" was never printed.
			System.setOut(new PrintStream(printed, true, "utf-8"));
			try {
				assertEquals("a=1&b=x+y", HttpClientUtil.postData("/echo", data));
			} finally {
				System.setOut(console);
			}
			assertFalse(printed.toString("utf-8").contains("x y"));
			// A 500 status yields null, not the body.
			assertNull(HttpClientUtil.postData("/fail", data));
		} finally {
			server.stop(0);
		}
		int closed;
		// The socket is closed before use, so nothing listens on that port and the post with null
		// data must come back as "TIMEOUT".
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		Conts.setServiceUrl("http://127.0.0.1:" + closed);
		assertEquals("TIMEOUT", HttpClientUtil.postData("/echo", null));
	}
}
