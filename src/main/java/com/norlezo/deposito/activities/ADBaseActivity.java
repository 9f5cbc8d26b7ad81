/*
 * Provides the base activity that the app's screens extend. It wires the navigation drawer and
 * routes its menu items, shows wait overlays and a startup progress dialog, keeps the notification
 * and message badges current, logs the session back in and builds the home counters and order
 * lists. Most data actions follow one path: show the wait overlay, call a controller with an
 * SMResponse callback, switch to the UI thread, hide the overlay, call reLogin when checkErrors
 * finds an authentication error, otherwise pack the result into a Bundle and open a screen through
 * IntentHelper, and on an IOException offer DialogHelper.reintentar with the same call. Screens
 * share state through public fields such as mFrameWait, mPopupWindow, the readiness flags and the
 * build flags. Receivers are registered in onStart and unregistered in onStop, and onResume binds
 * mFrameWait and the drawer toggle.
 */
package com.norlezo.deposito.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.DeliveryAdapter;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PendingDeliveryListener;
import com.norlezo.deposito.model.MessageType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.DeliveryCount;
import com.norlezo.deposito.model.entity.EstadoCuenta;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.model.rest.CustomResponseInterceptor;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.PopupMessages;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.rest.core.SMResponse;
import java.io.IOException;
import android.view.KeyEvent;
import androidx.core.view.GravityCompat;
import com.google.gson.Gson;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.api.response.ImportacionesResponse;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.ProductosResponse;
import com.norlezo.deposito.api.response.RecibosResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.api.response.StockResponse;
import com.norlezo.deposito.api.response.UsuarioResponse;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.entity.Api;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.api.response.EnviarMensajeResponse;
import com.norlezo.deposito.api.response.NotificacionLeidaResponse;
import com.norlezo.deposito.api.response.NotificacionesResponse;
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.entity.Notificacion;
import com.norlezo.deposito.model.entity.Stock;
import com.norlezo.deposito.view.PopupMessageDetail;
import java.util.Map;
import java.util.Objects;
import me.leolin.shortcutbadger.ShortcutBadger;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.snackbar.Snackbar;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.MensajeLeidoResponse;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.model.MessageBoxType;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.OCRInfo;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.ProgressRequestBody;
import com.norlezo.deposito.view.PopUpServerSelect;
import com.norlezo.deposito.view.PopupSpinner;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.norlezo.deposito.api.response.ChequesResponse;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.CotizacionDolarResponse;
import com.norlezo.deposito.model.entity.Importacion;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.widget.CheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.api.response.StockCuadroResponse;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Producto;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.TableRow;
import com.norlezo.deposito.api.response.ClienteEstadoEntregaResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.view.PopupConfirmOrder;
import com.norlezo.deposito.view.PopupNotes;

/**
 * Base activity: shared state plus the startup, navigation drawer, permission,
 * scanner and app-update helpers.
 */
public class ADBaseActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Request code used by both havePermission and checkAndRequestPermissions, so a
     * permission-result handler cannot tell the two requests apart by this code alone.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Snapshot of the logged-in user taken once in onCreate. shouldLogin and the drawer header
     * read this copy, while the request methods fetch the user again from UserController on every
     * call.
     */
    public User mUser;
    /**
     * Assigned in setupNavigationDrawer. showHideOptionMenu does nothing while it is still null,
     * so menu changes made before the drawer is set up are skipped.
     */
    public NavigationView mNavigationView;
    /**
     * Request code loadPDF passes to startActivityForResult, so the picked PDF is delivered to the
     * result callback under this value.
     */
    public static final int ACTION_OPEN_PDF = 100;
    /**
     * The counts last shown in the main grid. showDeliveryModeGrid reads them back to redraw that
     * grid with no selection after a mode tile is tapped.
     */
    private List<DeliveryCount> mDeliveryCounts;
    /**
     * The counts last shown in the delivery-mode grid. showRecycler uses them to redraw the mode
     * grid when a main tile is tapped.
     */
    private List<DeliveryCount> mDeliveryModeCounts;
    /**
     * A single adapter field shared by both grids: whichever of showRecycler or
     * showDeliveryModeGrid ran last owns it, and the other grid keeps its own adapter through its
     * RecyclerView.
     */
    private DeliveryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mDeliveryModeRecycler;
    /**
     * The image files to upload. sendPayment replaces the list on each new photo, and postImage
     * reads it on every attempt, so a retry sends the same files again.
     */
    private List<File> mFiles;

    /**
     * Set by showDeliveryOrderList. checkIfFullBuilt hides the wait overlay only once this is
     * true.
     */
    public boolean mDeliveryBuilt;
    public boolean mArmedBuilt;
    public boolean mCashBuilt;
    /**
     * Set to true by buildHome on phones. While true, checkIfFullBuilt also waits for mArmedBuilt
     * before hiding the overlay.
     */
    public boolean mShouldArmedBuild;
    public boolean mShouldCashBuild;
    /**
     * Containers of the home order lists. showOrderList hides every entry whose id differs from
     * the one being filled, so a subclass must fill this before the home lists are built; when it
     * is null the loop throws and the exception is only logged.
     */
    public List<View> mContainerList;
    /**
     * Looked up from frame_wait in onResume. showProgress and hideProgress toggle it, and
     * showPopupWait anchors its popup to it.
     */
    public FrameLayout mFrameWait;
    /**
     * Shared by the check-method, import-detail, additional-info and account-state popups. Each
     * new popup replaces the reference, so close buttons and checks dismiss the most recent one.
     */
    public PopupWindow mPopupWindow;
    public FrameLayout mFrameInit;
    public FrameLayout mFramePopupConfirmOrder;
    /**
     * Horizontal dialog built by buildProgressDialog for each upload attempt. postImage's progress
     * callback writes percentages into it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Lazily created by showPopupWait and reused. hideProgress dismisses it.
     */
    public PopupWindow mPopupWindowWait;
    public PopupWindow mPopupWindowInit;
    /**
     * Set through setListener. showOrderList(String) passes it the delivery-list bundle when a
     * tile is tapped, letting a screen show the list itself.
     */
    private PendingDeliveryListener mListener;
    /**
     * Total record count reported by the server for notifications. It is passed to each new
     * PopupMessages instance.
     */
    public int mTotalNotificationCount;
    private String cuitCliente;
    /**
     * Anchor view for the new-message and new-notification snackbars. When null,
     * checkIfHaveNewMessages and checkIfHaveNewNotifications show nothing.
     */
    public View mViewForSnackbar;
    /**
     * While true, dispatchTouchEvent swallows every touch on this screen. buildHome and the
     * getHome failure path set it back to false.
     */
    public boolean mStopUserInteractions= false;
    /**
     * Same action string that getConfig broadcasts after the config reloads.
     */
    public static final String BROADCAST_ACTION_RECONFIG = "RECONFIG_BROADCAST";
    /**
     * Same action string that buildHome broadcasts once the home grid is drawn.
     */
    public static final String BROADCAST_ACTION_REHOME = "REHOME_BROADCAST";
    /**
     * Time in milliseconds when refreshQuotation last stored a rate. It stays 0 until the first
     * successful refresh.
     */
    public long lastQuotationUpdate;
    /**
     * Last dollar rate text received by refreshQuotation, kept as the server sent it.
     */
    public String mCotizacionDolar;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtVersion;
    private TextView mTxtDevelopmentAlert;
    /**
     * Static, so every instance of this class shares one badge view. The most recent
     * setupNavigationDrawer call decides which drawer header it points to.
     */
    public static TextView mTxtBadgeNotifications;
    /**
     * Static like the notification badge. onClick reads its text to decide whether the avatar
     * opens the inbox.
     */
    public static TextView mTxtBadgeMessages;
    /**
     * Null until exitConfirm first runs. That first call fails on the null and creates the toast
     * in its catch block.
     */
    private Toast mCloseMessage;
    private PopupMessages mPopupMessage;
    /**
     * Unread message count shown in the badge. It is set by the alert broadcast and
     * setMessageBadger, and readMessage decrements it.
     */
    private int mMessageCount;
    /**
     * Unread notification count. It is set by the alert broadcast and setNotificationBadger, and
     * readNotification decrements it without going below zero.
     */
    private int mNotiCount;
    /**
     * OCR results kept by sendPayment and sent by postImage as optional form fields. They keep
     * their old values when a new photo carries no OCR info.
     */
    private String mOcrBankFounded;
    private String mOcrCuitFounded;
    private String mOcrSerieFounded;
    /**
     * Progress text built by refreshProgressStatusMessage and copied into mLoading on the UI
     * thread.
     */
    public String messagPdBasicData;
    /**
     * When true, the ten-minute timer posted in onResume also fetches notifications.
     */
    public boolean shoulSearchNotifications= true;
    public Filter mFilterEntregas;
    public static int mTotalStock;
    /**
     * Only the first entry is read, as the stock-summary type sent by the nav_stock_resume menu
     * item.
     */
    private String [] mStockResume= {"disponible"};
    /**
     * Bundle keys paired with mStockResume. Only index 0 is used, as the key for the returned
     * list.
     */
    private String [] mStockResumeKeys= {"KEY_STOCK_DISPONIBLE",
            "KEY_STOCK_RESERVADO",
            "KEY_STOCK_REAL"};
    /**
     * How many more times buildHome may request the home data again when it reports zero pending
     * deliveries. It is only decremented, so each activity instance retries at most five times.
     */
    private int mRetriesHome=5;
    /**
     * Readiness flags for the startup load. hideLoadingBasicData dismisses mLoading only once nine
     * of them are true.
     */
    public Boolean mIsStockGeneralReady=false;
    public Boolean mIsCajasPermisosReady=false;
    public Boolean mIsClientesReady=false;
    public Boolean mIsAllProductosReady=false;
    public Boolean mIsConfigReady=false;
    /**
     * Starts as true and is not among the flags that hideLoadingBasicData checks.
     */
    public Boolean mIsUserPermissionReady=true;
    public Boolean mIsCajaUsuariosReady=false;
    public Boolean mIsBancosReady=false;
    public Boolean mIsCajasReady =false;
    public Boolean mIsHomeReady= false;
    /**
     * Dismissed in onPause when set.
     */
    private ProgressDialog mProgress;
    /**
     * Counter shown as the first number in the startup progress text. refreshProgressStatusMessage
     * resets it once it reaches mRequestCount.
     */
    public int finishedRequest=0;
    /**
     * Denominator of the progress text, equal to the nine flags hideLoadingBasicData waits on.
     */
    public int mRequestCount = 9;

    /**
     * Startup loading dialog created by showLoadingBasicData. getUserPermission and
     * refreshProgressStatusMessage change its message only when it exists.
     */
    public ProgressDialog mLoading;
    /**
     * Set by reLogin. getUserPermission reads it to choose between a plain move to the main screen
     * and the recovered-session path, then clears it.
     */
    public Boolean isRelogin=false;
    public PermissionsHelper mPermission;
    public EstadoCuenta mEstadoCuenta;
    /**
     * Kept so setHamburgerListener can remove the previous toggle before adding a new one;
     * otherwise every onResume would add another drawer listener.
     */
    private ActionBarDrawerToggle mHamburgerToggle;

    // Actualiza los contadores de notificaciones / mensajes nuevos
    public BroadcastReceiver alertBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra picks which counter changes and the count extra defaults to 0 when
            // missing. Any non-empty type other than the notification type updates the message
            // count.
            String alertType = intent.getStringExtra("KEY_NEW_ALERT");
            int alertCount = intent.getIntExtra("KEY_NEW_ALERT_COUNT", 0);
            if (!StringHelper.isEmpty(alertType)) {
                if (alertType.compareTo("KEY_NEW_NOTIFICATION_ALERT") == 0) {
                    mNotiCount = alertCount;
                } else {
                    mMessageCount = alertCount;
                }
                // Badge views must change on the UI thread. Both badges are redrawn, and a
                // snackbar appears for each count above zero when mViewForSnackbar is set.
                runOnUiThread(() -> {
                    setMessageBadger(mMessageCount);
                    setNotificationBadger(mNotiCount);
                    checkIfHaveNewMessages();
                    checkIfHaveNewNotifications();
                });
            }
        }
    };

    /**
     * On any screen except login, this shows the received JSON text in a dialog. On the splash
     * screen it also starts login with NEW_TASK and CLEAR_TASK, replacing the whole task.
     */
    public BroadcastReceiver alertBroadcastCrashJson = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(ADBaseActivity.this instanceof ADLoginActivity)) {
                String crashJson = intent.getStringExtra("CRASH_JSON_BROADCAST");
                DialogHelper.showOkMessage(ADBaseActivity.this, getString(R.string.error_json_title) + crashJson);
                if (ADBaseActivity.this instanceof ADSplashActivity) {
                    Intent loginIntent = new Intent(ADBaseActivity.this, ADLoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppController.getInstance().startActivity(loginIntent);
                }
            }
        }
    };

    /**
     * Lets other components ask any started screen to log the session in again. reLogin's
     * five-second throttle absorbs repeated broadcasts.
     */
    public BroadcastReceiver alertBroadcastRelogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reLogin();
        }
    };

    /**
     * Registered for EMPTY_ACTION in onStart but does nothing when it fires.
     */
    public BroadcastReceiver mEmptyDataBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setListener(PendingDeliveryListener listener){
        mListener= listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Taken before anything else, so shouldLogin and setupNavigationDrawer see the user as it
        // was when this screen was created.
        mUser = UserController.getInstance().getUser();
        mPermission = new PermissionsHelper(ADBaseActivity.this);

        // The default handler is process-wide, so each screen's onCreate replaces the one
        // installed by the previous screen. On any uncaught exception it logs, shows a toast,
        // starts the main screen in a cleared task, waits one second and then kills the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("AppCrash", "Error no manejado", throwable);

                // Toast.show needs a Looper. This short-lived thread prepares its own, because the
                // crashing thread cannot be relied on to run one.
                new Thread(() -> {
                    Looper.prepare();
                    Toast.makeText(getApplicationContext(), "Error detectado. Reiniciando...", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }).start();

                // Started before the process is killed, so the main screen opens in a fresh
                // process.
                Intent restartIntent = new Intent(getApplicationContext(), ADMainActivity.class);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restartIntent);

                try{
                    // The one-second pause gives the toast and the restart intent time to be sent
                    // before the process ends.
                    Thread.sleep(1000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }

                // Matar el proceso
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });

        // Busca notificaciones y mensajes nuevos, salvo que se este mostrando el aviso de version
        new Handler().postDelayed(() -> {
            // Five seconds after creation, this returns early while the version-update dialog is
            // on screen, so it does not stack popups over it.
            if (AppController.getInstance().mAlertVersionDialog != null
                    && AppController.getInstance().mAlertVersionDialog.isShowing()) {
                return;
            }
            if (UserController.getInstance().getUser() != null) {
                // Quietly loads the first page of unread notifications and the new received
                // messages, updating only the badges: no wait overlay and no popup.
                getNotificaciones(false, true, false, MessageType.NotificationType.getValue(), 1);
                getMensajesRecibidos(false, true, false, MessageType.MessageType.getValue());
            }
        }, 5000);
    }

    /**
     * Called after each home list is drawn. It hides the wait overlay and the init overlay once
     * deliveries are built and each list marked as required is also built. On a phone, the first
     * call from showDeliveryOrderList already passes, because buildHome sets mShouldArmedBuild
     * only afterwards.
     */
    public void checkIfFullBuilt() {
        if (mDeliveryBuilt) {
            if (mShouldArmedBuild && !mArmedBuilt) {
                return;
            }
            if (mShouldCashBuild && !mCashBuilt) {
                return;
            }
            if (mFrameWait != null) {
                mFrameWait.setVisibility(View.GONE);
            }
            hideProgressInit();
        }
    }

    /**
     * Called from onResume when the layout has a drawer_layout. It tints the toolbar red and shows
     * the development banner when the stored database is the development one, then attaches a
     * fresh drawer toggle and a navigation click handler. It does not call setSupportActionBar.
     */
    private void setHamburgerListener(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // The stored database name is read again for the comparison. An empty or missing value
        // leaves the toolbar untouched.
        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))) {
            if (StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV)==0) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.colorRed));
                mTxtDevelopmentAlert = (TextView) findViewById(R.id.developmentRedAlert);

                if (mTxtDevelopmentAlert!=null)
                    mTxtDevelopmentAlert.setVisibility(View.VISIBLE);
            }
        }

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Removing the previous toggle keeps exactly one drawer listener from this class, however
        // many times onResume runs.
        if (mHamburgerToggle != null) {
            drawer.removeDrawerListener(mHamburgerToggle);
        }
        mHamburgerToggle = toggle;
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clicking the navigation icon toggles the drawer. The keyboard is hidden only
                // when the drawer opens, so it does not cover the menu.
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START); //CLOSE Nav Drawer!
                } else {
                    drawer.openDrawer(Gravity.START); //OPEN Nav Drawer!
                    ResourcesHelper.hideKeyboard(ADBaseActivity.this);

                }
            }
        });

    }

    /**
     * Requires a support action bar already set, for example by setupNavigationDrawer; without one
     * getSupportActionBar returns null and these calls throw.
     */
    public void setupActionBarWithBackButton(){
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets the toolbar as the action bar, attaches a drawer toggle, binds the header views and
     * badges, fills in the version and welcome text, and applies the imports permission to the
     * menu. The layout must contain toolbar, drawer_layout and nav_view, and the header must
     * contain the badge and text views.
     */
    public void setupNavigationDrawer(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))) {
            if (StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV)==0) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();


        // The menu listener is this activity, so every drawer tap goes to
        // onNavigationItemSelected.
        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        View headerView = mNavigationView.getHeaderView(0);

            mTxtUserName = headerView.findViewById(R.id.txtUserName);
            mTxtVersion = headerView.findViewById(R.id.txtVersionInfo);
            // These assignments replace the static badge views, so the badges follow whichever
            // screen most recently set up its drawer.
            mTxtBadgeNotifications = headerView.findViewById(R.id.notif_count);
            mTxtBadgeMessages = headerView.findViewById(R.id.message_count);
            // The version label is the version_title string followed by a fixed build text.
            mTxtVersion.setText(getString(R.string.version_title) + "1.8.23.l.522.040425");
            mImgAvatar = headerView.findViewById(R.id.imgNavigationAvatar);

            // The avatar is shown and made clickable only when the user has an image. Clicks reach
            // onClick, which routes to messages, notifications or the profile.
            if (mUser != null && !StringHelper.isEmpty(mUser.imagen)) {
                mImgAvatar.setVisibility(View.VISIBLE);
                mImgAvatar.setOnClickListener(this);
                // Rewrites a plain-http image address to https before loading it as a 90 by 90
                // circle.
                ResourcesHelper.loadCircleImage(this, mUser.imagen.replace("http:", "https:"), mImgAvatar, 90, 90);
            }

            // Starts from the welcome string and appends the user's name only when one is present;
            // otherwise the header shows the bare welcome text.
            String mTitle = getString(R.string.bienvenido);

            if (mUser != null && !StringHelper.isEmpty(mUser.nombre)) {
                mTitle += " " + mUser.nombre;
            }

            mTxtUserName.setText(mTitle);

        // Runs after the header so the imports item is hidden as soon as the drawer first opens.
        checkIfShouldImports();
        checkIfShouldCreateCompraFactura();
    }

    /**
     * Linear search of the cached user list for an exact, case-sensitive match on the user name;
     * the first match's full name is returned. An empty name, a null list or no match gives
     * Constantes.EMPTY.
     */
    public String getUsuarioNombreCompleto(String usuario){

        List<User> mUsers = UserController.getInstance().getUserList();
        String mName=Constantes.EMPTY;

        if (!StringHelper.isEmpty(usuario) && mUsers!=null){
            for (User item: mUsers){
                if (item!=null) {
                    // Entries that are null are skipped, but each remaining entry must have a
                    // non-null usuario for compareTo.
                    if (item.usuario.compareTo(usuario) == 0) {
                        mName = item.nombre;
                        break;
                    }
                }
            }
        }

        return mName;
    }

    /**
     * Phones are always locked to portrait. Tablets read the stored choice: 1 gives portrait, 2
     * gives landscape, and any other value falls back to landscape.
     */
    public void setOrientation() {
        long mCurrentOrientation = StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

        if (ResourcesHelper.isTablet(getApplicationContext())) {
            // The stored value is a long and is cast to int before the switch.
            switch ((int) mCurrentOrientation) {
                case 1: // Only vertical
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 2: // Only horizontal
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Looks the user name up among the configured sellers, trimmed and case-insensitive, and
     * returns that seller's name. With no match it returns the input with its first letter in
     * upper case, so "abc" becomes "Abc". An empty input returns Constantes.EMPTY.
     */
    public String getVendedorNombre(String  usuario){

        if (StringHelper.isEmpty(usuario)){
            return  Constantes.EMPTY;
        }

        List<Vendedor> mListVendedor= UserController.getInstance().getConfig().getVendedores();

        // Needs a loaded config whose seller list is not null; null sellers are skipped.
        for (Vendedor item: mListVendedor){
            if (item!=null){
                if (item.getUsuario().toLowerCase().trim().compareTo(usuario.trim().toLowerCase())==0){
                    return item.getNombre();
                }
            }
        }

        // The fallback keeps the original spacing; only the first character changes.
        usuario = usuario.substring(0, 1).toUpperCase() + usuario.substring(1);

        return usuario;
    }

    /**
     * Lets callers pass views that some layouts lack; a null view is ignored.
     */
    public void setListenerIfExists(View containerFilterType, View.OnClickListener listener){
        if (containerFilterType!=null){
            containerFilterType.setOnClickListener(listener);
        }
    }

    /**
     * The position is the menu index, not a resource id; an index out of range throws once the
     * drawer exists.
     */
    public void showHideOptionMenu(int position, boolean visible){
        if (mNavigationView!=null){
            mNavigationView.getMenu().getItem(position).setVisible(visible);
        }
    }

    /**
     * An empty value uses INVISIBLE rather than GONE, so the view keeps its space in the layout.
     */
    public void showOrHide(TextView textView, String value){
        if (textView!=null){
            if (StringHelper.isEmpty(value)){
                textView.setVisibility(View.INVISIBLE);
            }else{
                textView.setVisibility(View.VISIBLE);
                textView.setText(StringHelper.getValue(value));
            }
        }
    }

    /**
     * The caller picks how an empty value hides the row by passing GONE or INVISIBLE. When the
     * value is non-empty the text view must not be null.
     */
    public void showOrHideLinear(LinearLayout linear, TextView textView, String value, int gone){
        if (linear!=null){
            if (StringHelper.isEmpty(value)){
                linear.setVisibility(gone);
            }else{
                linear.setVisibility(View.VISIBLE);
                textView.setText(StringHelper.getValue(value));
            }
        }
    }

    /**
     * Picks the storage permissions by API level: from Android 13 media images and video, from 10
     * to 12 read external storage, and below 10 write external storage. Missing ones are requested
     * in one batch and false is returned. loadPDF and openScanner then do nothing further, so the
     * user has to start the action again after granting.
     */
    public boolean havePermission(){
        List<String> permissionsNeeded= new ArrayList<>();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED){
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 - 12
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        } else {
            // Android 9 o menor
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // True means every needed permission is already granted and the caller may go ahead.
        if(!permissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Opens the system picker limited to openable PDF files, but only when havePermission reports
     * the storage permissions as granted.
     */
    public void loadPDF(){

        Intent mIntent;

        if (havePermission()) {
            mIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mIntent.setType("application/pdf");
            // The chosen file comes back in onActivityResult with ACTION_OPEN_PDF.
            startActivityForResult(mIntent, ACTION_OPEN_PDF);
        }
    }

    /**
     * Starts the scanning screen only when the storage permissions are granted; otherwise
     * havePermission has just asked for them and nothing else happens.
     */
    public void openScanner(boolean isCheck){

        if (havePermission()){
            Intent intent = new Intent(ADBaseActivity.this, ScanActivity.class);
            intent.putExtra("ISCHECK", isCheck);
            // The result comes back with REQUEST_SCAN_IMAGE. ISCHECK is passed through to the
            // scanner.
            startActivityForResult(intent, Constantes.REQUEST_SCAN_IMAGE);
        }

    }

    /**
     * A delay of zero still posts the launch to the main thread's queue, so it runs after the
     * current click handling finishes.
     */
    public void openCamScanner(){
        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                launchCamScanner();
            }
        }, 0);
    }

    /**
     * Asks the package manager for the launch intent of a fixed external package. When it is
     * installed it starts in a new, cleared task; otherwise a toast says it is not installed.
     */
    public void launchCamScanner() {
        // Intentar abrir la app directamente por la intent de la aplicación
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");

        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        } else {
            // Si no está instalada, mostrar mensaje
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same launch as the method above, with CLEAR_TOP added. The given activity is finished in
     * either case, even when the package is missing.
     */
    public void launchCamScanner(Activity activity) {
        // Intentar abrir la app directamente por la intent de la aplicación
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");

        if (launchIntent != null) {
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        } else {
            // Si no está instalada, mostrar mensaje
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
        activity.finish();
    }

    /**
     * Starts the separate updater package with three extras: the app name, this build's version
     * code as a string, and the newest version code held in CustomResponseInterceptor.lastVersion.
     * That value is set by checkIfShouldUpgradeVersion only when the live database answers.
     */
    public void goToAppUpdate(Activity activity) {
        // Obtener la intent que lanza la aplicación/package
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.norlezo.updater");

        long mCurrentOrientation = StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");
        if (launchIntent != null) {
            launchIntent.putExtra("APP_NAME", "AD");
            launchIntent.putExtra("APP_CURRENT_VERSION", String.valueOf(522));
            // The field is a static number held in the interceptor; it is sent as text.
            launchIntent.putExtra("APP_NEW_VERSION", String.valueOf(CustomResponseInterceptor.lastVersion));
            activity.startActivity(launchIntent);


        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.updater_not_installed), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * finishAffinity closes this task's activities, and System.exit then ends the process.
     */
    public void exitApp(){
        finishAffinity();
        finish();
        System.exit(0);

    }
    /**
     * When the call permission is missing it is requested and the number is not dialed; the user
     * has to tap again after granting. With the permission the number is dialed right away.
     */
    public void checkCallPhonePermission(String telefono) {
        PermissionsHelper mPermissionsHelper = new PermissionsHelper(ADBaseActivity.this);

        if (!PermissionsHelper.checkPermissionForCallPhone()) {
            mPermissionsHelper.requestPermissionForCallPhone(ADBaseActivity.this);
        } else {
            ResourcesHelper.dialPhone(telefono, ADBaseActivity.this);
        }
    }

    /**
     * Opens the order detail with REQUEST_PEDIDO_DETALLE, passing the order under KEY_PEDIDO_ID
     * and the full response under KEY_ORDER_DETAIL.
     */
    public void showDetails(PedidoDetalleResponse item, String action){

        Bundle bundle = new Bundle();
        // Despite its name, KEY_PEDIDO_ID holds the whole order object taken from the response,
        // not a number.
        bundle.putParcelable("KEY_PEDIDO_ID", item.getPedido());
        bundle.putParcelable("KEY_ORDER_DETAIL", item);
        bundle.putString("KEY_PEDIDO_ACTION", action);
        IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
    }


    /**
     * Opens the order detail with REQUEST_PEDIDO_DETALLE, the same code showDetails uses, then
     * finishes this screen so Back does not return to it.
     */
    public void showDetailsWithFinish(PedidoDetalleResponse pedidoDetalleResponse, String keyPedidoAction) {

        // Fills the same three keys as the first showDetails overload, so the detail screen reads
        // both the same way.
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", pedidoDetalleResponse.getPedido());
        bundle.putParcelable("KEY_ORDER_DETAIL", pedidoDetalleResponse);
        bundle.putString("KEY_PEDIDO_ACTION", keyPedidoAction);

        IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
        // Finishing right after the start means this screen is gone and is not there to handle the
        // REQUEST_PEDIDO_DETALLE result.
        finish();

    }

    /**
     * Skips null fields, so a shared method can fill layouts that lack some views.
     */
    public void setTextIfFieldExists(TextView field, String data) {
        if (field != null) field.setText(data);
    }


    public void setEmptyTextIfFieldExists(TextView field) {
        if (field != null) field.setText(Constantes.EMPTY);
    }


    /**
     * Only the first remito is used. With no remito the bundle simply has no KEY_REMITO, and the
     * order goes under KEY_PEDIDO_ID as an object.
     */
    public void showDetails(Pedido pedido, String action, Remito... rem) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", pedido);
        if (rem != null && rem.length > 0) {
            bundle.putParcelable("KEY_REMITO", rem[0]);
        }

        bundle.putString("KEY_PEDIDO_ACTION", action);

        IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
    }


    /**
     * Exact, case-sensitive match, so "M2" gives false. A null measure throws, because switching
     * on a null string fails.
     */
    public boolean isDecimalMeasure(String measure) {
        switch (measure) {
            case "m2":
            case "metro":
                return true;
            default:
                return false;
        }

    }

    /**
     * The position is an index in the navigation menu, not a resource id. An index out of range
     * throws, and the layout must contain nav_view.
     */
    public void setItemDefaultSelected(int position) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.getItem(position);
        menuItem.setChecked(true);
    }


    /**
     * A null transformation means the text is currently visible. The first branch masks it and
     * shows the crossed-eye icon, and the second unmasks it and shows the open-eye icon. The
     * button's background is what changes.
     */
    public void showHidePassword(ImageView showPassBtn, EditText editText) {
        if (editText.getTransformationMethod() == null) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showPassBtn.setBackground(getResources().getDrawable(R.drawable.ojo_mostrar_tachado_password));
            } else {
                showPassBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ojo_mostrar_tachado_password));
            }
        } else {
            editText.setTransformationMethod(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showPassBtn.setBackground(getResources().getDrawable(R.drawable.ojo_mostrar_password));
            } else {
                showPassBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ojo_mostrar_password));
            }
        }
    }

    /**
     * Shows a centered popup with two choices. Both dismiss it and open the check-payment screen
     * as PagoCheque, differing only in the method key: camera for the new check and gallery for
     * the existing one.
     */
    public void showPopupCheckMethod(RelativeLayout relativeLayout) {
        // Inflate the popup_checks.xml
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.popup_checks, null);
        // The popup goes into the shared mPopupWindow field, replacing whichever popup was stored
        // there.
        mPopupWindow = DialogHelper.createPopup(layout);

        // Displaying the popup at the specified location, + offsets.
        mPopupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
        Button btnNew = (Button) layout.findViewById(R.id.btnNewCheck);
        Button btnExisting = (Button) layout.findViewById(R.id.btnExistingCheck);

        btnNew.setOnClickListener((view) -> {
            mPopupWindow.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            bundle.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            IntentHelper.goToPaymentCheck(this, bundle);
        });

        btnExisting.setOnClickListener((view) -> {
            mPopupWindow.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            bundle.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            IntentHelper.goToPaymentCheck(this, bundle);
        });

    }

    /**
     * Synchronized on this activity. The keyboard is hidden except on the login screen, and the
     * overlay is shown only when mFrameWait exists.
     */
    public synchronized void showProgress() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            mFrameWait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also dismisses the wait popup if one was created, so a single call clears both kinds of wait
     * indicator.
     */
    public synchronized void hideProgress() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            mFrameWait.setVisibility(View.GONE);
        }

        if (mPopupWindowWait != null) {
            mPopupWindowWait.dismiss();
        }
    }

    /**
     * Counterpart of showProgressInit. checkIfFullBuilt also calls it once the home lists are
     * built.
     */
    public synchronized void hideProgressInit() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.GONE);
        }

        if (mPopupWindowInit != null) {
            mPopupWindowInit.dismiss();
        }
    }

    /**
     * The init popup is shown only when mFrameInit exists, because showPopupInit anchors to that
     * frame.
     */
    public synchronized void showProgressInit() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.VISIBLE);
            showPopupInit();
        }
    }

    /**
     * Inflates popup_wait only on the first call and reuses the same window after that. It is
     * neither focusable nor dismissible from outside, and any failure when showing it is logged.
     */
    public synchronized void showPopupWait() {
        try {
            if (mPopupWindowWait == null) {
                // Inflate the popup_wait.xml
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.popup_wait, null);
                mPopupWindowWait = DialogHelper.createPopupNotClickeable(layout);
                mPopupWindowWait.setOutsideTouchable(false);
                mPopupWindowWait.setFocusable(false);

            }

            // Needs mFrameWait attached to a window; with a null anchor or no window yet the call
            // throws, and the catch only logs it.
            mPopupWindowWait.showAtLocation(mFrameWait, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.e("ERROR", "ERROR EN POPUP: " + e.getMessage());
        }

    }

    /**
     * Same lazy, single-instance popup as showPopupWait but anchored to mFrameInit, and failures
     * are ignored without a log.
     */
    public void showPopupInit() {
        try {

            if (mPopupWindowInit == null) {
                // Inflate the popup_wait.xml
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.popup_wait, null);
                mPopupWindowInit = DialogHelper.createPopupNotClickeable(layout);
                mPopupWindowInit.setOutsideTouchable(false);
                mPopupWindowInit.setFocusable(false);
            }

            mPopupWindowInit.showAtLocation(mFrameInit, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the user to login, finishing this screen, when no user is logged in or the snapshot
     * from onCreate is null. True tells the caller to stop setting up the screen.
     */
    public boolean shouldLogin() {
        if (!UserController.getInstance().isUserLogged() || mUser == null) {
            IntentHelper.goToLoginAndFinish(this);
            return true;
        }
        return false;
    }

    /**
     * Back-twice-to-exit. On the first call mCloseMessage is null, so the check throws; the catch
     * builds a two-second toast and it is shown. A second call while that toast is still on screen
     * calls exitApp. Once the toast is gone, a further call just shows it again.
     */
    public void exitConfirm() {
        try {
            if (mCloseMessage.getView().isShown()) {
                exitApp();
            }
        } catch (Exception e) {
            mCloseMessage = DialogHelper.showCustomTopToast(this, getString(R.string.close_app), AlertType.InfoType.getValue(), 2000L);
        }
        mCloseMessage.show();
    }

    public void showError(TextView textError, String error) {
        showTextError(textError, error);
    }

    public void hideError(TextView textError) {
        hideTextError(textError);
    }

    /**
     * Shows the message in red and makes the view visible; textError must not be null.
     */
    public void showTextError(TextView textError, String error) {
        textError.setText(error);
        textError.setTextColor(getResources().getColor(R.color.red));
        textError.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the error view from the layout, unlike the INVISIBLE used by showOrHide.
     */
    public void hideTextError(TextView textError) {
        textError.setText(Constantes.EMPTY);
        textError.setVisibility(View.GONE);
    }

    /**
     * Clears the stored order-list filters. Several keys, such as the client name, client CUIT,
     * seller and amount keys, are also used by the other filter groups below, so clearing one
     * screen's filters clears those values for the others too.
     */
    public void removeFilters() {
        StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
        StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");

        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_DESDE");
        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_HASTA");
        StorageHelper.getInstance().remove("KEY_FECHA_CONFIRMADO_DESDE");
        StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
        StorageHelper.getInstance().remove("KEY_TIPO_VENTA");
    }

    /**
     * Clears the stored stock filters: product code, category, ordering and the only-in-stock
     * switch.
     */
    public void removeFilterStock() {
        StorageHelper.getInstance().remove("KEY_CODIGO_UNICO");
        StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
        StorageHelper.getInstance().remove("KEY_ORDER_BY_FILTERED");
        StorageHelper.getInstance().remove("KEY_SOLO_STOCK");
    }

    /**
     * Clears only the delivery-list subset of the order filters; the period, state and amount keys
     * stay.
     */
    public void removeEntregasFilters() {
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
        StorageHelper.getInstance().remove("KEY_TIPO_VENTA");
    }


    /**
     * Clears the cash-movement filters, including KEY_PEDIDO_ID when it was stored as a
     * preference.
     */
    public void removeFilterCaja() {
        StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_MOVEMENT_TYPE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
        StorageHelper.getInstance().remove("KEY_USER_FILTERED");
        StorageHelper.getInstance().remove("KEY_NOTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_PEDIDO_ID");
    }

    /**
     * Clears the purchase filters: dates, amounts, company, CUIT or name, voucher type and number,
     * and expense type and code.
     */
    public void removeFilterCompras() {
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_COMPANY_FILTERED");
        StorageHelper.getInstance().remove("KEY_CUIT_RAZON_SOCIAL_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_COMPROBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_NRO_COMRPOBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_GASTO_FILTERED");
        StorageHelper.getInstance().remove("KEY_GASTO_CODIGO_FILTERED");

    }

    /**
     * Clears the check filters, including the holder, drawer and operation keys used only by
     * checks.
     */
    public void removeFilterCheque() {
        StorageHelper.getInstance().remove("KEY_BANK_FILTERED");
        StorageHelper.getInstance().remove("KEY_SERIE_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_TENEDOR_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_LIBRADOR_FILTERED");
        StorageHelper.getInstance().remove("KEY_OPERACION_FILTERED");
    }

    /**
     * Clears the receipt filters. Only the start date is removed here, not an end date.
     */
    public void removeFilterRecibos() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
        StorageHelper.getInstance().remove("KEY_RECEIPT_NUMBER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_AMOUNT_DOLLARS");

    }

    /**
     * Clears the client-list filters: name, CUIT, seller, type and status.
     */
    public void removeFilterCliente() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_TYPE_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_STATUS_FILTERED");

    }

    /**
     * True only when the cached box-permission response exists and lists at least one box. The
     * result is logged at error level on every call.
     */
    public boolean hasBoxPermissions() {
        boolean cajas = false;
        CajasPermisosResponse permisos = UserController.getInstance().getCajaPermisos();

        if (permisos != null && permisos.getCajas_permisos() != null && permisos.getCajas_permisos().size() > 0) {
            cajas = true;
        }

        Log.e("ERROR", "PERMISO CAJA: " + cajas);

        return cajas;
    }

    /**
     * Shows the wait overlay, starts the payment screen that matches the type, then hides the
     * overlay at once, since the starts are synchronous. Each type is compared separately and an
     * unknown type starts nothing. The check path builds its own bundle, so the currency is not
     * passed on.
     */
    public void goToPayment(String paymentType, String cashCurrency) {

        showProgress();

        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_TYPE", paymentType);
        bundle.putString("KEY_CURRENCY_CASH", cashCurrency);

        if (paymentType.compareTo("Pago") == 0) {
            IntentHelper.goToPaymentCash(this, bundle);
        }

        // PagoCheque always goes to the camera method here; the gallery choice exists only in
        // showPopupCheckMethod.
        if (paymentType.compareTo("PagoCheque") == 0) {
            RelativeLayout relativeLayout = findViewById(R.id.relativeCajas);

            Bundle bundleChecks = new Bundle();
            bundleChecks.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            bundleChecks.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            IntentHelper.goToPaymentCheck(this, bundleChecks);


        }

        if (paymentType.compareTo("Deposito") == 0) {
            IntentHelper.goToPaymentDeposit(this, bundle);
        }

        if (paymentType.compareTo("Transferencia") == 0) {
            IntentHelper.goToPaymentTransference(this, bundle);
        }

        if (paymentType.compareTo("Factura") == 0) {
            IntentHelper.goToPaymentInvoive(this, bundle);
        }

        if (paymentType.compareTo("SinFactura") == 0) {
            IntentHelper.goToPaymentWithoutInvoive(this, bundle);
        }

        hideProgress();
    }

    /**
     * Loads the pending payments and opens their screen. An empty or null list still opens the
     * screen, only without KEY_PENDING_PAYMENTS.
     */
    private void goToPendingPayments() {
        showProgress();
        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), null, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse response, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();


                    // An authentication error abandons the navigation and starts reLogin instead.
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    Bundle bundle = new Bundle();
                    if (response.getPedidos_pagos_pendientes() != null && response.getPedidos_pagos_pendientes().size() > 0) {
                        bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(response.getPedidos_pagos_pendientes()));
                    }

                    IntentHelper.goToPagosPendientes(ADBaseActivity.this, bundle);

                });

            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToPendingPayments());
                });
            }
        });
    }

    /**
     * Does nothing on the main screen itself. Elsewhere CLEAR_TOP with SINGLE_TOP brings back an
     * existing main screen, closing the screens above it, and this one finishes.
     */
    public void goToMainAndClean() {
        if (!(this instanceof ADMainActivity)) {
            Intent intent = new Intent(this, ADMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Routes every drawer item and then closes the drawer. Returning true marks the item as
     * selected. Items without a case show a toast saying the feature is in development.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item){
        int itemId = item.getItemId();
        Bundle bundle = new Bundle();
        switch (itemId){
            case R.id.nav_cash:
                goToCash();
                break;
            case R.id.nav_cash_payment:
                // Users with box permissions open the cash screen with an auto-start marker;
                // others go straight to a peso cash payment.
                if(hasBoxPermissions()){
                    bundle.putString("KEY_AUTO_NEW_CASH_PAYMENT", "KEY_AUTO_NEW_CASH_PAYMENT");
                    IntentHelper.goToCajas(this, bundle);
                    break;
                }
                goToPayment("Pago", "ARS");
                break;
            case R.id.nav_check:
                goToChecks();
                break;
            case R.id.nav_check_payment:
                // Same choice as the cash payment item: the cash screen with an auto-start check
                // marker, or the direct check payment.
                if(hasBoxPermissions()){
                    bundle.putString("KEY_AUTO_NEW_CHECK_PAYMENT", "KEY_AUTO_NEW_CHECK_PAYMENT");
                    IntentHelper.goToCajas(this, bundle);
                    break;
                }
                goToPayment("PagoCheque", "ARS");
                break;
            case R.id.nav_clients:
                goToClients();
                break;
            case R.id.nav_close_session:
                closeSession();
                break;
            case R.id.nav_contacts:
                IntentHelper.goToContactos(this);
                break;
            case R.id.nav_delivery:
                goToEntregas();
                break;
            case R.id.nav_home:
                goToMainAndClean();
                break;
            case R.id.nav_imports:
                goToImports();
                break;
            case R.id.nav_messages:
                // Loads all received messages with the overlay and opens the message popup; it
                // does not limit the list to unread ones.
                getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                break;
            case R.id.nav_new_check:
                IntentHelper.goToChequesNuevos(this, null);
                break;
            case R.id.nav_new_purchase_invoice:
                bundle.putString("KEY_AUTO_NEW_PURCHASE", "KEY_AUTO_NEW_PURCHASE");
                IntentHelper.goToPurchaseInvoice(this, bundle);
                break;
            case R.id.nav_new_purchase_no_invoice:
                bundle.putString("KEY_AUTO_NEW_PURCHASE_NO", "KEY_AUTO_NEW_PURCHASE_NO");
                IntentHelper.goToPurchaseNoInvoice(this, bundle);
                break;
            case R.id.nav_notifications:
                // Loads the first page of all notifications with the init overlay and opens the
                // popup.
                getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                break;
            case R.id.nav_order:
                goToPedidos();
                break;
            case R.id.nav_pending_payments:
                goToPendingPayments();
                break;
            case R.id.nav_prices:
                goToPrices();
                break;
            case R.id.nav_profile:
                IntentHelper.goToProfile(this, null);
                break;
            case R.id.nav_purchase_invoice:
                IntentHelper.goToPurchaseInvoice(this, new Bundle());
                break;
            case R.id.nav_purchase_no_invoice:
                IntentHelper.goToPurchaseNoInvoice(this, new Bundle());
                break;
            case R.id.nav_receipt:
                goToReceipt();
                break;
            case R.id.nav_rejected_check:
                IntentHelper.goToChequesRechazados(this, null);
                break;
            case R.id.nav_remits_all:
                goToRemitosAll();
                break;
            case R.id.nav_stock:
                goToStock();
                break;
            // The braces give resumeBundle its own scope inside the switch. The first summary type
            // and its bundle key are used.
            case R.id.nav_stock_resume:
                {
                    Bundle resumeBundle = new Bundle();
                    goToResumeStock(mStockResume[0], mStockResumeKeys[0], resumeBundle);
                    break;
                }
            default:
                Toast.makeText(getApplicationContext(), "EN DESARROLLO", Toast.LENGTH_LONG).show();
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Same drawer close that onNavigationItemSelected does; goToProfile uses it.
     */
    private void closeDrawer(){
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    /**
     * Clears the stored user data and starts login from the application context with NEW_TASK and
     * CLEAR_TOP. Only this screen is finished; the task is not cleared.
     */
    private void closeSession(){
        UserController.getInstance().clearUserData();
        Intent intent = new Intent(AppController.getInstance(), ADLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppController.getInstance().startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The home arrow finishes this screen and the orientation action flips the stored value: 1
        // becomes 2, and 2 or any other value becomes 1. Every other item goes to the default
        // handling.
        int itemId = item.getItemId();
        if(itemId != android.R.id.home){
            if(itemId != R.id.action_orientation){
                return super.onOptionsItemSelected(item);
            }
            // Toggle between the two stored orientation values
            changeOrientation((int) StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION") == 1 ? 2 : 1);
            return true;
        }
        finish();
        return true;
    }

    /**
     * True only when the error text contains one of the two authentication phrases; a null or
     * empty text gives false.
     */
    public boolean checkErrors(String error){
        return !StringHelper.isEmpty(error) && (error.trim().contains("Authentication Error") || error.trim().contains("Authentication Timeout")) ;
    }

    /**
     * Logs the session in again at most once every five seconds: a call 3 seconds after the last
     * one is ignored, one 6 seconds later goes ahead. With "remember" set it logs in with the
     * stored user; otherwise, or when the server reports an error or the request fails, onFailed
     * clears the user and opens login. A successful login continues in onLoginSuccess with the
     * returned Api.
     */
    public void reLogin(){
        // The flag is set even when the throttle skips this call, so the next getUserPermission
        // success takes the recovered-session path.
        isRelogin = true;
        Log.e("ERROR", "Ejecutando reLogin");

        final long mLastReLogin = StorageHelper.getInstance().getLongPreferences("KEY_LAST_RELOGIN");
        if(mLastReLogin == 0 || System.currentTimeMillis()-mLastReLogin > 5000){
            // The timestamp is stored before the request goes out, so a second call during the
            // request is also throttled.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_RELOGIN", System.currentTimeMillis());

            if (StorageHelper.getInstance().getBoolPreferences("remember"))
            {
                User user = UserController.getInstance().getUser();
                UserController.getInstance().onLogin(user, true, new SMResponse<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response, int httpCode) {
                        // A response that is neither logged in nor flagged with an error leaves
                        // the screen as it is.
                        if (response != null && response.isSuccessfullyLogged()) {
                            onLoginSuccess(response.getApi());
                        } else if (response != null && response.isHasError()) {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        onFailed();
                    }
                });
            } else {
                onFailed();
            }
        }
    }


    /**
     * After a login, this compares the database and server the API reports with the ones the user
     * chose. A mismatch shows only a toast and stops. Otherwise, when the database, server or user
     * differs from the previous login, the cached data is cleared; then the current values are
     * stored as the new previous ones and the user's permissions load.
     */
    public void onLoginSuccess(Api api){

        String db = StorageHelper.getInstance().getPreferences("database");
        String server = StorageHelper.getInstance().getPreferences("API_SERVER");
        String lastDb = StorageHelper.getInstance().getPreferences("LAST_DATABASE");
        String lastServer = StorageHelper.getInstance().getPreferences("LAST_API_SERVER");
        String lastUser = StorageHelper.getInstance().getPreferences("LAST_USER_LOGIN");
        String user = UserController.getInstance().getUser().getUsuario();

        // NOTHING TO DO WITHOUT AN API DATABASE
        if(api != null && !StringHelper.isEmpty(api.getDatabase())){

            // GET API DATA
            String apiDB = api.getDatabase();
            String apiServer = api.getApi_url();

            // COMPARE API WITH USER SELECTED
            if((!StringHelper.isEmpty(apiDB)
                    && !StringHelper.isEmpty(db)
                    && apiDB.compareTo(db) != 0)
                    || (!StringHelper.isEmpty(apiServer)
                    && !StringHelper.isEmpty(server)
                    && !server.contains(apiServer))){

                runOnUiThread(() -> DialogHelper.showTopToast(ADBaseActivity.this, ADBaseActivity.this.getString(R.string.distincts_databases), AlertType.InfoType.getValue()));

            } else {

                // COMPARE LAST SERVER WITH CURRENT SERVER
                if((!StringHelper.isEmpty(lastDb)
                        && !StringHelper.isEmpty(apiDB)
                        && lastDb.compareToIgnoreCase(apiDB) != 0)
                        || (!server.contains(lastServer))
                        || user.compareTo(lastUser) != 0){
                    // Removes every stored cache tied to one database and user, so the next load
                    // fetches config, clients, products, stock, home, box permissions, boxes, box
                    // users and banks again.
                    StorageHelper.getInstance().remove("KEY_CONFIG_PARAMETERS");
                    StorageHelper.getInstance().remove("KEY_CLIENTS");
                    StorageHelper.getInstance().remove("CLIENTES_VENDEDOR_KEY");
                    StorageHelper.getInstance().remove("products");
                    StorageHelper.getInstance().remove("KEY_STOCK_GENERAL");
                    StorageHelper.getInstance().remove("HOME_RESPONSE_KEY");
                    StorageHelper.getInstance().remove("BOX_PERMISSIONS_KEY");
                    StorageHelper.getInstance().remove("KEY_CONFIG_BOXES");
                    StorageHelper.getInstance().remove("KEY_CAJA_USUARIOS_PARAMETERS");
                    StorageHelper.getInstance().remove("KEY_BANKS");

                    UserController.getInstance().clearCacheData();
                    OrderController.getInstance().clearCacheData();
                    PaymentController.getInstance().clearCacheData();
                }

                // LAST DATABASE TO COMPARE
                StorageHelper.getInstance().putPreferences("LAST_DATABASE", apiDB);
                StorageHelper.getInstance().putPreferences("LAST_API_SERVER", apiServer);
                StorageHelper.getInstance().putPreferences("LAST_USER_LOGIN", user);

                // LOAD USER PERMISSIONS
                getUserPermission();
            }
        }
    }

    /**
     * Updates the loading dialog's text and asks the server for the user data. On success a normal
     * login moves to the main screen, while a re-login resets the flag, dismisses the loading
     * dialog, opens main with finish and confirms the recovered session. The response itself is
     * not inspected.
     */
    public void getUserPermission(){
        if(mLoading != null){
            runOnUiThread(() -> mLoading.setMessage(ADBaseActivity.this.getString(R.string.aguarde, ADBaseActivity.this.getString(R.string.get_UserPermission_info))));
        }

        User user = UserController.getInstance().getUser();
        UserController.getInstance().onUser(user, new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int httpCode) {
                if(!isRelogin){
                    // goToMainAndClean does nothing when this is already the main screen.
                    runOnUiThread(() -> ((ADBaseActivity) ADBaseActivity.this).goToMainAndClean());
                } else {
                    isRelogin = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mLoading != null){
                                mLoading.dismiss();
                            }
                            IntentHelper.goToMainAndFinish(ADBaseActivity.this);
                            DialogHelper.showTopToast(ADBaseActivity.this, "Sesion Recuperada", AlertType.InfoType.getValue());
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    if(mLoading != null && mLoading.isShowing()) mLoading.dismiss();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> getUserPermission());
                });
            }
        });
    }


    /**
     * Builds a new loading dialog on every call and shows it on the UI thread. It cannot be
     * cancelled, and the key listener consumes the first press of Search, Home and Back, so those
     * keys do not close it.
     */
    public void showLoadingBasicData(){
        runOnUiThread(() -> {
            mLoading = new ProgressDialog(ADBaseActivity.this);

            // SET LOADING NO CANCELABLE
            mLoading.setOnKeyListener((dialog, keyCode, event) -> ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_BACK))
                    && event.getRepeatCount() == 0);

            mLoading.setTitle(getString(R.string.get_basic_info));
            mLoading.setIndeterminate(true);
            mLoading.setCancelable(false);
            if(mLoading != null){
                mLoading.show();
            }
            // Set after show; the later progress messages replace this text.
            mLoading.setMessage(getString(R.string.aguarde_only));
        });
    }

    /**
     * Builds the text "n/9" and then increments the counter. Starting from 0 it shows 0/9 and
     * leaves 1; once the counter reaches 9 it goes back to 0 before the text is built.
     */
    public void refreshProgressStatusMessage(){

        if(finishedRequest >= mRequestCount){
            finishedRequest = 0;
        }

        messagPdBasicData = getString(R.string.aguarde, "Procesando (" + (finishedRequest++) + "/" + mRequestCount + ")");
        if(mLoading != null){
            runOnUiThread(() -> mLoading.setMessage(messagPdBasicData));
        }
    }

    /**
     * Dismisses the loading dialog and the wait overlay only when the dialog exists and all nine
     * readiness flags are true. Each data loader calls this after setting its own flag, so the
     * last one to finish closes it.
     */
    public void hideLoadingBasicData(){
        runOnUiThread(() -> {
            if(mLoading != null
                    && mIsCajasReady
                    && mIsCajasPermisosReady
                    && mIsClientesReady
                    && mIsAllProductosReady
                    && mIsConfigReady
                    && mIsStockGeneralReady
                    && mIsCajaUsuariosReady
                    && mIsBancosReady
                    && mIsHomeReady){

                if(mLoading!=null && mLoading.isShowing())mLoading.dismiss();
                finishedRequest = 0;

                hideProgress();
            }
        });

    }


    /**
     * The no-argument overload starts the basic-data load with the dialog, then fetches the boxes
     * with goToMain set to true.
     */
    public void onLoginSuccess(){
        showLoadingBasicData();
        // Try Load Basic Data
        getCajas(true);
    }

    /**
     * Clears the stored user before going to login, so shouldLogin on the next screen also sends
     * the user there.
     */
    public void onFailed(){
        UserController.getInstance().clearUserData();
        IntentHelper.goToLoginAndFinish(this);
    }


    /**
     * Loads the box list. With goToMain true, the wait overlay is hidden and the main screen opens
     * with finish. With false, mIsCajasReady is set and hideLoadingBasicData is checked. A failure
     * dismisses the loading dialog and opens main in either mode.
     */
    public void getCajas(boolean goToMain){
        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int httpCode) {
                runOnUiThread(() -> {

                    if(goToMain){
                        hideProgress();
                    } else {
                        // The ready flag is set before the error check, so the box step counts as
                        // done even when the response carries an authentication error.
                        mIsCajasReady = true;
                    }

                    if(response != null && checkErrors(response.getError())){
                        reLogin();
                        return;
                    }

                    if(goToMain){
                        IntentHelper.goToMainAndFinish(ADBaseActivity.this);
                    } else {
                        hideLoadingBasicData();
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    if(mLoading!=null && mLoading.isShowing())mLoading.dismiss();
                    IntentHelper.goToMainAndFinish(ADBaseActivity.this);
                });
            }
        });
    }


    // PEDIDOS
    final void goToPedidos(){
        try{
            // Requests orders with state 0, sent as the text "0", and no other filters. The outer
            // catch swallows exceptions thrown while the request is being built.
            Integer estado = 0;
            showProgress();

            OrderController.getInstance().onGetPedidos(UserController.getInstance().getUser(),
                    String.valueOf(estado),
                    null,
                    null,
                    null,
                    null,
                    null,
                    new SMResponse<PedidosResponse>() {
                        @Override
                        public void onSuccess(PedidosResponse response, int statusCode) {
                            ADBaseActivity.this.runOnUiThread(() -> {
                                hideProgress();

                                // A null response just hides the overlay and stays on this screen.
                                if(response != null){
                                    if(checkErrors(response.getError())){
                                        reLogin();
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("KEY_ORDERS", new ArrayList<>(response.getPedidos()));
                                    IntentHelper.goToPedidos(ADBaseActivity.this, bundle);
                                }
                            });
                        }

                        @Override
                        public void onFailure(IOException exception, int statusCode) {
                            ADBaseActivity.this.runOnUiThread(() -> {
                                hideProgress();
                                DialogHelper.reintentar(ADBaseActivity.this, view -> goToPedidos());
                            });
                        }
                    });
        } catch (Exception ex) {

        }
    }

    public void goToReceipt(){
        showProgress();

        // Loads receipts with no filter. An authentication error starts reLogin; a null response
        // stays here.
        PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), null,  new SMResponse<RecibosResponse>() {
            @Override
            public void onSuccess(RecibosResponse response, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    if(response != null){
                        if(checkErrors(response.getError())){
                            reLogin();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_RECEIPTS", new ArrayList<>(response.getRecibos()));
                        IntentHelper.goToRecibos(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToReceipt());
                });
            }
        });
    }

    public void goToImports(){
        showProgress();

        // Loads the import list for the current user and opens the imports screen with it under
        // KEY_IMPORTS.
        UserController.getInstance().onImportaciones(UserController.getInstance().getUser(), new SMResponse<ImportacionesResponse>() {
            @Override
            public void onSuccess(ImportacionesResponse response, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    
                    if(response != null){
                        if(checkErrors(response.getError())){
                            reLogin();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_IMPORTS", new ArrayList<>(response.getImportaciones()));
                        IntentHelper.goToImportaciones(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToImports());
                });
            }
        });
    }








    /**
     * ***************************************** NAVIGATION *****************************************
     */

    private void goToClients(){
        // Loads clients and opens the client screen. Sellers, with vendedor equal to 1, ask for
        // their own clients through the flag passed to the controller.
        showProgress();

        boolean vendedor = UserController.getInstance().getUser().vendedor == 1;

        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), vendedor, null, null,new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse response, int httpCode) {
                ADBaseActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    // The non-empty test comes before checkErrors; checkErrors alone would already
                    // give false for empty text.
                    if(response != null && !StringHelper.isEmpty(response.getError()) && checkErrors(response.getError())){
                        reLogin();
                        return;
                    }
                    if(response != null && response.getClientes() != null){

                        // DROP THE LIST WHEN ITS JSON IS LARGER THAN 350 KB
                        float kb = new Gson().toJson(response.getClientes()).getBytes().length / 1024;
                        // The byte count is divided as integers before becoming a float, so kb is
                        // whole and the rounding leaves it as it is. For example 359,423 bytes
                        // gives 350 and the list is kept, while 359,424 gives 351 and the list is
                        // dropped.
                        float rounded = (float)Math.round(kb*10)/10.0f;
                        if(rounded > 350.0f){
                            response.setClientes(null);
                        }
                        Bundle bundle1 = new Bundle();
                        if(response.getClientes() != null){
                            bundle1.putParcelableArrayList("KEY_CLIENTS", new ArrayList<>(response.getClientes()));
                        } else {
                            // An oversized list and a response with no list both open the screen
                            // with this flag instead of data.
                            bundle1.putString("KEY_CLIENTS_FLAG", "KEY_CLIENTS_FLAG_BIG_SIZE");
                        }

                        IntentHelper.goToClientes(ADBaseActivity.this, bundle1);

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_CLIENTS_FLAG", "KEY_CLIENTS_FLAG_BIG_SIZE");
                        IntentHelper.goToClientes(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                ADBaseActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToClients());
                });
            }
        });
    }

    /**
     * Loads every remito for the user and opens the remito screen. Without a list in the response
     * the overlay is hidden and nothing opens.
     */
    public void goToRemitosAll(){
        showProgress();

        int vendedor = UserController.getInstance().getUser().vendedor;

        OrderController.getInstance().onRemitosAll(UserController.getInstance().getUser(),
                new SMResponse<RemitosResponse>() {
                    @Override
                    public void onSuccess(RemitosResponse response, int httpCode) {
                        ADBaseActivity.this.runOnUiThread(() -> {
                            hideProgress();
                            if(response != null && !StringHelper.isEmpty(response.getError()) && checkErrors(response.getError())){
                                reLogin();
                                return;
                            }
                            if(response != null && response.getRemitos() != null){
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("KEY_REMITOS", new ArrayList<>(response.getRemitos()));
                                IntentHelper.goToRemitoAll(ADBaseActivity.this, bundle);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        ADBaseActivity.this.runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this, view -> goToRemitosAll());
                        });
                    }
                });
    }

    public void goToStock(){
        // The outer catch swallows exceptions thrown while the stock request is being built; the
        // retry in onFailure calls this same method again.
        try{
            showProgress();

            OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>() {
                @Override
                public void onSuccess(StockResponse response, int httpCode) {
                    ADBaseActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        if(response != null){
                            if(checkErrors(response.getError())){
                                reLogin();
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_STOCK", new ArrayList<>(response.getStock()));
                            IntentHelper.goToStock(ADBaseActivity.this, bundle);
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int statusCode) {
                    ADBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToStock();
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex) {

        }
    }

    public void goToPrices(){
        try{
            showProgress();

            // Loads all products as the price list and passes them under KEY_PRICES_GENERAL.
            UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), null, new SMResponse<ProductosResponse>() {
                @Override
                public void onSuccess(ProductosResponse response, int httpCode) {
                    ADBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if(response != null){
                                if(checkErrors(response.getError())){
                                    reLogin();
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("KEY_PRICES_GENERAL", new ArrayList<>(response.getProductos()));
                                IntentHelper.goToPrices(ADBaseActivity.this, bundle);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int statusCode) {
                    ADBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToPrices();
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex) {

        }
    }

    private void goToEntregas() {
        try {
            // For example, a list stored 30 minutes ago gives 1,800,000 ms, under the 3,600,000 ms
            // limit, so the screen opens without a list in the bundle and relies on data it
            // already has.
            long timer = StorageHelper.getInstance().getLongPreferences("KEY_LAST_DELIVERY_LIST");
            // Reuse the cached delivery list if it was loaded less than an hour ago
            if (timer > 0 && System.currentTimeMillis() - timer < 1000 * 60 * 60) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ENTREGAS", "ENTREGA");
                bundle.putString("KEY_ESTADO", "Entrega Pendiente");
                bundle.putString("KEY_SCREEN_TITLE", "Entrega Pendiente");
                IntentHelper.goToEntregas(this, bundle);
            } else {
                showProgress();
                // This requests the first 50 items (offset "0"). The stored timestamp is not written here.
                OrderController.getInstance().onGetEntregas(UserController.getInstance().getUser(), null, null, "0", Constantes.PAGED, new SMResponse<PedidosResponse>() {
                    @Override
                    public void onSuccess(PedidosResponse models, int responseCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (models != null) {
                                if (checkErrors(models.getError())) {
                                    reLogin();
                                } else {
                                    // The list goes under KEY_DELIVERY_LIST, and the server's
                                    // total, when present, under KEY_ORDERS_TOTAL_COUNT for
                                    // paging.
                                    if (models.getPedidos() != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArrayList("KEY_DELIVERY_LIST", new ArrayList<>(models.getPedidos()));
                                        if (models.getApi() != null && !StringHelper.isEmpty(models.getApi().getRecord_total())) {
                                            bundle.putString("KEY_ORDERS_TOTAL_COUNT", models.getApi().getRecord_total());
                                        }
                                        bundle.putString("KEY_ENTREGAS", "ENTREGA");
                                        bundle.putString("KEY_ESTADO", "Entrega Pendiente");
                                        bundle.putString("KEY_SCREEN_TITLE", "Entrega Pendiente");
                                        IntentHelper.goToEntregas(ADBaseActivity.this, bundle);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int responseCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this, v -> {
                                goToEntregas();
                            });
                        });
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the full stock list and opens the movements screen for the entry whose unique code
     * equals productCode exactly. The loop does not stop at the first match, so duplicate codes
     * open one screen each; with no match nothing opens.
     */
    public void goToStockMovementsByProductCode(String productCode) {
        try {
            showProgress();

            OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>() {
                @Override
                public void onSuccess(StockResponse stockResponse, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (stockResponse != null) {
                            if (checkErrors(stockResponse.getError())) {
                                reLogin();
                            } else {
                                for (Stock stock : stockResponse.getStock()) {
                                    if (!StringHelper.isEmpty(stock.getCodigo_unico()) && stock.getCodigo_unico().compareTo(productCode) == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("KEY_STOCK", stock);
                                        IntentHelper.goToStockMovimientosWithParams(ADBaseActivity.this, bundle);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADBaseActivity.this, v -> {
                            goToStockMovementsByProductCode(productCode);
                        });
                    });
                }
            });
        } catch (Exception ex) {
        }
    }

    public void goToCash() {
        try {
            showProgress();

            // A fresh filter has no box id, so the condition below holds and the default id is
            // used.
            MovimientoFiltro movimientoFiltro = new MovimientoFiltro();

            // Box 1 is the fallback when no box list is cached; otherwise the first cached box's
            // id is used, cast to int.
            long cajaIdDefault = 1L;
            CajasResponse cajas = PaymentController.getInstance().getCajas();
            if (cajas != null && cajas.getCajas() != null && cajas.getCajas().size() > 0) {
                cajaIdDefault = cajas.getCajas().get(0).getId();
            }
            if (StringHelper.isEmpty(movimientoFiltro.getCajaId())) {
                movimientoFiltro.setCajaId(String.valueOf((int) cajaIdDefault));
            }

            PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), movimientoFiltro, 0, new SMResponse<CajaMovimientosResponse>() {
                @Override
                public void onSuccess(CajaMovimientosResponse movimientosResponse, int responseCode) {
                    // This callback does not switch threads for the error check; only the
                    // navigation below runs on the UI thread.
                    if (movimientosResponse != null && checkErrors(movimientosResponse.getError())) {
                        reLogin();
                    } else {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (movimientosResponse != null && movimientosResponse.getMovimientos() != null) {
                                Bundle bundle = new Bundle();
                                // The name comes from the first cached caja, but the id comes from
                                // the first returned movement, or from the filter when none came back.
                                if (cajas != null && cajas.getCajas() != null && cajas.getCajas().size() > 0) {
                                    bundle.putString("KEY_CASH_NAME", cajas.getCajas().get(0).getNombre());
                                }
                                if (movimientosResponse.getMovimientos().size() > 0) {
                                    bundle.putInt("KEY_CASH_ID", (int) movimientosResponse.getMovimientos().get(0).getCaja_id());
                                } else {
                                    bundle.putInt("KEY_CASH_ID", Integer.parseInt(movimientoFiltro.getCajaId()));
                                }
                                bundle.putParcelableArrayList("KEY_CASH_MOVEMENTS", new ArrayList<>(movimientosResponse.getMovimientos()));
                                IntentHelper.goToCajas(ADBaseActivity.this, bundle);
                            } else {
                                // A response without movements shows its error text, if any, as an
                                // error toast and stays on this screen.
                                if (movimientosResponse != null && !StringHelper.isEmpty(movimientosResponse.getError())) {
                                    DialogHelper.showTopToast(ADBaseActivity.this, movimientosResponse.getError(), AlertType.ErrorType.getValue());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(IOException e, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADBaseActivity.this, v -> {
                            goToCash();
                        });
                    });
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Uses the platform dropdown layout for the closed view and simple_spinner_item for the list.
     * A null list leaves the spinner untouched, and a null value leaves the default selection.
     */
    public void setSelectionSprinner(Spinner spinner, List<String> lista, String value) {
        if (lista != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lista);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            spinner.setAdapter(dataAdapter);
            if (value != null) {
                spinner.setSelection(dataAdapter.getPosition(value));
            }
        }
    }

    /**
     * Works on an adapter the spinner already uses. An empty value or a null adapter changes
     * nothing.
     */
    public void setSelection(ArrayAdapter<String> dataAdapter, Spinner spinner, List<String> lista, String value) {
        if (dataAdapter != null && !StringHelper.isEmpty(value)) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * Loads the entries from a string-array resource, with item_spinner_media for both the closed
     * view and the list.
     */
    public void setSelectionSprinner(Spinner spinner, int lista, String value) {
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, lista, R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * Same as the resource overload, but the caller supplies both layouts.
     */
    public void setSelectionSprinner(Spinner spinner, int lista, String value, int layout, int layout_spinner_dropdown_item) {
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, lista, layout);
        dataAdapter.setDropDownViewResource(layout_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * The list must not be null here, unlike the first List overload.
     */
    public void setSelectionSprinnerFilter(Spinner spinner, List<String> lista, String value) {
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, lista);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    public void setSelectionSprinnerFilter(Spinner spinner, int lista, String value) {
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, lista, R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    public void setSelectionSprinner(Spinner spinner, List<String> lista, String value, int layout, int layout_spinner_dropdown_item) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, layout, lista);
        dataAdapter.setDropDownViewResource(layout_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * Returns the key of the first entry, in the map's iteration order, whose value equals value.
     * Objects.equals lets a null value match a null entry, and no match gives null.
     */
    public String getKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Compares against the text form of each Integer, so "7" matches 7 but "07" does not. A null
     * Integer becomes "null" and matches only that text.
     */
    public String getKeyByValueInt(Map<String, Integer> map, String value) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (Objects.equals(value, String.valueOf(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The count is stored even when the badge view is missing. With a view, the badge stays
     * visible in both cases: red with the count above zero, gray with "0" at zero. The launcher
     * icon badge is set to the same count through ShortcutBadger.
     */
    public void setNotificationBadger(int cantidad) {
        mNotiCount = cantidad;
        if (mTxtBadgeNotifications != null) {
            if (cantidad > 0) {
                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_red_notification));
                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                ShortcutBadger.applyCount(ADBaseActivity.this, mNotiCount);
            } else {
                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_gray_notification));
                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                ShortcutBadger.applyCount(ADBaseActivity.this, mNotiCount);
            }
        }
    }

    /**
     * Unlike the notification badge, the message badge is hidden and its text cleared at zero.
     */
    private void setMessageBadger(int cantidad) {
        mMessageCount = cantidad;
        if (mTxtBadgeMessages != null) {
            if (cantidad > 0) {
                mTxtBadgeMessages.setVisibility(View.VISIBLE);
                mTxtBadgeMessages.setText(String.valueOf(mMessageCount));
            } else {
                mTxtBadgeMessages.setVisibility(View.GONE);
                mTxtBadgeMessages.setText(null);
            }
        }
    }

    /**
     * Looks the file up by name in the application's downloaded-files map; null when the map is
     * missing or has no entry.
     */
    public File getPdfFileFromMemory(String name) {
        File file = null;
        Map<String, File> mapPdfFiles = AppController.getInstance().getmDownloadedFiles();
        if (mapPdfFiles != null) {
            file = mapPdfFiles.get(name);
        }
        return file;
    }

    /**
     * Same lookup as getPdfFileFromMemory, against the map of downloaded bitmaps.
     */
    public Bitmap getImgBitmapFileFromMemory(String name) {
        Bitmap bitmapImgFile = null;
        Map<String, Bitmap> mapImgBitmapFiles = AppController.getInstance().getmDownloadedBitmaps();
        if (mapImgBitmapFiles != null) {
            bitmapImgFile = mapImgBitmapFiles.get(name);
        }
        return bitmapImgFile;
    }

    /**
     * Same lookup again, against the map of downloaded URIs.
     */
    public Uri getImgBitmapUriFromMemory(String name) {
        Uri uriBitmapImgFile = null;
        Map<String, Uri> mapImgBitmapUriFiles = AppController.getInstance().getmDownloadedUris();
        if (mapImgBitmapUriFiles != null) {
            uriBitmapImgFile = mapImgBitmapUriFiles.get(name);
        }
        return uriBitmapImgFile;
    }

    public List<String> normalizeBankArray(List<String> lista) {
        List<String> listaNormalized = new ArrayList<>();
        listaNormalized.add("TODOS");
        for (String item : lista) {
            if (item != null && !StringHelper.isEmpty(item)) {
                listaNormalized.add(item);
            }
        }
        return listaNormalized;
    }

    /**
     * Builds a new message popup each time, replacing mPopupMessage, and sizes it to fill the
     * screen with padding. It is shown 300 ms later, and only when this screen is not finishing.
     */
    private void showPopupMessage(List<Notificacion> notis, int type, int position) {
        mPopupMessage = new PopupMessages(ADBaseActivity.this, notis, type, position, mTotalNotificationCount);
        Window window = mPopupMessage.getWindow();
        window.getDecorView().setPadding(40, 30, 40, 35);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // Show the popup after 300 milliseconds.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If activity is not finishing then show the popup.
                if (!isFinishing() && !mPopupMessage.isShowing()) {
                    mPopupMessage.show();
                }
            }
        }, 300);
    }

    /**
     * Pages are 50 items: page 1 has offset 0 and page 3 offset 100. Only-unread requests send
     * "no" for leido, others send null. On success the badge shows the unread count of this page;
     * with showPopUpMessage, exactly one unread opens its detail and marks it read, and anything
     * else opens the list popup.
     */
    public void getNotificaciones(boolean showProgress, boolean soloNoLeidos, boolean showPopUpMessage, int type, int currentPage) {
        if (showProgress) {
            showProgressInit();
        }
        Integer pageSizeNoti = 50;
        Integer offset = (currentPage - 1) * pageSizeNoti;
        String leido = null;
        if (soloNoLeidos) {
            leido = "no";
        }
        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(), leido, String.valueOf(offset), String.valueOf(pageSizeNoti), new SMResponse<NotificacionesResponse>() {
            @Override
            public void onSuccess(NotificacionesResponse models, int responseCode) {
                runOnUiThread(() -> {
                    if (showProgress) {
                        hideProgressInit();
                    }
                    if (models != null) {
                        if (checkErrors(models.getError())) {
                            reLogin();
                        } else {
                            if (models.getNotificaciones() != null) {
                                // The server's record total must be a number; it is parsed as an
                                // int for the popup.
                                mTotalNotificationCount = Integer.parseInt(models.getApi().getRecord_total());
                                int notificacionesNoLeidas = 0;
                                Notificacion notificacionNoLeida = null;
                                if (models.getNotificaciones().size() > 0) {
                                    for (Notificacion noti : models.getNotificaciones()) {
                                        // An item counts as unread when its leido is "0". The last
                                        // one found is kept for the single-unread case.
                                        if (!StringHelper.isEmpty(noti.getLeido()) && noti.getLeido().compareTo("0") == 0) {
                                            notificacionesNoLeidas++;
                                            notificacionNoLeida = noti;
                                        }
                                    }
                                }
                                setNotificationBadger(notificacionesNoLeidas);
                                if (showPopUpMessage) {
                                    // An open list popup is closed before the new one opens, so
                                    // two never stack.
                                    if (mPopupMessage != null && mPopupMessage.isShowing()) {
                                        mPopupMessage.dismiss();
                                    }
                                    if (models.getNotificaciones().size() > 0) {
                                        if (notificacionesNoLeidas == 1) {
                                            PopupMessageDetail popupMessage = new PopupMessageDetail(ADBaseActivity.this, notificacionNoLeida);
                                            popupMessage.show();
                                            // Marked read locally before the request, so the
                                            // detail popup already shows it as read.
                                            notificacionNoLeida.setLeido("1");
                                            readNotification(false, notificacionNoLeida);
                                        } else {
                                            showPopupMessage(models.getNotificaciones(), type, -1);
                                        }
                                    } else {
                                        // An empty page still opens the popup, with -1 as the
                                        // type.
                                        showPopupMessage(models.getNotificaciones(), -1, -1);
                                    }
                                }
                            }

                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    DialogHelper.reintentar(ADBaseActivity.this, v -> {
                        getNotificaciones(showProgress, soloNoLeidos, showPopUpMessage, type, currentPage);
                    });
                });
            }
        });
    }

    /**
     * Sends a message and, when the reply carries a message with an id, shows success and opens
     * the received-messages popup. When it only carries a detail text, that text is shown as info.
     * With neither, the overlay just closes.
     */
    public void sendMessage(String destinatario, String asunto, String message) {
        showProgress();
        UserController.getInstance().onSendMessage(UserController.getInstance().getUser(), destinatario, asunto, message, new SMResponse<EnviarMensajeResponse>() {
            @Override
            public void onSuccess(EnviarMensajeResponse models, int responseCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (models != null && models.getMensaje() != null && !StringHelper.isEmpty(models.getMensaje().getId())) {
                            DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.send_message_ok), AlertType.SuccessType.getValue());
                            getMensajesRecibidos(false, false, true, MessageType.MessageType.getValue());
                        } else if (models != null && models.getDetalle() != null && !StringHelper.isEmpty(models.getDetalle())) {
                            DialogHelper.showTopToast(ADBaseActivity.this, models.getDetalle().trim(), AlertType.InfoType.getValue());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, v -> {
                        sendMessage(destinatario, asunto, message);
                    });
                });
            }
        });
    }

    /**
     * Does nothing without a notification id. When the server confirms with "1", the unread count
     * goes down by one, never below zero, and the badge hides at zero. The open list popup is told
     * which entry was read.
     */
    public void readNotification(boolean showProgress, Notificacion notificacion) {
        if (notificacion != null && !StringHelper.isEmpty(notificacion.getId())) {
            if (showProgress) {
                showProgress();
            }
            UserController.getInstance().onReadNotification(UserController.getInstance().getUser(), notificacion.getId(), new SMResponse<NotificacionLeidaResponse>() {
                @Override
                public void onSuccess(NotificacionLeidaResponse models, int responseCode) {
                    runOnUiThread(() -> {
                        // Called even when showProgress was false; it only hides the overlay if
                        // shown.
                        hideProgress();
                        if (models != null && !StringHelper.isEmpty(models.getNotificacion_leida()) && models.getNotificacion_leida().compareTo("1") == 0) {
                            if (mNotiCount > 0)
                                mNotiCount--;
                            if (mNotiCount > 0) {
                                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                            } else {
                                mTxtBadgeNotifications.setVisibility(View.GONE);
                            }
                            mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                            ShortcutBadger.applyCount(ADBaseActivity.this, mNotiCount);
                            if (mPopupMessage != null) {
                                mPopupMessage.setReadMessage(notificacion);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADBaseActivity.this, v -> {
                            readNotification(showProgress, notificacion);
                        });
                    });
                }
            });
        }
    }

    /**
     * Loads received messages. With soloNuevos it asks only for unread ones and sets the badge to
     * the number returned. With mostrarDialog it opens the inbox popup, and when exactly one
     * message is unread it also opens that message and marks it read.
     */
    public void getMensajesRecibidos(boolean mostrarProgress, boolean soloNuevos, boolean mostrarDialog,
            int typeAlert) {
        if (mostrarProgress) showProgress();

        String soloLeidos = null;
        if (soloNuevos) {
            soloLeidos = "no";
        }

        UserController.getInstance().onGetMensajesRecibidos(UserController.getInstance().getUser(), soloLeidos,
                new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(final MensajesResponse response, int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // A missing response or list only hides the overlay, so the badge
                            // keeps its old value.
                            if (response == null || response.getMensajes() == null)
                                return;

                            if (soloNuevos) {
                                setMessageBadger(response.getMensajes().size());
                            }
                            if (mostrarDialog) {
                                showPopupMessage(response.getMensajes(), typeAlert,
                                        MessageBoxType.MessageInboxType.getValue());
                                if (response.getMensajes().size() > 0) {
                                    Notificacion mensaje = null;
                                    int count = 0;
                                    for (Notificacion notificacion : response.getMensajes()) {
                                        if (!StringHelper.isEmpty(notificacion.getLeido())) {
                                            String leido = notificacion.getLeido();
                                            if (leido.compareTo("0") == 0) {
                                                count++;
                                                mensaje = notificacion;
                                                // Counting stops at two, because only the
                                                // exactly-one case matters.
                                                if (count > 1)
                                                    break;
                                            }
                                        }
                                    }

                                    if (count == 1 && mensaje != null) {
                                        PopupMessageDetail popupMessageDetail = new PopupMessageDetail(ADBaseActivity.this,
                                                mensaje);
                                        popupMessageDetail.show();
                                        Notificacion finalMensaje = mensaje;
                                        mensaje.setLeido("1");
                                        readMessage(false, finalMensaje);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this,
                                    v -> getMensajesRecibidos(mostrarProgress, soloNuevos, mostrarDialog, typeAlert));
                        });
                    }
                });
    }

    /**
     * Shows a long snackbar whose action opens all received messages. It does nothing at zero or
     * without an anchor view.
     */
    public void checkIfHaveNewMessages() {
        if (mMessageCount > 0 && mViewForSnackbar != null) {
            DialogHelper
                    .buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_messages), getString(R.string.leer),
                            Snackbar.LENGTH_LONG, view -> getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue()))
                    .show();
        }
    }

    /**
     * Same as the message snackbar; the action opens the first page of notifications with the init
     * overlay.
     */
    public void checkIfHaveNewNotifications() {
        if (mNotiCount > 0 && mViewForSnackbar != null) {
            DialogHelper
                    .buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_notifications),
                            getString(R.string.leer), Snackbar.LENGTH_LONG, view -> getNotificaciones(true, false, true,
                            MessageType.NotificationType.getValue(), 1))
                    .show();
        }
    }

    /**
     * Loads sent messages. With soloNuevos the message badge is set to the number returned, the
     * same badge used for received messages. With mostrarDialog the outbox popup opens.
     */
    public void getMensajesEnviados(boolean mostrarProgress, boolean soloNuevos, boolean mostrarDialog, int typeAlert) {
        if (mostrarProgress) showProgress();

        String soloLeidos = null;
        if (soloNuevos) {
            soloLeidos = "no";
        }

        UserController.getInstance().onGetMensajesEnviados(UserController.getInstance().getUser(), soloLeidos,
                new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(final MensajesResponse response, int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (response == null || response.getMensajes() == null)
                                return;
                            if (soloNuevos) {
                                setMessageBadger(response.getMensajes().size());
                            }
                            if (mostrarDialog) {
                                showPopupMessage(response.getMensajes(), typeAlert,
                                        MessageBoxType.MessageOutboxType.getValue());
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this,
                                    v -> getMensajesEnviados(mostrarProgress, soloNuevos, mostrarDialog, typeAlert));
                        });
                    }
                });
    }

    /**
     * Hides the sixth entry, index 5, of the submenu under Constantes.ITEM_PEDIDO when the
     * imports-view permission is "0". Missing permissions or a missing value leave it visible. The
     * layout must contain nav_view.
     */
    public void checkIfShouldImports() {
        UserPermission permisos = UserController.getInstance().getUserPermission();
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (permisos != null) {
            if (permisos.getImportaciones_view() != null) {
                if (permisos.getImportaciones_view().compareTo("0") == 0) {
                    navigationView.getMenu().getItem(Constantes.ITEM_PEDIDO).getSubMenu().getItem(5).setVisible(false);
                }
            }
        }
    }

    /**
     * Saves the photo as a file named with the current time, keeps the OCR bank, CUIT and serial
     * when given, and opens the client picker. If the file cannot be saved nothing else happens.
     */
    public void sendPayment(Bitmap bitmap, boolean fromCamera, OCRInfo info) {
        mFiles = new ArrayList<>();
        File file = ResourcesHelper
                .persistImage(bitmap, "cheque_id_" + System.currentTimeMillis(), true, ADBaseActivity.this);

        if (file != null) {
            mFiles.add(file);
            if (info != null) {
                mOcrBankFounded = info.getBankName();
                mOcrCuitFounded = info.getCustomerCuit();
                mOcrSerieFounded = info.getSerieNumber();
            }
            selectClientToSendPayment(Constantes.EMPTY);
        }
    }

    /**
     * With a CUIT, the matching clients come first and the full list follows, so they appear
     * twice; with an empty CUIT it is just the full list. Picking a client stores its CUIT and
     * starts the upload.
     */
    private void selectClientToSendPayment(String cuit) {
        List<Cliente> lista = new ArrayList<>();
        if (!StringHelper.isEmpty(cuit)) {
            for (Cliente cliente : OrderController.getInstance().getmClientes()) {
                if (!StringHelper.isEmpty(cliente.getCuit())) {
                    if (cliente.getCuit().compareTo(cuit) == 0)
                        lista.add(cliente);
                }
            }
        }

        // The client list must already be loaded in OrderController.
        lista.addAll(OrderController.getInstance().getmClientes());
        PopupSpinner spinner = new PopupSpinner(ADBaseActivity.this, lista);
        spinner.show();
        spinner.callback = s -> {
            cuitCliente = s;
            postImage();
        };
    }

    /**
     * Built anew for each attempt; it cannot be cancelled and shows a 0 to 100 bar.
     */
    private void buildProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.uploading_photo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Builds a multipart form with the user, system, client CUIT, stored hash and database, the
     * OCR fields that are not empty, and two parts per file: a base64 flag and the image as base64
     * text. The body is wrapped so upload progress moves the dialog. Only a 200 response with a
     * body counts as success; every other outcome goes through setPostFailure.
     */
    private void postImage() {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "deposito").addFormDataPart("cliente", cuitCliente).addFormDataPart("hash",
                        StorageHelper.getInstance().getPreferences(
                                "KEY_HASH_DEP")).addFormDataPart("database",
                        StorageHelper.getInstance().getPreferences("database"));

        if (!StringHelper.isEmpty(mOcrBankFounded)) {
            builder.addFormDataPart("banco", mOcrBankFounded);
        }

        if (!StringHelper.isEmpty(mOcrCuitFounded)) {
            builder.addFormDataPart("cuit", mOcrCuitFounded);
        }

        if (!StringHelper.isEmpty(mOcrSerieFounded)) {
            builder.addFormDataPart("serie", mOcrSerieFounded);
        }

        // Each file adds another pair of parts with the same names.
        for (File file : mFiles) {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen",
                    ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
        }
        MultipartBody requestBody = builder.build();
        ProgressRequestBody progressBody = new ProgressRequestBody(requestBody, progress -> {
            mProgressDialog.setProgress(progress);
        });

        Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_FAST_UPLOAD_IMAGE)
                .post(progressBody).build();

        try {
            // The callbacks run on OkHttp's worker thread, so the toast is posted to the UI
            // thread.
            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    setPostFailure(mProgressDialog);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response != null) {
                        try {
                            if (response.code() == 200) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    response.peekBody(1000000L).string();
                                    runOnUiThread(() -> {
                                        DialogHelper.showTopToast(ADBaseActivity.this,
                                                getString(R.string.payment_check_ok),
                                                AlertType.SuccessType.getValue());
                                    });
                                    // Success closes the dialog, opens the new-checks list and
                                    // finishes this screen; return skips the failure call below.
                                    mProgressDialog.dismiss();
                                    IntentHelper.goToChequesNuevos(ADBaseActivity.this);
                                    finish();
                                    return;
                                }
                            }
                        } catch (IOException ignored) {
                        } finally {
                            // Closing in finally releases the response on every path, including
                            // the success return.
                            response.close();
                        }
                    }
                    setPostFailure(mProgressDialog);
                }
            });
        } catch (Exception ignored) {
            setPostFailure(mProgressDialog);
        }
    }

    /**
     * Closes the given dialog and offers a retry that runs postImage again with the same files and
     * client.
     */
    private void setPostFailure(ProgressDialog progress) {
        runOnUiThread(() -> {
            progress.dismiss();
            DialogHelper.reintentar(ADBaseActivity.this, v -> postImage());
        });
    }

    /**
     * Shows the server chooser and then sizes it: 700 px wide in landscape, otherwise full width.
     * On tablets it is placed at the start edge with a 150 px offset. The chosen name is stored as
     * the server and copied into text when given.
     */
    public void showPopUpServer(TextView text) {
        PopUpServerSelect selectServerPopup = new PopUpServerSelect(this);
        selectServerPopup.show();
        Window window = selectServerPopup.getWindow();
        int width = ResourcesHelper.isLandscape(this) ? 700 : WindowManager.LayoutParams.MATCH_PARENT;
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        if (ResourcesHelper.isTablet(this)) {
            WindowManager.LayoutParams windowManager = window.getAttributes();
            windowManager.gravity = Gravity.START;
            windowManager.x = 150;
            windowManager.y = 0;
            window.setAttributes(windowManager);
        }

        selectServerPopup.callback = s -> {
            setServerURL(s);
            if (text != null) text.setText(s);
            selectServerPopup.dismiss();
        };
    }

    /**
     * Maps each of the three labels to a server constant under API_SERVER. Any other label leaves
     * the stored server as it was.
     */
    public void setServerURL(String server) {
        switch (server) {
            case "DEFAULT":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
                break;

            case "Amazon":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
                break;

            case "Google":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_GOOGLE);
                break;
        }
    }

    /**
     * Loads every message in one list and, with mostrarDialog, opens the combined popup. When
     * exactly one is unread it also opens that message and marks it read.
     */
    public void getMensajesTodos(boolean mostrarProgress, boolean mostrarDialog, int typeAlert) {
        if (mostrarProgress) showProgress();
        UserController.getInstance().onGetMensajesTodos(UserController.getInstance().getUser(),
                new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(final MensajesResponse response, int httpCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (response != null && response.getMensajes() != null && mostrarDialog) {
                                    showPopupMessage(response.getMensajes(), typeAlert,
                                            MessageBoxType.MessageAllType.getValue());

                                    int count = 0;
                                    Notificacion mensaje = null;
                                    if (response.getMensajes().size() > 0) {
                                        for (Notificacion notificacion : response.getMensajes()) {
                                            if (!StringHelper.isEmpty(notificacion.getLeido())) {
                                                String leido = notificacion.getLeido();
                                                if (leido.compareTo("0") == 0) {
                                                    count++;
                                                    mensaje = notificacion;
                                                    if (count > 1)
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    if (count == 1 && mensaje != null) {
                                        PopupMessageDetail popupMessageDetail = new PopupMessageDetail(ADBaseActivity.this,
                                                mensaje);
                                        popupMessageDetail.show();
                                        Notificacion finalMensaje = mensaje;
                                        mensaje.setLeido("1");
                                        readMessage(false, finalMensaje);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this,
                                    v -> getMensajesTodos(mostrarProgress, mostrarDialog, typeAlert));
                        });
                    }
                });
    }

    /**
     * Does nothing without an id. When the server confirms with "1", the popup entry is marked
     * read and the message count goes down by one, never below zero, with the badge hidden at
     * zero.
     */
    public void readMessage(boolean mostrarProgress, Notificacion message) {
        if (message == null || StringHelper.isEmpty(message.getId()))
            return;

        if (mostrarProgress) showProgress();
        UserController.getInstance().onReadMessage(UserController.getInstance().getUser(), message.getId(),
                new SMResponse<MensajeLeidoResponse>() {
                    @Override
                    public void onSuccess(final MensajeLeidoResponse response, int httpCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (response == null)
                                    return;

                                if (!StringHelper.isEmpty(response.getMensaje_leido())) {
                                    String mensajeLeido = response.getMensaje_leido();
                                    if (mensajeLeido.compareTo("1") == 0) {
                                        mPopupMessage.setReadMessage(message);
                                        if (mMessageCount > 0)
                                            mMessageCount--;
                                        if (mMessageCount > 0)
                                            mTxtBadgeMessages.setVisibility(View.VISIBLE);
                                        else
                                            mTxtBadgeMessages.setVisibility(View.GONE);
                                        mTxtBadgeMessages.setText(String.valueOf(mMessageCount));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this, v -> readMessage(mostrarProgress, message));
                        });
                    }
                });
    }

    /**
     * Requests the home data. The success callback is not moved to the UI thread: it marks home as
     * ready, advances the progress text, checks whether loading is done and calls buildHome, which
     * moves its own work to the given activity's UI thread. On failure touch input is restored,
     * the refresh spinner stops and a retry is offered with the overlay on.
     */
    public void getHome(boolean showProgress, RecyclerView listado, RecyclerView deliveryModeRecycler, Activity context,
            SwipeRefreshLayout refresh, String filter) {
        Log.e("ERROR", "GET-HOME");
        try {
            if (showProgress) showProgress();
            UserController.getInstance().onHome(UserController.getInstance().getUser(), new SMResponse<HomeResponse>() {
                @Override
                public void onSuccess(final HomeResponse response, int httpCode) {
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                    } else {
                        mIsHomeReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                        buildHome(showProgress, listado, deliveryModeRecycler, context, refresh, filter);
                    }
                }

                @Override
                public void onFailure(IOException e, int httpCode) {
                    context.runOnUiThread(() -> {
                        mStopUserInteractions = false;
                        refresh.setRefreshing(false);
                        hideProgress();
                        DialogHelper
                                .reintentar(context, v -> getHome(true, listado, deliveryModeRecycler, context, refresh, filter));
                    });
                }
            });
        } catch (Exception s) {
            Log.e("ERROR", "HOME ERR: " + s.getMessage());
        }
    }

    /**
     * Reads the cached home response and, when present, builds the home screen on the activity's
     * UI thread: the count tiles, the delivery list, the armed list on phones, then a
     * REHOME_BROADCAST. When the cached response is null nothing happens, and the spinner and
     * overlay stay as they are.
     */
    public void buildHome(boolean showRecycler, RecyclerView recyclerHome, RecyclerView deliveryModeRecycler, Activity activity, SwipeRefreshLayout pullToRefresh, String type) {
        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();
        UserController.getInstance().getUser();

        if (homeResponse != null) {
            activity.runOnUiThread(() -> {
                mStopUserInteractions = false;
                pullToRefresh.setRefreshing(false);
                hideProgress();

                if (homeResponse != null) {

                    // A zero delivery count asks for home again while the current build continues
                    // with the zero counts; mRetriesHome limits this to five tries.
                    if (homeResponse.getEntregas_pendientes() == 0) {
                        Log.e("ERROR", "NO DATA!!!");
                        if (mRetriesHome > 0) {
                            Log.e("ERROR", "REINTENTANDO");
                            showProgress();
                            getHome(showRecycler, recyclerHome, deliveryModeRecycler, activity, pullToRefresh, type);
                            mRetriesHome--;
                        }
                    }

                    List<DeliveryCount> deliveryCounts = new ArrayList<>();
                    List<DeliveryCount> deliveryModeCounts = new ArrayList<>();

                    DeliveryCount deliveryCount = new DeliveryCount("ENTREGA", String.valueOf(homeResponse.getEntregas_pendientes()));

                    DeliveryCount dcArmed = new DeliveryCount("ARMADO", String.valueOf(homeResponse.getPedidos_armado()));

                    deliveryCounts.add(deliveryCount);
                    deliveryCounts.add(dcArmed);

                    // Without a separate mode grid, the three delivery modes join the main grid,
                    // giving five tiles.
                    if (deliveryModeRecycler == null) {
                        DeliveryCount dcTransporte = new DeliveryCount("TTE.", String.valueOf(homeResponse.getEntregas_transporte()));

                        DeliveryCount dcReparto = new DeliveryCount("REPARTO", String.valueOf(homeResponse.getEntregas_reparto()));

                        DeliveryCount dcRetiro = new DeliveryCount("RETIRO", String.valueOf(homeResponse.getEntregas_deposito()));

                        deliveryCounts.add(dcTransporte);
                        deliveryCounts.add(dcReparto);
                        deliveryCounts.add(dcRetiro);
                    }

                    // With a mode grid, those three modes get their own three-column grid, and the
                    // main grid keeps two tiles.
                    if (deliveryModeRecycler != null) {
                        DeliveryCount dcTransporte = new DeliveryCount("TTE.", String.valueOf(homeResponse.getEntregas_transporte()));

                        DeliveryCount dcReparto = new DeliveryCount("REPARTO", String.valueOf(homeResponse.getEntregas_reparto()));

                        DeliveryCount dcRetiro = new DeliveryCount("RETIRO", String.valueOf(homeResponse.getEntregas_deposito()));

                        deliveryModeCounts.add(dcTransporte);
                        deliveryModeCounts.add(dcReparto);
                        deliveryModeCounts.add(dcRetiro);

                        showDeliveryModeGrid(deliveryModeCounts, deliveryModeRecycler, activity, type);
                    }

                    showDeliveryOrderList();

                    // Armed orders are listed only on phones, and mShouldArmedBuild is set first
                    // so checkIfFullBuilt waits for them.
                    if (!ResourcesHelper.isTablet(getApplicationContext())) {
                        mShouldArmedBuild = true;
                        showArmedOrderList();
                    }

                    showRecycler(deliveryCounts, recyclerHome, activity, type);

                    Intent intent = new Intent("REHOME_BROADCAST");
                    sendBroadcast(intent);

                } else {
                    Log.e("ERROR", "HOME NULL");
                }
            });
        }
    }

    /**
     * Draws the armed-order list when any cached orders exist, titled with the armed total from
     * the home data, then marks it built and runs checkIfFullBuilt even when the list was empty.
     */
    public void showArmedOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getArmedOrders();
        int cantidadArmado = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadArmado = homeResponse.getPedidos_armado();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtArmedOrdersTitle,
                    getString(R.string.home_armed_order_list),
                    R.id.linear_armed_orders, R.id.linear_armed_container, "ARMADO", cantidadArmado);
        }
        mArmedBuilt = true;
        checkIfFullBuilt();
    }

    /**
     * Same as showArmedOrderList for pending deliveries; it sets mDeliveryBuilt, the flag
     * checkIfFullBuilt needs first.
     */
    public void showDeliveryOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getDeliveryOrders();
        int cantidadEntregas = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadEntregas = homeResponse.getEntregas_pendientes();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtDeliveryOrdersTitle,
                    getString(R.string.home_delivery_order_list),
                    R.id.linear_delivery_orders, R.id.linear_delivery_container, "ENTREGA", cantidadEntregas);
        }
        mDeliveryBuilt = true;
        checkIfFullBuilt();
    }

    /**
     * Draws the print-pending list; unlike the delivery and armed lists it sets no build flag.
     */
    public void showPrintOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getPrintOrders();
        int cantidadImpresion = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadImpresion = homeResponse.getPedidos_imprimir();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtPrintOrdersTitle, getString(R.string.home_print_order_list),
                    R.id.linear_print_orders, R.id.linear_print_container, "PENDIENTE IMPRIMIR", cantidadImpresion);
        }
    }

    /**
     * Draws the warehouse pickup list, titled with the pickup total from the home data.
     */
    public void showRemoveOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getRemoveOrders();
        int cantidadRetiro = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadRetiro = homeResponse.getEntregas_deposito();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtRemoveOrdersTitle, getString(R.string.home_remove_order_list),
                    R.id.linear_remove_orders, R.id.linear_remove_container, "RETIRO", cantidadRetiro);
        }
    }

    /**
     * Draws the transport delivery list, titled with the transport total.
     */
    public void showTransportOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getTransportOrders();
        int cantidadTransporte = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadTransporte = homeResponse.getEntregas_transporte();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtTransportOrdersTitle, getString(R.string.home_transport_order_list),
                    R.id.linear_transport_orders, R.id.linear_transport_container, "TTE.", cantidadTransporte);
        }
    }

    /**
     * Draws the distribution delivery list, titled with the distribution total.
     */
    public void showDistributionOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getDistributionOrders();
        int cantidadReparto = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadReparto = homeResponse.getEntregas_reparto();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtDistributionOrdersTitle, getString(R.string.home_distribution_order_list),
                    R.id.linear_distribution_orders, R.id.linear_distribution_container, "REPARTO", cantidadReparto);
        }
    }

    /**
     * Fills one home container with up to 5 orders, or 10 on tablets, and titles it with the total
     * from the home data rather than the number of rows: 12 pending orders on a phone show 5 rows
     * under a title ending in "(12)". Tapping a row loads that order's detail, and tapping the
     * title opens the full list for orderType. Any exception, such as a missing view, is only
     * logged.
     */
    private void showOrderList(List<Pedido> pedidos, int titleId, String title, int containerId, int container2Id, String orderType, int orderCant) {
        int cantidadDeListas = 5;

        try {
            if (ResourcesHelper.isTablet(getApplicationContext())) {
                cantidadDeListas = 10;
            }

            TextView txtOrderListTitle = findViewById(titleId);
            LinearLayout orders = findViewById(containerId);
            LinearLayout ordersContainer = findViewById(container2Id);

            // Cleared first, so calling this again replaces the rows instead of adding more.
            orders.removeAllViews();

            for (Pedido pedido : pedidos) {
                // Null orders are skipped without using up one of the allowed rows.
                if (pedido == null)
                    continue;

                if (cantidadDeListas == 0)
                    break;

                cantidadDeListas--;

                View view = getLayoutInflater().inflate(R.layout.item_order_indicator, null);
                RelativeLayout relativeContent = view.findViewById(R.id.relativeContent);
                TextView txtClienteNombre = view.findViewById(R.id.txtClienteNombre);

                // The order id travels in the view's tag, so the shared click handler knows which
                // order to load.
                relativeContent.setTag(pedido.getId());
                relativeContent.setOnClickListener((v) -> {
                    String idPedido = v.getTag().toString();
                    getPedidoDetalle(idPedido);
                });

                TextView txtQuantity = view.findViewById(R.id.txtQuantity);
                TextView txtTotalPagar = view.findViewById(R.id.txtTotalPagar);

                // The view ids do not match their contents: the first view shows the order id, the
                // second the client name and the third the formatted order date.
                txtClienteNombre.setText(String.valueOf(pedido.getId()));
                txtQuantity.setText(pedido.getNombre_cliente());
                txtTotalPagar.setText(StringHelper.customDate(pedido.getFecha_pedido()));

                orders.addView(view);
                orders.setVisibility(View.VISIBLE);
            }

            String titulo = title + " (" + orderCant + ")";
            txtOrderListTitle.setText(titulo);

            txtOrderListTitle.setOnClickListener((View v) -> showOrderList(orderType));
            ResourcesHelper.setVisibility(txtOrderListTitle, View.VISIBLE);

            // Every other container in mContainerList is hidden, so only one order list shows at a
            // time.
            for (View v : mContainerList) {
                if (v.getId() != ordersContainer.getId()) {
                    ResourcesHelper.setVisibility(v, View.GONE);
                }
            }

            ResourcesHelper.setVisibility(orders, View.VISIBLE);
            ResourcesHelper.setVisibility(ordersContainer, View.VISIBLE);
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Shows an import's title and dates, with the detail rendered from HTML and scrollable, in a
     * centered popup over the coordinator view. The layout must contain coordinator.
     */
    public void showPopupImportDetail(Importacion importacion) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);
        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        final View customView = inflater.inflate(R.layout.popup_import_detail, null);
        // Get the widget reference from custom layout
        TextView txtTitulo = customView.findViewById(R.id.txtTitulo);
        TextView txtFechaAlta = customView.findViewById(R.id.txtFechaAlta);
        TextView txtFechaEmbarque = customView.findViewById(R.id.txtFechaEmbarque);
        TextView txtFechaArribo = customView.findViewById(R.id.txtFechaArribo);
        TextView txtDetalle = customView.findViewById(R.id.txtDetalle);

        txtTitulo.setText(importacion.getTitulo());
        txtFechaAlta.setText(importacion.getFecha_alta());
        txtFechaEmbarque.setText(importacion.getFecha_embarque());
        txtFechaArribo.setText(importacion.getFecha_arribo());

        txtDetalle.setText(Html.fromHtml(importacion.getDetalle()));
        txtDetalle.setMovementMethod(new ScrollingMovementMethod());
        // Initialize a new instance of popup window
        mPopupWindow = DialogHelper.createPopup(customView);
        // Finally, show the popup window on app
        mPopupWindow.showAtLocation(
                coordinatorLayout, // Location to display popup window
                Gravity.CENTER, // Exact position of layout to display popup
                0, // X offset
                0 // Y offset
        );
    }

    /**
     * Loads one order and opens its detail. A response without an order shows a not-found warning.
     */
    public void getPedidoDetalle(String idPedido) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), idPedido, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse responsePedidoDetalle, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (responsePedidoDetalle != null && checkErrors(responsePedidoDetalle.getError())) {
                        reLogin();
                        return;
                    }

                    if (responsePedidoDetalle != null && responsePedidoDetalle.getPedido() != null) {
                        showDetails(responsePedidoDetalle, null);
                    } else {
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getPedidoDetalle(idPedido));
                });
            }
        });
    }

    /**
     * Loads one order and opens its notes screen, passing an empty list when the order has no
     * notes. A null response shows the not-found warning.
     */
    public void getPedidoDetalleGoToNotesOrder(String idPedido) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), idPedido, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse responsePedidoDetalle, int code) {
                runOnUiThread(() -> {
                    if (responsePedidoDetalle != null && checkErrors(responsePedidoDetalle.getError())) {
                        reLogin();
                        return;
                    }

                    hideProgress();
                    if (responsePedidoDetalle == null) {
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                        return;
                    }

                    final List notes = new ArrayList<>();
                    final List orderNotes = responsePedidoDetalle.getNotas() == null ? notes : responsePedidoDetalle.getNotas();

                    final Bundle args = new Bundle();
                    args.putParcelable("ORDER", responsePedidoDetalle.getPedido());
                    args.putParcelableArrayList("KEY_ORDER_NOTES", new ArrayList<>(orderNotes));

                    IntentHelper.goToPedidoNotas(ADBaseActivity.this, args);
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getPedidoDetalleGoToNotesOrder(idPedido));
                });
            }
        });
    }

    /**
     * Same as getPedidoDetalle but opens the detail with finish. A null response closes the
     * overlay and shows nothing.
     */
    public void getPedidoDetalleWithFinish(String idPedido) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), idPedido, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse responsePedidoDetalle, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (responsePedidoDetalle != null) {
                        if (checkErrors(responsePedidoDetalle.getError())) {
                            reLogin();
                            return;
                        }

                        if (responsePedidoDetalle.getPedido() != null) {
                            showDetailsWithFinish(responsePedidoDetalle, null);
                        } else {
                            DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                        }
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getPedidoDetalleWithFinish(idPedido));
                });
            }
        });
    }

    /**
     * The optional boolean decides whether this screen finishes when the client detail opens; with
     * no value it stays. A client counts as found only when it has a non-empty name, and the retry
     * passes the same optional value again.
     */
    public void showClientDetailByCuit(String cuit, boolean... closeOnFinish) {
        showProgress();

        UserController.getInstance().onGetClienteByCuit(cuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(final ClienteByCuitResponse responseBodyClienteByCuit, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (responseBodyClienteByCuit != null && checkErrors(responseBodyClienteByCuit.getError())) {
                        reLogin();
                        return;
                    }

                    if (responseBodyClienteByCuit != null && responseBodyClienteByCuit.getCliente() != null && !StringHelper.isEmpty(responseBodyClienteByCuit.getCliente().getNombre())) {

                        final Bundle args = new Bundle();
                        args.putParcelable("KEY_CLIENTE", responseBodyClienteByCuit.getCliente());
                        args.putParcelableArrayList("KEY_CONTACTOS", responseBodyClienteByCuit.getContactos());
                        args.putParcelableArrayList("KEY_TRANSPORTS", responseBodyClienteByCuit.getTransportes());

                        boolean finishOnClose = closeOnFinish.length >= 1 ? closeOnFinish[0] : false;

                        if (finishOnClose) {
                            IntentHelper.goToClienteDetalleAndFinish(ADBaseActivity.this, args);
                        } else {
                            IntentHelper.goToClienteDetalle(ADBaseActivity.this, args);
                        }
                    } else {
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.client_not_found), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> showClientDetailByCuit(cuit, closeOnFinish));
                });
            }
        });
    }

    /**
     * Colors the text by its current value: for account types C1, C2 and C3 each get a color, and
     * for the current-account type SI and NO. Other values keep the existing color. A null type
     * throws.
     */
    public void setTextColor(TextView textView, String type) {

        switch (type) {
            case "KEY_ACCOUNT_TYPE":
                if (textView != null) {
                    if(textView.getText().toString().compareTo("C1") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_c1));
                    if(textView.getText().toString().compareTo("C2") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_c2));
                    if(textView.getText().toString().compareTo("C3") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_c3));
                }
                break;
            case "KEY_ACCOUNT_TYPE_CC":

                    if(textView.getText().toString().compareTo("SI") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_cc_si));
                    if(textView.getText().toString().compareTo("NO") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_cc_no));
                break;
        }
    }

    /**
     * Fetches the dollar rate and, when one comes back, stores it with the time and writes it into
     * the given field. An empty rate changes nothing.
     */
    public void refreshQuotation(EditText editTextQuotation) {
        PaymentController.getInstance().onCotizacionDolar(UserController.getInstance().getUser(), new SMResponse<CotizacionDolarResponse>() {
            @Override
            public void onSuccess(final CotizacionDolarResponse cotizacionDolarResponse, final int code) {
                runOnUiThread(() -> {
                    if (cotizacionDolarResponse != null && !StringHelper.isEmpty(cotizacionDolarResponse.getCotizacion_dolar())) {
                        mCotizacionDolar = cotizacionDolarResponse.getCotizacion_dolar();
                        lastQuotationUpdate = System.currentTimeMillis();
                        editTextQuotation.setText(cotizacionDolarResponse.getCotizacion_dolar());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, final int code) {
                runOnUiThread(() -> {
                    DialogHelper.reintentar(ADBaseActivity.this, (View v4) -> {
                        refreshQuotation(editTextQuotation);
                    });
                });
            }
        });
    }

    /**
     * Requests the first page, "1", with no filters and the paged size. The screen opens even with
     * no checks; the list and the server's record count are added only when checks came back.
     */
    private void goToChecks() {
        showProgress();
        PaymentController.getInstance().onGetCheques(UserController.getInstance().getUser(), null, null, null, null, null, null, null, null, null, null, null, "1", Constantes.PAGED, new SMResponse<ChequesResponse>() {
            @Override
            public void onSuccess(final ChequesResponse chequesResponse, int code) {
                runOnUiThread(() -> {
                    hideProgress();

                    if (chequesResponse != null && checkErrors(chequesResponse.getError())) {
                        reLogin();
                        return;
                    }

                    final Bundle args = new Bundle();
                    if (chequesResponse != null && chequesResponse.getCheques() != null && chequesResponse.getCheques().size() > 0) {
                        if (chequesResponse.getApi() != null) {
                            args.putString("KEY_RECORD_COUNT", chequesResponse.getApi().getRecord_total());
                        }

                        args.putParcelableArrayList("KEY_CHEQUES", new ArrayList<>(chequesResponse.getCheques()));
                    }

                    IntentHelper.goToCheques(ADBaseActivity.this, args);
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> goToChecks());
                });
            }
        });
    }

    /**
     * Looks a check up by id with empty warehouse, box and entry filters. The error is an array
     * and only its first entry is tested. The detail opens only for a check with an id above zero;
     * anything else stays silent.
     */
    public void getCheque(final String check_id) {
        final String dep = Constantes.EMPTY;
        final String caja = Constantes.EMPTY;
        final String ingreso = Constantes.EMPTY;

        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(), dep, caja, ingreso, check_id, new
                SMResponse<ExisteChequeResponse>() {

                    @Override
                    public void onSuccess(final ExisteChequeResponse response, int httpCode) {
                        runOnUiThread(() -> {
                            if (response != null) {
                                // A null error array skips the authentication test.
                                if (response.getError() != null && checkErrors(response.getError()[0])) {
                                    reLogin();
                                } else if (response.getCheque() != null && response.getCheque().getId() > 0) {
                                    goToCheckDetails(response.getCheque());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int httpCode) {
                        runOnUiThread(() -> DialogHelper.reintentar(ADBaseActivity.this, view -> getCheque(check_id)));
                    }
                });
    }

    private void goToCheckDetails(Cheque cheque) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CHEQUE", cheque);
        IntentHelper.goToChequeDetalleWithParams(this, bundle);
    }

    /**
     * Draws the count tiles: one column only for a tablet in landscape on the delivery screen, and
     * two columns everywhere else. Tapping a tile redraws this grid with that tile's description
     * as the selection, resets the mode grid, and opens the list for that status.
     */
    public void showRecycler(final List<DeliveryCount> delCountList, RecyclerView recycler, final Activity activity, String screenName) {
        recycler.setHasFixedSize(true);
        mDeliveryCounts = delCountList;
        mRecyclerView = recycler;
        final String current_adapter = screenName;
        StaggeredGridLayoutManager layoutManager;
        boolean isTablet = ResourcesHelper.isTablet(getApplicationContext());
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isEntregas = activity instanceof ADEntregasActivity;
        if (isTablet && isLandscape) {
            layoutManager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
            if (!isEntregas) {
                layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            }
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            if (!isEntregas) {
                layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            }
        }
        recycler.setLayoutManager(layoutManager);
        mAdapter = new DeliveryAdapter(delCountList, current_adapter, activity);
        recycler.setAdapter(mAdapter);
        Log.e("ERROR", "Delivery Count :" + delCountList.size());
        mAdapter.mCallBack = (count, view) -> {
            if (count != null) {
                showRecycler(delCountList, recycler, activity, count.getDescripcion());
                if (mDeliveryModeRecycler != null) {
                    showDeliveryModeGrid(mDeliveryModeCounts, mDeliveryModeRecycler, activity, Constantes.EMPTY);
                }
                showOrderList(count.getDescripcion());
            }
        };
    }

    /**
     * Draws the three delivery modes in three columns. Tapping one redraws this grid with it
     * selected, redraws the main grid with no selection, and opens that mode's list.
     */
    private void showDeliveryModeGrid(final List<DeliveryCount> delCountList, RecyclerView recycler, final Activity activity, String screenName) {
        mDeliveryModeCounts = delCountList;
        mDeliveryModeRecycler = recycler;
        mDeliveryModeRecycler.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        mDeliveryModeRecycler.setLayoutManager(layoutManager);
        mAdapter = new DeliveryAdapter(delCountList, screenName, activity);
        mDeliveryModeRecycler.setAdapter(mAdapter);
        Log.e("ERROR", "Delivery Count :" + delCountList.size());
        mAdapter.mCallBack = (count, view) -> {
            if (count != null) {
                showDeliveryModeGrid(delCountList, recycler, activity, count.getDescripcion());
                // Uses the main grid's stored list and view, so showRecycler must have run before
                // a mode tile can be tapped.
                showRecycler(mDeliveryCounts, mRecyclerView, activity, Constantes.EMPTY);
                showOrderList(count.getDescripcion());
            }
        };
    }

    private void goToProfile() {
        closeDrawer();
        IntentHelper.goToProfile(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the touch as handled, so no view below sees it while interactions
        // are blocked.
        if (mStopUserInteractions) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a tile label to the status text shown on the list screen. ENTREGA and any unknown label
     * give "Entrega Pendiente", and null or empty gives null.
     */
    private String statusApiDescrip(String paramStatus) {
        String desc = null;
        if (!StringHelper.isEmpty(paramStatus)) {
            desc = "Entrega Pendiente";
            switch (paramStatus) {
                case "ARMADO":
                    desc = "Armado Pendiente";
                    break;
                case "TTE.":
                    desc = "Entrega en Transporte";
                    break;
                case "REPARTO":
                    desc = "Entrega con Reparto";
                    break;
                case "RETIRO":
                    desc = "Entrega en Deposito";
                    break;
            }
        }
        return desc;
    }

    /**
     * Builds the list bundle for a status. KEY_ENTREGAS is added only on the delivery and main
     * screens. The listener, when set, receives the bundle; the main screen also opens the
     * delivery list.
     */
    private void showOrderList(String status) {
        Bundle bundleEntregas = new Bundle();
        String statusDescription = statusApiDescrip(status);
        if (this instanceof ADEntregasActivity || this instanceof ADMainActivity) {
            bundleEntregas.putString("KEY_ENTREGAS", status);
        }
        bundleEntregas.putString("KEY_ESTADO", statusDescription);
        bundleEntregas.putString("KEY_SCREEN_TITLE", statusDescription);
        if (mListener != null) {
            mListener.showDeliveyList(bundleEntregas);
        }
        if (this instanceof ADMainActivity) {
            IntentHelper.goToEntregas(this, bundleEntregas);
        }
    }

    /**
     * Exact, case-sensitive code match against the cached products; no match gives null. The
     * cached list must not be null.
     */
    public Producto getProductoByCodigo(String codigo) {
        List<Producto> productos = OrderController.getInstance().getmProductos();
        for (Producto producto : productos) {
            if (producto != null && !StringHelper.isEmpty(producto.getCodigo_producto())) {
                if (producto.getCodigo_producto().compareTo(codigo) == 0) {
                    return producto;
                }
            }
        }
        return null;
    }

    /**
     * Compares trimmed CUITs, so extra spaces on either side still match. An empty CUIT, an empty
     * cache or no match gives null.
     */
    public Cliente getClienteByCuit(String cuit) {

        if (!StringHelper.isEmpty(cuit)) {

            List<Cliente> clientes = OrderController.getInstance().getmClientes();
            if (clientes != null && clientes.size() > 0) {
                for (Cliente cliente : clientes) {
                    if (cliente != null && !StringHelper.isEmpty(cliente.getCuit())) {
                        if (cliente.getCuit().trim().compareTo(cuit.trim()) == 0) {
                            return cliente;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Calls a public static method with one String parameter by name. A method that is not static
     * fails because the receiver is null, and that failure is ignored like the others.
     */
    public void executeMethod(String className, String methodName, String params) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(methodName, String.class);
            method.invoke(null, (Object) params);
        } catch (Exception e) {
            // Reflection failures are ignored
        }
    }

    public void checkVersionAppByLogin() {
        // A login with an empty User and the flag set to false is used only to read the version
        // info from the Api part of the response.
        UserController.getInstance().onLogin(new User(), false, new SMResponse<LoginResponse>() {

            @Override
            public void onSuccess(final LoginResponse response, int httpCode) {
                if (response != null) {
                    checkIfShouldUpgradeVersion(response.getApi());
                }
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                runOnUiThread(() -> DialogHelper.reintentar(ADBaseActivity.this, view -> checkVersionAppByLogin()));
            }
        });
    }

    /**
     * Compares this build's code with the server's newest and minimum codes. With newest 525 and
     * minimum 520, the optional update dialog appears; with minimum 523, the forced dialog
     * appears, and both its buttons end this screen. With newest 522 or lower nothing is shown.
     * The interceptor's copies are updated only for the live database.
     */
    public void checkIfShouldUpgradeVersion(final Api response) {
        if (!StringHelper.isEmpty(response.getApp_latest()) && !StringHelper.isEmpty(response.getApp_min())) {
            int versionCodeLast = Integer.parseInt(response.getApp_latest());
            int versionCodeMin = Integer.parseInt(response.getApp_min());
            if (response.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0) {
                CustomResponseInterceptor.lastVersion = versionCodeLast;
                CustomResponseInterceptor.minVersion = versionCodeMin;
            }
            // 522 is the version code of this build
            if (522 >= versionCodeLast) {
                return;
            }
            if (522 >= versionCodeMin && 522 < versionCodeLast) {
                // Dismissing the optional dialog does nothing more.
                View.OnClickListener noListener = view -> {
                };
                runOnUiThread(() -> {
                    AppController.getInstance().mAlertVersionDialog =
                            DialogHelper.createUpdateAppConfirmationDialog(ADBaseActivity.this,
                                    getString(R.string.new_version_regular),
                                    getString(R.string.update_confirm_regular_version),
                                    getString(R.string.actualizar),
                                    new DialogHelper.UpdateListener() {

                                        @Override
                                        public void onUpdateClick() {
                                            // Opens the store page for this app's package;
                                            // CLEAR_TASK only takes effect together with NEW_TASK.
                                            Intent appDetailIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + getPackageName()));
                                            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(appDetailIntent);
                                            if (AppController.getInstance().mAlertVersionDialog != null) {
                                                AppController.getInstance().mAlertVersionDialog.dismiss();
                                            }
                                        }
                                    }, noListener);
                    // The dialog is stored on the application object, so a screen whose dialog is
                    // already showing does not open a second one.
                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                        AppController.getInstance().mAlertVersionDialog.show();
                    }
                });
            } else if (522 < versionCodeMin) {
                View.OnClickListener yesListener = view -> finish();
                runOnUiThread(() -> {
                    AppController.getInstance().mAlertVersionDialog =
                            DialogHelper.createUpdateAppConfirmationDialog(ADBaseActivity.this,
                                    getString(R.string.new_version),
                                    getString(R.string.update_confirm),
                                    getString(R.string.actualizar),
                                    new DialogHelper.UpdateListener() {
                                        @Override
                                        public void onUpdateClick() {
                                            Intent appDetailIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + getPackageName()));
                                            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(appDetailIntent);
                                            finish();
                                        }
                                    },
                                    view -> {
                                        yesListener.onClick(null);
                                    });
                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                        AppController.getInstance().mAlertVersionDialog.show();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Orientation is applied again on each resume, so a change made on another screen takes
        // effect here.
        setOrientation();

        Handler timer = new Handler();
        // Each resume posts another one-shot check ten minutes (600,000 ms) later. It skips while
        // the version dialog is open, checks the version except on splash, and refreshes the
        // notification badge when allowed.
        timer.postDelayed(() -> {
            if (AppController.getInstance().mAlertVersionDialog != null && AppController.getInstance().mAlertVersionDialog.isShowing()) {
                return;
            }
            if (!(ADBaseActivity.this instanceof ADSplashActivity)) {
                checkVersionAppByLogin();
            }
            if (shoulSearchNotifications) {
                getNotificaciones(false, false, false, MessageType.NotificationType.getValue(), 1);
            }
        }, 600000);

        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))
                && StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0
        ) {
            mTxtDevelopmentAlert = findViewById(R.id.developmentRedAlert);
        }
        // Bound here, not in onCreate, so screens that set their layout after super.onCreate still
        // get the frame.
        mFrameWait = findViewById(R.id.frame_wait);
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout != null) {
            setHamburgerListener();
        }

        // Shows the fifth menu entry, index 4, for a logged-in user with box permissions; it is
        // never hidden here.
        if (hasBoxPermissions() && UserController.getInstance().isUserLogged()) {
            showHideOptionMenu(4, true);
        }
    }

    @Override
    public void onClick(View view) {
        // The avatar opens received messages when the message badge shows a number above zero, and
        // opens the profile when that text is not a number. Otherwise the notifications open
        // whenever the notification badge exists, even at zero, and the profile opens only when it
        // does not.
        if (view.getId() == R.id.imgNavigationAvatar) {
            if (ADBaseActivity.mTxtBadgeMessages != null
                    && ADBaseActivity.mTxtBadgeMessages.getText() != null
                    && !StringHelper.isEmpty(ADBaseActivity.mTxtBadgeMessages.getText().toString())) {
                try {
                    int numberBadgeMessages = Integer.valueOf(ADBaseActivity.mTxtBadgeMessages.getText().toString());
                    if (numberBadgeMessages > 0) {
                        getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                        return;
                    }
                } catch (Exception e) {
                    goToProfile();
                    return;
                }
            }
            if (ADBaseActivity.mTxtBadgeNotifications != null
                    && ADBaseActivity.mTxtBadgeNotifications.getText() != null) {
                try {
                    getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                } catch (Exception e) {
                    goToProfile();
                }

            } else {
                goToProfile();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismissed on pause, so the dialog does not outlive the visible screen.
        if (mProgress != null) mProgress.dismiss();
    }

    public void setTextIfExist(TextView paramTxtView, String paramText) {
        if (paramTxtView != null) {
            paramTxtView.setText(paramText);
        }
    }

    public void setVisibilityIfExist(View paramView, int paramVisibility) {
        if (paramView != null) {
            paramView.setVisibility(paramVisibility);
        }
    }

    /**
     * A missing checkbox counts as unchecked.
     */
    public boolean getCheckedIfExist(CheckBox paramCkbBox) {
        return paramCkbBox != null && paramCkbBox.isChecked();
    }

    public String getDefaultSeller() {
        UserPermission permission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        String initialSeller = "TODOS";
        if (user.vendedor == 1 && permission.getPedidos_admin().compareTo("1") != 0 ||
                permission.getAdministracion().compareTo("1") != 0) {
            initialSeller = user.usuario;
        }
        return initialSeller;
    }

    /**
     * An empty value removes the key instead of storing an empty string, so later reads see it as
     * missing.
     */
    public void putOrRemoveStringStorage(String paramKey, String paramValue) {
        if (!StringHelper.isEmpty(paramValue)) {
            StorageHelper.getInstance().putPreferences(paramKey, paramValue);
        } else {
            StorageHelper.getInstance().remove(paramKey);
        }
    }

    /**
     * Any of the three flags marks the order as uncollectable; the third flag must not be null.
     */
    public boolean isIncobrable(Pedido pedido) {
        return pedido.getCliente_incobrable() == 1
                || pedido.getPedido_incobrable() == 1
                || pedido.getIncobrable().compareTo("1") == 0;
    }

    /**
     * Loads one order. KEY_ACTION_IMAGES opens the delivery-photo screen with the photos, order
     * and full response; any other action opens the detail with the remito.
     */
    public void getPedidoDetalle(final String order_id, final String action, final Remito remito) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), order_id, new SMResponse<PedidoDetalleResponse>() {

            @Override
            public void onSuccess(final PedidoDetalleResponse response, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                    } else if (response != null && response.getPedido() != null) {
                        if (action.compareTo("KEY_ACTION_IMAGES") == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(response.getFotos_entrega()));
                            bundle.putParcelable("KEY_PEDIDO_ID", response.getPedido());
                            bundle.putParcelable("KEY_ORDER_DETAIL", response);
                            IntentHelper.goToPedidoImagen(ADBaseActivity.this, bundle);
                        } else {
                            showDetails(response.getPedido(), action, remito);
                        }
                    } else {
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> getPedidoDetalle(order_id, action, remito));
                });
            }
        });
    }

    /**
     * Expects yyyy-MM-dd. On a parse failure the calendar keeps its previous time and the message
     * is logged.
     */
    public void setCalendarTime(final Calendar paramCalendar, final String paramDate) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            paramCalendar.setTime(simpleDateFormat.parse(paramDate));
        } catch (final Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    /**
     * True when the user is the order's seller or creator, compared trimmed and ignoring case, or
     * has the superuser or order-admin permission.
     */
    public boolean isAdminOrSellerOrder(final Pedido pedido) {

        final UserPermission permission = UserController.getInstance().getUserPermission();
        final User user = UserController.getInstance().getUser();
        return (!StringHelper.isEmpty(pedido.getVendedor())
                && !StringHelper.isEmpty(user.usuario) && pedido.getVendedor().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || (!StringHelper.isEmpty(pedido.getUsuario_alta())
                && !StringHelper.isEmpty(user.usuario) && pedido.getUsuario_alta().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || permission.getSuperuser().compareTo("1") == 0
                || permission.getPedidos_admin().compareTo("1") == 0;
    }

    /**
     * The bundle passed in receives the list and is reused as-is by the retry, so a retry writes
     * into the same object.
     */
    private void goToResumeStock(final String type, final String bundle_key, final Bundle bundle) {
        showProgress();

        OrderController.getInstance().onStockCuadro(UserController.getInstance().getUser(), type, new SMResponse<StockCuadroResponse>() {

            @Override
            public void onSuccess(final StockCuadroResponse response, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The response must not be null; a missing list still opens the summary
                    // screen, just without data.
                    if (checkErrors(response.getError())) {
                        reLogin();
                    } else {
                        if (response.getStock() != null) {
                            bundle.putParcelableArrayList(bundle_key, new ArrayList<>(response.getStock()));
                        }
                        IntentHelper.goToStockResumen(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToResumeStock(type, bundle_key, bundle));
                });
            }
        });
    }

    //region COMUNES
    public void showAdditionalInfo(final Pedido pedido, View container)
    {
        // Fills a popup with order details and shows it centered on container. Tapping the client
        // name opens that client's detail and finishes this screen.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.popup_additional_information, null);

        final TextView txtPedidoNro = customView.findViewById(R.id.txtPedidoNro);
        final TextView txtCliente = customView.findViewById(R.id.txtCliente);
        final TextView txtMonto = customView.findViewById(R.id.txtMonto);
        final TextView txtFechaPedido = customView.findViewById(R.id.txtFechaPedido);
        final TextView txtSeller = customView.findViewById(R.id.txtSeller);
        final TextView txtFormaPago = customView.findViewById(R.id.txtFormaPago);
        final TextView txtTipoCuenta = customView.findViewById(R.id.txtTipoCuenta);
        final TextView txtCotizacion = customView.findViewById(R.id.txtCotizacion);
        final TextView txtFormaEntrega = customView.findViewById(R.id.txtFormaEntrega);
        final TextView txtNotas = customView.findViewById(R.id.txtNotas);
        final TextView txtTipoPedido = customView.findViewById(R.id.txtTipoPedido);

        final LinearLayout linearFechaConfirmacion = customView.findViewById(R.id.linear_FechaConfirmacion);
        final LinearLayout linearFechaEntregado = customView.findViewById(R.id.linear_fecha_Entregado);
        final TextView txtFechaEntregado = customView.findViewById(R.id.txtFechaEntregado);
        final TextView txtEstadoEntrega = customView.findViewById(R.id.txtEstadoEntrega);
        final TextView txtFechaConfirmacion = customView.findViewById(R.id.txtFechaConfirmacion);
        final LinearLayout linearFechaEntrega = customView.findViewById(R.id.linear_fecha_Entrega);
        final TextView txtFechaEntrega = customView.findViewById(R.id.txtFechaEntrega);

        final TextView txtOrderNotes = customView.findViewById(R.id.txtOrderNotes);
        TableRow linearNotas = customView.findViewById(R.id.linear_notas);

        ImageView imgMuestras = customView.findViewById(R.id.imgMuestras);
         ImageView imgTelas = customView.findViewById(R.id.imgTelas);
        ImageView imgHerrajes = customView.findViewById(R.id.imgHerrajes);
        ImageView imgVerticales = customView.findViewById(R.id.imgVerticales);
        ImageView imgDevolucion = customView.findViewById(R.id.imgDevolucion);

        txtPedidoNro.setText("#" + StringHelper.getValue(String.valueOf(pedido.getId())));
        txtCliente.setText(StringHelper.getValue(pedido.getCliente()));

        // The total in dollars is used when present; otherwise the price-total field is shown.
        if (pedido.getTotal_usd() == null)
            txtMonto.setText("USD " + StringHelper.formatAmount(pedido.getPrecio_total_usd()));
        else
            txtMonto.setText("USD " + StringHelper.formatAmount(pedido.getTotal_usd()));

        // Any minus sign in the formatted amount marks it as negative and turns it red and bold.
        if (txtMonto.getText().toString().contains("-")){
            txtMonto.setTextColor(getResources().getColor(R.color.red));
            txtMonto.setTypeface(txtMonto.getTypeface(), Typeface.BOLD);
        }

        txtFechaPedido.setText(pedido.getFecha());
        txtSeller.setText(pedido.getVendedor_nombre());
        txtFormaPago.setText(pedido.getForma_pago());
        txtTipoCuenta.setText(pedido.getTipo_precio());

        setTextColor(txtTipoCuenta, "KEY_ACCOUNT_TYPE");
        txtCotizacion.setText("$ " + pedido.getCotizacion_dolar());
        txtFormaEntrega.setText(pedido.getForma_entrega());

        if (txtNotas != null)
            txtNotas.setText(pedido.getComentarios());

        if (linearNotas != null)
            linearNotas.setVisibility(View.VISIBLE);

        // Create the popup window with the inflated view and specified width and height
        mPopupWindow = DialogHelper.createPopup(customView);
        // Display the popup window at the center of the container
        mPopupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);

        txtCliente.setOnClickListener((view) ->
        {
            showClientDetailByCuit(pedido.getCuit(), true);
        });

        //Que informacion muestro en estado "Pedido Confirmado"
        if (pedido.getPedido_confirmado().compareTo("1")==0 ) {
            linearFechaConfirmacion.setVisibility(View.VISIBLE);
            txtFechaConfirmacion.setText(pedido.getFecha_dolar());
        }else {
            linearFechaConfirmacion.setVisibility(View.VISIBLE);
            txtFechaConfirmacion.setText("No Confirmado");

        }
        //Que informacion muestro en estado "Pedido Entregado"
        if (pedido.getEntregado() == 1 ){
            txtFechaEntrega.setText(pedido.getFecha_entregado());
        }else {
            txtFechaEntrega.setText("No Entregado");
        }


        if (pedido.getConfirmado()==0)
            txtEstadoEntrega.setText("Pedido no Confirmado");
        else
        if(pedido.getConfirmado() == 1)
        if (pedido.getPedido_entregado().compareTo("0")==0)
        {

            if (pedido.getPedido_armado().compareTo("0")==0 )
                txtEstadoEntrega.setText("En Reparacion");
            if (pedido.getPedido_armado().compareTo("1")==0 )
                txtEstadoEntrega.setText("En Reparto");
        }
        // These checks run after the ones above, so "Entregado" replaces the earlier text, and a
        // deleted order shows "Cancelado" over anything else.
        if (pedido.getPedido_entregado().compareTo("1")==0 ) {
            txtEstadoEntrega.setText("Entregado");
            setVisibilityIfExist(linearFechaEntregado, View.VISIBLE);
            txtFechaEntregado.setText(pedido.getFecha_entregado());
        }
        if (pedido.getBorrado().compareTo("1")==0)
            txtEstadoEntrega.setText("Cancelado");

        // Every flag set to "1" shows its icon, but each later check replaces the text. With both
        // telas and herrajes set, both icons show and the text reads herrajes; devolucion, checked
        // last, also turns the text red.
        String tipoPedido = "";
        if (pedido.getTelas().compareTo("1")==0 ){
            imgTelas.setVisibility(View.VISIBLE);
            tipoPedido = getResources().getString(R.string.telas);
        }
        if (pedido.getHerrajes().compareTo("1")==0 ){
            imgHerrajes.setVisibility(View.VISIBLE);
            tipoPedido = getResources().getString(R.string.herrajes);
        }
        if (pedido.getVerticales().compareTo("1")==0){
            imgVerticales.setVisibility(View.VISIBLE);
            tipoPedido = getResources().getString(R.string.verticales);
        }
        if (pedido.getMuestras().compareTo("1")==0){
            imgMuestras.setVisibility(View.VISIBLE);
            tipoPedido = getResources().getString(R.string.muestras);
        }
        if (pedido.getDevolucion().compareTo("1")==0 ){
            imgDevolucion.setVisibility(View.VISIBLE);
            txtTipoPedido.setTextColor(getResources().getColor(R.color.red));
            tipoPedido = getResources().getString(R.string.devolucion);
        }

        txtTipoPedido.setText(tipoPedido);

    }
    //endregion

    //region WS
    public void getEstadoCuenta(final Pedido pedido, final View container)
    {
        // Loads the client's account state for this order. A failed, non-mixed order opens the
        // confirmation popup instead of the account popup.
        showProgress();

        OrderController.getInstance().onGetEstadoCuenta(UserController.getInstance().getUser(), pedido.getCuit(), String.valueOf(pedido.getId()), new SMResponse<ClienteEstadoEntregaResponse>()
        {
            @Override
            public void onSuccess(ClienteEstadoEntregaResponse response, int httpStatusCode)
            {
                ADBaseActivity.this.runOnUiThread(() ->
                {
                    hideProgress();

                    if (response.getError() != null && checkErrors(response.getError()))
                    {
                        reLogin();
                        return;
                    }

                    // mixto equal to 1 always leads to the account-state popup.
                    if (pedido.getMixto() != 1 && pedido.isFailure())            //show popup
                        showPopupConfirmOrderConfirm(pedido);
                    else
                        showPopupStateAccount(pedido, response.getEstadoCuenta(), response.getCliente(), container);
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode)
            {
                ADBaseActivity.this.runOnUiThread(() ->
                {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> { getEstadoCuenta(pedido, container); });
                });
            }
        });
    }


    public  void getConfig(){
        showProgress();

        // On success, screens listening for RECONFIG_BROADCAST are told the config changed; the
        // broadcast is sent from the UI thread.
        UserController.getInstance().onConfig(UserController.getInstance().getUser(), new SMResponse<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse response, int httpStatusCode) {

                if (response != null && checkErrors(response.getError()))
                {
                    reLogin();
                    return;
                }
                ADBaseActivity.this.runOnUiThread(() ->
                {
                    ADBaseActivity.this.sendBroadcast(new Intent("RECONFIG_BROADCAST"));
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                ADBaseActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> getConfig());
                });
            }
        });
    }
    //endregion

    public void showPopupStateAccount(Pedido pedido, EstadoCuenta estadoCuenta, Cliente cliente, View container)
    {
        // Shows the account state in a full-screen popup: current-account status, limits, pending
        // orders and days unpaid, and the delivery authorization colored by its value. Confirm
        // opens the confirmation popup and closes this one.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.popup_estado_cuenta, null);

        final TextView txtCliente = customView.findViewById(R.id.txtCliente);
        final TextView txtCuentaCorriente = customView.findViewById(R.id.txtCuentaCorriente);
        final TextView txtMonto = customView.findViewById(R.id.txtMonto);
        final TextView txtPlazoPago = customView.findViewById(R.id.txtPlazoPago);

        final TextView txtPagosPendientes = customView.findViewById(R.id.txtPagosPendientes);
        final TextView txtMontoPendiente = customView.findViewById(R.id.txtMontoPendiente);
        final TextView txtCantDiasImpago = customView.findViewById(R.id.txtCantDiasImpago);

        final TextView txtPedido = customView.findViewById(R.id.txtPedido);
        final TextView txtMonto2 = customView.findViewById(R.id.txtMonto2);
        final TextView txtPago = customView.findViewById(R.id.txtPago);
        final TextView txtEstadoEntrega = customView.findViewById(R.id.txtEstadoEntrega);
        ImageView imgClose = customView.findViewById(R.id.imgClose);

        final Button btnCancel = customView.findViewById(R.id.btnCancel);
        final Button btnConfirm = customView.findViewById(R.id.btnConfirm);
        final Button btnNotes = customView.findViewById(R.id.btnNotes);
        // Points at the popup's own wait frame, which the notes button shows while the notes load.
        mFramePopupConfirmOrder = customView.findViewById(R.id.frame_wait);

        if (btnConfirm != null)
            btnConfirm.setOnClickListener(view -> {
                showPopupConfirmOrderConfirm(pedido);
                mPopupWindow.dismiss();
            });

        // With no warehouse and no client notes the button turns gray and gets no click listener;
        // otherwise it opens the notes, and the warehouse note count is written on it.
        if (pedido.getNotas_deposito() == 0 && pedido.getNotas_cliente() == 0)
            btnNotes.setBackground(getResources().getDrawable(R.drawable.ic_notes_indicator_gray));
        else
        {
            if (pedido.getNotas_deposito() > 0)
                btnNotes.setBackground(getResources().getDrawable(R.drawable.ic_notes_indicator_black));

            btnNotes.setOnClickListener(view -> {
                mFramePopupConfirmOrder.setVisibility(View.VISIBLE);
                getPedidoDetalleGoToNotesOrder(String.valueOf(pedido.getId()));
            });

            if (pedido.getNotas_deposito()>0)
                btnNotes.setText(String.valueOf(pedido.getNotas_deposito()));
        }

        imgClose.setOnClickListener(view-> mPopupWindow.dismiss());
        btnCancel.setOnClickListener(view-> mPopupWindow.dismiss());

        txtCliente.setText(cliente.getNombre());

        // Compared ignoring case against "1".
        if ("1".equalsIgnoreCase(cliente.getCuenta_corriente())) {
            txtCuentaCorriente.setTextColor(getResources().getColor(R.color.account_type_c1));
            txtCuentaCorriente.setText("Si");
        } else {
            txtCuentaCorriente.setTextColor(getResources().getColor(R.color.red));
            txtCuentaCorriente.setText("No");
        }

        txtMonto.setText(StringHelper.applyAmountFormat(estadoCuenta.getCc_monto()));
        txtPlazoPago.setText(estadoCuenta.getCc_plazo() + " dias");
        txtPagosPendientes.setText(estadoCuenta.getPedidos_pago_pendiente() + " pedido(s)");
        txtMontoPendiente.setText(StringHelper.applyAmountFormat(estadoCuenta.getPedidos_monto_pendiente()));
        txtCantDiasImpago.setText(estadoCuenta.getPedidos_pagos_dias() + " dia(s)");

        txtPedido.setText(String.valueOf(pedido.getId()));
        txtMonto2.setText(StringHelper.applyAmountFormat(estadoCuenta.getCc_monto()));

        if (estadoCuenta.getPedido_pagado().compareToIgnoreCase("1") == 0) {
            txtPago.setTextColor(getResources().getColor(R.color.account_type_c1));
            txtPago.setText("Si");
        }else{
            txtPago.setTextColor(getResources().getColor(R.color.red));
            txtPago.setText("No");
        }

        txtEstadoEntrega.setText(estadoCuenta.getEntrega_autorizada_string());
        switch (estadoCuenta.getEntrega_autorizada())
        {
            case -1:            //AUTORIZADO A PAGO
                txtEstadoEntrega.setBackgroundColor(getResources().getColor(R.color.info_state_account_only_pay));
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.info_state_account_only_pay));
                break;

            case 0:             //ENTREGA NO AUTORIZADA
                txtEstadoEntrega.setBackgroundColor(getResources().getColor(R.color.info_state_account_no_authorized));
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.info_state_account_no_authorized));
                break;

            case 1:             //ENTREGA AUTORIZADA
                txtEstadoEntrega.setBackgroundColor(getResources().getColor(R.color.info_state_account_authorized));
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.info_state_account_authorized));
                break;
        }

        // Create the popup window with the inflated view and specified width and height
        mPopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Display the popup window at the center of the container
        mPopupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
    }

    private void showPopupConfirmOrderConfirm(Pedido pedido)
    {
        // The popup cannot be cancelled. When it reports an order id, that order's notes screen
        // opens; an empty id does nothing.
        PopupConfirmOrder popupConfirmOrder = new PopupConfirmOrder(this, pedido);
        popupConfirmOrder.callback = pedidoId -> {

            if (!StringHelper.isEmpty(pedidoId))
                getPedidoDetalleGoToNotesOrder(pedidoId);
        };

        popupConfirmOrder.setCancelable(false);
        popupConfirmOrder.show();

        popupConfirmOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showPopupNotes(Pedido pedido, View container)
    {
        // When notes come back they are stored on the order with the difference flag and the
        // additional-info popup is shown again. The notes popup closes in every case.
        PopupNotes popupNotes = new PopupNotes(this, pedido);

        popupNotes.callback = (notas, diferencia) ->
        {
            if (pedido != null && !StringHelper.isEmpty(notas))
            {
                pedido.setDeposito_notas(notas);
                pedido.setEntrega_diferencia(diferencia);

                showAdditionalInfo(pedido, container);
            }

            popupNotes.dismiss();
        };

        popupNotes.show();
        popupNotes.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    //region ROTACION DE PANTALLA
    public void changeOrientation(int orientation)
    {
        // Stores the choice and applies it at once; setOrientation ignores it on phones.
        StorageHelper.getInstance().putLongPreferences("KEY_SELECTED_ORIENTATION", orientation);
        setOrientation();
    }


    //endregion

    //region PERMISOS

    //Verificamos los permisos de acuerdo a la version de android que usemos.
    public boolean checkAndRequestPermissions()
    {
        // Collects camera, internet, background-process and phone permissions on every version,
        // and storage permissions only up to Android 9.
        List<String> listPermissionsNeeded = new ArrayList<>();

        int INTERNET = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);
        int CAMERA = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int CALL_PHONE = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int KilFONDO = ContextCompat.checkSelfPermission(this, Manifest.permission.KILL_BACKGROUND_PROCESSES);

        if (CAMERA != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if(INTERNET != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.INTERNET);
        }
        if(KilFONDO != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.KILL_BACKGROUND_PROCESSES);
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if(CALL_PHONE != PackageManager.PERMISSION_GRANTED){
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        // All missing permissions go in one request with REQUEST_ID_MULTIPLE_PERMISSIONS. A false
        // return only means the request was issued, and the user's answer arrives later in the
        // permission-result callback.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    //endregion

    //region TABS
    public void checkIfShouldCreateCompraFactura()
    {
    }


    //endregion

    //region FILTER
    public void setTipoOrderBySpinner(String tipoOrderSpinner, Filter filter)
    {
        // Sets one product-type flag to "1" and the other four to "0". Any other label, including
        // an empty one, sets all five to Constantes.EMPTY.
        if (filter == null)
            filter = new Filter();

        switch (tipoOrderSpinner) {
            case "Telas":
                filter.setTelas("1");
                filter.setHerrajes("0");
                filter.setVerticales("0");
                filter.setMuestras("0");
                filter.setDevolucion("0");
                break;
            case "Herrajes":
                filter.setHerrajes("1");
                filter.setTelas("0");
                filter.setVerticales("0");
                filter.setMuestras("0");
                filter.setDevolucion("0");
                break;
            case "Verticales":
                filter.setVerticales("1");
                filter.setHerrajes("0");
                filter.setTelas("0");
                filter.setMuestras("0");
                filter.setDevolucion("0");
                break;
            case "Muestras":
                filter.setMuestras("1");
                filter.setTelas("0");
                filter.setHerrajes("0");
                filter.setVerticales("0");
                filter.setDevolucion("0");
                break;
            case "Devoluci\u00f3n":
                filter.setMuestras("0");
                filter.setTelas("0");
                filter.setHerrajes("0");
                filter.setVerticales("0");
                filter.setDevolucion("1");
                break;
            default:
                filter.setMuestras(Constantes.EMPTY);
                filter.setTelas(Constantes.EMPTY);
                filter.setHerrajes(Constantes.EMPTY);
                filter.setVerticales(Constantes.EMPTY);
                filter.setDevolucion(Constantes.EMPTY);
                break;
        }
    }

    /**
     * True only when the config and its inner config exist and special prices are marked as
     * suspended with 1.
     */
    public boolean isSpecialPriceSuspended(){
        return UserController.getInstance().getConfig() != null && UserController.getInstance().getConfig().getConfig() != null && UserController.getInstance().getConfig().getConfig().getPrecios_especiales_suspendidos() == 1;
    }
    //endregion

    //region CICLO DE VIDA
    @Override
    public void onStart()
    {
        // Registered on every start and paired with onStop, so alerts reach only started screens.
        super.onStart();

        registerAppReceiver(alertBroadcast, "KEY_BROADCAST_ALERTS");
        registerAppReceiver(alertBroadcastRelogin, "RELOGIN_BROADCAST");
        registerAppReceiver(mEmptyDataBroadcast, "EMPTY_ACTION");
        registerAppReceiver(alertBroadcastCrashJson, "CRASH_JSON_BROADCAST");
    }

    /** Registers a receiver for this app's own broadcasts; from Android 13 other apps cannot reach it. */
    public void registerAppReceiver(BroadcastReceiver receiver, String action) {
        // Before Android 13, the plain registration is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, new IntentFilter(action));
    }

    /**
     * Swallows the exception thrown for a receiver that is not registered, so onStop can
     * unregister all four without checking.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver)
    {
        try {
            super.unregisterReceiver(broadcastReceiver);
        }
        catch (Exception ex) { }
    }

    @Override
    public void onStop()
    {
        //Desregistro los receivers para que no hayan perdida de memoria
        unregisterReceiver(alertBroadcast);
        unregisterReceiver(alertBroadcastRelogin);
        unregisterReceiver(mEmptyDataBroadcast);
        unregisterReceiver(alertBroadcastCrashJson);
        super.onStop();
    }

    /**
     * Every screen is built with the font scale forced to 1.0, so the system font-size setting
     * does not resize the layouts.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(adjustFontScale(newBase));
    }

    /**
     * Returns a new context whose configuration has the font scale set to 1.0; the other settings
     * stay as they are.
     */
    private Context adjustFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.fontScale = 1.0f; // 100% size
        return context.createConfigurationContext(configuration);
    }
}
