/*
 * Builds a diagnostic report on the host app, phone, SDK, attached devices and one error, and
 * posts it as JSON over HTTPS from a background thread pool. Callers must first run init with a
 * non-null Context and then setStatus(true); until both hold, the public postMessage returns
 * without sending. Each report includes per-device success, failure and retry counts, which
 * addSuccessTime, addFailedTime and addRetryTime keep in a private SharedPreferences file. The one
 * instance from getInstance holds the context, the pool, the package override, the on/off flag and
 * the target address for every caller.
 */
package com.ellelor.communication.cloud.tools;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.text.format.Formatter;

import androidx.core.content.ContextCompat;

import com.ellelor.communication.cloud.tools.SemaTextModel.AppInfo;
import com.ellelor.communication.cloud.tools.SemaTextModel.DeviceInfo;
import com.ellelor.communication.cloud.tools.SemaTextModel.ErrorInfo;
import com.ellelor.communication.cloud.tools.SemaTextModel.PhoneInfo;
import com.ellelor.communication.cloud.tools.SemaTextModel.SdkInfo;
import com.ellelor.communication.manager.iHealthDevicesManager;
import com.ellelor.communication.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class SemaTextHttpsPost{
	private static final String TAG = "SemaTextHttpsPost";
	/**
	 * Permission name checked by ContextCompat before each report is built; without it no report
	 * is sent.
	 */
	private static final String ACCESS_INTERNET_PERMISSION = "android.permission.INTERNET";
	private static final boolean DEBUG = false;
	
	/**
	 * Key suffix for the counters. The full key is mac + type + suffix with no separator, so mac
	 * "AA:BB" and type "BP5" give "AA:BBBP5failed_times".
	 */
	private static final String FAILED_TIMES = "failed_times";
	private static final String SUCCESS_TIMES = "success_times";
	private static final String RETRY_TIMES = "retry_times";
	
	/**
	 * Returned by getNetworkStatus and getWifiInfo when the permission is missing, no info is
	 * available, or the lookup throws.
	 */
	private static final String NONE = "NA";
	
	/**
	 * Private SharedPreferences file that holds the success, failure and retry counters read into
	 * each report.
	 */
	private static final String SP_CONNECT_TIMES_FILE = "sp_connect_times_file";

	/**
	 * Created by init. While it is null, the private postMessage silently drops every report.
	 */
	private ExecutorService cachedThreadPool;

	/**
	 * Set only by init, and only with a non-null value. The public postMessage and the three
	 * counter methods return early while it is null.
	 */
	private Context context = null;

    /**
     * When non-null, replaces the context's package name as app_id. Version name and code are
     * still read for the context's own package.
     */
    private String mCurrentPackage;
    
    /**
     * Off by default, so no report leaves the device until setStatus(true) is called.
     */
    private boolean isNeeded = false;

    /** The address reports are posted to. */
    private volatile String serverUrl = "https://logsene-receiver.sematext.com/YOUR_LOGSENE_TOKEN/android_sdk/";
	
	/**
	 * The holder class is loaded on the first call, so the JVM creates the instance once, lazily,
	 * during class initialization.
	 */
	public static SemaTextHttpsPost getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		static final SemaTextHttpsPost INSTANCE = new SemaTextHttpsPost();
	}
	
	/**
	 * Public error codes numbered 1001 to 1015 that callers can pass as e_id. This class only
	 * forwards them.
	 */
	public static final int ERROR_AUTHENTICATE_FAIL = 1001; 
	public static final int ERROR_NOT_SUPPORT = 1002; 
	public static final int ERROR_SET_WIFI_FAIL = 1003; 
	public static final int ERROR_BT_TIMEOUT = 1004; 
	public static final int ERROR_BT_BOND_NONE = 1005; 
	public static final int ERROR_BLE_CONNECT_FALSE = 1006; 
	public static final int ERROR_BLE_SCAN_SERVICE = 1007; 
	public static final int ERROR_BLE_WRITE_ENABLE = 1008; 
	public static final int ERROR_BLE_READ_IDPS = 1009; 
	public static final int ERROR_BLE_WRITE_DATA = 1010; 
	public static final int ERROR_POUDUCT_CERTIFICATION = 1011; 
	public static final int ERROR_POUDUCT_COMMAND_TIMEOUT = 1012; 
	public static final int ERROR_PHONE_NOT_ACCESS_LOCATION = 1013; 
	public static final int ERROR_PHONE_NOT_SUPPORT_OTG = 1014; 
	public static final int ERROR_PHONE_NOT_SUPPORT_BLE = 1015; 

	
	/**
	 * Passed to the pool as a Runnable. Its own start method is never called, so run executes on a
	 * pool worker thread.
	 */
	private class PostThread extends Thread {
		
		 private SemaTextModel message;

		    /**
		     * Must be called before the task is queued. run does nothing when the message is still
		     * null.
		     */
		    public void setMessage(SemaTextModel msg) {
		        this.message = msg;
		    }

		@Override
		public void run() {
			if (message == null) {
				Log.v(TAG, "message is null");
				return;
			}
			HttpsURLConnection httpsURLConnection = null;
			InputStream inputStream = null;
			// Both timeouts are 60 000 ms, so a stalled connect or read holds a pool thread for up
			// to a minute each.
			final int connectTimeout = 1000 * 60;
			final int readTimeout = 1000 * 60;
			OutputStream outputStream = null;
			try {
				// Reads the volatile field once, so a setServerUrl call from another thread cannot
				// change the address partway through this request.
				final String url = serverUrl;
				// Serializes the model once into bytes. Content-Length below is taken from this
				// same array, so header and body agree. The second toJSONobj call only feeds the
				// log.
				byte[] data = message.toJSONobj().toString().getBytes();
				Log.d(TAG, message.toJSONobj().toString() + "\n message length = " + data.length);
				httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
				httpsURLConnection.setConnectTimeout(connectTimeout);
				httpsURLConnection.setReadTimeout(readTimeout);
				httpsURLConnection.setRequestMethod("POST");
				httpsURLConnection.setDoInput(true);
				httpsURLConnection.setDoOutput(true);

				httpsURLConnection.setRequestProperty("Content-Type", "application/json");
				httpsURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
				
				// Opening the output stream sends the request line and headers. Writing and
				// flushing then transmits the JSON body.
				outputStream = httpsURLConnection.getOutputStream();
				outputStream.write(data);
				outputStream.flush();
				
				
				// Requesting the input stream waits for the response. HttpsURLConnection throws an
				// IOException here for 4xx and 5xx statuses, which the catch below absorbs.
				inputStream = httpsURLConnection.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();  
	            byte[] buf = new byte[1024];  
	            int len = 0;  
	            // Drains the body in 1024-byte chunks until read returns -1. This lets the
	            // connection finish the exchange before it is closed.
	            while((len = inputStream.read(buf)) != -1){  
	                bos.write(buf, 0, len);  
	            }  
	            bos.close();  
	            // 获取字节 
	            byte[] res = bos.toByteArray();  
	            String responseMsg = new String(res,"utf-8"); 
	            Log.v(TAG, "start postThread ----ok----- ");
			} catch (Exception e) {
			} finally {
				// Streams are closed before disconnect. A close failure is printed but does not
				// skip the disconnect that follows.
				try {
					if (outputStream != null) {
						outputStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (httpsURLConnection != null) {
					httpsURLConnection.disconnect();
				}
			}
		}
	}
	
	/**
	 * A null context is ignored and leaves earlier state untouched. Each call with a non-null
	 * context creates a new cached pool and replaces the stored reference.
	 */
	public void init(Context context) {
		if (context != null) {
			this.context = context;
			cachedThreadPool = Executors.newCachedThreadPool();
		}
	}

    public void setStatus(boolean isNeeded) {
        this.isNeeded = isNeeded;
    }

	/**
	 * The value is stored in a volatile field, so requests started after this call use the new
	 * address.
	 */
	public void setServerUrl(String url) {
		serverUrl = url;
	}

	/**
	 * Only changes the app_id field of later reports.
	 */
	public void setPackage(String pName) {
	   mCurrentPackage = pName;
	   Log.i(TAG ,"SemaTextHttpsPost" + " setPackage() " + pName);
    }
	
	/**
	 * 在线程池中异步发送消息
	 * @param message
	 */
	private void postMessage(SemaTextModel message) {
		// A fresh task is created per report. With no pool (init never succeeded) the task is
		// simply dropped.
		PostThread postThread = new PostThread();
		postThread.setMessage(message);
		if (cachedThreadPool != null) {
			cachedThreadPool.execute(postThread);
		}
	}
	
	/**
	 * Checks run in a fixed order: reporting enabled, context present, INTERNET granted. Any
	 * failing check returns with nothing sent and nothing logged beyond the debug lines.
	 */
	public void postMessage(String mac, String type, String e_id,  String e_msg, String key_path) {
		
	    if (!isNeeded) {
	        return;
        }
		if (context == null) {
			Log.v(TAG, "invalid context");
			return ;
		}
		// checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED. Any value other
		// than granted stops the report.
		int internet_permission = ContextCompat.checkSelfPermission(context, ACCESS_INTERNET_PERMISSION);
		Log.v(TAG, "INTERNET = " + internet_permission);
		if (internet_permission != PackageManager.PERMISSION_GRANTED) {
			return ;
		}
		SemaTextModel.Builder builder = new SemaTextModel.Builder();
		// The version code is an int turned into a string by concatenation with "". For example,
		// code 215 becomes "215".
		AppInfo appInfo = new AppInfo.AppInfoBuilder().app_id(mCurrentPackage == null ? context.getPackageName() : mCurrentPackage
        ).v_code(getVersionCode() + "").v_name(getVersion()).build();
		// The device ID comes from AppIDFactory. a_ram joins available and total memory with a
		// bar, giving for instance "1.20 GB|3.75 GB".
		PhoneInfo phoneInfo = new PhoneInfo.PhoneInfoBuilder().uuid(new AppIDFactory(context).getDeviceID()).model(Build.MODEL).os_ver(Build.VERSION.RELEASE)
				.nation(Locale.getDefault().getCountry()).lan(Locale.getDefault().getLanguage())
				.a_ram(getAvailMemory(context) + "|" + getTotalMemory(context)).battery(getBattery(context)).net_status(getNetworkStatus(context)).wifi(getWifiInfo(context))
				.build();
		// The SDK version is a fixed string. The device list is gathered fresh from the manager
		// for each report.
		SdkInfo.SdkInfoBuilder sdkInfoBuilder = new SdkInfo.SdkInfoBuilder().sdk_ver("ASDK_2.15.0");
		sdkInfoBuilder.connected_devices(getAllConnectedDevices());
		SdkInfo sdkInfo = sdkInfoBuilder.build();
		ErrorInfo errorInfo = new ErrorInfo.ErrorInfoBuilder().e_id(e_id).e_msg(e_msg).key_path(key_path).build();
		// Counter values are read with a default of 0, so a device never counted reports "0" for
		// st, ft and rt.
		DeviceInfo deviceInfo = new DeviceInfo.DeviceInfoBuilder().mac(mac).type(type)
				.st(getSp().getLong(mac + type + SUCCESS_TIMES, 0) + "")
				.ft(getSp().getLong(mac + type + FAILED_TIMES, 0) + "")
				.rt(getSp().getLong(mac + type + RETRY_TIMES, 0) + "").build();
		
		builder.app_info(appInfo);
		builder.phone_info(phoneInfo);
		builder.sdk_info(sdkInfo);
		builder.error_info(errorInfo);
		builder.device_info(deviceInfo);
		SemaTextModel semaTextModel = builder.build();
		Log.i(TAG ,"SemaTextHttpsPost" + " postMessage()  " +  semaTextModel.toString());
		postMessage(semaTextModel);
	}
	
	/**
	 * Walks the manager's per-model MAC collections in a fixed order and tags each MAC with a
	 * constant model label. It returns an empty list when no device is present. The size check
	 * only skips an empty loop.
	 */
	private List<DeviceInfo> getAllConnectedDevices() {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		if (iHealthDevicesManager.getInstance().getABPMDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getABPMDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("ABP100").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getAm3Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getAm3Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("AM3").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getAm3sDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getAm3sDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("AM3S").build());
			}
		}
		
		
		
		if (iHealthDevicesManager.getInstance().getAm4Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getAm4Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("AM4").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBg5Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBg5Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BG5").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBg5sDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBg5sDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BG5S").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp3lDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp3lDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP3L").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp5Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp5Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP5").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp5sDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp5sDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP5S").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp7Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp7Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP7").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp7sDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp7sDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP7S").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp550BTDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp550BTDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("KN-550BT").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp723Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp723Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("KD-723").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp926Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp926Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("KD-926").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getKd5811btDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getKd5811btDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("KD-5811BT").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp300CvDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp300CvDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP-300CV").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getBp300ClDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBp300ClDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("BP-300CL").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getKn550LtDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getKn550LtDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("KN-550LT").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getHs2Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getHs2Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("HS2").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getHs3Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getHs3Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("HS3").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getHs4Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getHs4Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("HS4").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getHs4sDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getHs4sDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("HS4S").build());
			}
		}
		
		if (iHealthDevicesManager.getInstance().getPo3Devices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getPo3Devices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("PO3").build());
			}
		}

		if (iHealthDevicesManager.getInstance().getTS28BDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getTS28BDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("TS28B").build());
			}
		}

		if (iHealthDevicesManager.getInstance().getBTMDevices().size() > 0) {
			for (String mac : iHealthDevicesManager.getInstance().getBTMDevices()) {
				list.add(new DeviceInfo.DeviceInfoBuilder().mac(mac).type("FDIR-V3").build());
			}
		}
		
		return list;
	}
	
	/**
	 * 返回当前程序版本名
	 */
	private String getVersion() {
		// Falls back to "0.0.0" when the context's own package cannot be found.
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "0.0.0";
		}
	}

	/**
	 * 返回当前程序版本号
	 */
	private int getVersionCode() {
		// Falls back to 0 on lookup failure. The value comes from the context's package, never
		// from mCurrentPackage.
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Returns availMem in human-readable units with a suffix, formatted by
	 * Formatter.formatFileSize.
	 */
	private String getAvailMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.availMem);
	}
	
	/**
	 * BATTERY_PROPERTY_CAPACITY is the remaining charge in percent, returned as text such as "87".
	 */
	private String getBattery(Context context) {
		BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "";
	}

	/**
	 * Same lookup as getAvailMemory, but reports totalMem.
	 */
	private String getTotalMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		return Formatter.formatFileSize(context, mi.totalMem);
	}
	
	/**
	 * Returns the active network's type name, such as "WIFI" or "MOBILE". It returns "NA" when
	 * permission is missing, no network is active, or the lookup throws.
	 */
	private String getNetworkStatus(Context context) {
		 int access_network_state = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
			Log.v(TAG, "ACCESS_NETWORK_STATE = " + access_network_state);
			if (access_network_state != PackageManager.PERMISSION_GRANTED) {
				return NONE;
			}
		 String summary = null;
		try {
		    NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		    if (info == null) {
		    	return NONE;
            } else {
            	summary = info.getTypeName();
            }
		} catch (Exception e) {
			return NONE;
		}
		return summary;
	}
	
	/**
	 * The WifiManager is obtained from the application context. The result is WifiInfo.toString as
	 * is, or "NA" in the same three cases as getNetworkStatus.
	 */
	private String getWifiInfo(Context context) {
		int access_wifi_state = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
		Log.v(TAG, "ACCESS_WIFI_STATE = " + access_wifi_state);
		if (access_wifi_state != PackageManager.PERMISSION_GRANTED) {
			return NONE;
		}
		String summary = null;
		try {
			WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
	    	if (info == null) {
	    		return NONE;
	        } else {
	        	summary = info.toString();
	        }
		} catch (Exception e) {
			return NONE;
		}
		return summary;
	}
	
	/**
	 * Every caller has already checked that context is non-null. This method itself would fail on
	 * a null context.
	 */
	private synchronized SharedPreferences getSp() {
		return context.getSharedPreferences(SP_CONNECT_TIMES_FILE, Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Reads, increments and writes in one synchronized call, so concurrent calls on this instance
	 * cannot lose an increment. apply updates the in-memory value at once and writes to disk
	 * later.
	 */
	public synchronized void addSuccessTime(String mac, String type) {
		if (context == null) {
			return;
		}
		Editor editor = getSp().edit();
		editor.putLong(mac + type + SUCCESS_TIMES, getSp().getLong(mac + type + SUCCESS_TIMES, 0) + 1);
		editor.apply();
	}
	
	/**
	 * Same read-increment-apply pattern as addSuccessTime, on the failed_times key for this mac
	 * and type.
	 */
	public synchronized void addFailedTime(String mac, String type) {
		if (context == null) {
			return;
		}
		Editor editor = getSp().edit();
		editor.putLong(mac + type + FAILED_TIMES, getSp().getLong(mac + type + FAILED_TIMES, 0) + 1);
		editor.apply();
	}
	
	/**
	 * Same pattern again, on the retry_times key. A first call stores 1, because the missing value
	 * reads as 0.
	 */
	public synchronized void addRetryTime(String mac, String type) {
		if (context == null) {
			return;
		}
		Editor editor = getSp().edit();
		editor.putLong(mac + type + RETRY_TIMES, getSp().getLong(mac + type + RETRY_TIMES, 0) + 1);
		editor.apply();
	}
	
}
