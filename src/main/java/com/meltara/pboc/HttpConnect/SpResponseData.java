package com.meltara.pboc.HttpConnect;

/** The SP server's answer to an applet request: the ids that the TSM's OTA command carries. */
public class SpResponseData {
	private final String functionCallerId;
	private final String serviceId;

	public SpResponseData(String functionCallerId, String serviceId) {
		this.functionCallerId = functionCallerId;
		this.serviceId = serviceId;
	}

	public String getFunctionCallerId() {
		return functionCallerId;
	}

	public String getServiceId() {
		return serviceId;
	}
}
