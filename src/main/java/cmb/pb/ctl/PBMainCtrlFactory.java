package cmb.pb.ctl;

/**
 * <p>
 * Class: PBMainCtrlFactory
 * </p>
 * <p>
 * Description: runs one control request on its own thread and keeps its result
 * </p>
 */
public class PBMainCtrlFactory implements Runnable {

	private String controlName;
	public Object[] params = null;
	private boolean success;
	private boolean finished;
	private String errorMessage;
	private boolean separateErrors = false;
	private StringBuffer output = null;

	/**
	 * Construct a instance with a control name, parameters and error handler mode
	 * 
	 * @param controlName
	 *            control name
	 * @param params
	 *            parameters
	 * @param separateErrors
	 *            false: refer to runControl; true: output and errors kept in separate buffers, refer to
	 *            runControlWithErrors
	 * @throws Exception
	 */
	public PBMainCtrlFactory(String controlName, Object[] params, boolean separateErrors) throws Exception {
		this.success = false;
		this.finished = false;
		this.controlName = controlName;
		this.params = params;
		this.separateErrors = separateErrors;
		this.output = new StringBuffer();
	}

	/**
	 * Main command processing
	 * 
	 * @throws Throwable
	 */
	private final void execute() throws Throwable {
		StringBuffer error = new StringBuffer();

		if (this.separateErrors) {
			StringBuffer output = new StringBuffer();
			if (!PBMainCtrl.runControlWithErrors(this.controlName, this.params, output, error)) {
				appendOutput(output.toString());
				setResult(false, error.toString());
			} else {
				setResult(true, output.toString());
			}
		} else {
			// separate data flow and exception flow
			if (!PBMainCtrl.runControl(this.controlName, this.params, error)) {
				setResult(false, error.toString());
			} else {
				setResult(true, "");
			}
		}
	}

	/**
	 * append some output content
	 * 
	 * @param s
	 *            string appending to the output
	 */
	private final synchronized void appendOutput(String s) {
		output.append(s);
	}

	/**
	 * set up the running result
	 * 
	 * @param s
	 *            if success
	 * @param message
	 *            success to get result, otherwise error message
	 */
	private final synchronized void setResult(boolean s, String message) {
		finished = true;
		success = s;
		if (s) {
			output.append(message);
		} else {
			errorMessage = message;
		}
	}

	/**
	 * cancel running thread, change the running state by finish
	 */
	public synchronized void cancel() {
		success = false;
		finished = true;
	}

	/**
	 * running the control
	 */
	@Override
	public void run() {
		try {
			execute();
		} catch (Throwable e) {
			setResult(false, e.getMessage());
		}
	}

	/**
	 * mark the control as finished
	 */
	public synchronized void finish() {
		finished = true;
	}

	/**
	 * @return result
	 */
	public synchronized boolean isSuccess() {
		return success;
	}

	/**
	 * @return result string
	 */
	public synchronized String getOutput() {
		return output.toString();
	}

	/**
	 * @return error messsage
	 */
	public synchronized String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return finish flag
	 */
	public synchronized boolean isFinished() {
		return finished;
	}

	/**
	 * release parameters
	 */
	public void releaseParams() {
		params = null;
	}
}
