/*
 * Shows a full-screen, non-cancelable wait dialog that blocks touches on the activity while one or
 * more callers are waiting. ShowProgressWithMessage pushes the caller's class and method onto
 * callStack, restarts the timeout and shows the primary dialog. Dismiss pops one entry and, once
 * the stack is empty, schedules dismissAll after a clamped delay. dismissAll runs from either
 * timer on the executor thread; it shuts the executor down, clears the stack, restores touches and
 * hides both dialogs. Two identical dialogs are kept so CheckCurrentProgress can swap which one is
 * showing.
 */
package com.pribevan.mars.core.common.utils;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.net.NetworkDefineBase;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class WaitProgressManager {
	private String message = "";
	private View primaryView = null;
	private Dialog primaryDialog = null;
	private TextView primaryMessageView = null;

	private ScheduledExecutorService executor = null;
	private ScheduledFuture<?> delayedDismissTask = null;
	private ScheduledFuture<?> timeoutTask = null;
	private ArrayList<String> callStack = new ArrayList<String>();

	private View secondaryView = null;
	private Dialog secondaryDialog = null;
	private TextView secondaryMessageView  = null;

	private static WaitProgressManager instance = null;

	WaitProgressManager() {
		// The layout is looked up by name at runtime, and each dialog gets its own inflated copy
		// because a view can have only one parent.
		primaryView = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog", "layout", MarsMain.Instance().GetContext().getPackageName()), null);
		primaryMessageView = (TextView) primaryView.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
		primaryView.setFocusable(false);
		primaryView.setFocusableInTouchMode(false);

		secondaryView = MarsMain.Instance().LayoutInflater().inflate(MarsMain.Instance().GetContext().getResources().getIdentifier("uj_wait_dialog", "layout", MarsMain.Instance().GetContext().getPackageName()), null);
		secondaryMessageView = (TextView) secondaryView.findViewById(UjTools.GetResourceId("id", "wait_progress_message"));
		secondaryView.setFocusable(false);
		secondaryView.setFocusableInTouchMode(false);

		// Dialogs are created on the UI thread, so both dialog fields stay null until this
		// runnable has run.
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				primaryDialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				primaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				primaryDialog.setContentView(primaryView);
				primaryDialog.setCancelable(false);
				primaryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// The semi-transparent black background (alpha 0xCC) dims the activity behind. The
				// dialog copies the activity's system UI visibility so the bars stay as they are,
				// and FLAG_NOT_FOCUSABLE leaves input focus with the activity.
				primaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
				primaryDialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
				primaryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
					primaryDialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				}

				secondaryDialog = new Dialog(MarsMain.Instance().GetContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				secondaryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				secondaryDialog.setContentView(secondaryView);
				secondaryDialog.setCancelable(false);
				secondaryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				secondaryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xCC000000));
				secondaryDialog.getWindow().getDecorView().setSystemUiVisibility(MarsMain.Instance().GetActivity().getWindow().getDecorView().getSystemUiVisibility());
				secondaryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
					secondaryDialog.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				}
			}
		});
	}

	public static WaitProgressManager Instance()
	{
		if(instance == null)
		{
			instance = new WaitProgressManager();
		}
		return instance;
	}

	public void CheckCurrentProgress() {
		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null executor means no progress is active or pending, so there is nothing to
				// swap.
				if(executor == null) {
					return;
				}
				if(primaryDialog.isShowing()) {
					primaryDialog.dismiss();
					secondaryDialog.show();
				}
				else if(secondaryDialog.isShowing()) {
					secondaryDialog.dismiss();
					primaryDialog.show();
				}
			}
		});
	}

	// Dismiss, ShowProgressWithMessage and dismissAll (run by the timers on their own thread) share
	// callStack and executor, so they take turns.
	public synchronized void Dismiss(int delay) {
		if(callStack.size() <= 0)
			return;

		// Entries are popped by count, not matched by caller: any Dismiss removes the most recent
		// entry.
		callStack.remove(callStack.size() - 1);

		// Other callers are still waiting, so a pending delayed dismiss is cancelled and the
		// dialog stays up.
		if(callStack.size() > 0 ) {
			if(delayedDismissTask != null && !delayedDismissTask.isDone()) {
				delayedDismissTask.cancel(true);
			}
		}
		else {
			scheduleTimeout(false);

			if(delay < 500) delay = 500; // 至少要延遲 500ms 才能關閉 Progress
			else if(delay > NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT) delay = NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT; // 至多延遲 timeout 時間

			// The executor is non-null here because the stack was non-empty:
			// ShowProgressWithMessage creates the executor when pushing, and dismissAll clears
			// both together. Example: Dismiss(0) hides the dialog after 500 ms.
			delayedDismissTask = executor.schedule(new Runnable() {
				@Override
				public void run() {
					WaitProgressManager.Instance().dismissAll();
				}
			}, delay, TimeUnit.MILLISECONDS);
		}

		UjLog.LogWarn("call stack list count = " + callStack.size());
	}

	public synchronized void ShowProgressWithMessage(String msg) {
		// Finds this method's own frame in the current stack trace; the next frame is the caller,
		// so the entry reads like SomeClass.someMethod.
		for(int i=0; i<Thread.currentThread().getStackTrace().length; i++) {
			if(Thread.currentThread().getStackTrace()[i].getMethodName().equals("ShowProgressWithMessage")) {
				callStack.add(Thread.currentThread().getStackTrace()[i+1].getClassName() + "." + Thread.currentThread().getStackTrace()[i+1].getMethodName());
				break;
			}
		}

		// The message is kept in a field so the UI runnable shows the latest one even when several
		// shows are queued.
		message = msg;
		// Restarts the full timeout window on every show. It also cancels a pending delayed
		// dismiss, so a new request that arrives during the grace delay keeps the dialog up.
		scheduleTimeout(true);
		if(delayedDismissTask != null && !delayedDismissTask.isDone()) {
			delayedDismissTask.cancel(true);
		}

		if(executor == null) {
			executor = Executors.newScheduledThreadPool(2);
		}

		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Blocks touches on the activity window until dismissAll clears the flag.
				MarsMain.Instance().GetActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				if(primaryMessageView != null) {
					primaryMessageView.setText(message);
				}
				if(secondaryMessageView != null) {
					secondaryMessageView.setText(message);
				}

				if(!primaryDialog.isShowing() && !secondaryDialog.isShowing()) {
					primaryDialog.show();
				}
			}
		});

	}

	private synchronized void dismissAll() {
		if(executor != null) {
			// Nulling the executor makes the next show create a new pool and turns
			// CheckCurrentProgress into a no-op.
			executor.shutdown();
			executor = null;
		}
		// Logs any callers that had not dismissed, e.g. when the timeout ends the wait.
		for(int i=0; i<callStack.size(); i++) {
			UjLog.LogWarn("pop " + callStack.get(i));
		}
		callStack.clear();

		MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MarsMain.Instance().GetActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		});

		if(primaryDialog != null && primaryDialog.isShowing()) {
			primaryDialog.dismiss();
		}
		if(secondaryDialog != null && secondaryDialog.isShowing()) {
			secondaryDialog.dismiss();
		}
	}

	/**
	 * enable=false only cancels a pending timeout. enable=true replaces any earlier timeout, so
	 * the dialog closes NETWORK_UJMSDK_REQUEST_TIMEOUT ms after the latest show, whatever
	 * callStack holds.
	 */
	private void scheduleTimeout(boolean enable) {
		if(!enable) {
			if(!(timeoutTask == null || timeoutTask.isDone())) {
				timeoutTask.cancel(true);
			}
			return;
		}

		if(executor == null) {
			executor = Executors.newScheduledThreadPool(2);
		}
		if(timeoutTask != null) {
			timeoutTask.cancel(true);
		}

		timeoutTask = executor.schedule(new Runnable() {
			@Override
			public void run() {
				WaitProgressManager.Instance().dismissAll();
			}
		}, NetworkDefineBase.NETWORK_UJMSDK_REQUEST_TIMEOUT, TimeUnit.MILLISECONDS); // 當時間超過 timeout 後，自動關閉 progress

	}

}
