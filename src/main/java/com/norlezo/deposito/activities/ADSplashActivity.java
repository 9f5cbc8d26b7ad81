/*
 * Runs the app's startup sequence: once permissions are granted, it logs in with an empty User to
 * read the server's version limits and may show an update dialog. It then either logs the
 * remembered user in again or opens the login screen. A successful login checks that the reported
 * database matches the one stored on the device, then loads the home data and opens the main
 * screen. Retry dialogs re-run the failed request.
 */
package com.norlezo.deposito.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.CustomResponseInterceptor;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ADSplashActivity extends ADBaseActivity {

    private TextView mTxtVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setOrientation comes from the base activity and runs before any layout is set.
        this.setOrientation();

        // requestWindowFeature must run before setContentView; Android throws if a window feature
        // is requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        mTxtVersion = findViewById(R.id.txtVersionInfo);
        // The version label is the version_title resource followed by a fixed suffix; it is only
        // displayed and plays no part in the version check below.
        mTxtVersion.setText(getString(R.string.version_title) + "1.8.23.l.522.040425");

        //con permisos concedidos, verificar la version de la app
        if (checkAndRequestPermissions()) {
            // Saves the time of this launch under KEY_LAST_CAN_UPDATE before the version check
            // starts. If checkAndRequestPermissions returns false, fakeLogin is reached only
            // through onRequestPermissionsResult.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_CAN_UPDATE", System.currentTimeMillis());
            fakeLogin();
        }
    }

    /**
     * Valida usuario almacenado para redigir vista
     */
    final void startApp() {

        //* remembered user with a name: log in again
        if (StorageHelper.getInstance().getBoolPreferences("remember") && UserController.getInstance().getUser() != null
                && !StringHelper.isEmpty(UserController.getInstance().getUser().nombre)) {
            // login sends mUser, a field inherited from the base activity, and not the user read
            // in the condition above.
            login();
        } else {
            //ir al activity de ingreso
            IntentHelper.goToLoginAndFinish(this);
        }
    }

    /**
     * Calls onLogin with a new, empty User and the flag false; only the api block of the reply is
     * used, and it decides whether to show an update dialog or move on to startApp. If the reply
     * has no api block, or the latest or minimum version is empty, this callback starts nothing
     * and the splash stays open.
     */
    public void fakeLogin() {

        final User user = new User();

        UserController.getInstance().onLogin(user, false, new SMResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {

                // A null response is treated the same as a missing api block.
                Api api = response == null ? null : response.getApi();

                if (api != null && !StringHelper.isEmpty(api.getApp_latest()) && !StringHelper.isEmpty(api.getApp_min())) {

                    // The build number is compared with both server values. Example: latest "530"
                    // and min "520" give 522 >= 520 and 522 < 530, so the optional dialog is
                    // shown. A non-numeric value makes parseInt throw NumberFormatException inside
                    // this callback.
                    int versionName = 522,
                            last_known_version_code = Integer.parseInt(api.getApp_latest()),
                            last_known_version_min = Integer.parseInt(api.getApp_min());

                    // The limits are stored in the interceptor's static fields only when the
                    // server reports the live database; the comparison ignores case.
                    if (!StringHelper.isEmpty(api.getDatabase()) && api.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0) {
                        CustomResponseInterceptor.lastVersion = last_known_version_code;
                        CustomResponseInterceptor.minVersion = last_known_version_min;
                    }

                    // When the build is at or above the latest version, no dialog branch below can
                    // match, so startApp is the only action.
                    if (versionName >= last_known_version_code) {
                        startApp();
                    }

                    //* an optional update is available
                    if (versionName >= last_known_version_min && versionName < last_known_version_code) {
                        // The dismiss button continues to startApp, so an optional update can be
                        // skipped.
                        View.OnClickListener clickListener = view -> startApp();
                        runOnUiThread(() -> {
                            // The dialog is kept on AppController, so it is shared across the app,
                            // and it is shown only if it is not already showing.
                            AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(ADSplashActivity.this,
                                    getString(R.string.new_version_regular),
                                    getString(R.string.update_confirm_regular_version),
                                    getString(R.string.actualizar),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opens the update target and closes the splash, so
                                            // startup does not continue.
                                            goToAppUpdate(ADSplashActivity.this);
                                            finish();
                                        }
                                    },clickListener);
                            if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                                AppController.getInstance().mAlertVersionDialog.show();
                            }
                        });


                    } else if (versionName < last_known_version_min) {
                        //* need to update your application to latest version
                        View.OnClickListener clickListener = view -> finish();

                        runOnUiThread(() -> {

                            AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(ADSplashActivity.this,
                                    getString(R.string.new_version),
                                    getString(R.string.update_confirm),
                                    getString(R.string.actualizar),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            goToAppUpdate(ADSplashActivity.this);
                                            finish();
                                        }
                                    }, view -> clickListener.onClick(null));
                            if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                                AppController.getInstance().mAlertVersionDialog.show();
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                // The retry dialog runs fakeLogin again, which repeats the whole version check.
                runOnUiThread(() -> DialogHelper.reintentar(ADSplashActivity.this, view -> fakeLogin()));
            }
        });


    }

    //==============================================================================================

    public void getHome() {

        // Any successful reply, even a null one, leads to the main screen; failures go to onFailed
        // in the base activity.
        UserController.getInstance().onHome(UserController.getInstance().getUser(), new SMResponse<HomeResponse>() {
            @Override
            public void onSuccess(HomeResponse response, int statusCode) {

                IntentHelper.goToMainAndFinish(ADSplashActivity.this);
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                onFailed();

            }
        });
    }

    //============================================================================================================

    private void getCajas() {

        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int statusCode) {

                if (response != null && response.getCajas() != null && response.getCajas().size() > 0) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //ir al activity principal
                            IntentHelper.goToMainAndFinish(ADSplashActivity.this);
                        }
                    });
                } else {
                    UserController.getInstance().clearUserData();
                    IntentHelper.goToLoginAndFinish(ADSplashActivity.this);
                }

            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.reintentar(ADSplashActivity.this, view -> getCajas());
                    }
                });
            }
        });
    }

    public void login() {

        // The flag true here differs from fakeLogin's false call.
        UserController.getInstance().onLogin(mUser, true, new SMResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int statusCode) {

                // A reply that is neither logged in nor flagged as an error leaves the splash on
                // screen with no message.
                if (response != null && response.isSuccessfullyLogged()) {
                    Api api = response.getApi();
                    Log.e("ERROR", "Ejecutando onLoginSuccess");

                    // The stored database name is read before anything is written, so the
                    // comparison below uses the value from the previous login.
                    String old_db = StorageHelper.getInstance().getPreferences("database");

                    //* set API        -> database
                    if (api != null && !StringHelper.isEmpty(api.getDatabase())) {
                        String database = api.getDatabase();
                        if (!StringHelper.isEmpty(database) && !StringHelper.isEmpty(old_db)) {

                            //* different server
                            if (database.compareTo(old_db) != 0) {
                                runOnUiThread(() -> {
                                    DialogHelper.showTopToast(ADSplashActivity.this, getString(R.string.distincts_databases), AlertType.WarningType.getValue());
                                });
                                return;
                            } else {
                                StorageHelper.getInstance().putPreferences("database", database);
                            }
                        } else {
                            // With no stored value yet, the first database reported is saved, so
                            // later logins are checked against it.
                            StorageHelper.getInstance().putPreferences("database", database);
                        }
                    }

                    // Reached whenever the databases match, the reply has no database, or none was
                    // stored; only a mismatch returns before this line.
                    getHome();

                } else if (response != null && response.isHasError()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DialogHelper.showTopToast(ADSplashActivity.this, ADSplashActivity.this.getString(R.string.login_failed), AlertType.ErrorType.getValue());
                        }
                    });
                }
            }


            @Override
            public void onFailure(IOException exception, int statusCode) {

                onFailed();

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for any request code other than REQUEST_ID_MULTIPLE_PERMISSIONS are ignored.
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:

                // Each permission starts at 0, which equals PackageManager.PERMISSION_GRANTED, so
                // a permission missing from the result arrays counts as granted in the check
                // below.
                Map<String, Integer> perms = new HashMap<>();
                // Initial
                perms.put(Manifest.permission.INTERNET, 0);
                perms.put(Manifest.permission.CAMERA, 0);
                perms.put(Manifest.permission.CALL_PHONE, 0);
                perms.put(Manifest.permission.KILL_BACKGROUND_PROCESSES, 0);

                // Write storage is added only on Android 9 (P) and lower and is not part of the
                // grant check.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

                }
                // On Android 13 (TIRAMISU) and later the media image and video permissions replace
                // READ_EXTERNAL_STORAGE; the grant and rationale checks below branch the same way.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    perms.put(Manifest.permission.READ_MEDIA_IMAGES, 0);
                    perms.put(Manifest.permission.READ_MEDIA_VIDEO, 0);

                } else{
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);

                }

                perms.put(Manifest.permission.RECORD_AUDIO, 0);


                // Fill with results
                if (grantResults.length > 0) {

                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    if (perms.get(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) ? perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED : perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    ) {

                        // Startup continues only when every checked permission is granted.
                        fakeLogin();

                    } else {

                        // When no permission would show a rationale, the toast uses the
                        // settings_permissions message; otherwise it uses no_permissions_granted.
                        // The activity finishes in both cases.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.INTERNET)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.KILL_BACKGROUND_PROCESSES)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                                && ((Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) ? !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO) : !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))

                        ) {

                            Toast.makeText(this, getString(R.string.settings_permissions), Toast.LENGTH_LONG).show();
                            finish();

                        } else {

                            Toast.makeText(this, getString(R.string.no_permissions_granted), Toast.LENGTH_LONG).show();
                            finish();
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.unregisterReceiver(mEmptyDataBroadcast);
    }

    /**
     * Left empty so that pressing back does nothing while the splash is shown.
     */
    @Override
    public void onBackPressed() {
    }
}
