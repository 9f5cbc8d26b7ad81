/*
 * Shows a dialog with a searchable spinner of client names and, on confirm, passes the chosen
 * client's cuit to the callback. onCreate inflates the layout and wires the confirm button and
 * close icon, then fills the spinner from the client list behind a leading placeholder entry. The
 * callback field must be set before a client is confirmed, because onEvent calls it without a null
 * check.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cliente;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

public class PopupSpinner extends Dialog implements View.OnClickListener {
    public PopupCallBack callback;

    private Activity mActivity;
    private SearchableSpinner mClientSpinner;
    private ArrayAdapter<String> mClientAdapter;
    private List<Cliente> mClientes;
    private String mSelectedClient;
    private Button mConfirmButton;
    private ImageView mImgClose;

    public interface PopupCallBack {
        void callbackCall(String cuit);
    }

    /**
     * The client list must be non-null by the time onCreate runs, because loadSpinners iterates it
     * directly.
     */
    public PopupSpinner(final Activity activity, final List<Cliente> clientes) {
        super(activity);
        this.mActivity = activity;
        this.mClientes = clientes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_spinner);

        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mClientSpinner = (SearchableSpinner) findViewById(R.id.spn2);
        mClientSpinner.setTitle(mActivity.getString(R.string.select_client));
        mClientSpinner.setPositiveButton(mActivity.getString(R.string.seleccionar));
        mConfirmButton = findViewById(R.id.btnConfirmar);
        mConfirmButton.setOnClickListener(this);
        mImgClose.setOnClickListener(this);

        loadSpinners();
    }

    private void loadSpinners() {
        List<String> clientNames = new ArrayList<>();

        // Position 0 is a placeholder, so item i + 1 is mClientes' item i. Confirming the
        // placeholder fires no callback.
        clientNames.add(getContext().getString(R.string.seleccionar));
        // Names come from getNombre_busquedas in list order, so each spinner position stays
        // aligned with mClientes.
        for(Cliente cliente : mClientes) {
            clientNames.add(cliente.getNombre_busquedas());
        }

        mClientAdapter = new ArrayAdapter<String>(
                getContext(), R.layout.item_spinner_media, clientNames);
        // The closed spinner uses item_spinner_media, and the open list uses simple_spinner_item.
        mClientAdapter.setDropDownViewResource(R.layout.simple_spinner_item);

        mClientSpinner.setAdapter(mClientAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirmar:
                if(validate()) {
                    onEvent();
                }
                break;
            case R.id.imgClose:
                // Dismisses only while the dialog is showing, so a second tap does nothing.
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    void onEvent() {
        // The client is looked up by the selected position. The callback runs only for a non-empty
        // cuit.
        int position = mClientSpinner.getSelectedItemPosition();
        // For example, selecting position 3 reads mClientes.get(2), while position 0 yields null.
        mSelectedClient = position > 0 ? mClientes.get(position - 1).getCuit() : null;
        if(!StringHelper.isEmpty(mSelectedClient)) {
            callback.callbackCall(mSelectedClient);
        }
    }

    private boolean validate() {
        // Accepts every state, so confirm always reaches onEvent.
        return true;
    }
}
