/*
 * Stand-in for the packer's SecPathClassLoader (outside code, not served): a plain path class loader
 * over the given dex path and parent.
 */
package cmb.shield;

import dalvik.system.PathClassLoader;

public class SecPathClassLoader extends PathClassLoader {

	public SecPathClassLoader(String dexPath, ClassLoader parent) {
		super(dexPath, parent);
	}
}
