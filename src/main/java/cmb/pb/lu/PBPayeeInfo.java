/*
 * Holds one payee record as public string fields, all starting empty, and fills them from a tagged
 * text record. parseFields looks up each field by its tag with AppUtils.getTagValue and overwrites
 * every field on each call. The class is Serializable, so an instance can be stored or passed as a
 * whole. It keeps no other state and does not validate the values it copies.
 */
package cmb.pb.lu;

import cmb.StringDecoder;
import cmb.AppUtils;

public class PBPayeeInfo implements java.io.Serializable {
	
	/**
	 * The no-argument constructor leaves every field as an empty string until parseFields is
	 * called.
	 */
	public PBPayeeInfo() {}
	
	public void parseFields(String arg) {
		// Null or empty input returns early and leaves the current values untouched. Any non-empty
		// input overwrites all fields, even where a tag is absent, using whatever getTagValue
		// returns for it.
		if (arg == null) return; if (arg.length() <= 0) return;
		payeeName = AppUtils.getTagValue(arg, StringDecoder.toString("")); payeeAccount = AppUtils.getTagValue(arg, StringDecoder.toString("")); bankName = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		bankCode = AppUtils.getTagValue(arg, StringDecoder.toString("")); branchName = AppUtils.getTagValue(arg, StringDecoder.toString("")); province = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		city = AppUtils.getTagValue(arg, StringDecoder.toString("")); address = AppUtils.getTagValue(arg, StringDecoder.toString("")); postcode = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		phone = AppUtils.getTagValue(arg, StringDecoder.toString("")); mobile = AppUtils.getTagValue(arg, StringDecoder.toString("")); email = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		memo = AppUtils.getTagValue(arg, StringDecoder.toString("")); remark = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		currency = AppUtils.getTagValue(arg, StringDecoder.toString("")); amount = AppUtils.getTagValue(arg, StringDecoder.toString("")); fee = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		purpose = AppUtils.getTagValue(arg, StringDecoder.toString("")); usage = AppUtils.getTagValue(arg, StringDecoder.toString("")); date = AppUtils.getTagValue(arg, StringDecoder.toString("")); time = AppUtils.getTagValue(arg, StringDecoder.toString(""));
		reference = AppUtils.getTagValue(arg, StringDecoder.toString(""));
	}
	
	/**
	 * Amount, fee, date and time are kept as raw text, so callers must convert them before using
	 * them as numbers or dates.
	 */
	public String payeeName = ""; public String payeeAccount = ""; public String bankName = "";
	public String bankCode = ""; public String branchName = ""; public String province = "";
	public String city = ""; public String address = ""; public String postcode = "";
	public String phone = ""; public String mobile = ""; public String email = "";
	public String memo = ""; public String remark = "";
	public String currency = ""; public String amount = ""; public String fee = "";
	public String purpose = ""; public String usage = ""; public String date = "";
	public String time = ""; public String reference = "";
}
