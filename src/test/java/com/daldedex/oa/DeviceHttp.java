package com.daldedex.oa;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

/**
 * The device's HTTP for tests on the JVM. Android's HttpURLConnection ignores chunked streaming on
 * a request that sends no body (the app's GETs set it); the JDK's refuses such a GET. This handler
 * keeps the JDK's connection and, like Android, streams only when there is a body.
 */
final class DeviceHttp extends sun.net.www.protocol.http.Handler {

	static void install() {
		try {
			URL.setURLStreamHandlerFactory(p -> "http".equals(p) ? new DeviceHttp() : null);
		} catch (Error alreadyInstalled) {
			// one factory a JVM: an earlier sandbox installed it
		}
	}

	@Override
	protected URLConnection openConnection(URL u) throws IOException {
		return openConnection(u, null);
	}

	@Override
	protected URLConnection openConnection(URL u, Proxy p) throws IOException {
		return new sun.net.www.protocol.http.HttpURLConnection(u, p, this) {
			@Override
			public void setChunkedStreamingMode(int chunklen) {
				if (getDoOutput()) super.setChunkedStreamingMode(chunklen);
			}
		};
	}
}
