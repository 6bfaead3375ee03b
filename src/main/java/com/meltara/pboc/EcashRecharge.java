package com.meltara.pboc;

/** A top-up in progress, held by the wallet for its caller. */
public class EcashRecharge {
}
