/*
 * Gives RvListView a horizontal layout and keeps its parent from taking sideways drags. setAdapter
 * sets a horizontal LinearLayoutManager on every call, and initLayouts makes horizontal header and
 * footer containers. While canInterceptTouchEvent is true, dispatchTouchEvent tracks raw pointer
 * positions and asks the parent not to intercept once a move is at least as wide as it is tall.
 */
package com.sysaro.customer.ui.view.rvlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class RvHorizontalListView extends RvListView {
    public RvHorizontalListView(Context context) {
        super(context, null, 0);
    }

    @Override
    public void initLayouts() {
        //先按纵向创建，再统一改为横向
        headerLayout = new LinearLayout(getContext());
        headerLayout.setOrientation(LinearLayout.VERTICAL);

        footerLayout = new LinearLayout(getContext());
        footerLayout.setOrientation(LinearLayout.VERTICAL);

        // The last orientation set wins, so both containers end up horizontal.
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    //===========事件拦截部分
    public boolean canInterceptTouchEvent = true;
    public int lastX = -1;
    public int lastY = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canInterceptTouchEvent) {
            return super.dispatchTouchEvent(ev);
        } else {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            int dealtX = 0;
            int dealtY = 0;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Deltas cover only the distance since the previous event: going from x 100 to
                    // 108 and y 50 to 53 gives 8 against 3, so the parent is told not to
                    // intercept, and a tie also counts as horizontal.
                    dealtX += Math.abs(x - lastX);
                    dealtY += Math.abs(y - lastY);
                    if (dealtX >= dealtY) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    break;
                // Cancel and up release the request, and until then it stays in force even if
                // later moves are mostly vertical.
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

    public void setCanInterceptTouchEvent(boolean canInterceptTouchEvent) {
        this.canInterceptTouchEvent = canInterceptTouchEvent;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setAdapter(Adapter adapter) {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        super.setAdapter(adapter);

    }
}
