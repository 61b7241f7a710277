/*
 * Parcelable holder for a forecast block, built either from JSON or from a Parcel. The JSON
 * constructor keeps the summary and turns each object in the "data" array into a DataPoint. The
 * Parcel constructor must read the fields in the order writeToParcel writes them.
 */
package com.obbenex.io.v2.transfer;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of forecast points (hourly or daily) with the service's summary of them.
 */
public class DataBlock implements Parcelable {

    private String summary;
    private List<DataPoint> data;

    public DataBlock(JSONObject json) {
        // The null fallback keeps a missing summary as null, not as an empty string.
        summary = json.optString("summary", null);
        data = new ArrayList<DataPoint>();
        // A missing "data" array leaves an empty list, never null; entries that are not objects
        // are skipped.
        JSONArray points = json.optJSONArray("data");
        if (points != null) {
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.optJSONObject(i);
                if (point != null) data.add(new DataPoint(point));
            }
        }
    }

    private DataBlock(Parcel in) {
        summary = in.readString();
        // Must match writeToParcel: the summary first, then the typed list.
        data = in.createTypedArrayList(DataPoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(summary);
        dest.writeTypedList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataBlock> CREATOR = new Creator<DataBlock>() {
        public DataBlock createFromParcel(Parcel source) {
            return new DataBlock(source);
        }

        public DataBlock[] newArray(int size) {
            return new DataBlock[size];
        }
    };

    public String getSummary() {
        return summary;
    }

    public List<DataPoint> getData() {
        return data;
    }
}
