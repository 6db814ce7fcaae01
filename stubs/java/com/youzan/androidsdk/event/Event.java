// Stand-in for the Youzan SDK's page event base (com.youzan.androidsdk.event; not served). A shop
// page posts {"type": ..., "data": ...} to the browser's bridge; the event subscribed for that
// type turns the data into its call.
package com.youzan.androidsdk.event;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Event {

    /** The message type this event answers. */
    public abstract String type();

    /** Handles one message of this type (on the main thread). */
    public abstract void dispatch(Context context, JSONObject message) throws JSONException;
}
