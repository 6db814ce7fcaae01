/*
 * Receives result callbacks from the mcssdk PushManager and turns some of them into reports
 * through PushEventReporter, using the application context from MobSDK. Registration counts as
 * successful only with a zero response code and a non-empty id, and only then is the id reported.
 * Tag and alias set and unset results are logged, and their response codes are reported. Get
 * callbacks and status queries are only logged, and the unregister, push time and user account
 * callbacks do nothing. OppoPushPlugin.registerPush passes a new instance of this class to
 * PushManager.register.
 */
package com.mob.pushsdk.plugins.oppo;

import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.mob.MobSDK;
import com.mob.pushsdk.core.PushLogger;
import com.mob.pushsdk.base.PLog;

import events.PushEventReporter;

import java.util.Arrays;
import java.util.List;

// 注册回调
public class OppoPushCallback implements PushCallback {


	@Override
	public void onRegister(int responseCode, String registerId) {
		PLog.getInstance().d("MobPush-OPPO register id:" + registerId);
		// A zero code with an empty or null id still takes the failure branch, so no id is
		// reported.
		if (responseCode == 0 && !TextUtils.isEmpty(registerId)) {
			PushLogger.getInstance().info("[OPPO] channel rigister successful.");
			PushEventReporter.report(MobSDK.getContext(),
					PushEventReporter.TYPE_REGISTRATION_ID, registerId);
		} else {
			PushLogger.getInstance().error("[OPPO] channel rigister failure.");
		}
	}

	@Override
	public void onUnRegister(int responseCode) {

	}

	@Override
	public void onGetPushStatus(int responseCode, int status) {
		PLog.getInstance().d("MobPush-OPPO PushStatus: responseCode:" + responseCode + ", status:" + status);
	}

	@Override
	public void onGetNotificationStatus(int responseCode, int status) {
		PLog.getInstance().d("MobPush-OPPO NotificationStatus: responseCode:" + responseCode + ", status:" + status);
	}

	@Override
	public void onSetPushTime(int responseCode, String pushTime) {

	}

	@Override
	public void onSetTags(int responseCode, List<SubscribeResult> list) {
		PLog.getInstance().d("MobPush-OPPO setTags :" + Arrays.toString(list.toArray()));
		// Only the response code is reported, not the SubscribeResult list; set and unset both use
		// TYPE_TAGS, so a report alone does not tell them apart.
		PushEventReporter.report(MobSDK.getContext(),
				PushEventReporter.TYPE_TAGS, responseCode);
	}

	@Override
	public void onGetTags(int responseCode, List<SubscribeResult> list) {
		// Reading tags is only logged; nothing is reported.
		PLog.getInstance().d("MobPush-OPPO getTags :" + Arrays.toString(list.toArray()));
	}

	@Override
	public void onUnsetTags(int responseCode, List<SubscribeResult> list) {
		PLog.getInstance().d("MobPush-OPPO unsetTags :" + Arrays.toString(list.toArray()));
		PushEventReporter.report(MobSDK.getContext(),
				PushEventReporter.TYPE_TAGS, responseCode);
	}

	@Override
	public void onSetAliases(int responseCode, List<SubscribeResult> list) {
		PLog.getInstance().d("MobPush-OPPO setAliases :" + Arrays.toString(list.toArray()));
		// Alias set and unset share TYPE_ALIAS, as tag set and unset share TYPE_TAGS.
		PushEventReporter.report(MobSDK.getContext(),
				PushEventReporter.TYPE_ALIAS, responseCode);
	}

	@Override
	public void onGetAliases(int responseCode, List<SubscribeResult> list) {
		PLog.getInstance().d("MobPush-OPPO getAliases :" + Arrays.toString(list.toArray()));
	}

	@Override
	public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {
		PLog.getInstance().d("MobPush-OPPO unsetAliases :" + Arrays.toString(list.toArray()));
		PushEventReporter.report(MobSDK.getContext(),
				PushEventReporter.TYPE_ALIAS, responseCode);
	}

	@Override
	public void onSetUserAccounts(int responseCode, List<SubscribeResult> list) {

	}

	@Override
	public void onGetUserAccounts(int responseCode, List<SubscribeResult> list) {

	}

	@Override
	public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list) {

	}
}
