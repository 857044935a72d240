/** Stand-in for the Easemob 2.x demo helper library "applib" (shipped with the unserved SDK, not in the project): a user's name and avatar as kept in the local database (xUtils DbUtils). */
package com.easemob.applib.db;

public class FriendDBEntity {

    private int id; // the database key, numbered by DbUtils
    private String userId;
    private String icon;
    private String nickName;
    private String markName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }
}
