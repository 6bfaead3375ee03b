package cmb;

/**
 * The app's hidden strings pass through here. The code keeps them encoded and they are not decoded:
 * what is given is what comes back, so the hidden literals stay blank at run time.
 */
public class StringDecoder {

	public static String toString(String value) {
		return value;
	}
}
