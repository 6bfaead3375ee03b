/*
 * Groups a list of JCConferenceReserveInfo records with a map of integer counts. The four string
 * constants each equal their own name and give fixed key strings.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import java.util.List;
import java.util.Map;

/**
 * 会议查询结果
 */

public class JCConferenceQueryConfResult {

    public static final String ReservedCountKey = "ReservedCountKey";
    public static final String CanceledCountKey = "CanceledCountKey";
    public static final String StartedCountKey = "StartedCountKey";
    public static final String EndedCountKey = "EndedCountKey";

    public List<JCConferenceReserveInfo> listReserveInfo;
    public Map<String, Integer> mapCount;

    public JCConferenceQueryConfResult() {
        InstallDex.stub();
    }
}
