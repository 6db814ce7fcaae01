// Stand-in for the OPPO push client's com.coloros.mcssdk.mode.SubscribeResult (not served): one
// alias or tag in an answer of PushManager.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
