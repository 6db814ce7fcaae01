/*
 * Extends the shop browser view with page-load hooks, URL interception and bridges from shop
 * events to the rest of the app. initWebView, run by every constructor, registers this view for
 * syncToken events, loads a second browser on the shop user-center page, and installs a web client
 * and a chrome client that consult the optional delegates given through the setters (loading,
 * title, URL override, host activity). Shop login, add-to-cart, share and add-up events become a
 * login screen, posts to ObserverManager, or a WeChat share. destroy tears down both browsers,
 * empties the interceptor list and unregisters from ObserverManager.
 */
package com.sysaro.customer.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.helper.OnlineConfig;
import com.sysaro.customer.helper.YouzanHelper;
import com.sysaro.customer.interfaces.LoadingDelegate;
import com.sysaro.customer.network.Callback;
import com.sysaro.customer.third.mob.share.platform.WechatPlatform;
import com.sysaro.customer.ui.activity.LoginActivity;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.observer.Event;
import com.sysaro.observer.IObserver;
import com.sysaro.observer.ObserverManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.evnovan.utils.StringManager;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAddToCartEvent;
import com.youzan.androidsdk.event.AbsAddUpEvent;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.model.goods.GoodsOfCartModel;
import com.youzan.androidsdk.model.goods.GoodsOfSettleModel;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import xh.basic.tool.UtilFile;

public class YZWebView extends YouzanBrowser implements IObserver {

    /**
     * isUrlIntercepted consults these in insertion order, and the first one that returns true ends
     * the search.
     */
    public List<UrlInterceptor> urlInterceptors;
    public LoadingDelegate loadingDelegate;
    /**
     * Host screen. It is finished on a user-center link, or when a null token sync is followed by
     * syncNot() returning false; when it is null, those paths skip finishing.
     */
    public BaseActivity activity;
    /**
     * Defaults to true; setIntercept turns off both YouzanHelper's check and the interceptor list,
     * which leaves only the user-center rule and shouldOverrideDelegate.
     */
    public boolean intercept = true;
    public OnShouldOverrideUrlLoadingDelegate shouldOverrideDelegate;
    public OnSetTitleCallback titleCallback;
    /**
     * Separate browser created in initWebView on the user-center page; it is destroyed along with
     * this view.
     */
    public YouzanBrowser userCenterBrowser;

    public YZWebView(Context context) {
        super(context);
        initWebView();
    }

    public YZWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public YZWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs initWebView to have run, because userCenterBrowser is dereferenced. Afterwards this
     * view no longer receives syncToken events.
     */
    @Override
    public void destroy() {
        super.destroy();
        userCenterBrowser.destroy();
        clearInterceptors();
        ObserverManager.unregister(this);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }
    //handle address
    public void addUrlInterceptor(UrlInterceptor urlInterceptor) {
        // Creates the list if it is null; a null interceptor is ignored, so the list never holds
        // nulls through this method.
        if (this.urlInterceptors == null) {
            this.urlInterceptors = new ArrayList<>();
        }

        if (urlInterceptor != null) {
            this.urlInterceptors.add(urlInterceptor);
        }
    }

    /**
     * Either way it leaves an empty, non-null list, so isUrlIntercepted can still iterate it after
     * destroy.
     */
    public void clearInterceptors() {
        if (this.urlInterceptors == null) {
            this.urlInterceptors = new ArrayList<>();
        } else {
            this.urlInterceptors.clear();
        }
    }

    public void setLoadingDelegate(LoadingDelegate loadingDelegate) {
        this.loadingDelegate = loadingDelegate;
    }

    public void setOnShouldOverrideUrlLoadingDelegate(OnShouldOverrideUrlLoadingDelegate delegate) {
        this.shouldOverrideDelegate = delegate;
    }

    public void setOnSetTitleCallback(OnSetTitleCallback titleCallback) {
        this.titleCallback = titleCallback;
    }

    public void setFooterHeight(int height) {
    }

    //init web view
    public final void initWebView() {
        this.urlInterceptors = new ArrayList<>();
        //listen for token sync events
        ObserverManager.register(this, "syncToken");
        // The user-center page loads once here, in a browser kept apart from the visible page.
        userCenterBrowser = new YouzanBrowser(getContext());
        userCenterBrowser.loadUrl("https://shop.example/v2/showcase/usercenter?kdt_id=YOUR_KDT_ID");
        setWebViewClient(new com.tencent.smtt.sdk.WebViewClient(){

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
                //inject JavaScript from online config
                Map<String, String> jsMap = StringManager.parseMap(OnlineConfig.getConfig("AndJs"));
                Set<String> keys = jsMap.keySet();
                for (String key : keys) {
                    String js = jsMap.get(key);
                    if (view != null && !TextUtils.isEmpty(js))
                        view.loadUrl(js);
                }

                // Pairs with showLoading in onPageStarted, so the loading indicator spans each
                // page load.
                if (getLoadingDelegate(YZWebView.this) != null)
                    getLoadingDelegate(YZWebView.this).hideLoading();
                //save cookie
                UtilFile.saveShared(getContext(), "youzan", ".youzan.com", CookieManager.getInstance().getCookie(".youzan.com"));
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
                // Passes the start event on to youzanClient when it is present, before the loading
                // indicator is shown.
                if (youzanClient != null)
                    youzanClient.onPageStarted(view, url, favicon);

                if (getLoadingDelegate(YZWebView.this) != null)
                    getLoadingDelegate(YZWebView.this).showLoading();

            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
                Log.d("YZ", "shouldOverrideUrlLoading::url=" + url + ";OriginalUrl=" + view.getOriginalUrl());
                BaseActivity activity = getActivity(YZWebView.this);
                boolean interactive = false;
                // A usercenter URL closes the host activity and destroys this view (a tab has no
                // host set and keeps its view). It then returns true so the view does not load
                // the URL itself.
                if (!TextUtils.isEmpty(url) && url.contains("/showcase/usercenter")) {
                    //finish and to apply main page
                    if (activity != null) {
                        activity.finish();
                        view.destroy();
                    }

                    // Its result is ignored here; any URL containing the user-center path is
                    // consumed whatever the helper decides.
                    YouzanHelper.shouldInterceptUrl(view, url, "common");
                    interactive = true;
                }

                if (interactive)
                    return true;


                // Returning true keeps an intercepted URL from loading. The interceptor list is
                // checked only when YouzanHelper declines the URL, and the whole check is skipped
                // when intercept is false.
                if (intercept && (YouzanHelper.shouldInterceptUrl(view, url, "common") || isUrlIntercepted(YZWebView.this, url)))
                    return true;

                // With no override delegate this returns false, and the view loads the URL itself.
                return getShouldOverrideDelegate(YZWebView.this) != null && getShouldOverrideDelegate(YZWebView.this).shouldOverrideUrlLoading(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView webView, String title) {
                // The callback receives this view's getTitle(), not the title argument.
                if (getTitleCallback(YZWebView.this) != null)
                    getTitleCallback(YZWebView.this).onTitleChanged(getTitle());
            }
        });
        subscribe(new AbsAuthEvent() {
            @Override
            public void call(Context context, boolean needLogin) {
                // For a logged-in user the shop info is fetched, and both outcomes are ignored.
                if (LoginHelper.isLoggedIn()) {
                    YouzanHelper.fetchYouzanInfo(new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }else {
                    // The login screen opens only when the page asks for login and none is already
                    // active, so repeated auth events do not stack login screens.
                    if (needLogin&&!LoginActivity.active){
                        LoginActivity.start(getContext());
                        // Going back from the login screen steps this page back if it has history,
                        // and otherwise finishes the host activity if there is one.
                        LoginActivity.backPressedDelegate = () -> {
                            if (pageCanGoBack()){
                                pageGoBack();
                            }else if (getActivity(YZWebView.this)!=null){
                                getActivity(YZWebView.this).finish();
                            }
                        };
                    }
                }
            }
        });
        subscribe(new AbsAddToCartEvent() {
            @Override
            public void call(Context context, GoodsOfCartModel goodsOfCartModel) {
                // Rebroadcasts the cart item to app observers under the name addToCart.
                ObserverManager.post("addToCart", null, goodsOfCartModel);
            }
        });
        subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel model) {
                // Shares the goods' title, description, image and link through WeChat.
                WechatPlatform wechatPlatform = new WechatPlatform(context);
                wechatPlatform.setTitle(model.getTitle())
                        .setText(model.getDesc())
                        .setImageUrl(model.getImgUrl())
                        .setSiteUrl(model.getLink())
                        .share();
            }
        });
        subscribe(new AbsAddUpEvent() {
            @Override
            public void call(Context context, List<GoodsOfSettleModel> list) {
                // Rebroadcasts the settle list to app observers under the name addUp.
                ObserverManager.post("addUp", null, list);
            }
        });

    }

    @Override
    public void onEvent(Event event) {
        String name = event.name;
        // Only syncToken is handled, and other event names fall through. A YouzanToken payload is
        // synced into the page, which then scrolls to the top. A null payload reloads the page
        // and, if syncNot() returns false, finishes the host. Any other payload type does nothing.
        switch (name) {
            case "syncToken":
                if (event.data != null && event.data instanceof YouzanToken) {
                    sync((YouzanToken) event.data);
                    scrollTo(0, 0);
                } else if (event.data == null) {
                    reload();
                    if (!syncNot()) {
                        if (activity != null)
                            activity.finish();
                    }

                }
                break;
        }
    }

    //Set Interceptor
    public interface UrlInterceptor {
        /**
         * Returning true makes shouldOverrideUrlLoading consume the URL, provided intercept is on
         * and YouzanHelper has not already claimed it.
         */
        boolean intercept(String url);
    }

    //define Title call back
    public interface OnSetTitleCallback {
        void onTitleChanged(String title);
    }

    //WebView loading delegate
    public interface OnShouldOverrideUrlLoadingDelegate {
        /**
         * Asked last, only when neither the user-center rule nor interception consumed the URL;
         * its result goes straight back to the web view.
         */
        boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url);
    }

    /**
     * Static accessors used by the anonymous clients to read this view's delegates; each may
     * return null.
     */
    public static LoadingDelegate getLoadingDelegate(YZWebView webView) {
        return webView.loadingDelegate;
    }

    public static BaseActivity getActivity(YZWebView webView) {
        return webView.activity;
    }

    public static OnShouldOverrideUrlLoadingDelegate getShouldOverrideDelegate(YZWebView webView) {
        return webView.shouldOverrideDelegate;
    }

    public static OnSetTitleCallback getTitleCallback(YZWebView webView) {
        return webView.titleCallback;
    }

    /**
     * Needs a non-null list, which initWebView and clearInterceptors provide. With interceptors
     * [a, b] where a returns true, b is never asked.
     */
    public static boolean isUrlIntercepted(YZWebView webView, String url) {
        boolean intercept = false;
        for (int i = 0; i < webView.urlInterceptors.size(); i++) {
            UrlInterceptor interceptor = webView.urlInterceptors.get(i);
            if (interceptor != null && interceptor.intercept(url)) {
                intercept = true;
                break;
            }
        }
        return intercept;
    }
}
