/*
 * Represents one add-on choice attached to an item. Jackson fills the fields from the JSON keys
 * named in the annotations, and the object travels between Android components as a Parcelable. The
 * Parcel constructor reads values in exactly the order writeToParcel writes them, so both must
 * change together, and CREATOR rebuilds instances through that constructor. Booleans cross the
 * Parcel as ints, 1 for true and 0 for false.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class AdditionalItem implements Parcelable {
    @JsonProperty("enabled")
    private boolean enabled;
    @JsonProperty("fnd_key_id")
    private long fndKeyId;
    @JsonProperty("fnd_id")
    private long fndId;
    @JsonProperty("selected")
    public boolean selected;
    @JsonProperty("images")
    private ArrayList<Image> images;
    @JsonProperty("status")
    private int status;
    @JsonProperty("cost")
    public Double cost;
    @JsonProperty("need_icon")
    private int needIcon;
    @JsonProperty("image")
    public String imageUrl;
    @JsonProperty("name")
    public String itemName;
    @JsonProperty("id")
    public long itemId;

    /**
     * No-argument constructor that Jackson uses before it sets the annotated fields.
     */
    public AdditionalItem(){}

    public AdditionalItem(Parcel in) {
        itemId = in.readLong();
        itemName = in.readString();
        imageUrl = in.readString();
        needIcon = in.readInt();
        // Read as a nullable value, matching writeToParcel, so a missing cost stays null.
        cost = (Double) in.readValue(Double.class.getClassLoader());
        status = in.readInt();
        // A fresh list is needed because readList appends into the list it is given, so images is
        // never null after unparceling, even when a null list was written.
        images = new ArrayList<Image>();
        in.readList(images, Image.class.getClassLoader());
        // Any value other than 1 reads as false.
        selected = (in.readInt() == 1) ? true : false;
        fndId = in.readLong();
        fndKeyId = in.readLong();
        enabled = (in.readInt() == 1) ? true : false;
    }

    /**
     * Throws if cost is null; built from the double's decimal string form, so 0.1 stays 0.1.
     */
    public final BigDecimal getCostAsBigDecimal() {
        return BigDecimal.valueOf(cost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(itemId);
        out.writeString(itemName);
        out.writeString(imageUrl);
        out.writeInt(needIcon);
        // Written as a nullable value so an item whose JSON had no cost can still be parceled.
        out.writeValue(cost);
        out.writeInt(status);
        out.writeList(images);
        out.writeInt(selected ? 1 : 0);
        out.writeLong(fndId);
        out.writeLong(fndKeyId);
        out.writeInt( enabled ? 1 : 0);
    }

    /**
     * Android looks up this static field by name to unparcel AdditionalItem objects, and Item
     * passes it directly when it reads its typed add-on list.
     */
    public static final Parcelable.Creator<AdditionalItem> CREATOR = new Parcelable.Creator<AdditionalItem>() {

        public AdditionalItem createFromParcel(Parcel in) {
            return new AdditionalItem(in);
        }

        public AdditionalItem[] newArray(int size) {
            return new AdditionalItem[size];
        }

    };
}
