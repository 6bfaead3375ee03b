package com.meltara.pboc.termapp;

/**
 * The online step of a transaction. The wallet goes online through its caller: the ARQC stays in
 * the engine's output list for HttpOtaPortal's load message, and the issuer's answer comes back
 * through CTermApp.processExternalAuth. So both steps here only report that nothing is pending.
 */
public class issuerConnTransProc {

	/** 0: the request is left to the portal message. */
	public static int sendOnlineRequest() {
		return 0;
	}

	/** 0: the response is handled by processExternalAuth. */
	public static int handleOnlineResponse() {
		return 0;
	}
}
