/*
 * Holds one hotel search entry: the hotel's name and id, and the user it belongs to. It is a plain
 * bean with no logic. Its int id is 0 until something sets it.
 */
package com.android.travelorange.db;

/** A hotel the user searched for (xUtils DbUtils table, id numbered by the database). */
public class HotelHistoryDBEntity {

    private int id;
    private String hotelName;
    private String hotelId;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
