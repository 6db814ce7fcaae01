// Stand-in for UTDID's com.ta.utdid2.device.DeviceInfo (not served). The device id is made once:
// 18 random bytes in base64, 24 characters, kept in the app's preferences and returned from then
// on.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public class DeviceInfo {

    /** The device, its id made on the first call. Null without a context. */
    public static synchronized Device getDevice(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String utdid = prefs.getString("utdid", null);
        if (utdid == null) {
            byte[] bytes = new byte[18];
            new SecureRandom().nextBytes(bytes);
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("utdid", utdid).commit();
        }
        return new Device(utdid);
    }
}
