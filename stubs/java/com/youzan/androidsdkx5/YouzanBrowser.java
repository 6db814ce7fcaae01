// Stand-in for the Youzan SDK's X5 browser com.youzan.androidsdkx5.YouzanBrowser (not served), on
// the real X5 WebView. Shop pages talk to the app through the bridge "YouzanJSBridge": they post
// {"type": ..., "data": ...} and the event subscribed for that type is called on the main thread.
// sync / syncNot answer a page's login request; the browser's own client (youzanClient) is
// replaced by setWebViewClient, so a replacing client forwards onPageStarted to it.
package com.youzan.androidsdkx5;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.Event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class YouzanBrowser extends WebView {
    public static final String BRIDGE_NAME = "YouzanJSBridge";

    private final Map<String, Event> events = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Whether the page asked for a login that has not been answered. */
    private boolean loginAwaited;

    /** The browser's own client: a new page drops a login the previous page waited for. */
    protected WebViewClient youzanClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loginAwaited = false;
        }
    };

    public YouzanBrowser(Context context) {
        super(context);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(youzanClient);
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    /** The page's messages of event.type() go to event; a later event of that type replaces it. */
    public void subscribe(Event event) {
        events.put(event.type(), event);
    }

    /** The user logged in: the token's cookie is set and the page reloads with it. */
    public void sync(YouzanToken token) {
        YouzanSDK.sync(getContext(), token);
        loginAwaited = false;
        reload();
    }

    /**
     * No login is coming. Returns false when the page was waiting for one (it cannot go on
     * without), true when the page can stay as it is.
     */
    public boolean syncNot() {
        boolean pageCanStay = !loginAwaited;
        loginAwaited = false;
        return pageCanStay;
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    /** Goes one page back; false when there is no page to go back to. */
    public boolean pageGoBack() {
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    void dispatch(String message) {
        try {
            JSONObject json = new JSONObject(message);
            String type = json.getString("type");
            if (AbsAuthEvent.TYPE.equals(type)) {
                JSONObject data = json.optJSONObject("data");
                loginAwaited = data != null && data.optBoolean("needLogin");
            }
            Event event = events.get(type);
            if (event != null) {
                event.dispatch(getContext(), json);
            }
        } catch (JSONException e) {
            Log.w("YouzanBrowser", "bad page message: " + message, e);
        }
    }

    /** Called by the page's script, off the main thread. */
    public class JsBridge {
        @JavascriptInterface
        public void postMessage(final String message) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }
}
