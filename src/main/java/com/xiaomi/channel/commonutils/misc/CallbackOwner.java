package com.xiaomi.channel.commonutils.misc;

/** Something that hands a callback on to its own thread or listeners. */
public interface CallbackOwner {
    interface Callback {
    }

    void dispatch(Callback callback);
}
