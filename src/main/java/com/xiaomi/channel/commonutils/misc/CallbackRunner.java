/*
 * Wraps one callback as a Runnable, so that running it passes that same callback to the owner's
 * dispatch method.
 */
package com.xiaomi.channel.commonutils.misc;

class CallbackRunner implements Runnable {

    final CallbackOwner owner;

    final CallbackOwner.Callback callback;

    CallbackRunner(CallbackOwner owner, CallbackOwner.Callback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override public void run() {
        owner.dispatch(this.callback);
    }
}
