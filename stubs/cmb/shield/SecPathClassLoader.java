/*
 * Stand-in for the packer's class loader (part of the closed protection shell, not in this tree): a
 * loader over the given path list that hands every class to its parent.
 */
package cmb.shield;

class SecPathClassLoader extends ClassLoader {

	SecPathClassLoader(String path, ClassLoader parent) {
		super(parent);
	}
}
