/*
 * Wraps a single image string read from JSON, with value equality on that string and a Parcelable
 * form that carries only the string.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonProperty;

public class ItemImageDescriptor implements Parcelable {

	@JsonProperty("image")
	private String image;

	public ItemImageDescriptor() {
	}

	public ItemImageDescriptor(Parcel parcel) {
		image = parcel.readString();
	}

	@Override
	public int hashCode() {
		// The result is 37 times 1 plus the string's hash, so a null image hashes to 37 and equal
		// strings always give equal codes.
		final int prime = 37;
		int result = 1;
		result = prime * result + ((image == null) ? 0 : image.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Needs an exact class match, so an instance of a subclass never equals this one.
		if (getClass() != obj.getClass()) {
			return false;
		}

		ItemImageDescriptor other = (ItemImageDescriptor) obj;
		// A null image is equal only to another null image, matching hashCode.
		if (image == null ? other.image != null : !image.equals(other.image)) {
			return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Image descriptor [image:");
		builder.append(image).append("]");
		return builder.toString();
	}

	// implement Parcelable
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This is the only field, and the parcel constructor reads it back as a single string.
		parcel.writeString(image);

	}

	public static final Parcelable.Creator<ItemImageDescriptor> CREATOR = new Parcelable.Creator<ItemImageDescriptor>() {

		@Override
		public ItemImageDescriptor createFromParcel(Parcel parcel) {
			return new ItemImageDescriptor(parcel);

		}

		@Override
		public ItemImageDescriptor[] newArray(int size) {
			return new ItemImageDescriptor[size];
		}

	};

}
