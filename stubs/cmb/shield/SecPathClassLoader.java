/*
 * Stand-in for the packer's SecPathClassLoader (closed code of the protection layer, not to be had):
 * a path class loader over the given dex path list.
 */
package cmb.shield;

import dalvik.system.PathClassLoader;

public class SecPathClassLoader extends PathClassLoader {

	public SecPathClassLoader(String dexPath, ClassLoader parent) {
		super(dexPath, parent);
	}
}
