/*
 * Runs the launch screen: the first time the window gains focus it closes at once if
 * MainActivity.instance is already set, asks for permissions through PermissionsActivity if any
 * are missing, or otherwise loads a first-screen ad. loadAd schedules message 1002 to open the
 * main screen after four seconds, then posts the screen size to the server. If the reply has both
 * an image and a link, a four-second countdown takes over from that automatic jump. The handler,
 * the skip button and the ad tap all end the countdown by cancelling and clearing countDownTimer
 * before calling openMain, and finish closes the screen 300 ms later without a transition.
 */
package com.sysaro.customer.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.LoadImage;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.permissions.PermissionsActivity;
import com.sysaro.customer.ui.permissions.PermissionsManager;
import com.sysaro.customer.utils.Tools;

import java.util.LinkedHashMap;
import java.util.Map;

import xh.basic.tool.UtilFile;

public class SplashActivity extends BaseActivity {

    public ImageView backgroundImage;
    public ImageView adImage;
    public TextView countDownText;
    /**
     * Set on the first focus gain so the startup logic in onWindowFocusChanged runs once per
     * instance, even though focus changes repeatedly.
     */
    public boolean started = false;
    /**
     * Non-null only while the ad countdown runs; the skip paths use it as a guard, so a second
     * skip after it is cleared does nothing.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Cleared by startCountDown, so a pending message 1002 no longer opens the main screen once
     * the countdown owns that step.
     */
    public boolean autoJump = true;

    /**
     * Bound to the main looper, so countdown ticks posted as message 1001 update the text view on
     * the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 广告倒计时
                case 1001: {
                    // arg1 holds whole seconds left, so 3 becomes the text "3".
                    String text = "" + msg.arg1;
                    if (countDownText != null && !TextUtils.isEmpty(text)) {
                        countDownText.setText(text);
                    }
                    // The main screen opens when 1 is shown, as skip opens it: the timer is cancelled
                    // and cleared, so a later skip does not open it again.
                    if (msg.arg1 == 1) {
                        skipCountDown();
                    }
                    break;
                }
                // 延时进入首页
                case 1002:
                    if (autoJump) {
                        openMain();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // On Lollipop and later the listener zeroes only the top system inset, so the layout draws
        // under the status bar, which is made transparent; left, right and bottom insets are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener((v, insets) -> {
                WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                return defaultInsets.replaceSystemWindowInsets(
                        defaultInsets.getSystemWindowInsetLeft(),
                        0,
                        defaultInsets.getSystemWindowInsetRight(),
                        defaultInsets.getSystemWindowInsetBottom());
            });
            // Asks for insets to be dispatched again so the new listener applies to the current
            // layout.
            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }

        adImage = findViewById(R.id.ad);
        // Setting an empty listener makes the ad and logo clickable, so taps are taken without
        // action until loadAd replaces the ad's listener.
        adImage.setOnClickListener((v) -> {
        });
        findViewById(R.id.logo_layout).setOnClickListener((v) -> {
        });
        backgroundImage = findViewById(R.id.background_image);
        countDownText = findViewById(R.id.count_down_time);

        // Skip only acts while a countdown exists; before the ad countdown starts, a tap does
        // nothing.
        findViewById(R.id.skip_layout).setOnClickListener((v) -> {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
                openMain();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        if (hasFocus && !started) {
            started = true;
            // If the main screen already has an instance, the splash closes without loading an ad
            // or checking permissions.
            boolean isOpenMain = MainActivity.instance != null;
            if (isOpenMain) {
                finish();
                return;
            }
            // With every permission granted the ad loads now; otherwise PermissionsActivity is
            // opened with request code 10000 and onActivityResult picks up from there, except on
            // Gionee devices, where neither step is started here.
            if (PermissionsManager.hasAllPermissions(SplashActivity.this)) {
                loadAd();
            } else {
                // gionee 手机不跳转权限界面
                if (!isGionee()) {
                    startActivityForResult(new Intent(this, PermissionsActivity.class), 10000);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    public final void loadAd() {
        // Queued before the request, so the main screen still opens after 4 s if the request fails
        // or returns no image, unless a countdown clears autoJump first.
        mHandler.sendEmptyMessageDelayed(1002, 4 * 1000);
        LinkedHashMap<String, String> paramsMap = new LinkedHashMap();

        int w, h;
        // The size is cached in shared storage under "splash", with 0 as the parse fallback; if
        // either value is 0, for example w=1080 and h=0, both are replaced by the measured size of
        // backgroundImage and saved back.
        w = Tools.parseInt(UtilFile.loadShared(this, "splash", "w").toString(), 0);
        h = Tools.parseInt(UtilFile.loadShared(this, "splash", "h").toString(), 0);
        if (w == 0 || h == 0) {
            w = backgroundImage.getMeasuredWidth();
            h = backgroundImage.getMeasuredHeight();
        }
        UtilFile.saveShared(this, "splash", "w", String.valueOf(w));
        UtilFile.saveShared(this, "splash", "h", String.valueOf(h));
        paramsMap.put("width", "" + w);
        paramsMap.put("high", "" + h);
        ReqEncyptInternet.in().doPost(API.firstScreenImageUrl, paramsMap, new InternetCallback() {
            @Override
            public void loaded(int whatFlag, String requestUrl, Object resultObj) {
                // Only flags of 50 or more are handled as results; any other flag leaves the 1002
                // auto-open to move on.
                if (whatFlag >= 50) {
                    Map<String, String> map = parseFirstMap(resultObj);
                    String imgUrl = map.get("img");
                    // With no image nothing is shown and the pending auto-open stays in charge.
                    if (TextUtils.isEmpty(imgUrl)) {
                        return;
                    }
                    String url = map.get("url");
                    // Only a link starts the countdown and makes the ad open a page; without one
                    // the image still shows, skip stays hidden and message 1002 opens the main
                    // screen.
                    final boolean needToUrl = !TextUtils.isEmpty(url);
                    if (needToUrl) {
                        startCountDown(4 * 1000);
                        adImage.setOnClickListener((v) -> {
                            if (!isFinishing() && !TextUtils.isEmpty(url)) {
                                // skipCountDown opens the main screen and schedules finish first,
                                // so the web page is started on top of it.
                                skipCountDown();
                                WebActivity.start(SplashActivity.this, url);
                            }
                        });
                    }
                    LoadImage loadImage = LoadImage.getInstance();
                    BitmapRequestBuilder<GlideUrl, Bitmap> builder = loadImage.getBuilder(SplashActivity.this)
                            .load(imgUrl)
                            .setSaveType("long")
                            .build();
                    // With a null builder no ad is shown and the flow continues as if there were
                    // no image.
                    if (builder != null) {
                        // Zero placeholder and error resources mean nothing is shown before
                        // loading or on failure, and SIZE_ORIGINAL loads the bitmap at full size.
                        builder.placeholder(0).error(0)
                                .into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        adImage.setImageBitmap(resource);
                                        adImage.setVisibility(View.VISIBLE);
                                        findViewById(R.id.skip_layout).setVisibility(needToUrl ? View.VISIBLE : View.GONE);
                                    }
                                });
                    }
                }
            }
        });
    }

    private void startCountDown(int duration) {
        // Cleared before the timer exists so message 1002, already queued, is ignored once the
        // countdown has begun.
        autoJump = false;
        // A timer is built only when none exists, so a second call does not restart a running
        // countdown.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(duration, 1000) {
                @Override
                public void onFinish() {
                    postCountDown(0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 1999 ms left posts 1, which makes the handler
                    // open the main screen before onFinish posts 0.
                    postCountDown((int) (millisUntilFinished / 1000));
                }
            };
            countDownTimer.start();
        }
    }

    private void postCountDown(int seconds) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = 1001;
            msg.arg1 = seconds;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Shared by the handler tick at 1 and the ad tap; clearing the field makes any later call a
     * no-op.
     */
    private void skipCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            openMain();
        }
    }
    /**
     * Left empty so the back key does nothing on the splash screen.
     */
    @Override
    public void onBackPressedSupport() {
    }

    @Override
    public void finish() {
        // 延迟 300 毫秒关闭, 不使用转场动画
        new Handler().postDelayed(() -> {
            super.finish();
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }, 300);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 拦截权限管理界面返回值
        if (resultCode == 10000) {
            // Reads two flags from the permission screen: when the result is false and "finish" is
            // set the splash closes; when it is false and permissions are still missing the
            // permission screen is opened again (except on Gionee); in any other case the ad
            // loads.
            boolean isPermissionsResult = data.getBooleanExtra("permissions_result_data", false);
            boolean isNeedExit = data.getBooleanExtra("finish", false);
            if (!isPermissionsResult) {
                if (isNeedExit) {
                    finish();
                    return;
                }
                if (!PermissionsManager.hasAllPermissions(SplashActivity.this)) {
                    if (!isGionee()) {
                        startActivityForResult(new Intent(this, PermissionsActivity.class), 10000);
                    }
                    return;
                }
            }
            loadAd();
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every activity started from here, including WebActivity.start, opens without a
        // transition animation.
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    public final boolean isGionee() {
        // Counts as Gionee only when the lowercased maker is exactly "gionee" and the device runs
        // API level M or lower.
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        return !TextUtils.isEmpty(manufacturer) && TextUtils.equals(manufacturer, "gionee") && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M);
    }

    public final void openMain() {
        MainActivity.start(this);
        finish();
    }
}
