/*
 * Runs NetworkService.commonRequest against an in-process HTTP server on a free loopback port
 * whose status and body are set just before each call. request waits on a latch for either
 * callback and returns the result code from receiveData in slot 0 or the error number in slot 1.
 * Status 200 replies reach receiveData whatever their result code, while a 500 reaches error with
 * 2.
 */
package com.taltato.api.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.taltato.api.protocol.INetworkPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** commonRequest against a local HTTP server whose reply the test sets. */
@RunWith(RobolectricTestRunner.class)
public class NetworkServiceTest {
	private HttpServer server;
	/**
	 * volatile because the server's handler thread reads these after the test thread writes them.
	 */
	private volatile int status;
	private volatile String body;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which the request URL reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String[] request(int replyStatus, String replyBody) throws Exception {
		status = replyStatus;
		body = replyBody;
		final String[] got = new String[2];
		final CountDownLatch done = new CountDownLatch(1);
		INetworkPacket packet = new INetworkPacket();
		// The handler is bound to / and so answers any path; only the port has to match.
		packet.setAction("http://127.0.0.1:" + server.getAddress().getPort() + "/KlmClient/client/x.do");
		packet.addParam("a=1");
		new NetworkService().commonRequest(RuntimeEnvironment.getApplication(), packet, new RespCallBack() {
			@Override
			public void receiveData(byte[] responseObj) {
				got[0] = new INetworkPacket(responseObj).getResultCode();
				done.countDown();
			}

			@Override
			public void error(int erroNo) {
				got[1] = String.valueOf(erroNo);
				done.countDown();
			}
		});
		// Fails instead of hanging if neither callback arrives within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return got;
	}

	/**
	 * The JSON envelope INetworkPacket parses; only resultCode varies between calls.
	 */
	private static String envelope(String code) {
		return "{\"resultMsg\":\"m\",\"resultObjec\":\"\",\"resultCode\":\"" + code + "\",\"resultType\":\"\"}";
	}

	@Test
	public void forwardsSuccessAndFailureAndReportsErrorTwo() throws Exception {
		assertEquals("success", request(200, envelope("success"))[0]);
		assertEquals("failure", request(200, envelope("failure"))[0]);
		String[] err = request(500, "oops");
		assertEquals(null, err[0]);
		assertEquals("2", err[1]);
	}
}
