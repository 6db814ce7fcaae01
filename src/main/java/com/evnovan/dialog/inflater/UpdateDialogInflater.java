/*
 * Fills the common two-button dialog from an update model, leaving it cancelable, and reports the
 * type UPDATE.
 */
package com.evnovan.dialog.inflater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.evnovan.model.ContentModel;
import com.evnovan.model.UpdateModel;

/**
 * 升级弹窗
 */
public class UpdateDialogInflater extends CommonDialogInflater {

    public UpdateModel updateModel;

    public UpdateDialogInflater(@NonNull Context context, @NonNull UpdateModel updateModel) {
        super(context);
        this.updateModel = updateModel;
    }

    /**
     * The constructor stores the model before DialogCreator.create calls setupDialog, so it is
     * readable here. Missing content leaves the layout text unchanged.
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
     * The same null checks decide both whether the views are filled and whether the dialog may be
     * shown.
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
        return "UPDATE";
    }
}
