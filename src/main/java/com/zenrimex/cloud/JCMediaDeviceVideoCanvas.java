package com.zenrimex.cloud;

/**
 * A video render of the media device.
 */
public class JCMediaDeviceVideoCanvas {
}
