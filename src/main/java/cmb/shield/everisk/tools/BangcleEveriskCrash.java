package cmb.shield.everisk.tools;

import android.content.Context;
import android.util.Log;

/**
 * Define a class named BangcleEveriskCrash to send crash report to Everisk server.
 */
public class BangcleEveriskCrash {
    /**
     * Returns false only when both paths are null. Otherwise it returns true even if postLog
     * throws, so the result does not report delivery.
     */
    public static boolean sendCrashToEverisk(Context context,String logpath,String ifJNIlog,String javalogFilePath) {

        try {
            CrashLog log = new CrashLog();
            if(javalogFilePath == null && logpath == null){
                return false;
            }
            if(javalogFilePath == null){//For native crash only
                log.postLog(context,logpath,ifJNIlog,null);
            }else if(logpath==null){//For java crash only
                log.postLog(context,null,ifJNIlog,javalogFilePath);
            }else{//For native & java crash
                log.postLog(context,logpath,ifJNIlog,javalogFilePath);
            }
        } catch (Exception e) {
            Log.e("CmbSecurity", "send log error" + e.getMessage());
        }

        return true;
    }
}
