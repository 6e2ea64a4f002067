/*
 * Static helpers shared across the app: a cached thread pool, a cached map of device and
 * app-version details, and recursive directory deletion. It also covers Java serialization to
 * bytes, listing and copying bundled assets, soft-keyboard control, hex conversion,
 * string-resource lookup by a generated key, file-size formatting, and a diagnostics map of
 * preferences, key, database and Dropbox state. Most methods reach resources through
 * OneSafe.getAppContext(), so that context must be available before they are called. The only
 * shared mutable state is the pool and the lazily filled deviceData cache.
 */
package com.solsanor.onesafe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.solsanor.onesafe.OneSafe;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.core.settings.ApplicationPreferences;
import com.solsanor.onesafe.core.settings.AutoLockTimeout;
import com.solsanor.onesafe.core.settings.BackgroundLockTimeout;
import com.solsanor.onesafe.core.settings.ClipboardClearTimeout;
import com.solsanor.onesafe.core.settings.PasswordReminderInterval;
import com.solsanor.onesafe.core.settings.ShareLockTimeout;
import com.solsanor.onesafe.crypto.KeyManagerFactory;
import com.solsanor.onesafe.dropbox.DbxManager;
import com.solsanor.onesafe.install.Installation;
import com.solsanor.onesafe.persistence.PersistenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Only static members; nothing here holds per-instance state, so callers use the class directly.
 */
public class AppUtils {

	private static final String LOG_TAG = AppUtils.class.getSimpleName();

	public static final boolean holoUXEnabled = true;

	/**
	 * Created once in the static block and handed out by getExecutorService, so all background
	 * work submitted through it shares one cached pool that creates threads on demand and reuses
	 * idle ones.
	 */
	private static final ExecutorService executorService;

	/**
	 * Filled on the first getDeviceData call and then kept for the process lifetime; callers only
	 * ever receive copies of it.
	 */
	private static Map<String, String> deviceData;

	static {
		executorService = Executors.newCachedThreadPool();
	}

	public static ExecutorService getExecutorService () {
		return executorService;
	}

	private static final boolean debugLog = false;

	public static void debugLog (String message) {
	}

	public static void debugCameraToDownloadLog (Camera camera, String message) {
		debugCameraToDownloadLog(camera, -1, message);
	}

	public static void debugCameraToDownloadLog (Camera camera, int focusDistances, String message) {
	}

	/**
	 * Builds the cache once from Build.MODEL and Build.MANUFACTURER, then adds the version code
	 * and name from the package's PackageInfo. If the package lookup fails, the two version keys
	 * are simply absent. Because the map is already non-null at that point, later calls keep the
	 * partial map and do not retry.
	 */
	public static Map<String, String> getDeviceData () {
		if (deviceData == null) {
			deviceData = new HashMap<String, String>();
			deviceData.put("Device Description", Build.MODEL); //$NON-NLS-1$
			deviceData.put("Device Type", Build.MANUFACTURER); //$NON-NLS-1$

			try {
				PackageManager manager = OneSafe.getAppContext().getPackageManager();
				PackageInfo info = manager.getPackageInfo(OneSafe.getAppContext()
				        .getPackageName(), PackageManager.GET_CONFIGURATIONS);
				deviceData.put("Application Version Code", String.valueOf(info.versionCode)); //$NON-NLS-1$
				deviceData.put("Application Version Name", info.versionName); //$NON-NLS-1$
			} catch (PackageManager.NameNotFoundException e) {
				OSLog.e(LOG_TAG, "Exception thrown while accessing PackageManager PackageInfo", e); //$NON-NLS-1$
			}
		}

		// Don't return the actual map, just a copy
		Map<String, String> deviceData = new HashMap<String, String>();
		// Copying into a fresh HashMap means a caller that adds or removes entries cannot alter
		// the shared cache.
		deviceData.putAll(AppUtils.deviceData);
		return deviceData;
	}

	/**
	 * Deletes a file or a whole tree. listFiles returns null for a plain file, so that path is
	 * deleted directly. For a directory, the children go first because File.delete fails on a
	 * non-empty directory. Child results are ignored, so the final delete reports whether the top
	 * directory itself is gone. A path that does not exist skips straight to dir.delete(), which
	 * returns false.
	 */
	public static boolean deleteDir (String path) {
		File dir = new File(path);
		if (dir.exists()) {
			// delete all the files in case this is a directory
			File[] files = dir.listFiles();
			if (files == null) {
				boolean deleted = dir.delete();
				if (deleted) {
					OSLog.d(LOG_TAG, "delete_succes: " + dir.getAbsolutePath());
				}
				return deleted;
			}
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					AppUtils.deleteDir(files[i].getPath());
				}
				else {
					files[i].delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Serializes with ObjectOutputStream; an object that is not Serializable makes writeObject
	 * throw an IOException, which is logged and turns the result into null.
	 */
	public static byte[] toBytes (Object o) {
		byte[] bytes = null;
		ByteArrayOutputStream bos = null;
		ObjectOutputStream out = null;
		try {
			bos = new ByteArrayOutputStream();
			out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// The object stream buffers block data internally, so it must be flushed before
			// toByteArray or the array could miss the trailing bytes.
			out.flush();
			bytes = bos.toByteArray();
		} catch (IOException e) {
			OSLog.e(LOG_TAG, "toBytes", e);
		}
		finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					OSLog.e(LOG_TAG, "Exception closing ByteArrayStream", e);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					OSLog.e(LOG_TAG, "Exception closing ObjectOutputStream", e);
				}
			}
		}

		return bytes;
	}

	// =================================================================
	// Assets management
	// =================================================================

	public static List<String> listFolderInAssets (String path) {
		// A blank or null path gives an empty list, but a successful listing with no kept names,
		// or a listing error, gives null, so callers must handle both results.
		List<String> filenames = new ArrayList<String>();
		if (!StringUtils.hasText(path)) {
			return filenames;
		}
		try {
			// Only one trailing slash is removed: "icons/" becomes "icons", while "icons//" still
			// ends in a slash.
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			String[] list = OneSafe.getAppContext().getAssets().list(path);

			// skip the high density variants
			for (int i = 0; i < list.length; i++) {
				if (!list[i].contains("@2x") && !list[i].contains("@4x")) {
					filenames.add(list[i]);
				}
			}

			OSLog.i(LOG_TAG, "list in folder: " + path + " : " + list.length + " in total, " + filenames.size() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			        + " correspond"); //$NON-NLS-1$
			return filenames.isEmpty() ? null : filenames;
		} catch (IOException e) {
			OSLog.e(LOG_TAG, "listFolderInAssets: can't list assets in " + path); //$NON-NLS-1$
			return null;
		}
	}

	public static List<String> enumerateAssetsFolder (String path) throws IOException {
		return enumerateAssetsFolder(path, null);
	}

	public static List<String> enumerateAssetsFolder (String path, String filterBy) throws IOException {
		List<String> filenames = new ArrayList<String>();
		String[] list;
		try {
			list = OneSafe.getAppContext().getAssets().list(path);

			if (filterBy != null) {
				for (int i = 0; i < list.length; i++) {
					if (!list[i].contains(filterBy)) {
						filenames.add(list[i]);
					}
				}
			}
			else {
				filenames.addAll(Arrays.asList(list));
			}

			OSLog.d(LOG_TAG, "enumerateAssetsFolder: PATH: " + path + " - TOTAL FILES: " + list.length //$NON-NLS-1$ //$NON-NLS-2$
			        + " - CORRESOND " + filenames.size()); //$NON-NLS-1$
			return filenames;
		} catch (IOException e) {
			OSLog.e(LOG_TAG, "enumerateAssetsFolder: Exception listing Assets: " + path); //$NON-NLS-1$
			throw e;
		}
	}

	/**
	 * Copies one asset to a filesystem path and returns true only if the copy and flush completed.
	 * The destination is opened before copying, so a failure partway leaves a partially written
	 * file in place.
	 */
	public static boolean copyFileFromAssets (String originFile, String destinationFile) {
		InputStream in = null;
		OutputStream out = null;
		try {
			// open the asset as the input stream
			in = OneSafe.getAppContext().getAssets().open(originFile);

			// open the destination file as the output stream
			out = new FileOutputStream(destinationFile);

			// transfer bytes from the inputfile to the outputfile
			copyFile(in, out);
			out.flush();
			return true;
		} catch (IOException e) {
			OSLog.e(LOG_TAG, "copyFileFromAssets: failed to copy file from " + originFile + " to " + destinationFile);
		}
		finally {

			// Both streams are closed in finally whether or not the copy worked. Close failures
			// are only logged, so they never turn an already returned true into false.
			if (in != null) {
				try {
					// Close the streams
					in.close();
				} catch (IOException e) {
					OSLog.e(LOG_TAG, "IOException while closing InputStream");
				}
			}

			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					OSLog.e(LOG_TAG, "IOException while closing OutputStream");
				}
			}

		}
		return false;
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1; writing only the count read means a short
	 * final chunk, e.g. 300 bytes, is not padded with stale buffer contents.
	 */
	private static void copyFile (InputStream in, OutputStream out)
	        throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	/**
	 * The caller owns the returned stream and must close it; null means the asset could not be
	 * opened.
	 */
	public static InputStream loadInputStreamFromAssets (String filenameWithPath) {
		AssetManager assetsManager = OneSafe.getAppContext().getResources().getAssets();
		try {
			return assetsManager.open(filenameWithPath);
		} catch (IOException e) {
			OSLog.d(LOG_TAG, "loadInputStreamFromAssets: can't load file at " + filenameWithPath); //$NON-NLS-1$
		}

		return null;
	}

	public static void showInputMethod (View view) {

		// The InputMethodManager is taken from the view's own context, and nothing happens when
		// the service is unavailable.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}

	public static void hideInputMethod (View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}

	/**
	 * Hides the keyboard using the token of whichever view currently has focus; with no focused
	 * view, nothing is done.
	 */
	public static void hideSoftKeyboard (Activity ctx) {
		if (ctx == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ctx.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static void showSoftKeyboard (Context ctx) {
		if (ctx == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// shown can hide it rather than show it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * This method takes a hexadecimal string and converts it to a byte[]. The string must contain an even number of
	 * values.
	 * 
	 * @param string
	 *            Hex string to convert
	 * @return byte[] representation of string
	 */
	public static byte[] hex2Byte (String string) {
		// Each pair of characters becomes one byte: the first digit is the high nibble. For
		// example "A5" gives 10<<4 + 5 = 165, stored as the byte -91. An odd length makes charAt(i
		// + 1) throw on the last pair. A non-hex character makes Character.digit return -1, which
		// silently yields a wrong byte.
		int length = string.length();
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(string.charAt(i), 16) << 4) + Character.digit(
			        string.charAt(i + 1), 16));
		}
		return bytes;
	}

	/**
	 * This method takes a hexadecimal byte[] and converts it to a byte[]. The string must contain an even number of
	 * values.
	 * 
	 * @param byteArray
	 *            Hex byte[] to convert
	 * @return byte[] representation of string
	 */
	public static byte[] hex2Byte (byte[] byteArray) {
		// Same pairing as the String version, applied to bytes holding ASCII hex characters; an
		// odd-length array throws ArrayIndexOutOfBoundsException on the last pair.
		int length = byteArray.length;
		byte[] bytes = new byte[length / 2];
		for (int i = 0; i < length; i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(byteArray[i], 16) << 4) + Character.digit(
			        byteArray[i + 1], 16));
		}
		return bytes;
	}

	/**
	 * This method takes a String and converts it to a hexadecimal string.
	 * 
	 * @param string
	 *            the string to convert.
	 * @return hexadecimal representation of the UTF-8 bytes of string.
	 */
	public static String byte2hex (String string) {
		try {
			// UTF-8 is a charset every Java platform must support, so the catch and the null
			// return are not reached in practice.
			return byte2hex(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * This method takes a byte[] and converts it to a hexadecimal string.
	 * 
	 * @param bytes
	 *            the byte[] to convert.
	 * @return hexadecimal representation of bytes.
	 */
	public static String byte2hex (byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder();

		for (byte aByte : bytes) {
			// %02X always writes two uppercase digits, and a negative byte is formatted as its
			// unsigned value, e.g. -91 gives "A5". The output therefore round-trips through
			// hex2Byte.
			builder.append(String.format("%02X", aByte));
		}
		return builder.toString();
	}

	/**
	 * A null string throws IllegalArgumentException carrying the caller's message instead of
	 * returning null.
	 */
	public static char[] toCharArray (String string, String message) {
		if (string == null) {
			throw new IllegalArgumentException(message);
		}
		return string.toCharArray();
	}

	/**
	 * Decodes the bytes as UTF-8 before splitting into chars, so multi-byte sequences become
	 * single characters.
	 */
	public static char[] toCharArray (byte[] bytes) {
		try {
			return new String(bytes, "UTF-8").toCharArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The text is turned into a resource name by StringUtils.generateResourceKey and looked up as
	 * a string resource. The original text is returned whenever no resource exists or reading it
	 * fails, so the result is null only for null input.
	 */
	public static String getTranslatedString (String defaultString) {
		if (defaultString == null) {
			return null;
		}

		// transform to a localized String
		String resourceIdentifierName = StringUtils.generateResourceKey(defaultString);

		//See if localized version of String exists, if not found just return default string
		String translatedString = null;
		// getIdentifier returns 0 when no resource has that name, which is the not-found signal
		// checked next.
		int resourceId = OneSafe.getAppContext().getResources().getIdentifier(resourceIdentifierName,
		        "string", OneSafe.getAppContext().getPackageName());
		if (resourceId == 0) {
			OSLog.i(LOG_TAG, "getTranslatedString: " + defaultString + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
			translatedString = defaultString;
		}
		else {
			try {
				translatedString = OneSafe.getAppContext().getString(resourceId);
			} catch (Exception e) {
				OSLog.i(LOG_TAG, " getTranslatedString: " + defaultString + " not found in strings.xml"); //$NON-NLS-1$ //$NON-NLS-2$
				translatedString = defaultString;
			}
		}
		return translatedString;
	}

	public static int getStringIdentifier (String string) {
		return AppUtils.getResourceIdentifier(string, "string"); //$NON-NLS-1$
	}

	/**
	 * With resourceIdentifier true the name is first passed through
	 * StringUtils.generateResourceKey; with false it is looked up as given. Both a missing
	 * resource and any exception yield 0, so callers test for 0 rather than catching.
	 */
	public static int getResourceIdentifier (String string, String type, boolean resourceIdentifier) {
		String resourceIdentifierName;
		if (resourceIdentifier) {
			resourceIdentifierName = StringUtils.generateResourceKey(string);
		}
		else {
			resourceIdentifierName = string;
		}
		int resourceId;
		String packageName = OneSafe.getAppContext().getPackageName();
		try {
			resourceId = OneSafe.getAppContext().getResources().getIdentifier(resourceIdentifierName, type,
			        packageName);
			if (resourceId == 0) {
				OSLog.i(LOG_TAG, "getResourceIdentifier: " + string + " for type: " + type + " not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				resourceId = 0;
			}
		} catch (Exception e) {
			OSLog.e(LOG_TAG, "getResourceIdentifier: " + string + " for type: " + type + " not found"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			resourceId = 0;
		}

		return resourceId;
	}

	public static int getResourceIdentifier (String string, String type) {
		return AppUtils.getResourceIdentifier(string, type, true);
	}

	/**
	 * Resources.getString throws for id 0, so the 0 that getResourceIdentifier returns for a
	 * missing resource is mapped to an empty string here.
	 */
	public static final String getString (int resId) {
		if (resId == 0) {
			return "";
		}
		return OneSafe.getAppContext().getResources().getString(resId);
	}

	/**
	 * Same 0 guard as above; formatArgs are applied to the resource's format string.
	 */
	public static final String getString (int resId, Object... formatArgs) {
		if (resId == 0) {
			return "";
		}
		return OneSafe.getAppContext().getResources().getString(resId, formatArgs);
	}

	/**
	 * FileSizeSegregator picks the unit and the formatted number, and the unit selects the
	 * resource format. KB and any unit not listed share the KB format. For example, a GB unit uses
	 * R.string._1_1f_gb with fs.getFormattedSize() as its argument.
	 */
	public static String getFormattedFileSize (long original) {
		int resId;
		FileSizeSegregator fs = new FileSizeSegregator(original);
		switch (fs.getUnit()) {
			case MB:
				resId = R.string._1_1f_mb;
				break;
			case GB:
				resId = R.string._1_1f_gb;
				break;
			case B:
				resId = R.string.i_bytes;
				break;
			case KB:
			default:
				resId = R.string._1_1f_kb;
				break;
		}
		return getString(resId, fs.getFormattedSize());
	}

	/**
	 * Gathers a diagnostics snapshot as string pairs. Each value goes through String.valueOf, so
	 * enum settings appear as their toString text and a null setting appears as "null".
	 */
	public static Map<String, String> getUserData () {
		Map<String, String> userData = new HashMap<String, String>();

		//************
		//Key Status
		//************
		int knownKeyCount = KeyManagerFactory.getKnownDeviceIds().size();
		String deviceId = Installation.getInstance().getDeviceId().toString();
		userData.put("Key Status", String.valueOf(knownKeyCount) + " keys for Device ID: "
		        + deviceId);

		//************
		//Settings
		//************
		long maxFileSize = ApplicationPreferences.getPendingIterationCount();
		userData.put("Pending Iteration Count", String.valueOf(maxFileSize));

		long iterationCount = ApplicationPreferences.getIterationCount();
		userData.put("Iteration Count", String.valueOf(iterationCount));

		boolean encryptionEnabled = ApplicationPreferences.isEncryptionEnabled();
		userData.put("Encryption Enabled", String.valueOf(encryptionEnabled));

		boolean hardwareAccelerationEnabled = ApplicationPreferences.isHardwareAccelerationEnabled();
		userData.put("Hardware Acceleration Enabled", String.valueOf(hardwareAccelerationEnabled));

		boolean screenshotsAllowed = ApplicationPreferences.isScreenshotsAllowed();
		userData.put("Screenshots Enabled", String.valueOf(screenshotsAllowed));

		BackgroundLockTimeout backgroundTimeout = ApplicationPreferences.getBackgroundTimeout();
		userData.put("Background Timeout", String.valueOf(backgroundTimeout));

		AutoLockTimeout autolockTimeout = ApplicationPreferences.getAutoLockTimeout();
		userData.put("Autolock Timeout", String.valueOf(autolockTimeout));

		ClipboardClearTimeout clipboardTimeout = ApplicationPreferences.getClipboardClearTimeout();
		userData.put("Clipboard Timeout", String.valueOf(clipboardTimeout));

		ShareLockTimeout sharelockTimeout = ApplicationPreferences.getShareLockTimeout();
		userData.put("Sharelock Timeout", String.valueOf(sharelockTimeout));

		PasswordReminderInterval passwordReminderInterval = ApplicationPreferences.getPasswordReminderInterval();
		userData.put("Password Reminder Interval", String.valueOf(passwordReminderInterval));

		int listSortPreference = ApplicationPreferences.getItemListSortPreference();
		userData.put("List Sort Preference", String.valueOf(listSortPreference));

		maxFileSize = ApplicationPreferences.getMaxFileSize();
		userData.put("Max File Size", String.valueOf(maxFileSize));

		//*************
		//Data from database
		//*************
		long itemCount = PersistenceManager.getItemCountFromAllContexts();
		userData.put("Total Number of Items", String.valueOf(itemCount));

		long categoryCount = PersistenceManager.getCategoryCountFromAllContexts();
		userData.put("Total Number of Categories", String.valueOf(categoryCount));

		//*************
		//Cloud Info
		//*************
		String dbxLinkStatus;
		// Only the linked or unlinked state is reported; no account details are put in the map.
		if (DbxManager.getInstance().isLinked()) {
			dbxLinkStatus = "Linked";
		}
		else {
			dbxLinkStatus = "Unlinked";
		}
		userData.put("Dropbox Status", dbxLinkStatus);

		return userData;
	}
}
