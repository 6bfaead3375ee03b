/*
 * Bridges user-status queries between the MtcEngine and registered JCAccountCallback objects.
 * queryUserStatus starts a query and returns its cookie as the operation id; the outcome arrives
 * later through onNotify, or at once if the engine rejects the request, and in both cases
 * notifyQueryUserStatus delivers it on the client thread to every callback. The instance registers
 * itself as an engine listener when built and stays registered until destroyObj runs.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import java.util.ArrayList;
import java.util.List;

public class JCAccountImpl extends JCAccount implements MtcEngine.MtcNotifyListener {
    private List<JCAccountCallback> mCallbacks = new ArrayList<>();

    /**
     * A null first callback is rejected with a RuntimeException; callbacks added later through
     * addCallback are not checked.
     */
    JCAccountImpl(JCAccountCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCAccountCallback cannot be null!");
        }
        mCallbacks.add(callback);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }

    @Override
    public int queryUserStatus(List<String> userIds) {
        JCParam.queryUserStatus param = new JCParam.queryUserStatus();
        param.userIdList = userIds;
        JCResult result = MtcEngine.getInstance().queryUserStatus(param);
        if (result.succ) {
            JCLog.info(TAG, "查询用户状态，操作号:%d", result.cookie);
        } else {
            JCLog.error(TAG, "查询用户失败，操作号:%d", result.cookie);
            // A rejected query is reported through the same callback path with success false and a
            // null list, so callers need only one result handler keyed by the returned cookie.
            notifyQueryUserStatus(result.cookie, false, null);
        }
        return result.cookie;
    }

    @Override
    protected void addCallback(JCAccountCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCAccountCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public void onNotify(final JCNotify notify) {
        // 6：账号通知
        if (notify.type == 6) {
            final JCNotify.Account account = notify.accountNotify;
            // 1：查询用户状态成功，2：查询用户状态失败
            if (account.type == 1) {
                List<JCAccountItem> accountItems = new ArrayList<>();
                for (JCNotify.Account.QueryUserStatusItem msusi : account.queryUserStatus.resultList) {
                    JCAccountItem item = new JCAccountItem();
                    item.userId = msusi.userId;
                    item.status = translateFromMtcStatus(msusi.status);
                    accountItems.add(item);
                }
                notifyQueryUserStatus(notify.cookie, true, accountItems);
            } else if (account.type == 2) {
                notifyQueryUserStatus(notify.cookie, false, null);
            }
        }
    }

    /**
     * Success carries the item list and failure carries null, so callbacks must check queryResult
     * before reading the list.
     */
    private void notifyQueryUserStatus(final int operationId, final boolean queryResult,
                                       final List<JCAccountItem> accountItemList) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            {
                InstallDex.stub();
            }

            @Override
            public void run() {
                for (JCAccountCallback callback : mCallbacks) {
                    callback.onQueryUserStatusResult(operationId, queryResult, accountItemList);
                }
            }
        });
    }

    /**
     * 将Mtc用户状态转成JCAccountItem用户状态
     *
     * @param mtcStatus Mtc用户状态(MTC_ACCOUNT_STATUS_XXX)
     */
    private int translateFromMtcStatus(int mtcStatus) {
        // Engine statuses 0 to 3 pass through unchanged and anything else becomes -1; for example
        // 2 gives 2 and 7 gives -1.
        int status = -1;
        switch (mtcStatus) {
            case 0:
                status = 0;
                break;
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 3;
                break;

            default:
                break;
        }
        return status;
    }
}
