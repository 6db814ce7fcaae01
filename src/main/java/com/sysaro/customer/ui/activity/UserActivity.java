/*
 * Hosts one user screen in fragment_container, chosen by the "type" extra: "setting" loads
 * SettingFragment and "userInfo" loads UserInfoFragment. Any other value, or no value, shows an
 * error toast and finishes. The findFragment checks stop a second root fragment being added when
 * the activity is rebuilt with restored fragments, and start builds the intent that carries the
 * type.
 */
package com.sysaro.customer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.base.BaseActivity;
import com.sysaro.customer.ui.base.BaseFragment;
import com.sysaro.customer.ui.fragment.user.SettingFragment;
import com.sysaro.customer.ui.fragment.user.UserInfoFragment;
import com.sysaro.customer.utils.ToastHelper;

public class UserActivity extends BaseActivity {

    public String type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getStringExtra("type");
        }

        BaseFragment baseFragment;

        // Calling equals on the literal keeps a missing extra, where type is null, on the error
        // branch without a crash.
        if ("setting".equals(type)) {
            baseFragment = findFragment(SettingFragment.class);
            if (baseFragment == null) {
                loadRootFragment(R.id.fragment_container, new SettingFragment());
            }
        } else if ("userInfo".equals(type)) {
            baseFragment = findFragment(UserInfoFragment.class);
            if (baseFragment == null) {
                loadRootFragment(R.id.fragment_container, new UserInfoFragment());
            }

        } else {
            ToastHelper.show(this, "参数错误");
            finish();
        }

    }

    /**
     * @param type    setting 设置，userInfo 个人用户信息
     */
    public static void start(Context context, @NonNull String type) {
        context.startActivity(new Intent(context, UserActivity.class).putExtra("type", type));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only forwards to the base class; results are not handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
