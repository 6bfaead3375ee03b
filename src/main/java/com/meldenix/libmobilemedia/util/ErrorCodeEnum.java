package com.meldenix.libmobilemedia.util;

/**
 * Result and state codes of the media library, reported through LinphoneUtil's callback.
 */
public enum ErrorCodeEnum {
    Error_Succeed,
    Error_NotInit,
    Error_NetBroken,
    Error_LinphoneStartConnect,
    Error_LinphoneConnecting,
    Error_LinphoneStateError,
    Error_LinphoneStopSucceed
}
