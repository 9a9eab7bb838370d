/*
 * Supplies Bank.CREATOR, rebuilding a Bank from a parcel and allocating typed Bank arrays.
 */
package com.zentetec.more.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class BankCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel parcel) {
		return new Bank(parcel);
	}

	public final Object[] newArray(int size) {
		return new Bank[size];
	}

}
