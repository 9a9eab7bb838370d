/*
 * Holds the app's server settings: the base service URL, a relative action path for each request,
 * the field-name lists each request type needs, the result codes used in Handler messages, and the
 * security question list. The URL and the two key strings are mutable static fields, changed
 * through setters and shared by every caller in the process; everything else is fixed. Each action
 * getter returns a literal path starting with a slash.
 */
package com.zentetec.more.basil;

public final class Conts {
	/** 服务地址；系统属性 zentetec.serviceUrl 可改指别处 */
	private static String serviceUrl=System.getProperty("zentetec.serviceUrl", "http://203.0.113.10:88/main");

	/**
	 * BaseThread puts these in Message.what: 1 for a response, -1 for a null response, and 0 for
	 * the "TIMEOUT" response.
	 */
	public final static int MDD_SUCCESS_CODE=1;
	public final static int MDD_ERROR_CODE=-1;
	public final static int MDD_TIMEOUT_CODE=0;
	/**
	 * Message.what values for the verification image result. They differ from the MDD codes, so
	 * one Handler can handle both.
	 */
	public final static int IMAGE_SUCCESS_CODE=200;
	public final static int IMAGE_ERROR_CODE=404;

	/**
	 * Both keys stay null until a setter runs, and the getters return null before then.
	 */
	private static String mddPrivateKey=null;
	private static String mddPublicKey=null;

	/**
	 * The array getters return these same instances, so a caller that changes an element changes
	 * it for every later caller.
	 */
	private static final String[] registerParams={"RegisterType", "LoanPlatformAccount", "PlatformMoneymoremore", "NotifyURL", "SignInfo"};
	private static final String[] loanParams={"LoanJsonList", "PlatformMoneymoremore", "TransferAction", "Action", "TransferType", "NotifyURL", "SignInfo"};
	private static final String[] rechargeParams={"RechargeMoneymoremore", "PlatformMoneymoremore", "OrderNo", "Amount", "FeeType", "NotifyURL", "SignInfo"};
	private static final String[] withdrawParams={"WithdrawMoneymoremore", "PlatformMoneymoremore", "OrderNo", "Amount", "CardNo", "CardType", "BankCode", "Province", "City", "NotifyURL", "SignInfo"};
	private static final String[] authorizationParams={"MoneymoremoreId", "PlatformMoneymoremore", "NotifyURL", "SignInfo"};
	/**
	 * Entry 0 is a prompt rather than a question; the remaining entries are the selectable
	 * questions.
	 */
	private static final String[] securityQuestions={"请选择安保问题", "我爸爸的名字是?", "我妈妈的名字是?", "我爸爸的生日是?", "我妈妈的生日是?", "我妻子的名字是?", "我丈夫的名字是?", "我的出生地?", "我的小学校名?", "我的车票号(区分大小写)?", "我儿子的名字?", "我女儿的名字?", "我的大学学号?", "大学学的专业?", "我的大学校名?", "我的高中校名?", "我的初中校名?"};

	public static String getAuthorizationAction() {
		return "/loan/toloanauthorize.action";
	}

	public static String getAuthorizationEnterAction() {
		return "/loan/loanauthorize.action";
	}

	public static String[] getAuthorizationParams() {
		return authorizationParams;
	}

	public static String getBankCodeAction() {
		return "/loan/loangetbankenbyid.action";
	}

	public static String getBankLoanAction() {
		return "/loan/loanrechargefastpay.action";
	}

	public static String getBankTypeAction() {
		return "/loan/loangetbanklistbytype.action";
	}

	/**
	 * Returns the withdrawal field list, which adds card, bank and location fields to the order
	 * and amount.
	 */
	public static String[] getDepositMustParams() {
		return withdrawParams;
	}

	public static String getImageAction(){
		return "/merchant/checkCode.jsp";
	}

	public static String getKaihuAction() {
		return "/loan/toloanregisterbind.action";
	}

	public static String[] getKaihuMustParams() {
		return registerParams;
	}

	public static String[] getLoanMustParams() {
		return loanParams;
	}

	public static String getLoanAction() {
		return "/loan/loan.action";
	}

	public static String getLoanEnterAction() {
		return "/loan/loanact.action";
	}

	public static int getMddErrorCode() {
		return MDD_ERROR_CODE;
	}

	public static String getMddPrivateKey() {
		return mddPrivateKey;
	}

	public static String getMddPublicKey() {
		return mddPublicKey;
	}

	public static int getMddSuccessCode() {
		return MDD_SUCCESS_CODE;
	}

	public static String[] getQuestions() {
		return securityQuestions;
	}

	public static String getRechargeAction() {
		return "/loan/toloanrecharge.action";
	}

	public static String getRegisterAccount() {
		return "/loan/loanregisterbind.action";
	}

	public static String getRegisterBind() {
		return "/loan/loanbind.action";
	}

	public static String getSendBaseidAction() {
		return "/loan/loangetbaseid.action";
	}

	public static String getSendBindcodeAction(){
		return "/loan/sendCode.action";
	}
	
	public static String getSendMessageAction(){
		return "/loan/sendDKPhoneCode.action";
	}
	
	public static String getSendRegisterCode() {
		return "/loan/register/sendMessage.action";
	}

	public static String getServiceUrl() {
		return serviceUrl;
	}

	public static String[] getToloanRechargeParams() {
		return rechargeParams;
	}

	public static String getWithdrawDepositAction() {
		return "/loan/toloanwithdraws.action";
	}

	public static String getWithdrawEnterAction() {
		return "/loan/loanwithdraws.action";
	}

	public static void setMddPrivateKey(String mddPrivateKey) {
		Conts.mddPrivateKey = mddPrivateKey;
	}

	public static void setMddPublicKey(String mddPublicKey) {
		Conts.mddPublicKey = mddPublicKey;
	}

	/**
	 * Replaces the URL that getServiceUrl returns for the rest of the process, overriding the
	 * value read from the system property.
	 */
	public static void setServiceUrl(String serviceUrl) {
		Conts.serviceUrl = serviceUrl;
	}
}
