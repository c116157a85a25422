/*
 * Holds one cart line: an item with its quantity, chosen options, add-on items and sub-items,
 * filled from JSON or passed between Android components as a Parcelable. getTotalPrice builds the
 * line's price from the costs of the item, its add-ons and its sub-items. hasSameOptions tells
 * whether two lines hold the same item with the same option keys. The parcel constructor reads
 * fields in the order writeToParcel writes them, so the two must change together.
 */
package com.valtetro.android.data;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;

public class ItemCart implements Parcelable {
	@JsonProperty("item")
	public Item item;

	@JsonProperty("quantity")
	public int quantity;

	/**
	 * Maps option ids to a flag; hasSameOptions compares only the keys, never the Boolean values.
	 */
	public Hashtable<Long, Boolean> selectedOptions;
	public int sortOrder;

	@JsonProperty("additional_items")
	public ArrayList<AdditionalItem> additionalItems;
	public Hashtable<Long, Boolean> defaultOptions;

	public ArrayList<Item> subItems;
	/**
	 * Defaults to -1 and is parceled with writeInt, which unboxes it, so it must be non-null when
	 * written.
	 */
	public Integer cartIndex = -1;
	public int scheduledTime = -1;

	public ItemCart() {
	}

	/**
	 * Starts every new line at quantity 1 and stores the given tables and lists by reference.
	 */
	public ItemCart(Item item, Hashtable<Long, Boolean> selectedIngreds, ArrayList<AdditionalItem> addItems, Hashtable<Long, Boolean> defaultOptions, ArrayList<Item> subItems) {
		this.item = item;
		quantity = 1;
		this.selectedOptions = selectedIngreds;
		this.additionalItems = addItems;
		this.defaultOptions = defaultOptions;
		this.subItems = subItems;
	}

	/**
	 * Reads item, quantity, selectedOptions, additionalItems, subItems, cartIndex and sortOrder.
	 * defaultOptions and scheduledTime are not in the parcel, so they come back as null and -1.
	 */
	public ItemCart(Parcel parcel) {
		item = parcel.readParcelable(Item.class.getClassLoader());
		quantity = parcel.readInt();
		selectedOptions = (Hashtable<Long, Boolean>) parcel.readSerializable();

		additionalItems = new ArrayList<AdditionalItem>();
		parcel.readList(additionalItems, AdditionalItem.class.getClassLoader());

		subItems = new ArrayList<Item>();
		parcel.readList(subItems, Item.class.getClassLoader());
		cartIndex = parcel.readInt();
		sortOrder = parcel.readInt();
	}

	/**
	 * Both carts need a non-null item. With equal item ids, two null or empty tables match, and
	 * one null table or unequal sizes do not. Otherwise each key of obj's table is removed from a
	 * copy of this one, and the result is true only if the copy ends empty. Example: keys {1,2}
	 * against {1,3} removes 1, stops at 3 and leaves {2}, so false; {1:true} against {1:false}
	 * gives true.
	 */
	public final boolean hasSameOptions(ItemCart obj) {

		if (item.itemId == obj.item.itemId) {
			if ((this.selectedOptions == null || this.selectedOptions.isEmpty()) && (obj.selectedOptions == null || obj.selectedOptions.isEmpty())) {
				return true;
			}

			if ((this.selectedOptions == null || obj.selectedOptions == null)) {
				return false;
			}

			// If the sizes of both tables differ --> return false
			if (selectedOptions.size() != obj.selectedOptions.size()) {

				return false;
			}

			// Works on a copy so that removing matched keys leaves this cart's table intact.
			Hashtable<Long, Boolean> testSet = new Hashtable<Long, Boolean>(selectedOptions);
			for (Map.Entry<Long, Boolean> entry : obj.selectedOptions.entrySet()) {
				if (testSet.containsKey(entry.getKey())) {
					testSet.remove(entry.getKey());
				} else {

					// an unmatched option: keep the set non-empty so the result is a mismatch
					if (testSet.isEmpty()) {
						testSet.put(Long.valueOf(2), true);
					}
					break;
				}

			}

			// The options match only when every entry was consumed
			if (testSet.isEmpty()) {
				return true;
			} else {
				return false;
			}

		}
		return false;

	}

	/**
	 * Adds each add-on's cost and each sub-item's cost to the base cost; quantity does not enter
	 * the sum. When addPriceOverride is 1 and at least one add-on exists, the base cost becomes 0.
	 * Example: cost 5.0 with add-ons 1.5 and 0.75 gives 7.25, or 2.25 with the override; a
	 * sub-item costing 2.0 adds 2.0 in either case.
	 */
	@SuppressLint("DefaultLocale")
	public final double getTotalPrice() {

		// Item Cost
		double total = this.item.cost;

		if (this.item.addPriceOverride == 1 && this.additionalItems != null && this.additionalItems.size() > 0) {
			total = 0;
		}

		if (this.additionalItems != null && this.additionalItems.size() > 0) {
			for (int i = 0; i < additionalItems.size(); i++) {
				total += this.additionalItems.get(i).cost;
			}
		}

		if (subItems != null && subItems.size() > 0) {

			for (int i = 0; i < subItems.size(); i++) {
				total += subItems.get(i).cost;
			}
		}

		return total;
	}

	public static final Parcelable.Creator<ItemCart> CREATOR = new Parcelable.Creator<ItemCart>() {

		@Override
		public ItemCart createFromParcel(Parcel parcel) {
			return new ItemCart(parcel);
		}

		@Override
		public ItemCart[] newArray(int size) {
			return new ItemCart[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {

		parcel.writeParcelable(item, flags);
		parcel.writeInt(quantity);
		parcel.writeSerializable(this.selectedOptions);
		parcel.writeList(this.additionalItems);
		parcel.writeList(this.subItems);
		parcel.writeInt(this.cartIndex);
		parcel.writeInt(this.sortOrder);
	}

}
