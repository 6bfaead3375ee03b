/*
 * Appends a request signature for paras[2] to the buffer when paras[1] matches a decoded action;
 * any other action appends nothing and still returns true. process and transform parse their
 * arguments the same way and differ only in which PBCommFunc signing call they make. The default
 * key root is AppConfig.keyRoot, which PBCommonLoginCtrl.requestLogin sets after a successful
 * login.
 */
package cmb.pb.ctl;

import cmb.AppConfig;
import cmb.AppState;
import cmb.AppUtils;
import cmb.StringDecoder;
import cmb.pb.lu.PBCommFunc;

public class PBCommonCtrl extends PBControlProc {
	
	@Override
	public boolean process(Object[] paras, StringBuffer result) throws Exception {
		try {
			String action = (String)paras[1];
			if (action.equals(StringDecoder.toString(""))) {
				String body = (String)paras[2];
				// With nextInt() giving 42 and paras[3] set to "A" without the marker, pack
				// becomes "A" + prefix + "42" + suffix, where prefix and suffix are both decoded
				// constants.
				String pack = StringDecoder.toString("") + String.valueOf(AppState.getInstance().random.nextInt()) + StringDecoder.toString("");
				String keyroot = AppConfig.keyRoot;
				if (paras.length > 3) {
					String opts = (String)paras[3];
					if (opts.indexOf(StringDecoder.toString("")) >= 0) {
						// The key root is paras[3] after its first marker-length characters,
						// trimmed; paras[4], if present, then prefixes the pack.
						keyroot = opts.substring(StringDecoder.toString("").length()).trim();
						if (paras.length > 4) {
							pack = AppUtils.getParam(paras, 4) + pack;
						}
					} else {
						pack = AppUtils.getParam(paras, 3) + pack;
					}
				}
				
				String sign = PBCommFunc.buildRequestSign(body, pack, keyroot);
				if (sign == null || sign.length() <= 0)
					throw new Exception(StringDecoder.toString(""));
				
				result.append(sign);
			}
			return true;
		} catch(Exception e) {
			// Any failure, such as a paras array that is too short, is rethrown with a decoded
			// prefix before its message.
			throw new Exception(StringDecoder.toString("")+e.getMessage());
		}
	}

	@Override
	public boolean transform(Object[] paras, StringBuffer result) throws Exception {
		try {
			String action = (String)paras[1];
			if (action.equals(StringDecoder.toString(""))) {
				String body = (String)paras[2];
				String pack = StringDecoder.toString("") + String.valueOf(AppState.getInstance().random.nextInt()) + StringDecoder.toString("");
				String keyroot = AppConfig.keyRoot;
				if (paras.length > 3) {
					String opts = (String)paras[3];
					if (opts.indexOf(StringDecoder.toString("")) >= 0) {
						keyroot = opts.substring(StringDecoder.toString("").length()).trim();
						if (paras.length > 4) {
							pack = AppUtils.getParam(paras, 4) + pack;
						}
					} else {
						pack = AppUtils.getParam(paras, 3) + pack;
					}
				}
				
				String sign = PBCommFunc.buildRequestSignOrNull(body, pack, keyroot);
				if (sign == null || sign.length() <= 0)
					throw new Exception(StringDecoder.toString(""));
				
				result.append(sign);
			}
			return true;
		} catch(Exception e) {
			throw new Exception(StringDecoder.toString("")+e.getMessage());
		}
	}
	
}
