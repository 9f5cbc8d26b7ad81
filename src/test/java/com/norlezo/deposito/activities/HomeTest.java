package com.norlezo.deposito.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Shared setup of the home, drawer and message tests: a logged-in user on a freshly loaded home screen. */
public abstract class HomeTest extends AppTest {

    /** A fresh install: no reference data cached by an earlier test (the singletons and preferences outlive it). */
    @Before
    public void noCachedData() {
        UserController.getInstance().clearCacheData();
        OrderController.getInstance().clearCacheData();
        PaymentController.getInstance().clearCacheData();
        StorageHelper.getInstance().remove("KEY_LAST_CONFIG");
    }

    /** Logs in and opens home as the login screen does (no extras), until its blocking progress closes. */
    protected ADMainActivity openHome(String user, String password) {
        login(user, password);
        return openHome();
    }

    /** Opens home again (nav_home, a later start): it now builds from the reference data the first one cached. */
    protected ADMainActivity openHome() {
        ADMainActivity home = start(ADMainActivity.class, null);
        waitFor(() -> home.mLoading != null && !home.mLoading.isShowing());
        return home;
    }

    /** The shown dialog of that type, if any, after the 300 ms the screens wait before showing a list popup. */
    protected static <T extends Dialog> T shown(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (type.isInstance(dialog) && dialog.isShowing()) found = type.cast(dialog);
        return found;
    }

    /** Waits for a dialog of that type to show. */
    protected static <T extends Dialog> T waitShown(Class<T> type) {
        waitFor(() -> shown(type) != null);
        return shown(type);
    }

    /** Text of the latest toast, plain or the app's top toast (a TextView). */
    protected static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }
}
