/*
 * Shows one order's details and lets the user change its status flags from a set of indicator
 * icons. Each resume reads the order and a one-shot action from the launching intent, then either
 * draws a detail response passed in the intent or fetches one from OrderController. showDetails
 * either follows that action (payments, a delivery confirmation, documents or remito details) or
 * fills the views this layout contains, sets the indicator icons and passes the products to the
 * showRecycler hook. A status change goes from a confirmation dialog through updateEntrega to the
 * server. Only when the server reports the order as modified are mPedido, the cached response, the
 * icons and the order's copy in the stored "KEY_DELIVERY_LIST" JSON updated. The order PDF is
 * downloaded once and its saved path is reused.
 */
package com.norlezo.deposito.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.IconTypeOrderAdapter;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PdfDownloadInterface;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.model.entity.Delivery;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.IconTextView;
import com.norlezo.deposito.view.PopupArmedOrder;
import com.norlezo.deposito.view.PopupNotes;
import com.norlezo.deposito.view.PopupSendEmail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields are shared by onResume, click handling and the network callbacks. Each callback moves
 * to the UI thread with runOnUiThread before it reads or writes them, so all access happens on
 * that one thread.
 */
public class ADBaseDetailActivity extends ADBaseActivity implements View.OnClickListener {

    private TextView mTxtCliente, mTxtPedidoNro, mTxtMonto, mTxtFecha, mTxtFechaConfirmado, mTxtFechaEntregado, mTxtTipoCuenta, mTxtUsdCotizacion, mTxtFormaEntrega, mTxtIncobrable, mTxtFormaPago, mTxtVendedor, mTxtNotas, mTxtTipoPrecio, mTxtTipoVenta, mTxtTipoEntrega;
    private TextView mTxtTotalPayment, mTxtRegisteredPayments, mTxtPendingPayments, mTxtOrderNotes;
    private RelativeLayout mRelativeTotal, mRelativePayments, mRelativePendings, mRelativeContainer, mRelativeIncobrable;
    private RelativeLayout mRelativePedido, mRelativeContainerMaster;
    private LinearLayout mLinearCashAmount, mLinearOrderNotes, mLinearFechaEntregado;
    private IconTextView mImgNotes;
    /**
     * Each of these stays null when the current layout has no view with that id, so every use
     * below checks for null first.
     */
    public ImageView mImgBarcodeIndicatorBig, mImgPrintIndicatorBig, mImgTruckIndicatorBig, mImgPhotoIndicatorBig, mImgCheckIndicatorBig, mImgCardIndicatorBig, mImgNotesIndicatorBig, mImgDocumentIndicatorBig;
    /**
     * mPedido starts as the order from the intent and is replaced by the loaded one.
     * mPedidoDetalle is set only on the non-redirect path of showDetails, so it stays null after a
     * load that only followed a redirect.
     */
    public Pedido mPedido, mPedidoDetalle;
    private Cliente mCliente;
    /**
     * Replaced only by a non-empty payment list, so an order whose reload has no payments keeps
     * the previous list.
     */
    public List<Pago> mPagos;
    /**
     * Copied from the response's delivery photos. It decides the camera icon and is the list sent
     * to the image screen.
     */
    private List<Delivery> mPedidoFotos;
    /**
     * Checked in onBackPressed, so that back closes this popup before it leaves the screen.
     */
    private PopupWindow mPopupWindowAdditionalInfo;
    /**
     * Sent as "KEY_REMITO" when the remito-detail redirect runs.
     */
    public Remito mRemito;
    /**
     * Path of the PDF saved for this order. Once it is set, downloadFile returns it without a new
     * request. A failed save sets it back to null so the next call downloads again.
     */
    private String pdfPath;
    /**
     * A one-shot action read from the intent in onResume. showDetails consumes it and sets it back
     * to null.
     */
    private String mRedirect;
    public PedidoDetalleResponse mPedidoDetalleResponse;
    public RecyclerView mRecyclerImgTypes;
    private IconTypeOrderAdapter mIconTypeAdapter;
    /**
     * When true, onResume does not read the intent and loads nothing, so whatever is on screen
     * stays as it is.
     */
    public boolean hasPreviousAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null for any id missing from the current layout. That is why later
        // code checks views such as mTxtFechaEntregado or mRecyclerImgTypes before using them.
        mTxtCliente = (TextView)findViewById(R.id.txtCliente);
        mTxtPedidoNro = (TextView)findViewById(R.id.txtPedidoNro);
        mTxtMonto = (TextView)findViewById(R.id.txtMonto);
        mTxtVendedor = (TextView)findViewById(R.id.txtVendedor);
        mRelativeTotal = (RelativeLayout)findViewById(R.id.relativeTotal);
        mRelativePayments = (RelativeLayout)findViewById(R.id.relativePayments);
        mRelativePendings = (RelativeLayout)findViewById(R.id.relativePendings);
        mImgBarcodeIndicatorBig = (ImageView)findViewById(R.id.imgBarcodeIndicatorBig);
        mImgPrintIndicatorBig = (ImageView)findViewById(R.id.imgPrintIndicatorBig);
        mImgDocumentIndicatorBig = (ImageView)findViewById(R.id.imgDocumentIndicatorBig);
        mImgCardIndicatorBig = (ImageView)findViewById(R.id.imgCardIndicatorBig);
        mImgTruckIndicatorBig = (ImageView)findViewById(R.id.imgTruckIndicatorBig);
        mImgPhotoIndicatorBig = (ImageView)findViewById(R.id.imgPhotoIndicatorBig);
        mImgCheckIndicatorBig = (ImageView)findViewById(R.id.imgCheckIndicatorBig);
        mImgNotesIndicatorBig = (ImageView)findViewById(R.id.imgNotesIndicatorBig);
        mTxtTotalPayment = (TextView)findViewById(R.id.txtTotalPayment);
        mTxtRegisteredPayments = (TextView)findViewById(R.id.txtRegisteredPayments);
        mTxtPendingPayments = (TextView)findViewById(R.id.txtPendingPayments);
        mRelativeContainer = (RelativeLayout)findViewById(R.id.relativeContainer);
        mTxtFecha = (TextView)findViewById(R.id.txtFecha);
        mTxtFormaPago = (TextView)findViewById(R.id.txtFormaPago);
        mTxtTipoCuenta = (TextView)findViewById(R.id.txtTipoCuenta);
        mTxtUsdCotizacion = (TextView)findViewById(R.id.txtUsdCotizacion);
        mTxtFormaEntrega = (TextView)findViewById(R.id.txtFormaEntrega);
        mTxtNotas = (TextView)findViewById(R.id.txtNotas);
        mImgNotes = (IconTextView)findViewById(R.id.imgNotes);
        mLinearOrderNotes = findViewById(R.id.linear_order_notes);
        mLinearFechaEntregado = findViewById(R.id.linear_fecha_Entregado);
        mTxtOrderNotes = (TextView)findViewById(R.id.txtOrderNotes);
        mRelativeIncobrable = (RelativeLayout)findViewById(R.id.relative_Incobrable);
        mRelativeContainerMaster = (RelativeLayout)findViewById(R.id.relativeContainerMaster);
        mLinearCashAmount = findViewById(R.id.linear_cash_amount);
        mTxtIncobrable = (TextView)findViewById(R.id.txt_Incobrable);
        mTxtFechaConfirmado = (TextView)findViewById(R.id.txtFechaConfirmado);
        mTxtFechaEntregado = findViewById(R.id.txtFechaEntregado);
        mRecyclerImgTypes = findViewById(R.id.recyclerImgTypes);
        mRelativePedido = findViewById(R.id.relativePedido);
        mTxtTipoPrecio = findViewById(R.id.txtTipoPrecio);
        mTxtTipoVenta = findViewById(R.id.txtTipoVenta);
        mTxtTipoEntrega = findViewById(R.id.txtTipoEntrega);

        // mTxtCliente and mRelativeContainer are not registered here; mRelativeContainer gets its
        // own click lambda in showDetails.
        setListenerIfExists(mRelativePedido, this);
        setListenerIfExists(mTxtOrderNotes, this);
        setListenerIfExists(mImgNotes, this);
        setListenerIfExists(mRelativeTotal, this);
        setListenerIfExists(mRelativePayments, this);
        setListenerIfExists(mRelativePendings, this);
        setListenerIfExists(mImgBarcodeIndicatorBig, this);
        setListenerIfExists(mImgPrintIndicatorBig, this);
        setListenerIfExists(mImgTruckIndicatorBig, this);
        setListenerIfExists(mImgPhotoIndicatorBig, this);
        setListenerIfExists(mImgCardIndicatorBig, this);
        setListenerIfExists(mImgCheckIndicatorBig, this);
        setListenerIfExists(mImgNotesIndicatorBig, this);
        setListenerIfExists(mImgDocumentIndicatorBig, this);
        setListenerIfExists(mLinearOrderNotes, this);
    }

    /**
     * mostrarLoading only decides whether the progress indicator is shown at the start. Every
     * outcome hides it again.
     */
    private void getPedidoDetalle(boolean mostrarLoading) {
        if(mostrarLoading) {
            showProgress();
        }
        // Needs a non-null mPedido, whose id is sent as a string. onResume calls this only when
        // mPedido has an id above zero.
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(final PedidoDetalleResponse pedidoDetalleResponse, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // A null response only hides the progress indicator; nothing is drawn and no
                    // message is shown.
                    if (pedidoDetalleResponse != null) {
                        // When checkErrors flags the error, the session path runs: reLogin, then
                        // return, so the details are never drawn.
                        if(checkErrors(pedidoDetalleResponse.getError())) {
                            hideProgressInit();
                            reLogin();
                            return;
                        }
                        // Any other non-empty error shows a toast and closes the screen, because
                        // there is no order to show.
                        if (!StringHelper.isEmpty(pedidoDetalleResponse.getError())) {
                            hideProgressInit();
                            DialogHelper.showTopToast(ADBaseDetailActivity.this, pedidoDetalleResponse.getError(), AlertType.ErrorType.getValue());
                            finish();
                        }
                        else {
                            // The success path is the only one that reaches showDetails.
                            hideProgress();
                            showDetails(pedidoDetalleResponse);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    hideProgressInit();
                    // The retry dialog runs the same request again with the same loading flag;
                    // every retry is a new call.
                    DialogHelper.reintentar(ADBaseDetailActivity.this, view -> {
                        getPedidoDetalle(mostrarLoading);
                    });
                });
            }
        });
    }

    /**
     * Has two outcomes. With a pending redirect it only runs that action and returns; otherwise it
     * fills the views, sets the indicators and hands over the products.
     */
    private void showDetails(PedidoDetalleResponse pedidoDetalleResponse) {
        // The response must contain an order, because the next line uses it without a null check.
        mPedido = pedidoDetalleResponse.getPedido();
        mPedido.setClienteIncobrableMapper(pedidoDetalleResponse.getCliente());
        mPedidoDetalleResponse = pedidoDetalleResponse;


        // Notes only make the notes view visible. Nothing here hides it again when the notes are
        // empty.
        if (mPedido != null && mPedido.getDeposito_notas() != null && !StringHelper.isEmpty(mPedido.getDeposito_notas())) {
            if (mTxtOrderNotes != null) {
                mTxtOrderNotes.setVisibility(View.VISIBLE);
            }
        }

        // Each load replaces the payments (a reload on return would otherwise repeat them). An
        // empty or missing payment list leaves mPagos as it was.
        if (pedidoDetalleResponse.getPedido_pagos() != null && pedidoDetalleResponse.getPedido_pagos().size() > 0) {
            mPagos = new ArrayList<>(pedidoDetalleResponse.getPedido_pagos());
        }

        if (mRedirect != null && !StringHelper.isEmpty(mRedirect)) {
            // The action string is mapped to a number first. An unknown string keeps key at -1,
            // matches no case, and only clears the redirect. For example, "KEY_ACTION_DELIVERY"
            // gives 1, which opens the delivery dialog for the current entregado value.
            int key = -1;

            switch (mRedirect) {
                case "KEY_ACTION_PAYMENT":
                    key = 0;
                    break;
                case "KEY_ACTION_DELIVERY":
                    key = 1;
                    break;
                case "KEY_ACTION_DOCUMENT":
                    key = 2;
                    break;
                case "KEY_ACTION_REMITO_DETALLE":
                    key = 3;
                    break;
            }

            switch (key) {

                case 0:
                    goToPayments(false);
                    break;
                case 1:
                    // If entregado is already 1, changeAttrStatus shows the undo variant of this
                    // dialog instead.
                    changeAttrStatus("entregado", getString(R.string.confirm_delivery), getString(R.string.confirm_delivery_msg), getString(R.string.cancel_delivery), getString(R.string.cancel_delivery_msg), mPedido.getEntregado());
                    break;
                case 2:
                    goToDocuments(true);
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_REMITO", mRemito);
                    bundle.putString("KEY_PEDIDO_ID", String.valueOf(mPedido.getId()));
                    IntentHelper.goToRemitoDetailsWithParams(ADBaseDetailActivity.this, bundle);
                    // The remito screen replaces this one, so this screen is not left behind in
                    // the back stack.
                    finish();
                    break;
            }

            // Cleared so a later call draws normally. The return also skips hideProgressInit at
            // the end, which only the drawing path reaches.
            mRedirect = null;
            return;
        } else {
            // The client's short name is written onto the order, while the view shows the full
            // name of the client found again by CUIT.
            if (pedidoDetalleResponse.getCliente() != null && mTxtCliente != null) {
                mCliente = pedidoDetalleResponse.getCliente();
                pedidoDetalleResponse.getPedido().setCliente(StringHelper.getValue(mCliente.getNombre()));
                Cliente cliente = getClienteByCuit(mCliente.getCuit());
                mTxtCliente.setText(StringHelper.getValue(cliente.getNombre_completo()));
            }

            // The seller name falls back in order: the order's own name, then the response's
            // seller name, then the response order's name. It is written back only when one of
            // these is non-empty.
            String vendedor = mPedido.getVendedor_nombre();

            if (StringHelper.isEmpty(vendedor) && pedidoDetalleResponse.getVendedor() != null) {
                vendedor = pedidoDetalleResponse.getVendedor().getNombre();
            }

            if (StringHelper.isEmpty(vendedor) && pedidoDetalleResponse.getPedido() != null) {
                vendedor = pedidoDetalleResponse.getPedido().getVendedor_nombre();
            }

            if (!StringHelper.isEmpty(vendedor)) {
                pedidoDetalleResponse.getPedido().setVendedor_nombre(vendedor);
            }

            if (pedidoDetalleResponse.getPedido() != null) {
                mPedidoDetalle = pedidoDetalleResponse.getPedido();

                // StringHelper.getValue receives the id already turned into text, so the view
                // always shows the number.
                setTextIfExist(mTxtPedidoNro, "" + StringHelper.getValue(String.valueOf(mPedidoDetalle.getId())));
                if (mTxtMonto != null) {
                    mTxtMonto.setText("USD " + StringHelper.formatAmount(mPedidoDetalle.getPrecio_total_usd()));

                    // A value that parses below zero, for example "-150.00", turns the amount red.
                    // A null or non-numeric value throws and is ignored, and the colour stays as
                    // it was.
                    try {
                        if (Double.valueOf(mPedidoDetalle.getPrecio_total_usd()) < 0) {
                            mTxtMonto.setTextColor(getResources().getColor(R.color.red));
                        }
                    } catch (Exception ex) {
                    }
                }

                if (mTxtFecha != null) {
                    mTxtFecha.setText(mPedidoDetalle.getFecha());
                }

                if (mTxtFechaConfirmado != null) {
                    // An empty fecha_dolar shows "N/C" instead of a blank.
                    if (!StringHelper.isEmpty(mPedidoDetalle.getFecha_dolar())) {
                        mTxtFechaConfirmado.setText(mPedidoDetalle.getFecha_dolar());
                    } else {
                        mTxtFechaConfirmado.setText("N/C");
                    }
                }

                if (mTxtFechaEntregado != null) {
                    // The all-zero date "0000-00-00" shows "N/E". compareTo needs a non-null value
                    // here.
                    if (mPedidoDetalle.getFecha_entregado().compareTo("0000-00-00") == 0) {
                        mTxtFechaEntregado.setText("N/E");
                    } else {
                        mTxtFechaEntregado.setText(mPedidoDetalle.getFecha_entregado());
                    }
                }

                if (mTxtFormaPago != null) {
                    mTxtFormaPago.setText(mPedidoDetalle.getForma_pago());
                }

                if (mTxtTipoCuenta != null) {
                    mTxtTipoCuenta.setText(mPedidoDetalle.getTipo_precio());
                    // The colour comes from setTextColor with the "KEY_ACCOUNT_TYPE" key. The same
                    // pair is used again for mTxtTipoPrecio below.
                    setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
                }

                if (mTxtUsdCotizacion != null) {
                    mTxtUsdCotizacion.setText("$ " + StringHelper.formatAmount(mPedidoDetalle.getCotizacion_dolar()));
                }

                if (mTxtFormaEntrega != null) {
                    mTxtFormaEntrega.setText(mPedidoDetalle.getForma_entrega());
                }

                if (mTxtNotas != null) {
                    mTxtNotas.setText(mPedidoDetalle.getComentarios());
                }

                if (mTxtVendedor != null && pedidoDetalleResponse.getVendedor() != null) {
                    mTxtVendedor.setText(StringHelper.getValue(pedidoDetalleResponse.getVendedor().getUsuario()));
                }

                if (mTxtTotalPayment != null) {
                    mTxtTotalPayment.setText(StringHelper.formatAmount(mPedidoDetalle.getPrecio_total_usd()));
                }

                if (mTxtRegisteredPayments != null) {
                    mTxtRegisteredPayments.setText(StringHelper.formatAmount(mPedidoDetalle.getPagos_registrados_usd()));
                }

                if (mTxtPendingPayments != null) {
                    mTxtPendingPayments.setText(StringHelper.formatAmount(mPedidoDetalle.getPagos_pendientes_usd()));
                }

                if (mRelativeContainer != null) {
                    // The lambda reads mPedidoDetalle when it is clicked, so it always uses the
                    // most recently loaded order.
                    mRelativeContainer.setOnClickListener(view -> {
                        showAdditionalInfo(mPedidoDetalle, mRelativeContainer);
                    });
                }

                if (mTxtFechaEntregado != null) {
                    // Runs after the "N/E" step. A pedido_entregado of "1" shows the
                    // delivered-date row and writes the date again; otherwise the row keeps the
                    // visibility the layout gives it.
                    if (mPedidoDetalle.getPedido_entregado().compareTo("1") == 0) {
                        setVisibilityIfExist(mLinearFechaEntregado, View.VISIBLE);
                        mTxtFechaEntregado.setText(mPedidoDetalle.getFecha_entregado());
                    }

                }

                if (mTxtTipoPrecio != null) {
                    mTxtTipoPrecio.setText(mPedidoDetalle.getTipo_precio());
                    setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
                }

                if(mTxtTipoVenta != null && !StringHelper.isEmpty(mPedidoDetalle.getTipo_venta())) {
                    // Capitalises the first letter, for example "mayorista" becomes "Mayorista".
                    // An empty tipo_venta leaves the text as it is.
                    mTxtTipoVenta.setText(mPedidoDetalle.getTipo_venta().substring(0, 1).toUpperCase() + mPedidoDetalle.getTipo_venta().substring(1));
                }

                if(mTxtTipoEntrega != null) {
                    // getOrderDeliveryType turns the three delivery flags into a single label.
                    mTxtTipoEntrega.setText(getOrderDeliveryType(pedidoDetalleResponse.getPedido(), getApplicationContext()));
                }
            }

            // The response must have a non-null photo list; the ArrayList copy constructor throws
            // on null.
            mPedidoFotos = new ArrayList<>(pedidoDetalleResponse.getFotos_entrega());

            // This must run after mPedidoFotos is set, because the camera icon is chosen from it.
            setIconIndicators(pedidoDetalleResponse.getPedido());

            // An empty hook here; a subclass overrides it to list the products.
            showRecycler(pedidoDetalleResponse.getPedido_productos());

            showRecyclerIconTypes();

        }

        // Reached only on the non-redirect path.
        hideProgressInit();

    }

    /**
     * Each flag is an int where 1 means set; a set flag gets a white icon on a coloured
     * background, and an unset one gets the dark icon on white. The uncollectable check and its
     * text read mPedido instead of the parameter, and this method only ever applies the
     * uncollectable styling, never removes it.
     */
    public void setIconIndicators(Pedido pedido) {
        if (pedido != null) {
            if (ADBaseDetailActivity.this.isIncobrable(mPedido)) {
                setVisibilityIfExist(mRelativeIncobrable, View.VISIBLE);

                if (mPedido.getPedido_incobrable() == 1 && mTxtIncobrable != null) {
                    mTxtIncobrable.setText(R.string.item_pedido_incobrable);
                }

                if (mRelativeContainerMaster != null) {
                    mRelativeContainerMaster.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                }

                if (mLinearCashAmount != null) {
                    mLinearCashAmount.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                }

                if (mImgBarcodeIndicatorBig != null) {
                    // An uncollectable order cannot be marked as assembled from its barcode icon.
                    mImgBarcodeIndicatorBig.setEnabled(false);
                }
            }

            if (mImgCheckIndicatorBig != null) {
                if (pedido.getConfirmado() == 1) {
                    ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_white_big, getResources().getDrawable(R.drawable.check_indicator_background), ADBaseDetailActivity.this);
                } else {
                    ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }
            }

            if (mImgBarcodeIndicatorBig != null) {
                if (pedido.getArmado() == 1) {
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig, R.drawable.ic_barcode_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), ADBaseDetailActivity.this);

                } else {
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig, R.drawable.ic_barcode_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);

                }
            }

            // If any note has a non-empty alerta, the notes icon uses the camera background; notes
            // without alerts use the truck background; no notes at all show white.
            if (mImgNotesIndicatorBig != null) {
                if (mPedidoDetalleResponse != null && mPedidoDetalleResponse.getNotas() != null && mPedidoDetalleResponse.getNotas().size() > 0) {
                    boolean notasAlertas = false;
                    for (Nota nota: mPedidoDetalleResponse.getNotas()) {
                        if (!StringHelper.isEmpty(nota.getAlerta())) {
                            notasAlertas = true;
                            break;
                        }
                    }
                    if(!notasAlertas) {
                        ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_white, getResources().getDrawable(R.drawable.truck_indicator_background), ADBaseDetailActivity.this);
                    } else {
                        ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_white, getResources().getDrawable(R.drawable.camera_indicator_background), ADBaseDetailActivity.this);
                    }

                } else {
                    ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }
            }

            if (mImgPrintIndicatorBig != null) {
                if (pedido.getImpreso() == 1) {
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig, R.drawable.ic_print_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), ADBaseDetailActivity.this);
                } else {
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig, R.drawable.ic_print_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }
            }

            if (mImgTruckIndicatorBig != null) {
                if (pedido.getEntregado() == 1) {
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig, R.drawable.ic_truck_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), ADBaseDetailActivity.this);
                } else {
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig, R.drawable.ic_truck_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }
            }

            boolean fotos = false;
            if (mPedidoFotos != null && mPedidoFotos.size() > 0) {
                fotos = true;
            }


            if (mImgPhotoIndicatorBig != null) {
                if (fotos) {
                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig, R.drawable.ic_camera_white_big, getResources().getDrawable(R.drawable.camera_indicator_background), ADBaseDetailActivity.this);
                } else {
                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig, R.drawable.ic_camera_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }
            }

            if (mImgDocumentIndicatorBig != null) {
                if (pedido.getFacturado() == 1) {
                    ResourcesHelper.changeImage(mImgDocumentIndicatorBig, R.drawable.ic_document_indicator_white_big, getResources().getDrawable(R.drawable.document_indicator_background), ADBaseDetailActivity.this);
                } else {
                    ResourcesHelper.changeImage(mImgDocumentIndicatorBig, R.drawable.ic_document_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }
            }

            if (mImgCardIndicatorBig != null) {
                if (pedido.getPagado() == 1) {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_white_big, getResources().getDrawable(R.drawable.card_indicator_background), ADBaseDetailActivity.this);
                } else {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_big, getResources().getDrawable(R.drawable.white_background), ADBaseDetailActivity.this);
                }

                // Verificado is checked after pagado and overrides it. For example, pagado 0 with
                // verificado 1 still shows the white card on the check background.
                if (pedido.getVerificado() == 1) {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_white_big, getResources().getDrawable(R.drawable.check_indicator_background), ADBaseDetailActivity.this);
                }
            }
        }
    }

    /**
     * att names the flag and confirmado is "0" or "1". The whole mPedido is sent, and local state
     * changes only after the server replies.
     */
    public void updateEntrega(String att, String confirmado) {
        showProgress();
        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), mPedido, att, confirmado, new SMResponse<UpdatePedidoResponse>() {
            @Override
            public void onSuccess(final UpdatePedidoResponse updatePedidoResponse, int responseCode) {

                runOnUiThread(() -> {
                    hideProgress();
                    if (updatePedidoResponse != null) {
                        if(checkErrors(updatePedidoResponse.getError())) {
                            reLogin();
                            return;
                        }

                        // Local state changes only when the server reports the order as modified.
                        // When it does not, only the error below, if there is one, is shown.
                        if(updatePedidoResponse.getPedido_modificado() == 1) {
                            updateAttOrder(att, confirmado);

                            // Setting entregado back to "0" also shows a warning that the delivery
                            // is no longer confirmed.
                            if(att.compareToIgnoreCase(getResources().getString(R.string.entregado)) == 0 && confirmado.compareToIgnoreCase("0") == 0) {
                                DialogHelper.showTopToast(ADBaseDetailActivity.this, getResources().getString(R.string.order_no_delivery_confirmed), AlertType.WarningType.getValue());
                            }
                        }

                        // This check is separate from the modified check, so an error can appear
                        // even after a successful change.
                        if (!StringHelper.isEmpty(updatePedidoResponse.getError())) {
                            DialogHelper.showLongTopToast(ADBaseDetailActivity.this, updatePedidoResponse.getError(), AlertType.ErrorType.getValue());

                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Retrying resends the same attribute and value.
                    DialogHelper.reintentar(ADBaseDetailActivity.this, view -> {
                        updateEntrega(att, confirmado);
                    });
                });
            }
        });
    }

    /**
     * att must match one of the three literals exactly, or nothing changes. confirmado must be a
     * whole number, because Integer.parseInt throws on anything else.
     */
    private void updateAttOrder(String att, String confirmado) {
        if (att.compareTo("entregado") == 0) {
            mPedido.setEntregado(Integer.parseInt(confirmado));
            refreshDeliveryOrder(mPedido, Integer.parseInt(confirmado));
        }

        if (att.compareTo("armado") == 0) {
            mPedido.setArmado(Integer.parseInt(confirmado));
            refreshArmedOrder(mPedido, Integer.parseInt(confirmado));
        }

        if (att.compareTo("impreso") == 0) {
            mPedido.setImpreso(Integer.parseInt(confirmado));
            refreshPrinOrder(mPedido, Integer.parseInt(confirmado));
        }
    }

    private void showPopupArmedOrderConfirm() {
        // Used only when the order is not yet assembled. The popup gets mPedido and handles the
        // first confirmation.
        PopupArmedOrder pedido = new PopupArmedOrder(this, mPedido);
        pedido.show();
        // Widens the dialog to the full screen width, with its height fitting the content.
        pedido.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void showPopupSendEmail(List<Contacto> contactos) {
        PopupSendEmail sendEmail = new PopupSendEmail(this, contactos, mPedido, null);
        sendEmail.show();
        sendEmail.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void showPopupNotes() {
        PopupNotes popupNotes = new PopupNotes(this, mPedido);
        // A non-empty note is stored on the order and makes the notes view visible. The difference
        // value is always stored, so mPedido must be non-null here. Nothing is sent to the server
        // from this callback.
        popupNotes.callback = (nota, difference) -> {
            if (mPedido != null && !StringHelper.isEmpty(nota)) {
                mPedido.setDeposito_notas(nota);
                if (mTxtOrderNotes != null) {
                    mTxtOrderNotes.setVisibility(View.VISIBLE);
                }
            }
            mPedido.setEntrega_diferencia(difference);
            popupNotes.dismiss();
        };
        popupNotes.show();
        popupNotes.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void setShowPopupListener(BottomSheetDialog popupDialog) {
        // Uses the Material library's design_bottom_sheet container, which must exist inside the
        // dialog. Setting it to STATE_EXPANDED opens the sheet fully instead of partly.
        FrameLayout layout = popupDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(layout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    protected void showRecycler(List<Producto> productoList) {
    }

    /**
     * Keeps the cached response in step with the new flag, then redraws the icons and updates the
     * stored list. The two methods below do the same for entregado and impreso.
     */
    public void refreshArmedOrder(Pedido pedido, int armed) {
        if (mPedidoDetalleResponse != null && mPedidoDetalleResponse.getPedido() != null) {
            mPedidoDetalleResponse.getPedido().setArmado(armed);
        }
        setIconIndicators(pedido);
        updateOrderStatus(pedido);
    }

    /**
     * Same steps as refreshArmedOrder, for the delivered flag.
     */
    public void refreshDeliveryOrder(Pedido pedido, int delivered) {
        if (mPedidoDetalleResponse != null && mPedidoDetalleResponse.getPedido() != null) {
            mPedidoDetalleResponse.getPedido().setEntregado(delivered);
        }
        setIconIndicators(pedido);
        updateOrderStatus(pedido);
    }

    /**
     * Same steps as refreshArmedOrder, for the printed flag.
     */
    public void refreshPrinOrder(Pedido pedido, int printed) {
        if (mPedidoDetalleResponse != null && mPedidoDetalleResponse.getPedido() != null) {
            mPedidoDetalleResponse.getPedido().setImpreso(printed);
        }
        setIconIndicators(pedido);
        updateOrderStatus(pedido);
    }

    // Replaces the stored copy of this order in the cached delivery list
    public void updateOrderStatus(Pedido pedido) {
        // An empty or missing stored string means there is no list and nothing is written.
        String pedidosJson = StorageHelper.getInstance().getPreferences("KEY_DELIVERY_LIST");

        if (!StringHelper.isEmpty(pedidosJson)) {
            Type listPedidoType = new TypeToken<List<Pedido>>() {
            }.getType();

            List<Pedido> listPedido = new Gson().fromJson(pedidosJson, listPedidoType);

            if (listPedido != null) {

                for (Pedido p : listPedido) {
                    // Only the first order with the same id is replaced. If none matches, the list
                    // is written back unchanged.
                    if (p.getId() == pedido.getId()) {
                        // set() replaces an element without changing the list's size, so the loop
                        // is not broken by it, and the break ends the search at once.
                        listPedido.set(listPedido.indexOf(p), pedido);
                        break;
                    }
                }

                // The whole list is written back as JSON under the same key.
                pedidosJson = new Gson().toJson(listPedido);
                StorageHelper.getInstance().putPreferences("KEY_DELIVERY_LIST", pedidosJson);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Needs mCliente, which showDetails sets only when the response has a client.
            case R.id.txtCliente:
                showClientDetailByCuit(mCliente.getCuit());
                break;
            case R.id.linear_order_notes:
            case R.id.imgNotes:
            // These three views all open the notes popup.
            case R.id.txtOrderNotes: {
                showPopupNotes();
            }
            break;
            case R.id.relativePayments:
            case R.id.relativePendings:
                goToPayments(false);
                break;
            case R.id.relativeTotal:
                goToDetails();
                break;
            case R.id.relativePedido: {
                showAdditionalInfo(mPedidoDetalle, mRelativeContainer);
            }
            break;
            case R.id.imgDocumentIndicatorBig:
                goToDocuments(false);
                break;
            case R.id.imgTruckIndicatorBig: {
                // A delivered order offers to undo the delivery. An undelivered one first goes
                // through getEstadoCuenta, which is called on the UI thread.
                if (mPedido != null && mPedido.getEntregado() == 1) {
                    changeAttrStatus("entregado", getString(R.string.confirm_delivery), getString(R.string.confirm_delivery_msg), getString(R.string.cancel_delivery), getString(R.string.cancel_delivery_msg), mPedido.getEntregado());
                    break;
                } else {
                    runOnUiThread(() -> {
                        getEstadoCuenta(mPedido, mRelativeContainer);
                    });
                }
            } break;
            case R.id.imgCardIndicatorBig:
                goToPayments(false);
                break;
            case R.id.imgNotesIndicatorBig: {
                // The notes screen always receives a list, empty when the response has no notes.
                List<Nota> notaList = new ArrayList<>();
                if (mPedidoDetalleResponse != null && mPedidoDetalleResponse.getNotas() != null) {
                    notaList = mPedidoDetalleResponse.getNotas();
                }

                Bundle parameters = new Bundle();
                parameters.putParcelable("ORDER", mPedido);
                parameters.putParcelableArrayList("KEY_ORDER_NOTES", new ArrayList<>(notaList));
                IntentHelper.goToPedidoNotas(ADBaseDetailActivity.this, parameters);
            }
            break;
            case R.id.imgPrintIndicatorBig:
                // An unconfirmed order cannot be marked as printed; a message is shown and nothing
                // changes.
                if(mPedido.getConfirmado() == 0) {
                    DialogHelper.showOkMessage(ADBaseDetailActivity.this, getString(R.string.print_not_confirmed));
                    break;
                }
                changeAttrStatus("impreso", getString(R.string.confirm_print), getString(R.string.confirm_print_msg), getString(R.string.cancel_print), getString(R.string.cancel_print_msg), mPedido.getImpreso());
                break;
            case R.id.imgBarcodeIndicatorBig:
                if(mPedido.getConfirmado() == 0) {
                    DialogHelper.showOkMessage(ADBaseDetailActivity.this, getString(R.string.armed_not_confirmed));
                    break;
                }

                // The first assembly goes through PopupArmedOrder; an assembled order gets the
                // undo dialog instead.
                if(mPedido.getArmado() == 0)
                {
                    showPopupArmedOrderConfirm();
                } else {
                    changeAttrStatus("armado", getString(R.string.confirm_armado), getString(R.string.confirm_armado_msg), getString(R.string.cancel_armado), getString(R.string.cancel_armado_msg), mPedido.getArmado());
                }
                break;
            case R.id.imgCheckIndicatorBig:
                goToDetails();
                break;
            case R.id.imgPhotoIndicatorBig: {
                Bundle parameters = new Bundle();
                // The image screen gets a copy of the photos, empty when none are loaded, plus the
                // order and the full detail response.
                List<Delivery> fotosList = new ArrayList<>();
                if (mPedidoFotos != null) {
                    fotosList = mPedidoFotos;
                }
                parameters.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(fotosList));
                parameters.putParcelable("KEY_PEDIDO_ID", mPedido);
                parameters.putParcelable("KEY_ORDER_DETAIL", mPedidoDetalleResponse);
                IntentHelper.goToPedidoImagen(ADBaseDetailActivity.this, parameters);
            }
            break;
        }
    }

    /**
     * Needs mCliente, which is set only after showDetails has loaded a client.
     */
    public void irDetalle(View view) {
        showClientDetailByCuit(mCliente.getCuit());
    }

    /**
     * This screen is closed and replaced by the detail screen, opened with REQUEST_PEDIDO_DETALLE.
     */
    public void goToDetails() {
        // finish() only schedules closing this screen, so the detail screen is still opened by the
        // next line.
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        finish();
        IntentHelper.goToPedidoDetalleWithParams(ADBaseDetailActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
    }

    public void goToDocuments(boolean goNext) {
        // goNext is true only when the documents redirect in showDetails calls this.
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        IntentHelper.goToInvoicesWithParams(ADBaseDetailActivity.this, goNext, bundle);
    }

    /**
     * Copies uncollectable data from the loaded detail into mPedido before passing it on. With
     * false, payments open with REQUEST_PEDIDO_DETALLE so a result can come back.
     */
    public void goToPayments(boolean showPaymentDetail) {

        // "KEY_PAYMENT" is added only when payments are loaded, so the payment screen may receive
        // no list at all.
        Bundle bundle = new Bundle();
        if (mPagos != null) {
            bundle.putParcelableArrayList("KEY_PAYMENT", new ArrayList<>(mPagos));
        }

        if (mPedido != null) {
            mPedido.incobrableMapper(mPedidoDetalle);
        }
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);

        if (showPaymentDetail) {
            IntentHelper.goToPayment(ADBaseDetailActivity.this, showPaymentDetail, bundle);
        } else {
            IntentHelper.goToPaymentWithResult(ADBaseDetailActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
        }
    }

    /**
     * value is the current flag. When it is 1, the dialog switches to the cancel title and
     * message, the "volver" label and the reject colour. Confirming always sends the opposite
     * value: an impreso of 0 shows the print dialog and sends "1".
     */
    private void changeAttrStatus(String att, String confirmTitle, String confirmMsg, String cancelTitle, String cancelMsg, int value) {
        if (mPedido != null) {
            String negativeLabel = getString(R.string.cancelar);
            int buttonColor = getResources().getColor(R.color.dollar_quote);
            int negativeColor = getResources().getColor(R.color.colorPrimary);

            if (value == 1) {
                negativeLabel = getString(R.string.volver);
                buttonColor = getResources().getColor(R.color.state_reject);
                confirmTitle = cancelTitle;
                confirmMsg = cancelMsg;
            }

            DialogHelper.createConfirmationMessage(ADBaseDetailActivity.this, confirmTitle, confirmMsg, confirmTitle, negativeLabel, view -> {
                int nuevoValor;
                if(value == 1) {
                    nuevoValor = 0;
                } else  {
                    nuevoValor = 1;
                }

                String newValue = nuevoValor == 1 ? "1" : "0";
                updateEntrega(att, newValue);}, buttonColor, negativeColor);
        }

    }

    /**
     * With no cached path and no storage permission, it only asks for the permission and calls
     * neither callback, so the caller has to try again after the permission is granted.
     */
    public void downloadFile(PdfDownloadInterface downloadInterface, User user, String pedidoId) {
        if (pdfPath != null) {
            downloadInterface.onSuccess(pdfPath);
        } else {
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                mPermission.requestPermissionForExternalStorage(ADBaseDetailActivity.this);
            } else {
                showProgress();
                OrderController orderController = OrderController.getInstance();
                orderController.onPedidoPdf(user, pedidoId, new SMResponse<byte[]>() {
                    @Override
                    public void onSuccess(final byte[] resumen, int responseCode) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();

                                // The file is saved to the public Downloads folder as
                                // "pedidos_pdf" plus the order id, for example "pedidos_pdf42.pdf"
                                // for id 42.
                                final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                try {
                                    pdfPath = file.getPath() + "/pedidos_pdf" + pedidoId + ".pdf";
                                    ResourcesHelper.saveFile(resumen, pdfPath);
                                    downloadInterface.onSuccess(pdfPath);

                                } catch (Exception ex) {
                                    // Cleared because it was set before the save, so a failed save
                                    // is not returned later as a cached path.
                                    pdfPath = null;
                                    downloadInterface.onError();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int responseCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            downloadInterface.onError();
                        });
                    }
                });
            }
        }
    }

    private void showRecyclerIconTypes() {
        if(mRecyclerImgTypes != null) {
            mRecyclerImgTypes.setHasFixedSize(true);

            // More than one icon type gives two columns; one or none gives a single column.
            int spanCount = ResourcesHelper.getImgTypeByOrder(getApplicationContext(), mPedido).size() > 1 ? 2 : 1;

            GridLayoutManager itemLayoutManager = new GridLayoutManager(getApplicationContext(), spanCount);
            // Reverse layout fills the grid from the end instead of the start.
            itemLayoutManager.setReverseLayout(true);
            mRecyclerImgTypes.setLayoutManager(itemLayoutManager);

            mIconTypeAdapter = new IconTypeOrderAdapter(ResourcesHelper.getImgTypeByOrder(getApplicationContext(), mPedido), this);
            mRecyclerImgTypes.setAdapter(mIconTypeAdapter);
            mIconTypeAdapter.mCallBack = (iconType, index) -> {

            };
        }

    }

    /**
     * The checks run in order: reparto, then retiro, then transporte, and the first one equal to
     * "1" wins. If retiro and transporte are both "1", the label is the pickup label. If none is
     * set, the result is Constantes.EMPTY. pedido must be non-null.
     */
    public String getOrderDeliveryType(Pedido pedido, Context context) {
        String value = "";
        if(!StringHelper.isEmpty(pedido.getEntrega_reparto()) && pedido.getEntrega_reparto().compareTo("1") == 0) {
            value = context.getString(R.string.delivery_type_reparto);
        } else if(!StringHelper.isEmpty(pedido.getEntrega_retiro()) && pedido.getEntrega_retiro().compareTo("1") == 0) {
            value = context.getString(R.string.delivery_type_retira);
        } else if(!StringHelper.isEmpty(pedido.getEntrega_transporte()) && pedido.getEntrega_transporte().compareTo("1") == 0) {
            value = context.getString(R.string.delivery_type_transporte);
        } else {
            value = Constantes.EMPTY;
        }

        return  value;
    }

    /**
     * For REQUEST_MANAGE_NOTES with RESULT_OK, only the cached response is replaced when the extra
     * is present. The views are not redrawn here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. For REQUEST_MANAGE_NOTES, data must be non-null,
        // because it is read without a check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constantes.REQUEST_MANAGE_NOTES:
                    PedidoDetalleResponse pedidoDetalle = data.getParcelableExtra("KEY_ORDER_DETAIL");
                    if(pedidoDetalle != null) {
                        mPedidoDetalleResponse = pedidoDetalle;
                    }
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, unless hasPreviousAction
        // is set.
        if(!hasPreviousAction) {
            Pedido pedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
            if (pedido != null) {
                mPedido = pedido;
            }

            mRedirect = getIntent().getStringExtra("KEY_PEDIDO_ACTION");
            // The action is removed from the intent, so returning to this screen later does not
            // run the redirect again.
            getIntent().removeExtra("KEY_PEDIDO_ACTION");

            PedidoDetalleResponse currentPedidoDetalleResponse = getIntent().getParcelableExtra("KEY_ORDER_DETAIL");
            if (currentPedidoDetalleResponse == null) {
                // With no supplied detail, it loads only for a real id above zero; otherwise
                // nothing is drawn.
                if (mPedido != null && mPedido.getId() > 0) {
                    getPedidoDetalle(false);
                }
            }  else {
                // A supplied detail replaces mPedido and is drawn at once. Removing it from the
                // intent makes the next resume load fresh data from the server.
                mPedido = currentPedidoDetalleResponse.getPedido();
                showDetails(currentPedidoDetalleResponse);
                getIntent().removeExtra("KEY_ORDER_DETAIL");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open additional-info popup takes the first back press.
        if (mPopupWindowAdditionalInfo != null && mPopupWindowAdditionalInfo.isShowing()) {
            mPopupWindowAdditionalInfo.dismiss();
        } else {
            super.onBackPressed();
        }
    }

}
