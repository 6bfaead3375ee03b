package cmb.pb.ctl;

import cmb.AppState;
import cmb.StringDecoder;

import java.util.Enumeration;

/**
 * <p>
 * Class: PBMainCtrl
 * </p>
 * <p>
 * Description: main controller, looks up the control class registered for a request and runs it
 * </p>
 */
public class PBMainCtrl {

	/**
	 * control process
	 * 
	 * @param requestName
	 *            main request(key)
	 * @param params
	 *            parameters(properties)
	 * @param error
	 *            error inform
	 * @return if success
	 */
	public static boolean runControl(String requestName, Object[] params, StringBuffer error) {

		String className = "";
		try {
			// get the control class name(property value) by request
			Enumeration<String> keys = AppState.getInstance().controlClasses.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key.equals(requestName)) {
					className = AppState.getInstance().controlClasses.get(key);
					break;
				}
			}
			// control class name known, run control
			if (className.length() > 0) {
				PBControlProc proc = (PBControlProc) Class
						.forName(StringDecoder.toString("") + className).newInstance();
				return proc.execute(params);
			} else {
				error.append(StringDecoder.toString("") + requestName + StringDecoder.toString(""));
			}
		} catch (ClassNotFoundException e) {
			// class not exists
			error.append(StringDecoder.toString("") + className + StringDecoder.toString(""));
		} catch (Exception e) {
			// defined exception
			error.append(e.getMessage());
		}
		return false;
	}

	/**
	 * control process, low grade control should handle error by itself
	 * 
	 * @param requestName
	 *            main request(key)
	 * @param params
	 *            parameters(properties)
	 * @param output
	 *            output of the control
	 * @param error
	 *            error inform
	 * @return if success
	 */
	public static boolean runControlWithErrors(String requestName, Object[] params, StringBuffer output, StringBuffer error) {
		String className = "";
		try {
			// get the control class name(property value) by request
			Enumeration<String> keys = AppState.getInstance().controlClasses.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key.equals(requestName)) {
					className = AppState.getInstance().controlClasses.get(key);
					break;
				}
			}
			// control class name known, run control
			if (className.length() > 0) {
				PBControlProc proc = (PBControlProc) Class
						.forName(StringDecoder.toString("") + className).newInstance();
				return proc.process(params, output);
			} else {
				error.append(StringDecoder.toString("") + requestName + StringDecoder.toString(""));
			}
		} catch (ClassNotFoundException e) {
			// class not exists
			error.append(StringDecoder.toString("") + className + StringDecoder.toString(""));
		} catch (Exception e) {
			// defined exception
			error.append(e.getMessage());
		}
		return false;
	}

	/**
	 * control process, low grade control should handle error by itself, only transform
	 * 
	 * @param requestName
	 *            main request(key)
	 * @param params
	 *            parameters(properties)
	 * @param output
	 *            output of the control
	 * @param error
	 *            error inform
	 * @return if success
	 */
	public static boolean runControlFallback(String requestName, Object[] params, StringBuffer output, StringBuffer error) {
		try {
			// get the control class name(property value) by request
			String className = "";
			Enumeration<String> keys = AppState.getInstance().controlClasses.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key.equals(requestName)) {
					className = AppState.getInstance().controlClasses.get(key);
					break;
				}
			}
			// control class name known, run control
			if (className.length() > 0) {
				PBControlProc proc = (PBControlProc) Class
						.forName(StringDecoder.toString("") + className).newInstance();
				return proc.transform(params, output);
			} else {
				error.append(StringDecoder.toString("") + requestName + StringDecoder.toString(""));
			}
		} catch (ClassNotFoundException e) {
			// class not exists
			error.append(StringDecoder.toString("") + requestName + StringDecoder.toString(""));
		} catch (Exception e) {
			// defined exception
			error.append(e.getMessage());
		}
		return false;
	}
}
