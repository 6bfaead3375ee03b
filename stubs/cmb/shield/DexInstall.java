/*
 * Stand-in for the packer's dex installer (part of the closed protection shell, not in this tree).
 * There is no packed dex here to install: both calls leave the class loader as it is.
 */
package cmb.shield;

class DexInstall {

	static void install(ClassLoader loader, String path, String dexopt) {
	}

	static void install(Object dexPathList) {
	}
}
