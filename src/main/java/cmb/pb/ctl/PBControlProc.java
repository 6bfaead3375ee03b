/*
 * Defines three hooks, each returning true by default, which the login and signing controllers
 * override selectively.
 */
package cmb.pb.ctl;

public abstract class PBControlProc {

	public boolean execute(Object[] paras) throws Exception {
		return true;
	}
	
    public boolean process(Object[] paras, StringBuffer result) throws Exception {
		return true;
	}

    public boolean transform(Object[] paras, StringBuffer result) throws Exception {
		return true;
	}
    
}
