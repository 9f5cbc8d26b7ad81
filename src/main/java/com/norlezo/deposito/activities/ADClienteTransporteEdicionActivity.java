/*
 * Edits or deletes one carrier of a client. onCreate reads the client and the carrier from the
 * launching intent. It fills the four edit fields from the carrier, and a header and a read-only
 * grid from the client. The save button runs validate and, only if every field passes,
 * editTransport; the delete icon asks for confirmation and then runs deleteTransport. Both send
 * their request through the UserController singleton with the current user, and when the reply
 * carries a carrier they close the activity with RESULT_OK and that carrier under a key that tells
 * an edit from a delete.
 */
package com.norlezo.deposito.activities;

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
import com.norlezo.deposito.api.response.TransporteEliminarResponse;
import com.norlezo.deposito.api.response.TransporteModificarResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;

/**
 * Vista de Modificacion de un Transporte del Cliente
 */
public class ADClienteTransporteEdicionActivity extends ADBaseActivity
		implements View.OnClickListener {

	// Campos basicos
	private Button mBtnEditTransport;
	/**
	 * Required: without a client or with an empty CUIT the activity shows a toast and finishes.
	 */
	private Cliente mCliente;
	/**
	 * May be null; the edit fields are then left blank.
	 */
	private Transportista mTransporte;
	private EditText mEdtContacto;
	private EditText mEdtDireccion;
	private EditText mEdtNombre;
	private EditText mEdtTelefono;
	//Para mostrar los errores
	private TextView mNombreLayout;
	private TextView mDireccionLayout;
	private TextView mContactoLayout;
	private TextView mTelefonoLayout;
	// Campos del cliente
	private RelativeLayout mRelativeHeader;
	private TextView mTxtClienteNombre;
	private TextView mTxtCuit;
	private TextView mTxtNombre;
	private TextView mTxtNombreCorto;
	private TextView mTxtVendedor;
	private ImageView mImgVendedorEmpresa;
	private TextView mTxtTipoCuenta;
	private TextView mTxtTipoCliente;
	private TextView mTxtCuentaCorriente;
	private TextView mTxtDescuento;
	private TextView mTxtFormaPago;
	private TextView mTxtFormaEntrega;
	private TextView mTxtNotas;
	private TextView mTxtDomicilioComercial;
	private TextView mTxtDomicilioEntrega;
	private TextView mTxtOrders30DaysTitle;
	private TextView mTxtOrders90DaysTitle;
	private TextView mTxtChecksTitle;
	private TextView mTxtPendingsDeliveriesTitle;
	private TextView mTxtPendingsPaymentsTitle;
	private TextView mTxtOrders30Days;
	private TextView mTxtOrders90Days;
	private TextView mTxtChecks;
	private TextView mTxtPendingsDeliveries;
	private TextView mTxtPendingsPayments;
	private ImageView mImgEditTransport;
	private ImageView mImgDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_transport_edit);

		setupNavigationDrawer();

		// Both extras are read before the client check. finish() only asks for the activity to
		// close and does not end this method, so later steps test mCliente for null again.
		mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
		mTransporte = getIntent().getParcelableExtra("KEY_TRANSPORT");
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
		mTelefonoLayout  = findViewById(R.id.telefonoLayout);
		mBtnEditTransport = findViewById(R.id.btnEditTransport);
		mRelativeHeader = findViewById(R.id.relativeHeader);
		mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
		mTxtCuit = findViewById(R.id.txtCuit);
		mTxtNombre = findViewById(R.id.txtNombre);
		mTxtNombreCorto =findViewById(R.id.txtNombreCorto);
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
		// The activity handles both clicks itself in onClick, switching on the view id.
		mImgDelete = findViewById(R.id.imgDelete);
		mImgDelete.setOnClickListener(this);
		mBtnEditTransport.setOnClickListener(this);

		if(mTransporte != null){
			showDetails();
		}
		// Runs whether or not a carrier was passed, because the header depends only on the client
		// and the orientation.
		checkIfShouldShowHeader();

		if (mCliente != null){
			showDetailsGrid();
		}
	}

	/**
	 * The header needs a name and a CUIT and is hidden in landscape. Any missing condition hides
	 * it if the layout has it.
	 */
	private void checkIfShouldShowHeader(){
		if(mCliente != null && !StringHelper.isEmpty(mCliente.getNombre())
		&& !StringHelper.isEmpty(mCliente.getCuit())
		&& !ResourcesHelper.isLandscape(this)) {
			showHeaderDetails();
		} else {
			setVisibilityIfExist(mRelativeHeader, View.GONE);
		}
	}

	/**
	 * Shows the CUIT as stored, while showDetailsGrid later passes mTxtCuit a formatted CUIT
	 * through StringHelper.getCuitFormat.
	 */
	private void showHeaderDetails(){
		mTxtClienteNombre.setText(mCliente.getNombre());
		mTxtCuit.setText(mCliente.getCuit());
		mRelativeHeader.setVisibility(View.VISIBLE);
	}

	private void showDetails(){
		mEdtContacto.setText(mTransporte.getContacto());
		mEdtDireccion.setText(mTransporte.getDireccion());
		mEdtNombre.setText(mTransporte.getNombre());
		mEdtTelefono.setText(mTransporte.getTelefono());
	}


	/**
	 * Called only with a non-null mCliente. Most views are null-checked because a layout may lack
	 * them.
	 */
	private void showDetailsGrid(){
		showOrHide(mTxtCuit, StringHelper.getCuitFormat(mCliente.getCuit()));
		showOrHide(mTxtNombre, mCliente.getNombre());
		showOrHide(mTxtNombreCorto, mCliente.getNombre_corto());

		if (mTxtVendedor != null && !StringHelper.isEmpty(mCliente.getVendedor_nombre())){
			mTxtVendedor.setText(mCliente.getVendedor_nombre());
		}

		// Cortinas takes precedence: a client with both flags at 1 gets the nav_logo image. The
		// image is hidden only when neither flag is 1.
		if (mImgVendedorEmpresa != null){
			if (mCliente.getCortinas() == 1){
				mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
			}else if(mCliente.getHerrajes() == 1){
				mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_nav));
			}

			if (mCliente.getCortinas() == 1 || mCliente.getHerrajes() == 1){
				mImgVendedorEmpresa.setVisibility(View.VISIBLE);
			}else{
				mImgVendedorEmpresa.setVisibility(View.GONE);
			}
		}

		// Capitalises the first letter of the sale type, for example "mayorista" becomes
		// "Mayorista". A null or empty value throws inside the try, and tipocta stays empty.
		String tipocta = Constantes.EMPTY;
		try{
			tipocta = mCliente.getTipo_venta().substring(0, 1).toUpperCase() + mCliente.getTipo_venta().substring(1);
		}catch (Exception ignore){}


		// Both flags 1 gives "Cortinas y Herrajes", and Cortinas 1 with Herrajes 0 gives
		// "Cortinas". Every other case, both flags 0 included, falls to "Herrajes".
		if (mTxtTipoCliente != null){
			if (mCliente.getHerrajes() == 1 && mCliente.getCortinas() == 1){
				mTxtTipoCliente.setText("Cortinas y Herrajes");
			}else if (mCliente.getCortinas() == 1 && mCliente.getHerrajes() == 0){
				mTxtTipoCliente.setText("Cortinas");
			}else{
				mTxtTipoCliente.setText("Herrajes");
			}
		}

		// The label is the price type and a space, then the sale type unless it is "NORMAL",
		// compared after trim and ignoring case: "C2" with "mayorista" gives "C2 Mayorista".
		if (mTxtTipoCuenta != null){
			showOrHide(mTxtTipoCuenta, mCliente.getTipo_precio());
			showOrHide(mTxtTipoCuenta, mTxtTipoCuenta.getText() + " ");
			if (!StringHelper.isEmpty(mTxtTipoCuenta.getText().toString())
			&& !StringHelper.isEmpty(tipocta) && tipocta.trim().toUpperCase().compareTo("NORMAL") != 0){
				mTxtTipoCuenta.setText(mTxtTipoCuenta.getText().toString() + tipocta);
			}
			setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
		}

		// Any value other than "0", null included, shows "SI".
		showOrHide(mTxtCuentaCorriente, !"0".equals(mCliente.getCuenta_corriente())?"SI":"0");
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
		// An empty discount shows "0%". Otherwise the percent sign is appended, so "15" shows
		// "15%".
		showOrHide(mTxtDescuento, !StringHelper.isEmpty(mCliente.getDescuento())? mCliente.getDescuento() + "%" : "0%");
		
		if (mImgEditTransport != null && mTxtFormaEntrega != null && mTxtFormaEntrega.getText().toString().contains(getString(R.string.delivery_type_transporte))){
			mImgEditTransport.setVisibility(View.VISIBLE);
		}
	}


	/* Invoca al servicio de Editar Transporte */
	private void editTransport(){
		// The progress indicator stays up until one of the callbacks hides it on the UI thread.
		showProgress();
		// Keeps the original carrier id so the request targets the same record, and takes the
		// other fields from the edit texts. The client's CUIT loses its dashes, so "20-12345678-9"
		// becomes "20123456789".
		Transportista transporte = new Transportista(mTransporte.getId(), mEdtNombre.getText().toString(),
				mEdtContacto.getText().toString(), mEdtTelefono.getText().toString(),
				mEdtDireccion.getText().toString(), mCliente.getCuit().replaceAll("-", ""));
		UserController.getInstance().onTransporteModificar(UserController.getInstance().getUser(),
				transporte, new SMResponse<TransporteModificarResponse>() {
					@Override
					public void onSuccess(TransporteModificarResponse response, int headerCode) {
						// The callback may arrive off the main thread, so every view and toast
						// work is posted with runOnUiThread.
						runOnUiThread(() -> {
                            hideProgress();
                            // A reply without a carrier only hides the progress, and the user
                            // stays on the screen with their edits.
                            if (response.getTransporte() != null){
                                Toast.makeText(ADClienteTransporteEdicionActivity.this, response.getTransporte_descripcion(), Toast.LENGTH_LONG).show();

                                returnToTransport(response.getTransporte());
                            }
                        });
					}

					@Override
					public void onFailure(IOException e, int httpCode) {
						// A failure gives no message; it only hides the progress so the form can
						// be used again.
						runOnUiThread(() -> hideProgress());
					}
				});
	}

	/* Invoca al servicio de Eliminar Transporte */
	private void deleteTransport(Transportista transporte){
		showProgress();
		// Sends the carrier as it was received, not the edited field values.
		UserController.getInstance().onTransporteEliminar(UserController.getInstance().getUser(),
				transporte, new SMResponse<TransporteEliminarResponse>() {
					@Override
					public void onSuccess(TransporteEliminarResponse response, int headerCode) {
						runOnUiThread(() -> {
                            hideProgress();
                            // As with editing, the activity closes only when the reply includes a
                            // carrier.
                            if (response.getTransporte() != null){
                                Toast.makeText(ADClienteTransporteEdicionActivity.this, response.getTransporte_descripcion(), Toast.LENGTH_LONG).show();

                                returnToTransportDelete(response.getTransporte());
                            }
                        });
					}

					@Override
					public void onFailure(IOException e, int httpCode) {
						runOnUiThread(() -> hideProgress());
					}
				});
	}

	//DEVUELVE EL TRANSPORTE EDITADO A LA ACTIVIDAD QUE LLAMO
	private void returnToTransport(Transportista transport){
		// Both result paths use RESULT_OK, so the caller tells an edit from a delete by the extra
		// key.
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_TRANSPORT_EDITED", transport);
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		finish();
	}
	//DEVUELVE EL TRANSPORTE ELIMINADO A LA ACTIVIDAD QUE LLAMO
	private void returnToTransportDelete(Transportista transport){
		// The deleted carrier returns under its own key, KEY_TRANSPORT_DELETED.
		Intent i = new Intent();
		Bundle bundle = new Bundle();
		bundle.putParcelable("KEY_TRANSPORT_DELETED", transport);
		i.putExtras(bundle);
		setResult(RESULT_OK, i);
		finish();
	}

	/* Valida los campos */
	private boolean validate(){
		// Checks all four fields instead of stopping at the first failure, so every error shows at
		// once. Each passing field has its earlier error hidden.
		boolean isOk = true;
		if (StringHelper.isEmpty(mEdtNombre.getText().toString())){
			showError(mNombreLayout, getString(R.string.empty_client));
			isOk = false;
		}else{
			hideError(mNombreLayout);
		}

		if (StringHelper.isEmpty(mEdtDireccion.getText().toString())){
			showError(mDireccionLayout, getString(R.string.empty_address));
			isOk = false;
		}else{
			hideError(mDireccionLayout);
		}

		if (StringHelper.isEmpty(mEdtContacto.getText().toString())){
			showError(mContactoLayout, getString(R.string.empty_contact));
			isOk = false;
		}else{
			hideError(mContactoLayout);
		}

		if (StringHelper.isEmpty(mEdtTelefono.getText().toString())){
			showError(mTelefonoLayout, getString(R.string.empty_telephone));
			isOk = false;
		}else{
			hideError(mTelefonoLayout);
		}
		return isOk;
	}

	@Override
	public void onClick(View v) {
		// The switch relies on the two ids registered in onCreate, the save button and the delete
		// icon.
		switch (v.getId()){
            case R.id.btnEditTransport:
                // No request is sent while any field is empty.
                if (validate()){
                    editTransport();
                }
                break;
            case R.id.imgDelete:
            	// The reject colour is passed to the dialog along with colorPrimary. The delete
            	// runs only from the confirm listener, so cancelling sends nothing.
            	int color = getResources().getColor(R.color.state_reject);
                DialogHelper.createConfirmationMessage(this, getString(R.string.confirmation_delete_title),
						getString(R.string.confirmation_delete_transport_msg),
                        getString(R.string.eliminar),
                        getString(R.string.cancelar),
                        new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteTransport(mTransporte);
							}
						}, color,getResources().getColor(R.color.colorPrimary));
                break;
        }
	}
}
