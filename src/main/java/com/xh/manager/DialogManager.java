/*
 * Wraps one Dialog whose content is a ViewManager's layout. createDialog must run before show or
 * cancel, because dialog stays null until then.
 */
package com.xh.manager;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 弹框：内容由ViewManager拼好的各个View组成
 */
public class DialogManager {
    public Context context;
    public Dialog dialog;

    public DialogManager(Context context) {
        this.context = context;
    }

    public void createDialog(ViewManager viewManager) {
        dialog = new Dialog(context);
        // The no-title feature must be requested before content is set, or Android rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(viewManager.layout);
    }

    public void show() {
        dialog.show();
    }

    public void cancel() {
        dialog.cancel();
    }
}
