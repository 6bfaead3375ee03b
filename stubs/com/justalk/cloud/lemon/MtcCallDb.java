/*
 * Stand-in for the conference engine's MtcCallDb (closed native engine, not served): the call
 * settings, kept in memory. Codecs are enabled in priority order out of the supported ones.
 */
package com.justalk.cloud.lemon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MtcCallDb {
	private static final List<String> SUPT_AUDIO = Arrays.asList("opus", "iLBC", "G729", "PCMU", "PCMA");
	private static final List<String> SUPT_VIDEO = Arrays.asList("H264", "VP8");
	private static final List<String> audio = new ArrayList<String>(SUPT_AUDIO);
	private static final List<String> video = new ArrayList<String>(SUPT_VIDEO);
	private static int arsFixBitrate = 500;
	private static int resolutionControlMode;

	public static int Mtc_CallDbSetVideoArsFixBitrate(int bitrate) {
		arsFixBitrate = bitrate;
		return MtcConstants.ZOK;
	}

	public static int Mtc_CallDbGetVideoArsFixBitrate() {
		return arsFixBitrate;
	}

	public static int Mtc_CallDbSetResolutionControlMode(int mode) {
		resolutionControlMode = mode;
		return MtcConstants.ZOK;
	}

	public static int Mtc_CallDbGetResolutionControlMode() {
		return resolutionControlMode;
	}

	public static int Mtc_CallDbGetAudioCodecCount() {
		return audio.size();
	}

	public static String Mtc_CallDbGetAudioCodecByPriority(short priority) {
		return audio.get(priority);
	}

	public static int Mtc_CallDbGetSuptAudioCodecCount() {
		return SUPT_AUDIO.size();
	}

	public static String Mtc_CallDbGetSuptAudioCodec(int index) {
		return SUPT_AUDIO.get(index);
	}

	public static int Mtc_CallDbSetAudioCodecEnable(String name, boolean enable) {
		return enable(SUPT_AUDIO, audio, name, enable);
	}

	public static int Mtc_CallDbSetAudioCodecByPriority(String name, int priority) {
		return prioritize(audio, name, priority);
	}

	public static int Mtc_CallDbGetVideoCodecCount() {
		return video.size();
	}

	public static String Mtc_CallDbGetVideoCodecByPriority(short priority) {
		return video.get(priority);
	}

	public static int Mtc_CallDbGetSuptVideoCodecCount() {
		return SUPT_VIDEO.size();
	}

	public static String Mtc_CallDbGetSuptVideoCodec(int index) {
		return SUPT_VIDEO.get(index);
	}

	public static int Mtc_CallDbSetVideoCodecEnable(String name, boolean enable) {
		return enable(SUPT_VIDEO, video, name, enable);
	}

	public static int Mtc_CallDbSetVideoCodecByPriority(String name, int priority) {
		return prioritize(video, name, priority);
	}

	private static int enable(List<String> supported, List<String> enabled, String name, boolean on) {
		if (!supported.contains(name)) return MtcConstants.ZFAILED;
		if (on && !enabled.contains(name)) enabled.add(name);
		if (!on) enabled.remove(name);
		return MtcConstants.ZOK;
	}

	private static int prioritize(List<String> enabled, String name, int priority) {
		if (!enabled.contains(name) || priority < 0 || priority >= enabled.size()) return MtcConstants.ZFAILED;
		enabled.remove(name);
		enabled.add(priority, name);
		return MtcConstants.ZOK;
	}
}
