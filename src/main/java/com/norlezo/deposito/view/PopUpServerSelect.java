/*
 * Shows a dialog without a title that holds a radio group of three servers. On creation it ticks
 * the entry that matches the value stored under API_SERVER. On confirm it maps the ticked radio id
 * back to a name and passes it to callback. Confirm leaves the dialog open for the host to close;
 * only the close icon dismisses it.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;

/**
 * Server chooser of the login screen. The choice is passed to callback as "DEFAULT", "Amazon" or
 * "Google", which the host hands to setServerURL.
 */
public class PopUpServerSelect extends Dialog implements View.OnClickListener {

    public PopupCallBack callback;

    private Activity mActivity;
    private ImageView mImgClose;
    private RadioGroup mRadioServers;
    private Button mBtnConfirm;

    public interface PopupCallBack {
        void callbackCall(String server);
    }

    public PopUpServerSelect(Activity context) {
        super(context);
        this.mActivity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is why it runs first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_server_select);

        mImgClose = findViewById(R.id.imgClose);
        mRadioServers = findViewById(R.id.radioServers);
        mBtnConfirm = findViewById(R.id.btnConfirm);

        mImgClose.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // The views must be found before showSelected, which ticks mRadioServers.
        showSelected();
    }

    /**
     * Ticks the server currently stored in API_SERVER; anything else ticks the default one.
     */
    private void showSelected() {
        // The stored value is compared with the two Service URLs, so an empty, missing or unknown
        // value gets the default tick.
        String current = StorageHelper.getInstance().getPreferences("API_SERVER");
        if (Service.WS_API_AMAZON.equals(current)) {
            mRadioServers.check(R.id.radioAmazon);
        } else if (Service.WS_API_GOOGLE.equals(current)) {
            mRadioServers.check(R.id.radioGoogle);
        } else {
            mRadioServers.check(R.id.radioDefault);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnConfirm:
                // DEFAULT is the fallback, so both the default radio and no tick at all produce
                // it.
                String server = "DEFAULT";
                int checked = mRadioServers.getCheckedRadioButtonId();
                if (checked == R.id.radioAmazon) {
                    server = "Amazon";
                } else if (checked == R.id.radioGoogle) {
                    server = "Google";
                }
                onEvent(server);
                break;
        }
    }

    /**
     * callback is set by the host right after show(), before any tap can arrive.
     */
    void onEvent(String server) {
        callback.callbackCall(server);
    }
}
