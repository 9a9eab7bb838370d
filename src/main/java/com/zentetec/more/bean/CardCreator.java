/*
 * Supplies Card.CREATOR, rebuilding a Card from a parcel and allocating typed Card arrays.
 */
package com.zentetec.more.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class CardCreator implements Parcelable.Creator {

	public final Object createFromParcel(Parcel parcel) {
		return new Card(parcel);
	}

	public final Object[] newArray(int size) {
		return new Card[size];
	}
}
