/*
 * Cancel-button callback; runs with the inflater before the dialog is cancelled.
 */
package com.evnovan.dialog.inflater;

import com.evnovan.dialog.core.BaseDialogInflater;

/**
 * 取消点击事件
 */
public interface OnNegativeClickListener {

    void onNegativeClick(BaseDialogInflater inflater);
}
