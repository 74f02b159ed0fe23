/*
 * Persists camera and display settings across launches, each setting under one key in its own
 * private SharedPreferences file. Every store method writes through an editor with apply(), which
 * updates the in-memory values at once and writes to disk in the background, so a get right after
 * a store already sees the new value. Getters fall back to false, 0 or null when nothing has been
 * stored.
 */
package com.jalvaria.utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	
	/**
	 * putBoolean takes a primitive, so flashState is unboxed and must not be null.
	 */
	public static void storeFlashKey(Context context, Boolean flashState) {

		SharedPreferences.Editor editor = context.getSharedPreferences(FLASH_STORAGE, MODE_PRIVATE).edit();
		editor.putBoolean(FLASH_KEY, flashState);
		editor.apply();
	}
	
	/**
	 * Returns the stored flag, or false if none; the primitive is boxed, so the result is never
	 * null.
	 */
	public static Boolean getFlashKey(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(FLASH_STORAGE, MODE_PRIVATE);
		boolean key = prefs.getBoolean(FLASH_KEY, false);
		return key;
	}

	public static void storeCameraFacing(Context context, int facing) {

		SharedPreferences.Editor editor = context.getSharedPreferences(SWITCH_STORAGE, MODE_PRIVATE).edit();
		editor.putInt(SWITCH_KEY, facing);
		editor.apply();
	}

	public static int getCameraFacing(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SWITCH_STORAGE, MODE_PRIVATE);
		// A facing that was never saved reads as 0, the same as a stored 0.
		return prefs.getInt(SWITCH_KEY, 0);
	}
	public static void storeShowIcons(Context context, boolean showIcons) {

		// clear() empties the whole SHOWICON_STORAGE file before the put, and both are committed
		// in one apply(); since that file holds only this key, the result matches a plain
		// overwrite.
		SharedPreferences.Editor editor = context.getSharedPreferences(SHOWICON_STORAGE, MODE_PRIVATE).edit().clear();
		editor.putBoolean(KEY_SHOWICON, showIcons).apply();

	}

	public static Boolean getShowIcons(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(SHOWICON_STORAGE, MODE_PRIVATE);
		boolean key = prefs.getBoolean(KEY_SHOWICON, false);
		return key;
	}

	public static void storePreview(Context context, boolean preview) {

		SharedPreferences.Editor editor = context.getSharedPreferences(PREVIEW_STORAGE, MODE_PRIVATE).edit().clear();
		editor.putBoolean(KEY_PREVIEW, preview).apply();

	}

	public static Boolean getPreview(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREVIEW_STORAGE, MODE_PRIVATE);
		boolean key = prefs.getBoolean(KEY_PREVIEW, false);
		return key;
	}

	public static void storeCameraDimension(Context context, int dimension) {

		// The clear and the put are applied together, so a reader never sees the file empty
		// between them.
		SharedPreferences.Editor editor = context.getSharedPreferences(CAMERA_DIMENSION_STORAGE, MODE_PRIVATE).edit().clear();
		editor.putInt(KEY_DIMENSION_STORAGE, dimension).apply();
	}

	public static int getCameraDimension(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(CAMERA_DIMENSION_STORAGE, MODE_PRIVATE);
		return prefs.getInt(KEY_DIMENSION_STORAGE, 0);
	}

	public static void storeImageQuality(Context context, int quality) {

		SharedPreferences.Editor editor = context.getSharedPreferences(IMAGE_QUALITY, MODE_PRIVATE).edit().clear();
		editor.putInt(KEY_IMAGE_QUALITY, quality).apply();


	}

	public static int getImageQuality(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(IMAGE_QUALITY, MODE_PRIVATE);
		// Like the other int getters here, it returns 0 both when nothing was stored and when 0
		// was stored, so callers cannot tell the two apart.
		return prefs.getInt(KEY_IMAGE_QUALITY, 0);

	}

	public static void storeViewHeight(Context context, int correctHeight) {

		SharedPreferences.Editor editor = context.getSharedPreferences(VIEW_HEIGHT_STORAGE, MODE_PRIVATE).edit().clear();
		editor.putInt(KEY_VIEW_HEIGHT, correctHeight).apply();


	}

	public static int getViewHeight(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(VIEW_HEIGHT_STORAGE, MODE_PRIVATE);
		return prefs.getInt(KEY_VIEW_HEIGHT, 0);

	}

	public static void storeFilePath(Context context, String filePath) {

		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_STORAGE, MODE_PRIVATE).edit().clear();
		editor.putString(KEY_FILE_STORAGE, filePath).apply();

	}

	/**
	 * Null means no path was stored or deleteFilePath removed it, so callers must check before
	 * using the result.
	 */
	public static String getFilePath(Context context) {

		SharedPreferences prefs = context.getSharedPreferences(FILE_STORAGE, MODE_PRIVATE);
		String key = prefs.getString(KEY_FILE_STORAGE, null);
		return key;
	}

	/**
	 * Removes only this key instead of clearing the file; afterwards getFilePath returns null.
	 */
	public static void deleteFilePath(Context context) {

		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_STORAGE, MODE_PRIVATE).edit();
		editor.remove(KEY_FILE_STORAGE).apply();

	}

	public static void storeStartGuide(Context context, boolean firstStart) {
		// No clear() runs here, unlike most store methods; with one key per file the outcome is
		// the same.
		SharedPreferences.Editor editor = context.getSharedPreferences(STARTGUIDE_STORAGE, MODE_PRIVATE).edit();
		editor.putBoolean(KEY_STARTGUIDE, firstStart).apply();
	}

	public static Boolean getStartGuide(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(STARTGUIDE_STORAGE, MODE_PRIVATE);
		boolean key = prefs.getBoolean(KEY_STARTGUIDE, false);
		return key;
	}
	/**
	 * Each setting uses a pair of names: the preferences file and the key inside it. Changing
	 * either string leaves earlier saved values unread, since reads then look under the new name
	 * and get the default.
	 */
	private static final String PREVIEW_STORAGE = "PREVIEW_STORAGE";
	private static final String KEY_PREVIEW = "KEY_PREVIEW";


	private static final String FLASH_STORAGE = "FLASH_STORAGE";
	private static final String FLASH_KEY = "FLASH_KEY";

	private static final String SWITCH_STORAGE = "SWITCH_STORAGE";
	private static final String SWITCH_KEY = "SWITCH_KEY";

	private static final String SHOWICON_STORAGE = "SHOWICON_STORAGE";
	private static final String KEY_SHOWICON = "KEY_SHOWICON";

	private static final String CAMERA_DIMENSION_STORAGE = "CAMERA_DIMENSION_STORAGE";
	private static final String KEY_DIMENSION_STORAGE= "KEY_DIMENSION_STORAGE";

	private static final String IMAGE_QUALITY = "IMAGE_QUALITY";
	private static final String KEY_IMAGE_QUALITY = "KEY_IMAGE_QUALITY";

	private static final String VIEW_HEIGHT_STORAGE = "VIEW_HEIGHT_STORAGE";
	private static final String KEY_VIEW_HEIGHT = "KEY_VIEW_HEIGHT";

	private static final String FILE_STORAGE = "FILE_STORAGE";
	private static final String KEY_FILE_STORAGE = "KEY_FILE_STORAGE";

	private static final String STARTGUIDE_STORAGE = "STARTGUIDE_STORAGE";
	private static final String KEY_STARTGUIDE = "KET_STARTGUIDE";
}
