// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WechatHandlerActivity (Mob, not served): the
// activity WeChat starts in this app (wxapi.WXEntryActivity). It reads the request from the
// intent, hands its message to onGetMessageFromWXReq (extra "wx_command" 3: WeChat asks for a
// message) or onShowMessageFromWXReq (4: WeChat asks the app to show one), and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class WechatHandlerActivity extends Activity {
    public static final String EXTRA_COMMAND = "wx_command";
    public static final int COMMAND_GET_MESSAGE = 3;
    public static final int COMMAND_SHOW_MESSAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
            case COMMAND_GET_MESSAGE:
                onGetMessageFromWXReq(WXMediaMessage.fromIntent(intent));
                break;
            case COMMAND_SHOW_MESSAGE:
                onShowMessageFromWXReq(WXMediaMessage.fromIntent(intent));
                break;
        }
    }

    public abstract void onGetMessageFromWXReq(WXMediaMessage msg);

    public abstract void onShowMessageFromWXReq(WXMediaMessage msg);
}
