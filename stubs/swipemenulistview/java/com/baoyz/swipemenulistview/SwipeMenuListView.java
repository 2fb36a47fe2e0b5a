// Stand-in for com.baoyz.swipemenulistview.SwipeMenuListView (SwipeMenuListView library), which no
// registry here serves. Each row is wrapped in a horizontal LinearLayout: the adapter's view, then the
// creator's menu buttons, hidden until a left swipe on the row shows them (a right swipe hides them).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuItemClickListener;
    private float downX, downY;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Forwards only count, item and id, so view types, stable ids and enabled state fall back
        // to BaseAdapter defaults, while the library's wrapper passes them through from the
        // wrapped adapter.
        super.setAdapter(new BaseAdapter() {
            {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = convertView != null ? (LinearLayout) convertView : new LinearLayout(getContext());
                View content = adapter.getView(position, row.getChildAt(0), parent);
                row.removeAllViews();
                ViewGroup.LayoutParams lp = content.getLayoutParams();
                row.addView(content, new LinearLayout.LayoutParams(0, lp == null ? LayoutParams.WRAP_CONTENT : lp.height, 1));
                if (creator != null) {
                    SwipeMenu menu = new SwipeMenu();
                    creator.create(menu);
                    for (int i = 0; i < menu.items.size(); i++) {
                        SwipeMenuItem item = menu.items.get(i);
                        TextView button = new TextView(getContext());
                        button.setText(item.title);
                        button.setTextSize(item.titleSize);
                        button.setTextColor(item.titleColor);
                        button.setBackgroundResource(item.background);
                        button.setGravity(Gravity.CENTER);
                        button.setVisibility(GONE);
                        int index = i;
                        button.setOnClickListener(v -> {
                            // The listener's return value is ignored and the buttons stay shown,
                            // whereas the library closes the menu when the listener returns false.
                            if (menuItemClickListener != null) menuItemClickListener.onMenuItemClick(position, menu, index);
                        });
                        row.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                    }
                }
                return row;
            }
        });
    }

    /** A horizontal swipe (DOWN, then UP further than the touch slop, more across than down) on a row
     *  shows (leftwards) or hides (rightwards) its menu, and is cancelled so it makes no click. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = ev.getX() - downX;
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            if (row instanceof LinearLayout) {
                // Buttons appear or vanish at once, where the library slides the row, and menus of
                // other rows stay shown, while the library closes an open menu when another row is
                // touched.
                for (int i = 1; i < ((LinearLayout) row).getChildCount(); i++) {
                    ((LinearLayout) row).getChildAt(i).setVisibility(dx < 0 ? VISIBLE : GONE);
                }
            }
            ev.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
