package com.android.travelorange.activity.trip.model;

import org.json.JSONObject;

/** A hotel found by travel/getHotel. */
public class HotelSearchModel {

    private String id;
    private String hotelName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    /** Fills the fields from a server object; a missing key becomes "". */
    public void parseData(JSONObject dataJob) {
        if (dataJob == null) return;
        id = dataJob.optString("id", "");
        hotelName = dataJob.optString("hotelName", "");
    }

}
