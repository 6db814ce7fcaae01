// Stand-in for the Youzan SDK's com.youzan.androidsdk.event.AbsAddToCartEvent (not served): the
// page put goods into the cart; message {"type":"addToCart","data":{...}}.
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsOfCartModel;

import org.json.JSONObject;

public abstract class AbsAddToCartEvent extends Event {
    public static final String TYPE = "addToCart";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void dispatch(Context context, JSONObject message) {
        // Ignores data; the SDK parses it into the model.
        call(context, new GoodsOfCartModel());
    }

    public abstract void call(Context context, GoodsOfCartModel goods);
}
