package app.sdk.core.client;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The one SharedPreferences file of the user-tag client, kept per application context.
 */
public class PreferenceStore {

	private static final String FILE_NAME = "usertag_client";

	private static PreferenceStore instance;

	private final Context appContext;
	/**
	 * Public and mutable; every holder of the store shares this one instance.
	 */
	public SharedPreferences preferences;

	private PreferenceStore(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized PreferenceStore getInstance(Context context) {
		// getApplicationContext can be null on a bare Context; then the given context is used.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A new application context (a new process or test run) gets its own store.
		if (instance == null || instance.appContext != appContext) {
			instance = new PreferenceStore(appContext);
		}
		return instance;
	}

	/**
	 * The context is ignored; this always returns the store's own file.
	 */
	public SharedPreferences getPreferences(Context context) {
		return preferences;
	}
}
