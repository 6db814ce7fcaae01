/*
 * Hosts the login flow, with CheckPhoneNumFragment as its root. Static state tells other code
 * whether the screen is up, and a static delegate receives back-press notifications. That delegate
 * and the SMS helper are cleared when the activity is destroyed.
 */
package com.sysaro.customer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sysaro.customer.R;
import com.sysaro.customer.third.mob.SMSHelper;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.fragment.login.CheckPhoneNumFragment;

/**
 * 用户账号操作入口
 *
 */
public class LoginActivity extends BaseActivity {

    // 系统返回键的回调
    public static OnBackPressedDelegate backPressedDelegate;

    // 是否已启动
    public static boolean active = false;

    /**
     * 启动登录的Activity
     *
     * @param context 上下文对象
     */
    public static void start(Context context) {
        // Starts the activity through the given context; a non-Activity context may need extra
        // intent flags, which are not added here.
        context.startActivity(new Intent(context, LoginActivity.class));
    }


    @Override
    public void onBackPressedSupport() {
        // The default back handling runs first, and then the delegate is told about it.
        supportDelegate.onBackPressedSupport();
        if (backPressedDelegate != null) {
            backPressedDelegate.onBack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, and cleared in finish rather than in onDestroy.
        active = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        CheckPhoneNumFragment checkPhoneNumFragment = findFragment(CheckPhoneNumFragment.class);
        // After a restore the fragment already exists, so the root is loaded only on a fresh
        // start.
        if (checkPhoneNumFragment == null) {
            checkPhoneNumFragment = new CheckPhoneNumFragment();
            loadRootFragment(R.id.fragment_container, checkPhoneNumFragment);
        }
    }

    @Override
    public void finish() {
        super.finish();
        active = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delegate is static, so it is cleared here to stop it outliving this activity;
        // SMSHelper is released at the same time.
        backPressedDelegate = null;
        SMSHelper.release();
    }

    public interface OnBackPressedDelegate {
        void onBack();
    }
}
