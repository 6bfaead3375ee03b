package com.meltara.pboc.util;

/** The credit-card check's error codes: the portal's FISE codes, looked up in PersonalErrList's table. */
public class CCSMSCheckErrList extends PersonalErrList {
}
