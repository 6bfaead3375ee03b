package com.xiaomi.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The candidate addresses of one host name with their records: hosts are tried by fewest recent
 * failures, then shortest connect time.
 */
public class Fallback {
    final Map<String, long[]> records = new LinkedHashMap<>();

    /** The candidates in the order to try them; with usable, those failing over 3 times in a row go last. */
    public synchronized ArrayList<String> getHosts(boolean usable) {
        ArrayList<String> list = new ArrayList<>(records.keySet());
        list.sort((a, b) -> {
            long[] ra = records.get(a), rb = records.get(b);
            if (usable && (ra[1] > 3) != (rb[1] > 3)) {
                return ra[1] > 3 ? 1 : -1;
            }
            if (ra[1] != rb[1]) {
                return Long.compare(ra[1], rb[1]);
            }
            return Long.compare(ra[0], rb[0]);
        });
        return list;
    }

    public synchronized void recordSuccess(String host, long costMillis, long size) {
        records.put(host, new long[]{costMillis, 0});
    }

    public synchronized void recordFailure(String host, long costMillis, long size, Exception e) {
        long[] r = records.computeIfAbsent(host, h -> new long[]{0, 0});
        r[1]++;
    }
}
