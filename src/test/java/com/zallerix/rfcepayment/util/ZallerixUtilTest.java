package com.zallerix.rfcepayment.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zallerix.rfcepayment.util.jpa.Filter;
import com.zallerix.rfcepayment.util.jpa.FilterItem;
import com.zallerix.rfcepayment.util.jpa.JPAServiceHelper;
import com.zallerix.rfcepayment.util.socket.SocketUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

import org.junit.Test;

/** zallerix: the socket helper against a loopback socket, and the JPQL that a Filter becomes. */
public class ZallerixUtilTest {

	/** An entity as the server's JPA classes are. */
	static class PayOrder {
		String name;
		Date created;
		int amount;
	}

	static class Sale extends PayOrder {
	}

	static class Refund extends Sale {
		Sale original;
	}

	@Test
	public void socketUtilConnectsAndReadsExactLengths() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Thread writer = new Thread(() -> {
				try (Socket peer = server.accept(); OutputStream out = peer.getOutputStream()) {
					out.write(new byte[] { 1, 2, 3 });
					out.flush();
					Thread.sleep(50);
					out.write(new byte[] { 4, 5 });
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			writer.start();
			try (Socket s = SocketUtil.connect("127.0.0.1", server.getLocalPort(), 3)) {
				assertArrayEquals(new byte[] { 1, 2, 3, 4 }, SocketUtil.receive(4, s.getInputStream()));
				assertNull(SocketUtil.receive(4, s.getInputStream()));
			}
			writer.join();
		}
	}

	@Test
	public void socketUtilGivesUpAfterItsAttempts() throws Exception {
		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		long start = System.nanoTime();
		try {
			SocketUtil.connect("127.0.0.1", port, 2);
			fail("connected to a closed port");
		} catch (ConnectException expected) {
			// two attempts, one pause between them
			assertEquals(1, (System.nanoTime() - start) / 400_000_000L);
		}
	}

	@Test
	public void filterBecomesJpqlWithQuotedLiterals() {
		Filter filter = new Filter();
		FilterItem name = new FilterItem();
		name.setName("name");
		name.setOperator("=");
		name.setPreciseQuery(true);
		name.setValue("O'Neil");
		filter.addFilterItem(name);
		FilterItem like = new FilterItem();
		like.setName("name");
		like.setValue("x");
		filter.addFilterItem(like);
		FilterItem amount = new FilterItem();
		amount.setName("amount");
		amount.setOperator(">");
		amount.setValue("5");
		filter.addFilterItem(amount);
		FilterItem created = new FilterItem();
		created.setName("created");
		created.setOperator("<");
		created.setValue(new Date(0));
		filter.addFilterItem(created);
		assertEquals(" payOrder.name='O''Neil' AND payOrder.name like '%x%' AND payOrder.amount> 5 AND payOrder.created<:created3",
				JPAServiceHelper.filter2JPQL(filter, PayOrder.class));
		assertNull(JPAServiceHelper.filter2JPQL(new Filter(), PayOrder.class));
	}

	@Test
	public void filterFindsFieldDeclaredTwoClassesUp() {
		Filter filter = new Filter();
		FilterItem amount = new FilterItem();
		amount.setName("amount");
		amount.setValue("5");
		filter.addFilterItem(amount);
		assertEquals(" refund.amount= 5", JPAServiceHelper.filter2JPQL(filter, Refund.class));
	}

	@Test
	public void dottedDateFilterGetsValidParameterName() {
		Filter filter = new Filter();
		FilterItem created = new FilterItem();
		created.setName("original.created");
		created.setValue(new Date(0));
		filter.addFilterItem(created);
		assertEquals(" refund.original.created=:original_created0", JPAServiceHelper.filter2JPQL(filter, Refund.class));
	}

	@Test(expected = IllegalArgumentException.class)
	public void dateFilterOffPatternIsRefusedNotNull() {
		FilterItem created = new FilterItem();
		created.setDateType(true);
		created.setValue("01/02/2020");
		created.getDateValue();
	}
}
