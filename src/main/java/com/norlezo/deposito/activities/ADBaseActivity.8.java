package com.norlezo.deposito.activities;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ClienteEstadoEntregaResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.EstadoCuenta;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.PopupConfirmOrder;
import com.norlezo.deposito.view.PopupNotes;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for the depot screens. It holds the shared order popups, the account-status
 * request, the permission check, the filter mapping and the receiver wiring used by the
 * subclasses.
 */
public class ADBaseActivity  extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener
{
    public FrameLayout mFramePopupConfirmOrder;
    public PopupWindow mPopupWindow;

    public BroadcastReceiver alertBroadcast;
    public BroadcastReceiver alertBroadcastCrashJson;
    public BroadcastReceiver alertBroadcastRelogin;
    public BroadcastReceiver mEmptyDataBroadcast;

    //region COMUNES
    public void showAdditionalInfo(final Pedido pedido, View container)
    {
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

        // Falls back to precio_total_usd when total_usd is absent.
        if (pedido.getTotal_usd() == null)
            txtMonto.setText("USD " + StringHelper.formatAmount(pedido.getPrecio_total_usd()));
        else
            txtMonto.setText("USD " + StringHelper.formatAmount(pedido.getTotal_usd()));

        // A negative amount is detected by the "-" in the formatted text and shown in bold red.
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

        // The notes row is forced visible only if this layout has one. Both lookups are
        // null-checked because not every popup_additional_information layout holds these views.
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


        // The missing braces are significant. "En Reparacion" and "En Reparto" are only set when
        // getConfirmado() is 1 and pedido_entregado is "0". Any other confirmado value leaves the
        // layout's default text unless a later check overwrites it.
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
        // This check sits outside the confirmado chain, so "Entregado" replaces any earlier state
        // text, including "Pedido no Confirmado".
        if (pedido.getPedido_entregado().compareTo("1")==0 ) {
            txtEstadoEntrega.setText("Entregado");
            setVisibilityIfExist(linearFechaEntregado, View.VISIBLE);
            txtFechaEntregado.setText(pedido.getFecha_entregado());
        }
        // This check runs last, so a deleted order always shows "Cancelado", whatever the
        // confirmation or delivery state set above.
        if (pedido.getBorrado().compareTo("1")==0)
            txtEstadoEntrega.setText("Cancelado");

        String tipoPedido = "";
        // Only one label can show, and the last matching flag wins, in this order: telas,
        // herrajes, verticales, muestras, devolucion. Every matching icon is still shown. An order
        // with telas and devolucion both "1" shows both icons and the devolucion label.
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
        // Devolucion is checked last, so its label always wins, and only it turns the label red.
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
        showProgress();

        // Shows the account-status popup for the order. When the order is not mixed and
        // isFailure() is true, the confirm popup opens directly instead.
        OrderController.getInstance().onGetEstadoCuenta(UserController.getInstance().getUser(), pedido.getCuit(), String.valueOf(pedido.getId()), new SMResponse<ClienteEstadoEntregaResponse>()
        {
            @Override
            public void onSuccess(ClienteEstadoEntregaResponse response, int httpStatusCode)
            {
                // The response callback posts its UI work to the main thread before touching views
                // or the progress indicator.
                ADBaseActivity.this.runOnUiThread(() ->
                {
                    hideProgress();

                    // A null error counts as success. Only an error that checkErrors accepts sends
                    // the user to log in again.
                    if (response.getError() != null && checkErrors(response.getError()))
                    {
                        reLogin();
                        return;
                    }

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
                    // The retry dialog re-sends the same request with the same order and
                    // container.
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> { getEstadoCuenta(pedido, container); });
                });
            }
        });
    }


    public  void getConfig(){
        showProgress();

        UserController.getInstance().onConfig(UserController.getInstance().getUser(), new SMResponse<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse response, int httpStatusCode) {

                // Errors are checked before anything is posted. On success, listeners are told
                // through the "RECONFIG_BROADCAST" action, and the response is not read here.
                if (checkErrors(response.getError()))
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
            }
        });
    }
    //endregion

    public void showPopupStateAccount(Pedido pedido, EstadoCuenta estadoCuenta, Cliente cliente, View container)
    {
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
        // Kept in a field so the notes loading path can show the wait frame over this popup.
        mFramePopupConfirmOrder = customView.findViewById(R.id.frame_wait);

        if (btnConfirm != null)
            btnConfirm.setOnClickListener(view -> {
                showPopupConfirmOrderConfirm(pedido);
                mPopupWindow.dismiss();
            });

        // With no depot notes and no client notes, the button stays gray and gets no click
        // handler. It turns black and shows a count only for depot notes. Client notes alone just
        // enable the click.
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

        if (cliente.getCuenta_corriente().compareToIgnoreCase("1") == 0) {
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
        // Only -1, 0 and 1 have colors. Any other value keeps the layout's default background,
        // while the text still comes from getEntrega_autorizada_string().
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
        // Outside taps do not dismiss this popup. It closes through imgClose, btnCancel or the
        // confirm button. mPopupWindow is replaced, so only the latest popup can be dismissed
        // through it.
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Display the popup window at the center of the container
        mPopupWindow.showAtLocation(container, Gravity.CENTER, 0, 0);
    }

    private void showPopupConfirmOrderConfirm(Pedido pedido)
    {
        PopupConfirmOrder popupConfirmOrder = new PopupConfirmOrder(this, pedido);
        // An empty id from the confirm popup means there is nothing to open, so the order detail
        // is only fetched for a non-empty id.
        popupConfirmOrder.callback = pedidoId -> {

            if (!StringHelper.isEmpty(pedidoId))
                getPedidoDetalleGoToNotesOrder(pedidoId);
        };

        // Not cancelable, so it can only close through its own controls.
        popupConfirmOrder.setCancelable(false);
        popupConfirmOrder.show();

        // The width is set after show(), once the window exists, so the dialog spans the screen
        // width.
        popupConfirmOrder.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showPopupNotes(Pedido pedido, View container)
    {
        PopupNotes popupNotes = new PopupNotes(this, pedido);

        popupNotes.callback = (notas, diferencia) ->
        {
            // A new additional-info popup is built only when notes came back non-empty. The notes
            // popup is dismissed in every case.
            if (pedido != null && !StringHelper.isEmpty(notas))
            {
                pedido.setDeposito_notas(notas);
                pedido.setEntrega_diferencia(diferencia);

                // This replaces mPopupWindow with the new additional-info popup.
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
        // The choice is saved before setOrientation() runs.
        StorageHelper.getInstance().putLongPreferences("KEY_SELECTED_ORIENTATION", orientation);
        setOrientation();
    }


    //endregion

    //region PERMISOS

    //Verificamos los permisos de acuerdo a la version de android que usemos.
    public boolean checkAndRequestPermissions()
    {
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
        // Storage permissions are only requested up to API 28 (Android 9). On newer versions they
        // never block the result.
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
        // All missing permissions go in one request with request code 1. A false return only means
        // the request was issued, and the user's answer arrives later in the permission-result
        // callback.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 1);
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
        if (filter == null)
            filter = new Filter();

        // Matching is exact and case-sensitive, and "Devolución" carries an accented ó. A known
        // label sets its flag to "1" and the other four to "0".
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
            // An unknown label, including an empty one, clears all five flags to Constantes.EMPTY
            // instead of "0".
            default:
                filter.setMuestras(Constantes.EMPTY);
                filter.setTelas(Constantes.EMPTY);
                filter.setHerrajes(Constantes.EMPTY);
                filter.setVerticales(Constantes.EMPTY);
                filter.setDevolucion(Constantes.EMPTY);
                break;
        }
    }

    public boolean isSpecialPriceSuspended(){
        // Returns false while the config, or its inner config, is not loaded.
        return UserController.getInstance().getConfig() != null && UserController.getInstance().getConfig().getConfig() != null && UserController.getInstance().getConfig().getConfig().getPrecios_especiales_suspendidos() == 1;
    }
    //endregion

    //region CICLO DE VIDA
    @Override
    public void onStart()
    {
        super.onStart();

        // Each subclass is expected to assign these receivers before onStart.
        registerReceiver(alertBroadcast, new IntentFilter("KEY_BROADCAST_ALERTS"));
        registerReceiver(alertBroadcastRelogin, new IntentFilter("RELOGIN_BROADCAST"));
        registerReceiver(mEmptyDataBroadcast, new IntentFilter("EMPTY_ACTION"));
        registerReceiver(alertBroadcastCrashJson, new IntentFilter("CRASH_JSON_BROADCAST"));
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver broadcastReceiver)
    {
        // Exceptions are swallowed so that unregistering a receiver that was never registered, or
        // is null, does not crash onStop.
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
        unregisterReceiver(mEmptyDataBroadcast);
        unregisterReceiver(alertBroadcastCrashJson);
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before the activity uses it, so the scale applies to every
        // resource the activity loads.
        super.attachBaseContext(adjustFontScale(newBase));
    }

    private Context adjustFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Pins font scale to 100% so the system font-size setting does not resize the fixed
        // layouts.
        configuration.fontScale = 1.0f; // 100% size
        return context.createConfigurationContext(configuration);
    }

    //endregion
}
