package com.xiaomi;

import com.xiaomi.smack.TcpConnection;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PushConnectionTest extends PushTestCase {

	@Test
	public void connects() throws Exception {
		TcpConnection conn = connect();
		assertTrue(conn.isConnected());
		assertEquals(1, server.headers.size());
		System.out.println("SESSION " + conn.getSessionId() + " vs " + server.sessions);
	}
}
