/*
 * Fills the common two-button dialog from a good-comment model's content and reports the type
 * COMMENT.
 */
package com.evnovan.dialog.inflater;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;

import com.evnovan.model.ContentModel;
import com.evnovan.model.GoodCommentModel;

/**
 * 好评弹窗
 */
public class GoodCommentDialogInflater extends CommonDialogInflater  {

    public GoodCommentModel commentModel;

    public GoodCommentDialogInflater(@NonNull Context context, @NonNull GoodCommentModel commentModel) {
        super(context);
        this.commentModel = commentModel;
    }

    /**
     * The super call finds the views first. Text and alignment are then applied only if content
     * exists: alert-type content is left-aligned and other content is centred.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (isContentValid()) {
            ContentModel content = commentModel.getContent();
            setTitleText(content.getTitle());
            setContentText(content.getMessage());
            setCancelText(content.getCancel());
            setSureText(content.getConfirm());
            setContentGravity(content.isAlertType() ? Gravity.LEFT : Gravity.CENTER);
        }
    }

    /**
     * A null model or null content leaves the layout's defaults and stops DialogCreator from
     * showing the dialog.
     */
    @Override
    public boolean isContentValid() {
        return commentModel != null && commentModel.getContent() != null;
    }

    @Override
    public String getType() {
        return "COMMENT";
    }
}
