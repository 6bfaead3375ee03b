/*
 * Checks the action marker and the shape of the password, runs PBLoginFunc.login, then verifies
 * the password through Crypto; any failure surfaces as a single exception with a decoded prefix.
 */
package cmb.pb.ctl;

import cmb.Crypto;
import cmb.AppUtils;
import cmb.StringDecoder;
import cmb.pb.lu.PBLoginFunc;

public class PBLoginCtrl extends PBControlProc {
	
	@Override
	public boolean execute(Object[] params) throws Exception {
		try {
			StringBuffer result = new StringBuffer();
			
			String action = (String)params[0];
			if (action.indexOf(StringDecoder.toString("")) == -1) { 
				throw new Exception(StringDecoder.toString("")); 
			}
			
			String sessionId = StringDecoder.toString(""); 
			
			String password = (String)params[1]; 
			// A null password or a length outside 6 to 8, for example 9 characters, fails before
			// any login call is made.
			if (password == null || password.length() < 6 || password.length() > 8) { 
				throw new Exception(StringDecoder.toString("")); 
			}
			
			if (!AppUtils.isValidPassword(password)) {
				throw new Exception(StringDecoder.toString("")); 
			}
			
			if(PBLoginFunc.login(true, true, result) != 0) {
				throw new Exception(result.toString());
			}
			
			// Crypto.init runs only after a successful login, immediately before verification.
			Crypto.init();
			if(Crypto.verifyPassword(sessionId, password, result) != 0) {
				throw new Exception(result.toString());
			}
			
			return true;
		} catch(Exception e) {
			throw new Exception(StringDecoder.toString("") + e.getMessage()); 
		}
	}

}
