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

/**
 * Base activity: shared state plus the startup, navigation drawer, permission,
 * scanner and app-update helpers.
 */
public class ADBaseActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    public User mUser;
    public NavigationView mNavigationView;
    public static final int ACTION_OPEN_PDF = 100;
    private List<DeliveryCount> mDeliveryCounts;
    private List<DeliveryCount> mDeliveryCounts2;
    private DeliveryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerView2;
    private List<File> mFiles;

    public boolean mDeliveryBuilt;
    public boolean mArmedBuilt;
    public boolean mCashBuilt;
    public boolean mShouldArmedBuild;
    public boolean mShouldCashBuild;
    public List<View> mContainerList;
    public FrameLayout mFrameWait;
    public PopupWindow mPopupWindow;
    public FrameLayout mFrameInit;
    public FrameLayout mFramePopupConfirmOrder;
    private ProgressDialog mProgressDialog;
    public PopupWindow mPopupWindowWait;
    public PopupWindow mPopupWindowInit;
    private PendingDeliveryListener mListener;
    public int mTotalNotificationCount;
    private String cuitCliente;
    public View mViewForSnackbar;
    public boolean mStopUserInteractions= false;
    public static final String BROADCAST_ACTION_RECONFIG = "RECONFIG_BROADCAST";
    public static final String BROADCAST_ACTION_REHOME = "REHOME_BROADCAST";
    public long lastQuotationUpdate;
    public String mCotizacionDolar;
    private ImageView mImgAvatar;
    private TextView mTxtUserName;
    private TextView mTxtVersion;
    private TextView mTxtDevelopmentAlert;
    public static TextView mTxtBadgeNotifications;
    public static TextView mTxtBadgeMessages;
    private Toast mCloseMessage;
    private PopupMessages mPopupMessage;
    private int mMessageCount;
    private int mNotiCount;
    private String mOcrBankFounded;
    private String mOcrCuitFounded;
    private String mOcrSerieFounded;
    public String messagPdBasicData;
    public boolean shoulSearchNotifications= true;
    public Filter mFilterEntregas;
    public static int mTotalStock;
    private String [] mStockResume= {"disponible"};
    private String [] mStockResumeKeys= {"KEY_STOCK_DISPONIBLE",
            "KEY_STOCK_RESERVADO",
            "KEY_STOCK_REAL"};
    private int mRetriesHome=5;
    public Boolean mIsStockGeneralReady=false;
    public Boolean mIsCajasPermisosReady=false;
    public Boolean mIsClientesReady=false;
    public Boolean mIsAllProductosReady=false;
    public Boolean mIsConfigReady=false;
    public Boolean mIsUserPermissionReady=true;
    public Boolean mIsCajaUsuariosReady=false;
    public Boolean mIsBancosReady=false;
    public Boolean mIsCajasReady =false;
    public Boolean mIsHomeReady= false;
    private ProgressDialog mProgress;
    public int finishedRequest=0;
    public int mRequestCount = 9;

    public ProgressDialog mLoading;
    public Boolean isRelogin=false;
    public PermissionsHelper mPermission;
    public EstadoCuenta mEstadoCuenta;

    // Actualiza los contadores de notificaciones / mensajes nuevos
    public BroadcastReceiver alertBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type or an empty type is ignored. A missing count defaults to 0, which
            // resets the matching counter.
            String alertType = intent.getStringExtra("KEY_NEW_ALERT");
            int alertCount = intent.getIntExtra("KEY_NEW_ALERT_COUNT", 0);
            if (!StringHelper.isEmpty(alertType)) {
                // Any type other than the notification alert is counted as a message.
                if (alertType.compareTo("KEY_NEW_NOTIFICATION_ALERT") == 0) {
                    mNotiCount = alertCount;
                } else {
                    mMessageCount = alertCount;
                }
                // Both badges are refreshed whichever counter changed.
                runOnUiThread(() -> {
                    checkIfHaveNewMessages();
                    checkIfHaveNewNotifications();
                });
            }
        }
    };

    public BroadcastReceiver alertBroadcastCrashJson = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is never shown on the login screen. On the splash screen the crash text
            // is shown and login is also started with CLEAR_TASK, so the splash cannot continue
            // its startup.
            if (!(context instanceof ADLoginActivity)) {
                String crashJson = intent.getStringExtra("CRASH_JSON_BROADCAST");
                DialogHelper.showOkMessage(ADBaseActivity.this, getString(R.string.error_json_title) + crashJson);
                if (context instanceof ADSplashActivity) {
                    Intent loginIntent = new Intent(ADBaseActivity.this, ADLoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                    // required here.
                    AppController.getInstance().startActivity(loginIntent);
                }
            }
        }
    };

    public BroadcastReceiver alertBroadcastRelogin = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reLogin();
        }
    };

    public BroadcastReceiver mEmptyDataBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    public void setListener(PendingDeliveryListener listener){
        mListener= listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mUser = UserController.getInstance().getUser();
        mPermission = new PermissionsHelper(ADBaseActivity.this);

        // Replaces the process-wide default handler, so the handler installed by the most recent
        // onCreate of any subclass is the one that runs. On any uncaught exception it logs, shows
        // a toast, starts ADMainActivity in a fresh task and then ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e("AppCrash", "Error no manejado", throwable);

                // The crashing thread may be the main thread, whose loop can no longer run, so the
                // toast gets its own thread with a prepared Looper. Looper.loop() blocks that
                // thread until the process is killed.
                new Thread(() -> {
                    Looper.prepare();
                    Toast.makeText(getApplicationContext(), "Error detectado. Reiniciando...", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }).start();

                Intent restartIntent = new Intent(getApplicationContext(), ADMainActivity.class);
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(restartIntent);

                // Gives the toast and the restart intent about one second before the process is
                // killed below.
                try{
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
            // Checked when the 5000 ms delay ends, not at onCreate, so a version dialog opened in
            // the meantime still suppresses the fetch.
            if (AppController.getInstance().mAlertVersionDialog != null
                    && AppController.getInstance().mAlertVersionDialog.isShowing()) {
                return;
            }
            // Reads the current user rather than mUser, which was captured when onCreate ran.
            if (UserController.getInstance().getUser() != null) {
                getNotificaciones(false, true, false, MessageType.NotificationType.getValue(), 1);
                getMensajesRecibidos(false, true, false, MessageType.MessageType.getValue());
            }
        }, 5000);
    }

    /**
     * Hides the wait frame and the init progress only when the delivery section is built and every
     * optional section is either not required or already built. Call it after each section
     * finishes. While mDeliveryBuilt is false it does nothing.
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

    private void setHamburgerListener(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // A development database is marked by a red toolbar and a visible alert text, if the
        // layout has one.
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

        // The toggle must be registered as a listener before syncState so the icon matches the
        // current drawer state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Replaces the toggle's own navigation click so that the keyboard is hidden whenever the
        // drawer opens.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START); //CLOSE Nav Drawer!
                } else {
                    drawer.openDrawer(Gravity.START); //OPEN Nav Drawer!
                    ResourcesHelper.hideKeyboard(ADBaseActivity.this);

                }
            }
        });

    }

    public void setupActionBarWithBackButton(){
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Expects a layout with toolbar, drawer_layout and nav_view, and a header view at index 0 that
     * holds the user name, version, badge and avatar views.
     */
    public void setupNavigationDrawer(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))) {
            if (StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV)==0) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.red));
            }
        }
        // Must run before the toggle is built, so the toggle attaches to the support action bar.
        setSupportActionBar(toolbar);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.syncState();


        mNavigationView = findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        View headerView = mNavigationView.getHeaderView(0);

            mTxtUserName = headerView.findViewById(R.id.txtUserName);
            mTxtVersion = headerView.findViewById(R.id.txtVersionInfo);
            // These badge views are static, so they always point at the header of the last
            // activity that ran this method.
            mTxtBadgeNotifications = headerView.findViewById(R.id.notif_count);
            mTxtBadgeMessages = headerView.findViewById(R.id.message_count);
            mTxtVersion.setText(getString(R.string.version_title) + "1.8.23.l.522.040425");
            mImgAvatar = headerView.findViewById(R.id.imgNavigationAvatar);

            // The avatar is only made visible when an image URL exists. Otherwise it keeps its
            // layout visibility.
            if (mUser != null && !StringHelper.isEmpty(mUser.imagen)) {
                mImgAvatar.setVisibility(View.VISIBLE);
                mImgAvatar.setOnClickListener(this);
                ResourcesHelper.loadCircleImage(this, mUser.imagen.replace("http:", "https:"), mImgAvatar, 90, 90);
            }

            String mTitle = getString(R.string.bienvenido);

            if (mUser != null && !StringHelper.isEmpty(mUser.nombre)) {
                mTitle += " " + mUser.nombre;
            }

            mTxtUserName.setText(mTitle);

        checkIfShouldImports();
        checkIfShouldCreateCompraFactura();
    }

    /**
     * Case-sensitive exact match, and the first match wins. Returns empty when the input is empty,
     * the list is null or no user matches.
     */
    public String getUsuarioNombreCompleto(String usuario){

        List<User> mUsers = UserController.getInstance().getUserList();
        String mName=Constantes.EMPTY;

        if (!StringHelper.isEmpty(usuario) && mUsers!=null){
            for (User item: mUsers){
                if (item!=null) {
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
     * Phones are always portrait. On tablets, 1 means portrait, 2 means landscape, and any other
     * value, including an unset preference, means landscape.
     */
    public void setOrientation() {
        long mCurrentOrientation = StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

        if (ResourcesHelper.isTablet(getApplicationContext())) {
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
     * The match is case-insensitive and ignores surrounding spaces. Returns empty for empty input.
     */
    public String getVendedorNombre(String  usuario){

        if (StringHelper.isEmpty(usuario)){
            return  Constantes.EMPTY;
        }

        List<Vendedor> mListVendedor= UserController.getInstance().getConfig().getVendedores();

        for (Vendedor item: mListVendedor){
            if (item!=null){
                if (item.getUsuario().toLowerCase().trim().compareTo(usuario.trim().toLowerCase())==0){
                    return item.getNombre();
                }
            }
        }

        // When no seller matches, the login is returned with its first letter upper-cased, for
        // example "juan" becomes "Juan". Here the input is not trimmed.
        usuario = usuario.substring(0, 1).toUpperCase() + usuario.substring(1);

        return usuario;
    }

    public void setListenerIfExists(View containerFilterType, View.OnClickListener listener){
        if (containerFilterType!=null){
            containerFilterType.setOnClickListener(listener);
        }
    }

    public void showHideOptionMenu(int position, boolean visible){
        if (mNavigationView!=null){
            mNavigationView.getMenu().getItem(position).setVisible(visible);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so an empty value still keeps its space in the layout.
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
     * The caller chooses the visibility used for an empty value, usually View.GONE or
     * View.INVISIBLE. textView must be non-null whenever value is non-empty.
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
     * Checks the storage permission that matches the OS level and requests only the missing ones.
     * Returns false whenever a request was launched, so the caller's action is skipped and must be
     * retried after the answer arrives under REQUEST_ID_MULTIPLE_PERMISSIONS.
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

        if(!permissionsNeeded.isEmpty()){
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    public void loadPDF(){

        Intent mIntent;

        if (havePermission()) {
            mIntent = new Intent(Intent.ACTION_GET_CONTENT);
            mIntent.addCategory(Intent.CATEGORY_OPENABLE);
            mIntent.setType("application/pdf");
            // The chosen file comes back in onActivityResult with ACTION_OPEN_PDF (100).
            startActivityForResult(mIntent, ACTION_OPEN_PDF);
        }
    }

    public void openScanner(boolean isCheck){

        if (havePermission()){
            Intent intent = new Intent(ADBaseActivity.this, ScanActivity.class);
            intent.putExtra("ISCHECK", isCheck);
            // The result comes back with request code 137. ISCHECK is passed through to the
            // scanner.
            startActivityForResult(intent, 137);
        }

    }

    public void openCamScanner(){
        // A zero delay still defers the launch until the current main-thread message has finished.
        Handler mHandler = new Handler();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                launchCamScanner();
            }
        }, 0);
    }

    public void launchCamScanner() {
        // Intentar abrir la app directamente por la intent de la aplicación
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.intsig.camscanner");

        if (launchIntent != null) {
            // NEW_TASK combined with CLEAR_TASK clears any existing task of the scanner app before
            // it starts.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        } else {
            // Si no está instalada, mostrar mensaje
            Toast.makeText(getApplicationContext(), getString(R.string.cam_scanner_not_installed), Toast.LENGTH_LONG).show();
        }
    }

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
        // The given activity is finished whether or not the scanner app was found.
        activity.finish();
    }

    /**
     * Hands the app name, the current version (522) and the latest version seen by
     * CustomResponseInterceptor to the updater app, all as strings. If the updater is not
     * installed, only a toast is shown.
     */
    public void goToAppUpdate(Activity activity) {
        // Obtener la intent que lanza la aplicación/package
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.norlezo.updater");

        long mCurrentOrientation = StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");
        if (launchIntent != null) {
            launchIntent.putExtra("APP_NAME", "AD");
            launchIntent.putExtra("APP_CURRENT_VERSION", String.valueOf(522));
            launchIntent.putExtra("APP_NEW_VERSION", String.valueOf(CustomResponseInterceptor.lastVersion));
            activity.startActivity(launchIntent);


        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.updater_not_installed), Toast.LENGTH_LONG).show();
        }


    }

    /**
     * finishAffinity closes every activity of this task, and System.exit then ends the process.
     */
    public void exitApp(){
        finishAffinity();
        finish();
        System.exit(0);

    }
    /**
     * Without the permission this only requests it, and the call is not placed. The user must
     * trigger it again once permission is granted.
     */
    public void checkCallPhonePermission(String telefono) {
        PermissionsHelper mPermissionsHelper = new PermissionsHelper(ADBaseActivity.this);

        if (!PermissionsHelper.checkPermissionForCallPhone()) {
            mPermissionsHelper.requestPermissionForCallPhone(ADBaseActivity.this);
        } else {
            ResourcesHelper.callPhone2(telefono, ADBaseActivity.this);
        }
    }

    /**
     * Opens the order detail with request code 104, passing the order under KEY_PEDIDO_ID and the
     * full response under KEY_ORDER_DETAIL.
     */
    public void showDetails(PedidoDetalleResponse item, String action){

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", item.getPedido());
        bundle.putParcelable("KEY_ORDER_DETAIL", item);
        bundle.putString("KEY_PEDIDO_ACTION", action);
        IntentHelper.goToPedidoDetalleWithParams(this, bundle, 104);
    }

}
