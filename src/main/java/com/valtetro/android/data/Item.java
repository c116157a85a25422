/*
 * Represents one menu item with nested lists of add-ons, images and category group levels. Jackson
 * fills it from JSON, and it is passed between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel follow one field order, using typed lists for the nested
 * Parcelables. compareTo sorts items by name in reverse, and two helpers report whether the item
 * has add-ons or needs the customer to pick extras.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class Item implements Parcelable, Comparable {
    @JsonProperty("status")
    public int status;
    /**
     * The -1 default applies when the JSON has no group_id. This field is not written to the
     * Parcel, so an unparceled Item always holds -1.
     */
    @JsonProperty("group_id")
    public Integer groupId = -1;
    @JsonProperty("show_in_browse")
    public boolean showInBrowse;
    @JsonProperty("id")
    public long itemId;
    @JsonProperty("vendor_id")
    private long vendorId;
    @JsonProperty("category_name")
    public String categoryName;
    @JsonProperty("category_group_id")
    private String categoryGroupId;
    @JsonProperty("name")
    public String name;
    @JsonProperty("show_desc")
    public int showDesc;
    @JsonProperty("images")
    public ArrayList<Image> images;
    @JsonProperty("is_alcohol")
    public int isAlcohol;
    @JsonProperty("description")
    public String description;
    @JsonProperty("cost")
    public double cost;
    @JsonProperty("type")
    public String type;
    @JsonProperty("is_clickable")
    public int isClickable;
    @JsonProperty("add_price_override")
    public int addPriceOverride;
    @JsonProperty("_sold_out")
    public int soldOut; // 1 - item sold out
    @JsonProperty("image")
    public String image;
    @JsonProperty("mixer_icon_url")
    public String mixerIconUrl;
    @JsonProperty("image_url")
    public String imageUrl;
    @JsonProperty("inCart")
    public int inCart;
    /**
     * Has no JSON annotation, but it is parceled like the other fields.
     */
    public int displayOrder;
    @JsonProperty("additional_items")
    public ArrayList<AdditionalItem> additionalItems;
    @JsonProperty("require_additional")
    public int requireAdditional;
    @JsonProperty("restrict_single_modifier")
    public int restrictSingleModifier;
    @JsonProperty("original_bundle_cost")
    public double originalBundleCost;
    @JsonProperty("category_groups_level_1")
    public ArrayList<CategoryGroupLevel> categoryGroupsLevel1;

    public Item() {
    }

    protected Item(Parcel in) {
        itemId = in.readLong();
        vendorId = in.readLong();
        categoryGroupId = in.readString();
        categoryName = in.readString();
        name = in.readString();
        image = in.readString();
        mixerIconUrl = in.readString();
        description = in.readString();
        showDesc = in.readInt();
        cost = in.readDouble();
        type = in.readString();
        isAlcohol = in.readInt();

        status = in.readInt();
        soldOut = in.readInt();
        // showInBrowse travels as a single byte, 1 or 0, and any nonzero byte reads as true.
        showInBrowse = in.readByte() != 0;
        isClickable = in.readInt();
        requireAdditional = in.readInt();
        addPriceOverride = in.readInt();
        // Typed lists are read in the order additional items, images, then category levels, each
        // with its own CREATOR. A list written as null comes back null, unlike AdditionalItem and
        // Event, which always build a fresh list.
        additionalItems = in.createTypedArrayList(AdditionalItem.CREATOR);
        images = in.createTypedArrayList(Image.CREATOR);
        inCart = in.readInt();
        displayOrder = in.readInt();
        imageUrl = in.readString();
        restrictSingleModifier = in.readInt();
        originalBundleCost = in.readDouble();
        categoryGroupsLevel1 = in.createTypedArrayList(CategoryGroupLevel.CREATOR);
    }


    /**
     * Swapped operands give descending name order, as in Counter. A null argument returns 1, a
     * non-Item throws ClassCastException, and both names must be non-null.
     */
    @Override
    public int compareTo(Object o) {
        Item that = (Item) o;
        return (that == null) ? 1 : that.name.compareTo(this.name);
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(itemId);
        out.writeLong(vendorId);
        out.writeString(categoryGroupId);
        out.writeString(categoryName);
        out.writeString(name);
        out.writeString(image);
        out.writeString(mixerIconUrl);
        out.writeString(description);
        out.writeInt(showDesc);
        out.writeDouble(cost);
        out.writeString(type);
        out.writeInt(isAlcohol);
        out.writeInt(status);
        out.writeInt(soldOut);
        // Must stay a byte write to match readByte in the Parcel constructor.
        out.writeByte((byte) (showInBrowse ? 1 : 0));
        out.writeInt(isClickable);
        out.writeInt(requireAdditional);
        out.writeInt(addPriceOverride);
        out.writeTypedList(additionalItems);
        out.writeTypedList(images);
        out.writeInt(inCart);
        out.writeInt(displayOrder);
        out.writeString(imageUrl);
        out.writeInt(restrictSingleModifier);
        out.writeDouble(originalBundleCost);
        out.writeTypedList(categoryGroupsLevel1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True when at least one add-on exists or showDesc is 1. For example, an empty add-on list
     * with showDesc 0 returns false, and a null list counts as empty.
     */
    public final boolean requiresAdditionalChoice() {
        return (additionalItems != null && additionalItems.size() > 0) || showDesc == 1;
    }

    public final boolean hasAdditionalItems() {
        return additionalItems != null && additionalItems.size() > 0;
    }

    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }

    };
}
