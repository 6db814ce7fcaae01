/*
 * Shows a full-screen progress dialog whose bar is moved by its own timer, not by download data,
 * and is closed by complete(). The constructor sizes the content to the display, binds the four
 * views and sets a default message. startProgressTimer then raises progress every 300 ms up to 99,
 * and updateProgress pushes each value into the bar and the label. complete stops the timer, draws
 * 100 and hides the dialog. The progress counter and the handler are state shared by the timer and
 * complete.
 */
package com.download.down;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.text.builder.UrlBuilder;

import com.garretix.download.R;

public class CustomProgressDialog extends Dialog implements View.OnClickListener {
    public ProgressBar progressBar;
    public TextView backstageView;
    public TextView messageView;
    public TextView progressText;

    public CustomProgressDialog(Context context) {
        super(context, R.style.progress_dialog);

        View contentView = LayoutInflater.from(context).inflate(R.layout.vs_progress_dialog, null, false);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        // If the window service is missing, dm keeps its zero defaults, so the content gets a
        // width and height of 0.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        setContentView(contentView, layoutParams);

        messageView = findViewById(R.id.updating);
        backstageView = findViewById(R.id.switch_backstage);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);

        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.content_layout).setOnClickListener(this);

        // updateMessage builds both the message text and the backstage text from this word, so a
        // later call replaces both.
        updateMessage("更新");
    }

    public int progress = 0;
    public Handler progressHandler = null;

    /**
     * Each tick raises the shared counter and posts itself again, so one call starts a chain:
     * ticks at 300, 600 ms … give 1, 2 …. The tick that reaches 100 returns without drawing,
     * leaving the bar at 99 after about 30 s. A second call starts a second chain on the same
     * counter. The Handler uses the calling thread's looper.
     */
    public void startProgressTimer() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }

        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progress++;

                if (progress > 99) return;

                updateProgress(progress);

                startProgressTimer();
            }
        }, 300);
    }


    /**
     * Values outside 0..100 are dropped. The animated setProgress overload is used only from API
     * 24.
     */
    public void updateProgress(int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }

        if (progressBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(progress, true);
            } else {
                progressBar.setProgress(progress);
            }
        }
        if (progressText != null) {
            progressText.setText(progress + "%");
        }
    }


    public void updateMessage(String fileTitle) {
        if (TextUtils.isEmpty(fileTitle)) return;

        String message = UrlBuilder.join("正在", fileTitle, ",请稍候");
        if (messageView != null) messageView.setText(message);
        String backstage = UrlBuilder.concat("后台自动", fileTitle);
        if (backstageView != null) backstageView.setText(backstage);
    }


    /**
     * Removing the pending tick first stops the timer from redrawing below 100 after this call.
     * hide() keeps the dialog object so it can be shown again.
     */
    public void complete() {
        if (progressHandler != null) progressHandler.removeCallbacksAndMessages(null);
        updateProgress(100);
        hide();
    }


    @Override
    public void onClick(View view) {
        // Clicks on content_layout reach here but do nothing. Only back_layout cancels, which
        // fires any OnCancelListener set on the dialog.
        if (view == null) return;

        //返回
        if (view.getId() == R.id.back_layout) {
            cancel();
        }
    }
}
