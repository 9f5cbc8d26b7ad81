/*
 * Runs the login screen, which signs a user in either from typed credentials or from a scanned QR
 * code, and also lets the user pick the API server and, on tablets, the screen orientation. Both
 * sign-in routes store credentials in the shared mUser field and then call login, which passes
 * them to UserController and handles the reply on the UI thread. The server choice and orientation
 * are kept in StorageHelper preferences, so they carry over between launches. While the activity
 * is started, a broadcast receiver catches JSON crash reports and resets the login controls.
 */
package com.norlezo.deposito.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.CustomResponseInterceptor;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

public class ADLoginActivity extends ADBaseActivity implements View.OnClickListener {

    private Button mBtnLogin;
    private ImageView mImgInfo;
    private Button mBtnLoginQR;
    private EditText  mEdtEmail;
    private EditText mEdtPassword;
    private EditText mEdtNombre;
    private ImageView mImgEye;
    private CheckBox mChkRememberMe;
    private FrameLayout mFrameLayout;
    private SwitchCompat mSwtDatabase;
    /**
     * Credentials for the next login attempt, rebuilt by either buildUser overload before login
     * reads it.
     */
    private User mUser;
    private ImageView mImgPortrait;
    private ImageView mImgLandscape;
    private LinearLayout mLinearServerSwitch;
    private RelativeLayout mRelativeOrientation;
    private TextView mTxtServerSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_login);
        mRelativeOrientation = findViewById(R.id.relativeOrientation);
        mFrameLayout = findViewById(R.id.frame_layout);
        Random rand = new Random();
        // nextInt(5) returns 0 to 4, one index for each of the five backgrounds below, so the
        // bound must change if the array does.
        int randnum = rand.nextInt(5);
        int imageId [] = {
                R.drawable.bg1,
                R.drawable.bg2,
                R.drawable.bg5,
                R.drawable.bg6,
                R.drawable.bg7
        };
        mFrameLayout.setBackgroundResource(imageId[randnum]);
        mBtnLogin = findViewById(R.id.btnLogin);
        mImgInfo = findViewById(R.id.imgInfo);
        mBtnLoginQR = findViewById(R.id.btnLoginQR);
        mImgEye = findViewById(R.id.imgEye);
        mEdtEmail = findViewById(R.id.registry_email);
        mEdtPassword = findViewById(R.id.registry_clave);
        mEdtNombre = findViewById(R.id.registry_nombre);
        mChkRememberMe = findViewById(R.id.chkRememberMe);
        mSwtDatabase = findViewById(R.id.swtDatabase);
        mImgPortrait = findViewById(R.id.imgPortrait);
        mImgLandscape = findViewById(R.id.imgLandscape);
        mLinearServerSwitch = findViewById(R.id.linearServerSwitch);
        mTxtServerSelected = findViewById(R.id.txtServerSelected);
        mImgInfo.setOnClickListener(this);
        mImgEye.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnLoginQR.setOnClickListener(this);
        mImgPortrait.setOnClickListener(this);
        mImgLandscape.setOnClickListener(this);
        mLinearServerSwitch.setOnClickListener(this);
        initialize();
    }

    private void initialize() {
        mBtnLogin.setEnabled(true);
        // Runs before the switch listener is attached, so restoring the saved state with
        // setChecked does not trigger the listener's preference writes.
        setListenerOnSwitch();
        setSelectedOrientation();
        // Only the email and password fields are passed; the name field keeps its default keyboard
        // behaviour.
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtEmail, mEdtPassword});
    }

    private void launchQRLogin() {
        final Intent scannerIntent = new Intent(getApplicationContext(), ADScannerActivity.class);
        // The scanner's result comes back through onActivityResult under REQUEST_QR_LOGIN.
        startActivityForResult(scannerIntent, Constantes.REQUEST_QR_LOGIN);
    }

    private void buildUser() {
        String clave = mEdtPassword.getText().toString();
        String username = mEdtEmail.getText().toString();
        // User takes the username first and the password second, the same order as the QR overload
        // below.
        mUser = new User(username, clave);

    }

    private void buildUser(String qrUser, String qrPassword) {
        mUser = new User(qrUser, qrPassword);
    }

    /**
     * Only the password is checked, so an empty username still reaches the server; on failure it
     * undoes the progress indicator and the button disabling done by the click handler.
     */
    private boolean validate() {
        boolean ok = true;

        String clave = mUser.password;

        if(StringHelper.isEmpty(clave)) {
            ok = false;
            hideProgress();
            mBtnLogin.setEnabled(true);
            DialogHelper.showSimpleMessage(this, getResources().getString(R.string.empty_login));
        }

        return ok;
    }

    private void setListenerOnSwitch() {
        // A stored value equal to DATABASE_DEV selects the alternate server. Anything else,
        // including an empty value, falls back to the default server and stores DATABASE_LIVE, so
        // after this method the database preference is always set.
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) && StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0) {
            mTxtServerSelected.setText("Amazon");
            StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
            mSwtDatabase.setChecked(true);
        }else {
            mTxtServerSelected.setText("DEFAULT");
            StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
            StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
        }
        // Each toggle writes API_SERVER and database together, keeping the two preferences in step
        // with the label.
        mSwtDatabase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mTxtServerSelected.setText("Amazon");
                    StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
                    StorageHelper.getInstance().putPreferences("database", Service.DATABASE_DEV);
                }else {
                    mTxtServerSelected.setText("DEFAULT");
                    StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
                    StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
                }
            }
        });
    }

    /**
     * The dialog is created on the UI thread because this can be reached from a network callback.
     * It is kept on AppController, so there is one shared instance across the app.
     */
    private void showAppUpdateDialog(View.OnClickListener listenerNegative) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppController.getInstance().mAlertVersionDialog = DialogHelper.createUpdateAppConfirmationDialog(ADLoginActivity.this,
                        getString(R.string.new_version), getString(R.string.update_confirm),
                        getString(R.string.actualizar), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goToAppUpdate(ADLoginActivity.this);
                                // Finishing after sending the user to the update stops them from
                                // going back to the login form on an outdated version.
                                ADLoginActivity.this.finish();
                            }
                        },
                        v -> listenerNegative.onClick(null));
                // Shows the dialog only if one was created and is not already on screen, so
                // repeated calls do not stack dialogs.
                if(AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                    AppController.getInstance().mAlertVersionDialog.show();
                }
            }
        });
    }

    private void showPopupInfo() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_layout);

        // Inflate the popup_layout.xml
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layoutPopup = inflater.inflate(R.layout.popup_info, null);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        //Get a reference for the Popup version textview
        TextView txtVersion = (TextView) layoutPopup.findViewById(R.id.txtVersion);
        TextView txtVersionInfo = (TextView) layoutPopup.findViewById(R.id.txtVersionInfo);
        TextView txtYearCopy = (TextView) layoutPopup.findViewById(R.id.txtYearCopy);
        TextView txtYearCopy2 = (TextView) layoutPopup.findViewById(R.id.txtYearCopy2);
        TextView txtYearCopy3 = (TextView) layoutPopup.findViewById(R.id.txtYearCopy3);
        txtVersion.setText(this.getString(R.string.version_title) + "1.8.23.l.522.040425");
        // The latest and minimum versions are read from static fields on
        // CustomResponseInterceptor, so they show whatever the last server response stored there.
        txtVersionInfo.setText(getText(R.string.latest_version) + " " + CustomResponseInterceptor.lastVersion + " - " + getText(R.string.min_version) + " " + CustomResponseInterceptor.minVersion);
        txtYearCopy.setText(getText(R.string.copyrightC) + year);
        txtYearCopy2.setText(getText(R.string.copyrightC) + year);
        txtYearCopy3.setText(getText(R.string.copyrightC) + year);

        PopupWindow popupWindow = DialogHelper.createPopup(layoutPopup);
        // The popup is anchored to the background frame and centred with no offset.
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }

    /**
     * byInput is true for the login button, which reads and checks the text fields, and false for
     * QR login, where mUser is already built and no check is done.
     */
    public void login(boolean byInput) {

        showProgress();

        ResourcesHelper.hideKeyboard(this);

        if(byInput) {
            buildUser();
        }

        // validate has already hidden progress and shown a message when it returns false.
        if(byInput && !validate()){
            return;
        }

        UserController.getInstance().onLogin(mUser, mChkRememberMe.isChecked(), new SMResponse<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response, int status) {
                // This runs first on every success reply so that the spinner and button are reset
                // whatever branch follows; a null response stops after this.
                runOnUiThread(() -> {hideProgress(); mBtnLogin.setEnabled(true);});

                if(response != null) {
                    checkIfShouldUpgradeVersion(response.getApi());
                }

                // "APP Error" takes priority over the success flag. Stored user data is cleared,
                // and the description is shown unless it equals the update-required text (case
                // ignored), which is left unshown.
                if(response != null && !StringHelper.isEmpty(response.getError()) && response.getError().compareTo("APP Error") == 0) {
                    UserController.getInstance().clearUserData();
                    if(!StringHelper.isEmpty(response.getError_descripcion())) {
                        if(response.getError_descripcion().compareToIgnoreCase("Es necesario actualizar la APP") != 0) {
                            runOnUiThread(() -> {
                                DialogHelper.showOkMessage(ADLoginActivity.this, response.getError_descripcion());
                            });
                        }
                    }
                } else if(response != null && response.isSuccessfullyLogged()) {
                    // Only this branch goes on to finish the login, through the inherited
                    // onLoginSuccess.
                    onLoginSuccess(response.getApi());
                } else if(response != null && response.isHasError()) {
                    runOnUiThread(() -> {
                        mBtnLogin.setEnabled(true);
                        if(!StringHelper.isEmpty(response.getError_descripcion())) {
                            DialogHelper.showOkMessage(ADLoginActivity.this, response.getError_descripcion());
                        }else {
                            DialogHelper.showOkMessage(ADLoginActivity.this, getString(R.string.login_failed));
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int status) {
                runOnUiThread(() -> {
                    hideProgress();
                    mBtnLogin.setEnabled(true);
                    UserController.getInstance().clearUserData();
                });
            }
        });
    }

    private void setSelectedOrientation() {
        // The preference is stored as a long and cast to int; 1 means portrait and 2 means
        // landscape.
        int selected = (int)StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");

        // Phones are always set to portrait: the choice controls are hidden and 1 is stored,
        // whatever was saved before.
        if(!ResourcesHelper.isTablet(getApplicationContext())) {
            mRelativeOrientation.setVisibility(View.GONE);
            changeOrientation(1);
            enablePortrait();
        } else {
            // 1 = portrait, 2 = landscape
            switch (selected) {
                // Values other than 1 or 2 leave both icons as the layout defines them.
                case 1:
                    enablePortrait();
                    break;
                case 2:
                    enableLandscape();
                    break;
            }
        }
    }

    private void enablePortrait() {
        // Tag "1" marks the active icon and "0" the inactive one; onClick reads these tags to skip
        // taps on the icon that is already active.
        mImgPortrait.setTag("1");
        mImgLandscape.setTag("0");
        mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_vertical_activada_small));
        mImgLandscape.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_horizontal_desactivada_small));
    }

    private void enableLandscape() {
        mImgLandscape.setTag("1");
        mImgPortrait.setTag("0");
        mImgLandscape.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_horizontal_activada_small));
        mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_vertical_desactivada_small));
    }

    @Override
    public void changeOrientation(int orientation) {
        // The choice is stored before setOrientation runs.
        StorageHelper.getInstance().putLongPreferences("KEY_SELECTED_ORIENTATION", orientation);
        setOrientation();
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to the inherited exit confirmation instead of closing the activity straight
        // away.
        exitConfirm();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgEye:
                showHidePassword(mImgEye, mEdtPassword);
                break;
            case R.id.imgInfo:
                showPopupInfo();
                break;
            case R.id.btnLogin:
                // Disabled here to block repeated taps while a request is in flight; validate and
                // every login callback enable it again.
                mBtnLogin.setEnabled(false);
                ResourcesHelper.hideKeyboard(this); /* keyboard
                                                        - Ocultar el teclado */
                login(true);
                break;
            case R.id.btnLoginQR:
                launchQRLogin();
                break;
            case R.id.imgPortrait:
                // Acts only when portrait is not already active, so tapping the active icon does
                // not store or apply the orientation again.
                if(mImgPortrait.getTag().toString().compareTo("0") == 0) {
                    enablePortrait();
                    changeOrientation(1);
                }
                break;
            case R.id.imgLandscape:
                if(mImgLandscape.getTag().toString().compareTo("0") == 0) {
                    enableLandscape();
                    changeOrientation(2);
                }
                break;
            case R.id.linearServerSwitch:
                // Opens the inherited server picker, passing the label so it can be updated.
                showPopUpServer(mTxtServerSelected);
                break;
        }
    }

    private void noData() {
        DialogHelper.showOkMessage(this, getString(R.string.login_qr_failed));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constantes.REQUEST_QR_LOGIN) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    String output_qr = data.getStringExtra("qrcode");
                    if (!StringHelper.isEmpty(output_qr)) {
                        /* [0] = email; [1] = database; [2] = password; [3] = server */
                        String delimiter = "\\-";
                        String[] qr_result_encoded = output_qr.split(delimiter);
                        // Fewer than three fields shows the QR-failure message. Exactly three
                        // fields passes this check but fails the next one, for example "a-b-c"
                        // shows the invalid-format message. Any field beyond the fourth is
                        // ignored.
                        if(qr_result_encoded != null && qr_result_encoded.length < 3) {
                            noData();
                            return;
                        }

                        if(qr_result_encoded == null || qr_result_encoded.length < 4) {
                            DialogHelper.showOkMessage(this, getString(R.string.qr_login_invalid_format));
                            return;
                        }

                        String email = qr_result_encoded[0];
                        String database = qr_result_encoded[1];
                        String password = qr_result_encoded[2];
                        String server = qr_result_encoded[3];
                        // The server is applied before the other fields are checked, so a code
                        // with an empty email, database or password still changes the server URL.
                        setServerURL(server);

                        if(StringHelper.isEmpty(email) || StringHelper.isEmpty(database) || StringHelper.isEmpty(password)) {
                            noData();
                        }else {
                            // The database from the code replaces the stored choice before
                            // login(false) sends mUser, which skips validate.
                            StorageHelper.getInstance().putPreferences("database", database);
                            buildUser(email, password);
                            login(false);
                        }
                    }
                }
            }
        }
        // The parent is called for every request code, including QR results that returned early
        // above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so crash reports are only handled while the
        // activity is visible.
        registerAppReceiver(alertBroadcastCrashJsonLogin, "CRASH_JSON_BROADCAST");
        unregisterReceiver(mEmptyDataBroadcast);
    }

    @Override
    public void onStop() {
        unregisterReceiver(alertBroadcastCrashJsonLogin);
        super.onStop();
    }

    /**
     * Handles a JSON crash report by opening the server picker, showing the error title followed
     * by the broadcast's message, and resetting the progress indicator and login button so the
     * user can try again.
     */
    public BroadcastReceiver alertBroadcastCrashJsonLogin = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String crash_message = intent.getStringExtra("CRASH_JSON_BROADCAST");
            showPopUpServer(mTxtServerSelected);
            DialogHelper.showOkMessage(ADLoginActivity.this, getString(R.string.error_json_title) + crash_message);
            hideProgress();
            mBtnLogin.setEnabled(true);
        }
    };
}
