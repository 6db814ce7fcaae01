/*
 * The manager's addControl calls start, which posts the status request. Each answer goes to
 * answered, which either sends the part after lastPart (its answer comes back to answered) or,
 * once a url arrives, drops the control and calls the callback. A failed request or a failed file
 * read also drops the control, without calling the callback. uploadKey and total are fixed when
 * the control is built, and every part is read from the file again when it is sent.
 */
package com.sysaro.customer.network.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sysaro.customer.API;
import com.sysaro.customer.network.InternetCallback;
import com.sysaro.customer.network.ReqInternet;
import com.sysaro.customer.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import xh.basic.tool.UtilLog;

/**
 * One resumable upload of a file in parts of PART_SIZE bytes. It asks the server for the last part
 * it holds of this file (uploadStatusUrl) and sends the parts after it one by one in a form body
 * (uploadPartUrl); the server answers the file's address with the last part, and the callback
 * gets it on the main thread. An upload that stops (no network, a refusal) goes on from there when
 * the file is added again. The server knows the file by the key with the file's size and time.
 */
public class BreakPointControl {

    /**
     * 65536 bytes.
     */
    public static final int PART_SIZE = 64 * 1024;

    public final String key;
    public final String filePath;
    public final String type;
    private final String uploadKey;
    private final int total;
    private SimpleUploadCallBack callback;

    public BreakPointControl(Context context, String key, String filePath, String type) {
        this.key = key;
        this.filePath = filePath;
        this.type = type;
        File file = new File(filePath);
        // If the file changes in size or time it gets a new key, so the upload starts at part 0
        // instead of resuming onto old parts.
        uploadKey = key + "_" + file.length() + "_" + file.lastModified();
        // Ceiling division: 150000 bytes gives (150000 + 65535) / 65536 = 3 parts; an empty file
        // still counts as 1 part.
        total = (int) Math.max(1, (file.length() + PART_SIZE - 1) / PART_SIZE);
    }

    /**
     * Read when the upload ends, so it may be set after the upload started.
     */
    public void setCallback(SimpleUploadCallBack callback) {
        // The callback is read only in answered, once a url arrives.
        this.callback = callback;
    }

    /**
     * Package-private; BreakPointUploadManager.addControl calls it. The status request carries
     * only the key.
     */
    void start() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", uploadKey);
        post(API.uploadStatusUrl, params);
    }

    private void sendPart(int part) {
        byte[] bytes;
        try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
            // The part size is the smaller of PART_SIZE and what remains, and is clamped at 0. For
            // example, part 2 of a 150000-byte file is 150000 - 131072 = 18928 bytes. The offset
            // is computed as a long so that files past 2 GiB do not overflow.
            bytes = new byte[(int) Math.max(0, Math.min(PART_SIZE, file.length() - (long) part * PART_SIZE))];
            file.seek((long) part * PART_SIZE);
            file.readFully(bytes);
        } catch (IOException e) {
            // A read error ends the upload without calling the callback.
            UtilLog.reportError("upload " + filePath, e);
            BreakPointUploadManager.getInstance().remove(key, this);
            return;
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", uploadKey);
        params.put("part", String.valueOf(part));
        params.put("total", String.valueOf(total));
        params.put("name", new File(filePath).getName());
        params.put("type", type);
        // NO_WRAP keeps line breaks out of the form value.
        params.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
        post(API.uploadPartUrl, params);
    }

    private void post(String url, LinkedHashMap<String, String> params) {
        // Creates the shared ReqInternet instance when none exists yet.
        if (ReqInternet.instance == null) {
            ReqInternet.instance = new ReqInternet();
        }
        ReqInternet.instance.doPost(url, params, new InternetCallback() {
            @Override
            public void loaded(int flag, String url, Object data) {
                // The answer is parsed only on success; answered tests the flag before it uses the
                // map.
                answered(flag, flag >= 50 ? parseFirstMap(data) : null, data);
            }
        });
    }

    private void answered(int flag, Map<String, String> answer, Object data) {
        // The control is dropped; adding a control for the same unchanged file later asks the
        // status again and resumes.
        if (flag < 50) {
            BreakPointUploadManager.getInstance().remove(key, this);
            return;
        }
        String url = answer.get("url");
        if (TextUtils.isEmpty(url)) {
            // A missing lastPart counts as -1, so sending starts at part 0; lastPart "1" sends
            // part 2 next.
            sendPart(Tools.parseInt(answer.get("lastPart"), -1) + 1);
            return;
        }
        // The control leaves the manager before the callback runs.
        BreakPointUploadManager.getInstance().remove(key, this);
        if (callback != null) {
            JSONObject response;
            try {
                // The whole last answer is handed on; text that does not parse gives an empty
                // object.
                response = new JSONObject(String.valueOf(data));
            } catch (JSONException e) {
                response = new JSONObject();
            }
            callback.onSuccess(url, key, response);
        }
    }
}
