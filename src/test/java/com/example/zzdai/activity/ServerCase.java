package com.example.zzdai.activity;

import com.example.zzdai.ecom.Default;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stub.app.AppServer;

/** A test class's own app server stand-in, started on a free port, with Default.ip pointing at it and no one logged in. */
public abstract class ServerCase {
	static AppServer server;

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
		Default.json = null;
	}
}
