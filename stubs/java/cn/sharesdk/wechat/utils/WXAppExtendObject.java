// Stand-in for ShareSDK's cn.sharesdk.wechat.utils.WXAppExtendObject (Mob, not served): the object
// of a message WeChat sends about this app (an app message opened in WeChat).
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
}
