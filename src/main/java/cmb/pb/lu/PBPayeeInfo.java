package cmb.pb.lu;

import cmb.StringDecoder;
import cmb.AppUtils;

public class PBPayeeInfo implements java.io.Serializable {
	
	public PBPayeeInfo() {}
	
	public void parseFields(String arg) {
		if (arg == null) return; if (arg.length() <= 0) return;
		payeeName = AppUtils.getValue(arg, StringDecoder.toString("")); payeeAccount = AppUtils.getValue(arg, StringDecoder.toString("")); bankName = AppUtils.getValue(arg, StringDecoder.toString(""));
		bankCode = AppUtils.getValue(arg, StringDecoder.toString("")); branchName = AppUtils.getValue(arg, StringDecoder.toString("")); province = AppUtils.getValue(arg, StringDecoder.toString(""));
		city = AppUtils.getValue(arg, StringDecoder.toString("")); address = AppUtils.getValue(arg, StringDecoder.toString("")); postcode = AppUtils.getValue(arg, StringDecoder.toString(""));
		phone = AppUtils.getValue(arg, StringDecoder.toString("")); mobile = AppUtils.getValue(arg, StringDecoder.toString("")); email = AppUtils.getValue(arg, StringDecoder.toString(""));
		memo = AppUtils.getValue(arg, StringDecoder.toString("")); remark = AppUtils.getValue(arg, StringDecoder.toString(""));
		currency = AppUtils.getValue(arg, StringDecoder.toString("")); amount = AppUtils.getValue(arg, StringDecoder.toString("")); fee = AppUtils.getValue(arg, StringDecoder.toString(""));
		purpose = AppUtils.getValue(arg, StringDecoder.toString("")); usage = AppUtils.getValue(arg, StringDecoder.toString("")); date = AppUtils.getValue(arg, StringDecoder.toString("")); time = AppUtils.getValue(arg, StringDecoder.toString(""));
		reference = AppUtils.getValue(arg, StringDecoder.toString(""));
	}
	
	public String payeeName = ""; public String payeeAccount = ""; public String bankName = "";
	public String bankCode = ""; public String branchName = ""; public String province = "";
	public String city = ""; public String address = ""; public String postcode = "";
	public String phone = ""; public String mobile = ""; public String email = "";
	public String memo = ""; public String remark = "";
	public String currency = ""; public String amount = ""; public String fee = "";
	public String purpose = ""; public String usage = ""; public String date = "";
	public String time = ""; public String reference = "";
}
