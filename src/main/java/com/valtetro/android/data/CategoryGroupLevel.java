/*
 * Names a category group level and carries it through a Parcel. Equality and hashing use both id
 * and name, so levels can be compared or used as map keys.
 */
package com.valtetro.android.data;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryGroupLevel implements Parcelable{
    private long id;
    public String name;

    /**
     * Levels made from a name alone get id -1, so two such levels with the same name are equal.
     */
    public CategoryGroupLevel(String levelGroupName) {
        id = -1;
        name = levelGroupName;
    }

    public CategoryGroupLevel() {
        super();
    }

    @Override
    public void writeToParcel(Parcel out, int flag) {
        out.writeLong(id);
        out.writeString(name);
    }

    protected CategoryGroupLevel(Parcel in) {
        id = in.readLong();
        name = in.readString();
    }

    public static final Creator<CategoryGroupLevel> CREATOR = new Creator<CategoryGroupLevel>() {
        @Override
        public CategoryGroupLevel createFromParcel(Parcel in) {
            return new CategoryGroupLevel(in);
        }

        @Override
        public CategoryGroupLevel[] newArray(int size) {
            return new CategoryGroupLevel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CategoryGroupLevel that = (CategoryGroupLevel) o;

        if (id != that.id)
            return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves. For id -1 the halves
        // cancel, so the start value is 0.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }
}
