/*
 * Stand-in for the JPush push service SDK (not served by any registry; the push service can't be
 * reached here). It gives this install's registration id, made once and kept in the app's
 * preferences, and names the custom-message broadcast and its extras. It has no channel of its
 * own: a push arrives as the SDK delivers one on a device, as a broadcast of
 * ACTION_MESSAGE_RECEIVED to the app.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Here the id is a local random UUID, never empty; the JPush SDK's comes from its server and is
 * empty before registration.
 */
public class JPushInterface {

	/** A custom message: title, text and the sender's extra JSON */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush_standin";
	private static final String KEY = "registration_id";

	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getApplicationContext()
				.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
