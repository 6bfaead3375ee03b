/*
 * Static bridge between Java and native loader code. It holds public static state, a class loader
 * and two paths, with default package and application names. It forwards dex installation to
 * DexInstall and builds a SecPathClassLoader. It also declares native entry points, including
 * doRequest and doResponse, which CmbUtils uses to answer service messages.
 */
package cmb.shield;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.util.List;

public class InstallDex {

    public static ClassLoader cl = null;
    public static String PPATH = null;
    public static String JNIPPATH = null;
    public static String PKGNAME = "cmb.pb";
    public static String APPNAME = "com.pb.main.ShellApplication";


    /**
     * The body is empty; a call only loads this class and runs its static initialization.
     */
    public static void stub() {

    }


    public static void install(ClassLoader loader, String path, String dexopt) {
        DexInstall.install(loader, path, dexopt);
    }

    public static void install(Object dexPathList) {
        DexInstall.install(dexPathList);
    }


    public static Object getLoader(ClassLoader loader) {

        return new SecPathClassLoader(":", loader);
    }


    /**
     * These native methods throw UnsatisfiedLinkError if the library that registers them has not
     * been loaded before the call.
     */
    public native static void attach(Application app, Context base);

    public native static void b(Context ctx, Application realApplication);

    public native static void c();

    public native static void i();

    public native static Object[] makeInMemoryDexElements(Object dexPathList, List<IOException> suppressedExceptions, String path);

    public native static int doRequest(String request);

    public native static String doResponse(boolean flag, int i);

}
