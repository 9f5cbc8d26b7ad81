/*
 * Renders an order's detail screen from a PedidoDetalleResponse and sends taps on its indicator
 * icons to the payments and documents screens. onCreate binds the views, most of which may be
 * absent from a given layout, and hides the notes title, order-notes row and amounts block at the
 * start. showDetails stores the order, payments and client in fields and writes the text views. It
 * then calls setIconIndicators, the showRecycler hook, showRecyclerIconTypes and hideProgressInit
 * in that order. goToPayments and goToDocuments read those same fields, so they carry order data
 * only after showDetails has run, and onResume replays showDetails from the stored response.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.IconTypeOrderAdapter;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Delivery;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class ADBaseDetailImageActivity extends ADBaseActivity implements View.OnClickListener {
    /**
     * mPedido is the order taken from the response in showDetails; the indicators, icon grid,
     * client tap and both navigation methods all read it.
     */
    public Remito mRemito;
    public Pedido mPedido;
    /**
     * Assigned from the same getPedido() call as mPedido, so after showDetails both fields point
     * at one object.
     */
    public Pedido mPedidoDetalle;
    public PedidoDetalleResponse mPedidoDetalleResponse;
    /**
     * Stays null until a response arrives with at least one payment; goToPayments leaves
     * KEY_PAYMENT out of the bundle while it is null.
     */
    public List<Pago> mPagos;
    /**
     * Assigned only when the response carries a client; otherwise it keeps its earlier value,
     * which is null before any such response.
     */
    private Cliente mCliente;
    /**
     * Not assigned in this class; the photo indicator and goToPayments only read it and handle
     * null.
     */
    public List<Delivery> mDeliveries;
    public ImageView mImgBarcodeIndicatorBig;
    public ImageView mImgPrintIndicatorBig;
    public ImageView mImgDocumentIndicatorBig;
    public ImageView mImgCardIndicatorBig;
    public ImageView mImgPhotoIndicatorBig;
    public ImageView mImgNotesIndicatorBig;
    public ImageView mImgTruckIndicatorBig;
    public ImageView mImgCheckIndicatorBig;
    private TextView mTxtTipoCuenta;
    private TextView mTxtCliente;
    private TextView mTxtPedidoNro;
    private TextView mTxtMonto;
    private TextView mTxtVendedor;
    private RelativeLayout mRelativeTotal;
    private RelativeLayout mRelativePayments;
    private RelativeLayout mRelativePedido;
    private RelativeLayout mRelativePendings;
    private RelativeLayout mRelativeIncobrable;
    public RecyclerView mRecyclerImgTypes;
    private RelativeLayout mRelativeContainerMaster;
    private LinearLayout mLinearCashAmount;
    private LinearLayout mLinearFechaEntregado;
    /**
     * Replaced by a new adapter on each showRecyclerIconTypes pass.
     */
    private IconTypeOrderAdapter mIconTypeAdapter;
    private LinearLayout mLinearAmounts;
    private LinearLayout mLinearOrderNotes;

    private TextView mTxtTotalPayment;
    private TextView mTxtRegisteredPayments;
    private TextView mTxtPendingPayments;
    private RelativeLayout mRelativeContainer;
    private TextView mTxtFecha;
    private TextView mTxtFechaConfirmado;
    private TextView mTxtFechaEntregado;
    private TextView mTxtFormaPago;
    private TextView mTxtFormaEntrega;
    private TextView mTxtUsdCotizacion;
    private TextView mTxtNotas;
    private TextView mTxtOrderNotes;
    private TextView mTxtTitleNotes;
    private TextView mTxtIncobrable;

    public ImageView mImgMuestras;
    public ImageView mImgVerticales;
    public ImageView mImgHerrajes;
    public ImageView mImgTelas;
    public ImageView mImgDevolucion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null when the current layout has no view with that id, which is why
        // most later uses of these fields are wrapped in null checks.
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPedidoNro = findViewById(R.id.txtPedidoNro);
        mTxtMonto = findViewById(R.id.txtMonto);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mRelativeTotal = findViewById(R.id.relativeTotal);
        mRelativePayments = findViewById(R.id.relativePayments);
        mRelativePendings = findViewById(R.id.relativePendings);
        mImgBarcodeIndicatorBig = findViewById(R.id.imgBarcodeIndicatorBig);
        mImgPrintIndicatorBig = findViewById(R.id.imgPrintIndicatorBig);
        mImgDocumentIndicatorBig = findViewById(R.id.imgDocumentIndicatorBig);
        mImgCardIndicatorBig = findViewById(R.id.imgCardIndicatorBig);
        mImgTruckIndicatorBig = findViewById(R.id.imgTruckIndicatorBig);
        mImgPhotoIndicatorBig = findViewById(R.id.imgPhotoIndicatorBig);
        mImgCheckIndicatorBig = findViewById(R.id.imgCheckIndicatorBig);
        mImgNotesIndicatorBig = findViewById(R.id.imgNotesIndicatorBig);
        mTxtTotalPayment = findViewById(R.id.txtTotalPayment);
        mTxtRegisteredPayments = findViewById(R.id.txtRegisteredPayments);
        mTxtPendingPayments = findViewById(R.id.txtPendingPayments);
        mRelativeContainer = findViewById(R.id.relativeContainer);
        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtFormaPago = findViewById(R.id.txtFormaPago);
        mTxtTipoCuenta = findViewById(R.id.txtTipoCuenta);
        mTxtFormaEntrega = findViewById(R.id.txtFormaEntrega);
        mTxtNotas = findViewById(R.id.txtNotas);
        mLinearFechaEntregado = findViewById(R.id.linear_fecha_Entregado);
        mTxtOrderNotes = findViewById(R.id.txtOrderNotes);
        mRelativeIncobrable = findViewById(R.id.relative_Incobrable);
        mRelativeContainerMaster = findViewById(R.id.relativeContainerMaster);
        mLinearCashAmount = findViewById(R.id.linear_cash_amount);
        mTxtIncobrable = findViewById(R.id.txt_Incobrable);
        mTxtFechaConfirmado = findViewById(R.id.txtFechaConfirmado);
        mTxtFechaEntregado = findViewById(R.id.txtFechaEntregado);
        mRecyclerImgTypes = findViewById(R.id.recyclerImgTypes);
        mLinearAmounts = findViewById(R.id.linearAmounts);
        mTxtTitleNotes = findViewById(R.id.notasTitle);
        // The notes title, order-notes row and amounts block start hidden; showDetails makes the
        // order-notes entry visible only when the order has warehouse notes.
        if (mTxtTitleNotes != null) {
            mTxtTitleNotes.setVisibility(View.GONE);
        }
        mLinearOrderNotes = findViewById(R.id.linear_order_notes);
        if (mLinearOrderNotes != null) {
            mLinearOrderNotes.setVisibility(View.GONE);
        }
        if (mLinearAmounts != null) {
            mLinearAmounts.setVisibility(View.GONE);
        }
        mTxtUsdCotizacion = findViewById(R.id.txtUsdCotizacion);
        mImgMuestras = findViewById(R.id.imgMuestras);
        mImgVerticales = findViewById(R.id.imgVerticales);
        mImgHerrajes = findViewById(R.id.imgHerrajes);
        mImgTelas = findViewById(R.id.imgTelas);
        mImgDevolucion = findViewById(R.id.imgDevolucion);

        // The activity itself is registered as the click listener here, so its onClick decides
        // what each of these views does.
        setListenerIfExists(mRelativePedido, this);
        setListenerIfExists(mTxtOrderNotes, this);
        setListenerIfExists(mRelativeTotal, this);
        setListenerIfExists(mRelativePayments, this);
        setListenerIfExists(mRelativePendings, this);
        setListenerIfExists(mImgBarcodeIndicatorBig, this);
        setListenerIfExists(mImgPrintIndicatorBig, this);
        setListenerIfExists(mImgTruckIndicatorBig, this);
        setListenerIfExists(mImgCardIndicatorBig, this);
        setListenerIfExists(mImgCheckIndicatorBig, this);
        setListenerIfExists(mImgPhotoIndicatorBig, this);
        setListenerIfExists(mImgNotesIndicatorBig, this);

        // These two icons are used without a null check, so any layout used with this activity
        // must contain both ids. The lambda set on the card icon replaces the activity listener
        // attached just above, so card taps go to goToPayments(false) rather than to onClick.
        mImgDocumentIndicatorBig.setOnClickListener(view -> runOnUiThread(() -> goToDocuments(false)));

        mImgCardIndicatorBig.setOnClickListener(view -> runOnUiThread(() -> goToPayments(false)));
    }

    /**
     * Packs the order, client, payments and delivery list into a bundle for the payment screen;
     * isGoResult chooses between a plain start and a start for a result.
     */
    public void goToPayments(boolean isGoResult) {
        Bundle bundle = new Bundle();
        // The lists are copied into new ArrayLists because Bundle.putParcelableArrayList takes an
        // ArrayList; a null list simply leaves its key out of the bundle.
        if (mPagos != null) {
            bundle.putParcelableArrayList("KEY_PAYMENT", new ArrayList<>(mPagos));
        }
        if (mDeliveries != null) {
            bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(mDeliveries));
        }
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        bundle.putParcelable("KEY_CLIENTE", mCliente);
        if (isGoResult) {
            IntentHelper.goToPayment(this, isGoResult, bundle);
        } else {
            // When isGoResult is false, the screen is started for a result with
            // REQUEST_PEDIDO_DETALLE. The result handling must use the same code.
            IntentHelper.goToPaymentWithResult(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
        }
    }

    /**
     * Sends only the order to the invoices screen and passes isGoResult straight through to
     * IntentHelper.
     */
    public void goToDocuments(boolean isGoResult) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
        IntentHelper.goToInvoicesWithParams(this, isGoResult, bundle);
    }

    /**
     * Copies the response into the fields and fills every bound view from it. The order is
     * dereferenced right away, so the response must carry one. Calling it again with a later
     * response rewrites texts, but a visibility set to VISIBLE here is never set back to GONE.
     */
    private void showDetails(PedidoDetalleResponse pedidoDetalleResponse) {
        mPedido = pedidoDetalleResponse.getPedido();
        mPedido.setClienteIncobrableMapper(pedidoDetalleResponse.getCliente());
        mPedidoDetalleResponse = pedidoDetalleResponse;

        // show the order notes entry when the order has warehouse notes
        if (mPedido != null && mPedido.getDeposito_notas() != null && !StringHelper.isEmpty(mPedido.getDeposito_notas())) {
            if (mTxtOrderNotes != null) {
                mTxtOrderNotes.setVisibility(View.VISIBLE);
            }
        }

        // An absent or empty payment list leaves the previous mPagos untouched.
        if (pedidoDetalleResponse.getPedido_pagos() != null && pedidoDetalleResponse.getPedido_pagos().size() > 0) {
            // Payments replace any list already held.
            mPagos = new ArrayList<>(pedidoDetalleResponse.getPedido_pagos());
        }

        // The client name shown follows this priority: the full name found by looking up the
        // response client's CUIT, then the order's razon_social, then the order's own client
        // string. When the response has a client, its short name is also written into the order.
        if (mTxtCliente != null) {
            if (pedidoDetalleResponse.getCliente() != null) {
                mCliente = pedidoDetalleResponse.getCliente();
                pedidoDetalleResponse.getPedido().setCliente(StringHelper.getValue(mCliente.getNombre()));
                // The result of getClienteByCuit is dereferenced without a check, so it must
                // return a client for this CUIT.
                Cliente cliente = getClienteByCuit(mCliente.getCuit());

                mTxtCliente.setText(StringHelper.getValue(cliente.getNombre_completo()));

            } else if (!StringHelper.isEmpty(mPedido.getRazon_social())) {
                mTxtCliente.setText(StringHelper.getValue(mPedido.getRazon_social()));
            } else if (!StringHelper.isEmpty(mPedido.getCliente())) {
                mTxtCliente.setText(StringHelper.getValue(mPedido.getCliente()));
            }
            // The listener reads mPedido when tapped, not when attached, so it uses whichever
            // order the latest showDetails stored.
            mTxtCliente.setOnClickListener(view -> showClientDetailByCuit(mPedido.getCuit(), true));
        }

        // Seller name fallback: the order's vendedor_nombre, then the response seller's nombre;
        // the order is updated only when some non-empty name was found.
        String vendedor_nombre = mPedido.getVendedor_nombre();

        if (StringHelper.isEmpty(vendedor_nombre)) {
            if (pedidoDetalleResponse.getVendedor() != null) {
                vendedor_nombre = pedidoDetalleResponse.getVendedor().getNombre();
            }
        }

        if (StringHelper.isEmpty(vendedor_nombre)) {
            if (pedidoDetalleResponse.getPedido() != null) {
                vendedor_nombre = pedidoDetalleResponse.getPedido().getVendedor_nombre();
            }
        }

        if (!StringHelper.isEmpty(vendedor_nombre)) {
            pedidoDetalleResponse.getPedido().setVendedor_nombre(vendedor_nombre);
        }

        if (pedidoDetalleResponse.getPedido() != null) {
            mPedidoDetalle = pedidoDetalleResponse.getPedido();
            // For an order id of 1234 the number field shows "1234".
            setTextIfExist(mTxtPedidoNro, StringHelper.getValue(String.valueOf(mPedidoDetalle.getId())) + "");

            // The tap target is the container, but it is only wired when the order-number view
            // also exists in this layout.
            if (mTxtPedidoNro != null && mRelativeContainer != null) {
                mRelativeContainer.setOnClickListener(view -> showAdditionalInfo(mPedidoDetalle, mRelativeContainer));
            }

            if (mTxtMonto != null) {

                // The USD total prefers precio_total_usd, formatted by StringHelper, and otherwise
                // falls back to total_usd shown as stored. A value such as "-150.5" parses below
                // zero and turns the text red. A value that cannot be parsed throws, the empty
                // catch swallows it, and the text keeps its current color.
                if (!StringHelper.isEmpty(mPedidoDetalle.getPrecio_total_usd())) {
                    mTxtMonto.setText("USD " + StringHelper.formatAmount(mPedidoDetalle.getPrecio_total_usd()));
                    try {
                        if (Double.parseDouble(mPedidoDetalle.getPrecio_total_usd()) < 0) {
                            mTxtMonto.setTextColor(getResources().getColor(R.color.red));
                        }
                    } catch (Exception e) {
                    }
                } else if (!StringHelper.isEmpty(mPedido.getTotal_usd())) {
                    mTxtMonto.setText("USD " + mPedido.getTotal_usd());
                    try {
                        if (Double.parseDouble(mPedido.getTotal_usd()) < 0) {
                            mTxtMonto.setTextColor(getResources().getColor(R.color.red));
                        }
                    } catch (Exception e) {
                    }
                }
            }

            if (mTxtFecha != null) {
                mTxtFecha.setText(mPedidoDetalle.getFecha());
            }

            if (mTxtFechaConfirmado != null) {

                // An empty dollar date shows as "N/C".
                if (!StringHelper.isEmpty(mPedidoDetalle.getFecha_dolar())) {
                    mTxtFechaConfirmado.setText(mPedidoDetalle.getFecha_dolar());
                } else {
                    mTxtFechaConfirmado.setText("N/C");
                }

            }
            if (mTxtFechaEntregado != null) {

                // "0000-00-00" marks an order not yet delivered and is shown as "N/E". compareTo
                // is called on the stored date, so it must not be null.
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
                // The account type's text color is chosen by setTextColor from the
                // KEY_ACCOUNT_TYPE key.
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

            // The seller's user name from the response takes priority; otherwise the order's own
            // seller field is used when it is not empty.
            if (mTxtVendedor != null) {
                if (pedidoDetalleResponse.getVendedor() != null) {
                    mTxtVendedor.setText(StringHelper.getValue(pedidoDetalleResponse.getVendedor().getUsuario()));
                } else if (!StringHelper.isEmpty(mPedido.getVendedor())) {
                    mTxtVendedor.setText(StringHelper.getValue(mPedido.getVendedor()));
                }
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

            // This runs after the delivery-date text above, so when pedido_entregado is "1" it
            // reveals the date row and overwrites the text with the raw stored date, replacing any
            // "N/E".
            if (mRelativeContainer != null && mTxtFechaEntregado != null) {
                if (mPedidoDetalle.getPedido_entregado().compareTo("1") == 0) {
                    setVisibilityIfExist(mLinearFechaEntregado, View.VISIBLE);
                    mTxtFechaEntregado.setText(mPedidoDetalle.getFecha_entregado());
                }
            }
        }

        // These four calls come after all fields are set, because the indicator and icon methods
        // read mPedido, mPedidoDetalleResponse and mDeliveries.
        setIconIndicators(pedidoDetalleResponse.getPedido());
        showRecycler(pedidoDetalleResponse.getPedido_productos());
        showRecyclerIconTypes();
        hideProgressInit();

    }

    /**
     * An order counts as uncollectible when any one of three flags is set: the client flag, the
     * order flag, or the string field incobrable equal to "1". compareTo is called on that string,
     * so it must not be null.
     */
    @Override
    public boolean isIncobrable(Pedido pedido) {
        return pedido.getCliente_incobrable() == 1 || pedido.getPedido_incobrable() == 1 || (pedido.getIncobrable().compareTo("1") == 0);
    }

    /**
     * Each indicator shows a white icon on a colored background when its flag is 1, and the dark
     * icon on a white background otherwise.
     */
    private void setIconIndicators(Pedido pedido) {


        if (pedido != null) {

            //** comprueba si es incobrable el pedido o su cliente

            boolean isIncobrable = isIncobrable(mPedido);


            // The check uses mPedido while the rest of this method uses the argument; when called
            // from showDetails both are the same object.
            if (isIncobrable) {
                setVisibilityIfExist(mRelativeIncobrable, View.VISIBLE);

                // The order-specific label replaces the layout's text only when the order itself
                // is flagged; a client-only flag keeps the layout's default text.
                if (mPedido.getPedido_incobrable() == 1) {
                    mTxtIncobrable.setText(R.string.item_pedido_incobrable);
                }
                if (mRelativeContainerMaster != null) {
                    mRelativeContainerMaster.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                }
                if (mLinearCashAmount != null) {
                    mLinearCashAmount.setBackgroundColor(getResources().getColor(R.color.Uncollectible));
                }

                // In the uncollectible case the barcode and truck icons are disabled and the
                // backgrounds are tinted. Nothing in this method re-enables them or restores the
                // backgrounds on a later pass.
                if (mImgBarcodeIndicatorBig != null) {
                    mImgBarcodeIndicatorBig.setEnabled(false);
                }
                if (mImgTruckIndicatorBig != null) {
                    mImgTruckIndicatorBig.setEnabled(false);
                }
            }

            if (mImgCheckIndicatorBig != null) {
                if (pedido.getConfirmado() == 1) {
                    ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_white_big, getResources().getDrawable(R.drawable.check_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgCheckIndicatorBig, R.drawable.ic_check_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }
            }

            if (mImgBarcodeIndicatorBig != null) {
                if (pedido.getArmado() == 1) {
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig, R.drawable.ic_barcode_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgBarcodeIndicatorBig, R.drawable.ic_barcode_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }
            }

            if (mImgPrintIndicatorBig != null) {
                if (pedido.getImpreso() == 1) {
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig, R.drawable.ic_print_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgPrintIndicatorBig, R.drawable.ic_print_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }
            }

            if (mImgTruckIndicatorBig != null) {
                if (pedido.getEntregado() == 1) {
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig, R.drawable.ic_truck_indicator_white_big, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgTruckIndicatorBig, R.drawable.ic_truck_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }

            }

            // The photo indicator depends on mDeliveries, which is not set here, so it reflects
            // whatever list is held when this runs.
            if (mImgPhotoIndicatorBig != null) {
                if (mDeliveries != null && mDeliveries.size() > 0) {
                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig, R.drawable.ic_camera_white_big, getResources().getDrawable(R.drawable.camera_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgPhotoIndicatorBig, R.drawable.ic_camera_big, getResources().getDrawable(R.drawable.white_background), this);
                }
            }

            if (mImgDocumentIndicatorBig != null) {

                if (pedido.getFacturado() == 1) {
                    ResourcesHelper.changeImage(mImgDocumentIndicatorBig, R.drawable.ic_document_indicator_white_big, getResources().getDrawable(R.drawable.document_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgDocumentIndicatorBig, R.drawable.ic_document_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }
            }

            if (mImgCardIndicatorBig != null) {
                if (pedido.getPagado() == 1) {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_white_big, getResources().getDrawable(R.drawable.card_indicator_background), this);
                } else {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }

                // Verification is checked after payment and repaints the same icon, so a verified
                // order always shows the check background whatever its paid flag is.
                if (pedido.getVerificado() == 1) {
                    ResourcesHelper.changeImage(mImgCardIndicatorBig, R.drawable.ic_card_indicator_white_big, getResources().getDrawable(R.drawable.check_indicator_background), this);
                }
            }

            if (mImgNotesIndicatorBig != null) {

                // When there are notes, a single note with a non-empty alerta is enough to select
                // the camera-colored background; notes without alerts use the truck background.
                if (mPedidoDetalleResponse != null && mPedidoDetalleResponse.getNotas() != null && mPedidoDetalleResponse.getNotas().size() > 0) {

                    boolean notasAlert = false;
                    for (Nota nota : mPedidoDetalleResponse.getNotas()) {
                        if (!StringHelper.isEmpty(nota.getAlerta())) {
                            notasAlert = true;
                            break;
                        }
                    }

                    if (notasAlert) {
                        ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_white, getResources().getDrawable(R.drawable.camera_indicator_background), this);
                    } else {
                        ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_white, getResources().getDrawable(R.drawable.truck_indicator_background), this);
                    }
                } else {
                    ResourcesHelper.changeImage(mImgNotesIndicatorBig, R.drawable.ic_notes_indicator_big, getResources().getDrawable(R.drawable.white_background), this);
                }
            }
        }
    }

    /**
     * Builds the grid of order-type icons from ResourcesHelper.getImgTypeByOrder for mPedido.
     */
    private void showRecyclerIconTypes() {
        if (mRecyclerImgTypes != null) {
            mRecyclerImgTypes.setHasFixedSize(true);
            // One type gives a single column and two or more give two columns; for example, three
            // types lay out as two rows over two columns.
            int spanSize = 1;
            if (ResourcesHelper.getImgTypeByOrder(getApplicationContext(), mPedido).size() > 1) {
                spanSize = 2;
            }

            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), spanSize);
            // Reverse layout places the adapter's first item at the bottom of the grid.
            mLayoutManager.setReverseLayout(true);
            mRecyclerImgTypes.setLayoutManager(mLayoutManager);
            mIconTypeAdapter = new IconTypeOrderAdapter(ResourcesHelper.getImgTypeByOrder(getApplicationContext(), mPedido), this);
            mRecyclerImgTypes.setAdapter(mIconTypeAdapter);
            // An empty callback is set here, so taps on type icons do nothing.
            mIconTypeAdapter.mCallBack = (item, txtView) -> {
            };
        }
    }

    /**
     * Empty hooks; showDetails calls the list overload with the response's products, so subclasses
     * override it to show them.
     */
    protected void showRecycler() {
    }

    protected void showRecycler(List<Producto> list) {
    }

    /**
     * Shows each category icon whose order field equals the string "1". It only ever sets VISIBLE,
     * so an icon that is already showing stays visible. Each field is compared with compareTo, so
     * none of them may be null.
     */
    public void showIconOrder() {
        if (mPedido.getMuestras().compareTo("1") == 0) {
            setVisibilityIfExist(mImgMuestras, View.VISIBLE);
        }
        if (mPedido.getVerticales().compareTo("1") == 0) {
            setVisibilityIfExist(mImgVerticales, View.VISIBLE);
        }
        if (mPedido.getHerrajes().compareTo("1") == 0) {
            setVisibilityIfExist(mImgHerrajes, View.VISIBLE);
        }
        if (mPedido.getTelas().compareTo("1") == 0) {
            setVisibilityIfExist(mImgTelas, View.VISIBLE);
        }
        if (mPedido.getDevolucion().compareTo("1") == 0) {
            setVisibilityIfExist(mImgDevolucion, View.VISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Renders again from the cached response when returning to the screen. Before the first
        // response arrives this does nothing. Each pass replaces mPagos with the response's
        // payments.
        if (mPedidoDetalleResponse != null) {
            showDetails(mPedidoDetalleResponse);
        }
    }


}
