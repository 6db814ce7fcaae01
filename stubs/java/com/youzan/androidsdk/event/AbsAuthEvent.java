// Stand-in for the Youzan SDK's com.youzan.androidsdk.event.AbsAuthEvent (not served): the page
// asks for the user's login; message {"type":"auth","data":{"needLogin":true}}.
package com.youzan.androidsdk.event;

import android.content.Context;

import org.json.JSONObject;

public abstract class AbsAuthEvent extends Event {
    public static final String TYPE = "auth";

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public void dispatch(Context context, JSONObject message) {
        JSONObject data = message.optJSONObject("data");
        call(context, data != null && data.optBoolean("needLogin"));
    }

    public abstract void call(Context context, boolean needLogin);
}
