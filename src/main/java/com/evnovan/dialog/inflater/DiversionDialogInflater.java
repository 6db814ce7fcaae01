/*
 * Fills the common dialog from a diversion model's content and bolds one button chosen by the
 * model.
 */
package com.evnovan.dialog.inflater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.evnovan.model.ContentModel;
import com.evnovan.model.DiversionModel;

/**
 * diversion Dialog
 */
public class DiversionDialogInflater extends CommonDialogInflater {

    public DiversionModel diversionModel;

    public DiversionDialogInflater(@NonNull Context context, DiversionModel diversionModel) {
        super(context);
        this.diversionModel = diversionModel;
    }

    /**
     * Runs from setupDialog, after the constructor has stored the model, so the model is available
     * here. When content is missing, the layout's defaults stay. Alert-type content is
     * left-aligned; other content is centred.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (isContentValid()) {
            ContentModel content = diversionModel.getContent();
            setTitleText(content.getTitle());
            setContentText(content.getMessage());
            setCancelText(content.getCancel());
            setSureText(content.getConfirm());
            setContentGravity(content.isAlertType() ? Gravity.LEFT : Gravity.CENTER);
            // A bold index of 1 bolds the confirm button; any other value, such as 0 or 2, bolds
            // cancel.
            if (content.getBoldIndex() == 1) {
                setSureBold();
            } else {
                setCancelBold();
            }
        }
    }

    @Override
    public boolean isContentValid() {
        return diversionModel != null && diversionModel.getContent() != null;
    }

    public DiversionModel getDiversionModel() {
        return diversionModel;
    }

    @Override
    public String getType() {
        return "DIVERSION";
    }
}
