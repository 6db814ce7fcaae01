/*
 * Binds an OrderSingleItem to orders with different status codes and checks which of its two
 * buttons show and with what text. buttons builds an order with one good and a comment whose
 * showBtn flag is set as given, binds it at position 0 and renders the pair as left|right, with -
 * for a hidden button.
 */
package com.sysaro.customer.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.sysaro.customer.model.CommentModel;
import com.sysaro.customer.model.GoodModel;
import com.sysaro.customer.model.OrderModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class OrderItemTest {

    private static String buttons(String statusCode, boolean canComment) {
        OrderModel order = new OrderModel();
        order.setStatusCode(statusCode);
        order.setGoods(Collections.singletonList(new GoodModel()));
        CommentModel comment = new CommentModel();
        comment.setShowBtn(canComment);
        order.setComment(comment);
        OrderSingleItem item = new OrderSingleItem(RuntimeEnvironment.getApplication());
        item.bind(0, order);
        return shown(item.leftButton) + "|" + shown(item.rightButton);
    }

    private static String shown(android.widget.TextView button) {
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : "-";
    }

    @Test
    public void eachStatusShowsItsButtons() {
        // Status 99 shows only the comment button, and only when showBtn is true. Status -2, and
        // 99 without showBtn, show neither button.
        assertEquals("取消|付款", buttons("1", false));
        assertEquals("查看进度|-", buttons("2", false));
        assertEquals("查看物流|-", buttons("3", false));
        assertEquals("-|评价", buttons("99", true));
        assertEquals("-|-", buttons("99", false));
        assertEquals("-|-", buttons("-2", false));
    }
}
