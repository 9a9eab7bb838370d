/*
 * Carries a user's account, identity, card, verification, authorization and amount data as a plain
 * bean with one getter and one setter per field and no other logic. It implements Serializable, so
 * a whole User can be handed on as a serializable extra or written with object streams, and every
 * field, the loan list included, goes into that stream. Amounts and fees are held as strings, so
 * callers parse them themselves. The loans are kept twice, as a raw List and as a string, and
 * since each setter writes only its own field nothing keeps the two in step.
 */
package com.zentetec.more.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding, removing or
 * retyping a field makes earlier serialized Users fail to deserialize with InvalidClassException.
 */
public class User implements Serializable {
	/**
	 * Stays 0 until setId is called, since nothing else assigns it.
	 */
	private int id;
	private String wid;
	private String rid;
	private String mid;
	private String smid;
	private String name;
	/**
	 * Kept as text like realAmount, amount and fee; this class does no arithmetic or format checks
	 * on any of them.
	 */
	private String sumAmount;
	private String realAmount;
	private String recordId;
	private String authorizeOpened;
	private String authorizeOpen;
	private String authorizeClose;
	private String disclaimer;
	private String authorizeTypeOpen;
	private String authorizeTypeClose;
	private String amount;
	private String notifyURL;
	private String realname;
	private String idcard;
	private String mobile;
	private String cardNo;
	private String bankName;
	private String cardId;
	private String questionVerify;// 密保问题
	private String emailVerify;
	/**
	 * An int defaulting to 0, like emailType and cardType; this class stores whatever value is
	 * given without checking it.
	 */
	private int flag;
	private String fee;
	private int emailType;
	private String email;
	private String mddAccount;
	private String remark1;
	private String remark2;
	private String remark3;
	private String platformAccount;
	private String randomTimeStamp;
	private int cardType;
	private String signInfo;

	/**
	 * Raw List, so any element type is accepted; serializing a User only works when each element
	 * is itself Serializable, otherwise writeObject throws NotSerializableException.
	 */
	private List loanList;
	/**
	 * Set independently of loanList; changing one never updates the other.
	 */
	private String loanjsonList;

	public String getAmount() {
		return amount;
	}

	public String getAuthorizeClose() {
		return authorizeClose;
	}

	public String getAuthorizeOpen() {
		return authorizeOpen;
	}

	public String getAuthorizeOpened() {
		return authorizeOpened;
	}

	public String getAuthorizeTypeClose() {
		return authorizeTypeClose;
	}

	public String getAuthorizeTypeOpen() {
		return authorizeTypeOpen;
	}

	public String getBankName() {
		return bankName;
	}

	public String getCardId() {
		return cardId;
	}

	public String getCardNo() {
		return cardNo;
	}

	public int getCardType() {
		return cardType;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public String getEmail() {
		return email;
	}

	public int getEmailType() {
		return emailType;
	}

	public String getEmailVerify() {
		return emailVerify;
	}

	public String getFee() {
		return fee;
	}

	public int getFlag() {
		return flag;
	}

	public int getId() {
		return id;
	}

	public String getIdcard() {
		return idcard;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * User.
	 */
	public List getLoanList() {
		return loanList;
	}

	public String getLoanjsonList() {
		return loanjsonList;
	}

	public String getMddAccount() {
		return mddAccount;
	}

	public String getMid() {
		return mid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getNotifyURL() {
		return notifyURL;
	}

	public String getPlatformAccount() {
		return platformAccount;
	}

	public String getQuestionVerify() {
		return questionVerify;
	}

	public String getRandomTimeStamp() {
		return randomTimeStamp;
	}

	public String getRealAmount() {
		return realAmount;
	}

	public String getRealname() {
		return realname;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getRemark1() {
		return remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public String getRemark3() {
		return remark3;
	}

	public String getRid() {
		return rid;
	}

	public String getSignInfo() {
		return signInfo;
	}

	public String getSmid() {
		return smid;
	}

	public String getSumAmount() {
		return sumAmount;
	}

	public String getWid() {
		return wid;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAuthorizeClose(String authorizeClose) {
		this.authorizeClose = authorizeClose;
	}

	public void setAuthorizeOpen(String authorizeOpen) {
		this.authorizeOpen = authorizeOpen;
	}

	public void setAuthorizeOpened(String authorizeOpened) {
		this.authorizeOpened = authorizeOpened;
	}

	public void setAuthorizeTypeClose(String authorizeTypeClose) {
		this.authorizeTypeClose = authorizeTypeClose;
	}

	public void setAuthorizeTypeOpen(String authorizeTypeOpen) {
		this.authorizeTypeOpen = authorizeTypeOpen;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardType(int cardType) {
		this.cardType = cardType;
	}

	public void setDisclaimer(String disclaimer) {
		this.disclaimer = disclaimer;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEmailType(int emailType) {
		this.emailType = emailType;
	}

	public void setEmailVerify(String emailVerify) {
		this.emailVerify = emailVerify;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	/**
	 * Keeps the caller's list reference; later changes to that list are seen here and are
	 * serialized with the User.
	 */
	public void setLoanList(List loanList) {
		this.loanList = loanList;
	}

	public void setLoanjsonList(String loanjsonList) {
		this.loanjsonList = loanjsonList;
	}

	public void setMddAccount(String mddAccount) {
		this.mddAccount = mddAccount;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNotifyURL(String notifyURL) {
		this.notifyURL = notifyURL;
	}

	public void setPlatformAccount(String platformAccount) {
		this.platformAccount = platformAccount;
	}

	public void setQuestionVerify(String questionVerify) {
		this.questionVerify = questionVerify;
	}

	public void setRandomTimeStamp(String randomTimeStamp) {
		this.randomTimeStamp = randomTimeStamp;
	}

	public void setRealAmount(String realAmount) {
		this.realAmount = realAmount;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setSignInfo(String signInfo) {
		this.signInfo = signInfo;
	}

	public void setSmid(String smid) {
		this.smid = smid;
	}

	public void setSumAmount(String sumAmount) {
		this.sumAmount = sumAmount;
	}

	public void setWid(String wid) {
		this.wid = wid;
	}

}
