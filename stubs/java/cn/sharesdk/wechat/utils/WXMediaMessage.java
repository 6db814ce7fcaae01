// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXMediaMessage (Mob, not served): the message a
// WeChat request carries. In the request intent the extra "wx_media_type" names its object
// ("appextend" for a WXAppExtendObject).
package cn.sharesdk.wechat.utils;

import android.content.Intent;

public class WXMediaMessage {
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }

    /** The message in a request intent, or null when it carries none. */
    static WXMediaMessage fromIntent(Intent intent) {
        String type = intent.getStringExtra("wx_media_type");
        if (type == null) {
            return null;
        }
        WXMediaMessage message = new WXMediaMessage();
        if ("appextend".equals(type)) {
            message.mediaObject = new WXAppExtendObject();
        }
        return message;
    }
}
