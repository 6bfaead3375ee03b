/*
 * Manages a payment applet on the phone's secure element through a remote TSM service and a
 * separately bound card service. Install, delete, lock, unlock and SEID detection each ask
 * TSMServiceFactory for a connection with their own listener and return at once. When the
 * listener's onServiceConnected fires, it starts a worker thread that reads the CPLC, derives
 * seid, gathers device information, asks the SP server through SpClient for caller and service
 * IDs, and runs one OTA command through rtsmService. Progress is written into status fields that
 * callers poll through the getters. Default-card queries go through cardService, which is only set
 * once cardServiceConnection has been connected by a bind.
 */
package com.meltara.pboc.cardop;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.card.service.CardService;
import com.card.service.CardServiceStub;
import com.meltara.pboc.HttpConnect.MobileNetInfo;
import com.meltara.pboc.HttpConnect.SpClient;
import com.meltara.pboc.HttpConnect.SpResponseData;
import com.meltara.pboc.util.Constants;
import com.meltara.pboc.util.Encoder;
import com.solrilio.android.sdk.comm.RHGServiceConnectedListener;
import com.solrilio.android.sdk.exception.RHGServiceException;
import com.solrilio.android.sdk.se.SEConnection;
import com.solrilio.android.sdk.se.SEConnectionFactory;
import com.solrilio.android.sdk.tsm.RHGRTSMService;
import com.solrilio.android.sdk.tsm.TSMServiceFactory;
import com.solrilio.android.sdk.tsm.TSMUtil;
import com.solrilio.android.tsm2.service.RHGData;

import java.util.Hashtable;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

public class PBOCAppManager
{
    String tag = "PBOCAppManager";

    /**
     * Used for the service connections, MobileNetInfo and Toasts. Worker threads keep using it
     * after the starting method has returned, so it must stay valid for as long as operations are
     * running.
     */
    Context context = null;

    /**
     * Only detectInstanceExisted assigns this field. LockApplication and UnLockApplication return
     * 1 while it is null, and they shut it down and clear it themselves, so each lock or unlock
     * needs a fresh detectInstanceExisted call first.
     */
    SEConnection seConnection = null;
    
    /**
     * The one TSM handle shared by every operation. Each start overwrites it, and every worker
     * calls executeOTACmd and shutdown through this field, so only one operation should be in
     * flight at a time.
     */
    RHGRTSMService rtsmService = null;
    
    /**
     * Install progress: -1 reset or not yet connected, 1 TSM connected, 2 SP request returned, -2
     * no SP data, 3 OTA install succeeded, -3 OTA command failed or the install could not proceed.
     * It is written on the worker thread and read through getInstallStatus.
     */
    volatile int installStatus =-1;     
    
    /**
     * Delete progress, on the same scale as installStatus: -1, 1, 2, then -2, 3 or -3.
     */
    volatile int deleteStatus = -1;     
    
    private int lockStatus = -1; 
    
    private int unlockStatus = -1;   
    
    /**
     * Result of detectInstanceExisted: -1 pending, 0 applet instance present, 1 absent, -10 the
     * check threw.
     */
    volatile int instanceStatus =-1;

    /**
     * SEID detection progress: -1 reset, 1 worker running, 2 seid has been filled in, -3 the
     * worker failed.
     */
    volatile int seidStatus =-1;

    /**
     * Rebuilt by every worker before SpClient.init, so it always reflects the latest operation.
     */
    MobileNetInfo mobileNetInfo = null;
    
    /**
     * Derived from CPLC bytes 10 to 17 by whichever worker ran last. It stays null until then.
     */
    String seid = null;
    
    /**
     * Base address passed to SpClient.init by every worker.
     */
    String spUrl = null;
    
    private long sessionStartTime = 0;

    private long sessionEndTime = 0;
    
    /**
     * Handed to MobileNetInfo.setCardType on each SP request. The constructor replaces the default
     * with its argument, even when that argument is null.
     */
    String cardType = "debit";
    
    /**
     * Only stores its arguments and sets the log level. No service connection is made until one of
     * the operation methods is called.
     */
    public PBOCAppManager(String spUrl, Context context,String cardType, Hashtable devTags)  
    {
        this.context = context;
        this.spUrl = spUrl;
        Log.d(tag, "spUrl is "+this.spUrl);
        
        this.cardType = cardType;
        
        // Sets the log4j root logger, so every log4j logger in the process drops to INFO, not just
        // this class's logger.
        LogManager.getRootLogger().setLevel(Level.INFO);
    }
    
    /**
     * Always returns 0, because the install runs asynchronously. Completion has to be read by
     * polling getInstallStatus until it reaches 3, -2 or -3.
     */
    public int InstallApplication() throws RHGServiceException
    { 
        try{
            
            // Reset before connecting, so that a poll cannot mistake the previous run's final
            // value for this run's result.
            installStatus =-1;
            // The returned handle is stored at once. The listener later reaches the OTA command
            // through this field rather than through its sender.
            rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceInstallConnected());            
            
       }catch(Exception e)
       {
            Log.e(tag, "Failed to connect se serivce,Error message: "+e.getMessage());
            // Only a SecurityException gets one retry. The retry sits outside the try block, so a
            // second failure propagates to the caller. Any other exception is logged, the method
            // still returns 0, and installStatus becomes -3.
            if(e instanceof SecurityException)
            {
                rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceInstallConnected());  
            }
            else
            {
                installStatus = -3;
            }
       }
        return 0;    
    }      
    
    /**
     * Asynchronous like InstallApplication and always returns 0. The outcome is read through
     * getDeleteStatus.
     */
    public int DeleteApplication() throws RHGServiceException
    { 
        try{
            
            // Reset so a poll does not see the previous delete's 3, -2 or -3.
            deleteStatus =-1;
            rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceDeleteConnected());            
            
       }catch(Exception e)
       {
            Log.e(tag, "Failed to connect se serivce,Error message: "+e.getMessage());
            // One retry on SecurityException, outside the try block, so a second failure
            // propagates. Any other exception sets deleteStatus to -3.
            if(e instanceof SecurityException)
            {
                rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceDeleteConnected());  
            }
            else
            {
                deleteStatus = -3;
            }
       }
        return 0;    
    }

    /**
     * Reads only the CPLC and contacts no SP server. Poll getSEIDStatus for 2 (or -3 when the
     * CPLC read failed), then call getSEID.
     */
    public int DetectSEID() throws RHGServiceException
    { 
        try{
            
            seidStatus =-1;
            // The connected listener later sets seidStatus to 1, then 2 once seid is stored.
            rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceGetSEID());            
            
       }catch(Exception e)
       {
            Log.e(tag, "Failed to connect se serivce,Error message: "+e.getMessage());
            if(e instanceof SecurityException)
            {
                rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceGetSEID());
            }
       }
        return 0;    
    }  
    
    /**
     * Returns 1 when no SE connection exists, meaning detectInstanceExisted has not run or its
     * connection has been dropped. Otherwise it returns 0, both when the lock request was started
     * and when the applet is absent.
     */
    public int LockApplication() throws RHGServiceException
    { 
         int status = -1;
         if (seConnection != null)
         {
             try{
                 // Checks for the applet under Constants.APPLICATION_AID_16 on the existing SE
                 // connection before any TSM contact.
                 boolean isExistedInstance = TSMUtil.isInstanceExisted(seConnection, Constants.APPLICATION_AID_16);
                 
                 if (seConnection != null)
                 {
                     // The SE connection is closed and cleared whatever the check found, so a
                     // later lock or unlock returns 1 until detectInstanceExisted is called again.
                     seConnection.shutdown();
                     seConnection = null;
                 }
                 
                 if (!isExistedInstance)
                 {
                     Log.d(tag, "Applet was not installed.");
                     // An absent applet also returns 0, so the return value cannot tell "nothing
                     // to lock" from "lock started".
                     return 0;
                 }else{
                     Log.d(tag, "Applet was installed.");
                     
                     lockStatus =-1;
                     // The lock outcome is only logged by TSMServiceLockConnected. No listener
                     // updates lockStatus.
                     rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceLockConnected());
                 }           
                
            }catch(Exception e)
            {
                Log.e(tag, "Failed to connect se serivce,Error message: "+e.getMessage());
                // One retry on SecurityException. Even after any exception the method still falls
                // through and returns 0.
                if(e instanceof SecurityException)
                {
                    rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceLockConnected());
                }
            }
             status = 0;
         }else{
             Log.e(tag, "Failed to connect se serivce. ");
             status = 1;
         }
        
        return status;    
    }
    
    /**
     * Same flow as LockApplication, but the TSM request is for an unlock. It returns 1 without an
     * SE connection, and 0 otherwise.
     */
    public int UnLockApplication() throws RHGServiceException
    { 
        int status = -1;
        if (seConnection != null)
        {
            try{
                // Same presence check as the lock path, using Constants.APPLICATION_AID_16.
                boolean isExistedInstance = TSMUtil.isInstanceExisted(seConnection, Constants.APPLICATION_AID_16);
                
                if (seConnection != null)
                {
                    // Consumes the SE connection, so detectInstanceExisted must run again before
                    // another lock or unlock.
                    seConnection.shutdown();
                    seConnection = null;
                }
                
                if (!isExistedInstance)
                {
                    Log.d(tag, "Applet was not installed.");
                    return 0;
                }else{
                    Log.d(tag, "Applet was installed.");
                    
                    unlockStatus =-1;
                    // The unlock outcome is only logged by TSMServiceUnLockConnected.
                    rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceUnLockConnected());
                }           
               
           }catch(Exception e)
           {
               Log.e(tag, "Failed to connect se serivce,Error message: "+e.getMessage());
               if(e instanceof SecurityException)
               {
                   rtsmService = TSMServiceFactory.getRTSMService(context, new TSMServiceUnLockConnected());
               }
           }
            status = 0;
        }else{
            Log.e(tag, "Failed to connect se serivce. ");
            status = 1;
        }
       
       return status;    
   }
    
    /**
     * Opens an SE connection and checks for the applet in the callback, then returns 0 straight
     * away. Callers poll isInstanceExisted until it leaves -1.
     */
    public int detectInstanceExisted()
    {
        instanceStatus = -1; 
        // Whatever the factory returns is kept in the field, and that is what LockApplication and
        // UnLockApplication later require to be non-null.
        try {
        seConnection = SEConnectionFactory.getSEConnection(context, null,
                new RHGServiceConnectedListener()
                {
                    public void onServiceConnected(Object sender)
                    {
                        // The same connection as the field: it stays open for the lock or
                        // unlock that follows, which shuts it down.
                        SEConnection seConnection = (SEConnection)sender;
                        Log.i(tag, "Connected se service...");
                        
                        try{
                            // Checks for Constants.APPLICATION_AID_16_DEBIT_CARD, a different
                            // constant from the one the lock and unlock checks use.
                            boolean isExist = TSMUtil.isInstanceExisted(seConnection, Constants.APPLICATION_AID_16_DEBIT_CARD);
                            Log.i(tag, " TSMServiceUtility.isInstanceExisted finish");

                            if(isExist){
                                instanceStatus = 0; 
                            }else
                            {
                                instanceStatus = 1; 
                            }          
                       }catch(Exception e)
                       {
                           // -10 separates a failed check from "absent" (1), so a caller can retry
                           // instead of treating the applet as missing.
                           instanceStatus = -10; 
                           e.printStackTrace();
                           Log.d(tag, e.toString());
                       }


                    }

                    public void exceptionCaught(Throwable throwable)
                    {
                        Log.e(tag, "Failed to connect se serivce,Error message: "
                                + throwable.getMessage());
                        Toast.makeText(
                                context,
                                "Failed to connect se serivce,Error message:"
                                        + throwable.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        instanceStatus = -10;
                        // Here no local shadows the field, so a connection failure clears
                        // seConnection and later lock or unlock calls return 1.
                        if (seConnection != null)
                        {
                            seConnection.shutdown();
                            seConnection = null;
                        }
                    }

                });
        } catch (Exception e) {
            // no SE service: the check failed, as when it throws in the callback
            instanceStatus = -10;
            Log.e(tag, "Failed to connect se serivce,Error message: " + e.getMessage());
        }
        
        Log.i(tag, " detectInstanceExisted finish");
        
        return 0;
    }
    
    public int isInstanceExisted()
    {
        // Still -1 while the SE callback has not run, so polling code should treat -1 as pending
        // rather than as a result.
        return instanceStatus;
    }

    
    public boolean getNXPConnectStatus()
    {
        // True only between cardServiceConnection's connect and disconnect callbacks.
        return connected;
    }
    
    public int getInstallStatus()
    {
        return installStatus;
    }
    
    public int getDeleteStatus()
    {
        return deleteStatus;
    }

    public int getSEIDStatus()
    {
        return seidStatus;
    }
    
    public String getSEID()
    {
        // Null until one of the TSM workers has read the CPLC.
        return seid;
    }
        
    /**
     * Runs the install once the TSM service is up. All status changes happen in this listener and
     * its worker thread.
     */
    private class TSMServiceInstallConnected implements RHGServiceConnectedListener{

        @Override
        public void onServiceConnected(Object sender)
        {
            // The connected service, used here only to read the CPLC. The OTA command itself goes
            // through the rtsmService field.
            final RHGRTSMService service = (RHGRTSMService)sender;
            Log.i(tag, "Connected sei tsm service...");
            
            // 1 marks that the connection arrived before any remote work has started.
            installStatus = 1;
            try{
               
               // The CPLC read, the SP request and the OTA command all run on this new thread, off
               // the callback thread.
               Thread t = new Thread(new Runnable(){
                   public void run(){
                       try{
                           
                           Log.i(tag, "starting to install Applet...");
                           RHGData installData = new RHGData();
                           
                           byte[] cplc = service.retrieveCPLC();
                           byte[] sub_cplc = new byte[8];
                           // Copies 8 bytes starting at offset 10. For a 42-byte CPLC that is
                           // bytes 10 to 17. A CPLC shorter than 18 bytes makes arraycopy throw
                           // IndexOutOfBoundsException, which the catch below logs, setting
                           // installStatus to -3.
                           System.arraycopy(cplc, 10, sub_cplc, 0, 8);
                           
                           Log.d(tag, "Cplc is"+Encoder.bytesToString(cplc));
                           
                           seid = Encoder.bytesToString(sub_cplc);
                           
                           Log.d(tag, "se_id is"+seid);
                           
                           // Rebuilt on each run. collectInfo writes any message into reason,
                           // which is never read afterwards.
                           mobileNetInfo = new MobileNetInfo(context);
                           StringBuffer reason = new StringBuffer();
                           mobileNetInfo.collectInfo(reason);
                           
                           if (seid!=null && seid.length()>0)
                           {
                               MobileNetInfo.setSeid(seid);
                           }
                           
                           String esn = null;
                           if (esn!=null && esn.length()>0)
                           {
                               int esnLength = esn.length();
                               String esnTmp = null;
                               if (esnLength > 11) 
                               {
                                   esnTmp = esn.substring(esnLength - 11);
                               }
                                 
                               MobileNetInfo.setEsn(esnTmp); 

                           }
                           
                           
                           // The SEID is stored statically in MobileNetInfo before SpClient.init,
                           // so the SP request carries this card's identifier.
                           MobileNetInfo.setSeid(seid);
                           mobileNetInfo.setCardType(cardType);//設置默認卡類型
                           
                           
                           
                           // init must come before requestInstall, because the request takes no
                           // arguments and works from the URL, CPLC and device info given here.
                           SpClient.init(spUrl, cplc, mobileNetInfo);
                           SpResponseData spResponse = SpClient.requestInstall();

                           
                           // Set as soon as the SP call returns, before the response is checked,
                           // so 2 means "SP answered or returned nothing".
                           installStatus = 2;
                           
                           // With no SP data there is no caller or service ID for the OTA command,
                           // so the TSM handle is released and the status becomes -2.
                           if(spResponse == null)
                           {
                               Log.e(tag, "Failed to retrieve sp data.");
                               if(rtsmService != null)
                               {
                                   rtsmService.shutdown();
                                   rtsmService = null;
                               }
                               
                               installStatus = -2;
                               
                           }else
                           {
                               // The SP server's caller and service IDs decide which OTA command
                               // the TSM service runs.
                               installData.setFunctionCallerID(spResponse.getFunctionCallerId());
                               installData.setServiceID(spResponse.getServiceId());
                               
                               Log.i(tag, "setFunctionCallerID: "+installData.getFunctionCallerID());
                               Log.i(tag, "setServiceID: "+installData.getServiceID());
                               
                               // Called through the shared field. If another operation has
                               // replaced or cleared it meanwhile, the resulting exception is
                               // caught below.
                               boolean installSuccess = rtsmService.executeOTACmd(installData);
                               
                               
                               //關閉應用服務
                               Log.i(tag, "install Applet to ended...");
                               if(installSuccess){
                                   Log.i(tag, "Applet installed to succeed.");
                                   
                                   // Set before the TSM shutdown, so a poller can see 3 while the
                                   // handle is still being released.
                                   installStatus = 3;
                                   
                                   
                                   if (rtsmService != null)
                                   {
                                       rtsmService.shutdown();
                                   }
                                   rtsmService = null;
                              }else{
                                  Log.i(tag, "Applet installed to failed.");
                                  
                                  if (rtsmService != null)
                                  {
                                      rtsmService.shutdown();
                                  }
                                  rtsmService = null;
                                  
                                  // -3 means the SP server answered but the OTA command reported
                                  // failure.
                                  installStatus = -3;
                              }
                           }    
                                         
                      }catch(Exception e)
                      {
                              Log.e(tag, "Applet installed to failed,error msg: "+e.getMessage());
                              
                              // An exception here releases the handle and ends the install with
                              // installStatus -3.
                              installStatus = -3;
                              if(rtsmService != null )
                              {
                                  rtsmService.shutdown();                                                           
                                  rtsmService = null;
                              }
                      }
                   }
                   
               }); 
               t.start();
               
           }catch(final Exception e)
           {
               // Reached only if creating or starting the thread fails. Errors inside run are
               // handled by the inner catch.
               e.printStackTrace();
               String errorMsg = e.getMessage();
               if(errorMsg !=null && errorMsg.length()>0){
                   Log.d(tag, e.getMessage());
               }else{
                   Log.d(tag, "Error, maybe the parameter format error");
               }
               
               if (rtsmService != null)
               {
                   rtsmService.shutdown();
               }
               rtsmService = null;
           }

        }

        @Override
        public void exceptionCaught(Throwable throwable)
        {
            Log.e(tag, "Error messsg: "+throwable);
            String hintMsg = throwable.getMessage();
            // The toast is shown only when the throwable has a non-empty message. The handle is
            // released and installStatus becomes -3 in either case.
            if (hintMsg != null && hintMsg.length()>0)
            {
                Toast.makeText(context, "Failed to connect sei tsm serivce,error message: "+hintMsg, Toast.LENGTH_LONG).show();
            }
            if (rtsmService != null)
            {
                rtsmService.shutdown();
                rtsmService = null;
            }
            installStatus = -3;
            
        }
        
    }
    /**
     * Connects to TSM only to read the CPLC and derive seid. It makes no SP request and sends no
     * OTA command.
     */
    private class TSMServiceGetSEID implements RHGServiceConnectedListener{

        @Override
        public void onServiceConnected(Object sender)
        {
            final RHGRTSMService service = (RHGRTSMService)sender;
            Log.i(tag, "Connected sei tsm service...");
            
            try{
               
               Thread t = new Thread(new Runnable(){
                   public void run(){
                       try{
                           // Set inside the worker, so seidStatus can still be -1 for a short time
                           // after the callback has already run.
                           seidStatus = 1;
                           Log.i(tag, "starting to install Applet...");
                           RHGData installData = new RHGData();
                           
                           byte[] cplc = service.retrieveCPLC();
                           byte[] sub_cplc = new byte[8];
                           // Same 8-byte slice from offset 10 as the install path. A CPLC shorter
                           // than 18 bytes throws, and the catch below sets seidStatus to -3.
                           System.arraycopy(cplc, 10, sub_cplc, 0, 8);
                           
                           Log.d(tag, "Cplc is"+Encoder.bytesToString(cplc));
                           
                           seid = Encoder.bytesToString(sub_cplc);
                           
                           Log.d(tag, "se_id is"+seid);
                           
                           // 2 is set before the handle is released. An exception anywhere before
                           // this ends the detection with -3.
                           seidStatus =2;
                           
                           if(rtsmService!=null)
                           {
                               rtsmService.shutdown();
                               rtsmService = null;
                           }
                                         
                      }catch(Exception e)
                      {
                              Log.e(tag, "Applet installed to failed,error msg: "+e.getMessage());
                              
                              seidStatus = -3;
                              if(rtsmService != null )
                              {
                                  rtsmService.shutdown();                                                           
                                  rtsmService = null;
                              }
                      }
                   }
                   
               }); 
               t.start();
               
           }catch(final Exception e)
           {
               e.printStackTrace();
               String errorMsg = e.getMessage();
               if(errorMsg !=null && errorMsg.length()>0){
                   Log.d(tag, e.getMessage());
               }else{
                   Log.d(tag, "Error, maybe the parameter format error");
               }
               
               if (rtsmService != null)
               {
                   rtsmService.shutdown();
               }
               rtsmService = null;
           }

        }

        @Override
        public void exceptionCaught(Throwable throwable)
        {
            Log.e(tag, "Error messsg: "+throwable);
            String hintMsg = throwable.getMessage();
            // The handle is released whatever the message. seidStatus stays -1.
            if (hintMsg != null && hintMsg.length()>0)
            {
                Toast.makeText(context, "Failed to connect sei tsm serivce,error message: "+hintMsg, Toast.LENGTH_LONG).show();
            }
            if (rtsmService != null)
            {
                rtsmService.shutdown();
                rtsmService = null;
            }
            
        }
        
    }
    /**
     * Same sequence as the install listener, but it asks the SP server for a delete and writes
     * deleteStatus.
     */
    private class TSMServiceDeleteConnected implements RHGServiceConnectedListener{

        @Override
        public void onServiceConnected(Object sender)
        {
            final RHGRTSMService service = (RHGRTSMService)sender;
            Log.i(tag, "Connected sei tsm service...");
            
            try{
               // Set before the worker starts, so 1 means connected even if the thread fails to
               // start.
               deleteStatus = 1;
               
               Thread t = new Thread(new Runnable(){
                   public void run(){
                       try{
                           
                           Log.i(tag, "starting to delete Applet...");
                           RHGData deleteData = new RHGData();
                           
                           byte[] cplc = service.retrieveCPLC();
                           byte[] sub_cplc = new byte[8];
                           // A CPLC shorter than 18 bytes throws here and deleteStatus becomes
                           // -3.
                           System.arraycopy(cplc, 10, sub_cplc, 0, 8);
                           
                           Log.d(tag, "Cplc is"+Encoder.bytesToString(cplc));
                           
                           seid = Encoder.bytesToString(sub_cplc);
                           
                           Log.d(tag, "se_id is"+seid);
                           
                           mobileNetInfo = new MobileNetInfo(context);
                           StringBuffer reason = new StringBuffer();
                           mobileNetInfo.collectInfo(reason);
                           
                           if (seid!=null && seid.length()>0)
                           {
                               MobileNetInfo.setSeid(seid);
                           }
                           
                           String esn = null;
                           if (esn!=null && esn.length()>0)
                           {
                               int esnLength = esn.length();
                               String esnTmp = null;
                               if (esnLength > 11) 
                               {
                                   esnTmp = esn.substring(esnLength - 11);
                               }
                                 
                               MobileNetInfo.setEsn(esnTmp); 

                           }
                           
                           
                           MobileNetInfo.setSeid(seid);
                           mobileNetInfo.setCardType(cardType);//設置默認卡類型
         
                           // SpClient keeps the state from this init for the argument-free
                           // requestDelete call that follows.
                           SpClient.init(spUrl, cplc, mobileNetInfo);
                           SpResponseData spResponse = SpClient.requestDelete();
                           
                           // Set before the null check, so 2 only means the SP call has returned.
                           deleteStatus = 2;
                           
                           if(spResponse == null)
                           {
                               Log.e(tag, "Failed to retrieve sp data.");
                               if(rtsmService != null)
                               {
                                   rtsmService.shutdown();
                                   rtsmService = null;
                               }
                               
                               // No SP data means no IDs for the OTA delete, so the handle is
                               // dropped first and the status becomes -2.
                               deleteStatus = -2;
                               
                           }else
                           {
                               deleteData.setFunctionCallerID(spResponse.getFunctionCallerId());
                               deleteData.setServiceID(spResponse.getServiceId());
                               
                               Log.i(tag, "setFunctionCallerID: "+deleteData.getFunctionCallerID());
                               Log.i(tag, "setServiceID: "+deleteData.getServiceID());
                               
                               // Runs through the shared field. If it has been cleared, the
                               // exception lands in the catch below, which sets deleteStatus -3.
                               boolean deleteSuccess = rtsmService.executeOTACmd(deleteData);
                               
                               
                               //關閉應用服務
                               Log.i(tag, "delete Applet to ended...");
                               if(deleteSuccess){
                                   Log.i(tag, "Applet delete  succeed.");
                                   
                                   if (rtsmService != null)
                                   {
                                       rtsmService.shutdown();
                                   }
                                   rtsmService = null;
                                   // Unlike install, 3 is set only after the TSM handle has been
                                   // released.
                                   deleteStatus = 3;
                              }else{
                                  Log.i(tag, "Applet delete  failed.");
                                  
                                  if (rtsmService != null)
                                  {
                                      rtsmService.shutdown();
                                  }
                                  rtsmService = null;
                                  
                                  deleteStatus = -3;
                              }
                           } 
                      }catch(Exception e)
                      {
                              Log.e(tag, "Applet delete to failed,error msg: "+e.getMessage());
                              deleteStatus = -3;
                              if(rtsmService!=null){
                                  rtsmService.shutdown();
                                  rtsmService = null;
                              }
                      }
                   }
                   
               }); 
               t.start();
               
           }catch(final Exception e)
           {
               e.printStackTrace();
               String errorMsg = e.getMessage();
               if(errorMsg !=null && errorMsg.length()>0){
                   Log.d(tag, e.getMessage());
               }else{
                   Log.d(tag, "Error, maybe the parameter format error");
               }
               
               if (rtsmService != null)
               {
                   rtsmService.shutdown();
               }
               rtsmService = null;
           }

        }

        @Override
        public void exceptionCaught(Throwable throwable)
        {
            Log.e(tag, "Error messsg: "+throwable);
            String hintMsg = throwable.getMessage();
            // The handle is released and deleteStatus becomes -3 whatever the message.
            if (hintMsg != null && hintMsg.length()>0)
            {
                Toast.makeText(context, "Failed to connect sei tsm serivce,error message: "+hintMsg, Toast.LENGTH_LONG).show();
            }
            if (rtsmService != null)
            {
                rtsmService.shutdown();
                rtsmService = null;
            }
            deleteStatus = -3;
            
        }
        
    }
    
    /**
     * Same CPLC, device-info and SP flow as install, but it calls requestLock. Success and failure
     * are both only logged and update no status field.
     */
    private class TSMServiceLockConnected implements RHGServiceConnectedListener{

        @Override
        public void onServiceConnected(Object sender)
        {
            final RHGRTSMService service = (RHGRTSMService)sender;
            Log.i(tag, "Connected sei tsm service...");
            
            try{
               
               Thread t = new Thread(new Runnable(){
                   public void run(){
                       try{
                           
                           Log.i(tag, "starting to install Applet...");
                           RHGData installData = new RHGData();
                           
                           byte[] cplc = service.retrieveCPLC();
                           byte[] sub_cplc = new byte[8];
                           // Same 8-byte slice from offset 10. A short CPLC throws and the catch
                           // below only logs it.
                           System.arraycopy(cplc, 10, sub_cplc, 0, 8);
                           
                           Log.d(tag, "Cplc is"+Encoder.bytesToString(cplc));
                           
                           seid = Encoder.bytesToString(sub_cplc);
                           
                           Log.d(tag, "se_id is"+seid);
                           
                           mobileNetInfo = new MobileNetInfo(context);
                           StringBuffer reason = new StringBuffer();
                           mobileNetInfo.collectInfo(reason);
                           
                           if (seid!=null && seid.length()>0)
                           {
                               MobileNetInfo.setSeid(seid);
                           }
                           
                           String esn = null;
                           if (esn!=null && esn.length()>0)
                           {
                               int esnLength = esn.length();
                               String esnTmp = null;
                               if (esnLength > 11) 
                               {
                                   esnTmp = esn.substring(esnLength - 11);
                               }
                                 
                               MobileNetInfo.setEsn(esnTmp); 

                           }
                           
                           
                           MobileNetInfo.setSeid(seid);
                           mobileNetInfo.setCardType(cardType);//設置默認卡類型
         
                           // init comes first, so requestLock uses this run's URL, CPLC and device
                           // info.
                           SpClient.init(spUrl, cplc, mobileNetInfo);
                           SpResponseData spResponse = SpClient.requestLock();
                           
                           // A null response releases the TSM handle without running any OTA
                           // command.
                           if(spResponse == null)
                           {
                               Log.e(tag, "Failed to retrieve sp data.");
                               if(rtsmService != null)
                               {
                                   rtsmService.shutdown();
                                   rtsmService = null;
                               }
                               
                           }else
                           {
                               installData.setFunctionCallerID(spResponse.getFunctionCallerId());
                               installData.setServiceID(spResponse.getServiceId());
                               
                               Log.i(tag, "setFunctionCallerID: "+installData.getFunctionCallerID());
                               Log.i(tag, "setServiceID: "+installData.getServiceID());
                               
                               // The OTA command built from the SP response performs the lock. Its
                               // result only picks which message is logged.
                               boolean installSuccess = rtsmService.executeOTACmd(installData);
                               
                               
                               //關閉應用服務
                               Log.i(tag, "install Applet to ended...");
                               if(installSuccess){
                                   Log.i(tag, "Applet installed to succeed.");
                                   
                                   if (rtsmService != null)
                                   {
                                       rtsmService.shutdown();
                                   }
                                   rtsmService = null;
                              }else{
                                  Log.i(tag, "Applet installed to failed.");
                                  
                                  if (rtsmService != null)
                                  {
                                      rtsmService.shutdown();
                                  }
                                  rtsmService = null;
                                  
                              }
                           }    
                                         
                      }catch(Exception e)
                      {
                              Log.e(tag, "Applet installed to failed,error msg: "+e.getMessage());
                              
                              if(rtsmService != null )
                              {
                                  rtsmService.shutdown();                                                           
                                  rtsmService = null;
                              }
                      }
                   }
                   
               }); 
               t.start();
               
           }catch(final Exception e)
           {
               e.printStackTrace();
               String errorMsg = e.getMessage();
               if(errorMsg !=null && errorMsg.length()>0){
                   Log.d(tag, e.getMessage());
               }else{
                   Log.d(tag, "Error, maybe the parameter format error");
               }
               
               if (rtsmService != null)
               {
                   rtsmService.shutdown();
               }
               rtsmService = null;
           }

        }

        @Override
        public void exceptionCaught(Throwable throwable)
        {
            Log.e(tag, "Error messsg: "+throwable);
            String hintMsg = throwable.getMessage();
            // The handle is released whatever the message.
            if (hintMsg != null && hintMsg.length()>0)
            {
                Toast.makeText(context, "Failed to connect sei tsm serivce,error message: "+hintMsg, Toast.LENGTH_LONG).show();
            }
            if (rtsmService != null)
            {
                rtsmService.shutdown();
                rtsmService = null;
            }
            
        }
    }
    
    /**
     * Mirror of the lock listener, but it calls requestUnlock. The outcome is only logged.
     */
    private class TSMServiceUnLockConnected implements RHGServiceConnectedListener{

        @Override
        public void onServiceConnected(Object sender)
        {
            final RHGRTSMService service = (RHGRTSMService)sender;
            Log.i(tag, "Connected sei tsm service...");
            
            try{
               
               Thread t = new Thread(new Runnable(){
                   public void run(){
                       try{
                           
                           Log.i(tag, "starting to install Applet...");
                           RHGData installData = new RHGData();
                           
                           byte[] cplc = service.retrieveCPLC();
                           byte[] sub_cplc = new byte[8];
                           // A CPLC shorter than 18 bytes makes arraycopy throw, and the catch
                           // below logs it.
                           System.arraycopy(cplc, 10, sub_cplc, 0, 8);
                           
                           Log.d(tag, "Cplc is"+Encoder.bytesToString(cplc));
                           
                           seid = Encoder.bytesToString(sub_cplc);
                           
                           Log.d(tag, "se_id is"+seid);
                           
                           mobileNetInfo = new MobileNetInfo(context);
                           StringBuffer reason = new StringBuffer();
                           mobileNetInfo.collectInfo(reason);
                           
                           if (seid!=null && seid.length()>0)
                           {
                               MobileNetInfo.setSeid(seid);
                           }
                           
                           String esn =null;
                           if (esn!=null && esn.length()>0)
                           {
                               int esnLength = esn.length();
                               String esnTmp = null;
                               if (esnLength > 11) 
                               {
                                   esnTmp = esn.substring(esnLength - 11);
                               }
                                 
                               MobileNetInfo.setEsn(esnTmp); 

                           }
                           
                           
                           MobileNetInfo.setSeid(seid);
                           mobileNetInfo.setCardType(cardType);//設置默認卡類型
         
                           // Must precede requestUnlock, which works from the state set here.
                           SpClient.init(spUrl, cplc, mobileNetInfo);
                           SpResponseData spResponse = SpClient.requestUnlock();
                           
                           // A missing SP response releases the handle and skips the OTA command.
                           if(spResponse == null)
                           {
                               Log.e(tag, "Failed to retrieve sp data.");
                               if(rtsmService != null)
                               {
                                   rtsmService.shutdown();
                                   rtsmService = null;
                               }
                               
                           }else
                           {
                               installData.setFunctionCallerID(spResponse.getFunctionCallerId());
                               installData.setServiceID(spResponse.getServiceId());
                               
                               Log.i(tag, "setFunctionCallerID: "+installData.getFunctionCallerID());
                               Log.i(tag, "setServiceID: "+installData.getServiceID());
                               
                               // Runs the unlock command from the SP IDs through the shared
                               // rtsmService field.
                               boolean installSuccess = rtsmService.executeOTACmd(installData);
                               
                               
                               //關閉應用服務
                               Log.i(tag, "install Applet to ended...");
                               if(installSuccess){
                                   Log.i(tag, "Applet installed to succeed.");
                                   
                                   if (rtsmService != null)
                                   {
                                       rtsmService.shutdown();
                                   }
                                   rtsmService = null;
                              }else{
                                  Log.i(tag, "Applet installed to failed.");
                                  
                                  if (rtsmService != null)
                                  {
                                      rtsmService.shutdown();
                                  }
                                  rtsmService = null;
                              }
                           }    
                                         
                      }catch(Exception e)
                      {
                              Log.e(tag, "Applet installed to failed,error msg: "+e.getMessage());
                              
                              if(rtsmService != null )
                              {
                                  rtsmService.shutdown();                                                           
                                  rtsmService = null;
                              }
                      }
                   }
                   
               }); 
               t.start();
               
           }catch(final Exception e)
           {
               e.printStackTrace();
               String errorMsg = e.getMessage();
               if(errorMsg !=null && errorMsg.length()>0){
                   Log.d(tag, e.getMessage());
               }else{
                   Log.d(tag, "Error, maybe the parameter format error");
               }
               
               if (rtsmService != null)
               {
                   rtsmService.shutdown();
               }
               rtsmService = null;
           }

        }

        @Override
        public void exceptionCaught(Throwable throwable)
        {
            Log.e(tag, "Error messsg: "+throwable);
            String hintMsg = throwable.getMessage();
            // The handle is released whatever the message.
            if (hintMsg != null && hintMsg.length()>0)
            {
                Toast.makeText(context, "Failed to connect sei tsm serivce,error message: "+hintMsg, Toast.LENGTH_LONG).show();
            }
            if (rtsmService != null)
            {
                rtsmService.shutdown();
                rtsmService = null;
            }
            
        }
    }
    
    /**
     * Runs only if and when the garbage collector finalizes this object, so explicit shutdown
     * calls should not rely on it.
     */
    @Override
    protected  void finalize()
    {  
       Log.d(tag,"begin to closeCard!  ");

       shutdown();
    }
    
    /**
     * Releases both handles and clears them. Each one is null-checked, so repeated calls are
     * harmless.
     */
    public void shutdown()
    {  
       Log.d(tag,"begin to shutdown!  ");

       if (seConnection!=null)
       {
           seConnection.shutdown();
           seConnection = null;
       }
       
       if (rtsmService != null)
       {
           // A worker still running will then find rtsmService null, and its own catch handles the
           // failure.
           rtsmService.shutdown();
           rtsmService = null;
       }
       
    }

    
/**
 * 安装RHGTSMServiceAPK
 */
   public void installTSMServiceApk(String destPath){
       try {
           // Any failure is only printed, so the caller gets no sign that the install did not
           // happen.
           TSMUtil.installRHGTSMServiceAPK(destPath);
       } catch (Exception e) {
           e.printStackTrace();
       }
   }
   
    /**
     * 检查是否支持SE
     */
    public boolean isEseSupported(){
        try {
            // If this check throws, the exception is printed and SE is reported as unsupported.
            boolean isSupported = TSMUtil.isSESupported(context);
            Log.i(tag, "Retrieved SE support state: " + isSupported);
            if (!isSupported) {
                Log.i(tag, "Rom version is not supported...."
                        + isSupported);
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * 检查TsmServicStr是否存在
     */
    public boolean isTSMServiceAPKExist(){
        // The result is returned unchanged. Absence is only logged.
        boolean b = TSMUtil.isTSMServiceAPKExist(context);
        if(!b){
            Log.i(tag, "APK isn't installed.");
        }
        return b;
    }
    
    //==========以下为设置默认卡相关函数==============

    CardService cardService = null;
    /**
     * Starts false and changes only in cardServiceConnection, so it reflects the binding and not
     * any card state.
     */
    boolean connected =false;
    
    public void ConnectNXPService(Activity self)
    {
        Log.d(tag, "before bindservice");
        // Binds by action string alone. The card service's interface comes back later in
        // cardServiceConnection.
        Intent intent = new Intent("com.snowballtech.walletservice.ICardService");
        // BIND_AUTO_CREATE starts the service if needed. cardService stays null until
        // onServiceConnected, so default-card calls made right after this return -100.
        self.bindService(intent, cardServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d(tag, "after bindservice");
    }
    
    public void disconnectNXPService(Activity self)
    {
        Log.d(tag, "before unbindService");
        // Android throws IllegalArgumentException when this connection is not currently bound, so
        // call this only after ConnectNXPService.
        self.unbindService(cardServiceConnection);
        Log.d(tag, "after unbindService");
    }
    
    /**
     * Kept as one final instance because Android requires unbindService to receive the same
     * ServiceConnection that was passed to bindService.
     */
    public final ServiceConnection cardServiceConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // asInterface wraps the binder in a proxy. Every default-card method waits for this
            // assignment.
            cardService = CardServiceStub.asInterface(service);
            Log.d(tag, "serviceConnect is exist!");
            connected = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.d(tag, "disconnect service!");
            // After a disconnect, all default-card methods return -100 until the service
            // reconnects.
            cardService = null;
            connected = false;
        }
        
    };
    
    /**
     * Returns -100 with a note in reason when not bound, -1 with the exception text when the call
     * fails, and otherwise the service's own value for Constants.APPLICATION_AID_16.
     */
    public int isDefaultCard(String physicalAid, StringBuffer reason)
    {
        int defaultCard = -1;
        if (cardService == null)
        {
            int rtn = -100;
            reason.append("cardService is null!");
            return rtn;
        }
        try
        {
            defaultCard = cardService.isDefaultCard(Constants.APPLICATION_AID_16);
        }
        catch (Exception e)
        {
            defaultCard = -1;
            e.printStackTrace();
            reason.append(e.toString());
            return defaultCard;
        }
        return defaultCard;
    }
   
    /**
     * Same return scheme as isDefaultCard: -100 unbound, -1 on exception, otherwise the service's
     * result for Constants.APPLICATION_AID_16.
     */
    public int setDefaultCard(String physicalAid, StringBuffer reason)
    {
        int settingCard = -1;
        if (cardService == null)
        {
            int rtn = -100;
            reason.append("cardService is null!");
            return rtn;
        }
        try
        {
            settingCard = cardService.setDefaultCard(Constants.APPLICATION_AID_16);
        }
        catch (Exception e)
        {
            settingCard = -1;
            e.printStackTrace();
            reason.append(e.toString());
            return settingCard;
        }
        return settingCard;
    }
    
    /**
     * 判断当前是否存在默认卡
     * @param reason
     * @return 1,存在；0,不存在；
     */
    public int isExistDefaultCard(StringBuffer reason)
    {
        int isExistDefaultCard = -1;
        // Three slots for the service to fill. Only the first slot decides the result.
        String[] cardAids = new String[3];
        
        if (cardService == null)
        {
            int rtn = -100;
            reason.append("cardService is null!");
            return rtn;
        }
        
        try
        {
            // The service's return code is overwritten on the next line, so only whether slot 0
            // was filled counts. For example, a filled first slot gives 1 and an empty one gives
            // 0.
            isExistDefaultCard = cardService.getDefaultCard(cardAids);
            isExistDefaultCard = cardAids[0] !=null?1:0;
        }
        catch (RemoteException e)
        {
            // Only RemoteException is caught here. Any other exception from the service propagates
            // to the caller.
            isExistDefaultCard = -1;
            reason.append(e.toString());
            e.printStackTrace();
        }
        
       return isExistDefaultCard;
    }

}
