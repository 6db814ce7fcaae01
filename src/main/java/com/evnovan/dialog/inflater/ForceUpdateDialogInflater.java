/*
 * Shows an update dialog, built from an update model, that the back key or an outside touch cannot
 * close. Its own setupDialog repeats the base setup and then turns cancelability off. Its buttons
 * still close it through the common click handler.
 */
package com.evnovan.dialog.inflater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.evnovan.model.ContentModel;
import com.evnovan.model.UpdateModel;

/**
 * 强制更新弹窗
 */
public class ForceUpdateDialogInflater extends CommonDialogInflater {

    public UpdateModel updateModel;

    /**
     * Same steps as the base setup: content view first, then relays that report this inflater,
     * then initViews. setCancelable(false) comes last; Dialog.cancel() from a button tap still
     * works, because the flag only blocks the back key and outside touches.
     */
    @Override
    public void setupDialog(@NonNull Dialog dialog) {
        this.dialog = dialog;
        dialog.setContentView(getLayoutId());
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(ForceUpdateDialogInflater.this);
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel(ForceUpdateDialogInflater.this);
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (showListener != null) {
                    showListener.onShow(ForceUpdateDialogInflater.this);
                }
            }
        });
        initViews();
        dialog.setCancelable(false);
    }

    public ForceUpdateDialogInflater(@NonNull Context context, @NonNull UpdateModel updateModel) {
        super(context);
        this.updateModel = updateModel;
    }

    /**
     * Fills text and alignment only when content exists; unlike the diversion dialog, no button is
     * made bold.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (isContentValid()) {
            ContentModel content = updateModel.getContent();
            setTitleText(content.getTitle());
            setContentText(content.getMessage());
            setCancelText(content.getCancel());
            setSureText(content.getConfirm());
            setContentGravity(content.isAlertType() ? Gravity.LEFT : Gravity.CENTER);
        }
    }

    /**
     * False keeps DialogCreator.showIfAllowed from showing the dialog.
     */
    @Override
    public boolean isContentValid() {
        return updateModel != null && updateModel.getContent() != null;
    }

    public UpdateModel getUpdateModel() {
        return updateModel;
    }

    @Override
    public String getType() {
        return "FORCE_UPDATE";
    }
}
