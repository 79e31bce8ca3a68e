package com.daldedex.oa;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's HTTP for tests on the JVM. Android's HttpURLConnection ignores chunked streaming on
 * a request that sends no body (the app's GETs set it); the JDK's refuses such a GET. This handler
 * keeps the JDK's connection and, like Android, streams only when there is a body. It also counts
 * the requests in flight, so that a test can wait until the app's replies are in.
 */
final class DeviceHttp extends sun.net.www.protocol.http.Handler {

	/** Kept where every Robolectric sandbox sees the same one: the factory is the JVM's. */
	private static final AtomicInteger BUSY = (AtomicInteger) System.getProperties()
			.computeIfAbsent("oa.http.busy", k -> new AtomicInteger());

	/** Requests opened whose reply has not come in yet. */
	static int busy() {
		return BUSY.get();
	}

	static void install() {
		try {
			// Only one factory can ever be set in a JVM, and a second call throws an Error, caught
			// below. Returning null for every other protocol leaves it to the JDK's own handler.
			URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new DeviceHttp() : null);
		} catch (Error alreadyInstalled) {
			// one factory a JVM: an earlier sandbox installed it
		}
	}

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		// Both overloads end in the one below, so each connection is counted exactly once.
		return openConnection(u, null);
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws IOException {
		final AtomicBoolean done = new AtomicBoolean();
		// The count rises when the connection is opened, before anything is sent, and falls only
		// in end().
		BUSY.incrementAndGet();
		return new sun.net.www.protocol.http.HttpURLConnection(u, p, this) {
			@Override
			public void setChunkedStreamingMode(int chunklen) {
				// doOutput must already be set when this is called for a body to stream chunked.
				// Without it the call is dropped, so a bodiless GET goes out plainly.
				if (getDoOutput()) super.setChunkedStreamingMode(chunklen);
			}

			@Override
			public synchronized InputStream getInputStream() throws IOException {
				// The finally block counts the request as answered even when reading throws (an
				// error status or a refused connection), so busy() cannot stay above zero after a
				// failed call.
				try {
					return super.getInputStream();
				} finally {
					end();
				}
			}

			@Override
			public void disconnect() {
				super.disconnect();
				end();
			}

			private void end() {
				// The compare-and-set makes end() count once: a reply that is read and then
				// disconnected lowers BUSY by one, not two.
				if (done.compareAndSet(false, true)) BUSY.decrementAndGet();
			}
		};
	}
}
