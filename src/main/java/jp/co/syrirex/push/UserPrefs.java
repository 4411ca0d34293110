/*
 * Stores push-related values in one shared preferences file, opened by name in multi-process mode.
 * Each accessor reopens that file instead of keeping a handle. Setters write one key and commit
 * synchronously. String getters fall back to an empty string, and the enabled flag falls back to
 * 0, when a key is absent. The user id is the exception: the first read creates it as a random
 * UUID and persists it, so later reads return that same value.
 */
package jp.co.syrirex.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UserPrefs {
	/**
	 * Used only to open the preferences file; the class keeps no other state.
	 */
	private Context context;
	/**
	 * Every accessor uses this file name, so changing it makes all previously stored values
	 * unreachable.
	 */
	private final String prefName = "jp_co_syrirex_push";
	private final String registrationIdKey = "registrationId";
	private final String userIdKey = "userId";
	private final String versionKey = "version";
	private final String envelopKey = "envelop";
	private final String enabledKey = "enabled";
	private final String appUserIdKey = "appUserId";
	private final String androidUdidKey = "udid";

	public UserPrefs (Context context) {
		this.context = context;
	}

	public String getUserId() {
		// Fetching the preferences anew in each method, in multi-process mode, lets a value
		// committed by another process be picked up on the next call.
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final boolean isExists = pref.contains(userIdKey);
		// Only the first call generates an id; after that the stored one is returned unchanged.
		if(!isExists) {
			final String userId = UUID.randomUUID().toString();
			final SharedPreferences.Editor edit = pref.edit();
			edit.putString(userIdKey, userId);
			// commit() also updates this preferences object in memory, so the getString below
			// returns the id just generated.
			edit.commit();
		}

		return pref.getString(userIdKey, null);
	}

	public void setAppUserId (String appUserId) {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final SharedPreferences.Editor edit = pref.edit();

		edit.putString(appUserIdKey, appUserId);
		edit.commit();
	}

	public void setAndroidUDID (String udid) {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final SharedPreferences.Editor edit = pref.edit();

		edit.putString(androidUdidKey, udid);
		edit.commit();
	}

	public String getAppUserId () {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);

		// An empty string means never set, so callers cannot tell an unset value from one stored
		// as empty.
		return pref.getString(appUserIdKey, "");
	}

	public String getAndroidUDID () {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);

		return pref.getString(androidUdidKey, "");
	}

	/**
	 * Passing null removes the key, after which getRegId returns the empty string again.
	 */
	public void setRegId (String registrationId) {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final SharedPreferences.Editor edit = pref.edit();

		edit.putString(registrationIdKey, registrationId);
		edit.commit();
	}

	public String getRegId () {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);

		return pref.getString(registrationIdKey, "");
	}

	public String getVersion () {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);

		return pref.getString(versionKey, "");
	}

	public void setVersion (String version) {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final SharedPreferences.Editor edit = pref.edit();

		edit.putString(versionKey, version);
		edit.commit();
	}

	public void setEnvelop (String envelop) {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final SharedPreferences.Editor edit = pref.edit();

		edit.putString(envelopKey, envelop);
		edit.commit();
	}

	public String getEnvelop () {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);

		return pref.getString(envelopKey, "");
	}

	/**
	 * Any int is stored as given; getEnabled reads it back, or returns 0 when nothing was stored.
	 */
	public void setEnabled (int state) {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);
		final SharedPreferences.Editor edit = pref.edit();

		edit.putInt(enabledKey, state);
		edit.commit();
	}

	public int getEnabled () {
		final SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_MULTI_PROCESS);

		return pref.getInt(enabledKey, 0);
	}
}
