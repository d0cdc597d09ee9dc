// A stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from the app's calls.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	/** Fills the menu of one row. */
	void create(SwipeMenu menu);
}
