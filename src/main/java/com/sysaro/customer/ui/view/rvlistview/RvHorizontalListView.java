package com.sysaro.customer.ui.view.rvlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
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

        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While either flag is set, no touch is consumed.
        if (H || I) return false;
        final int action = e.getAction();

        //先交给OnItemTouchListener处理
        boolean handledByListener = false;
        // A stored listener gets every later event of its gesture and is cleared on up or cancel.
        // A new down clears it so the next gesture chooses again.
        if (A != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                A = null;
            } else {
                A.a(this, e);
                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    A = null;
                }
                handledByListener = true;
            }
        }

        // Down events never reach this loop. The first listener whose b returns true is stored and
        // consumes the event.
        if (!handledByListener && action != MotionEvent.ACTION_DOWN) {
            final int listenerCount = z.size();
            for (int i = 0; i < listenerCount; i++) {
                final OnItemTouchListener listener = z.get(i);
                if (listener.b(this, e)) {
                    A = listener;
                    handledByListener = true;
                    break;
                }
            }
        }

        if (handledByListener) {
            a();
            return true;
        }

        // Without w nothing scrolls and the event is left unconsumed.
        if (w == null) {
            return false;
        }

        final boolean canScrollHorizontally = w.a();
        final boolean canScrollVertically = w.b();

        if (ca == null) {
            ca = VelocityTracker.obtain();
        }
        boolean eventAddedToVelocityTracker = false;

        // Offsets are applied to this copy so e stays unchanged. The copy feeds the velocity
        // tracker and is recycled at the end.
        final MotionEvent vtev = MotionEvent.obtain(e);
        final int actionMasked = e.getActionMasked();
        final int pointerIndex = e.getActionIndex();

        // The offset sum in Ea is zeroed on down, so a new gesture's copy starts unshifted.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            Ea[1] = 0;
            Ea[0] = 0;
        }
        vtev.offsetLocation(Ea[0], Ea[1]);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                ba = e.getPointerId(0);
                // Adding 0.5 before truncating rounds non-negative coordinates, e.g. 10.6 to 11
                // and 10.4 to 10.
                ga = ea = (int) (e.getY() + 0.5f);
                fa = da = (int) (e.getX() + 0.5f);

                int nestedScrollAxis = ViewCompat.SCROLL_AXIS_NONE;
                if (canScrollHorizontally) {
                    nestedScrollAxis |= ViewCompat.SCROLL_AXIS_HORIZONTAL;
                }
                if (canScrollVertically) {
                    nestedScrollAxis |= ViewCompat.SCROLL_AXIS_VERTICAL;
                }
                j(nestedScrollAxis, ViewCompat.TYPE_TOUCH);

            }
            break;

            // The new pointer becomes the tracked one, and its position resets both stored points,
            // so movement is measured from where it landed.
            case MotionEvent.ACTION_POINTER_DOWN: {
                ba = e.getPointerId(pointerIndex);
                fa = (int) (e.getX(pointerIndex) + 0.5f);
                da = fa;
                ga = (int) (e.getY(pointerIndex) + 0.5f);
                ea = ga;
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                // A missing pointer id gives -1. The move is then dropped and not consumed.
                final int index = e.findPointerIndex(ba);
                if (index < 0) {
                    Log.e("RecyclerView", "Error processing scroll; pointer index for id " + ba + " not found. Did any MotionEvents get skipped?");
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);
                // Last minus current, so moving the finger from 100 to 70 gives dx 30.
                int dx = fa - x;
                int dy = ga - y;

                // Distance the parent took is removed before this view scrolls. The window shift
                // in Ca is added to the copy and to Ea.
                if (dispatchNestedPreScroll(dx, dy, Da, Ca, ViewCompat.TYPE_TOUCH)) {
                    dx -= Da[0];
                    dy -= Da[1];
                    vtev.offsetLocation(Ca[0], Ca[1]);
                    Ea[0] += Ca[0];
                    Ea[1] += Ca[1];
                }

                // Dragging starts only past ha on an allowed axis. ha is subtracted so content
                // does not jump: with ha 8, dx 20 becomes 12.
                if (aa != SCROLL_STATE_DRAGGING) {
                    boolean startScroll = false;
                    if (canScrollHorizontally) {
                        if (Math.abs(dx) > ha) {
                            if (dx > 0) {
                                dx -= ha;
                            } else {
                                dx += ha;
                            }
                            startScroll = true;
                        }
                    }
                    if (canScrollVertically) {
                        if (Math.abs(dy) > ha) {
                            if (dy > 0) {
                                dy -= ha;
                            } else {
                                dy += ha;
                            }
                            startScroll = true;
                        }
                    }
                    if (startScroll) {
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }

                if (aa == SCROLL_STATE_DRAGGING) {
                    // Storing the point minus the window shift keeps the next dx relative to where
                    // the view now sits.
                    fa = x - Ca[0];
                    ga = y - Ca[1];

                    if (a(canScrollHorizontally ? dx : 0, canScrollVertically ? dy : 0, vtev)) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (pa != null && (dx != 0 || dy != 0)) {
                        pa.a(this, dx, dy);
                    }
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                a(e);
            }
            break;

            case MotionEvent.ACTION_UP: {
                // The up event is added before computing velocity. The flag stops it being added
                // twice below.
                ca.addMovement(vtev);
                eventAddedToVelocityTracker = true;
                // Velocity is per second, capped by ka, and negated to match the dx sign. If there
                // is no velocity or e returns false, the state goes idle.
                ca.computeCurrentVelocity(1000, ka);
                final float xvel = canScrollHorizontally ? -ca.getXVelocity(ba) : 0;
                final float yvel = canScrollVertically ? -ca.getYVelocity(ba) : 0;
                if (!((xvel != 0 || yvel != 0) && e((int) xvel, (int) yvel))) {
                    setScrollState(SCROLL_STATE_IDLE);
                }
                A();
            }
            break;

            case MotionEvent.ACTION_CANCEL: {
                a();
            }
            break;
        }

        if (!eventAddedToVelocityTracker) {
            ca.addMovement(vtev);
        }
        vtev.recycle();

        return true;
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
            // Raw coordinates are used, so the view's own movement does not change the deltas.
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            int dealtX = 0;
            int dealtY = 0;

            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    dealtX += Math.abs(x - lastX);
                    dealtY += Math.abs(y - lastY);
                    // Only this event's delta counts. A move at least as wide as it is tall, e.g.
                    // 5 by 5, asks the parent not to intercept.
                    if (dealtX >= dealtY) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_DOWN:
                    break;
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
        // Every setAdapter call replaces any layout manager with a non-reversed horizontal
        // LinearLayoutManager.
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        super.setAdapter(adapter);

    }
}
