/*
 * Shows one contact passed in the launching intent and, when a client is also passed and the
 * layout has a client grid, that client's account data. It also turns taps on the phone, email and
 * messaging views into calls, SMS, WhatsApp, Telegram or email actions through ResourcesHelper.
 * onCreate reads both parcelable extras, binds the views and registers this activity as their
 * click listener, then fills them through showDetails, which hands off to showClientDetails. A tap
 * on the mobile number opens a bottom sheet, and the chosen option comes back through onItemClick.
 * Back press returns the contact as the result with RESULT_OK.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.FullBottomSheetDialogFragment;
import com.norlezo.deposito.view.IconTextView;

public class ADContactoDetalleActivity extends ADBaseActivity implements View.OnClickListener, FullBottomSheetDialogFragment.ItemClickListener {

    private TextView mTxtCliente, mTxtNombreApellido, mTxtEmail, mTxtFijo, mTxtCelular, mTxtCargo, mTxtVendedor, mTxtVendedorName;
    private TextView mTxtNotas, mTxtCuit, mTxtNombre, mTxtNombreCorto, mTxtTipoCuenta, mTxtCuentaCorriente, mTxtFormaPago, mTxtFormaEntrega;
    private TextView mTxtDomicilioComercial, mTxtDomicilioEntrega, mTxtClientNotes;
    private ImageView mImgEdit, mImgTxt, mimgPhone, mImgWhatsapp, mImgTelegram, mImgTelFijo;
    private IconTextView txtEntregas, txtFacturacion, txtAvisos;
    private LinearLayout mLinearCargo, mLinearNotas, mLinearEmail, mLinearFijo, mLinearCelular, mInfoGridClient, mLinearNombre, mLinearNombreCorto;
    /**
     * Read from the "KEY_CONTACTO" extra and may be null; showDetails and checkIfShouldShowEdit
     * dereference it without checks.
     */
    private Contacto mContacto;
    /**
     * Read from the "KEY_CLIENTE" extra; may be null, in which case the client section is not
     * filled and the name rows pass null on to the client detail screen.
     */
    private Cliente mCliente;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setOrientation ();
        setContentView (R.layout.activity_contacto_detalle);

        setupNavigationDrawer ();
        mContacto = getIntent ().getParcelableExtra ("KEY_CONTACTO");
        mCliente = getIntent ().getParcelableExtra ("KEY_CLIENTE");

        mFrameWait = findViewById (R.id.frame_wait);
        mTxtCliente = findViewById (R.id.txtCliente);
        mTxtNombreApellido = findViewById (R.id.txtNombreApellido);
        mTxtEmail = findViewById (R.id.txtEmail);
        mTxtFijo = findViewById (R.id.txtFijo);
        mTxtCelular = findViewById (R.id.txtCelular);
        mTxtCargo = findViewById (R.id.txtCargo);
        mTxtVendedor = findViewById (R.id.txtVendedor);
        mTxtVendedorName = findViewById (R.id.txtVendedorName);
        mTxtNotas = findViewById (R.id.txtNotas);
        mImgEdit = findViewById (R.id.imgEdit);
        mLinearCargo = findViewById (R.id.linear_cargo);
        mLinearNotas = findViewById (R.id.linear_notas);
        mLinearEmail = findViewById (R.id.linear_email);
        mLinearFijo = findViewById (R.id.linear_fijo);
        mLinearCelular = findViewById (R.id.linear_celular);
        mInfoGridClient = findViewById (R.id.infoGridClient);
        mLinearNombre = findViewById (R.id.linear_nombre);
        mLinearNombreCorto = findViewById (R.id.linear_nombre_corto);
        mImgTxt = findViewById (R.id.imgTxt);
        mimgPhone = findViewById (R.id.imgPhone);
        mImgWhatsapp = findViewById (R.id.imgWhatsapp);
        mImgTelegram = findViewById (R.id.imgTelegram);
        mTxtCuit = findViewById (R.id.txtCuit);
        mTxtNombre = findViewById (R.id.txtNombre);
        mTxtNombreCorto = findViewById (R.id.txtNombreCorto);
        mTxtTipoCuenta = findViewById (R.id.txtTipoCuenta);
        mTxtCuentaCorriente = findViewById (R.id.txtCuentaCorriente);
        mTxtFormaPago = findViewById (R.id.txtFormaPago);
        mTxtFormaEntrega = findViewById (R.id.txtFormaEntrega);
        mTxtNotas = findViewById (R.id.txtNotas);
        mTxtDomicilioComercial = findViewById (R.id.txtDomicilioComercial);
        mTxtDomicilioEntrega = findViewById (R.id.txtDomicilioEntrega);
        mTxtClientNotes = findViewById (R.id.txtClientNotes);
        txtFacturacion = findViewById (R.id.txtFacturacion);
        txtEntregas = findViewById (R.id.txtEntregas);
        txtAvisos = findViewById (R.id.txtAvisos);
        mImgTelFijo = findViewById (R.id.imgTelFijo);

        setListenerIfExists (mLinearNombre, this);
        setListenerIfExists (mLinearNombreCorto, this);

        mLinearFijo.setOnClickListener (this);
        // The email row is null-checked, but the landline and mobile rows are used directly, so
        // activity_contacto_detalle must contain those views.
        if (mLinearEmail != null) {
            mLinearEmail.setOnClickListener (this);
        }
        mLinearCelular.setOnClickListener (this);
        mImgEdit.setOnClickListener (this);
        mTxtEmail.setOnClickListener (this);
        mTxtCelular.setOnClickListener (this);
        mTxtFijo.setOnClickListener (this);
        mimgPhone.setOnClickListener (this);
        mImgWhatsapp.setOnClickListener (this);
        mImgTelegram.setOnClickListener (this);
        setListenerIfExists (mImgTxt, this);
        mImgTelFijo.setOnClickListener (this);

        // Without a contact extra, no view is filled and every widget keeps its layout default.
        if (mContacto != null) {
            showDetails ();
        }
    }

    private void showDetails () {
        showOrHide (mTxtCliente, mContacto.getCliente_nombre());
        // Each part is upper-cased and joined with a space; if the surname comes out empty, "ANA "
        // becomes "ANA" after the trim below.
        String nombre_apellido = StringHelper.toUpper (mContacto.getNombre ()) + " " + StringHelper.toUpper (mContacto.getApellido ());
        showOrHide (mTxtNombreApellido, nombre_apellido.trim ());
        // The three contact channels pass View.INVISIBLE while cargo and notes pass View.GONE, so
        // the rows are hidden in two different ways when their value is empty.
        showOrHideLinear (mLinearEmail, mTxtEmail, mContacto.getEmail (), View.INVISIBLE);
        showOrHideLinear (mLinearFijo, mTxtFijo, mContacto.getFijo (), View.INVISIBLE);
        showOrHideLinear (mLinearCelular, mTxtCelular, mContacto.getCelular (), View.INVISIBLE);
        showOrHideLinear (mLinearCargo, mTxtCargo, mContacto.getCargo (), View.GONE);

        // Unlike the other contact fields, the salesperson view is null-checked before use.
        if (mTxtVendedor != null) {
            showOrHide (mTxtVendedor, getUsuarioNombreCompleto (mContacto.getVendedor ()));
        }
        showOrHideLinear (mLinearNotas, mTxtNotas, mContacto.getNota (), View.GONE);

        // Link styling is applied after showOrHideLinear has set the number and email text.
        ResourcesHelper.setLinkFormat(this.getApplicationContext(), mTxtFijo);
        ResourcesHelper.setLinkFormat(this.getApplicationContext(), mTxtCelular);
        ResourcesHelper.setLinkFormat(this.getApplicationContext(), mTxtEmail);

        // The flags are strings, and only the exact value "1" shows the icon; null, "0" or any
        // other value leaves it INVISIBLE, so it still takes up space.
        txtFacturacion.setVisibility ((mContacto.getFacturacion () != null && mContacto.getFacturacion ().compareTo ("1") == 0) ? View.VISIBLE : View.INVISIBLE);
        txtEntregas.setVisibility ((mContacto.getEntregas () != null && mContacto.getEntregas ().compareTo ("1") == 0) ? View.VISIBLE : View.INVISIBLE);
        txtAvisos.setVisibility ((mContacto.getAvisos () != null && mContacto.getAvisos ().compareTo ("1") == 0) ? View.VISIBLE : View.INVISIBLE);

        if (mCliente != null && mInfoGridClient != null) {
            showClientDetails ();
        }
    }

    private void showClientDetails () {
        showOrHide (mTxtCuit, StringHelper.getCuitFormat (mCliente.getCuit ()));
        showOrHide (mTxtNombre, mCliente.getNombre ());
        showOrHide (mTxtNombreCorto, mCliente.getNombre_corto ());

        // The client's salesperson name is set only when that code is non-empty; otherwise the
        // view keeps its current text.
        if (!StringHelper.isEmpty (mCliente.getVendedor ())) {
            mTxtVendedorName.setText (getVendedorNombre (mCliente.getVendedor ()));
        }

        String tipo_venta = Constantes.EMPTY;
        // Capitalises the first letter, so "contado" becomes "Contado". A null value throws
        // NullPointerException and "" throws StringIndexOutOfBoundsException; both are caught and
        // leave tipo_venta empty.
        try {
            tipo_venta = mCliente.getTipo_venta ().substring (0, 1).toUpperCase () + mCliente.getTipo_venta ().substring (1);
        } catch (Exception e) {
            /**ignored*/
        }
        showOrHide (mTxtTipoCuenta, mCliente.getTipo_precio ());
        // Appends the sale type to whatever text showOrHide left, so tipo_precio "A" gives "A
        // Contado"; an empty sale type leaves a trailing space.
        mTxtTipoCuenta.setText (mTxtTipoCuenta.getText () + " " + tipo_venta);

        // Only the exact string "0" is shown as "0"; null or any other value is shown as "SI".
        String cuentaCorriente = ("0".equals (mCliente.getCuenta_corriente ()) ? "0" : "SI");
        showOrHide (mTxtCuentaCorriente, cuentaCorriente);
        showOrHide (mTxtFormaPago, mCliente.getForma_pago ());
        showOrHide (mTxtFormaEntrega, mCliente.getForma_entrega ());
        showOrHide (mTxtClientNotes, mCliente.getComentarios ());
        showOrHide (mTxtDomicilioComercial, mCliente.getDireccion_comercial ());
        showOrHide (mTxtDomicilioEntrega, mCliente.getDireccion_entrega ());

        // Colours are applied last, after both texts are final.
        setTextColor (mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
        setTextColor (mTxtCuentaCorriente, "KEY_ACCOUNT_TYPE_CC");
    }

    /**
     * Shows the edit icon when the contact's salesperson matches the logged-in user's usuario,
     * ignoring case, or when the user permission has clientes_admin equal to "1". Because && binds
     * tighter than ||, the permission checks are grouped together. Nothing here hides the icon
     * again once it is shown.
     */
    private void checkIfShouldShowEdit () {
        UserPermission permission = UserController.getInstance ().getUserPermission ();
        if ((!StringHelper.isEmpty (mContacto.getVendedor ()) && !StringHelper.isEmpty (mUser.usuario) &&
                mContacto.getVendedor ().toLowerCase ().compareTo (mUser.usuario.toLowerCase ()) == 0) ||
                (permission != null) && (!StringHelper.isEmpty (permission.getClientes_admin ())) &&
                        (permission.getClientes_admin ().compareTo ("1") == 0)) {
            mImgEdit.setVisibility (View.VISIBLE);
        }
    }

    /**
     * Does nothing beyond the base class handling.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent pick_intent) {
        super.onActivityResult (requestCode, resultCode, pick_intent);
    }

    @Override
    public void onItemClick (String Key) {
        // Acts only when the mobile text is non-empty; keys other than "SMS", "WSP" and "TEL" are
        // ignored. Only the SMS path trims the number.
        if (!StringHelper.isEmpty (mTxtCelular.getText ().toString ())) {
            switch (Key) {
                case "SMS":
                    ResourcesHelper.sendSms (mTxtCelular.getText ().toString ().trim (), this);
                    break;
                case "WSP":
                    ResourcesHelper.launchWhatsapp (mTxtCelular.getText ().toString (), this);
                    break;
                case "TEL":
                    checkCallPhonePermission (mTxtCelular.getText ().toString ());
                    break;
            }
        }
    }

    @Override
    public void onClick (View view) {
        // Dispatches on the view id, so several views share one action: both name rows open the
        // client screen, and the email text and row both send mail.
        switch (view.getId ()) {
            case R.id.linear_nombre:
            case R.id.linear_nombre_corto:
                // The progress overlay is shown before the client detail screen is started, using
                // the same "KEY_CLIENTE" key this activity reads.
                showProgress ();
                Bundle bundle = new Bundle ();
                bundle.putParcelable ("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteDetalle (this, bundle);
                break;
            case R.id.txtEmail:
            case R.id.linear_email:
                ResourcesHelper.sendGmail (mTxtEmail.getText ().toString (), this);
                break;
            case R.id.txtCelular:
                // A tap on the mobile text asks for the action through the bottom sheet, while the
                // icon views below act on the mobile number directly.
                FullBottomSheetDialogFragment.newInstance ().show (getSupportFragmentManager (), "add_photo_dialog_fragment");
                break;
            case R.id.imgTelFijo:
            case R.id.txtFijo:
                // The landline number goes through the same call-permission check as the mobile
                // number from imgPhone.
                checkCallPhonePermission (mTxtFijo.getText ().toString ());
                break;
            case R.id.imgPhone:
                checkCallPhonePermission (mTxtCelular.getText ().toString ());
                break;
            case R.id.imgTxt:
                ResourcesHelper.sendSms (mTxtCelular.getText ().toString ().trim (), this);
                break;
            case R.id.imgWhatsapp:
                ResourcesHelper.launchWhatsapp (mTxtCelular.getText ().toString (), this);
                break;
            case R.id.imgTelegram:
                ResourcesHelper.launchTelegram (mTxtCelular.getText ().toString (), this);
                break;
        }
    }

    @Override
    public void onBackPressed () {
        // Returns mContacto under "KEY_CONTACTO" with RESULT_OK and finishes without calling
        // super. Nothing in this activity changes the contact, so the caller gets back what it
        // passed in.
        Intent data = new Intent ();
        Bundle bundle = new Bundle ();
        bundle.putParcelable ("KEY_CONTACTO", mContacto);
        data.putExtras (bundle);
        setResult (RESULT_OK, data);
        finish ();
    }
}
