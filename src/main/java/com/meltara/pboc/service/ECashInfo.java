package com.meltara.pboc.service;

/** The e-cash state of the card, as the wallet reports it. */
public class ECashInfo {
}
