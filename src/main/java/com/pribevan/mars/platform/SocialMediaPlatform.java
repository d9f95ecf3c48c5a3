/*
 * Starts photo shares to social apps and to the system chooser, opens configured fan-page links,
 * and passes share results back to a listener that the host supplies. Each share method moves to
 * the UI thread and launches PlatformProxyActivity with a bundle that names the target, the image
 * source and a protocol number. The byte-array variants keep the image in the static
 * SharePhotoData field rather than in the bundle. Results come back as string ids through
 * DoMessageProcess, which looks up a handler the constructor found by reflection; each handler
 * calls the static Callback, or logs an error when Callback is unset.
 */
package com.pribevan.mars.platform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.socialmedia.LinkItem;
import com.pribevan.mars.core.socialmedia.SocialMediaManager;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/* Dispatches share photo messages by id to the MsgProcess* handlers, which forward them to Callback. */
public class SocialMediaPlatform {
	/**
	 * The host implements this and stores it in Callback; each method receives the message array
	 * given to DoMessageProcess, unchanged.
	 */
	public interface MessageProcess {
		void doCallbackSharePhotoOnCancel(String[] message);
		void doCallbackSharePhotoOnError(String[] message);
		void doCallbackSharePhotoOnSend(String[] message);
		void doCallbackSharePhotoOnSuccess(String[] message);
	}
	/**
	 * Maps a result id string to its public handler method; the constructor fills it once and
	 * later code only reads it.
	 */
	private Map<String, Method> methods = Collections.synchronizedMap(new HashMap<String, Method>());
	/**
	 * Request code for the store-listing launch; every share launch that asks for a result uses 9
	 * instead.
	 */
	public final static int INSTALL_APPLICATION = 0;
	/**
	 * Protocol numbers go into the proxy bundle under "protocol"; CHOOSER_SHAREPHOTO is also the
	 * request code for every startActivityForResult share launch in this class.
	 */
	public final static int INSTAGRAM_SHAREPHOTO = 1;
	public final static int FACEBOOK_SHAREPHOTO = 2;
	public final static int TWITTER_SHAREPHOTO = 3;
	public final static int LINE_SHAREPHOTO = 4;
	public final static int CHOOSER_SHAREPHOTO = 9;
	public static String Choosed_SNS = "None";
	public static String SharePhoto_API = "SharePhoto";
	/**
	 * Result ids that serve as map keys. The constructor reads them when it runs, so reassigning
	 * these fields afterwards does not change which id reaches which handler.
	 */
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG = "1";
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG = "2";
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG = "3";
	public static String PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG = "4";

	/**
	 * Opens the store page for the given package name through a market: URI; the new-task flag
	 * lets it start outside the current task.
	 */
	public static void InstallApplication(String appName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("market://details?id=" + appName));
		MarsMain.Instance().GetActivity().startActivityForResult(intent, INSTALL_APPLICATION);
	}

	/**
	 * Creates the shared instance on the first call. DoMessageProcess always dispatches to this
	 * instance, even though the public constructor allows other instances to exist.
	 */
	public static SocialMediaPlatform Instance() {
	        if (instance == null) {
			instance = new SocialMediaPlatform();
		}
		return instance;
	}

	/**
	 * Looks the link up by key in SocialMediaManager; returns false when no link is configured,
	 * and true once openLink has been called.
	 */
	public static boolean OpenFacebookFanPage() {
		LinkItem item = SocialMediaManager.getInstance().findLink("Facebook");
		if (item != null) {
			SocialMediaManager.openLink(item);
			return true;
		}
		return false;
	}

	/**
	 * Same lookup, using the "NaverCafe" key.
	 */
	public static boolean OpenNaverCafeFanPage() {
		LinkItem item = SocialMediaManager.getInstance().findLink("NaverCafe");
		if (item != null) {
			SocialMediaManager.openLink(item);
			return true;
		}
		return false;
	}

	public static boolean OpenTwitterFanPage() {
		LinkItem item = SocialMediaManager.getInstance().findLink("Twitter");
		if (item != null) {
			SocialMediaManager.openLink(item);
			return true;
		}
                return false;
	}

	/**
	 * Holds the image bytes for the latest byte-array share. Each call overwrites it before
	 * posting the launch, and the bundle's imgPath carries only the fixed name "SharePhotoData",
	 * not the bytes.
	 */
	public static byte[] SharePhotoData;

	/**
	 * Treats the package as installed unless getApplicationInfo throws NameNotFoundException; for
	 * example, a device without com.twitter.android gives false.
	 */
	public static boolean VerificateApp(String appName) {
		boolean isInstall = true;
		try	{
			PackageManager packageManager = MarsMain.Instance().GetActivity().getPackageManager();
			packageManager.getApplicationInfo(appName, 0);
		}catch(PackageManager.NameNotFoundException e)	{
 		        isInstall = false;
		}
		return isInstall;
	}

	public static MessageProcess Callback;

	/**
	 * Each MsgProcess* handler is reached by reflection, so it must stay public and keep a single
	 * String[] parameter, or getMethod in the constructor will not find it. When Callback is null
	 * the message is logged and dropped rather than thrown.
	 */
	public void MsgProcessOnCancel(String[] message) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnCancel");
		}
		else {
			Callback.doCallbackSharePhotoOnCancel(message);
		}
	}

	public void MsgProcessOnError(String[] message) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnError");
		}
		else {
			Callback.doCallbackSharePhotoOnError(message);
		}
	}

	public void MsgProcessOnSend(String[] message) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnSend");
		}
		else {
			Callback.doCallbackSharePhotoOnSend(message);
		}
	}

	public void MsgProcessOnSuccess(String[] message) {
		if (Callback == null) {
			UjLog.LogErr("[Interface not implement exception] Please implement an instance for SocialMediaPlatform.Callback doCallbackOnSuccess");
		}
		else {
			Callback.doCallbackSharePhotoOnSuccess(message);
		}
	}
	
	private static SocialMediaPlatform instance;

	/**
	 * Registers the four handlers under their ids. All four lookups share one try block, so if one
	 * name fails to resolve, the remaining puts are skipped and those ids later meet a null lookup
	 * in DoMessageProcess.
	 */
	public SocialMediaPlatform() {
		try {
			methods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONSUCCESS_MSG, this.getClass().getMethod("MsgProcessOnSuccess", new Class[] {String[].class}));
			methods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONCANCEL_MSG, this.getClass().getMethod("MsgProcessOnCancel", new Class[] {String[].class}));
			methods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONERROR_MSG, this.getClass().getMethod("MsgProcessOnError", new Class[] {String[].class}));
			methods.put(PLATFORM_CALLBACK_SHAREPHOTO_ONSEND_MSG, this.getClass().getMethod("MsgProcessOnSend", new Class[] {String[].class}));
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets SharePhotoData on the calling thread before posting, so the field is already filled
	 * when the runnable builds the intent; appPackage holds "Chooser" instead of a package name.
	 */
	public void SharePhotoToChooser(final byte[] data) {
		SharePhotoData = data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "Chooser");
				bundle.putString("imgPath", "SharePhotoData");
				bundle.putInt("protocol", CHOOSER_SHAREPHOTO);
				proxyIntent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
			}
		});
	}

	/**
	 * The bytes are stored and the proxy launched only when Facebook is installed; otherwise the
	 * store page opens and the bytes are not kept.
	 */
	public void SharePhotoToFacebook(byte[] data) {
		final String appName = "com.facebook.katana";
		if (VerificateApp(appName) == false) {
			InstallApplication(appName);
		} else {
			SharePhotoData = data;
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appPackage", appName);
					bundle.putString("imgPath", "SharePhotoData");
					bundle.putInt("protocol", FACEBOOK_SHAREPHOTO);
					proxyIntent.putExtras(bundle);
					// The request code is CHOOSER_SHAREPHOTO, not FACEBOOK_SHAREPHOTO; only the
					// protocol extra tells the targets apart.
					MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
				}
			});
		}
	}

	/**
	 * This path variant has no install check and uses plain startActivity, so the calling activity
	 * gets no onActivityResult for this launch; imgPath carries the caller's path as given.
	 */
	public void SharePhotoToInstagram(final String path) {
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "com.instagram.android");
				bundle.putString("imgPath", path);
				bundle.putInt("protocol", INSTAGRAM_SHAREPHOTO);
				proxyIntent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivity(proxyIntent);
			}
		});
	}

	/**
	 * Same install-check flow as Facebook, using the Line package and the LINE_SHAREPHOTO
	 * protocol.
	 */
	public void SharePhotoToLine(byte[] data) {
		final String appName = "jp.naver.line.android";
		if (VerificateApp(appName) == false) {
			InstallApplication(appName);
		} else {
			SharePhotoData = data;
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appPackage", appName);
					bundle.putString("imgPath", "SharePhotoData");
					bundle.putInt("protocol", LINE_SHAREPHOTO);
					proxyIntent.putExtras(bundle);
					MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
				}
			});
		}
	}

	/**
	 * Same flow again, using the Twitter package and the TWITTER_SHAREPHOTO protocol.
	 */
	public void SharePhotoToTwitter(byte[] data) {
		final String appName = "com.twitter.android";
		if (VerificateApp(appName) == false) {
			InstallApplication(appName);
		} else {
			SharePhotoData = data;
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appPackage", appName);
					bundle.putString("imgPath", "SharePhotoData");
					bundle.putInt("protocol", TWITTER_SHAREPHOTO);
					proxyIntent.putExtras(bundle);
					MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
				}
			});
		}
	}

	/**
	 * An unknown id finds no method. The resulting NullPointerException is caught and printed
	 * like any invoke failure, so the message is dropped.
	 */
	public void DoMessageProcess(String msgID, String[] message) {
		try {
			// The handler runs on Instance(), not on this object. The array is wrapped in Object[]
			// so that invoke passes it as the single String[] argument instead of spreading it as
			// varargs. Exceptions thrown inside a handler arrive as InvocationTargetException and
			// are printed as well.
			methods.get(msgID).invoke(SocialMediaPlatform.Instance(), new Object[] { message });
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the path overload of SharePhotoToInstagram, this byte overload checks that the app is
	 * installed and starts the proxy for a result.
	 */
	public void SharePhotoToInstagram(byte[] data) {
		final String appName = "com.instagram.android";
		if (VerificateApp(appName) == false) {
			InstallApplication(appName);
		} else {
			SharePhotoData = data;
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appPackage", appName);
					bundle.putString("imgPath", "SharePhotoData");
					bundle.putInt("protocol", INSTAGRAM_SHAREPHOTO);
					proxyIntent.putExtras(bundle);
					MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
				}
			});
		}
	}

	/**
	 * Also puts excludeList into the bundle; a null list is stored as a null extra.
	 */
	public void SharePhotoToChooser(final byte[] data, final String[] excludeList) {
		SharePhotoData = data;
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "Chooser");
				bundle.putString("imgPath", "SharePhotoData");
				bundle.putInt("protocol", CHOOSER_SHAREPHOTO);
				bundle.putStringArray("excludeList", excludeList);
				proxyIntent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
			}
		});
	}

	/**
	 * The path overloads leave SharePhotoData untouched and put the path itself in imgPath.
	 */
	public void SharePhotoToChooser(final String path) {
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "Chooser");
				bundle.putString("imgPath", path);
				bundle.putInt("protocol", CHOOSER_SHAREPHOTO);
				proxyIntent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
			}
		});
	}

	public void SharePhotoToChooser(final String path, final String[] excludeList) {
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			public void run() {
				Intent proxyIntent = new Intent(MarsMain.Instance().GetContext(), PlatformProxyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("appPackage", "Chooser");
				bundle.putString("imgPath", path);
				bundle.putInt("protocol", CHOOSER_SHAREPHOTO);
				bundle.putStringArray("excludeList", excludeList);
				proxyIntent.putExtras(bundle);
				MarsMain.Instance().GetActivity().startActivityForResult(proxyIntent, CHOOSER_SHAREPHOTO);
			}
		});
	}
}
