/*
 * Drives the runtime request for phone state and external storage write on behalf of one activity.
 * initPermissionStates sets each model's state from the live grant check and a persisted
 * do-not-remind flag. advancePermissionRequest then picks the next step: request, or show the
 * first dialog, for states 0 and 1; show the settings dialog for state 2; or finish with success.
 * Results come back through onRequestPermissionsResult into handleResults, which updates states,
 * asks for the next pending permission and finally loops back into advancePermissionRequest.
 */
package com.sysaro.customer.ui.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.StringDef;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.permissions.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;

import xh.basic.tool.UtilFile;

/**
 * @description: 权限请求统一管理
 */
public class PermissionsManager {
    /**
     * Each model holds its state: 0 not requested, 1 denied, 2 do not remind, 3 granted.
     */
    public List<PermissionModel> permissions;
    /**
     * Models still to handle in the current round; advancePermissionRequest refills it, and the
     * dialog and handleResults read it.
     */
    public List<PermissionModel> pendingPermissions = new ArrayList<>();

    public Activity activity;
    public PermissionRequestDialog requestDialog;

    @OptionRequest
    public String requestMode;

    /**
     * 弹窗请求
     */
    public final static String DIALOG_REQUEST = "dialog_request";

    /**
     * 直接请求
     */
    public final static String DIRECT_REQUEST = "direct_request";

    public PermissionsManager(Activity activity, @NonNull @OptionRequest String requestMode) {
        this.activity = activity;
        this.requestMode = requestMode;
    }

    /**
     * 初始化权限状态
     */
    public void initPermissionStates() {
        // Cleared rather than replaced when called again, then rebuilt with both permissions in a
        // fixed order.
        if (permissions == null) {
            permissions = new ArrayList<>();
        } else {
            permissions.clear();
        }

        // Order matters: onRequestPermissionsResult passes request code 0 or 1 as the index into
        // this list, so code 0 updates READ_PHONE_STATE and code 1 updates WRITE_EXTERNAL_STORAGE.
        permissions.add(new PermissionModel(android.Manifest.permission.READ_PHONE_STATE, 0));
        permissions.add(new PermissionModel(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1));

        for (int i = 0; i < permissions.size(); i++) {
            PermissionModel model = permissions.get(i);
            String permissionName = model.getName();

            // 查看用户是否已经勾选了不再提醒
            String noReminderState = (String) UtilFile.loadShared(activity, "permission_no_reminder_state", permissionName);

            // 状态：0 未申请，1 已拒绝，2 不再提醒，3 已授予
            if (!isPermissionGranted(activity, permissionName)) {
                // A denied permission becomes 2 only when the shared flag is the string "1", which
                // handleResults writes; otherwise it counts as never requested.
                model.setState("1".equals(noReminderState) ? 2 : 0);
            } else {
                model.setState(3);
            }
        }

        advancePermissionRequest();
    }

    /**
     * Keeps models whose state is below the bound: a bound of 2 yields states 0 and 1, and a bound
     * of 3 adds state 2. Granted models (3) are never returned.
     */
    public final List<PermissionModel> filterByState(List<PermissionModel> list, int state) {
        List<PermissionModel> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getState() < state) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    public static boolean isPermissionGranted(@NonNull Context context,
                                              @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否有所有运行时权限
     *
     * @param context 应用上下文
     * @return true：权限全部被赋予；false：没有全部赋予
     */
    public static boolean hasAllPermissions(@NonNull Context context) {
        return isPermissionGranted(context, android.Manifest.permission.READ_PHONE_STATE)
                && isPermissionGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 拥有异常权限检测结果弹窗
     *
     * @param requestType 请求类型
     */
    public final void showRequestDialog(int requestType) {
        // Built once and reused; the callback refers to this manager, so later calls only refresh
        // the rows and show the dialog.
        if (requestDialog == null) {

            requestDialog = new PermissionRequestDialog(activity, R.style.dialog_dish_comment);
            requestDialog.setRootBackground("#99000000");
            requestDialog.setCancelable(false);
            requestDialog.setCallback(new PermissionRequestDialog.DialogClickCallback() {
                @Override
                public void onCloseClick(View v) {
                    requestDialog.dismiss();
                    showDeniedWarning();
                }

                @Override
                public void onOpenClick(View v, int requestType) {
                    requestDialog.dismiss();

                    if (requestType == 0) {
                        // Request type 0 asks only for the first pending permission, and
                        // handleResults continues with the rest.
                        if (permissions == null || permissions.isEmpty()) {
                            activity.finish();
                            return;
                        }
                        PermissionModel model = PermissionsManager.this.pendingPermissions.get(0);
                        // 权限回调 onRequestPermissionsResult
                        ActivityCompat.requestPermissions(activity, new String[]{model.getName()}, model.getRequestCode());
                    } else {
                        openAppSettings();
                    }
                }
            });
        }

        // Returns before the rows are refreshed, so a dialog that is already showing keeps its
        // current rows.
        if (requestDialog.isShowing()) return;

        requestDialog.showPermissions(pendingPermissions, requestType);
        requestDialog.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the settings screen started by openAppSettings; returning from it finishes
        // with a negative result.
        if (requestCode == 0) {
            finishWithResult(false, true);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 0:
                handleResults(permissions, grantResults, 0);
                break;
            case 1:
                handleResults(permissions, grantResults, 1);
                break;
        }
    }

    public final void handleResults(@NonNull String[] permissions, @NonNull int[] grantResults, int index) {
        for (int i = 0; i < permissions.length; i++) {
            // Any result other than granted first marks the model denied (1). If the system also
            // says no rationale should be shown, the state is raised to 2 and the flag is saved so
            // that initPermissionStates restores it.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                this.permissions.get(index).setState(1);

                if (grantResults[i] == PackageManager.PERMISSION_DENIED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    // 强制拒绝之后，请求提示结果是拒绝 && 不再指示
                    this.permissions.get(index).setState(2);

                    UtilFile.saveShared(activity, "permission_no_reminder_state", PermissionsManager.this.permissions.get(index).getName(), "1");
                }
            } else {
                this.permissions.get(index).setState(3);
            }
        }

        // Example: with both pending, the result for code 0 gives nextIndex 1, which requests
        // pendingPermissions[1]. The result for code 1 gives 2, equal to the size, so the states
        // are re-evaluated.
        int nextIndex = index + 1;
        if (nextIndex < pendingPermissions.size()) {
            PermissionModel model = pendingPermissions.get(nextIndex);
            // 权限回调 onRequestPermissionsResult
            ActivityCompat.requestPermissions(activity, new String[]{model.getName()}, model.getRequestCode());
        } else {
            advancePermissionRequest();
        }
    }

    /**
     * 完成处理结果
     */
    public final void finishWithResult(boolean objResult, boolean finish) {
        // The activity is finished on every call, under result code 10000; finish only travels as
        // an extra beside the result.
        Intent intent = new Intent();
        intent.putExtra("finish", finish);
        intent.putExtra("permissions_result_data", objResult);
        activity.setResult(10000, intent);
        activity.finish();
    }

    /**
     * 推进权限请求方法
     * 数据中有未申请或已拒绝状态，按请求方式弹出正常dialog或直接申请
     * 数据中有不再提醒状态，弹出第二次提示dialog
     * 无以上状态，全部权限请求赋予，结束本次权限请求流程
     */
    public final void advancePermissionRequest() {
        pendingPermissions.clear();
        // Example: states [3, 1] give [WRITE_EXTERNAL_STORAGE] here. States [3, 2] give none, so
        // the list is refilled below with bound 3 and the settings dialog (type 1) is shown.
        pendingPermissions.addAll(filterByState(permissions, 2));
        if (pendingPermissions.size() > 0) {
            switch (requestMode) {
                case PermissionsManager.DIALOG_REQUEST:
                    showRequestDialog(0);
                    break;
                case PermissionsManager.DIRECT_REQUEST:
                    PermissionModel model = pendingPermissions.get(0);
                    ActivityCompat.requestPermissions(activity, new String[]{model.getName()}, model.getRequestCode());

                    break;
            }
        } else {
            // The list is empty at this point, so it ends up holding only the state 2 models.
            pendingPermissions.addAll(filterByState(permissions, 3));
            if (pendingPermissions.size() > 0) {
                showRequestDialog(1);
            } else {
                finishWithResult(true, false);
            }
        }
    }

    public void cancel() {
        finishWithResult(false, true);
    }

    public void release() {
        // Drops the list on destroy; a later initPermissionStates would build a new one.
        permissions = null;
    }

    /**
     * 跳转应用详情设置页
     */
    public final void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // finishWithResult runs right after the settings screen is started, without waiting for
        // onActivityResult.
        activity.startActivityForResult(intent, 0);
        finishWithResult(false, true);
    }

    /**
     * 显示拒绝权限提示框，取消点击进行下一次权限申请，确定点击关闭
     */
    public final void showDeniedWarning() {
        // Cancelling the alert or choosing the negative button re-runs advancePermissionRequest;
        // the positive button finishes with a negative result through cancel.
        new AlertDialog.Builder(activity)
                .setTitle("不开启存储权限或手机权限将会关闭悦食App，确定不开启吗？")
                .setOnCancelListener(dialog -> advancePermissionRequest())
                .setPositiveButton("确定", (dialog, which) -> cancel())
                .setNegativeButton("取消", (dialog, which) -> advancePermissionRequest())
                .create().show();
    }

    /**
     * Lint-checked set of the allowed requestMode values; advancePermissionRequest handles only
     * these two.
     */
    @StringDef({PermissionsManager.DIALOG_REQUEST,
            PermissionsManager.DIRECT_REQUEST})
    public @interface OptionRequest {
    }
}
