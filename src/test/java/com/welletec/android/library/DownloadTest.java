/*
 * Tests DownloadManager against a local JDK HttpServer, and also the IdRangePool that hands out
 * download handles and the asset reader the engine uses. The server records the method, cookie,
 * content type, user agent and body of the last request it got. It holds /slow until release
 * counts down, answers /error with 500 and no body, and answers every other path with the
 * 2500-byte BODY. awaitEnd waits for a download's thread to finish and then runs the main looper,
 * so main-thread completions reach the engine log.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class DownloadTest extends AppTestCase {
	/**
	 * The array is filled with 'x' in each setup. Its length of 2500 is what the "2500 bytes in 3
	 * slices" assertions expect.
	 */
	private static final byte[] BODY = new byte[2500];
	private HttpServer server;
	private String base;
	/**
	 * The server's handler thread writes this map under its own lock, and the tests read it after
	 * awaitEnd.
	 */
	private final Map<String, String> request = new HashMap<>();
	/**
	 * The latch is one-shot: once counted down, later /slow requests no longer wait.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private DownloadManager manager;

	@Before
	public void startServer() throws Exception {
		Arrays.fill(BODY, (byte) 'x');
		// Port 0 takes a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			// The whole body is read before answering, so POST bodies are recorded.
			in.transferTo(body);
			synchronized (request) {
				request.put("method", exchange.getRequestMethod());
				request.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
				request.put("type", exchange.getRequestHeaders().getFirst("Content-Type"));
				request.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
				request.put("body", body.toString("UTF-8"));
			}
			try {
				if (path.equals("/slow")) {
					release.await();
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the handler thread keeps its interrupted state.
				Thread.currentThread().interrupt();
			}
			boolean error = path.equals("/error");
			// A length of -1 sends the 500 with no body. A 200 declares the exact BODY length.
			exchange.sendResponseHeaders(error ? 500 : 200, error ? -1 : BODY.length);
			if (!error) {
				exchange.getResponseBody().write(BODY);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Setting the app name here lets the test check that the User-Agent starts with "FatApp/".
		activity.setAppName("FatApp");
		manager = (DownloadManager) NativeGateway.getDownloadManager();
	}

	@After
	public void stopServer() {
		// The latch is opened first so a handler still waiting on /slow returns before stop(0),
		// which waits no time for open exchanges.
		release.countDown();
		server.stop(0);
	}

	/** Waits for the download's thread to end, then runs the main thread. */
	private void awaitEnd(int handle) throws Exception {
		Download download;
		synchronized (manager.mDownloads) {
			download = (Download) manager.mDownloads.get(handle);
		}
		for (int i = 0; i < 500 && download != null && download.inProgress(); i++) {
			Thread.sleep(10);
		}
		idle();
	}

	@Test
	public void getAndPostDeliverTheBodyToTheEngine() throws Exception {
		int get = manager.startDownload(base + "/file", null, null, null, null);
		// Handles come from an IdRangePool, so the first download gets 1.
		assertEquals(1, get);
		awaitEnd(get);
		assertEngineGot("downloadCompleted 1 2500 bytes in 3 slices");
		assertEquals("GET", request.get("method"));
		assertTrue(request.get("agent").startsWith("FatApp/"));
		// The handle is freed once its completion has been delivered.
		assertNull("handle free again", manager.mDownloads.get(get));

		final int[] post = { 0 };
		// Starting the POST from another thread stands for the engine's thread. The test then
		// expects the completion only after the next frame, not after idle().
		Thread engineThread = new Thread(() -> post[0] = manager.startDownload(base + "/post", "id=7", "POST",
				"text/plain", "h\u00e9llo"));
		engineThread.start();
		engineThread.join();
		awaitEnd(post[0]);
		assertEquals("POST", request.get("method"));
		assertEquals("id=7", request.get("cookie"));
		assertEquals("text/plain", request.get("type"));
		// The server decodes the body as UTF-8, so the accented text must come back unchanged.
		assertEquals("h\u00e9llo", request.get("body"));
		assertTrue("waits for the next frame", !engine().contains("downloadCompleted " + post[0]));
		frame();
		assertEngineGot("downloadCompleted " + post[0] + " 2500 bytes in 3 slices");
	}

	@Test
	public void failuresAndCancelsEndInOneDownloadFailed() throws Exception {
		// A string that is not a URL returns 0, and no download starts.
		assertEquals(0, manager.startDownload("no url", null, null, null, null));
		int error = manager.startDownload(base + "/error", null, null, null, null);
		awaitEnd(error);
		assertEngineGot("downloadFailed " + error);
		// Binding and then closing a socket leaves a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		int refused = manager.startDownload("http://127.0.0.1:" + port + "/", null, null, null, null);
		awaitEnd(refused);
		assertEngineGot("downloadFailed " + refused);

		// Both /slow downloads block on the latch. One is cancelled, 999 matches no handle and
		// must be ignored, and release() ends the other. The sleep and frame then let each report
		// exactly one failure and no completion.
		int cancelled = manager.startDownload(base + "/slow", null, null, null, null);
		int released = manager.startDownload(base + "/slow", null, null, null, null);
		manager.cancelDownload(cancelled);
		manager.cancelDownload(999);
		manager.release();
		release.countDown();
		Thread.sleep(200);
		frame();
		String told = engine();
		assertEquals(1, told.split("downloadFailed " + cancelled + "\n", -1).length - 1);
		assertEquals(1, told.split("downloadFailed " + released + "\n", -1).length - 1);
		assertTrue(!told.contains("downloadCompleted " + cancelled) && !told.contains("downloadFailed 999"));
	}

	@Test
	public void idsStartAtOneAndFreedIdsJoinTheirRanges() throws Exception {
		// Each range in the private ranges list is a Pair of first and last free id, and allocate
		// takes from the head range. Freeing 2 only queues it, so 4 comes next. Freeing 1 then
		// joins 1..2 to the head range 5..MAX_VALUE, which wraps to give (5, 2). Freeing 4 and 3
		// makes (5, 4), every id.
		IdRangePool pool = new IdRangePool();
		assertEquals(1, pool.allocate("a"));
		assertEquals(2, pool.allocate("b"));
		assertEquals(3, pool.allocate("c"));
		pool.free(2);
		assertNull(pool.get(2));
		assertEquals("a freed id waits for the ids after it", 4, pool.allocate("d"));
		pool.free(1);
		Field field = IdRangePool.class.getDeclaredField("ranges");
		field.setAccessible(true);
		assertEquals("joined and wrapped past the largest id", Arrays.asList(new Pair<>(5, 2)), field.get(pool));
		pool.free(4);
		pool.free(3);
		assertEquals(Arrays.asList(new Pair<>(5, 4)), field.get(pool));

		pool = new IdRangePool();
		// Allocates ids 1 to 200, which leaves the head range at (201, MAX_VALUE). The freed
		// ranges follow it in ascending order, and 131 joins the range holding 130.
		while (pool.allocate("e") < 200) {
		}
		pool.free(150);
		pool.free(130);
		pool.free(131);
		assertEquals("an id after a later range joins it", Arrays.asList(new Pair<>(201, Integer.MAX_VALUE),
				new Pair<>(130, 131), new Pair<>(150, 150)), field.get(pool));
		((List) field.get(pool)).set(0, new Pair<>(200, 200));
		assertEquals(200, pool.allocate("f"));
		assertEquals("a used-up range is dropped", 130, pool.allocate("g"));
	}

	@Test
	public void assetsReadForTheEngine() throws Exception {
		// read takes an absolute offset and returns the count read. Offset 1 skips the PNG
		// signature's first byte, offset 1424 is the end of the 1424-byte file and reads 0, and
		// the last read goes back to offset 1.
		ResourceAccess assets = (ResourceAccess) NativeGateway.getResourceManager();
		Object png = assets.openForRead("Default.png");
		byte[] head = new byte[4];
		assertEquals(4, assets.read(png, 1, head));
		assertArrayEquals(new byte[] { 'P', 'N', 'G', '\r' }, head);
		assertEquals(1424, assets.length(png));
		assertEquals(4, assets.read(png, 1420, head));
		assertEquals(0, assets.read(png, 1424, head));
		assertEquals("reads backwards", 4, assets.read(png, 1, head));
		assertEquals('P', head[0]);
		assets.close(png);

		Object level = assets.openForRead("level.sio2");
		byte[] all = new byte[64];
		// The file holds only 23 bytes, so the return is the real count, below the buffer's 64. An
		// unknown file opens to null, and an unknown handle reads 0 with a length of -1.
		assertEquals(23, assets.read(level, 0, all));
		assertNull(assets.openForRead("missing.png"));
		assertEquals(0, assets.read("other", 0, all));
		assertEquals(-1, assets.length("other"));
	}
}
