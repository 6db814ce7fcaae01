/*
 * Returns the device utdid from DeviceInfo. Falls back to a fixed constant string when no device
 * is returned or its utdid is empty.
 */
package com.ut.device;

import android.content.Context;

import com.ta.utdid2.android.utils.StringUtils;
import com.ta.utdid2.device.Device;
import com.ta.utdid2.device.DeviceInfo;

public class UTDevice {
    public static String getUtdid(Context context) {
        Device device = DeviceInfo.getDevice(context);
        return device != null && !StringUtils.isEmpty(device.getUtdid()) ? device.getUtdid() : "ffffffffffffffffffffffff";
    }
}
