/*
 * Full-screen share sheet that sends a title, text, icon and link through the share platform
 * matching the tapped item. The constructor inflates the layout and fills the four public share
 * fields with defaults, which callers may overwrite before the user taps. onCreate stretches the
 * window and routes cancel, panel and platform taps to onClick. Cancel and platform taps close the
 * dialog, and a platform tap shares first.
 */
package com.sysaro.customer.ui.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.sysaro.customer.R;
import com.sysaro.customer.third.mob.share.base.BasePlatformShare;
import com.sysaro.customer.third.mob.share.platform.WechatMomentsPlatform;
import com.sysaro.customer.third.mob.share.platform.WechatPlatform;

public class ShareDialog extends AppCompatDialog implements View.OnClickListener{
    public String shareTitle;
    public String shareContent;
    public int shareIconRes;
    public String shareUrl;

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        BasePlatformShare share = null;
        // Cancel leaves share null, so it only closes the dialog. The panel and any other id
        // return early, which leaves the dialog open and keeps the tap from reaching the root's
        // cancel listener.
        switch (view.getId()) {
            case R.id.cancel:
                break;
            case R.id.item_share_wechat:
                share = new WechatPlatform(getContext());
                break;
            case R.id.item_share_wechat_comments:
                share = new WechatMomentsPlatform(getContext());
                break;
            default:
                return;
        }


        // A fresh share object is built on each tap and configured with the current field values,
        // so changes made after construction are used.
        if (share != null) {
            share.setTitle(shareTitle)
                    .setText(shareContent)
                    .setImageResId(shareIconRes)
                    .setSiteUrl(shareUrl)
                    .share();
        }
        cancel();
    }

    public ShareDialog(Context context){
        super(context, R.style.CommonDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_share_layout, null);
        rootView.setLayoutParams(layoutParams);
        setContentView(rootView, layoutParams);
        setCancelable(true);
        rootView.setOnClickListener(view -> cancel());
        // Defaults used unless a caller replaces the public fields before a share item is tapped.
        shareTitle = "甜点小铺";
        shareContent = "甜点小铺";
        shareIconRes = R.mipmap.ic_launcher;
        shareUrl = "https://m.dessertshop.example/download/download/app";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.content_layout).setOnClickListener(this);
        findViewById(R.id.item_share_wechat).setOnClickListener(this);
        findViewById(R.id.item_share_wechat_comments).setOnClickListener(this);
    }
}
