/*
 * Holds one cart entry as string fields, an alcohol flag and a list of add-on item strings, and
 * gives it value-style equality, hashing and a readable dump. equals and hashCode read the same
 * eight object fields plus alcohol, in the same order, so two items built from identical values
 * match as set members or map keys. Each compared object field is dereferenced directly, so all of
 * them must be set before either method runs.
 */
package com.valtetro.android.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public final class BasicCartItem {
    /**
     * Only this field carries a JSON name mapping; every other field binds under its own Java
     * name.
     */
    @JsonProperty("additional_item")
    public ArrayList<String> additionalItems;
    public String venueId;
    public String quantity;
    public String foodId;
    public String itemName;
    public String cost;
    public String fastPassLane;
    public String groupId;
    public boolean alcohol;
    public String scheduledTime;

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final BasicCartItem that = (BasicCartItem) o;

        // The primitive flag is compared by value; the object fields follow in declaration order
        // and the first mismatch returns false.
        if (alcohol != that.alcohol) return false;
        if (!additionalItems.equals(that.additionalItems)) return false;
        if (!venueId.equals(that.venueId)) return false;
        if (!quantity.equals(that.quantity)) return false;
        if (!foodId.equals(that.foodId)) return false;
        if (!itemName.equals(that.itemName)) return false;
        if (!cost.equals(that.cost)) return false;
        if (!fastPassLane.equals(that.fastPassLane)) return false;
        return groupId.equals(that.groupId);
    }

    @Override
    public final int hashCode() {
        // Folds each field's hash with the multiply-by-31 scheme in the same order equals checks
        // them, so equal items hash alike; alcohol adds 1 or 0 last, so two items differing only
        // in that flag get hashes exactly one apart.
        int result = additionalItems.hashCode();
        result = 31 * result + venueId.hashCode();
        result = 31 * result + quantity.hashCode();
        result = 31 * result + foodId.hashCode();
        result = 31 * result + itemName.hashCode();
        result = 31 * result + cost.hashCode();
        result = 31 * result + fastPassLane.hashCode();
        result = 31 * result + groupId.hashCode();
        result = 31 * result + (alcohol ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        // Labels use snake_case names rather than the Java field names, and scheduledTime is not
        // printed.
        return "BasicCartItem{" +
                "additional_item=" + additionalItems +
                ", venue_id='" + venueId + '\'' +
                ", quantity='" + quantity + '\'' +
                ", food_id='" + foodId + '\'' +
                ", name='" + itemName + '\'' +
                ", cost='" + cost + '\'' +
                ", fast_pass_lane='" + fastPassLane + '\'' +
                ", group_id='" + groupId + '\'' +
                ", is_alcohol=" + alcohol +
                '}';
    }

}
