/*
 * Chooses at most one guidance dialog per call from three config strings supplied by the
 * presenter, in a fixed priority: forced update, then diversion, then update, then good-comment.
 * Each config string is parsed into a model. The model is checked against show counts and
 * last-show times kept in preferences, then handed to an inflater that DialogCreator shows. Every
 * inflater gets the same five listeners. The show listener records counts and rotation state, the
 * positive listener downloads an APK or opens the market, and the negative listener may end the
 * process on a forced update. Each event is then passed on by type to the optional SimpleListener.
 */
package com.evnovan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.download.container.DownloadCallBack;
import com.download.down.DownLoad;
import com.download.tools.FileUtils;
import com.evnovan.dialog.core.BaseDialogInflater;
import com.evnovan.dialog.core.DialogCreator;
import com.evnovan.dialog.core.OnCancelListener;
import com.evnovan.dialog.core.OnDismissListener;
import com.evnovan.dialog.core.OnShowListener;
import com.evnovan.dialog.inflater.CommonDialogInflater;
import com.evnovan.dialog.inflater.DiversionDialogInflater;
import com.evnovan.dialog.inflater.ForceUpdateDialogInflater;
import com.evnovan.dialog.inflater.GoodCommentDialogInflater;
import com.evnovan.dialog.inflater.OnNegativeClickListener;
import com.evnovan.dialog.inflater.OnPositiveClickListener;
import com.evnovan.dialog.inflater.UpdateDialogInflater;
import com.evnovan.model.ContentModel;
import com.evnovan.model.DiversionItem;
import com.evnovan.model.DiversionModel;
import com.evnovan.model.GoodCommentModel;
import com.evnovan.model.IModelVisible;
import com.evnovan.model.UpdateModel;
import com.evnovan.utils.FileUtil;
import com.evnovan.utils.StringManager;
import com.evnovan.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class GuidanceDialogManager {

    //封装监听器 方便内部调用
    public SimpleListener simpleListener;

    //打开ui监听
    public IOpenedCallback openedCallback;

    public GuidanceDialogManager() {
    }

    /**
     * 外部调用
     */
    public void showGuidance(Context context, IDataPresenter presenter) {
        // Later configs are fetched only when earlier steps are skipped, so the diversion and
        // comment strings are never read when the forced-update branch is taken.
        String updateConfig = presenter.getUpdateConfig();
        //1,更新
        UpdateModel updateModel = null;
        // An empty or null config leaves updateModel null, which every later visibility check
        // treats as hidden.
        if (!TextUtils.isEmpty(updateConfig)) {
            Map<String, String> map = StringManager.parseMap(updateConfig);
            updateModel = new UpdateModel();
            //是否显示
            String isShow = map.get("isShow");
            // Flags use the string "2" for true; any other value or a missing key means false,
            // e.g. isShow "1" hides the update.
            updateModel.setVisible("2".equals(isShow));
            //显示次数
            String showNum = map.get("showNum");
            // A missing or unparsable showNum becomes 0, so for an unchanged line version the
            // update check below can never pass.
            updateModel.setShowNum(StringManager.parseIntOrDefault(showNum, 0));
            //是否强制更新
            String force = map.get("force");
            updateModel.setForceUpdate("2".equals(force));
            //跟上一个版本相差多少
            String differenceNum = map.get("differenceNum");
            // A value of 0, including a missing or unparsable differenceNum, sends a visible
            // update to the forced-update dialog below.
            updateModel.setUpdateType(StringManager.parseIntOrDefault(differenceNum, 0));
            //更新的内容
            String content = map.get("content");
            updateModel.setContent(ContentModel.parse(content));
            //APPID
            String appId = map.get("appId");
            updateModel.setLineVersion(map.get("lineVersion"));
            updateModel.setUrl(map.get("url"));
            updateModel.setFileName(map.get("name"));
        }

        // Null-safe because isModelVisible short-circuits before getUpdateType is called; this
        // branch checks no stored counters or times and skips every other step.
        if (isModelVisible(updateModel) && updateModel.getUpdateType() == 0) {//强制更新
            //1，显示强制更新
            ForceUpdateDialogInflater forceUpdateDialogInflater = new ForceUpdateDialogInflater(context, updateModel);
            bindListeners(forceUpdateDialogInflater);
            DialogCreator.create(forceUpdateDialogInflater).showIfAllowed();
        } else {
            String diversionConfig = presenter.getDiversionConfig();
            //2,分流
            DiversionModel diversionModel = null;
            if (!TextUtils.isEmpty(diversionConfig)) {
                Map<String, String> map = StringManager.parseMap(diversionConfig);
                diversionModel = new DiversionModel();
                //显示间隔时间      分钟
                String showTimeInterval = map.get("showTimeInterval");
                // Interval is in minutes and defaults to 0, meaning no waiting period between
                // diversion shows.
                diversionModel.setShowTimeInterval(StringManager.parseIntOrDefault(showTimeInterval, 0));
                //显示次数
                String showNum = map.get("showNum");
                // Defaults to 1, so a config without showNum still allows one diversion show.
                diversionModel.setShowNum(StringManager.parseIntOrDefault(showNum, 1));
                //弹层内容 提示语
                String content = map.get("content");
                diversionModel.setContent(ContentModel.parse(content));
                //分流项
                String diversionArray = map.get("diversionArray");
                List<DiversionItem> items = new ArrayList<>();
                // Null or empty entries from the parsed list are dropped, so items holds only
                // populated DiversionItem objects.
                for (Map<String, String> p : StringManager.parseList(diversionArray)) {
                    DiversionItem item = null;
                    if (p != null && !p.isEmpty()) {
                        item = new DiversionItem();
                        String appId = p.get("appId");
                        item.setUrl(p.get("url"));
                        String urlScheme = p.get("urlScheme");
                        item.setPackageName(p.get("packageName"));
                        item.setDiversionKey(p.get("diversionKey"));
                        item.setName(p.get("name"));
                    }
                    if (item != null) {
                        items.add(item);
                    }
                }
                diversionModel.setItems(items);
                String isShow = map.get("isShow");
                diversionModel.setVisible("2".equals(isShow));
            }

            // Counts are stored as strings; a missing count parses as 0 below.
            String diversionShowNum = context.getSharedPreferences("lib_diversionConf",Context.MODE_PRIVATE).getString("show_num","");//分流已显示次数
            boolean canShowDiversionInValidItem = false;
            if (diversionModel != null) {
                List<DiversionItem> itemList = diversionModel.getItems();
                if (itemList != null) {
                    // Becomes true at the first item whose non-empty diversion key names an app
                    // that is not installed; items with empty keys are ignored, so a list of only
                    // such items blocks the dialog.
                    for (DiversionItem item : itemList) {
                        if (item != null && !TextUtils.isEmpty(item.getDiversionKey())) {
                            if (!Tools.isAppInstalled(context, item.getDiversionKey())) {
                                canShowDiversionInValidItem = true;
                                break;
                            }
                        }
                    }
                }
            }
            // getShowNum is reached only after isModelVisible proved the model non-null. Example:
            // showNum 1 with stored count 0 passes; after one show the count is 1 and the check
            // fails.
            boolean canShowDiversion = isModelVisible(diversionModel)
                    && StringManager.parseIntOrDefault(diversionShowNum, 0) < diversionModel.getShowNum()
                    && canShowDiversionInValidItem;
            // If this holds but the interval below has not elapsed, nothing is shown in this call,
            // because the update and comment steps live in the else branch.
            if (canShowDiversion) {//是否满足展示分流
                String lastShowTime = context.getSharedPreferences("lib_diversionConf",Context.MODE_PRIVATE).getString("lastShowTime", "");
                long currentShowTime = System.currentTimeMillis();
                long lastShowTimeLong = StringManager.parseLongOrDefault(lastShowTime,0);
                // Minutes are converted to milliseconds, e.g. 30 gives 1,800,000 ms past the
                // stored lastShowTime; a missing time parses as 0.
                if (currentShowTime >= (lastShowTimeLong + (diversionModel.getShowTimeInterval() * 60 * 1000))) {
                    //2，显示分流
                    DiversionDialogInflater diversionDialogInflater = new DiversionDialogInflater(context, diversionModel);
                    bindListeners(diversionDialogInflater);
                    DialogCreator.create(diversionDialogInflater).showIfAllowed();
                }
            } else {
                // line_ver and update_show_num are written by onDialogShown each time an update
                // dialog appears.
                String savedLineVersion = context.getSharedPreferences("lib_updateConf",Context.MODE_PRIVATE).getString("line_ver", "");
                String updateShowNum = context.getSharedPreferences("lib_updateConf",Context.MODE_PRIVATE).getString("update_show_num", "");//当前线上版本出现更新弹层展示的次数
                // Shows when the configured line version differs from the stored one, or, for the
                // same version, while showNum exceeds the stored count. Example: stored "5" with
                // count 2 and config "5" with showNum 3 shows; the count becomes 3 and 3 > 3 then
                // fails. A visible model reaching here always has a nonzero differenceNum, since
                // zero took the forced branch.
                boolean canShowUpdate = isModelVisible(updateModel) &&
                        ((TextUtils.equals(savedLineVersion, updateModel.getLineVersion()) && updateModel.getShowNum() > StringManager.parseIntOrDefault(updateShowNum, 0))
                                || (!TextUtils.equals(savedLineVersion, updateModel.getLineVersion())));
                if (canShowUpdate) {//展示更新
                    //3，显示更新
                    UpdateDialogInflater updateDialogInflater = new UpdateDialogInflater(context, updateModel);
                    bindListeners(updateDialogInflater);
                    DialogCreator.create(updateDialogInflater).showIfAllowed();
                } else {
                    String commentConfig = presenter.getCommentConfig();
                    //4,好评
                    GoodCommentModel commentModel = null;
                    if (!TextUtils.isEmpty(commentConfig)) {
                        Map<String, String> map = StringManager.parseMap(commentConfig);
                        commentModel = new GoodCommentModel();
                        //是否展示
                        String isShow = map.get("isShow");
                        commentModel.setShow("2".equals(isShow));
                        //间隔时间
                        String showTimeInterval = map.get("showTimeInterval");
                        commentModel.setShowTimeInterval(StringManager.parseIntOrDefault(showTimeInterval, 0));
                        //帅客显示次数
                        String skShowNum = map.get("skShowNum");
                        StringManager.parseIntOrDefault(skShowNum, 0);
                        //普通客户显示次数
                        String showNum = map.get("showNum");
                        // A missing showNum gives 0, so the count check below fails for any stored
                        // count of 0 or more and no comment dialog appears.
                        commentModel.setShowNum(StringManager.parseIntOrDefault(showNum, 0));
                        //帅客是否展示
                        String isSKShow = map.get("isSKShow");
                        commentModel.setSkShow("2".equals(isSKShow));
                        //内容          提示语
                        String content = map.get("content");
                        commentModel.setContent(ContentModel.parse(content));
                        //APP渠道ID
                        String appId = map.get("appid");
                    }
                    //上次显示时间与已显示次数
                    String lastShowTime = context.getSharedPreferences("lib_commentConf",Context.MODE_PRIVATE).getString("lastShowTime", "");
                    // Both values are written by onDialogShown under the same file and key names
                    // when a comment dialog appears.
                    String commentShowNum = context.getSharedPreferences("lib_commentConf",Context.MODE_PRIVATE).getString("show_num", "");
                    long currentShowTime = System.currentTimeMillis();
                    long lastShowTimeLong = StringManager.parseLongOrDefault(lastShowTime, 0);
                    // All three must hold: model present and visible, stored count below showNum,
                    // and at least showTimeInterval minutes since the last comment dialog.
                    // Example: showNum 2, count 1, interval 60 and last show 90 minutes ago
                    // passes.
                    boolean canShowComment = isModelVisible(commentModel) && StringManager.parseIntOrDefault(commentShowNum, 0) < commentModel.getShowNum() && (currentShowTime >= (lastShowTimeLong + (commentModel.getShowTimeInterval() * 60 * 1000)));
                    if (canShowComment) {//展示评论
                        //4，显示好评
                        GoodCommentDialogInflater commentDialogInflater = new GoodCommentDialogInflater(context, commentModel);
                        bindListeners(commentDialogInflater);
                        DialogCreator.create(commentDialogInflater).showIfAllowed();
                    }
                }
            }

        }
    }

    /**
     * Opens the market details page for this app's own package name. If no activity handles the
     * market scheme, startActivity throws; the exception is caught to show a toast and report
     * onFailed, and onSuccess fires only after startActivity returns.
     */
    public void openMarket(Context context, IOpenedCallback callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Exception e) {
            Toast.makeText(context, "您的手机上没有安装Android应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Saves into a fixed folder under the external storage root and first posts a notification
     * showing the file name plus ".apk". The callback captures context and downLoad, so both must
     * stay effectively final. On success the file is opened with the application context and the
     * notification is cancelled; on failure a toast shows the message, then the notification is
     * cancelled.
     */
    public final void downloadApk(Context context, String url, String fileName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/garretix/";
        final DownLoad downLoad = new DownLoad(context);
        // 显示初始化通知栏。
        downLoad.showNotification("开始下载", fileName + ".apk",
                "正在下载", R.drawable.ic_launcher, false);

        downLoad.download(url, path, fileName, true, new DownloadCallBack() {

            @Override
            public void onStart() {
                Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(File response) {
                FileUtils.openFile(context.getApplicationContext(), response);
                downLoad.cancelNotification();
            }

            @Override
            public void onFailure(String strMsg) {
                Toast.makeText(context, "下载失败：" + strMsg, Toast.LENGTH_SHORT).show();
                downLoad.cancelNotification();
            }
        });
    }

    /**
     * The cast to CommonDialogInflater holds for every dialog wired through bindListeners, which
     * accepts only that type; the event is passed on with the dialog's type when a SimpleListener
     * is set.
     */
    public OnDismissListener dismissListener = new OnDismissListener() {
        @Override
        public void onDismiss(BaseDialogInflater dialogInflater) {
            CommonDialogInflater commonDialogInflater = (CommonDialogInflater) dialogInflater;
            if (simpleListener != null) {
                simpleListener.onDismiss(commonDialogInflater.getType());
            }
        }
    };

    /**
     * Same pattern as the dismiss listener; cancel does no bookkeeping of its own.
     */
    public OnCancelListener cancelListener = new OnCancelListener() {
        @Override
        public void onCancel(BaseDialogInflater dialogInflater) {
            CommonDialogInflater commonDialogInflater = (CommonDialogInflater) dialogInflater;
            if (simpleListener != null) {
                simpleListener.onCancel(commonDialogInflater.getType());
            }
        }
    };

    /**
     * Counters and rotation state are updated in onDialogShown before the external listener is
     * notified.
     */
    public OnShowListener showListener = new OnShowListener() {
        @Override
        public void onShow(BaseDialogInflater dialogInflater) {
            onDialogShown(dialogInflater);
            CommonDialogInflater commonDialogInflater = (CommonDialogInflater) dialogInflater;
            if (simpleListener != null) {
                simpleListener.onShow(commonDialogInflater.getType());
            }
        }
    };

    /**
     * Runs the type-specific action first (APK download or market page), then passes the click to
     * the SimpleListener.
     */
    public OnPositiveClickListener positiveListener = new OnPositiveClickListener() {
        @Override
        public void onPositiveClick(BaseDialogInflater baseDialogInflater) {
            GuidanceDialogManager.this.onPositiveClick(baseDialogInflater);

            CommonDialogInflater commonDialogInflater = (CommonDialogInflater) baseDialogInflater;
            if (simpleListener != null) {
                simpleListener.onPositiveClick(commonDialogInflater.getType());
            }
        }
    };

    /**
     * exitIfForceUpdate runs first and may call System.exit, in which case the SimpleListener
     * never receives onNegativeClick.
     */
    public OnNegativeClickListener negativeListener = new OnNegativeClickListener() {
        @Override
        public void onNegativeClick(BaseDialogInflater baseDialogInflater) {
            exitIfForceUpdate(baseDialogInflater);

            CommonDialogInflater commonDialogInflater = (CommonDialogInflater) baseDialogInflater;
            if (simpleListener != null) {
                simpleListener.onNegativeClick(commonDialogInflater.getType());
            }
        }
    };

    /**
     * Ends the process only for a forced-update dialog whose model has force "2"; a forced-update
     * dialog reached through differenceNum 0 without that flag returns here with no effect.
     */
    public final void exitIfForceUpdate(BaseDialogInflater baseDialogInflater) {
        if (baseDialogInflater instanceof ForceUpdateDialogInflater) {
            ForceUpdateDialogInflater dialogInflater = (ForceUpdateDialogInflater) baseDialogInflater;
            UpdateModel model = dialogInflater.getUpdateModel();
            if (model != null && model.isForceUpdate()) {//强制更新
                System.exit(0);
            }
        }
    }

    /**
     * All five internal listeners are attached together; a dialog not passed through here sends no
     * events to SimpleListener and records no counts.
     */
    public final void bindListeners(CommonDialogInflater dialogInflater) {
        dialogInflater.setShowListener(showListener);
        dialogInflater.setCancelListener(cancelListener);
        dialogInflater.setDismissListener(dismissListener);
        dialogInflater.setOnPositiveClickListener(positiveListener);
        dialogInflater.setOnNegativeClickListener(negativeListener);
    }

    /**
     * Central null guard: a missing config leaves a null model, which counts as hidden.
     */
    public final boolean isModelVisible(IModelVisible model) {
        return model != null && model.isVisible();
    }

    public final void onPositiveClick(BaseDialogInflater baseDialogInflater) {
        if (baseDialogInflater instanceof DiversionDialogInflater) {
            DiversionDialogInflater dialogInflater = (DiversionDialogInflater) baseDialogInflater;
            if (dialogInflater != null) {
                DiversionModel model = dialogInflater.getDiversionModel();
                if (model != null && model.getItems() != null && !model.getItems().isEmpty()) {
                    // The index read here is the one onDialogShown wrote when this dialog
                    // appeared; a missing value parses as 0.
                    String nextKeyIndex = FileUtil.getPreference(dialogInflater.getContext(), "lib_diversionConf", "nextKeyIndex");
                    DiversionItem currentItem = model.getItems().get(StringManager.parseIntOrDefault(nextKeyIndex,0));
                    // The selected item only gates the download by having a non-empty name; the
                    // loop below downloads for the first listed item whose diversion-key app is
                    // not installed, and stops there.
                    if (currentItem != null && !TextUtils.isEmpty(currentItem.getName())/*url为空的时候就不处理*/) {
                        for (DiversionItem item : model.getItems()) {
                            if (!Tools.isAppInstalled(dialogInflater.getContext(), item.getDiversionKey())) {
                                downloadApk(dialogInflater.getContext(), item.getName(), item.getPackageName());
                                break;
                            }
                        }
                    }
                }
            }
        } else if (baseDialogInflater instanceof ForceUpdateDialogInflater) {
            ForceUpdateDialogInflater dialogInflater = (ForceUpdateDialogInflater) baseDialogInflater;
            UpdateModel updateModel = dialogInflater.getUpdateModel();
            // No download is started when the model is null or its url is empty.
            if (updateModel != null && !TextUtils.isEmpty(updateModel.getUrl()))
                downloadApk(dialogInflater.getContext(), updateModel.getUrl(), updateModel.getFileName());

        } else if (baseDialogInflater instanceof GoodCommentDialogInflater) {
            // Reports through openedCallback, which may be null; openMarket checks for that.
            openMarket(baseDialogInflater.getContext(), openedCallback);
        }
    }

    /**
     * Saves per-type bookkeeping each time a dialog is shown, under the file and key names that
     * showGuidance reads on its next call.
     */
    public final void onDialogShown(BaseDialogInflater baseDialogInflater) {
        if (baseDialogInflater instanceof ForceUpdateDialogInflater) {

        } else if (baseDialogInflater instanceof DiversionDialogInflater) {
            DiversionModel model = ((DiversionDialogInflater) baseDialogInflater).getDiversionModel();
            String savedShowNum = FileUtil.getPreference(baseDialogInflater.getContext(), "lib_diversionConf", "show_num");
            int shownNum = StringManager.parseIntOrDefault(savedShowNum,0);
            // Records the time used by the diversion interval check and increments the shown
            // count, e.g. "2" becomes "3".
            FileUtil.setPreference(baseDialogInflater.getContext(), "lib_diversionConf", "lastShowTime", String.valueOf(System.currentTimeMillis()));//最近一次出现分流的时间
            FileUtil.setPreference(baseDialogInflater.getContext(), "lib_diversionConf", "show_num", String.valueOf(shownNum + 1));//分流弹层已展示次数

            // firstKey holds the url of the first item at the previous show, which reveals whether
            // the configured list has changed.
            String firstkey = FileUtil.getPreference(baseDialogInflater.getContext(), "lib_diversionConf", "firstKey");//分流返回的第一个key
            String savedNextKeyIndex = FileUtil.getPreference(baseDialogInflater.getContext(), "lib_diversionConf", "nextKeyIndex");//本应展示的下一个分流的index
            int nextKeyIndex = StringManager.parseIntOrDefault(savedNextKeyIndex,0);
            List<DiversionItem> itemList = model.getItems();
            if (itemList != null && !itemList.isEmpty()) {
                DiversionItem firstItem = itemList.get(0);
                if (firstItem != null) {
                    // Same first item as last time: advance the index and wrap it, e.g. with three
                    // items index 2 becomes 3, which is not below the size, so 0. A different
                    // first item saves the new key and resets the index to 0.
                    if (TextUtils.equals(firstkey, firstItem.getUrl())) {
                        int newKeyIndex = nextKeyIndex + 1;
                        if (newKeyIndex >= itemList.size()) {
                            newKeyIndex = 0;
                        }
                        FileUtil.setPreference(baseDialogInflater.getContext(), "lib_diversionConf", "nextKeyIndex", String.valueOf(newKeyIndex));
                    } else {
                        FileUtil.setPreference(baseDialogInflater.getContext(), "lib_diversionConf", "firstKey", firstItem.getUrl());
                        FileUtil.setPreference(baseDialogInflater.getContext(), "lib_diversionConf", "nextKeyIndex", String.valueOf(0));
                    }
                }

            }

        } else if (baseDialogInflater instanceof UpdateDialogInflater) {
            UpdateModel model = ((UpdateDialogInflater) baseDialogInflater).getUpdateModel();
            String line_ver = FileUtil.getPreference(baseDialogInflater.getContext(), "lib_updateConf", "line_ver");
            String update_show_num = FileUtil.getPreference(baseDialogInflater.getContext(), "lib_updateConf", "update_show_num");
            int shownNum = StringManager.parseIntOrDefault(update_show_num,0);
            // A new line version restarts its count at 1, since this show is its first; the same
            // version only increments the count that showGuidance compares with showNum.
            if (!TextUtils.equals(line_ver, model.getLineVersion())) {//如果更新的版本版本号变了，将版本展示显示0+1
                FileUtil.setPreference(baseDialogInflater.getContext(), "lib_updateConf", "line_ver", model.getLineVersion());
                FileUtil.setPreference(baseDialogInflater.getContext(), "lib_updateConf", "update_show_num", String.valueOf(1));//展示过1次
            } else {//如果相等，只++
                FileUtil.setPreference(baseDialogInflater.getContext(), "lib_updateConf", "update_show_num", String.valueOf(shownNum + 1));
            }
        } else if (baseDialogInflater instanceof GoodCommentDialogInflater) {
            String savedShowNum = FileUtil.getPreference(baseDialogInflater.getContext(), "lib_commentConf", "show_num");
            int shownNum = StringManager.parseIntOrDefault(savedShowNum,0);
            // Same timestamp and counter scheme as diversion, kept under lib_commentConf for the
            // comment interval and showNum checks.
            FileUtil.setPreference(baseDialogInflater.getContext(), "lib_commentConf", "lastShowTime", String.valueOf(System.currentTimeMillis()));//最近一次出现好评的时间
            FileUtil.setPreference(baseDialogInflater.getContext(), "lib_commentConf", "show_num", String.valueOf(shownNum + 1));//好评弹层已展示次数
        }
    }
}
