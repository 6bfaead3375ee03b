package com.meltara.pboc.service;

/** Where the wallet reports back to its caller. */
public interface CMBCallBack {
}
