package lib;

/** A value that the protocol cannot write. */
public class ProtocolException extends Exception {
	public ProtocolException(String message) {
		super(message);
	}
}
