package com.meltara.pboc.util;

/** The load's error codes: the portal's FISE codes, looked up in PersonalErrList's table. */
public class LoadErrList extends PersonalErrList {
}
