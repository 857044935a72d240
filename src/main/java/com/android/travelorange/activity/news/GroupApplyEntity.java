/*
 * Carries one join request between the server and the news screens: parseData fills it from a
 * server object, and the getters give the strings back unchanged.
 */
package com.android.travelorange.activity.news;

import org.json.JSONObject;

/** A join request: who applied to (applyType "0") or was invited into ("1") which group; opType "1" agreed, "2" refused, else open. */
public class GroupApplyEntity {

    private String userId;
    private String groupId;
    private String groupName;
    private String groupOwner;
    /**
     * Kept as the server's string, so the codes in the class comment are compared as strings, not
     * numbers, and any other value counts as open.
     */
    private String opType;
    private String applyType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    /** Fills the fields from a server object; a missing key becomes "". */
    public void parseData(JSONObject dataJob) {
        // A null object leaves every field as it was, so a reused instance keeps its older values;
        // before any parse the fields are null, and after a parse of a real object none of them
        // is.
        if (dataJob == null) return;
        userId = dataJob.optString("userId", "");
        groupId = dataJob.optString("groupId", "");
        groupName = dataJob.optString("groupName", "");
        groupOwner = dataJob.optString("groupOwner", "");
        opType = dataJob.optString("opType", "");
        applyType = dataJob.optString("applyType", "");
    }

}
