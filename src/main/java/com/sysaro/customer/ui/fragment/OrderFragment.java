/*
 * Shows one tab of the user's order list and keeps it current. The list comes from an encrypted
 * POST and is reloaded by pull-to-refresh, by scrolling near the end, by returning to the tab and
 * by "commentOK" events. The tab type in the arguments picks the status value that every list
 * request sends. loadOrders is the only way list data arrives: a refresh clears and replaces the
 * list, and a page load appends after lastId, with the loading, hasMore and lastId fields keeping
 * the two apart. Each order's status code decides what its buttons do: open web pages, show the
 * cancel dialog or copy the order number.
 */
package com.sysaro.customer.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.model.CommentModel;
import com.sysaro.customer.model.GoodModel;
import com.sysaro.customer.model.OrderModel;
import com.sysaro.customer.model.OrderTab;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.ui.activity.WebActivity;
import com.sysaro.customer.ui.adapter.OrderAdapter;
import com.sysaro.customer.ui.base.LoadingViewFragment;
import com.sysaro.customer.ui.listener.OnItemClickListener;
import com.sysaro.customer.ui.listener.OnLongClickListener;
import com.sysaro.customer.ui.view.BaseOrderItem;
import com.sysaro.customer.ui.view.rvlistview.RvListView;
import com.sysaro.customer.utils.Tools;
import com.sysaro.customer.utils.ToolsDevice;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;
import com.umeng.analytics.MobclickAgent;
import com.evnovan.utils.StringManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends LoadingViewFragment implements IObserver {
    public View rootView;
    public RvListView listView;
    /**
     * Sent as the "status" parameter of every list request; stays "1" when there are no arguments,
     * no tab, or a tab type outside the five mapped cases.
     */
    public String status = "1";

    public List<OrderModel> orders = new ArrayList<>();
    public OrderAdapter orderAdapter;
    public PtrClassicFrameLayout refreshLayout;
    /**
     * Paging cursor from the last successful reply; sent only with page loads, and replaced by
     * every successful reply, with null when the reply has none.
     */
    public String lastId;
    /**
     * Starts false, so no page load can run until a successful reply has set it.
     */
    public boolean hasMore;
    /**
     * True while a list request is out; it blocks further page loads but never a refresh.
     */
    public boolean loading;

    public ViewGroup emptyContainer;
    public OrderTab orderTab;
    /**
     * Set whenever the fragment becomes invisible and consumed by onSupportVisible, which then
     * runs one refresh.
     */
    public boolean pendingRefresh = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args != null) {
            args.getInt("pos");
            orderTab = (OrderTab) args.getSerializable("tab");
            if(orderTab != null) {
                // map the tab type to the status value sent to the order list request
                switch(orderTab.type) {
                    case "all":
                        status = "1";
                        break;
                    case "waitPay":
                        status = "2";
                        break;
                    case "waitSend":
                        status = "3";
                        break;
                    case "sended":
                        status = "4";
                        break;
                    case "waitEvaluation":
                        status = "5";
                        break;
                }
            }
        }
        // The view lookups below need rootView assigned first, because findViewById searches it.
        rootView = inflater.inflate(R.layout.fragment_order_layout, container, false);
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.rv_list_view);
        emptyContainer = findViewById(R.id.empty_container);

        // The adapter is given the orders list itself, so loadOrders changes that list in place
        // and then notifies the adapter.
        orderAdapter = new OrderAdapter(mActivity, orders);
        listView.setAdapter(orderAdapter);
        return rootView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        mDelegate.onLazyInitView(savedInstanceState);
        // The first page is fetched here on the lazy first display, not when the view is created.
        loadOrders(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Only tabs with status "1" or "5" register for "commentOK", so other tabs never reload on
        // that event.
        switch(status) {
            case "1":
            case "5":
                ObserverManager.register(this, "commentOK");
                break;

        }
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrders(true);
                // The spinner is closed after 1500 ms even if the reply has not arrived;
                // loadOrders closes it again when the reply comes.
                refreshLayout.postDelayed(()-> {
                    refreshLayout.refreshComplete();
                }, 1500);
            }
        });
        refreshLayout.disableWhenHorizontalMove(true);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) listView.getLayoutManager();
                    // Prefetches when within five rows of the end: with 20 orders and the last
                    // visible row at index 15, 15 + 5 >= 20 calls loadOrders(false), whose own
                    // guards may still skip it.
                    if(manager != null && manager.findLastVisibleItemPosition() + 5 >= orders.size())  {
                        loadOrders(false);
                    }
                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            }
        });
        listView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The base offsets are computed first and the top is then overwritten, giving each
                // row a 15 dp gap above it.
                getItemOffsets(outRect, ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(), parent);
                outRect.top = ToolsDevice.dp2px(view.getContext(), 15);
            }
        });
        orderAdapter.setLeftClickListener(new BaseOrderItem.OnLeftClickListener<OrderModel>() {
            @Override
            public void onLeftClick(OrderModel model) {
                if(model == null || model.getStatusCode() == null)
                    return;
                // Status "1" asks before cancelling, and statuses "2" and "3" open the order query
                // page for the order number.
                switch(model.getStatusCode()) {
                    case "1":

                        showCancelDialog(model.getOrderId());
                        break;
                    case "2":
                    case "3":
                        StringBuilder sb = new StringBuilder();
                        WebActivity.start(getContext(), sb.append("https://m.shop.example/Order/OrderQuery/listOrderQuery?orderNo=").append(model.getOrderId()).toString());
                        break;
                }

            }
        });
        orderAdapter.setRightClickListener(new BaseOrderItem.OnRightClickListener<OrderModel>() {
            @Override
            public void onRightClick(OrderModel model) {
                if(model == null || model.getStatusCode() == null)
                    return;
                // Status "1" opens the pay page for this order number, and status "99" opens the
                // comment page; an order with no comment model does nothing.
                switch(model.getStatusCode()) {
                    case "1":
                        StringBuilder sb = new StringBuilder();
                        WebActivity.start(mActivity, sb.append("https://cashier.youzan.com/pay/wsctrade_pay?order_no=").append(model.getOrderId()).append("&kdt_id=").append("YOUR_KDT_ID").toString());
                        break;
                    case "99":
                        if (model.getComment() == null)
                            return;
                        WebActivity.start(mActivity, model.getComment().getCommentUrl());
                        break;
                }
            }
        });
        orderAdapter.setItemClickListener(new OnItemClickListener<OrderModel>() {
            @Override
            public void onItemClick(OrderModel orderModel) {
                // An empty order URL shows a toast instead of opening the page.
                if(TextUtils.isEmpty(orderModel.getOrderUrl()))
                    Toast.makeText(mActivity, "该订单暂不支持查看详情页", Toast.LENGTH_SHORT).show();
                else
                    WebActivity.start(getContext(), orderModel.getOrderUrl());

            }
        });
        orderAdapter.setLongClickListener(new OnLongClickListener<OrderModel>() {
            @Override
            public boolean onLongClick(OrderModel orderModel) {
                // This copies the order number. Returning true consumes the long click, and an
                // order without a number returns false.
                if(orderModel != null && !TextUtils.isEmpty(orderModel.getOrderId())) {
                    Context context = mActivity;
                    String orderSn = orderModel.getOrderId();
                    if(context != null && !TextUtils.isEmpty(orderSn)) {
                        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText("simple text copy", orderSn));
                    }
                    Toast.makeText(mActivity, "复制成功", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onEvent(Event event) {
        switch(event.name) {
            case "commentOK":
                // A hidden tab skips the reload, and since onSupportInvisible has already set
                // pendingRefresh, it refreshes when shown again.
                if(isSupportVisible()) {
                    loadOrders(true);
                }
                break;
        }
    }

    public final void showCancelDialog(String orderSn) {
        if(TextUtils.isEmpty(orderSn))
            return;
        // The dialog fills the window over a transparent background, so only the inflated layout
        // is seen.
        AppCompatDialog dialog = new AppCompatDialog(mActivity, R.style.CommonDialog);
        Window win = dialog.getWindow();
        View contentView = getLayoutInflater().inflate(R.layout.dialog_cancelorder_layout, null);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //全屏
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        win.setBackgroundDrawableResource(android.R.color.transparent);

        View cancel = contentView.findViewById(R.id.cancel);
        View sure = contentView.findViewById(R.id.sure);

        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch(v.getId()) {
                    case R.id.cancel:
                        dialog.cancel();
                        break;
                    case R.id.sure:
                        // The dialog closes on any result, and the list reloads only when the
                        // cancel request reports code 50 or more.
                        requestCancel(orderSn, new InternetCallback() {
                            @Override
                            public void loaded(int code, String url, Object object) {
                                dialog.cancel();
                                if(code >= 50) {
                                    loadOrders(true);
                                }
                            }
                        });
                        break;
                }
            }
        };
        cancel.setOnClickListener(click);
        sure.setOnClickListener(click);

        dialog.show();
    }

    /**
     * Cancels an order on the server and reports the result through callback. A missing order
     * number or access token reports code 10 without sending anything, and the dialog treats that
     * as failure because 10 is below 50.
     */
    public void requestCancel(String orderSn, InternetCallback callback) {
        hideLoading();
        if(TextUtils.isEmpty(orderSn)) {
            if (callback != null)
                callback.loaded(10, null, null);
            return;
        }
        String accessToken = YouzanHelper.loadAccessToken(getContext());
        if(TextUtils.isEmpty(accessToken)) {
            if (callback != null)
                callback.loaded(10, null, null);
            return;
        }
        showLoading();
        // The body is a form string with the token and order number; the caller's callback runs
        // before the loading view is hidden.
        ReqEncyptInternet.in().doPost(API.orderCancelUrl, "token="+accessToken + "&orderSn="+orderSn, new InternetCallback() {
            @Override
            public void loaded(int code, String url, Object object) {
                if(callback != null)
                    callback.loaded(code, url, object);
                hideLoading();
            }
        });
    }

    /**
     * Works only after onCreateView has assigned rootView; an earlier call throws a
     * NullPointerException.
     */
    public final <T extends View> T findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Clearing the flag before loading means each return to the tab causes exactly one
        // refresh.
        if(pendingRefresh) {
            pendingRefresh = false;
            loadOrders(true);
        }
    }

    @Override
    public void onSupportInvisible() {
        mDelegate.onSupportInvisible();
        MobclickAgent.onPageEnd(OrderFragment.class.getSimpleName());
        // Every pause marks the list as stale, so the next onSupportVisible reloads it from the first
        // page.
        pendingRefresh = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated; it also runs for tabs that never
        // registered.
        ObserverManager.unregister(this);
    }

    /**
     * 获取订单列表
     * @param refresh 是刷新还是上拉加载
     */
    public void loadOrders(boolean refresh) {
        hideLoading();
        if(!refresh && loading) {//不是刷新 遇到重复加载回调
            return;
        }
        if(!hasMore && !refresh) {//没有更多就不加载了
            return;
        }

        // Nested scrolling stays off during a refresh until the reply turns it back on, unless the
        // empty view ends up shown.
        if(refresh) {
            listView.setNestedScrollingEnabled(false);
        }
        showLoading();
        // Set before posting, so scroll events during the request cannot start a second page load.
        loading = true;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("status", status);
        //不是刷新并且lastId还存在
        if(!TextUtils.isEmpty(lastId) && !refresh) {
            params.put("lastId", lastId);
        }
        ReqEncyptInternet.in().doPost(API.orderListUrl, params, new InternetCallback() {
            @Override
            public void loaded(int code, String url, Object object) {
                // A page reply that a refresh reply overtook (it cleared loading) is dropped.
                if(!refresh && !loading) return;
                loading = false;
                // Closes the pull-to-refresh spinner for both kinds of load, failures included.
                refreshLayout.refreshComplete();
                // A code of 50 or more counts as success; on failure the list stays as it was, and
                // only the loading state and views below change.
                if(code >= 50) {
                    if(refresh) {
                        // A successful refresh empties the list before parsing, so the reply
                        // replaces the old orders instead of adding to them.
                        listView.scrollTo(0, 0);
                        orders.clear();
                    }
                    Map<String, String> map = StringManager.parseMap(object);
                    // A reply without lastId sets it to null, and later page loads are then sent
                    // without a lastId.
                    lastId = map.get("lastId");

                    List<Map<String, String>> list = StringManager.parseList(map.get("list"));
                    if(!list.isEmpty()) {
                        List<OrderModel> models = new ArrayList<>();
                        for(Map<String, String> orderMap : list) {
                            OrderModel order = new OrderModel();
                            order.setShopName(orderMap.get("shopName"));
                            Map<String, String> orderInfo = StringManager.parseMap(orderMap.get("orderInfo"));
                            // The reply's orderSn becomes the model's order id, used for cancel,
                            // pay, query and copy, and the reply's orderId is kept as the
                            // description.
                            order.setDescription(orderInfo.get("orderId"));
                            order.setOrderId(orderInfo.get("orderSn"));
                            order.setOrderUrl(orderInfo.get("orderUrl"));
                            order.setCreateTime(orderInfo.get("orderCreateTime"));
                            order.setStatusCode(orderInfo.get("orderStatus"));
                            order.setTotalPrice(orderInfo.get("orderPrice"));
                            order.setTotalCount(Tools.parseInt(orderInfo.get("orderGoodsNum"), 0));

                            Map<String, String> comment = StringManager.parseMap(orderMap.get("comment"));
                            CommentModel commentModel = new CommentModel();
                            // The comment button shows only when showButton is exactly "2".
                            commentModel.setShowBtn("2".equals(comment.get("showButton")));
                            commentModel.setCommentUrl(comment.get("comUrl"));
                            order.setComment(commentModel);
                            // The channel name is stored as the order's remark.
                            order.setRemark(orderMap.get("channelName"));

                            List<GoodModel> goodsList = new ArrayList<>();

                            List<Map<String, String>> products = StringManager.parseList(orderInfo.get("productList"));
                            GoodModel good;
                            for(Map<String, String> gMap : products) {
                                good = new GoodModel();
                                good.setName(gMap.get("name"));
                                good.setSpecification(gMap.get("intro"));
                                good.setPrice(gMap.get("price"));
                                good.setOrigPrice(gMap.get("origPrice"));
                                good.setGoodsCount(Tools.parseInt(gMap.get("num"), 0));
                                good.setImageUrl(gMap.get("imageUrl"));
                                goodsList.add(good);
                            }

                            order.setGoods(goodsList);
                            models.add(order);
                        }
                        // In this branch models has one entry per parsed row, so hasMore becomes
                        // true whenever the page had rows; only an empty page sets it false.
                        hasMore = !models.isEmpty();
                        int pos = orders.size();
                        orders.addAll(models);
                        // A page load notifies just the appended range starting at the old size,
                        // and a refresh redraws everything because the list was cleared.
                        if(!refresh)
                            orderAdapter.notifyItemRangeInserted(pos, models.size());
                        else
                            orderAdapter.notifyDataSetChanged();
                    }else {
                        // An empty page ends paging; after a refresh it also redraws the now empty
                        // list.
                        hasMore = false;
                        orderAdapter.notifyDataSetChanged();
                    }
                }
                hideLoading();
                // The empty view shows only after a refresh leaves no orders; a page load always
                // hides it.
                emptyContainer.setVisibility(refresh && (orders == null || orders.isEmpty()) ? View.VISIBLE : View.GONE);
                listView.setNestedScrollingEnabled(emptyContainer.getVisibility() != View.VISIBLE);
            }
        });
    }

}
