/*
 * Stand-in for the packer's DexInstall (closed code of the protection layer, not to be had): puts a
 * dex file on a class loader's path.
 */
package cmb.shield;

import dalvik.system.BaseDexClassLoader;

public class DexInstall {

	/** Adds the dex file at path to the loader's path list (dexopt, the packer's cache folder, is not used). */
	public static void install(ClassLoader loader, String path, String dexopt) {
		((BaseDexClassLoader) loader).addDexPath(path);
	}

	/** The packer adds its in-memory dex elements to the list; they come from its native library, so there is nothing to add. */
	public static void install(Object dexPathList) {
	}
}
