/*
 * Stand-in for the packer's DexInstall (outside code, not served), which adds unpacked dex files to
 * a class loader. Nothing here is packed: the app's classes are already on the loader, so there is
 * nothing to add.
 */
package cmb.shield;

public class DexInstall {

	public static void install(ClassLoader loader, String path, String dexopt) {
	}

	public static void install(Object dexPathList) {
	}
}
