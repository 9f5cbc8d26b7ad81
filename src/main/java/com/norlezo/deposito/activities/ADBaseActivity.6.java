package com.norlezo.deposito.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ChequesResponse;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.CotizacionDolarResponse;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.DeliveryCount;
import com.norlezo.deposito.model.entity.Importacion;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base activity for the warehouse screens. It builds the home counters and the order preview
 * lists, opens order, client and check screens from server responses, and offers a shared retry
 * dialog when a request fails.
 */
public class ADBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * Holds System.currentTimeMillis() from the last quotation response that carried a non-empty
     * value. A failed or empty response leaves it as it was.
     */
    public long lastQuotationUpdate;

    /**
     * Set once the delivery list step has run, even when there were no orders to show. Read
     * through checkIfFullBuilt.
     */
    public boolean mDeliveryBuilt;
    public boolean mArmedBuilt;
    public boolean mShouldArmedBuild;

    /**
     * Cleared when the home response is applied.
     */
    public boolean mStopUserInteractions;

    public String mCotizacionDolar;

    public List<View> mContainerList;

    /**
     * Remaining automatic home reloads for an empty delivery count. Decremented on each reload and
     * never goes below zero here.
     */
    private int mRetriesHome;

    /**
     * Builds the home screen from the cached home response. Nothing happens when no response is
     * cached, so the refresh spinner and progress indicator stay as they were. All view work runs
     * on the UI thread of the given activity.
     */
    public void buildHome(boolean showRecycler, RecyclerView recyclerHome, RecyclerView recyclerHome2, Activity activity, SwipeRefreshLayout pullToRefresh, String type) {
        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();
        UserController.getInstance().getUser();

        if (homeResponse != null) {
            activity.runOnUiThread(() -> {
                mStopUserInteractions = false;
                pullToRefresh.setRefreshing(false);
                hideProgress();

                if (homeResponse != null) {

                    // A pending-delivery count of zero is treated as missing data. The home is
                    // requested again only while mRetriesHome is above zero, and each retry uses
                    // up one. The counters and lists below are still built from this response.
                    if (homeResponse.getEntregas_pendientes() == 0) {
                        Log.e("ERROR", "NO DATA!!!");
                        if (mRetriesHome > 0) {
                            Log.e("ERROR", "REINTENTANDO");
                            showProgress();
                            getHome(showRecycler, recyclerHome, recyclerHome2, activity, pullToRefresh, type);
                            mRetriesHome--;
                        }
                    }

                    List<DeliveryCount> deliveryCounts = new ArrayList<>();
                    List<DeliveryCount> deliveryCounts2 = new ArrayList<>();

                    DeliveryCount deliveryCount = new DeliveryCount("ENTREGA", String.valueOf(homeResponse.getEntregas_pendientes()));

                    DeliveryCount dcArmed = new DeliveryCount("ARMADO", String.valueOf(homeResponse.getPedidos_armado()));

                    deliveryCounts.add(deliveryCount);
                    deliveryCounts.add(dcArmed);

                    // Without a second recycler, all five counters go into the first one:
                    // delivery, armed, transport, distribution and pickup. With a second recycler,
                    // the first holds only delivery and armed, and the three delivery modes move
                    // to the second.
                    if (recyclerHome2 == null) {
                        DeliveryCount dcTransporte = new DeliveryCount("TTE.", String.valueOf(homeResponse.getEntregas_transporte()));

                        DeliveryCount dcReparto = new DeliveryCount("REPARTO", String.valueOf(homeResponse.getEntregas_reparto()));

                        DeliveryCount dcRetiro = new DeliveryCount("RETIRO", String.valueOf(homeResponse.getEntregas_deposito()));

                        deliveryCounts.add(dcTransporte);
                        deliveryCounts.add(dcReparto);
                        deliveryCounts.add(dcRetiro);
                    }

                    if (recyclerHome2 != null) {
                        DeliveryCount dcTransporte = new DeliveryCount("TTE.", String.valueOf(homeResponse.getEntregas_transporte()));

                        DeliveryCount dcReparto = new DeliveryCount("REPARTO", String.valueOf(homeResponse.getEntregas_reparto()));

                        DeliveryCount dcRetiro = new DeliveryCount("RETIRO", String.valueOf(homeResponse.getEntregas_deposito()));

                        deliveryCounts2.add(dcTransporte);
                        deliveryCounts2.add(dcReparto);
                        deliveryCounts2.add(dcRetiro);

                        showRecycler2(deliveryCounts2, recyclerHome2, activity, type);
                    }

                    showDeliveryOrderList();

                    // The armed-order list is built only on non-tablet layouts. mShouldArmedBuild
                    // is set first so that it is already true when showArmedOrderList runs
                    // checkIfFullBuilt.
                    if (!ResourcesHelper.isTablet(getApplicationContext())) {
                        mShouldArmedBuild = true;
                        showArmedOrderList();
                    }

                    showRecycler(deliveryCounts, recyclerHome, activity, type);

                    // This is sent only after every counter and list above has been filled.
                    // Receivers can then rely on the home data being shown.
                    Intent intent = new Intent("REHOME_BROADCAST");
                    sendBroadcast(intent);

                } else {
                    Log.e("ERROR", "HOME NULL");
                }
            });
        }
    }

    /**
     * The title count comes from the home response, not from the list size. For example, 5 orders
     * in the list with pedidos_armado = 12 shows "(12)". An empty or null list shows nothing, but
     * mArmedBuilt is still set so the full-build check can finish.
     */
    public void showArmedOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getArmedOrders();
        int cantidadArmado = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadArmado = homeResponse.getPedidos_armado();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtArmedOrdersTitle,
                    getString(R.string.home_armed_order_list),
                    R.id.linear_armed_orders, R.id.linear_armed_container, "Armado Pendiente", cantidadArmado);
        }
        // This is set whether or not the list was shown, so checkIfFullBuilt is not held back by
        // an empty list.
        mArmedBuilt = true;
        checkIfFullBuilt();
    }

    public void showDeliveryOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getDeliveryOrders();
        int cantidadEntregas = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadEntregas = homeResponse.getEntregas_pendientes();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtDeliveryOrdersTitle,
                    getString(R.string.home_delivery_order_list),
                    R.id.linear_delivery_orders, R.id.linear_delivery_container, "Entrega Pendiente", cantidadEntregas);
        }
        // This is set whether or not the list was shown, so checkIfFullBuilt is not held back by
        // an empty list.
        mDeliveryBuilt = true;
        checkIfFullBuilt();
    }

    public void showPrintOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getPrintOrders();
        int cantidadImpresion = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadImpresion = homeResponse.getPedidos_imprimir();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtPrintOrdersTitle, getString(R.string.home_print_order_list),
                    R.id.linear_print_orders, R.id.linear_print_container, "PENDIENTE IMPRIMIR", cantidadImpresion);
        }
    }

    public void showRemoveOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getRemoveOrders();
        int cantidadRetiro = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadRetiro = homeResponse.getEntregas_deposito();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtRemoveOrdersTitle, getString(R.string.home_remove_order_list),
                    R.id.linear_remove_orders, R.id.linear_remove_container, "RETIRAR", cantidadRetiro);
        }
    }

    public void showTransportOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getTransportOrders();
        int cantidadTransporte = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadTransporte = homeResponse.getEntregas_transporte();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtTransportOrdersTitle, getString(R.string.home_transport_order_list),
                    R.id.linear_transport_orders, R.id.linear_transport_container, "ENTREGAR EN TRANSPORTE", cantidadTransporte);
        }
    }

    public void showDistributionOrderList() {
        List<Pedido> pedidos = UserController.getInstance().getDistributionOrders();
        int cantidadReparto = 0;

        HomeResponse homeResponse = UserController.getInstance().getHomeResponse();

        if (homeResponse != null) {
            cantidadReparto = homeResponse.getEntregas_reparto();
        }

        if (pedidos != null && pedidos.size() > 0) {
            showOrderList(pedidos, R.id.txtDistributionOrdersTitle, getString(R.string.home_distribution_order_list),
                    R.id.linear_distribution_orders, R.id.linear_distribution_container, "ENTREGAR CON REPARTO", cantidadReparto);
        }
    }

    /**
     * Fills one preview list and makes its container the only visible one in mContainerList. Any
     * exception is logged and stops the rest of the work, which can leave a list half filled.
     */
    private void showOrderList(List<Pedido> pedidos, int titleId, String title, int containerId, int container2Id, String orderType, int orderCant) {
        // At most 5 rows appear on phones and 10 on tablets. Null orders are skipped and do not
        // count toward the limit.
        int cantidadDeListas = 5;

        try {
            if (ResourcesHelper.isTablet(getApplicationContext())) {
                cantidadDeListas = 10;
            }

            TextView txtOrderListTitle = findViewById(titleId);
            LinearLayout orders = findViewById(containerId);
            LinearLayout ordersContainer = findViewById(container2Id);

            // The old rows are cleared so that rebuilding the list does not add them a second
            // time.
            orders.removeAllViews();

            for (Pedido pedido : pedidos) {
                if (pedido == null)
                    continue;

                if (cantidadDeListas == 0)
                    break;

                cantidadDeListas--;

                View view = getLayoutInflater().inflate(R.layout.item_order_indicator, null);
                RelativeLayout relativeContent = view.findViewById(R.id.relativeContent);
                TextView txtClienteNombre = view.findViewById(R.id.txtClienteNombre);

                // The order id is stored on the row and read back through toString() on click, so
                // the click does not hold the Pedido object.
                relativeContent.setTag(pedido.getId());
                relativeContent.setOnClickListener((v) -> {
                    String idPedido = v.getTag().toString();
                    getPedidoDetalle(idPedido);
                });

                TextView txtQuantity = view.findViewById(R.id.txtQuantity);
                TextView txtTotalPagar = view.findViewById(R.id.txtTotalPagar);

                // The row shows the order id, then the client name, then the formatted order date.
                // The view ids do not match what they display.
                txtClienteNombre.setText(String.valueOf(pedido.getId()));
                txtQuantity.setText(pedido.getNombre_cliente());
                txtTotalPagar.setText(StringHelper.customDate(pedido.getFecha_pedido()));

                orders.addView(view);
                orders.setVisibility(View.VISIBLE);
            }

            // The title count is orderCant from the home response and may be higher than the
            // number of rows shown.
            String titulo = title + " (" + orderCant + ")";
            txtOrderListTitle.setText(titulo);

            txtOrderListTitle.setOnClickListener((View v) -> showOrderList(orderType));
            ResourcesHelper.setVisibility(txtOrderListTitle, View.VISIBLE);

            // mContainerList must be set before this runs. Every other container in it is hidden,
            // so only one order list is visible at a time.
            for (View v : mContainerList) {
                if (v.getId() != ordersContainer.getId()) {
                    ResourcesHelper.setVisibility(v, View.GONE);
                }
            }

            ResourcesHelper.setVisibility(orders, View.VISIBLE);
            ResourcesHelper.setVisibility(ordersContainer, View.VISIBLE);
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    public PopupWindow mPopupWindow;

    public void showPopupImportDetail(Importacion importacion) {
        CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator);
        // Initialize a new instance of LayoutInflater service
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        final View customView = inflater.inflate(R.layout.popup_import_detail, null);
        // Get the widget reference from custom layout
        TextView txtTitulo = customView.findViewById(R.id.txtTitulo);
        TextView txtFechaAlta = customView.findViewById(R.id.txtFechaAlta);
        TextView txtFechaEmbarque = customView.findViewById(R.id.txtFechaEmbarque);
        TextView txtFechaArribo = customView.findViewById(R.id.txtFechaArribo);
        TextView txtDetalle = customView.findViewById(R.id.txtDetalle);

        txtTitulo.setText(importacion.getTitulo());
        txtFechaAlta.setText(importacion.getFecha_alta());
        txtFechaEmbarque.setText(importacion.getFecha_embarque());
        txtFechaArribo.setText(importacion.getFecha_arribo());

        // The detail text is read as HTML. The scrolling movement method lets long detail scroll
        // inside the popup's text view.
        txtDetalle.setText(Html.fromHtml(importacion.getDetalle()));
        txtDetalle.setMovementMethod(new ScrollingMovementMethod());
        // Initialize a new instance of popup window
        mPopupWindow = DialogHelper.createPopup(customView);
        // Finally, show the popup window on app
        mPopupWindow.showAtLocation(
                coordinatorLayout, // Location to display popup window
                Gravity.CENTER, // Exact position of layout to display popup
                0, // X offset
                0 // Y offset
        );
    }

    /**
     * Loads one order and opens its detail screen. A response with no order shows a "does not
     * exist" toast. A network failure offers a retry that calls this method again with the same
     * id.
     */
    public void getPedidoDetalle(String idPedido) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), idPedido, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse responsePedidoDetalle, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Error codes are checked before the order. If checkErrors returns true, the
                    // user is sent back through login and no detail is shown.
                    if (checkErrors(responsePedidoDetalle.getError())) {
                        reLogin();
                        return;
                    }

                    if (responsePedidoDetalle != null && responsePedidoDetalle.getPedido() != null) {
                        showDetails(responsePedidoDetalle, null);
                    } else {
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getPedidoDetalle(idPedido));
                });
            }
        });
    }

    /**
     * Loads an order only to open its notes screen. The notes argument is never null: when the
     * response has no notes, an empty list is passed.
     */
    public void getPedidoDetalleGoToNotesOrder(String idPedido) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), idPedido, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse responsePedidoDetalle, int code) {
                runOnUiThread(() -> {
                    if (checkErrors(responsePedidoDetalle.getError())) {
                        reLogin();
                        return;
                    }

                    // Progress is hidden only after the error check. On the reLogin path it stays
                    // visible.
                    hideProgress();

                    final List notes = new ArrayList<>();
                    final List orderNotes = (responsePedidoDetalle == null || responsePedidoDetalle.getNotas() == null) ? notes : responsePedidoDetalle.getNotas();

                    final Bundle args = new Bundle();
                    args.putParcelable("ORDER", responsePedidoDetalle.getPedido());
                    args.putParcelableArrayList("KEY_ORDER_NOTES", new ArrayList<>(orderNotes));

                    IntentHelper.goToPedidoNotas(ADBaseActivity.this, args);
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getPedidoDetalle(idPedido));
                });
            }
        });
    }

    /**
     * Same as getPedidoDetalle, but it opens the detail through showDetailsWithFinish. A null
     * response closes the progress and shows nothing.
     */
    public void getPedidoDetalleWithFinish(String idPedido) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), idPedido, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse responsePedidoDetalle, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (responsePedidoDetalle != null) {
                        if (checkErrors(responsePedidoDetalle.getError())) {
                            reLogin();
                            return;
                        }

                        if (responsePedidoDetalle.getPedido() != null) {
                            showDetailsWithFinish(responsePedidoDetalle, null);
                        } else {
                            DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                        }
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getPedidoDetalle(idPedido));
                });
            }
        });
    }

    /**
     * closeOnFinish is optional. Only its first value is read, and it defaults to false. When
     * true, this activity is finished as the client screen opens.
     */
    public void showClientDetailByCuit(String cuit, boolean... closeOnFinish) {
        showProgress();

        UserController.getInstance().onGetClienteByCuit(cuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(final ClienteByCuitResponse responseBodyClienteByCuit, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (responseBodyClienteByCuit.getError() != null && checkErrors(responseBodyClienteByCuit.getError())) {
                        reLogin();
                        return;
                    }

                    // A client counts as found only when it has a non-empty name. Otherwise the
                    // "client not found" toast is shown.
                    if (responseBodyClienteByCuit != null && responseBodyClienteByCuit.getCliente() != null && !StringHelper.isEmpty(responseBodyClienteByCuit.getCliente().getNombre())) {

                        final Bundle args = new Bundle();
                        args.putParcelable("KEY_CLIENTE", responseBodyClienteByCuit.getCliente());
                        args.putParcelableArrayList("KEY_CONTACTOS", responseBodyClienteByCuit.getContactos());
                        args.putParcelableArrayList("KEY_TRANSPORTS", responseBodyClienteByCuit.getTransportes());

                        boolean finishOnClose = closeOnFinish.length >= 1 ? closeOnFinish[0] : false;

                        if (finishOnClose) {
                            IntentHelper.goToClienteDetalleAndFinish(ADBaseActivity.this, args);
                        } else {
                            IntentHelper.goToClienteDetalle(ADBaseActivity.this, args);
                        }
                    } else {
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.client_not_found), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> getClienteByCuit(cuit));
                });
            }
        });
    }

    /**
     * Colors the text by exact, case-sensitive match with the shown value. Any other value, or any
     * other type, leaves the color unchanged. A null type throws from the String switch.
     */
    public void setTextColor(TextView textView, String type) {

        switch (type) {
            case "KEY_ACCOUNT_TYPE":
                if (textView != null) {
                    if(textView.getText().toString().compareTo("C1") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_c1));
                    if(textView.getText().toString().compareTo("C2") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_c2));
                    if(textView.getText().toString().compareTo("C3") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_c3));
                }
                break;
            case "KEY_ACCOUNT_TYPE_CC":

                    if(textView.getText().toString().compareTo("SI") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_cc_si));
                    if(textView.getText().toString().compareTo("NO") == 0)
                        textView.setTextColor(getResources().getColor(R.color.account_type_cc_no));
                break;
        }
    }

    /**
     * A successful response with an empty quotation is ignored, so the field and the cached
     * mCotizacionDolar keep their earlier values. A failure offers a retry with the same EditText.
     */
    public void refreshQuotation(EditText editTextQuotation) {
        PaymentController.getInstance().onCotizacionDolar(UserController.getInstance().getUser(), new SMResponse<CotizacionDolarResponse>() {
            @Override
            public void onSuccess(final CotizacionDolarResponse cotizacionDolarResponse, final int code) {
                runOnUiThread(() -> {
                    if (cotizacionDolarResponse != null && !StringHelper.isEmpty(cotizacionDolarResponse.getCotizacion_dolar())) {
                        mCotizacionDolar = cotizacionDolarResponse.getCotizacion_dolar();
                        lastQuotationUpdate = System.currentTimeMillis();
                        editTextQuotation.setText(cotizacionDolarResponse.getCotizacion_dolar());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, final int code) {
                runOnUiThread(() -> {
                    DialogHelper.reintentar(ADBaseActivity.this, (View v4) -> {
                        refreshQuotation(editTextQuotation);
                    });
                });
            }
        });
    }

    /**
     * Opens the checks screen with every filter null. The screen opens even when no checks come
     * back, in which case it gets an empty bundle.
     */
    private void goToChecks() {
        showProgress();
        PaymentController.getInstance().onGetCheques(UserController.getInstance().getUser(), null, null, null, null, null, null, null, null, null, null, null, "1", "50", new SMResponse<ChequesResponse>() {
            @Override
            public void onSuccess(final ChequesResponse chequesResponse, int code) {
                runOnUiThread(() -> {
                    hideProgress();

                    if (chequesResponse != null && checkErrors(chequesResponse.getError())) {
                        reLogin();
                        return;
                    }

                    final Bundle args = new Bundle();
                    if (chequesResponse != null && chequesResponse.getCheques() != null && chequesResponse.getCheques().size() > 0) {
                        // The record count is added only when the response includes its api block,
                        // so the checks screen may get checks without a count.
                        if (chequesResponse.getApi() != null) {
                            args.putString("KEY_RECORD_COUNT", chequesResponse.getApi().getRecord_total());
                        }

                        args.putParcelableArrayList("KEY_CHEQUES", new ArrayList<>(chequesResponse.getCheques()));
                    }

                    IntentHelper.goToCheques(ADBaseActivity.this, args);
                });
            }

            @Override
            public void onFailure(final IOException ex, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, (View view) -> goToChecks());
                });
            }
        });
    }
}
