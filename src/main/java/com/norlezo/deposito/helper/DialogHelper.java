package com.norlezo.deposito.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.AlertType;

/**
 * The app's messages: top toasts coloured by AlertType, plain AlertDialogs (OK, retry,
 * confirmation, update prompt), snackbars and centred PopupWindows. The methods that show
 * something go through runOnUiThread, so REST callbacks may call them from OkHttp threads.
 */
public class DialogHelper {

    /**
     * The update prompt's "update" button.
     */
    public interface UpdateListener {
        void onUpdateClick();
    }

    // TOASTS

    public static void showTopToast(Activity activity, String message, int alertType) {
        activity.runOnUiThread(() -> buildTopToast(activity, message, alertType, Toast.LENGTH_SHORT).show());
    }

    public static void showLongTopToast(Activity activity, String message, int alertType) {
        activity.runOnUiThread(() -> buildTopToast(activity, message, alertType, Toast.LENGTH_LONG).show());
    }

    /**
     * Returns the toast without showing it; the caller shows it and may check getView().isShown().
     * Toasts only last SHORT (about 2 s) or LONG, so the duration picks the nearest of the two.
     */
    public static Toast showCustomTopToast(Activity activity, String message, int alertType, long durationMillis) {
        int length = durationMillis <= 2000L ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
        return buildTopToast(activity, message, alertType, length);
    }

    /**
     * A bottom toast on a background of the given colour.
     */
    public static void showToast(Activity activity, String message, int backgroundColor) {
        activity.runOnUiThread(() -> {
            Toast toast = new Toast(activity.getApplicationContext());
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(buildToastView(activity, message, backgroundColor));
            toast.show();
        });
    }

    private static Toast buildTopToast(Activity activity, String message, int alertType, int length) {
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(length);
        toast.setView(buildToastView(activity, message, activity.getResources().getColor(colorFor(alertType))));
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, dp(activity, 56));
        return toast;
    }

    private static TextView buildToastView(Activity activity, String message, int backgroundColor) {
        TextView view = new TextView(activity);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(dp(activity, 6));
        view.setBackground(background);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        int padding = dp(activity, 14);
        view.setPadding(padding, padding, padding, padding);
        view.setText(message);
        return view;
    }

    private static int colorFor(int alertType) {
        if (alertType == AlertType.ErrorType.getValue()) {
            return R.color.dialog_helper_error;
        } else if (alertType == AlertType.SuccessType.getValue()) {
            return R.color.dialog_helper_success;
        } else if (alertType == AlertType.WarningType.getValue()) {
            return R.color.dialog_helper_warning;
        }
        return R.color.dialog_helper_info;
    }

    private static int dp(Activity activity, int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    // DIALOGS

    /**
     * A message with an OK button that only closes it.
     */
    public static void showOkMessage(Activity activity, String message) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        });
    }

    /**
     * A message without buttons; a touch outside or back closes it.
     */
    public static void showSimpleMessage(Activity activity, String message) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        });
    }

    /**
     * Shown when a request failed: "retry" runs the listener (which repeats the request),
     * "cancel" only closes the dialog.
     */
    public static void reintentar(Activity activity, View.OnClickListener retryListener) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dialog_helper_retry_title)
                    .setMessage(R.string.dialog_helper_retry_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dialog_helper_retry, clickOf(retryListener))
                    .setNegativeButton(R.string.cancelar, null)
                    .show();
        });
    }

    /**
     * Confirmation with two buttons; a null listener only closes the dialog.
     */
    public static void createConfirmationMessage(Activity activity, String title, String message,
                                                 String yesText, String noText,
                                                 View.OnClickListener yesListener,
                                                 View.OnClickListener noListener) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(yesText, clickOf(yesListener))
                    .setNegativeButton(noText, clickOf(noListener))
                    .show();
        });
    }

    /**
     * Confirmation whose "yes" button is drawn in yesColor and "no" button in noColor; "no" only
     * closes the dialog.
     */
    public static void createConfirmationMessage(Activity activity, String title, String message,
                                                 String yesText, String noText,
                                                 View.OnClickListener yesListener,
                                                 int yesColor, int noColor) {
        activity.runOnUiThread(() -> {
            if (activity.isFinishing()) return;
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(yesText, clickOf(yesListener))
                    .setNegativeButton(noText, null)
                    .show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(yesColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(noColor);
        });
    }

    /**
     * The new-version prompt, built but not shown (the caller keeps it in
     * AppController.mAlertVersionDialog and shows it). It cannot be cancelled: the user picks
     * "update" (updateListener) or "cancel" (cancelListener).
     */
    public static AlertDialog createUpdateAppConfirmationDialog(Activity activity, String title, String message,
                                                                String updateText,
                                                                View.OnClickListener updateListener,
                                                                View.OnClickListener cancelListener) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(updateText, clickOf(updateListener))
                .setNegativeButton(R.string.cancelar, clickOf(cancelListener))
                .create();
    }

    public static AlertDialog createUpdateAppConfirmationDialog(Activity activity, String title, String message,
                                                                String updateText,
                                                                UpdateListener updateListener,
                                                                View.OnClickListener cancelListener) {
        return createUpdateAppConfirmationDialog(activity, title, message, updateText,
                view -> {
                    if (updateListener != null) updateListener.onUpdateClick();
                }, cancelListener);
    }

    // Forwards an AlertDialog button click to a View listener, passing the button pressed.
    private static DialogInterface.OnClickListener clickOf(View.OnClickListener listener) {
        if (listener == null) return null;
        return (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which));
    }

    // SNACKBAR AND POPUPS

    public static Snackbar buildSnackbar(View view, String message, String actionText, int duration,
                                         View.OnClickListener actionListener) {
        return Snackbar.make(view, message, duration).setAction(actionText, actionListener);
    }

    /**
     * A centred popup for the given content: it takes focus, and a touch outside or back closes it.
     */
    public static PopupWindow createPopup(View content) {
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setElevation(20);
        return popupWindow;
    }

    /**
     * A full-screen popup (the wait overlay) that a touch cannot close; it swallows the touches
     * meant for the screen below.
     */
    public static PopupWindow createPopupNotClickeable(View content) {
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        return popupWindow;
    }
}
