/*
 * Holds one card's details and its enabled and selected flags as public fields, defaulting to
 * empty strings and false.
 */
package cmb.pb.lu;

public class PBCardInfo
{
    /**
	 * 完整卡号
	 */
	public String cardNumber = "";
	
	/**
	 * 发卡行名称
	 */
	public String bankName = "";
	
	/**
	 * 卡片有效期
	 */
	public String expiryDate = "";

	/**
	 * 卡片类型
	 */
	public String cardType = "";	
	
	/**
	 * 持卡人名称
	 */
	public String cardholderName = "";
	
	/**
	 * 是否启用
	 */
	public boolean enabled = false;
	
	/**
	 * 是否选中
	 */
	public boolean selected = false;
}
