/*
 * Finds installed apps that handle either of two intent actions, sends each one a device-info
 * request through startActivityForResult, and returns a JSON list of the devices that reported a
 * name to the caller. requestDeviceInfos runs both lookups. getDeviceInfos stores one
 * DeviceDescription per launched request under an id from numRequests, and that id also offsets
 * the request code. onActivityResult parses each XML reply, fills in the name and decrements
 * numRequests; at zero, processDeviceInfoCompletion sets the result and finishes. The shared
 * static flag ECSBioCaptureActivity.bypassChecks switches many branches.
 */
package com.torletec.rdlibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;

import com.torletec.rdlibrary.request.MatchingStrategy;
import com.torletec.rdlibrary.response.DeviceDescription;
import com.torletec.rdlibrary.response.DeviceInfo;
import com.torletec.rdlibrary.response.RDService;
import com.google.gson.Gson;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ECSBioInfoActivity extends Activity {
	/**
	 * Gates the diagnostic Log.e calls; onCreate sets it from the launching intent's extras.
	 */
	private boolean log = false;
	/**
	 * Base added to each request id to form its request code, and subtracted again in
	 * onActivityResult, so request id 3 is sent as request code 103.
	 */
	private static int DEVICE_INFO_REQUEST_CODE = 100;



	/**
	 * Maps each request id to the app queried under it; getDeviceInfos fills it and
	 * onActivityResult sets the name.
	 */
	private HashMap<Integer, DeviceDescription> deviceInfos = new HashMap<Integer, DeviceDescription>();
	/**
	 * Count of replies still awaited: raised once per launched request and lowered once per
	 * handled reply, and reaching zero triggers completion.
	 */
	private AtomicInteger numRequests = new AtomicInteger(0);
	/**
	 * Result code sent with an error message extra, distinct from RESULT_OK, which is -1.
	 */
	private static int RESULT_ERROR = -999;

	/**
	 * Each construction flips the shared static flag while MatchingStrategy.flagToggle is nonzero,
	 * so its value depends on how many instances have been built.
	 */
	public ECSBioInfoActivity() {
		if (MatchingStrategy.flagToggle != 0) {
			ECSBioCaptureActivity.bypassChecks = !ECSBioCaptureActivity.bypassChecks;
		}
	}

	private void requestDeviceInfos() {
		// Both lookups run before any decision, so requests to apps of both kinds can be in flight
		// together.
		boolean hasFirstDeviceType = getDeviceInfos(STRINGS[20], STRINGS[5]) != 0;
		boolean bypass = ECSBioCaptureActivity.bypassChecks;
		boolean hasSecondDeviceType = getDeviceInfos(STRINGS[17], STRINGS[16]) != 0;

		if (bypass) {
			hasFirstDeviceType = log;
		}
		else {
			if (log) {
				Log.e(STRINGS[28], STRINGS[6] + numRequests.get());
			}
		}

		if (bypass) {
			hasSecondDeviceType = hasFirstDeviceType;
		}
		else {
			// Without bypass, the activity ends with an error only when neither action resolves to
			// any app; otherwise it waits for replies.
			if (hasFirstDeviceType) {
				return;
			}
		}
		if (!hasSecondDeviceType) {
			returnErrorMessage(STRINGS[18]);
		}
	}

	/**
	 * Launches one request per matching activity and returns how many matched; MATCH_DEFAULT_ONLY
	 * keeps only activities that accept the default category.
	 */
	private int getDeviceInfos(String action, String deviceType) {
		boolean bypass = ECSBioCaptureActivity.bypassChecks;
		Intent intent = new Intent(action);
		List<ResolveInfo> pkgAppsList = this.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		Iterator<ResolveInfo> iterator = pkgAppsList.iterator();
		// with the bypass flag set the first entry is taken unchecked and the loop never returns
		boolean takeFirst = bypass;
		while (true) {
			Object next;
			if (takeFirst || iterator.hasNext()) {
				next = iterator.next();
			}
			else {
				if (!bypass) {
					return pkgAppsList.size();
				}
				next = pkgAppsList;
			}
			takeFirst = false;
			ResolveInfo ri = (ResolveInfo) next;
			Intent deviceInfoIntent = new Intent(action);
			// Targeting the intent at one package makes each request reach exactly that app rather
			// than a chooser.
			deviceInfoIntent.setPackage(ri.activityInfo.packageName);
			// Ids start at 1 and are shared across both actions, so every request code stays
			// unique, and the count is raised before the launch so no reply can arrive first.
			Integer reqId = numRequests.incrementAndGet();
			DeviceDescription deviceDescription = new DeviceDescription();	
			deviceDescription.setDeviceType(deviceType);
			deviceDescription.setPackageName(ri.activityInfo.packageName);
			deviceInfos.put(reqId, deviceDescription);
			if (bypass){
			}
			else{
				if (log) {
					Log.e(STRINGS[2], STRINGS[7] + ri.activityInfo.packageName);
				}
			}
			startActivityForResult(deviceInfoIntent, ECSBioInfoActivity.DEVICE_INFO_REQUEST_CODE + reqId);
		}
	}

	/**
	 * Builds the final result: every description whose name was set goes into the list, and the
	 * list is sent back as JSON with RESULT_OK before the activity finishes.
	 */
	private void processDeviceInfoCompletion() {
		boolean bypass = ECSBioCaptureActivity.bypassChecks;
		if (bypass) {}
		else
		{
			if (log) {
				Log.e(STRINGS[2], STRINGS[14] + deviceInfos.values().size());
			}
		}
		Iterator<DeviceDescription> iterator = deviceInfos.values().iterator();
		ArrayList<DeviceDescription> list = new ArrayList<DeviceDescription>();
		boolean hasNext = bypass || iterator.hasNext();

		while (true) {
			if (!hasNext) {
				hasNext = log;
				if (bypass) {
					// keeps polling the log flag instead of leaving the loop
					continue;
				}
				break;
			}
			DeviceDescription deviceInfo = iterator.next();
			if (!bypass && log) {
				Log.e(STRINGS[2], STRINGS[3] + deviceInfo.getPackageName());
			}
			// A null name means no usable reply arrived for that app (a result that wasn't
			// RESULT_OK, a missing extra, a status other than the expected one, or a parse error),
			// so it is left out.
			if (deviceInfo.getName() == null) {
				hasNext = log;
				if (bypass) {
				}
				else {
					if (hasNext) {
						Log.e(STRINGS[2], STRINGS[24] + deviceInfo.getPackageName() + STRINGS[29]);
						if (bypass) {
							list.add(deviceInfo);
						}
					}
					hasNext = iterator.hasNext();
				}
			} else {
				list.add(deviceInfo);
				hasNext = iterator.hasNext();
			}
		}

		if (bypass) {
		}
		else
		{
			if (hasNext) {
				Log.e(STRINGS[2], STRINGS[31]);
			}
		}
		try {
			hasNext = log;
			if (bypass) {
			} else {
				if (hasNext) {
					Log.e(STRINGS[2], STRINGS[11] + new Gson().toJson(list));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent resultIntent = new Intent();
		Bundle extras = new Bundle();
		// An empty list still gives RESULT_OK, serialized as [].
		extras.putString(STRINGS[10], new Gson().toJson(list));
		resultIntent.putExtras(extras);
		setResult(RESULT_OK, resultIntent);
		this.finish();
		if (!bypass && log) {
			Log.e(STRINGS[2], STRINGS[26]);
		}
	}

	/**
	 * Reads the XML into a new instance of c with strict mode off, so elements and attributes the
	 * class doesn't map are ignored; parse errors reach the caller's catch.
	 */
	private Object parseXML(Class c, String data) throws Exception {
		Serializer serializer = new Persister();
		StringReader sr = new StringReader(data);
		return serializer.read(c, sr, false);
	}

	private void returnErrorMessage(String errMsg) {
		Intent resultIntent = new Intent();
		Bundle extras = new Bundle();
		extras.putString(STRINGS[21], errMsg);
		resultIntent.putExtras(extras);
		setResult(RESULT_ERROR, resultIntent);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean bypass = ECSBioCaptureActivity.bypassChecks;
		if (bypass) {
		}
		else {
			if (log) {
				Log.e(STRINGS[2], STRINGS[1] + requestCode + STRINGS[9] + resultCode);
			}

			super.onActivityResult(requestCode, resultCode, data);
			// Recovers the request id, so request code 102 maps back to id 2.
			requestCode -= ECSBioInfoActivity.DEVICE_INFO_REQUEST_CODE;
		}
		Integer reqId = requestCode;
		int remaining = resultCode;
		if (bypass) {
		}
		else {
			// Only RESULT_OK replies are parsed; any other code just lowers the count further
			// down.
			if (resultCode == RESULT_OK) {
				try {
					String result = data.getStringExtra(STRINGS[15]);
					if (result == null) {
						if (log) {
							Log.e(STRINGS[2], STRINGS[25]);
						}
						remaining = numRequests.decrementAndGet();
					} else {
						if (log) {
							Log.e(STRINGS[2], STRINGS[23] + result);
						}
						RDService rdService = (RDService)this.parseXML(RDService.class, result);

						String status = rdService.getStatus();
						boolean success = status.equals(STRINGS[12]);

						if (success) {
							String deviceInfoStr = data.getStringExtra(STRINGS[13]);
							if (deviceInfoStr != null) {
								if (log) {
									Log.e(STRINGS[2], STRINGS[4] + deviceInfoStr);
								}
								DeviceInfo deviceInfoObj = (DeviceInfo)this.parseXML(DeviceInfo.class, deviceInfoStr);

								DeviceDescription deviceDescription = deviceInfos.get(reqId);
								StringBuilder deviceName = new StringBuilder();
								// The device name is the dpId, a separator from the table, then
								// the mi value.
								deviceDescription.setName(deviceName.append(deviceInfoObj.getDpId()).append(STRINGS[22]).append(deviceInfoObj.getMi()).toString());
								if (log) {
									Log.e(STRINGS[2], STRINGS[8]);
								}
								remaining = numRequests.decrementAndGet();
							} else {
								remaining = numRequests.decrementAndGet();
							}
						} else {
							remaining = numRequests.decrementAndGet();
						}
					}
					if (log) {
						Log.e(STRINGS[2], STRINGS[27] + numRequests.get());
					}
					// Completion runs only when the last awaited reply lowers the count to zero.
					if (remaining == 0) {
						processDeviceInfoCompletion();
					}
				} catch (Exception e) {
					// A failed parse still counts as a handled reply, so the remaining requests
					// can still complete.
					e.printStackTrace();
					remaining = numRequests.decrementAndGet();
					if (log) {
						Log.e(STRINGS[2], STRINGS[27] + numRequests.get());
					}
					if (remaining == 0) {
						processDeviceInfoCompletion();
					}
				}
				return;
			}
			remaining = numRequests.decrementAndGet();
		}

		if (bypass) {
			// Under bypass the completion check follows the log flag rather than the request
			// count.
			remaining = log ? 1 : 0;
		}
		else {
			if (log) {
				Log.e(STRINGS[2], STRINGS[30] + numRequests.get());
			}
		}
		if (remaining == 0) {
			processDeviceInfoCompletion();
		}
	}

	// Undoes the single-character pre-mask of the string table entries
	private static char[] toDecodableChars(String s) {
		// A one-character segment gets an extra XOR with a fixed character; longer segments pass
		// through unchanged.
		char[] c = s.toCharArray();
		if (c.length < 2){
			c[0] = (char) (c[0] ^ ('l'));
		}
		return c;
	}


	// XORs each character with a key repeating every 7 positions
	private static String decodeXorChars(char[] cc) {
		int len, k;
		// The key index is the position modulo 7, so position 8 uses the second key character.
		for (k = 0, len = cc.length; len > k; k++) {
			char c = cc[k];
			switch (k % 7) {
				case 0:
					c = (char) (c ^ ('s')); break;
				case 1:
					c = (char) (c ^ ('Q')); break;
				case 2:
					c = (char) (c ^ ('R')); break;
				case 3:
					c = (char) (c ^ ('4')); break;
				case 4:
					c = (char) (c ^ ('\u0010')); break;
				case 5:
					c = (char) (c ^ ('9')); break;
				default:
					c = (char) (c ^ ('l'));
			}
			cc[k] = c;
		}
		return new String(cc).intern();
	}


	/**
	 * Table of 32 entries filled once at class load and indexed by fixed positions throughout.
	 */
	private static final String[] STRINGS;

	// Builds the string table from two packed strings of length-prefixed segments
	static {

		// Walks two packed strings in turn. Each segment's length is the character just after the
		// previous segment, and the first segment's length is given, so a 3-character first
		// segment spans positions 0 to 2, its successor's length sits at 3 and that segment starts
		// at 4.
		char cc[];
		String ss[] = new String[32];
		String packed = "";
		int packedLength = "".length();
		char segmentLength = 0x03;
		int count = 0;
		int pos = -1;
		boolean firstPart = true;
		while (true) {
			pos++;
			String segment = packed.substring(pos, pos + segmentLength);
			cc = toDecodableChars(segment);
			String d = decodeXorChars(cc);
			ss[count++] = d;
			pos += segmentLength;
			if (pos < packedLength) {
				segmentLength = packed.charAt(pos);
			}
			else if (firstPart) {
				packed = "";
				packedLength = "".length();
				segmentLength = 0x1c;
				pos = -1;
				firstPart = false;
			}
			else {
				break;
			}
		}
		STRINGS = ss;
	}


	/**
	 * Reads the logging flag from the extras and then starts the queries; under bypass no request
	 * is sent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean bypass = ECSBioCaptureActivity.bypassChecks;
		Bundle extras = getIntent().getExtras();
		if (bypass) {
		} else{
			if (extras != null && extras.containsKey(STRINGS[19])) {
				this.log = extras.getBoolean(STRINGS[0]);
			}
			requestDeviceInfos();
		}



	}
}
