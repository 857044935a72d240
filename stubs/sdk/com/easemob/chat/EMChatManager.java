/**
 * Stand-in for the Easemob IM 2.x SDK (not served by any registry), with no IM server: accounts are created in
 * memory (an existing one is refused with -1015), login always succeeds (the callback is answered
 * at once, on the caller's thread), and the conversations and chat rooms are kept in memory.
 * Nothing arrives from outside, so there are none and no event is sent to the listeners.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class EMChatManager {

    private static final int USER_ALREADY_EXISTS = -1015;

    private static final EMChatManager INSTANCE = new EMChatManager();

    private final Map<String, String> accounts = new HashMap<>();
    private final Hashtable<String, EMConversation> conversations = new Hashtable<>();
    private final Map<String, EMChatRoom> chatRooms = new HashMap<>();
    private final Map<EMEventListener, EMNotifierEvent.Event[]> listeners = new HashMap<>();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (callback != null) callback.onSuccess();
    }

    /** Everything is kept in memory already: nothing to load. */
    public void loadAllConversations() {
    }

    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (accounts.containsKey(username)) throw new EaseMobException(USER_ALREADY_EXISTS, "user already exists");
        accounts.put(username, password);
    }

    public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
        listeners.put(listener, events);
    }

    public synchronized void unregisterEventListener(EMEventListener listener) {
        listeners.remove(listener);
    }

    public Hashtable<String, EMConversation> getAllConversations() {
        return conversations;
    }

    public synchronized EMChatRoom getChatRoom(String roomId) {
        return chatRooms.get(roomId);
    }
}
