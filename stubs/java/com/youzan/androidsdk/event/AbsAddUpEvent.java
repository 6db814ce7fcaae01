// Stand-in for the Youzan SDK's com.youzan.androidsdk.event.AbsAddUpEvent (not served): the page
// settles goods; message {"type":"addUp","data":[{...}, ...]}, one model per element.
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsOfSettleModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsAddUpEvent extends Event {
    public static final String TYPE = "addUp";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void dispatch(Context context, JSONObject message) throws JSONException {
        JSONArray data = message.getJSONArray("data");
        List<GoodsOfSettleModel> goods = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            // Only the array's length counts; the SDK parses each element into its model.
            goods.add(new GoodsOfSettleModel());
        }
        call(context, goods);
    }

    public abstract void call(Context context, List<GoodsOfSettleModel> goods);
}
