package com.obbenex.io.v2.transfer;

import org.json.JSONObject;

/**
 * The parts of a forecast reply the app shows; a missing hourly or daily block reads as empty.
 */
public class Forecast {

    private final DataPoint currently;
    private final DataBlock hourly;
    private final DataBlock daily;

    public Forecast(JSONObject json) {
        currently = new DataPoint(json.optJSONObject("currently"));
        hourly = new DataBlock(block(json, "hourly"));
        daily = new DataBlock(block(json, "daily"));
    }

    private static JSONObject block(JSONObject json, String name) {
        JSONObject block = json.optJSONObject(name);
        return block != null ? block : new JSONObject();
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getHourly() {
        return hourly;
    }

    public DataBlock getDaily() {
        return daily;
    }
}
