/*
 * Host activity for the permission flow. onCreate builds a PermissionsManager in direct-request
 * mode and starts it, and every permission or activity result is forwarded to that manager, which
 * also finishes this activity with a result.
 */
package com.sysaro.customer.ui.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

/**
 * @description: 权限请求
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public PermissionsManager permissionsManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Direct mode requests pending permissions straight away, so here the request dialog
        // appears only for permissions marked do not remind.
        permissionsManager = new PermissionsManager(this, PermissionsManager.DIRECT_REQUEST);
        permissionsManager.initPermissionStates();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the manager's permission list; the manager was created in onCreate.
        permissionsManager.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The manager treats request codes 0 and 1 as positions in its permission list and then
        // moves to the next request.
        permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
