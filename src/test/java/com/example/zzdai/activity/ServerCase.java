package com.example.zzdai.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.zzdai.ecom.Default;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.app.AppServer;

/** A test class's own app server stand-in, started on a free port, with Default.ip pointing at it and no one logged in. */
public abstract class ServerCase {
	/**
	 * Static and started once per test class on port 0, so the system picks a free port.
	 */
	static AppServer server;
	/** A server that a test points Default.ip at instead, answering every request with one body. */
	private HttpServer other;
	/** Requests that server has taken. */
	final AtomicInteger asked = new AtomicInteger();
	/** While set, that server holds its answers back. */
	volatile boolean holding;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		Default.ip = "http://127.0.0.1:" + server.port();
		// Each test starts with no one logged in.
		Default.json = null;
	}

	@After
	public void stopOther() {
		if (other != null) {
			other.stop(0);
		}
	}

	/** Points Default.ip at a server that answers every request with body, as the platform's may answer. */
	void answering(String body) throws IOException {
		// At most one such server runs; a second call replaces the first.
		stopOther();
		other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		other.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// Counted before holding, so a test can see the request arrived while the answer is
			// still held back.
			asked.incrementAndGet();
			// holding is volatile, so this loop on the server's thread sees the test clear it.
			while (holding) {
				Thread.onSpinWait();
			}
			// The exact body length is sent as the content length.
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		other.start();
		Default.ip = "http://127.0.0.1:" + other.getAddress().getPort();
	}

	/** Takes the device's network away (true) or gives a connected one back. */
	static void offline(boolean off) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the device looks offline.
		shadowOf(manager).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
}
