package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base screen for the app's activities: shared navigation, progress overlays, error labels and
 * clearing of stored filters. Subclasses assign mFrameWait and mFrameInit; every method that uses
 * them checks for null first.
 */
public class ADBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    public FrameLayout mFrameWait;
    public FrameLayout mFrameInit;

    public User mUser;

    public PopupWindow mPopupWindow;

    public PopupWindow mPopupWindowWait;
    public PopupWindow mPopupWindowInit;

    private Toast mCloseMessage;

    /**
     * Opens the order detail with request code 104, the same code showDetails uses, then finishes
     * this screen so Back does not return to it.
     */
    public void showDetailsWithFinish(PedidoDetalleResponse pedidoDetalleResponse, String keyPedidoAction) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", pedidoDetalleResponse.getPedido());
        bundle.putParcelable("KEY_ORDER_DETAIL", pedidoDetalleResponse);
        bundle.putString("KEY_PEDIDO_ACTION", keyPedidoAction);

        IntentHelper.goToPedidoDetalleWithParams(this, bundle, 104);
        finish();

    }

    /**
     * Null fields are skipped so one method serves layouts that lack the view.
     */
    public void setTextIfFieldExists(TextView field, String data) {
        if (field != null) field.setText(data);
    }


    public void setEmptyTextIfFieldExists(TextView field) {
        if (field != null) field.setText(Constantes.EMPTY);
    }


    /**
     * Only the first Remito is put in the bundle; any others are ignored. Passing no Remito leaves
     * KEY_REMITO unset.
     */
    public void showDetails(Pedido pedido, String action, Remito... rem) {

        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", pedido);
        if (rem != null && rem.length > 0) {
            bundle.putParcelable("KEY_REMITO", rem[0]);
        }

        bundle.putString("KEY_PEDIDO_ACTION", action);

        IntentHelper.goToPedidoDetalleWithParams(this, bundle, 104);
    }


    /**
     * Exact, case-sensitive match: only "m2" and "metro" return true. A null measure throws
     * NullPointerException from the switch.
     */
    public boolean isDecimalMeasure(String measure) {
        switch (measure) {
            case "m2":
            case "metro":
                return true;
            default:
                return false;
        }

    }

    /**
     * The id is a position in the navigation menu, not a resource id. An index out of range
     * throws, and the layout must contain nav_view.
     */
    public void setItemDefaultSelected(int id) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.getItem(id);
        menuItem.setChecked(true);
    }


    /**
     * A null transformation method means the text is currently visible, so this toggles it. The
     * icon is swapped to match the new state.
     */
    public void showHidePassword(ImageView showPassBtn, EditText editText) {
        if (editText.getTransformationMethod() == null) {
            editText.setTransformationMethod(new PasswordTransformationMethod());
            // setBackground exists only from API 16; older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showPassBtn.setBackground(getResources().getDrawable(R.drawable.ojo_mostrar_tachado_password));
            } else {
                showPassBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ojo_mostrar_tachado_password));
            }
        } else {
            editText.setTransformationMethod(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                showPassBtn.setBackground(getResources().getDrawable(R.drawable.ojo_mostrar_password));
            } else {
                showPassBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.ojo_mostrar_password));
            }
        }
    }

    /**
     * Each call replaces mPopupWindow. Both buttons dismiss it before launching the check screen
     * and differ only in KEY_PAYMENT_CHECK_METHOD.
     */
    public void showPopupCheckMethod(RelativeLayout relativeLayout) {
        // Inflate the popup_checks.xml
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View layout = layoutInflater.inflate(R.layout.popup_checks, null);
        mPopupWindow = DialogHelper.createPopup(layout);

        // Displaying the popup at the specified location, + offsets.
        mPopupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
        Button btnNew = (Button) layout.findViewById(R.id.btnNewCheck);
        Button btnExisting = (Button) layout.findViewById(R.id.btnExistingCheck);

        btnNew.setOnClickListener((view) -> {
            mPopupWindow.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            bundle.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            IntentHelper.goToPaymentCheck(this, bundle);
        });

        btnExisting.setOnClickListener((view) -> {
            mPopupWindow.dismiss();

            Bundle bundle = new Bundle();
            bundle.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            bundle.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
            IntentHelper.goToPaymentCheck(this, bundle);
        });

    }

    /**
     * The keyboard is hidden on every screen except login. This only shows the frame; the wait
     * popup is shown separately through showPopupWait.
     */
    public synchronized void showProgress() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            mFrameWait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also dismisses the wait popup, so one call clears both overlays.
     */
    public synchronized void hideProgress() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameWait != null) {
            mFrameWait.setVisibility(View.GONE);
        }

        if (mPopupWindowWait != null) {
            mPopupWindowWait.dismiss();
        }
    }

    public synchronized void hideProgressInit() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.GONE);
        }

        if (mPopupWindowInit != null) {
            mPopupWindowInit.dismiss();
        }
    }

    /**
     * The init popup is shown only when mFrameInit exists, because it is the popup's anchor.
     */
    public synchronized void showProgressInit() {

        if (!(this instanceof ADLoginActivity)) {
            ResourcesHelper.hideKeyboard(this);
        }
        if (mFrameInit != null) {
            mFrameInit.setVisibility(View.VISIBLE);
            showPopupInit();
        }
    }

    /**
     * The popup is built once and reused on later calls. Any exception from building or showing it
     * is logged and not rethrown.
     */
    public synchronized void showPopupWait() {
        try {
            if (mPopupWindowWait == null) {
                // Inflate the popup_wait.xml
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.popup_wait, null);
                mPopupWindowWait = DialogHelper.createPopupNotClickeable(layout);
                mPopupWindowWait.setOutsideTouchable(false);
                mPopupWindowWait.setFocusable(false);

            }

            mPopupWindowWait.showAtLocation(mFrameWait, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.e("ERROR", "ERROR EN POPUP: " + e.getMessage());
        }

    }

    /**
     * Same as showPopupWait but for the init frame; failures are ignored silently and the method
     * is not synchronized.
     */
    public void showPopupInit() {
        try {

            if (mPopupWindowInit == null) {
                // Inflate the popup_wait.xml
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(R.layout.popup_wait, null);
                mPopupWindowInit = DialogHelper.createPopupNotClickeable(layout);
                mPopupWindowInit.setOutsideTouchable(false);
                mPopupWindowInit.setFocusable(false);
            }

            mPopupWindowInit.showAtLocation(mFrameInit, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true after starting login and finishing this screen, so callers should stop their
     * own setup. A logged-in session with a null mUser also counts as logged out.
     */
    public boolean shouldLogin() {
        if (!UserController.getInstance().isUserLogged() || mUser == null) {
            IntentHelper.goToLoginAndFinish(this);
            return true;
        }
        return false;
    }

    /**
     * On the first call mCloseMessage is null, so the dereference throws and the catch builds the
     * toast. After that, a press while the toast is still visible calls exitApp; otherwise the
     * same toast is shown again.
     */
    public void exitConfirm() {
        try {
            if (mCloseMessage.getView().isShown()) {
                exitApp();
            }
        } catch (Exception e) {
            mCloseMessage = DialogHelper.showCustomTopToast(this, getString(R.string.close_app), AlertType.InfoType.getValue(), 2000L);
        }
        mCloseMessage.show();
    }

    public void showError(TextView textError, String error) {
        showTextError(textError, error);
    }

    public void hideError(TextView textError) {
        hideTextError(textError);
    }

    public void showTextError(TextView textError, String error) {
        textError.setText(error);
        textError.setTextColor(getResources().getColor(R.color.red));
        textError.setVisibility(View.VISIBLE);
    }

    public void hideTextError(TextView textError) {
        textError.setText(Constantes.EMPTY);
        textError.setVisibility(View.GONE);
    }

    /**
     * Filter values live in shared storage under keys that several screens reuse, e.g.
     * KEY_CLIENT_NAME_FILTERED. Clearing one screen's filters also clears those keys for the
     * others.
     */
    public void removeFilters() {
        StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
        StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");

        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_DESDE");
        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_HASTA");
        StorageHelper.getInstance().remove("KEY_FECHA_CONFIRMADO_DESDE");
        StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
        StorageHelper.getInstance().remove("KEY_TIPO_VENTA");
    }

    public void removeFilterStock() {
        StorageHelper.getInstance().remove("KEY_CODIGO_UNICO");
        StorageHelper.getInstance().remove("KEY_CATEGORIE_FILTERED");
        StorageHelper.getInstance().remove("KEY_ORDER_BY_FILTERED");
        StorageHelper.getInstance().remove("KEY_SOLO_STOCK");
    }

    public void removeEntregasFilters() {
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
        StorageHelper.getInstance().remove("KEY_TIPO_VENTA");
    }


    /**
     * Also removes KEY_PEDIDO_ID along with the cash filters.
     */
    public void removeFilterCaja() {
        StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_MOVEMENT_TYPE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
        StorageHelper.getInstance().remove("KEY_USER_FILTERED");
        StorageHelper.getInstance().remove("KEY_NOTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_PEDIDO_ID");
    }

    public void removeFilterCompras() {
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_COMPANY_FILTERED");
        StorageHelper.getInstance().remove("KEY_CUIT_RAZON_SOCIAL_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_COMPROBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_NRO_COMRPOBANTE_FILTERED");
        StorageHelper.getInstance().remove("KEY_TIPO_GASTO_FILTERED");
        StorageHelper.getInstance().remove("KEY_GASTO_CODIGO_FILTERED");

    }

    public void removeFilterCheque() {
        StorageHelper.getInstance().remove("KEY_BANK_FILTERED");
        StorageHelper.getInstance().remove("KEY_SERIE_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_TENEDOR_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_LIBRADOR_FILTERED");
        StorageHelper.getInstance().remove("KEY_OPERACION_FILTERED");
    }

    public void removeFilterRecibos() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_CURRENCY_FILTERED");
        StorageHelper.getInstance().remove("KEY_RECEIPT_NUMBER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_AMOUNT_DOLLARS");

    }

    public void removeFilterCliente() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_TYPE_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_STATUS_FILTERED");

    }

    /**
     * True only for a non-empty permission list; a null response or list gives false. The result
     * is logged at error level either way.
     */
    public boolean hasBoxPermissions() {
        boolean cajas = false;
        CajasPermisosResponse permisos = UserController.getInstance().getCajaPermisos();

        if (permisos != null && permisos.getCajas_permisos() != null && permisos.getCajas_permisos().size() > 0) {
            cajas = true;
        }

        Log.e("ERROR", "PERMISO CAJA: " + cajas);

        return cajas;
    }

    /**
     * Types are matched exactly and case-sensitively; an unknown type starts nothing. A null
     * paymentType throws NullPointerException.
     */
    public void goToPayment(String paymentType, String cashCurrency) {

        showProgress();

        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_TYPE", paymentType);
        bundle.putString("KEY_CURRENCY_CASH", cashCurrency);

        if (paymentType.compareTo("Pago") == 0) {
            IntentHelper.goToPaymentCash(this, bundle);
        }

        // Cheques go straight to the camera method with a fresh bundle, so KEY_CURRENCY_CASH is
        // not passed on.
        if (paymentType.compareTo("PagoCheque") == 0) {
            RelativeLayout relativeLayout = findViewById(R.id.relativeCajas);

            Bundle bundleChecks = new Bundle();
            bundleChecks.putString("KEY_PAYMENT_TYPE", "PagoCheque");
            bundleChecks.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
            IntentHelper.goToPaymentCheck(this, bundleChecks);


        }

        if (paymentType.compareTo("Deposito") == 0) {
            IntentHelper.goToPaymentDeposit(this, bundle);
        }

        if (paymentType.compareTo("Transferencia") == 0) {
            IntentHelper.goToPaymentTransference(this, bundle);
        }

        if (paymentType.compareTo("Factura") == 0) {
            IntentHelper.goToPaymentInvoive(this, bundle);
        }

        if (paymentType.compareTo("SinFactura") == 0) {
            IntentHelper.goToPaymentWithoutInvoive(this, bundle);
        }

        // Runs right after startActivity returns, not after the next screen loads.
        hideProgress();
    }

    /**
     * The callbacks switch to the UI thread because they touch views and start activities.
     */
    private void goToPendingPayments() {
        showProgress();
        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), null, new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse response, int responseCode) {
                runOnUiThread(() -> {
                    // Hidden before branching so the overlay is cleared on both the error path and
                    // the success path.
                    hideProgress();


                    // An error reported by the server leads to re-login and no navigation.
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    Bundle bundle = new Bundle();
                    // An empty or null list leaves KEY_PENDING_PAYMENTS out of the bundle. The
                    // copy is needed because putParcelableArrayList takes an ArrayList.
                    if (response.getPedidos_pagos_pendientes() != null && response.getPedidos_pagos_pendientes().size() > 0) {
                        bundle.putParcelableArrayList("KEY_PENDING_PAYMENTS", new ArrayList<>(response.getPedidos_pagos_pendientes()));
                    }

                    IntentHelper.goToPagosPendientes(ADBaseActivity.this, bundle);

                });

            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Retry runs the whole request again, overlay included.
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToPendingPayments());
                });
            }
        });
    }

    /**
     * Does nothing when this already is the main screen. CLEAR_TOP with SINGLE_TOP reuses an
     * existing main instance and drops the screens above it.
     */
    public void goToMainAndClean() {
        if (!(this instanceof ADMainActivity)) {
            Intent intent = new Intent(this, ADMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        }
    }


}
