/*
 * Keeps a lazily created set of draft-list listeners and hands one event to each registered
 * listener when notifyAfterAddDraftListItem is called.
 */
package com.vellefen.event;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class DraftListEventManager {

	private Collection listeners;

	public void addListener(IDraftListEventListener listener) {
		if (listeners == null) {
			// A HashSet stores a listener registered twice only once, and gives no fixed order for
			// notification.
			listeners = new HashSet();
		}
		listeners.add(listener);
	} 

	public void removeListener(IDraftListEventListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public void notifyAfterAddDraftListItem(DraftListEvent event) { 
		// 尚未注册任何监听器
		if (listeners == null) {
			// Before the first addListener there is no set at all, so notifying then does nothing.
			return;
		}
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			IDraftListEventListener listener = (IDraftListEventListener) iter.next();
			listener.draftListEvent(event);
		}
	}
}
