/*
 * Decides the default app-op mode for a package from an XML policy file and from allow lists, some
 * hard-coded and some read from a file. The constructor picks SHENQI_DEFAULT_POLICY_FILE if it
 * exists, else the static one. It then builds the op-to-group table and the alias families and
 * parses the policy. If parsing failed it retries once with the static file, and it loads the
 * white list last. getDefaultMode is the main entry point: it checks the allow lists, passes
 * through unrelated ops and system apps, and then asks getDefaultState. That method uses the
 * package's own entry, then the group default, then allDefaultMode. Once startWathcingPolicyFile
 * is called, a directory observer re-runs readPolicy whenever the data-dir file is written.
 * readPolicy and the lookup methods lock the instance.
 */
package android.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.util.Log;
import android.util.Slog;
import android.util.SparseArray;
import android.util.Xml;

import com.android.internal.util.XmlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ShenqiOpsPolicy {
	/**
	 * @hide
	 */
	File mFile;
	Context mContext;
	/**
	 * Maps package name to group name to PermsData. It is created lazily by getPolicy, and
	 * getPerms adds an empty inner map for every package looked up, not only for packages in the
	 * file.
	 */
	private HashMap<String, HashMap<String,PermsData>> mPkgPolicy;
	/**
	 * Maps a group name, or ALL_PERMS for packages exempt from every op, to a set of package
	 * names. readWhiteList seeds it from the arrays below and then adds the file's entries.
	 */
	private HashMap<String, HashSet<String>> mWhiteList = new HashMap<String,HashSet<String>>();
	/**
	 * Maps an op code to its group name. An op with no entry here is not "concerned": every policy
	 * lookup hands back the caller's value unchanged for it.
	 */
	private SparseArray<String> sOpToPerm;
	/**
	 * Maps a group name to its default state, taken from the perms children of user-app. It stays
	 * null when the file has none, and getDefaultState then returns the caller's state.
	 */
	private HashMap<String, Integer> mDefaultMode;
	/**
	 * Maps each op to its family list. Every member of a family is stored against the same List
	 * instance, so any member yields the same order.
	 */
	private SparseArray<List<Integer>> mOpToAlias;
	/**
	 * Packages for which getDefaultMode returns the caller's mode for every concerned op. The same
	 * names are also seeded into mWhiteList under ALL_PERMS, which isCtsPkg checks.
	 */
	private static final String[] WHITE_LIST_FOR_ALL_OP = {"com.android.cts.media",
		        "com.android.cts.location", "com.android.cts.location2",
		        "com.android.cts.provider", "com.android.cts.managedprofile",
		        "com.android.cts.app.stub", "com.android.cts.graphics2",
		        "com.android.cts.webkit", "com.android.cts.telephony",
		        "com.android.cts.hardware", "com.google.android.xts.telecom",
		        "com.android.cts.permission2", "com.android.cts.mediastress",
		        "com.android.cts.net", "com.android.cts.permission",
		        "com.android.cts.accessibilityservice", "com.android.cts.verifier",
		        "com.android.cts.robot", "android.tests.devicesetup",
		        "com.android.cts.telecom", "com.android.cts.bluetooth",
		        "com.android.cts.netlegacy22.permission", "com.google.android.xts.location",
				"android.camera.cts", "com.android.cts.deviceandprofileowner",
				"android.gesture.cts", "android.media.cts", "android.location.cts",
				"android.location2.cts", "android.provider.cts", "android.managedprofile.cts",
				"android.app.stub.cts", "android.graphics2.cts", "android.webkit.cts",
				"android.telephony.cts", "android.hardware.cts", "android.video.cts",
				"android.mediastress.cts", "android.net.cts", "android.permission.cts",
				"android.permission2.cts", "android.accessibilityservice.cts",
				"android.verifier.cts", "android.robot.cts", "android.telecom.cts",
				"android.bluetooth.cts", "com.android.cts.splitapp", 
				"com.android.cts.numberblocking.hostside"
				};
	/**
	 * Packages that getDefaultMode allows outright for OP_GET_USAGE_STATS.
	 */
	private static final String[] WHITE_LIST_FOR_SINGLE_OP = {"com.syteza.xlog"};
	/**
	 * Packages that getDefaultMode allows outright for OP_GET_ACCOUNTS.
	 */
	private static final String[] WHITE_LIST_FOR_GET_ACCOUNTS = {"com.syteza.email", "com.syteza.usercenter"};
	/**
	 * Packages that getDefaultMode allows outright for OP_FLOATING_WINDOW.
	 */
	private static final String[] WHITE_LIST_FOR_OP_ALERT_WINDOW = {"com.sohu.inputmethod.sogou.zui", "com.sogou.wallpaper", "cmccwm.mobilemusic"};
	/**
	 * System apps listed here get MODE_IGNORED for OP_FLOATING_WINDOW, while every other system
	 * app keeps the caller's mode.
	 */
	private static final String[] BLACK_LIST_FOR_SYSAPP_ALERT_WINDOW = { "sina.mobile.tianqitong" };

	int type;

	private static final int THIRD_APP							= 0;
    private static final int SYSTEM_APP							= 1;

	/**
	 * These states are the integers the policy file holds. stateToOpsMode maps 1 and 3 to allowed,
	 * 4 to ignored, 2 to mode 4, and 0 to the caller's current mode.
	 */
	private static final int POLICY_STATE_NO_REQUEST 			= 0x00;
	private static final int POLICY_STATE_ALLOWED 				= 0x01;
	private static final int POLICY_STATE_ASK 					= 0x02;
	private static final int POLICY_STATE_NEED_ALLOW 			= 0x03;
	private static final int POLICY_STATE_DENY 					= 0x04;

	/**
	 * Each lower-case group name pairs with the op codes mapped to it in initOpToPerm. These names
	 * are the keys used in the policy file, the white-list file and mDefaultMode.
	 */
	private static final String SEND_SMS = "send_sms";// SMS_SEND
	private static final int OP_SEND_SMS = 20;

	private static final String CALL = "call";// PHONE_CALL
	private static final int OP_CALL_PHONE = 13;

	private static final String SEND_MMS = "send_mms";// MMS_SEND
	private static final int OP_SEND_MMS = 50;

	private static final String ACCESS_SMS = "access_sms";// SMS_READ
	private static final int OP_READ_ICC_SMS = 21;
	private static final int OP_READ_SMS = 14;

	private static final int OP_WRITE_ICC_SMS = 22;
	private static final int OP_WRITE_SMS = 15;
	private static final int OP_DELETE_SMS = 55;

	private static final String ACCESS_MMS = "access_mms";// MMS_READ
	private static final int OP_READ_MMS = 51;
	private static final int OP_WRITE_MMS = 52;
	private static final int OP_DELETE_MMS = 56;

	private static final String ACCESS_CONTACTS = "access_contacts";// CONTACT_READ
	private static final int OP_READ_CONTACTS = 4;
	private static final int OP_WRITE_CONTACTS = 5;
	private static final int OP_DELETE_CONTACTS = 57;

	private static final String ACCESS_CALL_LOG = "access_call_log";// ACCESS_CALL_LOG
	private static final int OP_READ_CALL_LOG = 6;
	private static final int OP_WRITE_CALL_LOG = 7;
	private static final int OP_DELETE_CALL_LOG = 58;

	private static final String POST_NOTIFICATION = "notification";// NOTIFICATION
	private static final int OP_POST_NOTIFICATION = 11;

	private static final String LOCATION = "location";// LOCATION
	private static final int OP_COARSE_LOCATION = 0;
	private static final int OP_FINE_LOCATION = 1;
	private static final int OP_GPS = 2;
	private static final int OP_WIFI_SCAN = 10;
	private static final int OP_NEIGHBORING_CELLS = 12;
	private static final int OP_MONITOR_LOCATION = 41;
	private static final int OP_MONITOR_HIGH_POWER_LOCATION = 42;

	private static final String ACCESS_CALENDAR = "access_calendar";// ACCESS_CALENDAR
	private static final int OP_READ_CALENDAR = 8;
	private static final int OP_WRITE_CALENDAR = 9;

	private static final String DEVICE_INFO = "device_info";// DEVICE_INFO
	private static final int OP_GET_DEVICE_INFO = 60;

	private static final String CAMERA = "camera";// CAMERA
	private static final int OP_CAMERA = 26;

	private static final String RECORD_AUDIO = "record_audio";// RECORD_AUDIO
	private static final int OP_RECORD_AUDIO = 27;

	public static final String DATA_CONNECT = "data_connect";
	private static final int OP_DATA_CONNECT = 59;

	public static final String WIFI = "wifi";
	private static final int OP_WIFI = 48;

	public static final String WRITE_SETTINGS = "write_settings";
	private static final int OP_WRITE_SETTINGS = 23;

	public static final String BLUETOOTH_CHANGE = "bluetooth_change";
	private static final int OP_BLUETOOTH_CHANGE = 49;

	public static final String FLOATING_WINDOW = "floating_window";
	private static final int OP_FLOATING_WINDOW = 24;

	public static final String CREAT_SHORTCUT = "create_shortcut";
	private static final int OP_CREAT_SHORTCUT = 61;

	public static final String ACCESS_GALLERY = "access_gallery";
	private static final int OP_ACCESS_GALLERY = 62;

	public static final String GET_PHONE_NUMBER = "get_phone_number";
	private static final int OP_GET_PHONE_NUMBER = 63;

	public static final String GET_ACCOUNTS = "get_accounts";
    private static final int OP_GET_ACCOUNTS = 78;

	public static final String BODY_SENSORS = "body_sensors";
	private static final int OP_BODY_SENSORS = 72;

	public static final String READ_EXTERNAL_STORAGE = "read_external_storage";
	private static final int OP_READ_EXTERNAL_STORAGE = 75;
	public static final String WRITE_EXTERNAL_STORAGE = "write_external_storage";
	private static final int OP_WRITE_EXTERNAL_STORAGE = 76;

	/**
	 * The mWhiteList key for packages exempt from all ops. checkWhiteList uses it when the op is
	 * passed as -1.
	 */
	public static final String ALL_PERMS = "all";
	public static final String GET_USAGE_STATS = "get_usage_stats";
	private static final int OP_GET_USAGE_STATS = 43;

	public static final String SHENQI_STATIC_POLICY_FILE = "/system/etc/shenqi_appops_policy.xml";
	public static final String SHENQI_STATIC_WHITE_LIST = "/system/etc/shenqi_appops_whitelist.xml";
	public static final String SHENQI_DEFAULT_POLICY_FILE = "/data/data/com.syteza.safecenter/files/shenqi_appops_policy.xml";
	/**
	 * FileObserver reports paths relative to the watched directory, so events are matched against
	 * this bare name rather than the full path.
	 */
	public static final String SHENQI_DEFAULT_POLICY_NAME = "shenqi_appops_policy.xml";
	public static final String SHENQI_DEFAULT_POLICY_DIR = "/data/data/com.syteza.safecenter/files/";
	/**
	 * Android's FileObserver stops delivering events once it is garbage collected, so the
	 * directory observer must stay referenced from this field.
	 */
	FileObserver mPolicyFileObserver , mPolicyDirectoryObserver;
	/**
	 * The fallback state for a group that has no entry of its own, taken from the permission
	 * attribute of user-app. Each reload resets it to 0, which is POLICY_STATE_NO_REQUEST.
	 */
	int allDefaultMode = 0;
	/**
	 * Set while the file cannot be opened; a later successful readPolicy clears it. While it is
	 * set, getDefaultState returns the caller's state unchanged.
	 */
	boolean noPolicyFile = false;
	/**
	 * Cleared by any parse exception in readPolicy. The constructor checks it to decide whether to
	 * fall back to the static file.
	 */
	boolean policyFileReadSuccess = true;
	private static final String TAG = "ShenqiOpsPolicy";
	private static final boolean DEBUG = false;
	private static final String WifiChangeAction = "android.net.wifi.WIFI_STATE_CHANGED";
	private static final long ONEDAY_MILLIS = 24*60*60*1000;
	private static final String LAN_ZH = "zh-rCN";
	private static final String LAN_EN = "en";

	/**
	 * Watches the policy directory for CLOSE_WRITE and CREATE. Only CLOSE_WRITE on the policy file
	 * name reloads, because CREATE can arrive before the file's content has been written.
	 */
	class PolicyFileObserver extends FileObserver{
		public PolicyFileObserver(String path) {
			super(path, FileObserver.CLOSE_WRITE | FileObserver.CREATE);
			Log.i(TAG, "PolicyFileObserver constructed!! path:"+path);
		}
		public void onEvent(int event, String path) {
			Log.i(TAG, "policy updated file:"+path+"  Event code:"+event);
			if(SHENQI_DEFAULT_POLICY_NAME.equals(path))
			{
				switch (event) {
					case FileObserver.CLOSE_WRITE: {
						Log.i(TAG, "file " + path + "write completed!");
						synchronized (ShenqiOpsPolicy.this) {
							// The constructor may have chosen the static file because the data
							// file did not yet exist, so the source is pointed back at the data
							// file before reloading.
							mFile = new File(SHENQI_DEFAULT_POLICY_FILE);
						}
						// This runs on the observer's own thread. readPolicy takes the instance
						// lock itself, so lookups never see a half-built map.
						readPolicy();
						break;
					}
					case FileObserver.CREATE:{
						Log.i(TAG, "FILE " + path + " created!");
						break;
					}
					default:{
						Log.i(TAG, "path:" + path+"  event"+event);
						break;
					}
				}

			}
		}
	}
	/**
	 * The constructor does not start this, so the caller must invoke it for on-the-fly reloads to
	 * happen.
	 */
	public void startWathcingPolicyFile()
	{
		mPolicyDirectoryObserver = new PolicyFileObserver(SHENQI_DEFAULT_POLICY_DIR);
		mPolicyDirectoryObserver.startWatching();
		Log.i(TAG,"startWatching dir:"+SHENQI_DEFAULT_POLICY_DIR);
	}
	/**
	 * The tables are built before readPolicy, and the white list is read after the policy. A
	 * failed parse triggers one more readPolicy against the static file; the fallback is not
	 * repeated.
	 */
	public ShenqiOpsPolicy(Context context) {
		mFile = new File(SHENQI_DEFAULT_POLICY_FILE);
		if (!mFile.exists()) {
			mFile = new File(SHENQI_STATIC_POLICY_FILE);
		}
		mContext = context;
		initOpToPerm();
		initOpToOpAlias();
		readPolicy();
		if(!policyFileReadSuccess)
		{
			mFile = new File(SHENQI_STATIC_POLICY_FILE);
			readPolicy();
		}
		readWhiteList();
	}

	/**
	 * Returns a new int array holding the op's whole family, or null when the op has no family.
	 * For example, OP_READ_SMS (14) yields [21, 14, 22, 15, 55], in the order initOpToOpAlias
	 * added them.
	 */
	public int[] getOpCodeAlias(int op){
		if(mOpToAlias == null)
			return null;
		List<Integer> codes = mOpToAlias.get(op);
		Log.i(TAG, "op:"+op+" alias:"+codes);
		if(codes == null)
			return null;
		int[] ops = null;
		try{
			ops = new int[codes.size()];
			for (int i = 0; i < codes.size(); i++){
				ops[i] = codes.get(i);
			}
		}catch(Exception e){
			Log.e(TAG, "ERROR in get op codes alias:"+ e);
		}
		return ops;
	}
	/**
	 * Each family list is built once and put under every member, so the read, write and delete ops
	 * of a data type resolve to the same set.
	 */
	private void initOpToOpAlias(){
		mOpToAlias = new SparseArray<List<Integer>>();
		List<Integer> codes = new ArrayList<Integer>();
		codes.add(OP_READ_ICC_SMS);
		codes.add(OP_READ_SMS);
		codes.add(OP_WRITE_ICC_SMS);
		codes.add(OP_WRITE_SMS);
		codes.add(OP_DELETE_SMS);
		mOpToAlias.put(OP_READ_ICC_SMS, codes);
		mOpToAlias.put(OP_READ_SMS, codes);
		mOpToAlias.put(OP_WRITE_ICC_SMS, codes);
		mOpToAlias.put(OP_WRITE_SMS, codes);
		mOpToAlias.put(OP_DELETE_SMS, codes);

		codes = new ArrayList<Integer>();
		codes.add(OP_READ_MMS);
		codes.add(OP_WRITE_MMS);
		codes.add(OP_DELETE_MMS);
		mOpToAlias.put(OP_READ_MMS, codes);
		mOpToAlias.put(OP_WRITE_MMS, codes);
		mOpToAlias.put(OP_DELETE_MMS, codes);

		codes = new ArrayList<Integer>();
		codes.add(OP_READ_CONTACTS);
		codes.add(OP_WRITE_CONTACTS);
		codes.add(OP_DELETE_CONTACTS);
		mOpToAlias.put(OP_READ_CONTACTS, codes);
		mOpToAlias.put(OP_WRITE_CONTACTS, codes);
		mOpToAlias.put(OP_DELETE_CONTACTS, codes);

		codes = new ArrayList<Integer>();
		codes.add(OP_READ_CALL_LOG);
		codes.add(OP_WRITE_CALL_LOG);
		codes.add(OP_DELETE_CALL_LOG);
		mOpToAlias.put(OP_READ_CALL_LOG, codes);
		mOpToAlias.put(OP_WRITE_CALL_LOG, codes);
		mOpToAlias.put(OP_DELETE_CALL_LOG, codes);

		codes = new ArrayList<Integer>();
		codes.add(OP_COARSE_LOCATION);
		codes.add(OP_FINE_LOCATION);
		codes.add(OP_GPS);
		codes.add(OP_WIFI_SCAN);
		codes.add(OP_NEIGHBORING_CELLS);
		codes.add(OP_MONITOR_LOCATION);
		codes.add(OP_MONITOR_HIGH_POWER_LOCATION);
		mOpToAlias.put(OP_COARSE_LOCATION, codes);
		mOpToAlias.put(OP_FINE_LOCATION, codes);
		mOpToAlias.put(OP_GPS, codes);
		mOpToAlias.put(OP_WIFI_SCAN, codes);
		mOpToAlias.put(OP_NEIGHBORING_CELLS, codes);
		mOpToAlias.put(OP_MONITOR_LOCATION, codes);
		mOpToAlias.put(OP_MONITOR_HIGH_POWER_LOCATION, codes);

		codes = new ArrayList<Integer>();
		codes.add(OP_READ_CALENDAR);
		codes.add(OP_WRITE_CALENDAR);
		mOpToAlias.put(OP_READ_CALENDAR, codes);
		mOpToAlias.put(OP_WRITE_CALENDAR, codes);
	}

	/**
	 * Several ops share one group name, so a single policy entry such as LOCATION governs all
	 * seven location ops.
	 */
	private void initOpToPerm() {
		sOpToPerm = new SparseArray<String>();
		sOpToPerm.put(OP_CALL_PHONE, CALL);
		sOpToPerm.put(OP_SEND_SMS, SEND_SMS);
		sOpToPerm.put(OP_SEND_MMS, SEND_MMS);
		sOpToPerm.put(OP_READ_ICC_SMS, ACCESS_SMS);
		sOpToPerm.put(OP_READ_SMS, ACCESS_SMS);
		sOpToPerm.put(OP_WRITE_ICC_SMS, ACCESS_SMS);
		sOpToPerm.put(OP_WRITE_SMS, ACCESS_SMS);
		sOpToPerm.put(OP_DELETE_SMS, ACCESS_SMS);
		sOpToPerm.put(OP_READ_MMS, ACCESS_MMS);
		sOpToPerm.put(OP_WRITE_MMS, ACCESS_MMS);
		sOpToPerm.put(OP_DELETE_MMS, ACCESS_MMS);
		sOpToPerm.put(OP_READ_CONTACTS, ACCESS_CONTACTS);
		sOpToPerm.put(OP_WRITE_CONTACTS, ACCESS_CONTACTS);
		sOpToPerm.put(OP_DELETE_CONTACTS, ACCESS_CONTACTS);
		sOpToPerm.put(OP_READ_CALL_LOG, ACCESS_CALL_LOG);
		sOpToPerm.put(OP_WRITE_CALL_LOG, ACCESS_CALL_LOG);
		sOpToPerm.put(OP_DELETE_CALL_LOG, ACCESS_CALL_LOG);
		sOpToPerm.put(OP_POST_NOTIFICATION, POST_NOTIFICATION);
		sOpToPerm.put(OP_READ_CALENDAR, ACCESS_CALENDAR);
		sOpToPerm.put(OP_WRITE_CALENDAR, ACCESS_CALENDAR);
		sOpToPerm.put(OP_GET_DEVICE_INFO, DEVICE_INFO);
		sOpToPerm.put(OP_CAMERA, CAMERA);
		sOpToPerm.put(OP_COARSE_LOCATION, LOCATION);
		sOpToPerm.put(OP_FINE_LOCATION, LOCATION);
		sOpToPerm.put(OP_GPS, LOCATION);
		sOpToPerm.put(OP_WIFI_SCAN, LOCATION);
		sOpToPerm.put(OP_NEIGHBORING_CELLS, LOCATION);
		sOpToPerm.put(OP_MONITOR_LOCATION, LOCATION);
		sOpToPerm.put(OP_MONITOR_HIGH_POWER_LOCATION, LOCATION);
		sOpToPerm.put(OP_RECORD_AUDIO, RECORD_AUDIO);

		sOpToPerm.put(OP_DATA_CONNECT, DATA_CONNECT);
		sOpToPerm.put(OP_WIFI, WIFI);
		sOpToPerm.put(OP_WRITE_SETTINGS, WRITE_SETTINGS);
		sOpToPerm.put(OP_BLUETOOTH_CHANGE, BLUETOOTH_CHANGE);
		sOpToPerm.put(OP_FLOATING_WINDOW, FLOATING_WINDOW);
		sOpToPerm.put(OP_CREAT_SHORTCUT, CREAT_SHORTCUT);
		sOpToPerm.put(OP_ACCESS_GALLERY, ACCESS_GALLERY);
		sOpToPerm.put(OP_GET_PHONE_NUMBER, GET_PHONE_NUMBER);
		sOpToPerm.put(OP_GET_ACCOUNTS, GET_ACCOUNTS);
		sOpToPerm.put(OP_BODY_SENSORS, BODY_SENSORS);
		sOpToPerm.put(OP_READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
		sOpToPerm.put(OP_WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
		sOpToPerm.put(OP_GET_USAGE_STATS, GET_USAGE_STATS);
	}

	/**
	 * Converts an AppOpsManager mode into a policy state, with 4 standing for ask mode. Any other
	 * mode, for example 2, gives -1, which getDefaultMode later reads as "no decision, keep the
	 * mode".
	 */
	private int opsModeToState(int mode)
	{
		int state = -1;
		switch (mode) {
		case AppOpsManager.MODE_ALLOWED: {
			state = POLICY_STATE_ALLOWED;
			break;
		}
		case AppOpsManager.MODE_IGNORED: {
			state = POLICY_STATE_DENY;
			break;
		}
		case 4: { // ask mode
			state = POLICY_STATE_ASK;
			break;
		}
		default:
			break;
		}
		return state;
	}

	/**
	 * Converts a policy state back into a mode. ALLOWED and NEED_ALLOW both give MODE_ALLOWED, and
	 * NO_REQUEST or an unknown state keeps currentMode. For example, state 2 gives mode 4.
	 */
	private int stateToOpsMode(int state, int currentMode)
	{
		int mode = currentMode;
		switch (state) {
		case POLICY_STATE_ALLOWED: {
			mode = AppOpsManager.MODE_ALLOWED;
			break;
		}
		case POLICY_STATE_DENY: {
			mode = AppOpsManager.MODE_IGNORED;
			break;
		}
		case POLICY_STATE_NEED_ALLOW: {
			mode = AppOpsManager.MODE_ALLOWED;
			break;
		}
		case POLICY_STATE_ASK: {
			mode = 4; // ask mode
			break;
		}
		case POLICY_STATE_NO_REQUEST: {
			mode = currentMode;
			break;
		}
		default:
			break;
		}
		return mode;
	}

	/**
	 * Resolves in this order. A missing policy file or an unconcerned op returns the caller's
	 * state. Otherwise the package's own group entry wins, then the group default in mDefaultMode,
	 * then allDefaultMode. For example, OP_CAMERA for a package with no entry, with mDefaultMode
	 * holding camera=4, returns 4. If mDefaultMode is null, the caller's state comes back even
	 * when allDefaultMode is set.
	 */
	public synchronized int getDefaultState(int op, int state, String pkgName)
	{
		if (noPolicyFile)
			return state;
		if (!checkIfConcernedOp(op))
			return state;

		// getPermData adds an empty map for a package it has not seen, so a null here only means
		// this group has no entry.
		PermsData data = getPermData(op, pkgName);
		if (data == null) {
			String perm = opToPerm(op);
			if(mDefaultMode == null)
				return state;
			if (mDefaultMode.containsKey(perm))
				state = mDefaultMode.get(perm);
			else
				state = allDefaultMode;
			return state;
		}
		state = data.mMode;
		return state;
	}

	/**
	 * Checks in order: the hard-coded single-op lists, then the file-backed per-op white list, all
	 * of which force MODE_ALLOWED. Next it keeps the mode for unconcerned ops, all-op exempt
	 * packages and system apps, apart from the floating-window blacklist. Only then does it
	 * consult the policy. getAppType returns null for an unknown package, so such a package goes
	 * on to the policy lookup as if it were a user app.
	 */
	public int getDefaultMode(int op, int mode, String pkgName) {

		if (op == OP_GET_USAGE_STATS) {
			for (String item : WHITE_LIST_FOR_SINGLE_OP) {
				if (item.equals(pkgName))
					return AppOpsManager.MODE_ALLOWED;
			}
		}
		if (op == OP_FLOATING_WINDOW) {
			for (String item : WHITE_LIST_FOR_OP_ALERT_WINDOW) {
				if (item.equals(pkgName))
					return AppOpsManager.MODE_ALLOWED;
			}
		}
        if (op == OP_GET_ACCOUNTS) {
            for (String item : WHITE_LIST_FOR_GET_ACCOUNTS) {
                if (item.equals(pkgName))
                    return AppOpsManager.MODE_ALLOWED;
            }
        }
        // Covers entries the white-list file adds for a group, beyond the hard-coded arrays
        // checked above.
        if (checkWhiteList(op, pkgName))
			return AppOpsManager.MODE_ALLOWED;
		if (!checkIfConcernedOp(op))
			return mode;
		for (String item : WHITE_LIST_FOR_ALL_OP) {
			if (item.equals(pkgName))
				return mode;
		}
		if (checkWhiteList(-1, pkgName))
			return mode;

		String type = getAppType(pkgName);
		if("system-app".equals(type))
		{
			for (String item : BLACK_LIST_FOR_SYSAPP_ALERT_WINDOW) {
				if (op == OP_FLOATING_WINDOW && item.equals(pkgName)) {
					Log.w(TAG, "package " + item + " op:" + op + " ignored by blacklist");
					return AppOpsManager.MODE_IGNORED;
				}
			}
			return mode;
		}
		// The caller's mode is first turned into a state so that, when the policy has no opinion,
		// the same state comes back and maps to the same mode. For example, MODE_ALLOWED gives 1;
		// if the file says 4 for the group, the result is MODE_IGNORED.
		int state = getDefaultState(op, opsModeToState(mode), pkgName);//获取应用该操作的状态
		// A negative state means the caller's mode has no state equivalent and nothing in the
		// policy replaced it.
		if (state < 0)
			return mode;
 		return stateToOpsMode(state, mode);//根据状态，返回默认策略的模式
	}
	

	private boolean checkIfConcernedOp(int op)
	{
		int index = sOpToPerm.indexOfKey(op);
		return (index >= 0);
	}

	/**
	 * Returns null for any op outside the table. Callers use that null as a map key, and the
	 * lookup then finds nothing.
	 */
	private String opToPerm(int op) {
		if (sOpToPerm == null)
			initOpToPerm();
		return sOpToPerm.get(op);
	}

	/**
	 * If the file cannot be opened, it sets noPolicyFile and returns, keeping the previously
	 * loaded maps. Otherwise it clears everything and parses a root element whose children are
	 * user-app (defaults) and application (per-package entries); unknown children are skipped.
	 * success becomes true as soon as setInput returns, so entries parsed before a later error
	 * stay loaded.
	 */
	public void readPolicy()
	{
		synchronized (this)
		{
			FileInputStream stream;
			try {
				stream = new FileInputStream(mFile);
			} catch (FileNotFoundException e) {
				Log.i(TAG, "Shenqi App ops policy file (" + mFile.getPath() + ") not found; Skipping.");
				noPolicyFile = true;
				return;
			}
			noPolicyFile = false;
			// a reload starts afresh, so entries the file no longer has are gone
			getPolicy().clear();
			mDefaultMode = null;
			allDefaultMode = 0;

			boolean success = false;
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(stream, null);
				success = true;

				int type;
				// Skips the XML prolog to reach the root element, whose name is not checked.
				while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
				}

				if (type != XmlPullParser.START_TAG) {
					throw new IllegalStateException("no start tag found");
				}
				final int outerDepth = parser.getDepth();
				// Runs until the end tag at the root's depth. End tags and text are skipped, so
				// only start tags reach the name checks.
				while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth))
				{
					if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)
					{
						continue;
					}
					String tagName = parser.getName();
					if (tagName.equals("user-app"))
					{
						// Non-numeric text here throws NumberFormatException, which is caught
						// below and counts as a failed parse.
						allDefaultMode = stringToMode(parser.getAttributeValue(null,"permission"));
						final int outerDepth2 = parser.getDepth();
						// Reads every perms element at any depth inside user-app. Other elements
						// there are walked through, not skipped.
						while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth2))
						{
							if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)
							{
								continue;
							}
							String tagName2 = parser.getName();
							if (tagName2.equals("perms"))
							{
								readDefaultPolicy(parser,tagName2);
							}
						}
					}
					else if (tagName.equals("application"))
					{
						readApplicationPolicy(parser);
					}
					else
					{
						Log.w(TAG, "Unknown element under <appops-policy>: " + parser.getName());
						XmlUtils.skipCurrentTag(parser);
					}
				}
			}
			catch (IllegalStateException e)
			{
				Log.w(TAG, "Failed parsing " + e);
				policyFileReadSuccess = false;
			}
			catch (NullPointerException e)
			{
				Log.w(TAG, "Failed parsing " + e);
				policyFileReadSuccess = false;
			}
			catch (NumberFormatException e)
			{
				Log.w(TAG, "Failed parsing " + e);
				policyFileReadSuccess = false;
			}
			catch (XmlPullParserException e)
			{
				Log.w(TAG, "Failed parsing " + e);
				policyFileReadSuccess = false;
			}
			catch (IOException e)
			{
				Log.w(TAG, "Failed parsing " + e);
				policyFileReadSuccess = false;
			}
			catch (IndexOutOfBoundsException e)
			{
				Log.w(TAG, "Failed parsing " + e);
				policyFileReadSuccess = false;
			}
			finally
			{
				// The stream is closed here whether parsing completed or threw.
				if (!success)
				{
					mPkgPolicy.clear();
				}
				try
				{
					stream.close();
				} catch (IOException e)
				{
				}
			}
		}
	}
	/**
	 * The hard-coded arrays are always loaded first. A missing white-list file then leaves only
	 * them. File entries take the form of a root containing white-app elements with perms
	 * children, whose name attribute is the group and pkg attribute is the package. They add to
	 * existing sets, so the file can extend the hard-coded lists but not remove from them.
	 */
	private synchronized void readWhiteList() {
		FileInputStream stream = null;
		try{
			HashSet<String> s = new HashSet<String>();
			for (String i : WHITE_LIST_FOR_ALL_OP) {
				s.add(i);
			}
			mWhiteList.put(ALL_PERMS, s);
			
			s = new HashSet<String>();
			for (String i : WHITE_LIST_FOR_SINGLE_OP) {
				s.add(i);
			}
			mWhiteList.put(GET_USAGE_STATS, s);

			s = new HashSet<String>();
			for (String i : WHITE_LIST_FOR_GET_ACCOUNTS) {
				s.add(i);
			}
			mWhiteList.put(GET_ACCOUNTS, s);

			s = new HashSet<String>();
			for (String i : WHITE_LIST_FOR_OP_ALERT_WINDOW) {
				s.add(i);
			}
			mWhiteList.put(FLOATING_WINDOW, s);
		}catch(Exception e){
		}
		
		try{
			stream = new FileInputStream(SHENQI_STATIC_WHITE_LIST);
		} catch (Exception e) {
			Log.i(TAG, "Shenqi white list not found; Skipping.");
			return;
		}
		
		try
		{
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);

			int type;
			while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
			}

			if (type != XmlPullParser.START_TAG) {
				throw new IllegalStateException("no start tag found");
			}
			
			final int outerDepth = parser.getDepth();
			while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth))
			{
				if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)
				{
					continue;
				}
				String tagName = parser.getName();
				if (tagName.equals("white-app"))
				{
					final int outerDepth3 = parser.getDepth();
					while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth3))
					{
						if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)
						{
							continue;
						}
						String tagName2 = parser.getName();
						if (tagName2.equals("perms"))
						{
							String perms = parser.getAttributeValue(null, "name");
							String pkg = parser.getAttributeValue(null, "pkg");
							HashSet<String> s = mWhiteList.get(perms);
							if (s == null) {
								s = new HashSet<String>();
								mWhiteList.put(perms, s);
							}
							s.add(pkg);
							Log.d(TAG, "Add White Item " + perms + ", " + pkg + ", " + s.size());
						}
					}
				} else
				{
					Log.w(TAG, "Unknown element in white list file: " + parser.getName());
					XmlUtils.skipCurrentTag(parser);
				}
			}
		} catch (Exception e)
		{
			Log.w(TAG, "Failed parsing white list " + e);
		}
		finally
		{
			try
			{
				if(stream != null)
					stream.close();
			} catch (IOException e)
			{
			}
		}
	}
	/**
	 * With op -1 it checks the ALL_PERMS set; otherwise it checks the set for the op's group. For
	 * example, op 78 checks the set under get_accounts. A null or empty package name never
	 * matches.
	 */
	private boolean checkWhiteList(int op, String pkg) {
		if (pkg == null || pkg.equalsIgnoreCase(""))
			return false;
		String ops = ALL_PERMS;
		if (op != -1) {
			ops = opToPerm(op);
		}
		HashSet<String> s = mWhiteList.get(ops);
		if (s != null && s.contains(pkg)) {
			Log.d(TAG, "checkWhiteList true for " + ops + ", " + pkg);
			return true;
		}
		return false;
	}

	/**
	 * Consumes pkg children until the application end tag; each pkg element is handed to
	 * readPkgPolicy.
	 */
	private void readApplicationPolicy(XmlPullParser parser) throws NumberFormatException, XmlPullParserException, IOException
	{
		final int outerDepth = parser.getDepth();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT && (type != XmlPullParser.END_TAG || parser.getDepth() > outerDepth))
		{
			if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT)
			{
				continue;
			}
			String tagName = parser.getName();
			if (tagName.equals("pkg"))
			{
				readPkgPolicy(parser);
			}
			else
			{
				Log.w(TAG, "Unknown element under <application>: " + parser.getName());
				XmlUtils.skipCurrentTag(parser);
			}
		}
	}

	/**
	 * Returns early when the name or type attribute is missing, and the name is trimmed before
	 * use. Because getPerms returns any existing map, a package listed twice has its groups
	 * merged, with later perms replacing earlier ones for the same group.
	 */
	private void readPkgPolicy(XmlPullParser parser) throws NumberFormatException, XmlPullParserException, IOException
	{
		String pkgName = parser.getAttributeValue(null, "name");
		if(pkgName == null)
			return;
		pkgName = pkgName.trim();
		String type = parser.getAttributeValue(null, "type");
		if(type == null)
		{
			return;
		}
		HashMap<String,PermsData> perms = getPerms(pkgName);
		if(perms == null)
			return;

		final int outerDepth = parser.getDepth();
		int etype;
		while ((etype = parser.next()) != XmlPullParser.END_DOCUMENT && (etype != XmlPullParser.END_TAG || parser.getDepth() > outerDepth))
		{
			if (etype == XmlPullParser.END_TAG || etype == XmlPullParser.TEXT)
			{
				continue;
			}
			String tagName = parser.getName();
			if (tagName.equals("perms"))
			{
				readPermsPolicy(parser, perms);
			}
			else
			{
				Log.w(TAG, "Unknown element under <pkg>: " + parser.getName());
				XmlUtils.skipCurrentTag(parser);
			}
		}
	}

	/**
	 * A perms element without a name is ignored. Otherwise a new PermsData replaces any earlier
	 * entry for that group, so the last occurrence in the file wins. Its note children attach
	 * localized text.
	 */
	private void readPermsPolicy(XmlPullParser parser, HashMap<String,PermsData> perms) throws NumberFormatException, XmlPullParserException, IOException
	{
		if(perms == null)
		{
			return;
		}
		String pname = parser.getAttributeValue(null, "name");
		if(pname != null)
			pname=pname.trim();
		String permission = parser.getAttributeValue(null, "permission");
		if(permission != null)
			permission=permission.trim();
		int mode = stringToMode(permission);
		if(pname == null)
		{
			Log.w(TAG, "Perms name is null");
			return;
		}
		PermsData data = new PermsData(pname,mode);
		perms.put(pname,data);
		final int outerDepth = parser.getDepth();
		int etype;
		while ((etype = parser.next()) != XmlPullParser.END_DOCUMENT && (etype != XmlPullParser.END_TAG || parser.getDepth() > outerDepth))
		{
			if (etype == XmlPullParser.END_TAG || etype == XmlPullParser.TEXT)
			{
				continue;
			}
			String tagName = parser.getName();
			if (tagName.equals("note"))
			{
				readNotePolicy(parser, data);
			}
			else
			{
				Log.w(TAG, "Unknown element under <pkg>: " + parser.getName());
				XmlUtils.skipCurrentTag(parser);
			}
		}
	}

	/**
	 * Reads the lan and value attributes; either may be null and is stored as-is.
	 */
	private void readNotePolicy(XmlPullParser parser, PermsData data) throws NumberFormatException, XmlPullParserException, IOException
	{
		if(data == null)
			return;
		String lan = parser.getAttributeValue(null, "lan");
		String note = parser.getAttributeValue(null, "value");
		data.setNote(lan,note);
	}

	/**
	 * Records the group default under the name attribute, with later duplicates overwriting
	 * earlier ones. Unlike readPermsPolicy, the value is not trimmed, so " 4" throws
	 * NumberFormatException.
	 */
	private void readDefaultPolicy(XmlPullParser parser, String tagName)
	{
		if("perms".equalsIgnoreCase(tagName))
		{
			String permsName = parser.getAttributeValue(null, "name");
			int state = stringToMode(parser.getAttributeValue(null, "permission"));
			if(mDefaultMode == null)
			{
				mDefaultMode = new HashMap<String, Integer>();
			}
			mDefaultMode.put(permsName, state);
		}
	}
	/**
	 * A null attribute gives MODE_ALLOWED, which is 0 and so reads as POLICY_STATE_NO_REQUEST; the
	 * caller's mode is then kept. For example, "4" gives 4, and non-numeric text throws
	 * NumberFormatException.
	 */
	public static int stringToMode(String permission)
	{
		if(permission == null)
			return AppOpsManager.MODE_ALLOWED;
		return Integer.valueOf(permission);
	}

	public HashMap<String, HashMap<String,PermsData>> getPolicy()
	{
		if(mPkgPolicy == null)
		{
			mPkgPolicy = new HashMap<String, HashMap<String,PermsData>>();
		}
		return mPkgPolicy;
	}

	/**
	 * Uses the same package, then group, then allDefaultMode fallback as getDefaultState, but
	 * without the noPolicyFile and concerned-op checks. It returns the raw state, not an
	 * AppOpsManager mode.
	 */
	public synchronized int getOpModeLocked(int code,String pkgName)
	{
		int mode;
		PermsData permData = getPermData(code, pkgName);
		if(permData == null)
		{
			String perm = opToPerm(code);
			Integer groupMode = (mDefaultMode == null) ? null : mDefaultMode.get(perm);
			mode = (groupMode == null) ? allDefaultMode : groupMode;

		}else
			mode = permData.mMode;
		return mode;
	}

	/**
	 * The value comes from the package's map under the op's group name. Calling this for an
	 * unknown package adds an empty map for it to mPkgPolicy.
	 */
	public synchronized PermsData getPermData(int code,String pkgName)
	{
		HashMap<String,PermsData> permData = getPerms(pkgName);
		return permData.get(opToPerm(code));
	}

	private HashMap<String,PermsData> getPerms(String name)
	{
		HashMap<String, PermsData> perms = getPolicy().get(name);
		if(perms == null)
		{
			perms = new HashMap<String,PermsData>();
			getPolicy().put(name, perms);
		}
		return perms;
	}
	
	/**
	 * True only for packages in the ALL_PERMS white-list set. A null or empty name, or any
	 * exception, gives false.
	 */
	public boolean isCtsPkg(String pkg) {
		try {
			if (pkg == null || pkg.equals("")) return false;
			return checkWhiteList(-1, pkg);
		} catch (Exception e) {
			return false;
		}
	}


	/**
	 * The note key comes from the default locale's country. CN becomes LAN_ZH; any other country
	 * is used as-is, for example "US". Null is returned when the package has no entry for the op's
	 * group or no note in that language.
	 */
	public String getNote(int code, String pkg)
	{
		PermsData data = getPermData(code, pkg);
		String lan = Locale.getDefault().getCountry();
		if("CN".equals(lan))
		{
			lan = LAN_ZH;
		}
		Log.i(TAG, "the language tag is:"+lan);
		if(data == null)
		{
			return null;
		}
		return data.getNote(lan);
	}
	/**
	 * One group's policy for one package: the state read from the file, plus notes keyed by
	 * language.
	 */
	class PermsData
	{
		public String mPermsName;
		HashMap<String, String> mNotes;
		public int mMode;
		public PermsData(String name,int mode)
		{
			mPermsName = name;
			mMode = mode;
		}

		public String getNote(String language)
		{
			if(mNotes == null)
				return null;
			return mNotes.get(language);
		}


		/**
		 * Stores the note under the language, replacing any earlier note for the same language.
		 */
		public void setNote(String lan, String note)
		{
			if(mNotes == null)
				mNotes = new HashMap<String,String>();
			String oldNote = mNotes.get(lan);
			if(oldNote == null)
			{
				mNotes.put(lan, note);
			}else
				mNotes.put(lan, note);
		}
	}

	/**
	 * Returns "system-app" when the package has FLAG_SYSTEM or FLAG_PERSISTENT, otherwise
	 * "user-app". It returns null when the package is not installed or no Context was given.
	 */
	private String getAppType(String pkgName) {
		String type = null;
		ApplicationInfo ainfo = null;
		if (mContext != null) {
			try {
				ainfo = mContext.getPackageManager().getApplicationInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				ainfo = null;
			}
			if (ainfo != null) {
				if ((ainfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_PERSISTENT)) != 0)
					type = "system-app";
				else
					type = "user-app";
			}
		} else {
			Slog.e(TAG, "Context is null");
		}
		return type;
	}
}
