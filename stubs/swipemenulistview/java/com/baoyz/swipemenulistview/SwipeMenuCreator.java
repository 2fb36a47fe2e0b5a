// Stand-in for com.baoyz.swipemenulistview.SwipeMenuCreator (SwipeMenuListView library), which no
// registry here serves.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
