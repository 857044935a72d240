/** Stand-in for the Easemob IM 2.x SDK (not served by any registry): a group, its name and its members' user names. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

    private final String groupName;
    private final List<String> members;

    EMGroup(String groupName, List<String> members) {
        this.groupName = groupName;
        this.members = new ArrayList<>(members);
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getMembers() {
        return members;
    }
}
