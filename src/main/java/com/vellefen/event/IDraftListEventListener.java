/*
 * Callback that DraftListEventManager invokes once per notification with the event.
 */
package com.vellefen.event;

import java.util.EventListener;

public interface IDraftListEventListener extends EventListener {
	public void draftListEvent(DraftListEvent event);
}
