package com.pribevan.mars.core.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.pribevan.mars.core.MarsMain;

/**
 * Material alert dialogs for the SDK. createAlert or createOnlyConfirmDialog starts an Alert,
 * its set*Button calls add the buttons, and show puts it on screen from the UI thread. The
 * dialogs cannot be cancelled, so every close goes through a button and reaches the event.
 */
public class UjMaterialAlertDialog {
	public enum ButtonType {
		Positive,
		Negative,
		Neutral
	}

	public interface AlertDialogEvent {
		void onClickEvent(ButtonType type);
	}

	private static UjMaterialAlertDialog instance = null;

	public static UjMaterialAlertDialog getInstance() {
		if (instance == null) {
			instance = new UjMaterialAlertDialog();
		}
		return instance;
	}

	public Alert createAlert(String title, String message, AlertDialogEvent event) {
		return new Alert(title, message, null, event);
	}

	/**
	 * themeName names a style resource, such as "MarsWidget.Light.Dialog.Danger"; an unknown
	 * name gives the default dialog theme.
	 */
	public Alert createAlert(String title, String message, String themeName, AlertDialogEvent event) {
		return new Alert(title, message, themeName, event);
	}

	/**
	 * A dialog with the single "UjAlertDialogConfirm" button, which reports Positive.
	 */
	public Alert createOnlyConfirmDialog(String title, String message, AlertDialogEvent event) {
		return new Alert(title, message, null, event).setPositiveButton(UjTools.GetStringResource("UjAlertDialogConfirm"));
	}

	public static class Alert {
		private final String title;
		private final String message;
		private final String themeName;
		private final AlertDialogEvent event;
		private String positiveText = null;
		private String negativeText = null;
		private String neutralText = null;

		private Alert(String title, String message, String themeName, AlertDialogEvent event) {
			this.title = title;
			this.message = message;
			this.themeName = themeName;
			this.event = event;
		}

		public Alert setPositiveButton(String text) {
			positiveText = text;
			return this;
		}

		public Alert setNegativeButton(String text) {
			negativeText = text;
			return this;
		}

		public Alert setNeutralButton(String text) {
			neutralText = text;
			return this;
		}

		public void show() {
			Activity activity = MarsMain.Instance().GetActivity();
			if (activity == null) {
				UjLog.LogErr("UjMaterialAlertDialog: no activity to show \"" + message + "\"");
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buildDialog().show();
				}
			});
		}

		private MaterialAlertDialogBuilder buildDialog() {
			Context context = MarsMain.Instance().GetContext();
			int themeId = 0;
			if (themeName != null && !themeName.equals("")) {
				themeId = context.getResources().getIdentifier(themeName, "style", context.getPackageName());
				if (themeId == 0) {
					UjLog.LogWarn("UjMaterialAlertDialog: style not found: " + themeName);
				}
			}

			MaterialAlertDialogBuilder builder = themeId != 0
					? new MaterialAlertDialogBuilder(context, themeId)
					: new MaterialAlertDialogBuilder(context);
			builder.setCancelable(false);
			if (title != null && !title.equals("")) {
				builder.setTitle(title);
			}
			builder.setMessage(message);
			if (positiveText != null) {
				builder.setPositiveButton(positiveText, listener(ButtonType.Positive));
			}
			if (negativeText != null) {
				builder.setNegativeButton(negativeText, listener(ButtonType.Negative));
			}
			if (neutralText != null) {
				builder.setNeutralButton(neutralText, listener(ButtonType.Neutral));
			}
			return builder;
		}

		private DialogInterface.OnClickListener listener(final ButtonType type) {
			return new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (event != null) {
						event.onClickEvent(type);
					}
				}
			};
		}
	}
}
