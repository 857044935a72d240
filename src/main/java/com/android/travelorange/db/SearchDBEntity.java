package com.android.travelorange.db;

/** A search the user made (xUtils DbUtils table, id numbered by the database). */
public class SearchDBEntity {

    private int id;
    private String searchContent;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
