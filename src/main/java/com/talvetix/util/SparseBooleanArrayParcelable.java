/*
 * Makes a SparseBooleanArray passable through a Parcel: writeToParcel flattens it into a count
 * followed by a key array and a value array, and CREATOR reads the same three items back in the
 * same order to rebuild an equal map.
 */
package com.talvetix.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

/**
 * Parcelable implemented as a hack
 */
public class SparseBooleanArrayParcelable
    extends SparseBooleanArray
    implements Parcelable
{
    public static final Creator<SparseBooleanArrayParcelable> CREATOR = new Creator<SparseBooleanArrayParcelable>()
    {
        @Override
        public SparseBooleanArrayParcelable createFromParcel(Parcel source)
        {
            int size = source.readInt();
            int[] keys = new int[size];
            boolean[] values = new boolean[size];

            // readIntArray and readBooleanArray fill arrays that must already have the written
            // length, which is why the count is written first and used to size both.
            source.readIntArray(keys);
            source.readBooleanArray(values);

            SparseBooleanArrayParcelable result = new SparseBooleanArrayParcelable(size);
            for (int i = 0; i < size; i++)
            {
                result.put(keys[i], values[i]);
            }

            return result;
        }

        @Override
        public SparseBooleanArrayParcelable[] newArray(int size)
        {
            return new SparseBooleanArrayParcelable[size];
        }
    };

    public SparseBooleanArrayParcelable()
    {
        super();
    }

    public SparseBooleanArrayParcelable(int capacity)
    {
        super(capacity);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        int size = size();
        int[] keys = new int[size];
        boolean[] values = new boolean[size];

        // keyAt and valueAt walk the entries by the same index, so keys[i] and values[i] always
        // belong to the same entry.
        for (int i = 0; i < size; i++)
        {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }

        dest.writeInt(size);
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }
}
