/*
 * Sends crash logs stored in the app's data directory to a remote crash-report service and then
 * deletes the files that were sent. handleLogFile checks three files: a native crash log, a Java
 * crash log and a marker for logs saved without the native code. From these it picks which paths
 * to pass and a label: "jni_have_crash", "jni_no_crash" or "jni_null". Each send runs on a new
 * EveriskThread whose run method calls BangcleEveriskCrash.sendCrashToEverisk. The caller joins
 * that thread at once, so it blocks until the send ends. The constructor is private, so only
 * handleLogFile creates these threads.
 */
package cmb.shield;

import android.content.Context;
import android.util.Log;

import cmb.shield.everisk.tools.BangcleEveriskCrash;

import java.io.File;

public class EveriskThread extends Thread{

    private Context context = null;
    private String logpathStr = null;
    private String ifJNIlog = null;
    private String javalogFilePathStr = null;

   private EveriskThread(Context context,String logpathStr,String ifJNIlog,String javalogFilePathStr) {
       this.context = context;
       this.logpathStr = logpathStr;
       this.ifJNIlog = ifJNIlog;
       this.javalogFilePathStr = javalogFilePathStr;
   }

    @Override
    public void run() {
        BangcleEveriskCrash.sendCrashToEverisk(context,logpathStr,ifJNIlog,javalogFilePathStr);
    }

    public static void handleLogFile(Context context){

        try {
            // Paths are built by hand under /data/data/<package> rather than from the Context's
            // files directory.
            String logpath = "/data/data/" + context.getPackageName() + "/.log_sec.txt";// The log need to be sent to Everisk server

            String nojnilogpath = "/data/data/"+context.getPackageName()+"/.log_sec_nojni.txt"; //used for checking if saved without native function

            String javalogFilePath = "/data/data/"+context.getPackageName()+"/.log_sec_java.txt";//writing in java crash log

            File logfile = new File(logpath);

            File nojnilogfile = new File(nojnilogpath);

            File javalogFile = new File(javalogFilePath);

            if(logfile.exists()||javalogFile.exists()){//With native crash or java crash
                Thread sendThread;
                if(!javalogFile.exists()){//with native crash but without java crash
                    sendThread = new EveriskThread(context,logpath,"jni_have_crash",null);
                    sendThread.start();
                    // join makes the caller wait until the send thread ends, so the delete below
                    // cannot remove the file while the sender is still reading it.
                    sendThread.join();

                    logfile.delete();

                }else if(!logfile.exists()){
                    if(nojnilogfile.exists()) {//without native crash but with java crash
                        sendThread = new EveriskThread(context,nojnilogpath,"jni_no_crash",javalogFilePath);

                        sendThread.start();
                        sendThread.join();

                        // Both the Java log and the marker file go, so a later call does not send
                        // this crash again.
                        javalogFile.delete();
                        nojnilogfile.delete();

                    }else{//without native crash but with java crash

                        sendThread = new EveriskThread(context,null,"jni_null",javalogFilePath);

                        sendThread.start();
                        sendThread.join();

                        javalogFile.delete();

                    }
                }else{//with native crash with java crash

                    sendThread = new EveriskThread(context,logpath,"jni_have_crash",javalogFilePath);
                    sendThread.start();
                    sendThread.join();

                    logfile.delete();
                    javalogFile.delete();

                }
            }else{
                // A marker left with no crash log beside it is stale and is removed.
                if(nojnilogfile.exists()){
                    nojnilogfile.delete();
                }
            }
        }catch (Exception e){
            // Any failure, including an InterruptedException from join, is logged; files not yet
            // deleted stay and are tried again on the next call.
            Log.e("CmbSecurity",Log.getStackTraceString(e));
        }
    }
}
