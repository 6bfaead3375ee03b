package cmb;

/** The work a deep link asks for (AppManager.startWorker runs it with its SchemeIntent). */
public abstract class BaseWorker {

	/** Does the work; 0 when done, a negative code with a message in msgBuffer when not. */
	public abstract int execute(SchemeIntent schemeIntent, StringBuffer msgBuffer);
}
