package com.ut.device;

import android.content.Context;

import com.ta.utdid2.android.utils.StringUtils;
import com.ta.utdid2.device.Device;
import com.ta.utdid2.device.DeviceInfo;

public class UTDevice {
    public static String a(Context context) {
        Device device = DeviceInfo.b(context);
        return device != null && !StringUtils.b(device.e()) ? device.e() : "ffffffffffffffffffffffff";
    }
}
