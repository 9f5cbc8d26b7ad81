/*
 * Shows one cash-box movement received in the launching Intent and lets the user act on it: open
 * its order, return its client as a filter result, or start a payment of a chosen type in the
 * movement's currency. onCreate binds the views and reads two automatic-payment flags from the
 * extras. showDetails then fills the texts from the Movimiento, and showRecyclerResume builds a
 * balance strip from the cash boxes cached in PaymentController. getCajaMovimientos loads movement
 * lists 50 per page and either appends to mMovimientos or rebuilds the CajaAdapter through
 * showRecycler. Payment shortcuts can fire on their own one second after the details or a list are
 * shown.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.CajaAdapter;
import com.norlezo.deposito.adapter.DeliveryAdapter;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Caja;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.DeliveryCount;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Movimiento;
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.IconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ADMovimientoDetalleActivity extends ADBaseActivity implements View.OnClickListener {
    /**
     * True when the launcher passed a non-empty KEY_AUTO_NEW_CHECK_PAYMENT extra; it makes the
     * screen tap the check-payment icon by itself.
     */
    private boolean mIsAutomaticPaymentCheck;
    /**
     * Same as the check flag, but for KEY_AUTO_NEW_CASH_PAYMENT and the cash-payment icon.
     */
    private boolean mIsAutomaticPaymentCash;
    private TextView mTxtCajaNombre;
    private TextView mTxtFecha;
    private TextView mTxtTipoMovimiento;
    private TextView mTxtDetalle;
    private TextView mTxtMoneda;
    private TextView mTxtMonto;
    private TextView mTxtPedidoId;
    private TextView mTxtUsuario;
    private TextView mTxtCliente;
    private TextView mTxtSaldoNuevo;
    private ImageView mImgSearch;
    private IconTextView mIconCashPayment;
    private IconTextView mIconCheckPayment;
    private IconTextView mIconDepositPayment;
    private IconTextView mIconExpenseInvoicePayment;
    private IconTextView mIconExpenseNoInvoicePayment;
    private IconTextView mIconTransferencePayment;
    private Movimiento mMovimiento;
    /**
     * Currency code of the shown movement, set in showDetails and passed to every goToPayment call
     * in onClick. It stays null when no movement was received.
     */
    private String mActualCurrency;
    /**
     * Adapter of this screen instance; the append path notifies it.
     */
    private CajaAdapter mAdapter;
    private RecyclerView mRecyclerCajaResume;
    private DeliveryAdapter mAdapterResume;
    /**
     * Current page list. It is only set by showRecycler, so a non-empty value also means mAdapter
     * has been built, which the append path in getCajaMovimientos depends on.
     */
    private List<Movimiento> mMovimientos;
    private RelativeLayout mRelativeInfoFilter;
    /**
     * Total number of records the server reports for the current query, compared with the loaded
     * list size to decide whether the filter banner is shown.
     */
    private int mTotalCount;
    /**
     * Active movement filter sent with each page request. It is replaced by a fresh object on a
     * new filter and set to null when the close icon clears filtering.
     */
    private MovimientoFiltro mFilters;
    /**
     * Rows of the balance strip, appended in the fixed order cash, dollars, checks, rate. It is
     * never cleared, so a second call to showRecyclerResume would add four more rows.
     */
    private List<DeliveryCount> mResumeItem;
    private TextView mTxtNotas;
    private LinearLayout mLinearNotas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_movement_details);

        mTxtCajaNombre = (TextView) findViewById(R.id.txtCajaNombre);
        mTxtFecha = (TextView) findViewById(R.id.txtFecha);
        mTxtTipoMovimiento = (TextView) findViewById(R.id.txtTipoMovimiento);
        mTxtDetalle = (TextView) findViewById(R.id.txtDetalle);
        mTxtMoneda = (TextView) findViewById(R.id.txtMoneda);
        mTxtMonto = (TextView) findViewById(R.id.txtMonto);
        mTxtPedidoId = (TextView) findViewById(R.id.txtPedidoId);
        mTxtUsuario = (TextView) findViewById(R.id.txtUsuarioNombre);
        mTxtCliente = (TextView) findViewById(R.id.txtClienteNombre);
        mTxtSaldoNuevo = (TextView) findViewById(R.id.txtSaldoNuevo);
        mImgSearch = (ImageView) findViewById(R.id.imgSearch);

        mIconCashPayment = (IconTextView) findViewById(R.id.iconCash);
        mIconCheckPayment = (IconTextView) findViewById(R.id.iconCheck);
        mIconDepositPayment = (IconTextView) findViewById(R.id.iconDeposit);
        mIconExpenseInvoicePayment = (IconTextView) findViewById(R.id.iconWithInvoice);
        mIconExpenseNoInvoicePayment = (IconTextView) findViewById(R.id.iconWithoutInvoice);
        mIconTransferencePayment = (IconTextView) findViewById(R.id.iconTransference);
        mTxtNotas = findViewById(R.id.txtNotas);
        mLinearNotas = findViewById(R.id.linear_Notas);

        if(mIconCashPayment != null) mIconCashPayment.setOnClickListener(this);
        if(mIconCheckPayment != null) mIconCheckPayment.setOnClickListener(this);
        if(mIconDepositPayment != null) mIconDepositPayment.setOnClickListener(this);
        if(mIconExpenseInvoicePayment != null) mIconExpenseInvoicePayment.setOnClickListener(this);
        if(mIconExpenseNoInvoicePayment != null) mIconExpenseNoInvoicePayment.setOnClickListener(this);
        if(mIconTransferencePayment != null) mIconTransferencePayment.setOnClickListener(this);

        mRecyclerCajaResume = (RecyclerView) findViewById(R.id.recyclerCajaResume);
        mRelativeInfoFilter = (RelativeLayout) findViewById(R.id.relative_info);
        // The extras bundle must be present, because getExtras() is dereferenced directly. A
        // missing or empty string per StringHelper.isEmpty leaves the flag false.
        mIsAutomaticPaymentCheck = !StringHelper.isEmpty(getIntent().getExtras().getString("KEY_AUTO_NEW_CHECK_PAYMENT"));
        mIsAutomaticPaymentCash = !StringHelper.isEmpty(getIntent().getExtras().getString("KEY_AUTO_NEW_CASH_PAYMENT"));

        // The assignment inside the condition means details and the order link are set up only
        // when a movement parcelable was passed. Otherwise the views keep their layout defaults.
        if((mMovimiento = getIntent().getParcelableExtra("KEY_MOVIMIENTO_ID")) != null) {
            showDetails();

            // A non-empty order id must be numeric text, since Long.parseLong parses it. Only ids
            // above zero, for example "57", get a tap handler, while "0" leaves the field inert.
            if (!StringHelper.isEmpty(mMovimiento.getPedido_id()) && Long.parseLong(mMovimiento.getPedido_id()) > 0){
                mTxtPedidoId.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    Pedido pedido = new Pedido();
                    pedido.setId(Long.parseLong(mMovimiento.getPedido_id()));
                    bundle.putParcelable("KEY_PEDIDO_ID", pedido);
                    bundle.putString("KEY_PEDIDO_ACTION", "KEY_ACTION_PAYMENT");
                    // Opens the order in payment mode with REQUEST_PEDIDO_DETALLE.
                    IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
                });
            }
        }

        setupNavigationDrawer();
        mImgSearch.setOnClickListener(this);
        mTxtCliente.setOnClickListener(this);
        // The balance strip is built only when the layout for the current configuration contains
        // the recycler.
        if (mRecyclerCajaResume != null)  showRecyclerResume();
    }

    /**
     * Fills every detail view from mMovimiento and must run after onCreate has bound the views,
     * because mTxtMoneda, mTxtMonto and mTxtNotas are used without null checks.
     */
    private void showDetails(){
        showOrHide(mTxtCajaNombre, mMovimiento.getCaja_nombre());
        showOrHide(mTxtFecha, mMovimiento.getFecha());
        showOrHide(mTxtTipoMovimiento,mMovimiento.getTipo_movimiento());
        showOrHide(mTxtDetalle,mMovimiento.getDetalle());
        mTxtMoneda.setText(StringHelper.getCurrency(mMovimiento.getMoneda()));
        mActualCurrency = mMovimiento.getMoneda();
        showOrHide(mTxtMonto, StringHelper.formatAmount(mMovimiento.getMonto()));
        // The amount starts in the credit color and switches to the debit color only for a
        // parseable negative value. For example "-250.5" turns debit, while "" or non-numeric text
        // stays credit.
        mTxtMoneda.setTextColor(getResources().getColor(R.color.credit));
        mTxtMonto.setTextColor(getResources().getColor(R.color.credit));

        if(!StringHelper.isEmpty(mMovimiento.getMonto()) && StringHelper.isDouble(mMovimiento.getMonto()) && Double.parseDouble(mMovimiento.getMonto()) < 0) {
            mTxtMoneda.setTextColor(getResources().getColor(R.color.debit));
            mTxtMonto.setTextColor(getResources().getColor(R.color.debit));
        }

        if(!StringHelper.isEmpty(mMovimiento.getPedido_id()) && Long.parseLong(mMovimiento.getPedido_id()) > 0){
            showOrHide(mTxtPedidoId,""+ mMovimiento.getPedido_id());
        }

        // The display name sent with the movement wins. The user field is resolved through
        // getUsuarioNombreCompleto only when that name is empty, and with both empty the view
        // keeps its layout text.
        if(!StringHelper.isEmpty(mMovimiento.getUsuario_nombre())) {
            showOrHide(mTxtUsuario, mMovimiento.getUsuario_nombre());
        } else if(!StringHelper.isEmpty(mMovimiento.getUsuario())) {
            showOrHide(mTxtUsuario, getUsuarioNombreCompleto(mMovimiento.getUsuario()));
        }

        // getClientByCuit falls back to the raw CUIT when no client matches, so the search icon is
        // hidden only when the movement has no client value at all.
        showOrHide(mTxtCliente, getClientByCuit(mMovimiento.getCliente()));
        if(StringHelper.isEmpty(getClientByCuit(mMovimiento.getCliente())))
            setVisibilityIfExist(mImgSearch, View.GONE);
        showOrHide(mTxtSaldoNuevo, StringHelper.getCurrency(mMovimiento.getMoneda()) + StringHelper.formatAmount(mMovimiento.getSaldo_nuevo()));

        // Simulates a tap after 1000 ms so onClick routes to goToPayment as if the user had
        // pressed the icon. If both flags are set, both payment screens are requested.
        if (mIsAutomaticPaymentCheck) {
            new Handler().postDelayed(() -> mIconCheckPayment.callOnClick(), 1000);
        }
        if (mIsAutomaticPaymentCash) {
            new Handler().postDelayed(() -> mIconCashPayment.callOnClick(), 1000);
        }
        // Notes are made visible only when present; with empty notes the section keeps whatever
        // visibility the layout gives it.
        if(!StringHelper.isEmpty(mMovimiento.getNotas())){
            setVisibilityIfExist(mLinearNotas, View.VISIBLE);
            mTxtNotas.setText( mMovimiento.getNotas());
        }
    }

    /**
     * Shortens a balance for the strip. Values strictly above 1,000,000 are divided by a million,
     * every '.' is turned into ',' and "MM" is appended, so if comma2Decimals gives "2.50" for
     * 2,500,000 the result is "2,50MM". Any other value, including exactly 1,000,000 and
     * negatives, is formatted by formatAmount, cut at its first comma and prefixed with "$ ".
     */
    private String getBalance(Double saldo) {
        String saldoText;
        String formattedSaldo = "";

        if (saldo > 1000000) {
            saldoText = StringHelper.comma2Decimals(saldo / 1000000);
            saldoText = saldoText.replace(".", ",");
            formattedSaldo = saldoText + "MM";
        } else {
            saldoText = StringHelper.formatAmount(String.valueOf(saldo));
            String[] words = saldoText.split(",");
            saldoText = words[0];
            formattedSaldo = "$ " + saldoText;
        }
        return formattedSaldo;
    }

    /**
     * Reads the cached cash boxes without a network call. The first box supplies the cash and USD
     * balances and the second, when present, the check balance, which otherwise stays an empty
     * string. Nothing is shown when the cache is null or empty.
     */
    private void showRecyclerResume(){
        String saldoEfectivo = "";
        String saldoCheques = "";
        String cotizacionDolar = "";
        String saldoDolar = "";

        if(mResumeItem == null) mResumeItem = new ArrayList<>();
        CajasResponse resp = PaymentController.getInstance().getCajas();

        if(resp != null && resp.getCajas() != null && resp.getCajas().size() > 0) {
            mRecyclerCajaResume.setHasFixedSize(false);
            mRecyclerCajaResume.setVisibility(View.VISIBLE);

            StaggeredGridLayoutManager gridLayoutManager;
            // The orientation argument 1 is vertical and 0 horizontal, so a landscape tablet
            // stacks the four rows in one column while other devices lay them out in one scrolling
            // row.
            if (ResourcesHelper.isLandscapeTablet(this)) {
                gridLayoutManager = new StaggeredGridLayoutManager(1, 1);
            } else {
                gridLayoutManager = new StaggeredGridLayoutManager(1, 0);
            }

            mRecyclerCajaResume.setLayoutManager(gridLayoutManager);

            saldoEfectivo = getBalance(Double.valueOf(((Caja) resp.getCajas().get(0)).getSaldo()));
            saldoDolar = getBalance(Double.valueOf(((Caja) resp.getCajas().get(0)).getSaldo_usd()));
            if (resp.getCajas().size() > 1) saldoCheques = getBalance(Double.valueOf(((Caja) resp.getCajas().get(1)).getSaldo()));
            cotizacionDolar = StringHelper.applyAmountFormat(resp.getDolar());

            mResumeItem.add(new DeliveryCount("EFECTIVO", saldoEfectivo));
            mResumeItem.add(new DeliveryCount("DOLARES", saldoDolar));
            mResumeItem.add(new DeliveryCount("CHEQUES", saldoCheques));
            mResumeItem.add(new DeliveryCount("COTIZACION", cotizacionDolar));

            // The adapter's flag is true exactly when the horizontal layout above was chosen.
            boolean orientationLandscape = !ResourcesHelper.isLandscapeTablet(this);
            mAdapterResume = new DeliveryAdapter(mResumeItem, orientationLandscape, this);
            mAdapterResume.mCallBack = (deliveryCount, view) -> {
            };
            mRecyclerCajaResume.setAdapter(mAdapterResume);
        }
    }

    /**
     * Requests one page of movements. The offset is (current_page-1)*50, so page 1 starts at 0 and
     * page 3 at 100. isNewFilter discards the previous criteria, and the request is sent with the
     * current user and mFilters, which may be null.
     */
    private void getCajaMovimientos(boolean showPd, boolean isNewFilter, boolean isFilter, int current_page){
        if(showPd) showProgress();
        Integer start = (current_page-1)*50;
        if(isNewFilter) mFilters = new MovimientoFiltro();

        PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), mFilters, start, new SMResponse<CajaMovimientosResponse>() {

            @Override
            public void onSuccess(CajaMovimientosResponse response, int statusCode) {
                runOnUiThread(() -> {
                    ADMovimientoDetalleActivity.this.hideProgress();
                    mStopUserInteractions = false;

                    if (response != null) {
                        // An error the base class recognises sends the user to log in again, and
                        // the page is not applied.
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }

                        if (response.getMovimientos() != null ) {
                            if(response.getApi() != null && !StringHelper.isEmpty(response.getApi().getRecord_total())) {
                                mTotalCount = Integer.parseInt(response.getApi().getRecord_total());
                            }
                            // Later pages are appended to the existing list and the adapter is
                            // refreshed. A first page, or any page while nothing is loaded yet,
                            // replaces the list through showRecycler.
                            if(start > 0 && mMovimientos != null && mMovimientos.size() > 0) {
                                mMovimientos.addAll(response.getMovimientos());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                showRecycler(response.getMovimientos(), isNewFilter, isFilter);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    mStopUserInteractions = false;
                    ADMovimientoDetalleActivity.this.hideProgress();
                    // Offers a retry that repeats the same request with the progress indicator
                    // forced on, keeping the filter flags and page number.
                    DialogHelper.reintentar(ADMovimientoDetalleActivity.this,
                            v -> getCajaMovimientos(true, isNewFilter, isFilter, current_page));
                });
            }
        });
    }

    /**
     * Stores the page as the current list and builds a CajaAdapter whose item tap opens the
     * movement detail. With a new filter, mTotalCount is reset to this page's size, so the banner
     * stays hidden for that load.
     */
    private void showRecycler(List<Movimiento> movimientos, boolean isNewFilter, boolean isFilter) {
        if (isNewFilter) mTotalCount = movimientos.size();

        // The filter banner shows only for a filtered query that returned fewer rows than the
        // server total, for example 50 loaded of 120. Unfiltered or complete results hide it.
        if (mFilters != null && isFilter && (movimientos.size() < mTotalCount)) {
            mRelativeInfoFilter.setVisibility(View.VISIBLE);
        } else {
            mRelativeInfoFilter.setVisibility(View.GONE);
        }
        this.mMovimientos = movimientos;
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mAdapter = new CajaAdapter(mMovimientos, this);
        mAdapter.mCallBack = (movimiento, view) -> {
            // Handle click on column item
            if(movimiento != null){
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_MOVIMIENTO_ID", movimiento);
                // Opens another instance of this screen for the tapped movement, with
                // REQUEST_CAJA_DETALLE.
                IntentHelper.goToMovimientoDetalleWithResult(ADMovimientoDetalleActivity.this, bundle, Constantes.REQUEST_CAJA_DETALLE);
            }
        };

        // Each list rebuild schedules the automatic payment taps again, 1000 ms later, just as
        // showDetails does.
        if (mIsAutomaticPaymentCheck){
            new Handler().postDelayed(() -> mIconCheckPayment.callOnClick(), 1000);
        }
        if (mIsAutomaticPaymentCash){
            new Handler().postDelayed(() -> mIconCashPayment.callOnClick(),1000);
        }
    }

    /**
     * Linear search of the client list held by OrderController for an exact CUIT match, where the
     * first match wins and its full name is returned. An empty CUIT or no match returns the input
     * unchanged.
     */
    private String getClientByCuit(String cuit){
        String client = cuit;
        if(StringHelper.isEmpty(cuit)) return client;

        for(Cliente cliente: OrderController.getInstance().getmClientes()){
            if(!StringHelper.isEmpty(cliente.getCuit()) && cliente.getCuit().compareTo(cuit) == 0) {
                client = cliente.getNombre_completo();
                break;
            }
        }
        return client;
    }

    /**
     * Only sets the text. It never changes visibility, so views keep their layout visibility
     * whatever the value.
     */
    @Override
    public void showOrHide(TextView textView, String text) {
        textView.setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // Each payment icon maps to a fixed payment-type string handed to goToPayment together
            // with the movement's currency.
            case R.id.iconCash:
                goToPayment("Pago", mActualCurrency);
                break;

            case R.id.iconCheck:
                goToPayment("PagoCheque", mActualCurrency);
                break;

            case R.id.iconDeposit:
                goToPayment("Deposito", mActualCurrency);
                break;

            case R.id.iconTransference:
                goToPayment("Transferencia", mActualCurrency);
                break;

            case R.id.iconWithInvoice:
                goToPayment("Factura", mActualCurrency);
                break;

            case R.id.iconWithoutInvoice:
                goToPayment("SinFactura", mActualCurrency);
                break;

            // Clears filtering. The filter becomes null, the banner is hidden, the stored filter
            // is removed through removeFilterCaja, and page 1 is reloaded without creating a new
            // filter, so the request carries a null filter.
            case R.id.imgClose:
                mFilters = null;
                mRelativeInfoFilter.setVisibility(View.GONE);
                removeFilterCaja();
                getCajaMovimientos(true, false,false, 1);
                break;

            case R.id.imgSearch:
                getClienteByCuit(mMovimiento.getCliente());
                break;

            case R.id.txtClienteNombre:
                // A client value is returned only when it is exactly 11 characters after trimming
                // and parses as a long, for example "20123456789". Otherwise no result is set, but
                // the screen still closes.
                if (mMovimiento != null && !StringHelper.isEmpty(mMovimiento.getCliente()) && mMovimiento.getCliente().trim().length() == 11 && StringHelper.isLong(mMovimiento.getCliente().trim())){
                    String cliente = mMovimiento.getCliente();
                    Filter resultFilter = new Filter();
                    resultFilter.setCuit(cliente.trim());
                    Intent returnIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // The caller gets the resolved client name, or the raw CUIT when no client
                    // matches, together with a Filter holding the trimmed CUIT.
                    bundle.putString("KEY_CLIENTE", StringHelper.getValue(getClientByCuit(mMovimiento.getCliente())));
                    bundle.putParcelable("KEY_FILTER_RESULT", resultFilter);
                    returnIntent.putExtras(bundle);
                    setResult(Activity.RESULT_OK,returnIntent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Passes index 3 to setItemDefaultSelected on every resume, including returns from the
        // payment, order and nested movement screens opened here.
        setItemDefaultSelected(3);
    }
}
