package com.android.travelorange.db;

/** A group's name and icon as kept locally (xUtils DbUtils table, id numbered by the database). */
public class GroupInfoDBEntity {

    private int id;
    private String groupId;
    private String groupName;
    private String groupIcon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

}
