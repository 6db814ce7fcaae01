// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (Mob, not served). Knows the two WeChat
// platforms: "Wechat" (a chat) and "WechatMoments" (the timeline); other names give null.
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        switch (name) {
            case Platform.WECHAT:
            case Platform.WECHAT_MOMENTS:
                return new Platform(name);
            default:
                return null;
        }
    }
}
