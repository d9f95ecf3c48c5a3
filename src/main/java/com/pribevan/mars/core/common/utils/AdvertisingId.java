/*
 * Keeps the device's advertising ID in LocalStorage under "mars_aaid" and, when
 * MarsDefine.USE_SYSTEM_DATA is on, mirrors it to SystemSettings under "SYS_mars_aaid". The
 * singleton's constructor either fills the local copy from the system copy or starts
 * AdvertisingIdTask. That task queries Google Play services on a pool thread and writes a
 * non-empty ID back in onPostExecute. getAdvertisingId reads LocalStorage, so it returns "" until
 * a value has been stored. refresh wipes both copies and fetches again, while synchronize
 * reconciles the two copies and prefers the system one.
 */
package com.pribevan.mars.core.common.utils;

import android.Manifest;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.PermissionManager;
import com.pribevan.mars.core.common.SystemSettings;

import java.io.IOException;

public class AdvertisingId {
	private static AdvertisingId instance = null;
	private String advertisingId = "";
	private boolean trackingAllowed = false;

	/**
	 * These are the permissions that refresh and synchronize check before touching SystemSettings;
	 * the array is empty when MarsDefine.ENABLE_EXTERNAL_STORAGES is off.
	 */
	private static String[] storagePermissions = MarsDefine.ENABLE_EXTERNAL_STORAGES ? new String[] {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
			} : new String[] {};

	public AdvertisingId() {
		// 本地資料不存在的狀況下
		if (LocalStorage.getInstance().getString("mars_aaid", "").equals("")) {
			// 如果要同步系統儲存的資料，且系統儲存的資料存在
			if (MarsDefine.USE_SYSTEM_DATA && !SystemSettings.getInstance().getValue("SYS_mars_aaid").equals("")) {
				// 直接把系統內容更新本地快取
				LocalStorage.getInstance().putString("mars_aaid", SystemSettings.getInstance().getValue("SYS_mars_aaid"));
				trackingAllowed = true;
			}
			else {
				// 否則就實際去問 aaid
				new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else {
			// an id is only stored while tracking is allowed
			trackingAllowed = true;
		}
	}

	/**
	 * Drops the singleton so the next getInstance builds a fresh object. Only if storage
	 * permissions are granted does it clear both stored copies and query again; without permission
	 * the stored ID is kept.
	 */
	public void refresh() {
		advertisingId = "";
		instance = null;

		boolean isGranted = PermissionManager.Instance().CheckPermissions(storagePermissions);
		if(!isGranted) {
			return;
		}

		SystemSettings.getInstance().setValue("SYS_mars_aaid", "");
		LocalStorage.getInstance().putString("mars_aaid","");
		new AdvertisingIdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public boolean isTrackingAllowed() {
		return trackingAllowed;
	}

	/**
	 * 同步本地與系統儲存的 AAID
	 */
	public void synchronize() {
		// 假如有開啟同步
		if (!MarsDefine.USE_SYSTEM_DATA) {
			return;
		}

		boolean isGranted = PermissionManager.Instance().CheckPermissions(storagePermissions);
		if(!isGranted) {
			return;
		}

		// 1. 系統有資料且與本地不同，以系統資料更新本地
		if (!SystemSettings.getInstance().getValue("SYS_mars_aaid").equals("")) {
			// The system copy wins, and the local copy is overwritten only when the two differ.
			if (!LocalStorage.getInstance().getString("mars_aaid", "").equals(SystemSettings.getInstance().getValue("SYS_mars_aaid"))) {
				LocalStorage.getInstance().putString("mars_aaid", SystemSettings.getInstance().getValue("SYS_mars_aaid"));
			}
		}
		// 2. 本地有資料，外部儲存沒資料，答案以本地資料為準，而且儲存一份到外部儲存
		else {
			if (SystemSettings.getInstance().getValue("SYS_mars_aaid").equals("") && !LocalStorage.getInstance().getString("mars_aaid", "").equals("")) {
				SystemSettings.getInstance().setValue("SYS_mars_aaid", LocalStorage.getInstance().getString("mars_aaid", ""));
			}
		}
	}

	/**
	 * 單例模式
	 * 
	 * @return 單例模式對象
	 */
	public static AdvertisingId getInstance() {
		if (instance == null) {
			instance = new AdvertisingId();
		}
		return instance;
	}

	public String getAdvertisingId() {
		return LocalStorage.getInstance().getString("mars_aaid", "");
	}

	/**
	 * 取得 AAID 的 AsyncTask
	 */
	private class AdvertisingIdTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MarsMain.Instance().GetContext());
				// With ad tracking limited, no ID is stored and the singleton is dropped, so the
				// next getInstance repeats the lookup unless LocalStorage already holds an ID.
				if (adInfo.isLimitAdTrackingEnabled()) {
					advertisingId = "";
					trackingAllowed = false;
					instance = null;
					return "";
				}
				trackingAllowed = true;
			} catch (IOException e) {
				// Every failure returns "", which onPostExecute ignores, and leaves
				// trackingAllowed as it was.
				e.printStackTrace();
				return "";
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
				return "";
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
				return "";
			}
			catch (Exception e) {
				e.printStackTrace();
				return "";
			}

			return adInfo.getId();
		}

		@Override
		protected void onPostExecute(String aaId) {
			// Runs on the main thread; an empty result keeps whatever LocalStorage already holds.
			if (aaId.equals("")) {
				return;
			}

			advertisingId = aaId;
			LocalStorage.getInstance().putString("mars_aaid", advertisingId);
		}
	}
}
