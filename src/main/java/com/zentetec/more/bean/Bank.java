/*
 * Holds one bank's id, name, code and image number, and passes it between Android components as a
 * Parcelable, with BankCreator rebuilding it through the package-private Parcel constructor.
 */
package com.zentetec.more.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 银行
 */
public class Bank implements Parcelable {
	private int id;
	private String name;
	private String code;
	private int imageId;// 图片编号

	public Bank() {

	}

	public static final Parcelable.Creator CREATOR = new BankCreator();

	/**
	 * Reads in the exact order writeToParcel writes (int, two strings, int); reordering either
	 * side corrupts the copy.
	 */
	Bank(Parcel in) {
		id = in.readInt();
		name = in.readString();
		code = in.readString();
		imageId = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public String getCode() {
		return code;
	}

	public int getId() {
		return id;
	}

	public int getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(code);
		out.writeInt(imageId);
	}
}
