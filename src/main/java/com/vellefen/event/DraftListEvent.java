/*
 * Event carrying a list count from its source; the count stays zero until setCountOfList is
 * called.
 */
package com.vellefen.event;

import java.util.EventObject;

public class DraftListEvent extends EventObject {
	
	private int countOfList = 0;
	public DraftListEvent(Object source) {
		super(source);
	}

	public int getCountOfList() {
		return countOfList;
	}

	public void setCountOfList(int countOfList) {
		this.countOfList = countOfList;
	}

}
