/*
 * Shows a web page in WebviewFragment. start drops empty URLs and otherwise passes the URL as an
 * extra. onCreate reads that extra and builds the fragment with the URL, close_enable set to true
 * and a close listener that finishes this activity. The fragment is created only when none is
 * found, so a rebuilt activity keeps the one it restored.
 */
package com.sysaro.customer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.base.BaseFragment;
import com.sysaro.customer.ui.fragment.WebviewFragment;

public class WebActivity extends BaseActivity {



    public String url;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }

        BaseFragment webviewFragment = findFragment(WebviewFragment.class);

        if (webviewFragment == null) {
            WebviewFragment frag = new WebviewFragment();

            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            bundle.putBoolean("close_enable", true);
            frag.setArguments(bundle);
            // The fragment's close control ends the whole activity rather than just removing the
            // fragment.
            frag.setCloseClickListener(v -> finish());

            loadRootFragment(R.id.fragment_container, frag);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back presses go to the support delegate, which hands them to the fragment stack instead
        // of closing at once.
        supportDelegate.onBackPressedSupport();
    }

    public static void start(Context context, @NonNull String url) {
        // Empty or null URLs start nothing, so the page always gets a non-empty URL from this
        // entry point.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(new Intent(context, WebActivity.class).putExtra("url", url));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
