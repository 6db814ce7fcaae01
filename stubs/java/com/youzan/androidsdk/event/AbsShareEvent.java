// Stand-in for the Youzan SDK's com.youzan.androidsdk.event.AbsShareEvent (not served): the page
// asks to share; message {"type":"share","data":{"title","desc","imgUrl","link"}}.
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsShareEvent extends Event {
    public static final String TYPE = "share";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void dispatch(Context context, JSONObject message) throws JSONException {
        JSONObject data = message.getJSONObject("data");
        call(context, new GoodsShareModel(data.optString("title"), data.optString("desc"),
                data.optString("imgUrl"), data.optString("link")));
    }

    public abstract void call(Context context, GoodsShareModel model);
}
