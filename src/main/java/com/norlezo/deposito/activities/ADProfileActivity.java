package com.norlezo.deposito.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.CustomResponseInterceptor;
import com.norlezo.deposito.utils.Constantes;

import java.util.Calendar;

public class ADProfileActivity extends ADBaseActivity implements View.OnClickListener {
    private TextView mTxtNombre;
    private TextView mTxtEmail;
    private TextView mTxtTelefono;
    private TextView mTxtTelefonoTitle;
    private ImageView mImgAvatar;
    private ImageView mImgPortrait;
    private ImageView mImgLandscape;
    private Switch mSwtDatabase;
    private TextView mTxtVersion;
    private TextView mTxtVersionInfo;
    private TextView mTxtYearCopy;
    private TextView mTxtYearCopy2;
    private TextView mTxtYearCopy3;
    private TextView mTxtHostNameValue;
    private TextView mTxtServerAddressValue;
    private TextView mTxtRemoteAddressValue;
    private TextView mTxtServerNameValue;
    private LinearLayout mLinearOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class setOrientation runs before the layout is set, using whatever orientation
        // value is already stored.
        setOrientation();
        setContentView(R.layout.activity_profile);
        setupNavigationDrawer();
        findViews();
        initialize();
        fillUser();
        // The listener is attached after fillUser, so that method's setChecked(true) fires no
        // onCheckedChanged and no reLogin at startup.
        setListenerOnSwitch();
    }

    private void findViews() {
        mLinearOrientation = (LinearLayout) findViewById(R.id.linear_orientation);
        mTxtNombre = (TextView) findViewById(R.id.txtNombre);
        mTxtEmail = (TextView) findViewById(R.id.txtEmail);
        mTxtTelefonoTitle = (TextView) findViewById(R.id.txtTelefonoTitle);
        mTxtTelefono = (TextView) findViewById(R.id.txtTelefono);
        mImgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        mSwtDatabase = (Switch) findViewById(R.id.swtDatabase);
        mImgPortrait =  (ImageView) findViewById(R.id.imgPortrait);
        mImgLandscape = (ImageView) findViewById(R.id.imgLandscape);
        // mViewForSnackbar is an inherited field; it is pointed at the root relativeProfile view.
        mViewForSnackbar = (View) findViewById(R.id.relativeProfile);
        mTxtVersion = (TextView) findViewById(R.id.txtVersion);
        mTxtVersionInfo = (TextView) findViewById(R.id.txtVersionInfo);
        mTxtYearCopy = (TextView) findViewById(R.id.txtYearCopy);
        mTxtYearCopy2 = (TextView) findViewById(R.id.txtYearCopy2);
        mTxtYearCopy3 = (TextView) findViewById(R.id.txtYearCopy3);
        mTxtHostNameValue = (TextView) findViewById(R.id.txtHostNameValue);
        mTxtServerAddressValue = (TextView) findViewById(R.id.txtServerAddressValue);
        mTxtRemoteAddressValue = (TextView) findViewById(R.id.txtRemoteAddressValue);
        mTxtServerNameValue = (TextView) findViewById(R.id.txtServerNameValue);

        // These four views share the onClick below. The phone field gets its own listener in
        // fillUser, and only when it has text.
        mImgPortrait.setOnClickListener(this);
        mImgLandscape.setOnClickListener(this);
        mImgAvatar.setOnClickListener(this);
        mTxtEmail.setOnClickListener(this);
    }

    private void setSelectedOrientation() {
        // The value is stored as a long and cast to int. On tablets, any value other than 1 or 2
        // matches no case, so neither enable method runs and the image tags stay unset.
        int orientation = (int) StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION");
        if(ResourcesHelper.isTablet(getApplicationContext())) {

            // 1 = portrait, 2 = landscape
            switch (orientation) {
                case 1:
                    enablePortrait();
                    break;
                case 2:
                    enableLandscape();
                    break;
            }
        }
        else {
            enablePortrait();
        }
    }

    private void initialize() {
        // Phones hide the orientation picker entirely; only tablets read the stored choice.
        if(!ResourcesHelper.isTablet(getApplicationContext())) {
            mLinearOrientation.setVisibility(View.GONE);
        }
        else{
            setSelectedOrientation();
        }

        // Builds, for example, "<latest_version> 2.0 - <min_version> 1.5" from the static values
        // the interceptor holds.
        mTxtVersionInfo.setText(getText(R.string.latest_version)  + " " +CustomResponseInterceptor.lastVersion + " - "+getText(R.string.min_version) + " " + CustomResponseInterceptor.minVersion);
        mTxtHostNameValue.setText(CustomResponseInterceptor.hostname);
        mTxtServerAddressValue.setText(CustomResponseInterceptor.server_addr);
        mTxtRemoteAddressValue.setText(CustomResponseInterceptor.remote_addr);
        mTxtServerNameValue.setText(CustomResponseInterceptor.server_name);
        setYearToCopyright();
    }

    public void setYearToCopyright(){
        String sCurrentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        mTxtYearCopy.setText(getText(R.string.copyrightC) + sCurrentYear);
        mTxtYearCopy2.setText(getText(R.string.copyrightC) + sCurrentYear);
        mTxtYearCopy3.setText(getText(R.string.copyrightC) + sCurrentYear);
    }

    @Override
    public void changeOrientation(int orientation)
    {
        // The choice is saved before setOrientation is called, the same call onCreate makes, so it
        // runs with the new value already stored.
        StorageHelper.getInstance().putLongPreferences("KEY_SELECTED_ORIENTATION", orientation);
        setOrientation();
    }

    private void checkCallPhonePermission(){
        PermissionsHelper permissionsHelper = new PermissionsHelper(this);
        // If permission is missing, this only requests it and returns. Dialing happens when
        // onRequestPermissionsResult calls this method again after a grant. The number is read
        // from the displayed text at call time.
        if(!PermissionsHelper.checkPermissionForCallPhone()){
            permissionsHelper.requestPermissionForCallPhone(this);
        }
        else{
            ResourcesHelper.callPhone(mTxtTelefono.getText().toString(), this);
        }
    }

    private void fillUser() {
        // With no user, the name, email and phone keep their layout defaults and no avatar loads,
        // but the rest of the method still runs.
        User user = UserController.getInstance().getUser();
        if (user!=null) {
            mTxtNombre.setText(StringHelper.getValue(user.nombre));
            mTxtEmail.setText(user.email);
            mTxtTelefono.setText(StringHelper.getValue(user.telefono));
        }

        // The switch starts checked only when the stored "database" value is non-empty and equals
        // DATABASE_DEV; otherwise it keeps its layout state.
        if(!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database")) && StorageHelper.getInstance().getPreferences("database").equals(Service.DATABASE_DEV)){
            mSwtDatabase.setChecked(true);
        }

        if(user != null && !StringHelper.isEmpty(user.imagen)) {
            // Any "http:" in the image URL becomes "https:" before the image is loaded at 250 by
            // 250.
            ResourcesHelper.loadSimpleImage( this, user.imagen.replace("http:", "https:"), mImgAvatar, 250, 250);
        }

        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtTelefono);
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtTelefonoTitle);

        // The dial handler is attached only if the phone text is non-empty at this point, so a
        // user without a phone gets no tap action.
        if(mTxtTelefono != null && mTxtTelefono.getText() != null && !StringHelper.isEmpty(mTxtTelefono.getText().toString())) {
            mTxtTelefono.setOnClickListener( new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    checkCallPhonePermission();
                }
            });
        }

        // The version label is version_title followed by a fixed literal; showPopupInfo repeats
        // the same literal, so the two must be changed together.
        mTxtVersion.setText(getString(R.string.version_title) + "1.8.23.l.522.040425");

    }

    private void setListenerOnSwitch(){
        mSwtDatabase.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle stores DEV or LIVE under "database" and then calls reLogin, so any
                // change forces a fresh login against the chosen database.
                if(isChecked){
                    StorageHelper.getInstance().putPreferences("database", Service.DATABASE_DEV);
                }
                else{
                    StorageHelper.getInstance().putPreferences("database", Service.DATABASE_LIVE);
                }
                reLogin();
            }
        });
    }

    private void showPopupInfo() {
        // The popup is inflated with no parent and shown centered over the screen's root
        // relativeProfile view.
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeProfile);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_info, null);
        TextView tvVersionPopup = (TextView) popupView.findViewById(R.id.txtVersion);
        tvVersionPopup.setText(getString(R.string.version_title) + "1.8.23.l.522.040425");
        PopupWindow popupWindow = DialogHelper.createPopup(popupView);
        popupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This returns true for every item, including those handed to super, whatever super
        // returns.
        if(id == R.id.action_version_info){
            showPopupInfo();
        }
        else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void enablePortrait(){
        // Tag "1" marks the active image and "0" the inactive one; onClick compares against these
        // strings.
        mImgPortrait.setTag("1");
        mImgLandscape.setTag("0");
        mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_vertical_activada));
        mImgLandscape.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_horizontal_desactivada));
    }

    private void enableLandscape(){
        mImgLandscape.setTag("1");
        mImgPortrait.setTag("0");
        mImgLandscape.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_horizontal_activada));
        mImgPortrait.setImageDrawable(getResources().getDrawable(R.drawable.deposito_vista_vertical_desactivada));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPortrait:
                // This acts only when the tapped image is inactive, so tapping the current
                // orientation neither redraws nor saves anything. The icons update before the
                // choice is saved.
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

            case R.id.txtEmail:
                // The email is trimmed, and an empty or blank address opens nothing.
                if(!StringHelper.isEmpty(mTxtEmail.getText().toString().trim())){
                    ResourcesHelper.sendEMail(mTxtEmail.getText().toString().trim(),this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // ADBaseActivity's back handling is bypassed; the screen simply closes.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer's profile item is re-marked on each resume, including returning from other
        // screens.
        setItemDefaultSelected(Constantes.ITEM_MI_PERFIL);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which is what a cancelled request gives, is ignored. Only the
        // first result is checked.
        if(grantResults != null && grantResults.length > 0){
            switch(requestCode) {
                case PermissionsHelper.CALL_PHONE_PERMISSION_REQUEST_CODE:
                    if (grantResults[0]== PackageManager.PERMISSION_GRANTED)
                    {
                        // Re-entering checkCallPhonePermission now finds the permission granted
                        // and dials the displayed number.
                        checkCallPhonePermission();
                    }
                    break;
            }
        }
    }
}
