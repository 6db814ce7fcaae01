/*
 * Lets the signed-in user edit avatar, nickname, sex and birthday, and shows the phone number
 * partly masked. Each edit posts a map to API.updateUserUrl through ReqEncyptInternet, and
 * LoginHelper.UserUpdateCallback hands the updated User to the callback passed in, which can be
 * null. Avatar changes pass through several steps: a bottom dialog requests permissions through
 * PermissionGen with code 10001 (camera) or 10002 (gallery). onRequestPermissionsResult hands the
 * answer back to PermissionGen, which calls the annotated method for that code. The picked or
 * captured image returns through onActivityResult to photoSelector, whose callback uploads the
 * cropped file and then saves its path as "imgUrl". photoSelector is created in onViewCreated,
 * which must run before any activity result arrives.
 */
package com.sysaro.customer.ui.fragment.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysaro.customer.API;
import com.sysaro.customer.R;
import com.sysaro.customer.helper.LoginHelper;
import com.sysaro.customer.interfaces.OnResultCallback;
import com.sysaro.customer.model.User;
import com.sysaro.customer.network.ReqEncyptInternet;
import com.sysaro.customer.network.upload.BreakPointControl;
import com.sysaro.customer.network.upload.BreakPointUploadManager;
import com.sysaro.customer.network.upload.SimpleUploadCallBack;
import com.sysaro.customer.ui.base.LoadingViewFragment;
import com.sysaro.customer.ui.view.datepicker.CalendarSelector;
import com.sysaro.customer.ui.view.datepicker.Utils;
import com.sysaro.customer.ui.view.dialog.BottomDialog;
import com.sysaro.customer.ui.view.dialog.InputDialog;
import com.sysaro.customer.utils.PhotoSelectUtils;
import com.sysaro.customer.utils.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

/**
 * 用户信息
 */

public class UserInfoFragment extends LoadingViewFragment implements View.OnClickListener {

    public ImageView userImage;
    public TextView userName;
    public TextView userSex;
    public TextView userBirthday;
    public TextView userPhone;

    /**
     * Built in onViewCreated; takePhoto reads its photoPath and authority, and every activity
     * result is handed to it.
     */
    public PhotoSelectUtils photoSelector;

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        TextView title = findView(R.id.title);
        title.setText(R.string.personal_info);
        findView(R.id.back).setOnClickListener(view -> {
            if (null != mActivity) mActivity.onBackPressed();
        });
        userImage = findView(R.id.user_image);
        userName = findView(R.id.user_name);
        userSex = findView(R.id.user_sex);
        userBirthday = findView(R.id.user_birthday);
        userPhone = findView(R.id.user_phonenum);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        findView(R.id.user_image_layout).setOnClickListener(this);
        findView(R.id.user_name_layout).setOnClickListener(this);
        findView(R.id.user_sex_layout).setOnClickListener(this);
        findView(R.id.user_birthday_layout).setOnClickListener(this);
        findView(R.id.user_phonenum_layout).setOnClickListener(this);
        photoSelector = new PhotoSelectUtils(mActivity, (fileCropUri, uri) -> {
            String path= fileCropUri.getAbsolutePath();
            if(TextUtils.isEmpty(path)) return;
            // The local path is used for both path arguments and as the key under which the upload
            // control is registered with the manager.
            BreakPointControl control = new BreakPointControl(mActivity, path, path, BreakPointUploadManager.defaultType);
            BreakPointUploadManager.getInstance().addControl(path, control);
            control.setCallback(new SimpleUploadCallBack() {
                @Override
                public void onSuccess(String path, String key, JSONObject response) {
                    // The path here is the upload callback's own parameter, not the local file
                    // path. It is saved as "imgUrl" with no callback, so nothing on screen changes
                    // when the save finishes.
                    updateField("imgUrl", path, null);
                }

            });
            // The preview is shown from the local cropped file right away, without waiting for the
            // upload.
            Glide.with(mActivity).load(fileCropUri).into(userImage);
        }, false);

        // With no current user, the click handlers stay wired but the fields keep the layout's
        // initial text.
        User user = LoginHelper.currentUser;
        if (null == user) return;
        Glide.with(UserInfoFragment.this).load(user.getAvatar()).placeholder(R.mipmap.ic_user_default).error(R.mipmap.ic_user_default).into(userImage);
        setTextOrEmpty(userName, user.getNickname());
        String phone = user.getPhone();
        // hide the 4th to 7th character of the phone number
        StringBuffer sb = new StringBuffer();
        // Example: "13812345678" becomes "138****5678"; a shorter number such as "12345" becomes
        // "123**".
        for (int i = 0; i < phone.length(); i++) {
            char c1 = phone.charAt(i);
            sb.append(i >= 3 && i < 7 ? "*" : c1);
        }
        setTextOrEmpty(userPhone, sb.toString());
        // Both branches write to userBirthday. The "show" text comes from extra info when the
        // birthday type is "1", and from settings otherwise.
        setTextOrEmpty("1".equals(user.getBirthType()) ? userBirthday : userBirthday, "1".equals(user.getBirthType()) ? user.getExtraInfo().get("show") : user.getSettings().get("show"));
        showSex(user);
    }

    @Override
    public void onClick(View v) {
        if (null == v) return;
        switch (v.getId()) {
            case R.id.user_image_layout:
                // The camera button asks for storage and camera permissions under code 10001; the
                // gallery button asks for storage only under code 10002.
                new BottomDialog(mActivity).addButton("拍照", view -> {
                    new PermissionGen(UserInfoFragment.this).addRequestCode(10001)
                            .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA).request();
                }).addButton("从相册选择", view -> {
                    PermissionGen.requestPermissions(UserInfoFragment.this, 10002, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }).show();
                break;
            case R.id.user_name_layout:
                // isNonNull accepts any non-null text, including an empty string; the text is
                // trimmed before it is sent.
                InputDialog dialog = new InputDialog(mActivity).setCheckResultCallback(UserInfoFragment.this::isNonNull);
                dialog.setSureCallback(str -> {
                    updateField("nickName", str.trim(), new OnResultCallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            // The dialog closes only after the server confirms; on failure it
                            // stays open.
                            dialog.cancel();
                            if (null != user) {
                                setTextOrEmpty(userName, user.getNickname());
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                });
                dialog.show();
                break;
            case R.id.user_sex_layout:
                new BottomDialog(mActivity).addButton("男", view -> {
                    // "2" is sent for 男 and "3" for 女, the same codes that showSex reads.
                    updateField("sex", "2", new OnResultCallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (null != user) {
                                showSex(user);
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }).addButton("女", view -> {
                    updateField("sex", "3", new OnResultCallback<User>() {
                        @Override
                        public void onSuccess(User user) {
                            if (null != user) {
                                showSex(user);
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }).show();
                break;
            case R.id.user_birthday_layout:
                // True when the birthday type is "2" (lunar). This value is passed to the picker as its
                // lunar flag.
                boolean lunarBirthday = null != LoginHelper.currentUser && "2".equals(LoginHelper.currentUser.getBirthType());
                // This default is used when extra info has no usable "day", meaning it is empty or
                // starts with "000".
                String day = "1995-1-1";
                if (null != LoginHelper.currentUser && null != LoginHelper.currentUser.getExtraInfo()) {
                    day = LoginHelper.currentUser.getExtraInfo().get("day");
                    if (TextUtils.isEmpty(day) || day.startsWith("000")) day = "1995-1-1";
                }
                // The day is expected in year-month-day form; any part that fails to parse becomes
                // 0 through Tools.parseInt.
                String[] split = day.split("-");
                int year = Tools.parseInt(split[0], 0);
                int month = Tools.parseInt(split[1], 0);
                int date = Tools.parseInt(split[2], 0);
                // The loaded day is kept so the picker callback can skip the request when nothing
                // changed.
                String originalDay = day;
                CalendarSelector calendarWindow = new CalendarSelector(mActivity, 0, map -> {
                    int y = Tools.parseInt(map.get("year"), 0);
                    int m = Tools.parseInt(map.get("month"), 0);
                    int d = Tools.parseInt(map.get("day"), 0);
                    boolean lunar = "true".equals(map.get("isLunar"));
                    // A lunar pick shows elements 1 and 2 of the lunar conversion; a solar pick
                    // shows month-day, for example "3-7".
                    if (lunar) {
                        String[] lunarDate = Utils.getLunarDate(y, m, d);
                        if (null != lunarDate) {
                            userBirthday.setText(lunarDate[1] + " " + lunarDate[2]);
                        }
                    } else {
                        userBirthday.setText(m + "-" + d);
                    }
                    // The deprecated Date setters take the year minus 1900 and a zero-based month.
                    // For example, y=1995, m=3, d=7 gives setYear(95), setMonth(2), setDate(7),
                    // which formats as "1995-03-07".
                    Date birthDate = new Date();
                    birthDate.setYear(y - 1900);
                    birthDate.setMonth(m - 1);
                    birthDate.setDate(d);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String birthday = format.format(birthDate);
                    if (TextUtils.equals(originalDay, birthday) && lunar == lunarBirthday) return;
                    LinkedHashMap<String, String> map1 = new LinkedHashMap<>();
                    // "2" marks a lunar birthday and "1" a solar one; both fields go in one
                    // request. The callback is null because the label was already updated above.
                    map1.put("birthType", lunar ? "2" : "1");
                    map1.put("birthday", birthday);
                    ReqEncyptInternet.in().doPost(API.updateUserUrl, map1, new LoginHelper.UserUpdateCallback(null));
                });
                // The picker opens on the stored date and calendar type, anchored to the clicked
                // row.
                calendarWindow.setDate(lunarBirthday, year, month, date);
                calendarWindow.show(v);
                break;
        }
    }

    public final <T extends View> T findView(@IdRes int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Posts a single key-value pair. When callback is null, as for "imgUrl" and the birthday, the
     * response updates nothing on this screen.
     */
    public final void updateField(String param, String value, OnResultCallback<User> callback) {
        LinkedHashMap<String, String> req = new LinkedHashMap<>();
        req.put(param, value);
        ReqEncyptInternet.in().doPost(API.updateUserUrl, req, new LoginHelper.UserUpdateCallback(callback));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen matches the request code to the @PermissionSuccess or @PermissionFail
        // method declared below.
        PermissionGen.requestResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Called through PermissionGen once gallery permissions are granted; the picked image returns
     * under code 10002.
     */
    @PermissionSuccess(requestCode = 10002)
    private void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        UserInfoFragment.this.startActivityForResult(intent, 10002);
    }

    @PermissionFail(requestCode = 10001)
    private void showTip1() {
        showPermissionDialog(10001);
    }

    @PermissionFail(requestCode = 10002)
    private void showTip2() {
        showPermissionDialog(10002);
    }

    @PermissionSuccess(requestCode = 10001)
    private void takePhoto() {
        // The captured photo is written to photoSelector's path, and its parent folders are
        // created first if they are missing.
        File file = new File(photoSelector.photoPath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri outputUri;
        // From Android N on, the camera app gets a content URI from FileProvider, because sharing
        // a file URI with another app is rejected there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(mActivity, photoSelector.authority, file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        UserInfoFragment.this.startActivityForResult(intent, 10001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The settings screen opened by showPermissionDialog also returns here, under the same
        // request code as the denied request.
        photoSelector.onActivityResult(requestCode, resultCode, data);
    }

    public void setTextOrEmpty(TextView textView, String text) {
        if (null == textView) return;
        // Null text is shown as an empty string instead.
        text = null == text ? "" : text;
        textView.setText(text);
    }

    public final void showSex(User user) {
        // Sex is read from the sex field: "3" is female, "2" is male, and anything else shows as
        // not set.
        String sexStr = "3".equals(user.getSex()) ? "女" : ("2".equals(user.getSex()) ? "男" : "未设置");
        setTextOrEmpty(userSex, sexStr);
    }

    /**
     * Used as the input dialog's check, so only null input is rejected.
     */
    public final boolean isNonNull(String text) {
        return text != null;
    }

    public final void showPermissionDialog(int requestCode) {
        // The positive button opens this app's system settings page; the negative button only
        // closes the dialog.
        new AlertDialog.Builder(mActivity).setMessage("您缺少相关权限，前往权限管理页面去开启！").setPositiveButton("去开启", (dialog, which) -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
            startActivityForResult(intent, requestCode);
        }).setNegativeButton("取消", (dialog, which) -> {

        }).create().show();
    }
}
