/*
 * Describes one bank card: its bank, card and tail numbers, mobile number and a selection flag. It
 * travels between components as a Parcelable, written by writeToParcel and rebuilt by CardCreator
 * through the package-private Parcel constructor. The choose flag lives only in memory, since
 * neither side of the parcel carries it.
 */
package com.zentetec.more.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Card implements Parcelable {
	private int id;

	private String bankId;
	private String bankName;// 银行名称
	private String bankCode;// 银行代码
	private String bankPicCode;
	private String tailNo;// 尾号
	private String cardNo;// 卡号
	private String mobile;// 手机

	/**
	 * Not parceled, so a Card rebuilt from a parcel always starts with this false whatever the
	 * sender had set.
	 */
	private boolean choose;// 是否选择

	public Card() {
		super();
	}

	public static final Parcelable.Creator CREATOR = new CardCreator();

	/**
	 * Must mirror writeToParcel exactly: id, bankId, bankCode, bankPicCode, bankName, tailNo,
	 * cardNo, mobile; bankCode comes before bankName here, unlike the field declarations.
	 */
	Card(Parcel in) {
		id = in.readInt();
		bankId = in.readString();
		bankCode = in.readString();
		bankPicCode = in.readString();
		bankName = in.readString();
		tailNo = in.readString();
		cardNo = in.readString();
		mobile = in.readString();
	}

	public int describeContents() {
		return 0;
	}

	public String getBankCode() {
		return bankCode;
	}

	public String getBankID() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankPicCode() {
		return bankPicCode;
	}

	public String getCardNo() {
		return cardNo;
	}

	public int getId() {
		return id;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTailNo() {
		return tailNo;
	}

	public boolean isChoose() {
		return choose;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public void setBankID(String bankId) {
		this.bankId = bankId;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public void setBankPicCode(String bankPicCode) {
		this.bankPicCode = bankPicCode;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setChoose(boolean choose) {
		this.choose = choose;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setTailNo(String tailNo) {
		this.tailNo = tailNo;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(bankId);
		out.writeString(bankCode);
		out.writeString(bankPicCode);
		out.writeString(bankName);
		out.writeString(tailNo);
		out.writeString(cardNo);
		out.writeString(mobile);
	}

}
