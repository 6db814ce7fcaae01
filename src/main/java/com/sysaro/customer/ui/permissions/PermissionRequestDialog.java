/*
 * Full-screen dialog listing which of the two runtime permissions, phone state and external
 * storage write, are still needed, in one of two layouts. showPermissions hides every row and
 * container, reveals the container for the given request type, then has updateVisibleItems reveal
 * the rows for the passed permissions. A click on the close image or the open button goes to the
 * DialogClickCallback. The open click carries the requestType stored by the last showPermissions
 * call, so the owner can tell a first request from a settings redirect.
 */
package com.sysaro.customer.ui.permissions;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysaro.customer.R;
import com.sysaro.customer.ui.permissions.model.PermissionModel;

import java.util.List;

/**
 * @description: 权限请求dialog
 */
public class PermissionRequestDialog extends Dialog implements View.OnClickListener {
    public RelativeLayout rootLayout;
    public LinearLayout permissionContainer;
    public LinearLayout noReminderContainer;
    public LinearLayout readPhoneLayout;
    public LinearLayout writeStorageLayout;
    public LinearLayout noReminderReadPhoneLayout;
    public LinearLayout noReminderWriteStorageLayout;
    public ImageView closeImage;
    public TextView openButton;

    public DialogClickCallback callback;

    /**
     * Kept from the last showPermissions call and passed back by onClick; it stays 0 if
     * showPermissions is never called.
     */
    public int requestType = 0;

    public PermissionRequestDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Inflated without a parent, so the layout root's own size attributes are dropped and the
        // window params below decide the size.
        View contentView = LayoutInflater.from(context).inflate(R.layout.a_permission_dialog, null);
        setContentView(contentView);

        Window dialogWindow = getWindow();

        // Width and height are both set to MATCH_PARENT after setContentView, so the dialog window
        // fills the screen.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        rootLayout = contentView.findViewById(R.id.activityLayout);

        permissionContainer = contentView.findViewById(R.id.ll_permission_container);
        noReminderContainer = contentView.findViewById(R.id.ll_permission_no_reminder_container);
        readPhoneLayout = contentView.findViewById(R.id.ll_read_phone);
        writeStorageLayout = contentView.findViewById(R.id.ll_write_storage);
        noReminderReadPhoneLayout = contentView.findViewById(R.id.ll_no_reminder_read_phone);
        noReminderWriteStorageLayout = contentView.findViewById(R.id.ll_no_reminder_write_storage);
        closeImage = contentView.findViewById(R.id.close_img);
        openButton = contentView.findViewById(R.id.tv_permission_open);

        // 监听
        closeImage.setOnClickListener(this);
        openButton.setOnClickListener(this);
    }

    /**
     * 展示需要申请的权限
     *
     * @param permissions 权限容器
     * @param requestType 弹窗类型，0:首次申请的弹窗；1:不再提醒后二次提示的弹窗
     */
    public void showPermissions(List<PermissionModel> permissions, int requestType) {

        // Every row and both containers are hidden first, so rows from an earlier call don't stay
        // visible when the dialog is reused with fewer permissions.
        permissionContainer.setVisibility(View.GONE);
        noReminderContainer.setVisibility(View.GONE);

        readPhoneLayout.setVisibility(View.GONE);
        writeStorageLayout.setVisibility(View.GONE);

        noReminderReadPhoneLayout.setVisibility(View.GONE);
        noReminderWriteStorageLayout.setVisibility(View.GONE);

        this.requestType = requestType;

        if (requestType == 0) {
            permissionContainer.setVisibility(View.VISIBLE);
        } else {
            noReminderContainer.setVisibility(View.VISIBLE);
        }

        updateVisibleItems(permissions);
    }

    public void setCallback(DialogClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Expects a string Color.parseColor accepts, such as #99000000; any other string makes it
     * throw IllegalArgumentException.
     */
    public void setRootBackground(String color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * Each recognised permission shows its row in both containers, and the container made visible
     * decides which row is seen. Names other than the two handled constants show nothing.
     */
    public final void updateVisibleItems(List<PermissionModel> permissions) {
        for (int i = 0; i < permissions.size(); i++) {
            PermissionModel model = permissions.get(i);

            String permissionName = model.getName();
            switch (permissionName) {
                case android.Manifest.permission.READ_PHONE_STATE:
                    readPhoneLayout.setVisibility(View.VISIBLE);
                    noReminderReadPhoneLayout.setVisibility(View.VISIBLE);
                    break;
                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    writeStorageLayout.setVisibility(View.VISIBLE);
                    noReminderWriteStorageLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no callback is set.
        switch (v.getId()) {
            case R.id.close_img:
                if (callback != null) {
                    callback.onCloseClick(v);
                }
                break;
            case R.id.tv_permission_open:
                if (callback != null) {
                    callback.onOpenClick(v, requestType);
                }
                break;
        }
    }

    /**
     * 弹窗点击回调
     */
    public interface DialogClickCallback {
        /**
         * 关闭事件
         */
        void onCloseClick(View v);

        /**
         * 开启事件
         *
         * @param requestType 事件类型，0:首次弹窗事件，申请权限；1:多次弹窗事件，跳转应用详情
         */
        void onOpenClick(View v, int requestType);
    }
}
