/**
 * Stand-in for the Easemob IM 2.x SDK (not served by any registry), with no IM server: the groups are kept in
 * memory, and "from the server" reads them there too (an unknown group is an EaseMobException).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {

    private static final EMGroupManager INSTANCE = new EMGroupManager();

    private final Map<String, EMGroup> groups = new HashMap<>();

    public static EMGroupManager getInstance() {
        return INSTANCE;
    }

    /** Everything is kept in memory already: nothing to load. */
    public void loadAllGroups() {
    }

    public synchronized EMGroup getGroup(String groupId) {
        return groups.get(groupId);
    }

    public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        EMGroup group = groups.get(groupId);
        if (group == null) throw new EaseMobException(-1, "no group " + groupId);
        return group;
    }
}
