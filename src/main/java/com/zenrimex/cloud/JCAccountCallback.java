package com.zenrimex.cloud;

import java.util.List;

/**
 * The result of a user status query, by the cookie that queryUserStatus returned.
 */
public interface JCAccountCallback {
    void onQueryUserStatusResult(int cookie, boolean result, List<JCAccountItem> accountItemList);
}
