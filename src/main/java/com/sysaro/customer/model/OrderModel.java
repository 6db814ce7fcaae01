/*
 * Serializable order record: id, shop name, status code and label, creation time, total price and
 * item count, goods, postage, order URL, remark, comment state and scroll offset. Fields are
 * public, but the label is derived by setStatusCode.
 */
package com.sysaro.customer.model;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable {

    public int scrollOffset;
    public String orderId;
    public String shopName;
    public String statusCode; // "1"-待付款,"2"-待发货, "3"-待收货, "99"-已完成
    public String statusText;

    public String createTime;
    public String totalPrice;
    public int totalCount; // 共多少件商品

    /**
     * Serializing an order also serializes this list and every GoodModel in it.
     */
    public List<GoodModel> goods; // item, 商品
    public String postage; // 邮费
    public String orderUrl;
    public String remark;

    public CommentModel comment;

    /**
     * Maps "-1", "-2", "-3", "1", "2", "3" and "99" to their labels. Any other code leaves the
     * previous statusText in place, and a null code throws NullPointerException from the String
     * switch.
     */
    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
        switch (statusCode) {
            case "-1": // 超时关闭
                statusText = "超时关闭";
                break;
            case "-2": // 已取消
                statusText = "已取消";
                break;
            case "-3": // 后台取消
                statusText = "后台取消";
                break;
            case "1": // 待付款
                statusText = "待付款";
                break;
            case "2": // 待发货
                statusText = "待发货";
                break;
            case "3": // 待收货
                statusText = "待收货";
                break;
            case "99": // 已完成
                statusText = "已完成";
                break;
        }
    }

    public CommentModel getComment() {
        return comment;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setComment(CommentModel comment) {
        this.comment = comment;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public void setGoods(List<GoodModel> goods) {
        this.goods = goods;
    }

    public List<GoodModel> getGoods() {
        return goods;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public String getPostage() {
        return postage;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    // The value is not stored.
    public void setDescription(String description) {
    }

    public String getRemark() {
        return remark;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getShopName() {
        return shopName;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Only setStatusCode updates this label; writing the public statusCode field directly leaves
     * it stale.
     */
    public String getStatusText() {
        return statusText;
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public String getOrderId() {
        return orderId;
    }
}
