package com.xiaomi.stats;

import com.xiaomi.push.thrift.StatsCode;
import com.xiaomi.smack.NetworkErrorClassifier;
import com.xiaomi.smack.XmppException;

import org.junit.Test;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Reason codes of failures, and the stats codes that connection, channel and push errors get from them. */
public class PushReasonCodesTest {

	@Test
	public void classifiesFailures() {
		assertEquals(105, NetworkErrorClassifier.classify(new SocketTimeoutException("t")));
		assertEquals(107, NetworkErrorClassifier.classify(new UnknownHostException("h")));
		assertEquals(199, NetworkErrorClassifier.classify(new SocketException("")));
		assertEquals(499, NetworkErrorClassifier.classify(new XmppException("all hosts failed")));
		// a wrapped failure is judged by what it wraps
		assertEquals(105, NetworkErrorClassifier.classify(new XmppException(new SocketTimeoutException("t"))));
		assertEquals(0, NetworkErrorClassifier.classify(new IllegalStateException("x")));
	}

	@Test
	public void aSocketErrorWithoutMessageIsClassified() {
		assertEquals(199, NetworkErrorClassifier.classify(new SocketException()));
	}

	@Test
	public void connectionErrorsAreOffsetFromConnect() {
		assertEquals(StatsCode.CONNECT_FAILED, ErrorMapper.fromConnectionException(new XmppException("all hosts failed")).errorCode);
		assertEquals(StatsCode.CONNECT_UNKNOWN_HOST, ErrorMapper.fromConnectionException(new UnknownHostException("h")).errorCode);
		assertEquals(StatsCode.CONNECT_NETWORK_ERROR, ErrorMapper.fromConnectionException(new SocketException("")).errorCode);
		assertEquals(StatsCode.CONNECT_ERROR_OTHER, ErrorMapper.fromConnectionException(new IllegalStateException("x")).errorCode);
		// a sum with no code of its own gives no code, and the event is dropped
		assertNull(ErrorMapper.fromConnectionException(new SocketTimeoutException("t")).errorCode);
	}

	@Test
	public void channelAndPushErrorsKeepTheReason() {
		assertEquals(StatsCode.CHANNEL_ERROR_105, ErrorMapper.fromMessage(new SocketTimeoutException("t")).errorCode);
		assertEquals(StatsCode.CHANNEL_ERROR_499, ErrorMapper.fromMessage(new XmppException("closed")).errorCode);
		assertEquals(StatsCode.PUSH_ERROR_499, ErrorMapper.fromPushException(new XmppException("closed")).errorCode);
		assertEquals(StatsCode.PUSH_ERROR_OTHER, ErrorMapper.fromPushException(new UnknownHostException("h")).errorCode);
		assertEquals(StatsCode.REQUEST_ERROR_OTHER, ErrorMapper.fromException(new SocketTimeoutException("t")).errorCode);
	}
}
