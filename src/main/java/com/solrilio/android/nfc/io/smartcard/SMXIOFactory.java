/*
 * Chooses and builds the Android secure-element IO for basic or logical channels, based on which
 * secure-element service packages are installed. Each getter first runs isSmartIOV24, which scans
 * installed package names. If a vendor service is present, the version from retrieveServiceAPKVer
 * selects the 4.1.2, the 3.1.0 or the fallback factory; otherwise the OMA factories are used. The
 * getOMA methods skip detection and always use the OMA factories. The capability queries read the
 * same package names and service versions, and no state is kept between calls.
 */
package com.solrilio.android.nfc.io.smartcard;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cmb.shield.InstallDex;

import java.util.List;

/**
 * 获取安全元件工厂类
 */
public class SMXIOFactory {
    static {
        InstallDex.stub();
    }

    private static String TAG = "SMXIOFactory";
    /**
     * Matched as a substring of installed package names, so it also matches OMA_SERVICE_PACKAGE,
     * which begins with it.
     */
    private static String OMA_PACKAGE = "org.simalliance.openmobileapi";
    /**对于NXP设备*/
    private static String NXP_NFCEE_PACKAGE = "com.ralvelor.nfceeapi";//NXP设备安全NFC服务apk
    private static String TAG_LOG = "SMXIOFactory";
    /**
     * NXP_NFCEE_PACKAGE is a prefix of this name, so substring checks that test NXP_NFCEE_PACKAGE
     * first already match this package. This constant also names the package whose version
     * retrieveServiceAPKVer reads.
     */
    private static String NXP_SERVICE_PACKAGE = "com.ralvelor.nfceeapi.service";//NXP设备安全服务APK

    /**
     * Compared case-insensitively with the service version after any "_" suffix is cut, so
     * "4.1.2_b7" selects the 4.1.2 factories.
     */
    private static String NXP_410_VERSION = "4.1.2";
    private static String NXP_310_VERSION = "3.1.0";
    public static String SE_TYPE_ESE = "eSE";
    public static String SE_TYPE_SIM = "SIM";
    /**
     * isLogicalChannelSupported treats a standard service whose version name equals this value as
     * basic-channel only. Unlike the vendor version, no "_" suffix is removed before the
     * comparison.
     */
    private static String STANDARD_SERVICE_VERSION = "2.3.2";
    /**对于非NXP设备*///内置安全NFC服务apk
    private static String OMA_SERVICE_PACKAGE = "org.simalliance.openmobileapi.service";//内置安全服务APK

    /**
     * A vendor service version equal to this value after the suffix cut marks the device as
     * basic-channel only.
     */
    private static String NXP_BASIC_VERSION = "2.4.0";

    /**获取安全元件IO，使用Basic channel
     throw 
     **/
    public static AndroidSmartIO getBasicChannelIO(Context context,
                                                   RFCSMXIOListener smxioListner, boolean isRetry) throws Exception {
        // isRetry reaches only the vendor factories; the OMA branch below receives just the
        // context and the listener.
        AndroidSmartIO retObj = null;
        boolean isSmartIOV24 = isSmartIOV24(context);
        if (isSmartIOV24) {
            Log.i(TAG, "V2.4 smart io.");
            String apkVersionName = "";
            apkVersionName = retrieveServiceAPKVer(context);
            // 4.1.2 and 3.1.0 each have their own factory. Any other version falls to the lib1.3
            // gp2.1 factory, including the default from retrieveServiceAPKVer when only
            // NXP_NFCEE_PACKAGE is installed.
            if (NXP_410_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 410 basic channel.");
                retObj = NxpV410SmartIOFactory.createBasicChannelIO(context, smxioListner, isRetry);
            } else if (NXP_310_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 310 basic channel.");
                retObj = NxpV310SmartIOFactory.createBasicChannelIO(context, smxioListner, isRetry);
            } else {
                Log.i(TAG, "Create NXP lib1.3 gp2.1 basic channel.");
                retObj = NxpLib13Gp21SmartIOFactory.createBasicChannelIO(context, smxioListner, isRetry);
            }
        } else {
            Log.i(TAG, "V2.3 smart io.");
            retObj = OmaBasicSmartIOFactory.createBasicChannelIO(context, smxioListner);
        }
        return retObj;
    }

    /**获取基本通道
     * @param smxioListner 安全元件回调
     * throw the exception.
     **/
    public static AndroidSmartIO getBasicChannelIO(Context context,
                                                   RFCSMXIOListener smxioListner) throws Exception {

        AndroidSmartIO retObj = null;
        // Same dispatch as the isRetry overload, but every factory is called with only the context
        // and the listener.
        boolean isSmartIOV24 = isSmartIOV24(context);
        if (isSmartIOV24) {
            Log.i(TAG, "V2.4 smart io.");
            String apkVersionName = "";
            apkVersionName = retrieveServiceAPKVer(context);
            if (NXP_410_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 410 basic channel.");
                retObj = NxpV410SmartIOFactory.createBasicChannelIO(context, smxioListner);
            } else if (NXP_310_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 310 basic channel.");
                retObj = NxpV310SmartIOFactory.createBasicChannelIO(context, smxioListner);
            } else {
                Log.i(TAG, "Create NXP lib1.3 gp2.1 basic channel.");
                retObj = NxpLib13Gp21SmartIOFactory.createBasicChannelIO(context, smxioListner);
            }
        } else {
            Log.i(TAG, "V2.3 smart io.");
            retObj = OmaBasicSmartIOFactory.createBasicChannelIO(context, smxioListner);
        }
        return retObj;
    }

    /**获取安全元件IO，使用basic channel.*/
    public static AndroidSmartIO getBasicChannelIO(Context context,
                                                   String reader, RFCSMXIOListener smxioListner) throws Exception {

        AndroidSmartIO retObj = null;
        // reader is passed only to the OMA factory; the vendor factories are not given it.
        boolean isSmartIOV24 = isSmartIOV24(context);
        if (isSmartIOV24) {
            Log.i(TAG, "V2.4 smart io.");
            String apkVersionName = "";
            apkVersionName = retrieveServiceAPKVer(context);
            if (NXP_410_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 410 basic channel.");
                retObj = NxpV410SmartIOFactory.createBasicChannelIO(context, smxioListner);
            } else if (NXP_310_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 310 basic channel.");
                retObj = NxpV310SmartIOFactory.createBasicChannelIO(context, smxioListner);
            } else {
                Log.i(TAG, "Create NXP lib1.3 gp2.1 basic channel.");
                retObj = NxpLib13Gp21SmartIOFactory.createBasicChannelIO(context, smxioListner);
            }
        } else {
            Log.i(TAG, "V2.3 smart io.");
            retObj = OmaBasicSmartIOFactory.createBasicChannelIO(context, reader, smxioListner);
        }

        return retObj;
    }
    
    /**获取安全元件IO，使用basic channel.
     * @param aid the aid.
     * throw exception.
     * */
    public static AndroidSmartIO getBasicChannelIO(Context context,
                                                   byte[] aid, RFCSMXIOListener smxioListner) throws Exception {
      
        AndroidSmartIO retObj = null;
        // aid is passed to every branch, so whichever factory is chosen receives it.
        boolean isSmartIOV24 = isSmartIOV24(context);
        if (isSmartIOV24) {
            Log.i(TAG, "V2.4 smart io.");
            String apkVersionName = "";
            apkVersionName = retrieveServiceAPKVer(context);
            if (NXP_410_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 410 basic channel.");
                retObj = NxpV410SmartIOFactory.createBasicChannelIO(context, aid, smxioListner);
            } else if (NXP_310_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 310 basic channel.");
                retObj = NxpV310SmartIOFactory.createBasicChannelIO(context, aid, smxioListner);
            } else {
                Log.i(TAG, "Create NXP lib1.3 gp2.1 basic channel.");
                retObj = NxpLib13Gp21SmartIOFactory.createBasicChannelIO(context, aid, smxioListner);
            }
        } else {
            Log.i(TAG, "V2.3 smart io.");
            retObj = OmaBasicSmartIOFactory.createBasicChannelIO(context, aid, smxioListner);
        }
       
        return retObj;
    }
    
    /**获取安全元件IO，使用logical channel.
     * 
     * @param aid the aid. 
     * @param smxioListner 回调
     * throw exception
     * */
    public static AndroidSmartIO getLogicalChannelIO(Context context,
                                                     byte[] aid, RFCSMXIOListener smxioListner) throws Exception {

        AndroidSmartIO retObj = null;
        // Same detection as the basic getters; the fallback vendor branch below uses the separate
        // logical-channel factory.
        boolean isSmartIOV24 = isSmartIOV24(context);
        if (isSmartIOV24) {
            Log.i(TAG, "V2.4 smart io.");
            String apkVersionName = "";
            apkVersionName = retrieveServiceAPKVer(context);
            if (NXP_410_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 410 logical channel.");
                retObj = NxpV410SmartIOFactory.createLogicalChannelIO(context, aid, smxioListner);
            } else if (NXP_310_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 310 logical channel.");
                retObj = NxpV310SmartIOFactory.createLogicalChannelIO(context, aid, smxioListner);
            } else {
                Log.i(TAG, "Create NXP lib1.3 gp2.1 logical channel.");
                retObj = NxpLib13Gp21LogicalSmartIOFactory.createLogicalChannelIO(context, aid,
                        smxioListner);
            }
        } else {
            Log.i(TAG, "V2.3 smart io.");
            retObj = OmaLogicalSmartIOFactory.createLogicalChannelIO(context, aid, smxioListner);
        }

        return retObj;
    }

    /**获取安全元件IO，使用logical channel.
     * @param aid the aid. 
     * @param reader the sercurity eldement.
     * 
     * throw the exception.
     * */
    public static AndroidSmartIO getLogicalChannelIO(Context context,
                                                     byte[] aid, String reader, RFCSMXIOListener smxioListner) throws Exception {

        AndroidSmartIO retObj = null;
        // Same as the three-argument logical getter, except that reader is handed only to the OMA
        // factory.
        boolean isSmartIOV24 = isSmartIOV24(context);
        if (isSmartIOV24) {
            Log.i(TAG, "V2.4 smart io.");
            String apkVersionName = "";
            apkVersionName = retrieveServiceAPKVer(context);
            if (NXP_410_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 410 logical channel.");
                retObj = NxpV410SmartIOFactory.createLogicalChannelIO(context, aid, smxioListner);
            } else if (NXP_310_VERSION.equalsIgnoreCase(apkVersionName)) {
                Log.i(TAG, "Create NXP 310 logical channel.");
                retObj = NxpV310SmartIOFactory.createLogicalChannelIO(context, aid, smxioListner);
            } else {
                Log.i(TAG, "Create NXP lib1.3 gp2.1 logical channel.");
                retObj = NxpLib13Gp21LogicalSmartIOFactory.createLogicalChannelIO(context, aid,
                        smxioListner);
            }
        } else {
            Log.i(TAG, "V2.3 smart io.");
            retObj = OmaLogicalSmartIOFactory.createLogicalChannelIO(context, aid, reader, smxioListner);
        }

        return retObj;
    }

    /**获取OMA的安全元件IO,使用basic channel*/
    public static AndroidSmartIO getOMABasicChannelIO(Context context,
                                                    RFCSMXIOListener smxioListner) throws Exception {

        Log.i(TAG, "Retrieving to OMA basic channel...");
        AndroidSmartIO retObj = null;
        // No package detection here, so the OMA factory is used even on a device that has a vendor
        // service installed.
        retObj = OmaBasicSmartIOFactory.createBasicChannelIO(context, smxioListner);

        return retObj;
    }

    /**获取OMA的安全元件IO,使用logical channel*/
    public static AndroidSmartIO getOMALogicalChannelIO(Context context,
                                                        byte[] aid, RFCSMXIOListener smxioListner) throws Exception {

        Log.i(TAG, "Retrieving to OMA logical channel...");
        AndroidSmartIO retObj = null;
        // No detection here either, so the OMA logical factory is used whatever services are
        // installed.
        retObj = OmaLogicalSmartIOFactory.createLogicalChannelIO(context, aid, smxioListner);

        return retObj;
    }


    /** 判断当前设备是否支持安全元件（安全元件器可用） */
    public static boolean isSESupported(Context context) {

        // Walks the installed packages and stops at the first name containing any of the three
        // package strings; if none matches, the result is false. Because matching uses indexOf,
        // OMA_SERVICE_PACKAGE is found through its OMA_PACKAGE prefix.
        boolean isSMIEnable = false;
        PackageManager pkgManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pkgManager.getInstalledPackages(0);
        PackageInfo pkginfo = null;
        for (int i = 0; i < packageInfos.size(); i++) {
            pkginfo = packageInfos.get(i);
            if (pkginfo.packageName.indexOf(NXP_NFCEE_PACKAGE) != -1) {
                Log.i(TAG, "Retrieve v2.4 smart io.");
                isSMIEnable = true;
                break;
            } else if (pkginfo.packageName.indexOf(NXP_SERVICE_PACKAGE) != -1) {
                Log.i(TAG, "Retrieve v2.4 smart io.");
                isSMIEnable = true;
                break;
            } else if (pkginfo.packageName.indexOf(OMA_PACKAGE) != -1) {
                Log.i(TAG, "Retrieve v2.4 smart io.");
                isSMIEnable = true;
                break;
            }
        }

        return isSMIEnable;
    }

    /**是否OMA*/
    public static boolean isSmartIOV23(Context context) {

        // True when any installed package name contains OMA_PACKAGE, whether or not a vendor
        // service is also present, so it can be true together with isSmartIOV24.
        boolean isSMI23 = false;
        PackageManager pkgManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pkgManager.getInstalledPackages(0);
        PackageInfo pkginfo = null;
        for (int i = 0; i < packageInfos.size(); i++) {
            pkginfo = packageInfos.get(i);
            if (pkginfo.packageName.indexOf(OMA_PACKAGE) != -1) {
                Log.i(TAG, "Retrieve v2.3 smart io.");
                isSMI23 = true;
                break;
            }
        }

        return isSMI23;
    }
    
    /**是否OMA 2.4*/
    public static boolean isSmartIOV24(Context context) {

        // True when any package name contains NXP_NFCEE_PACKAGE or NXP_SERVICE_PACKAGE, and the
        // getters use this to choose vendor over OMA factories. A device with only the NFCEE
        // package still passes; retrieveServiceAPKVer then finds no service version.
        boolean isSMI24 = false;
        PackageManager pkgManager = context.getPackageManager();
        List<PackageInfo> packageInfos = pkgManager.getInstalledPackages(0);
        PackageInfo pkginfo = null;
        for (int i = 0; i < packageInfos.size(); i++) {
            pkginfo = packageInfos.get(i);
            if (pkginfo.packageName.indexOf(NXP_NFCEE_PACKAGE) != -1) {
                Log.i(TAG, "Retrieve v2.4 smart io.");
                isSMI24 = true;
                break;
            } else if (pkginfo.packageName.indexOf(NXP_SERVICE_PACKAGE) != -1) {
                Log.i(TAG, "Retrieve v2.4 smart io.");
                isSMI24 = true;
                break;
            }

        }

        return isSMI24;
    }

    /**是否支持逻辑通道*/
    public static boolean isLogicalChannelSupported(Context context) {
        // Logical channels count as supported only when neither check flags a basic-only service.
        // For example, vendor version "2.4.0_x" cuts to "2.4.0" and gives false, and standard
        // version "2.3.2" also gives false. With neither service installed, neither version
        // matches, so the result is true.
        boolean isNXPBaseic = isNXPBaseicChannel(context);
        boolean isStandardBasic = isStandardBasicChannel(context);
        Log.i(TAG, "Retrieve isNXPBaseic: " + isNXPBaseic + " isStandardBasic: " + isStandardBasic);
        boolean isEnabled = false;
        if (!isNXPBaseic && !isStandardBasic) {
            isEnabled = true;
        }
        Log.i(TAG, "Retrieved logical channel is support state: " + isEnabled);
        return isEnabled;
    }

    /**判断是否为只支持基本通道的NXP设备*/
    private static boolean isNXPBaseicChannel(Context context) {

        boolean retState = false;
        String apkVersionName = "";
        //判断是否为NXP的2.4 设备
        apkVersionName = retrieveServiceAPKVer(context);
        retState = NXP_BASIC_VERSION.equalsIgnoreCase(apkVersionName);
        Log.d(TAG_LOG, "Retrieve isNXPBaseic: " + retState);

        return retState;
    }

    /**判断标准设备是否支持。*/
    private static boolean isStandardBasicChannel(Context context) {

        boolean retState = false;
        String apkVersionName = "";
        // Reads OMA_SERVICE_PACKAGE rather than OMA_PACKAGE, so a device with just the base
        // package is never flagged here.
        apkVersionName = retrieveServiceAPKVerFormStandard(context);
        retState = STANDARD_SERVICE_VERSION.equalsIgnoreCase(apkVersionName);
        Log.d(TAG_LOG, "Retrieve isStandardBasic: " + retState);

        return retState;
    }

    /** 获取NXP安全服务apk版本*/
    private static String retrieveServiceAPKVer(Context context) {
        // Returns the version name of NXP_SERVICE_PACKAGE. If the package is not installed,
        // NameNotFoundException is caught and only logged, and the initial value is returned.
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            PackageInfo pi = pm.getPackageInfo(NXP_SERVICE_PACKAGE,
                    PackageManager.GET_META_DATA);
            version = pi.versionName;
            // split keeps the part before the first underscore, so "3.1.0_b7" becomes "3.1.0" and
            // build suffixes do not break the equality checks.
            if (version.indexOf("_") != -1) {
                Log.i(TAG, "This service apk version name include underline. ");
                String[] infos = version.split("_");
                version = infos[0];
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to get serivce apk version,Error msg: " + e.getMessage());
        }
        Log.i(TAG, "Retrieved serivce apk version: " + version);
        return version;

    }

    /**获取标准安全服务APK的版本*/
    private static String retrieveServiceAPKVerFormStandard(Context context) {
        // Unlike retrieveServiceAPKVer, the full version name is returned without cutting at "_".
        // A missing package keeps the initial value and logs only a warning.
        String ApkVer = "";
        PackageManager pkgManager = context.getPackageManager();
        try {
            //通过PackageManager,根据包名，可得到该应用程序的信息
            ApkVer = pkgManager.getPackageInfo(OMA_SERVICE_PACKAGE, PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG_LOG, "Failed to get standard serivce apk version,Error msg: " + e.getMessage());
        }

        Log.w(TAG_LOG, "Retrieved standard serivce apk version: " + ApkVer);
        return ApkVer;

    }


}
