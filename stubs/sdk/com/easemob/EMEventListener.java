/** Stand-in for the Easemob IM 2.x SDK (not served by any registry): receives the chat events it registered for. */
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
