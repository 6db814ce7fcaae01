/*
 * Builds and shows a full-screen privacy consent dialog and records the user's consent in
 * SharedPreferences. Callers set the listeners and the highlight color, then call
 * showPrivacyDialog. That method fills the texts with the app label, makes the policy title in the
 * third message a highlighted link to the text listener, and gives both buttons one shared
 * handler. Agreeing writes "hide"="2" to the "privacyConf" preferences, runs the positive listener
 * and then clearListeners, which also nulls the context. Declining keeps everything, so
 * showNegativeDialog can show a reminder whose button reopens the privacy dialog.
 */
package com.rendavo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 隐私协议管理类
 *
 * 执行{@link PrivacyManager#showPrivacyDialog()}进行隐私协议对话框显示
 */
public class PrivacyManager {

    //高亮颜色
    public String highlightColor = "#fa273b";
    //上下文对象
    public Context context;
    //文字点击监听器
    public PrivacyTextClickListener textClickListener;
    //点击【确定】按钮时执行的逻辑
    public OnPositiveClickListener positiveListener;
    //点击【取消】按钮时执行的逻辑
    public OnNegativeClickListener negativeListener;

    public PrivacyManager(Context context) {
        // The context serves for the dialog, the app label, display density and preferences, and
        // it must be non-null whenever showPrivacyDialog runs.
        this.context = context;
    }

    /**
     * 清除内部持有的各种对象
     */
    public void clearListeners() {
        // Runs after the agree button; after it, showPrivacyDialog needs a new context assigned
        // before it can be used again.
        this.textClickListener = null;
        this.positiveListener = null;
        this.negativeListener = null;
        this.context = null;
    }

    /**
     * 显示隐私协议框（先调用{@link #setTextClickListener(PrivacyTextClickListener)}{@link #setPositiveClickListener(OnPositiveClickListener)}{@link #setNegativeClickListener(OnNegativeClickListener)}初始化内部对象）
     */
    public void showPrivacyDialog() {
        //应用名称
        final String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        final Dialog dialog = new Dialog(context);
        // requestFeature must come before setContentView, or Android throws when the feature is
        // requested.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.privacy_dialog_layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // MATCH_PARENT in both directions plus the transparent background make the window fill the
        // screen, so only the layout's own views show.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With cancel disabled, back presses and outside taps do not close it; only the two
        // buttons do.
        dialog.setCancelable(false);

        //设置标题
        ((TextView) dialog.findViewById(R.id.title)).setText(String.format("%s隐私政策", appName));

        //设置第一段消息
        ((TextView) dialog.findViewById(R.id.msg1)).setText(String.format("感谢您使用“%s”！当您开始使用本软件时，我们可能会对您的部分个人信息进行收集、使用和共享。请您仔细阅读《%s隐私政策》并确定了解我们对您个人信息的处理规则，包括：", appName, appName));

        //设置第二段消息
        ((TextView) dialog.findViewById(R.id.msg2)).setText("我们可能收集的信息\n" +
                "我们可能如何使用信息\n" +
                "您如何访问和控制自己的个人信息\n" +
                "我们可能分享的信息\n" +
                "信息安全\n" +
                "广告服务\n" +
                "未成年人信息的保护");

        //设置第三段消息、超链接效果
        TextView msgTextView = dialog.findViewById(R.id.msg3);
        String keyword = String.format("《%s隐私政策》", appName);
        String orgText = String.format("如果您同意%s请点击“同意”并开始使用我们的产品和服务，我们尽全力保护您的个人信息安全。", keyword);
        // With the app name "Demo", the keyword "《Demo隐私政策》" has 10 characters and follows the
        // 5-character prefix, so the span covers indices 5 to 15.
        int keywordIndex = orgText.indexOf(keyword);
        int length = keyword.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(orgText);
        // The listener is read at click time, so one set after showing still works, and after
        // clearListeners a tap does nothing.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (textClickListener != null) {
                    textClickListener.onTextClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The color is parsed on every draw from the current field; a string
                // Color.parseColor rejects throws IllegalArgumentException.
                ds.setColor(Color.parseColor(highlightColor));
                ds.setUnderlineText(true);
            }
        };
        spannableStringBuilder.setSpan(clickableSpan, keywordIndex, keywordIndex + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msgTextView.setText(spannableStringBuilder);
        // Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
        msgTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //设置【取消】、【确定】按钮的点击事件
        TextView negativeBtn = dialog.findViewById(R.id.negative_btn);
        // One handler serves both buttons and tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.negative_btn) {
                    // Declining only closes the dialog; listeners and context stay, so the dialog
                    // can be shown again.
                    dialog.cancel();
                    if (negativeListener != null) {
                        negativeListener.onNegativeClick();
                    }
                } else if (id == R.id.positive_btn) {
                    dialog.cancel();
                    if (context != null) {
                        SharedPreferences sp = context.getSharedPreferences("privacyConf", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("hide", "2");
                        // commit writes synchronously, so the flag is stored before the positive
                        // listener runs.
                        editor.commit();
                    }
                    if (positiveListener != null) {
                        positiveListener.onPositiveClick();
                    }
                    // Cleared last, after the positive listener has run.
                    clearListeners();
                }
            }
        };
        negativeBtn.setOnClickListener(onClickListener);

        //设置【同意】按钮的颜色以及背景样式
        TextView positiveBtn = dialog.findViewById(R.id.positive_btn);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(highlightColor));
        // Converts 4dp to pixels with rounding: at density 3.0 it gives (int) 12.5 = 12.
        gradientDrawable.setCornerRadius((int) (4 * context.getResources().getDisplayMetrics().density + 0.5f));
        positiveBtn.setBackground(gradientDrawable);
        positiveBtn.setOnClickListener(onClickListener);

        //显示隐私协议框
        dialog.show();
    }

    /**
     * This dialog and its label use the passed context, but its button calls showPrivacyDialog,
     * which uses the field, so the field must still be set.
     */
    public void showNegativeDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.def_negative_dialog_layout);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);

        //设置标题
        ((TextView) dialog.findViewById(R.id.title)).setText("温馨提示");

        //设置文字描述
        ((TextView) dialog.findViewById(R.id.msg)).setText(String.format("您需同意并接受《%s隐私政策》全部条款后才可使用我们的服务", context.getPackageManager().getApplicationLabel(context.getApplicationInfo())));

        //点击按钮后重新显示隐私协议框
        dialog.findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Builds a fresh privacy dialog each time rather than reusing an earlier one.
                showPrivacyDialog();
            }
        });

        dialog.show();
    }

    /**
     * 设置点击【取消】按钮时执行的逻辑
     *
     * @param negativeListener 点击【取消】按钮时执行的逻辑
     */
    public void setNegativeClickListener(OnNegativeClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    /**
     * 设置点击【同意】按钮时执行的逻辑
     *
     * @param positiveListener 点击【同意】按钮时执行的逻辑
     */
    public void setPositiveClickListener(OnPositiveClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    /**
     * 设置文字点击事件
     *
     * @param clickListener 受用于处理文字点击事件
     */
    public void setTextClickListener(PrivacyTextClickListener clickListener) {
        this.textClickListener = clickListener;
    }

    /**
     * 设置被高亮显示的文字颜色（该值经过{@link Color#parseColor(String)}方法解析，因此需要注意格式）
     *
     * @param highlightColor 被高亮显示的文字颜色
     */
    public void setHighlightColor(String highlightColor) {
        // Read when the dialog is built for the agree button background and on each draw of the
        // link.
        this.highlightColor = highlightColor;
    }

}
