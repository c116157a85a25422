/*
 * Gives every persisted model an identity made of its numeric id and its ModelType. Two models are
 * equal only when both match, while the hash uses the id alone. Equal models therefore always hash
 * alike, and models of different types that share an id land in the same hash bucket without being
 * equal. ModelType crosses a Parcel as its ordinal, so the writing and reading sides depend on the
 * constants keeping the same order.
 */
package com.bridania.master.modelcore;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class Model {

    public enum ModelType implements Parcelable {
        ARTIST,
        ATTENDEE,
        COLOR_OVERLAYS,
        EVENT,
        EVENT_ARTIST,
        EVENT_TYPE,
        EVENT_REVIEW,
        FAQ,
        FAQ_CATEGORY,
        FEATURED_ARTIST,
        FEATURED_EVENT,
        FEED,
        FILTERS,
        FOOD_TYPE,
        IMAGE_OVERLAYS,
        LEADER_BOARD,
        MAP_PIN_CATEGORY,
        MAP_PIN_ITEM,
        MAP_PIN_SUB_TYPE,
        MAP_PIN_ITEM_TYPE,
        MAP_PIN_TYPE,
        MENU_ITEM,
        NEWS,
        PARKING,
        PARKING_TYPE,
        PARTNERS,
        POI,
        RADIO_HISTORY,
        SAVED,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE,
        STAGE_ADDRESS,
        SUB_TYPE,
        TICKETS,
        TIMELINE_LOCATION,
        TIMELINE_FB_FRIEND,
        TIMELINE_POST,
        URBAN_AIRSHIP_TAG,
        VENDOR_FOOD_TYPE,
        VENDOR_REVIEW,
        EVENTBRITE_TICKET,
        MAP_PIN_ADDRESS,
        WEATHERS,
        FACEBOOK_LOCATION,
        FACEBOOK_SCHEDULE,
        FACEBOOK_GENERAL,
        LOCATION_SHARE,
        APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION,
        TAG,
        TAG_MAPPING,
        GEOFENCE,
        PRO_PIN_NODE;

        public static final Creator<ModelType> CREATOR = new Creator<ModelType>() {
            @Override
            public ModelType createFromParcel(Parcel in) {
                // The int is used directly as an index into values(), so a number outside the
                // enum's range throws ArrayIndexOutOfBoundsException.
                return ModelType.values()[in.readInt()];
            }

            @Override
            public ModelType[] newArray(int size) {
                return new ModelType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written, so inserting or reordering constants changes the number
            // each type is sent as.
            dest.writeInt(this.ordinal());
        }
    }

    private static final String TAG = Model.class.getSimpleName();

    public abstract long getItemId();

    public abstract ModelType getModelType();

    @Override public boolean equals(Object obj) {
        if (obj instanceof Model) {
            final Model model = (Model)obj;
            // Both the id and the type must match, e.g. an ARTIST with id 7 is not equal to an
            // EVENT with id 7.
            return model.getItemId() == getItemId() && model.getModelType() == getModelType();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits, e.g. an id of 4294967297 (2^32 + 1) hashes to 1.
        return (int) getItemId();
    }
}
