/*
 * Thin singleton over the native MtcD2 doodle-action API: each method forwards its arguments
 * unchanged and returns the native result. An action is referred to by a long handle that
 * createAction or parseAction returns and that the other calls take, ending with deleteAction.
 */
package com.zenrimex.cloud;

import cmb.shield.InstallDex;

import com.justalk.cloud.lemon.MtcD2;

public class DoodleEngine {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and JVM class
     * initialization makes that thread-safe without locks.
     */
    private static final class DoodleEngineHolder {
        static {
            InstallDex.stub();
        }

        private static final DoodleEngine INSTANCE = new DoodleEngine();
    }

    public static DoodleEngine getInstance() {
        return DoodleEngine.DoodleEngineHolder.INSTANCE;
    }

    private DoodleEngine() {
        InstallDex.stub();
    }

    public long createAction() {
        return MtcD2.Mtc_D2CreateAction();
    }

    public int addActionPosition(long actionObj, float x, float y, int t) {
        return MtcD2.Mtc_D2AddActionPositionX(actionObj, x, y, t);
    }

    public int setActionParms(long actionObj, String parms) {
        return MtcD2.Mtc_D2SetActionParms(actionObj, parms);
    }

    public String printAction(long actionObj) {
        return MtcD2.Mtc_D2PrintAction(actionObj);
    }

    public void deleteAction(long actionObj) {
        MtcD2.Mtc_D2DeleteAction(actionObj);
    }

    public long parseAction(String parms) {
        return MtcD2.Mtc_D2ParseAction(parms);
    }

    public String getActionParms(long actionObj) {
        return MtcD2.Mtc_D2GetActionParms(actionObj);
    }

    public String getActionPath(long actionObj) {
        return MtcD2.Mtc_D2GetActionPath(actionObj);
    }
}
