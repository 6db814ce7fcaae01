/*
 * Exercises RvGridView, RvListView and RvHorizontalListView with a minimal TextAdapter. The tests
 * check how a header row shifts adapter positions, how grid spans are assigned, how item clicks
 * report the data position, and that a horizontal list does not claim vertical drags. Each widget
 * is built on a resumed plain activity. Where layout is needed, the widget is set as the content
 * and the main looper is idled.
 */
package com.sysaro.customer.ui.view.rvlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sysaro.customer.ui.view.rvlistview.adapter.RvBaseAdapter;
import com.sysaro.customer.ui.view.rvlistview.holder.RvBaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RvListViewTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Shows each string in a bare TextView, and bindData receives the data item for its position.
     */
    static class TextAdapter extends RvBaseAdapter<String> {
        TextAdapter(Context context, @Nullable List<String> data) {
            super(context, data);
        }

        @NonNull
        @Override
        public RvBaseViewHolder<String> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RvBaseViewHolder<String>(new TextView(mContext)) {
                @Override
                public void bindData(int position, @Nullable String data) {
                    ((TextView) itemView).setText(data);
                }
            };
        }
    }

    @Test
    public void gridGivesHeaderRowsTheFullSpanAndItemsOneColumn() {
        RvGridView grid = new RvGridView(activity);
        grid.setSpanCount(3);
        // One header view plus four items gives five adapter positions. Position 0 is the header
        // and takes all 3 spans, while positions 1 to 4 take one span each.
        grid.headerLayout.addView(new TextView(activity));
        grid.setAdapter(new TextAdapter(activity, Arrays.asList("a", "b", "c", "d")));

        GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(3, lookup.getSpanSize(0));
        assertEquals(1, lookup.getSpanSize(1));
        assertEquals(1, lookup.getSpanSize(4));
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    @Test
    public void listShowsInsertedItemsAndReportsClicksByDataPosition() {
        RvListView list = new RvListView(activity);
        List<String> data = new ArrayList<>(Arrays.asList("a", "b"));
        TextAdapter adapter = new TextAdapter(activity, data);
        // The header occupies adapter position 0, so an item click is reported by data index: the
        // child at index 3 is data 2.
        list.headerLayout.addView(new TextView(activity));
        list.setAdapter(adapter);
        List<String> clicks = new ArrayList<>();
        list.setOnItemClickListener((itemView, holder, position) -> clicks.add(position + ":" + ((TextView) itemView).getText()));
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);

        data.add("c");
        // Notifying only the range inserted at data index 2 must still place the new row after the
        // header. That gives four children: header, a, b and c.
        adapter.notifyItemRangeInserted(2, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, list.getChildCount());

        list.getChildAt(3).performClick();
        // Clicking the header at child 0 reports nothing, so the clicks list holds only 2:c.
        list.getChildAt(0).performClick();
        assertEquals(Arrays.asList("2:c"), clicks);
    }

    @Test
    public void horizontalListLeavesAVerticalDragToItsParent() {
        List<Boolean> disallowed = new ArrayList<>();
        // The parent records every request to stop intercepting, and the list must never send
        // true.
        FrameLayout parent = new FrameLayout(activity) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
            }
        };
        RvHorizontalListView list = new RvHorizontalListView(activity);
        parent.addView(list);
        // Down at (200,50), then a move to (200,80): a 30px vertical move with no horizontal
        // change must leave the parent free to take the drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 80, 0));
        assertFalse(disallowed.contains(true));
    }
}
