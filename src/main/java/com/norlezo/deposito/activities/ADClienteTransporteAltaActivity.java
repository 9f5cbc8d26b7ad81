/*
 * Shows a form for registering a new transport carrier for the client passed in the launching
 * intent, with that client's details shown read-only beside it. onCreate reads the client, binds
 * every view, then fills the header and detail panel from the same mCliente that sendNewTransport
 * later uses for its CUIT. A click on the add button runs validate, then sendNewTransport, whose
 * callback hops back to the UI thread. On a successful reply, returnToTransport hands the created
 * carrier back to the caller as the activity result and closes the screen.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.TransporteNuevoResponse;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;

public class ADClienteTransporteAltaActivity extends ADBaseActivity implements View.OnClickListener {

    /**
     * Client received under "KEY_CLIENTE"; it feeds the detail panel and supplies the CUIT that
     * links the new carrier to this client.
     */
    private Cliente mCliente;

    private EditText mEdtNombre, mEdtDireccion, mEdtContacto, mEdtTelefono;
    /**
     * Views beside each input that showError and hideError mark when validate finds that input
     * empty.
     */
    private TextView mNombreLayout, mDireccionLayout, mContactoLayout, mTelefonoLayout;

    private RelativeLayout mRelativeHeader;

    private Button mBtnAddNewTransport;
    private ImageView mImgVendedorEmpresa, mImgEditTransport;

    private TextView mTxtClienteNombre, mTxtCuit, mTxtNombre, mTxtNombreCorto, mTxtVendedor,
            mTxtTipoCuenta, mTxtTipoCliente, mTxtCuentaCorriente, mTxtDescuento, mTxtFormaPago,
            mTxtFormaEntrega, mTxtNotas, mTxtDomicilioComercial, mTxtDomicilioEntrega,
            mTxtOrders30DaysTitle, mTxtOrders90DaysTitle, mTxtChecksTitle,
            mTxtPendingsDeliveriesTitle, mTxtPendingsPaymentsTitle, mTxtOrders30Days,
            mTxtOrders90Days, mTxtChecks, mTxtPendingsDeliveries, mTxtPendingsPayments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_transport_new);
        setupNavigationDrawer();

        // finish() only schedules the close, so the rest of onCreate still runs with a null or
        // CUIT-less client; the null check before showDetails keeps that path from dereferencing
        // mCliente.
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        if (mCliente == null || StringHelper.isEmpty(mCliente.getCuit())) {
            Toast.makeText(this, getString(R.string.not_client), Toast.LENGTH_LONG).show();
            finish();
        }

        mEdtNombre = findViewById(R.id.edtNombre);
        mEdtDireccion = findViewById(R.id.edtDireccion);
        mEdtContacto = findViewById(R.id.edtContacto);
        mEdtTelefono = findViewById(R.id.edtTelefono);

        mNombreLayout = findViewById(R.id.nombreLayout);
        mDireccionLayout = findViewById(R.id.direccionLayout);
        mContactoLayout = findViewById(R.id.contactoLayout);
        mTelefonoLayout = findViewById(R.id.telefonoLayout);

        mRelativeHeader = findViewById(R.id.relativeHeader);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtCuit = findViewById(R.id.txtCuit);

        mTxtNombre = findViewById(R.id.txtNombre);
        mTxtNombreCorto = findViewById(R.id.txtNombreCorto);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mTxtTipoCuenta = findViewById(R.id.txtTipoCuenta);
        mTxtTipoCliente = findViewById(R.id.txtTipoCliente);
        mTxtCuentaCorriente = findViewById(R.id.txtCuentaCorriente);
        mTxtDescuento = findViewById(R.id.txtDescuento);
        mTxtFormaPago = findViewById(R.id.txtFormaPago);
        mTxtFormaEntrega = findViewById(R.id.txtFormaEntrega);
        mTxtNotas = findViewById(R.id.txtNotas);
        mTxtDomicilioComercial = findViewById(R.id.txtDomicilioComercial);
        mTxtDomicilioEntrega = findViewById(R.id.txtDomicilioEntrega);
        mTxtOrders30DaysTitle = findViewById(R.id.txtOrders30DaysTitle);
        mTxtOrders90DaysTitle = findViewById(R.id.txtOrders90DaysTitle);
        mTxtChecksTitle = findViewById(R.id.txtChecksTitle);
        mTxtPendingsDeliveriesTitle = findViewById(R.id.txtPendingsDeliveriesTitle);
        mTxtPendingsPaymentsTitle = findViewById(R.id.txtPendingsPaymentsTitle);
        mTxtOrders30Days = findViewById(R.id.txtOrders30Days);
        mTxtOrders90Days = findViewById(R.id.txtOrders90Days);
        mTxtChecks = findViewById(R.id.txtChecks);
        mTxtPendingsDeliveries = findViewById(R.id.txtPendingsDeliveries);
        mTxtPendingsPayments = findViewById(R.id.txtPendingsPayments);
        mImgVendedorEmpresa = findViewById(R.id.imgVendedorEmpresa);


        mBtnAddNewTransport = findViewById(R.id.btnAddNewTransport);
        mImgEditTransport = findViewById(R.id.imgEditTransport);
        setListenerIfExists(mImgEditTransport, this);

        mBtnAddNewTransport.setOnClickListener(this);

        // The header is decided before the detail panel is filled, and the two write to separate
        // views.
        checkIfShouldShowHeader();

        if (mCliente != null) {
            showDetails();
        }
    }

    /**
     * The header is shown only in portrait and only when the client has both a name and a CUIT; in
     * every other case it is hidden.
     */
    private void checkIfShouldShowHeader() {
        if (mCliente != null &&
                !StringHelper.isEmpty(mCliente.getNombre()) &&
                !StringHelper.isEmpty(mCliente.getCuit()) &&
                !ResourcesHelper.isLandscape(this)) {
            showHeaderDetails();
        } else {
            setVisibilityIfExist(mRelativeHeader, View.GONE);
        }
    }

    private void showHeaderDetails() {
        mTxtClienteNombre.setText(mCliente.getNombre());
        mTxtCuit.setText(StringHelper.getCuitFormat(mCliente.getCuit()));

        mRelativeHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the four inputs as typed, so validate must have passed first; sendNewTransport itself
     * does not check them.
     */
    private void sendNewTransport() {
        showProgress();

        // Arguments go in the order name, contact, phone, address, then the CUIT with its dashes
        // removed, e.g. "20-12345678-9" becomes "20123456789".
        Transportista transportista = new Transportista(mEdtNombre.getText().toString(),
                mEdtContacto.getText().toString(), mEdtTelefono.getText().toString(),
                mEdtDireccion.getText().toString(), mCliente.getCuit().replaceAll("-", ""));

        UserController.getInstance().onTransporteNuevo(UserController.getInstance().getUser(), transportista, new SMResponse<TransporteNuevoResponse>() {
            @Override
            public void onSuccess(TransporteNuevoResponse response, int statusCode) {
                // The callback may arrive off the main thread, so all view and Toast work is
                // posted to the UI thread.
                runOnUiThread(() -> {
                    hideProgress();

                    // When the reply carries no carrier, the progress indicator is hidden and the
                    // form stays open without any message.
                    if (response.getTransporte() != null) {
                        Toast.makeText(ADClienteTransporteAltaActivity.this, response.getTransporte_descripcion(), Toast.LENGTH_LONG).show();
                        returnToTransport(response.getTransporte());
                    }

                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                // A failure hides the progress indicator and shows a message; the form stays open
                // so the user can retry.
                runOnUiThread(() -> {
                    hideProgress();
                    Toast.makeText(ADClienteTransporteAltaActivity.this, "No se pudo guardar el transporte", Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Fills the read-only panel from mCliente; each view is touched only through showOrHide or
     * after a null check.
     */
    private void showDetails() {
        String tipoVenta;
        showOrHide(mTxtCuit, StringHelper.getCuitFormat(mCliente.getCuit()));
        showOrHide(mTxtNombre, mCliente.getNombre());
        showOrHide(mTxtNombreCorto, mCliente.getNombre_corto());

        if (mTxtVendedor != null && !StringHelper.isEmpty(mCliente.getVendedor_nombre())) {
            mTxtVendedor.setText(mCliente.getVendedor_nombre());
        }

        // The CORTINAS logo takes priority, so a client with both flags gets nav_logo and the
        // HERRAJES image appears only when cortinas is not 1.
        if (mImgVendedorEmpresa != null) {
            if (mCliente.getCortinas() == 1) {
                mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
            } else {
                if (mCliente.getHerrajes() == 1) {
                    mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_nav));
                }
            }

            //Si es CORTINAS Y HERRAJES mostramos la imagen cualquiera
            if (mCliente.getCortinas() == 1 || mCliente.getHerrajes() == 1) {
                mImgVendedorEmpresa.setVisibility(View.VISIBLE);
            } else {
                mImgVendedorEmpresa.setVisibility(View.GONE);
            }
        }

        tipoVenta = Constantes.EMPTY;
        try {
            // Capitalises the first letter, e.g. "mayorista" becomes "Mayorista". A null or empty
            // sale type throws, and tipoVenta stays empty.
            tipoVenta = mCliente.getTipo_venta().substring(0, 1).toUpperCase() + mCliente.getTipo_venta().substring(1);
        } catch (Exception e) {
        }
        // A client with both flags is "Cortinas y Herrajes", cortinas 1 with herrajes 0 is
        // "Cortinas", and every other case, both flags 0 included, falls to "Herrajes".
        if (mTxtTipoCliente != null) {
            if (mCliente.getHerrajes() == 1 && mCliente.getCortinas() == 1) {
                mTxtTipoCliente.setText("Cortinas y Herrajes");
            } else {
                if (mCliente.getCortinas() == 1 && mCliente.getHerrajes() == 0) {
                    mTxtTipoCliente.setText("Cortinas");
                } else {
                    mTxtTipoCliente.setText("Herrajes");
                }
            }
        }
        // Builds the account type as the price type, a space, then the capitalised sale type, e.g.
        // "Lista 1" and "mayorista" give "Lista 1 Mayorista". A sale type of "normal" in any case
        // adds nothing, leaving "Lista 1 " with its trailing space.
        if (mTxtTipoCuenta != null) {
            showOrHide(mTxtTipoCuenta, mCliente.getTipo_precio());
            showOrHide(mTxtTipoCuenta, mTxtTipoCuenta.getText() + " ");
            // The text checked here already ends in a space from the line above, so the sale-type
            // condition is what decides whether anything is appended.
            if (!StringHelper.isEmpty(mTxtTipoCuenta.getText().toString()) && !StringHelper.isEmpty(tipoVenta) && tipoVenta.trim().toUpperCase().compareTo("NORMAL")!=0) {

                mTxtTipoCuenta.setText(mTxtTipoCuenta.getText().toString() + tipoVenta);

            }
            setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
        }
        // Any value other than exactly "0", null included, is shown as "SI".
        showOrHide(mTxtCuentaCorriente, !"0".equals(mCliente.getCuenta_corriente()) ? "SI" : "0");
        showOrHide(mTxtFormaPago, mCliente.getForma_pago());
        showOrHide(mTxtFormaEntrega, mCliente.getForma_entrega());
        showOrHide(mTxtNotas, mCliente.getComentarios());
        showOrHide(mTxtDomicilioComercial, mCliente.getDireccion());
        showOrHide(mTxtDomicilioEntrega, mCliente.getDireccion_entrega());

        showOrHide(mTxtOrders30Days, mCliente.getPedidos_30());
        showOrHide(mTxtOrders90Days, mCliente.getPedidos_90());
        showOrHide(mTxtChecks, mCliente.getCheques());
        showOrHide(mTxtPendingsDeliveries, mCliente.getPedidos_entregas());
        showOrHide(mTxtPendingsPayments, mCliente.getPedidos_pago());
        // An empty discount shows as "0%", otherwise the raw value gets a percent sign, e.g. "15"
        // becomes "15%".
        showOrHide(mTxtDescuento, !StringHelper.isEmpty(mCliente.getDescuento()) ? mCliente.getDescuento() + "%" : "0%");

        // The edit-carrier icon is only ever made visible here, when the delivery method text
        // contains the transport delivery label; otherwise it keeps its layout visibility.
        if (mImgEditTransport != null && mTxtFormaEntrega != null) {
            if (mTxtFormaEntrega.getText().toString().contains(getString(R.string.delivery_type_transporte))) {
                mImgEditTransport.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the carrier built by the server reply, not the one assembled from the inputs, under
     * "KEY_TRANSPORT_NEW" with RESULT_OK, then closes so the caller receives it.
     */
    private void returnToTransport(Transportista transportista) {
        Intent intent = new Intent();

        Bundle extras = new Bundle();
        extras.putParcelable("KEY_TRANSPORT_NEW", transportista);
        intent.putExtras(extras);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Checks all four inputs without stopping at the first empty one, so every missing field is
     * marked at once. hideError clears marks left by an earlier failed attempt.
     */
    private boolean validate() {
        boolean isValid = true;

        if (StringHelper.isEmpty(mEdtNombre.getText().toString())) {
            showError(mNombreLayout, getString(R.string.empty_client));
            isValid = false;
        } else {
            hideError(mNombreLayout);
        }

        if (StringHelper.isEmpty(mEdtDireccion.getText().toString())) {
            showError(mDireccionLayout, getString(R.string.empty_address));
            isValid = false;
        } else {
            hideError(mDireccionLayout);
        }

        if (StringHelper.isEmpty(mEdtContacto.getText().toString())) {
            showError(mContactoLayout, getString(R.string.empty_contact));
            isValid = false;
        } else {
            hideError(mContactoLayout);
        }

        if (StringHelper.isEmpty(mEdtTelefono.getText().toString())) {
            showError(mTelefonoLayout, getString(R.string.empty_telephone));
            isValid = false;
        } else {
            hideError(mTelefonoLayout);
        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        // Only the add button starts the save; a failed validation leaves the form open with its
        // errors marked.
        if (v.getId() == R.id.btnAddNewTransport) {
            if (validate()) {
                sendNewTransport();
            }
        }
    }
}
