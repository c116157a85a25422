/*
 * Wraps a single int with value equality, a readable toString and a Parcelable form.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MyInteger implements Parcelable {
	private int value;

	public MyInteger() {

	}

	public MyInteger(Parcel parcel) {
		value = parcel.readInt();
	}

	@Override
	public String toString() {
		return "MyInteger [val=" + value + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The result is 31 plus the value, so for value 5 the hash is 36 and equal values always
		// give equal hashes.
		result = prime * result + value;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class before comparing the wrapped ints.
		if (getClass() != obj.getClass())
			return false;
		MyInteger other = (MyInteger) obj;
		if (value != other.value)
			return false;
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The value is the only field written, and the parcel constructor reads it as one int.
		parcel.writeInt(value);

	}

	public static final Parcelable.Creator<MyInteger> CREATOR = new Parcelable.Creator<MyInteger>() {

		@Override
		public MyInteger createFromParcel(Parcel parcel) {
			return new MyInteger(parcel);
		}

		@Override
		public MyInteger[] newArray(int size) {
			return new MyInteger[size];
		}
	};

}
