/*
 * Abstract order row that builds its shared header and buttons, leaving the goods area to a
 * subclass. The constructor inflates item_order_list into this view, looks up the children, makes
 * itself the whole-row click handler, and then calls initContent so the subclass can fill
 * goodsLayout. bind stores the order and fills the header texts. It wires the order-number long
 * press and both buttons to the stored order, then picks button labels, button visibility and the
 * price line from the status code. Listeners are plain fields read at click time, so they can be
 * set before or after bind.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.model.OrderModel;
import com.sysaro.customer.ui.listener.OnItemClickListener;

public abstract class BaseOrderItem extends FrameLayout implements View.OnClickListener {
    public TextView shopName;
    public TextView orderId;
    public TextView orderState;
    public TextView orderFrom;
    public TextView goodsNumText;
    public TextView priceTotalText;
    public TextView orderPrice;
    public TextView createTimeText;
    public FrameLayout goodsLayout;
    public TextView leftButton;
    public TextView rightButton;
    public ImageView shadowRight;

    /**
     * The order from the latest bind; every click handler reads this field when it fires, so a
     * reused row always reports its current order. It is null until the first bind.
     */
    public OrderModel order;
    public OnRightClickListener<OrderModel>rightClickListener;
    public OnLeftClickListener<OrderModel>leftClickListener;
    public OnItemClickListener<OrderModel> itemClickListener;
    public com.sysaro.customer.ui.listener.OnLongClickListener<OrderModel> orderNumLongClickListener;

    public interface OnLeftClickListener<T>{
        void onLeftClick(T o);
    }

    public interface OnRightClickListener<T>{
        void onRightClick(T o);
    }

    public BaseOrderItem(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs inside the base constructor, before the subclass's own constructor body and field
     * initializers. Fields assigned here must therefore not also have initializers in their
     * declaration, or those initializers would overwrite them afterwards.
     */
    public abstract void initContent();

    public void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.item_order_list, this, true);
        shopName = findViewById(R.id.shop_name);
        orderId = findViewById(R.id.order_id);
        orderState = findViewById(R.id.order_state);
        orderFrom = findViewById(R.id.order_from);
        priceTotalText = findViewById(R.id.price_total_text);
        orderPrice = findViewById(R.id.order_price);
        createTimeText = findViewById(R.id.order_create_time);
        shadowRight = findViewById(R.id.shadow_right);
        leftButton = findViewById(R.id.left);
        rightButton = findViewById(R.id.right);
        goodsNumText = findViewById(R.id.goods_num_text);
        goodsLayout = findViewById(R.id.goods_layout);

        setOnClickListener(this);
        initContent();
    }

    public void bind(int position, final OrderModel order){
        this.order = order;

        // Every text goes through setTextOrEmpty, so a null value from the order shows as an empty
        // string.
        setTextOrEmpty(shopName, order.getShopName());
        setTextOrEmpty(orderId, String.format("订单编号：%s", order.getOrderId()));
        setTextOrEmpty(orderState, order.getStatusText());
        setTextOrEmpty(orderFrom, order.getRemark());
        setTextOrEmpty(goodsNumText, String.format("共%d件", order.getTotalCount()));
        setTextOrEmpty(createTimeText, order.getCreateTime());
        // 单号长按
        orderId.setOnLongClickListener(v -> {
            if (orderNumLongClickListener != null) {
                return orderNumLongClickListener.onLongClick(this.order);
            }
            return false;
        });

        // 左侧按钮单击
        leftButton.setOnClickListener(v -> {
            if (leftClickListener != null) {
                leftClickListener.onLeftClick(BaseOrderItem.this.order);
            }
        });

        // 右侧按钮单击
        rightButton.setOnClickListener(v -> {
            if (rightClickListener != null) {
                rightClickListener.onRightClick(BaseOrderItem.this.order);
            }
        });

        String statusCode = this.order.getStatusCode();
        // With a null code, and likewise in the default case below, the buttons and price line
        // keep whatever visibility and text they already had.
        if (statusCode == null) return;
        // 待付款：左 “取消” 右 “付款”；进行中：左 “查看进度” 右 隐藏；配送中：左 “查看物流” 右 隐藏；待评价：左 隐藏 右 “评价”；其他状态不做处理。
        switch (statusCode){
            // Codes -1, -2 and -3 hide both buttons but still show the total price.
            case "-1":
            case "-2":
            case "-3":
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);

                setTextOrEmpty(leftButton, "");
                setTextOrEmpty(rightButton, "");
                priceTotalText.setVisibility(View.VISIBLE);
                // The prefix is added only when there is a price, for example "12.50" becomes
                // "￥12.50", while null or "" gives an empty text.
                setPriceText(orderPrice, order.getTotalPrice(), "￥");
                orderPrice.setVisibility(View.VISIBLE);
                break;

            case "1": // 待付款
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);

                setTextOrEmpty(leftButton, "取消");
                setTextOrEmpty(rightButton, "付款");
                priceTotalText.setVisibility(View.VISIBLE);
                setPriceText(orderPrice, order.getTotalPrice(), "￥");
                orderPrice.setVisibility(View.VISIBLE);
                break;

            case "2": // 进行中
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);

                setTextOrEmpty(leftButton, "查看进度");
                setTextOrEmpty(rightButton, "");
                priceTotalText.setVisibility(View.VISIBLE);
                setPriceText(orderPrice, order.getTotalPrice(), "￥");
                orderPrice.setVisibility(View.VISIBLE);
                break;

            case "3": // 配送中
                leftButton.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.GONE);

                setTextOrEmpty(leftButton, "查看物流");
                setTextOrEmpty(rightButton, "");
                priceTotalText.setVisibility(View.VISIBLE);
                setPriceText(orderPrice, order.getTotalPrice(), "￥");
                orderPrice.setVisibility(View.VISIBLE);
                break;

            case "99": // 待评价
                leftButton.setVisibility(View.GONE);
                // Only state 99 depends on the comment object: the right button shows only when
                // getComment() is non-null and its isShowBtn() returns true.
                rightButton.setVisibility(this.order.getComment() != null && this.order.getComment().isShowBtn() ? View.VISIBLE : View.GONE);

                // The label is set even when the button is hidden; the left button's text is not
                // touched in this case.
                setTextOrEmpty(rightButton, "评价");
                priceTotalText.setVisibility(View.GONE);
                setTextOrEmpty(orderPrice, "");
                orderPrice.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(order);
        }
    }

    public void setTextOrEmpty(TextView view, String text){
        if (view != null)
            view.setText(text == null ? "" : text);
    }

    public void setPriceText(TextView view, String price, String prefix) {
        if (view != null)
            view.setText(TextUtils.isEmpty(price) ? "" : prefix + price);
    }

    public void setOnOrderNumLongClickListener(com.sysaro.customer.ui.listener.OnLongClickListener<OrderModel> l) {
        orderNumLongClickListener = l;
    }

    public void setOnItemClickListener(OnItemClickListener<OrderModel> l){
        itemClickListener = l;
    }

    /**
     * Takes the raw listener type, so any OnRightClickListener is accepted; the handler above
     * always passes an OrderModel.
     */
    public void setRightClickListener(OnRightClickListener l){
        rightClickListener = l;
    }

    public void setLeftClickListener(OnLeftClickListener l){
        leftClickListener = l;
    }
}
