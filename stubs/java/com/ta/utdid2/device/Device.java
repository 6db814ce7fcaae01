// Stand-in for UTDID's com.ta.utdid2.device.Device (not served): the device's identity as
// DeviceInfo keeps it.
package com.ta.utdid2.device;

public class Device {
    private final String utdid;

    Device(String utdid) {
        this.utdid = utdid;
    }

    /** The device id. */
    public String getUtdid() {
        return utdid;
    }
}
