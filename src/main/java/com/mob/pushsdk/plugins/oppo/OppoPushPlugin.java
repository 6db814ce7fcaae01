/*
 * Maps BasePlugin's channel operations onto the mcssdk PushManager singleton. The constructor
 * takes the shared PushConfig and hands two key names to the inherited loadAppKeys. registerPush
 * then sends the inherited context, appKey and appSecret to PushManager.register, and the results
 * come back through an OppoPushCallback. The tag and alias methods forward to PushManager, and
 * comma-separated tag strings are split into lists first. Only registerPush checks
 * config.isEnabled() and catches errors.
 */
package com.mob.pushsdk.plugins.oppo;

import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.mob.pushsdk.core.PushConfig;
import com.mob.pushsdk.base.PLog;
import com.mob.pushsdk.plugins.BasePlugin;

import java.util.Arrays;

public class OppoPushPlugin extends BasePlugin {

	// oppo配置
	public PushConfig config;

	public OppoPushPlugin() {
		PLog.getInstance().d("Mob-OPPO plugins initing");
		config = PushConfig.getInstance();
		String KEY_OPPO_APPKEY = "com.mob.push.oppo.appkey";
		String KEY_OPPO_APPSECRET = "com.mob.push.oppo.appsecret";
		loadAppKeys(KEY_OPPO_APPKEY, KEY_OPPO_APPSECRET);
	}

	/**
	 * 注册设备
	 */
	@Override
	public void registerPush() {
		// When the config is disabled, registration is skipped without any log.
		if (config.isEnabled()) {
			try {
				PushManager.getInstance().register(context, appKey, appSecret, new OppoPushCallback());
			} catch (Throwable t) {
				// Any Throwable, Errors included, is logged at debug level and swallowed, so the
				// caller carries on.
				PLog.getInstance().d(t);
			}
		}
	}

	/**
	 * 设置别名
	 *
	 * @param alias 别名
	 */
	@Override
	public void setAlias(String alias) {
		PushManager.getInstance().setAliases(Arrays.asList(alias));
	}

	/**
	 * 删除别名
	 *
	 * @param alias 别名
	 */
	@Override
	public void unsetAliases(String... alias) {
		// Null or empty varargs do nothing; each alias is removed by its own unsetAlias call.
		if (alias != null && alias.length > 0) {
			for (String value : alias) {
				PushManager.getInstance().unsetAlias(value);
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getChannelName() {
		return "OPPO";
	}

	@Override
	public void setTags(String tag) {
		// "a,b" becomes [a, b]; "a" without a comma goes to the else branch as [a], and so do an
		// empty or null tag.
		if (!TextUtils.isEmpty(tag) && tag.contains(",")) {
			String[] tags = tag.split(",");
			if (tags != null && tags.length > 0) {
				PushManager.getInstance().setTags(Arrays.asList(tags));
			}
		} else {
			PushManager.getInstance().setTags(Arrays.asList(tag));
		}
	}

	@Override
	public void unsetTags2(String... tags) {
		if (tags != null && tags.length > 0) {
			String[] tagArray = null;
			// Only a single argument is split: ("a,b") gives [a, b], but ("a,b", "c") is sent
			// unchanged, so "a,b" stays one tag.
			if (tags.length == 1 && tags[0].contains(",")) {
				tagArray = tags[0].split(",");
			}
			if (tagArray == null) {
				tagArray = tags;
			}
			PushManager.getInstance().unsetTags(Arrays.asList(tagArray));
		}
	}

	@Override
	public void pausePush2() {
		PushManager.getInstance().pausePush();
	}

	@Override
	public void unsetTag(String tag) {
		PushManager.getInstance().unsetTags(Arrays.asList(tag));
	}

	@Override
	public void resumePush2() {
		PushManager.getInstance().resumePush();
	}
}
