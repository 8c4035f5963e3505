/*
 * Starts a JDK HttpServer on a free loopback port that answers every path with a fixed conversion
 * result, points CoordinateTransServiceImpl at it through its private fields, and checks that the
 * converted longitude comes back as the text of the JSON number.
 */
package com.peldevia.common.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/** Coordinate conversion, against a conversion service answered on this machine. */
class CoordinateTransServiceImplTest {

	@Test
	void convertedCoordinatesAreText() throws Exception {
		// Port 0 lets the system pick a free port, read back later through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"status\":0,\"result\":[{\"x\":113.3245,\"y\":23.1064}]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			CoordinateTransServiceImpl service = new CoordinateTransServiceImpl();
			// The fields are set by reflection because the service is built here without Spring.
			ReflectionTestUtils.setField(service, "coordinateTransAPI", "http://127.0.0.1:" + server.getAddress().getPort() + "/geoconv/v1/?");
			ReflectionTestUtils.setField(service, "from_to", "from=1&to=5");
			String jd = service.transAddress("113.31", "23.10").get("jd");
			// The number 113.3245 must come back as the same string, with no rounding.
			assertEquals("113.3245", jd);
		} finally {
			// stop(0) shuts the server down at once, even when an assertion has failed.
			server.stop(0);
		}
	}
}
