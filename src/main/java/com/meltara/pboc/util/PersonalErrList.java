/*
 * Maps short error codes to user-facing Chinese message strings. Most codes start with FISE, and
 * each message ends with its code in parentheses, so a caller can turn a code returned elsewhere
 * into text to show. The table lives in one static Hashtable that only the constructor fills, and
 * the static lookup reads that same field. Callers must therefore construct an instance at least
 * once before calling lookupMessage, or every lookup returns null. Each construction builds a
 * fresh table and points the shared field at it.
 */
package com.meltara.pboc.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Has no instance state of its own; an instance exists only so its constructor can populate the
 * shared static table that lookupMessage reads.
 */
public class PersonalErrList {

	/**
	 * Shared by every instance and by the static lookup, and stays null until the first
	 * constructor call. lookupMessage treats null and empty alike and returns null. Being public
	 * and non-final, it can be reassigned or changed by any code.
	 */
	public static Hashtable messages = null;

	/**
	 * Rebuilds the whole table on every call, discarding the previous table and anything put into
	 * it through the public field.
	 */
	public PersonalErrList() {
		// The entries are added to a local table first, and the field is pointed at it only once
		// it is complete.
		Hashtable messages = new Hashtable();
		
		// Hashtable.put replaces the value when a key repeats, so for any key listed twice the
		// last put in this constructor decides the stored message. Many different codes share the
		// same wording. Each still carries its own code in the parentheses, so the shown text
		// identifies the exact code.
		messages.put("FISE001", "对不起，批次控制代码非法(FISE001)");
        messages.put("FISE002", "对不起，批次号不能为空(FISE002)");
        messages.put("FISE003", "对不起，交易代码非法(FISE003)");
        messages.put("FISE004", "对不起，批次已存在(FISE004)");
        messages.put("FISE005", "对不起，写批次记录失败(FISE005)");
        messages.put("FISE006", "对不起，锁定批次记录失败(FISE006)");
        messages.put("FISE007", "对不起，批次状态不是开始接收状态(FISE007)");
        messages.put("FISE008", "对不起，接收总金额不等于发送总金额(FISE008)");
        messages.put("FISE009", "对不起，接收总笔数不等于发送总笔数(FISE009)");
        messages.put("FISE010", "对不起，接收成功总金额不等于发送成功总金额(FISE010)");
        messages.put("FISE011", "对不起，接收成功总笔数不等于发送成功总笔数(FISE011)");
        messages.put("FISE012", "对不起，更新批次记录失败(FISE012)");
        messages.put("FISE013", "对不起，入账失败数量超限，检查后收单重发结束包(FISE013)");
        messages.put("FISE014", "对不起，批次号不能为空(FISE014)");
        messages.put("FISE015", "对不起，开通失败，请联络95555为您处理(FISE015)");
        messages.put("FISE016", "对不起，账户类型不能为空(FISE016)");
        messages.put("FISE017", "对不起，货币号码不能为空(FISE017)");
        messages.put("FISE018", "对不起，钞汇标志不能为空(FISE018)");
        messages.put("FISE019", "对不起，交易方向不能为空(FISE019)");
        messages.put("FISE020", "对不起，交易金额不能为零(FISE020)");
        messages.put("FISE021", "对不起，交易代码非法(FISE021)");
        messages.put("FISE022", "对不起，交易分行不能为空(FISE022)");
        messages.put("FISE023", "对不起，交易部门不能为空(FISE023)");
        messages.put("FISE024", "对不起，收单流水号不能为空(FISE024)");
        messages.put("FISE025", "对不起，批次不存在(FISE025)");
        messages.put("FISE026", "对不起，批次状态不是开始接收状态(FISE026)");
        messages.put("FISE027", "对不起，交易已存在但信息不符(FISE027)");
        messages.put("FISE028", "对不起，交易已存在但信息不符(FISE028)");
        messages.put("FISE029", "对不起，客户账号不存在(FISE029)");
        messages.put("FISE030", "对不起，写业务记录失败(FISE030)");
        messages.put("FISE031", "对不起，锁定业务记录失败(FISE031)");
        messages.put("FISE032", "对不起，更新业务记录失败(FISE032)");
        messages.put("FISE033", "对不起，锁定批次记录失败(FISE033)");
        messages.put("FISE034", "对不起，更新批次记录失败(FISE034)");
        messages.put("FISE035", "对不起，户口号码不能为空(FISE035)");
        messages.put("FISE036", "对不起，账户类型不能为空(FISE036)");
        messages.put("FISE037", "对不起，货币号码不能为空(FISE037)");
        messages.put("FISE038", "对不起，钞汇标志不能为空(FISE038)");
        messages.put("FISE039", "对不起，交易方向不能为空(FISE039)");
        messages.put("FISE040", "对不起，交易金额不能为零(FISE040)");
        messages.put("FISE041", "对不起，交易代码非法(FISE041)");
        messages.put("FISE042", "对不起，交易分行不能为空(FISE042)");
        messages.put("FISE043", "对不起，交易部门不能为空(FISE043)");
        messages.put("FISE044", "对不起，收单流水号不能为空(FISE044)");
        messages.put("FISE045", "对不起，交易已存在但信息不符(FISE045)");
        messages.put("FISE046", "对不起，交易已入账(FISE046)");
        messages.put("FISE047", "对不起，交易已存在但信息不符(FISE047)");
        messages.put("FISE048", "对不起，交易已入账(FISE048)");
        messages.put("FISE049", "对不起，客户账号不存在(FISE049)");
        messages.put("FISE050", "对不起，写业务记录失败(FISE050)");
        messages.put("FISE051", "对不起，锁定业务记录失败(FISE051)");
        messages.put("FISE052", "对不起，更新业务记录失败(FISE052)");
        messages.put("FISE053", "对不起，批次状态不是完成状态(FISE053)");
        messages.put("FISE054", "对不起，汇总文件批次记录不存在(FISE054)");
        messages.put("FISE055", "对不起，写汇总记录失败(FISE055)");
        messages.put("FISE056", "对不起，锁定汇总记录失败(FISE056)");
        messages.put("FISE057", "对不起，更新汇总记录失败(FISE057)");
        messages.put("FISE058", "对不起，起始分行不能为空(FISE058)");
        messages.put("FISE059", "对不起，结束分行不能为空(FISE059)");
        messages.put("FISE060", "对不起，传入批次号和交易批次号不匹配(FISE060)");
        messages.put("FISE061", "对不起，交易记录不存在(FISE061)");
        messages.put("FISE062", "对不起，交易汇总失败，请联系开发人员处理(FISE062)");
        messages.put("FISE063", "对不起，锁定汇总记录失败(FISE063)");
        messages.put("FISE064", "对不起，锁定批次记录失败(FISE064)");
        messages.put("FISE065", "对不起，批次记录不存在(FISE065)");
        messages.put("FISE066", "对不起，账户交易透支#1(FISE066)");
        messages.put("FISE067", "对不起，账户交易透支#2(FISE067)");
        messages.put("FISE068", "对不起，记录条数超限(FISE068)");
        messages.put("FISE069", "对不起，存在上一笔未完成的联机交易(FISE069)");
        messages.put("FISE070", "对不起，指定圈存协议账户不存在(FISE070)");
        messages.put("FISE071", "对不起，超过当日指定圈存限额(FISE071)");
        messages.put("FISE072", "对不起，圈存后余额大于余额上限(FISE072)");
        messages.put("FISE073", "对不起，IC 卡已过有效期(FISE073)");
        messages.put("FISE074", "对不起，ARQC 不匹配(FISE074)");
        messages.put("FISE075", "对不起，IC 余额校验失败(FISE075)");
        messages.put("FISE076", "对不起，处理模式非法(FISE076)");
        messages.put("FISE077", "对不起，开通失败，请联络95555为您处理(FISE077)");
        messages.put("FISE078", "对不起，户口有效期不合法(FISE078)");
        messages.put("FISE079", "对不起，户口余额上限不合法(FISE079)");
        messages.put("FISE080", "对不起，户口单笔上限不合法(FISE080)");
        // These entries drop the leading apology phrase that most others start with; lookup
        // returns the text exactly as stored, with no added prefix.
        messages.put("FISE081", "开通失败，请联络95555为您处理(FISE081)");
        messages.put("FISE082", "开通失败，请联络95555为您处理(FISE082)");
        messages.put("FISE083", "开通失败，请联络95555为您处理(FISE083)");
        messages.put("FISE084", "对不起，户口已做圈提处理，禁止再交易(FISE084)");
        messages.put("FISE085", "对不起，对方键值不能为空(FISE085)");
        messages.put("FISE086", "对不起，传入的 IC 卡余额非法(FISE086)");
        messages.put("FISE087", "对不起，单笔圈存限额非法(FISE087)");
        messages.put("FISE088", "对不起，台帐账户处于非活动状态(FISE088)");
        messages.put("FISE089", "对不起，对方系统不合法(FISE089)");
        messages.put("FISE090", "对不起，原交易对方系统不能为空(FISE090)");
        messages.put("FISE091", "对不起，原交易对方键值不能为空(FISE091)");
        messages.put("FISE092", "对不起，对方系统不匹配(FISE092)");
        messages.put("FISE093", "对不起，对方键值不匹配(FISE093)");
        messages.put("FISE094", "对不起，交易代码不匹配(FISE094)");
        messages.put("FISE095", "对不起，交易日期不匹配(FISE095)");
        messages.put("FISE096", "对不起，交易流水不匹配(FISE096)");
        messages.put("FISE097", "对不起，该卡不存在未完成联机交易(FISE097)");
        messages.put("FISE098", "对不起，地区码跟旧部门号非法(FISE098)");
        messages.put("FISE099", "对不起，IC 卡账户不存在(FISE099)");
        messages.put("FISE100", "对不起，IC 卡余额大于后台联机余额(FISE100)");
        messages.put("FISE101", "对不起，账户余额透支，不允许圈提(FISE101)");
        messages.put("FISE102", "对不起，查询开始日期不能为０#1(FISE102)");
        messages.put("FISE103", "对不起，查询结束日期不能为０#2(FISE103)");
        messages.put("FISE104", "对不起，查询开始日期不能大于结束日期(FISE104)");
        messages.put("FISE105", "对不起，户口号不匹配(FISE105)");
        messages.put("FISE106", "对不起，户口序号不匹配(FISE106)");
        messages.put("FISE107", "对不起，账户类型不匹配(FISE107)");
        messages.put("FISE108", "对不起，账户号码不匹配(FISE108)");
        messages.put("FISE109", "对不起，卡片处于锁卡状态(FISE109)");
        messages.put("FISE110", "卡片余额异常，无法解琐，请联络95555为您处理(FISE110)");
        messages.put("FISE111", "对不起，凭证检查标志非法(FISE111)");
        messages.put("FISE112", "对不起，IC 卡信息检查标志非法#1(FISE112)");
        messages.put("FISE113", "对不起，协议圈存标志非法(FISE113)");
        messages.put("FISE114", "对不起，IC卡信息检查标志非法#2(FISE114)");
        messages.put("FISE115", "对不起，电子现金卡已签订指定圈存协议(FISE115)");
        messages.put("FISE116", "对不起，联系电话与开卡时记录的号码不匹配(FISE116)");
        messages.put("FISE117", "对不起，转出卡必须是一卡通(FISE117)");
        messages.put("FISE118", "圈存关联账户绑定失败，请联络95555为您处理(FISE118)");
        messages.put("FISE119", "开通失败，请联络95555为您处理(FISE119)");
        messages.put("FISE120", "圈存关联账户绑定失败，请联络95555为您处理(FISE120)");
        messages.put("FISE121", "圈存关联账户绑定失败，请联络95555为您处理(FISE121)");
        messages.put("FISE122", "每日指定圈存金额上限超出银行规定值，请联络95555为您处理(FISE122)");
        messages.put("FISE123", "对不起，更新圈存协议记录失败(FISE123)");
        messages.put("FISE124", "对不起，写圈存协议记录失败(FISE124)");
        messages.put("FISE125", "圈存关联账户绑定失败，请联络95555为您处理(FISE125)");
        messages.put("FISE126", "对不起，交易金额小于银行规定下限值(FISE126)");
        messages.put("FISE127", "对不起，交易金额大于银行规定上限值(FISE127)");
        messages.put("FISE128", "对不起，证件类型无效，请重新选择(FISE128)");
        messages.put("FISE129", "对不起，证件号码无效，请重新输入(FISE129)");
        messages.put("FISE130", "对不起，无效凭证检查标志(FISE130)");
        messages.put("FISE131", "对不起，无效密码检查标志(FISE131)");
        messages.put("FISE132", "对不起，无效证件检查标志(FISE132)");
        messages.put("FISE133", "对不起，无效姓名检查标志(FISE133)");
        messages.put("FISE134", "仅允许个人一卡通办理，请重新输入卡号(FISE134)");
        messages.put("FISE135", "对不起，一卡通已关户，请重新输入卡号(FISE135)");
        messages.put("FISE136", "对不起，证件类型错误，请重新选择(FISE136)");
        messages.put("FISE137", "对不起，证件号码错误，请重新输入(FISE137)");
        messages.put("FISE138", "您尚未在我行系统登记联系方式，请至我行网点更新个人信息(FISE138)");
        messages.put("FISE139", "您尚未在我行系统登记联系地址，请至我行网点更新个人信息(FISE139)");
        messages.put("FISE140", "对不起，关联卡号类型非法(FISE140)");
        messages.put("FISE141", "对不起，IC卡余额非法(FISE141)");
        messages.put("FISE142", "对不起，IC卡余额上限小于或等于０#1(FISE142)");
        messages.put("FISE143", "对不起，IC卡单笔上限小于或等于０#2(FISE143)");
        messages.put("FISE144", "开通失败，请联络95555为您处理(FISE144)");
        messages.put("FISE145", "开通失败，请联络95555为您处理(FISE145)");
        messages.put("FISE146", "开通失败，证件日期非法，请联络95555为您处理(FISE146)");
        messages.put("FISE147", "IC已激活，不允许再更新(FISE147)");
        messages.put("FISE148", "圈存关联账户绑定失败，请联络95555为您处理(FISE148)");
        messages.put("FISE149", "您的一卡通已绑定电子现金卡，若仍需开通新的电子现金卡，请使用您在我行名下的其他一卡通(FISE149)");
        messages.put("FISE150", "开通失败，请联络95555为您处理(FISE150)");
        messages.put("FISE151", "核身失败，此账户已进黑名单，不允许此交易(FISE151)");
        // REA0098 is put here and again further down, so this value is overwritten before the
        // constructor returns.
        messages.put("REA0098", "核身失败，此账户已进黑名单，不允许此交易(REA0098)");
		
        // Lookups match on the key alone, never on the code written inside the text, so this entry
        // is found only by asking for FIS1613.
        messages.put("FIS1613", "取款密码输入错误，今天将不能再开通，请改天再试(FISE1613)");
        messages.put("FIS1623", "取款密码输入错误，请重新输入，错误超过5次当天将不能再开通(FISE1623)");
        messages.put("F3P0104", "取款密码输入错误，请重新输入，错误超过5次当天将不能再开通(F3P0104)");
        
        // This later put for REA0098 is the one left in the table, so its text is what lookups
        // return for that code.
        messages.put("REA0098", "对不起，此账户已进黑名单，不允许此交易(REA0098)");
        // The table keeps no separate space per prefix: CSAB, CSAC, FIS and FISE keys all live in
        // one Hashtable and are searched the same way.
        messages.put("CSAB060", "对不起，取款密码输入错误，请重新输入(CSAB060)");
        messages.put("CSAB016", "对不起，该户口已关户，请联络95555为您处理(CSAB016)");
        messages.put("CSAB017", "对不起，该户口未激活，请联络95555为您处理(CSAB017)");
        messages.put("CSAB019", "对不起，该户口已冻结，请联络95555为您处理(CSAB019)");
        messages.put("CSAB021", "对不起，户口不是实名户，请联络95555为您处理(CSAB021)");
        messages.put("CSAB025", "您尚未开通手机银行，请至我行网点或登陆网上银行开通手机银行功能后重试(CSAB025)");
        messages.put("CSAB037", "对不起，户口的支取方式已挂失，请联络95555为您处理(CSAB037)");
        messages.put("CSAB063", "对不起，户口当日取款密码错误次数超限，请明天再试(CSAB063)");
        messages.put("CSAB176", "资金节点在机构下不存在或者不在有效期内，请联络95555为您处理(CSAB176)");

        // As elsewhere, a code is just a key string; nothing checks its format, and any String can
        // be looked up.
        messages.put("CSAC039", "对不起，系统故障，请稍后再试(CSAC039)");
        messages.put("CSAC040", "对不起，当日充值金额累计不能超过1000元(CSAC040)");
        messages.put("CSAF011", "对不起，该户口已进行3G移植，不允许办理本业务(CSAF011)");
        
        // The FIS entries below have the same shape as the FISE ones: a code key and a message
        // that ends with that code.
        messages.put("FIS1001", "对不起，您的账户不存在，请重新输入卡号(FIS1001)");
        messages.put("FIS1002", "对不起，您的账户已关闭，请重新输入卡号(FIS1002)");
        messages.put("FIS1003", "对不起，您的账户已冻结，请重新输入卡号(FIS1003)");
        messages.put("FIS1004", "对不起，您的账户为久悬户，请联系开户行(FIS1004)");
        messages.put("FIS1005", "对不起，您的户名不符，请联系开户行(FIS1005)");
        messages.put("FIS1006", "您的账户尚未激活，先激活后使用，请联络95555为您处理(FIS1006)");
        messages.put("FIS1007", "对不起，您的账户已过期，请联系开户行(FIS1007)");
        messages.put("FIS1010", "您尚未开通手机银行，请至我行网点或登陆网上银行开通手机银行功能后重试(FIS1010)");
        messages.put("FIS1018", "对不起，您的账户已经失效，请重新输入卡号(FIS1018)");
        messages.put("FIS9999", "对不起，您的账户异常，请联络95555为您处理");
        PersonalErrList.messages = messages;
        
	}

	// Case-insensitive lookup of the message for an error code; null if not found.
	public static String lookupMessage(String msgId) {
		// Stays null unless a key matches. That null is what the caller gets for an unknown code
		// or for a table that was never built.
		String msgStr = null;
		String id = null;

		// Skips the scan when no constructor has run yet (field null) or when the table has been
		// emptied. Either way the method returns null.
		if ((messages != null) && (messages.size() > 0)) {
			// Walks every key instead of calling get directly, because Hashtable compares keys
			// case-sensitively and this method must ignore case. The cost grows linearly with the
			// number of entries, about one compare per stored code in the worst case.
			Enumeration enums = messages.keys();
			while (enums.hasMoreElements()) {

				// Every key this class stores is a String, so the cast holds for the table built
				// by the constructor.
				id = (String) (enums.nextElement());
				// msgId must be non-null here, since equalsIgnoreCase is called on it and a null
				// would throw NullPointerException. A null only passes through quietly when the
				// table is null or empty. Example: "fise020" matches the stored key "FISE020"
				// because letters are compared without regard to case.
				if (msgId.equalsIgnoreCase(id)) {

					// Fetches with the stored key id rather than msgId, because get is
					// case-sensitive and msgId may differ in case from the stored key.
					msgStr = (String) messages.get(id);
					// No two stored keys differ only in case, so the first case-insensitive match
					// is the only one and stopping here loses nothing.
					break;
				}
			}

		}

		// Returns the message exactly as stored, including its trailing parenthesised code, or
		// null when nothing matched.
		return msgStr;
	}
}
