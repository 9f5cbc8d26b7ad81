/*
 * Shows the invoices (facturas), delivery notes (remitos) and receipts (recibos) of one order
 * taken from the launching intent, fetching each list with its own asynchronous request keyed by
 * the order id. Every request callback moves to the UI thread, hides the progress indicator, calls
 * reLogin when the response reports an error, and otherwise shows that list's empty placeholder or
 * fills its RecyclerView with a fresh adapter. Tapping a row opens a PDF viewer or a detail
 * screen, and the add icons open creation screens. onActivityResult either refetches a list or
 * patches the one in memory.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.InvoiceAdapter;
import com.norlezo.deposito.adapter.ReciboAdapter;
import com.norlezo.deposito.adapter.RemitoAdapter;
import com.norlezo.deposito.api.response.FacturasResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Factura;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ADInvoiceActivity extends ADBaseDetailActivity implements View.OnClickListener {

    private RecyclerView mRecyclerInvoices;
    private RecyclerView mRecyclerRemitos;
    private InvoiceAdapter mInvoiceAdapter;
    private RemitoAdapter mRemitoAdapter;
    private ReciboAdapter mReciboAdapter;
    /**
     * Set only by a successful getFacturas response, just before showRecycler builds the invoice
     * adapter from it.
     */
    private List<Factura> mFacturas;
    private RelativeLayout mRelativeDetails;
    private Pedido mPedido;
    private ProgressBar mProgress;
    private RelativeLayout mRelativeEmptyInvoices;
    private RelativeLayout mRelativeEmptyRemitos;
    private RelativeLayout mRelativeEmptyRecibos;
    private RecyclerView mRecyclerRecibos;
    private AppCompatImageView mImgAddRemito;
    private AppCompatImageView mImgAddRecibo;
    /**
     * Filled by getRemitos and scanned in onActivityResult to swap in an edited remito.
     */
    private List<Remito> mRemitos;
    /**
     * Filled by getRecibos, and also grown in onActivityResult when a new receipt comes back.
     */
    private List<Recibo> mRecibos;
    private ImageView mImgDocumentIndicatorBig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invoice);
        setOrientation();
        // The order is read before super.onCreate runs, so it is already set for anything the base
        // class does during creation; every request below uses its id.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        super.onCreate(savedInstanceState);

        mRecyclerInvoices = findViewById(R.id.recyclerInvoices);
        mRecyclerRemitos = findViewById(R.id.recyclerRemitos);
        mRelativeEmptyInvoices = findViewById(R.id.relativeEmptyInvoices);
        mRelativeEmptyRemitos = findViewById(R.id.relativeEmptyRemitos);
        mRelativeEmptyRecibos = findViewById(R.id.relativeEmptyRecibos);
        mRecyclerRecibos = findViewById(R.id.recyclerRecibos);
        mImgAddRemito = findViewById(R.id.imgAddRemito);
        mImgAddRecibo = findViewById(R.id.imgAddRecibo);
        mImgDocumentIndicatorBig = findViewById(R.id.imgDocumentIndicatorBig);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mProgress = findViewById(R.id.progressBar);
        // mFrameInit is declared in the base class and assigned here from this layout.
        mFrameInit = findViewById(R.id.frame_init);

        mImgCheckIndicatorBig.setOnClickListener(this);
        mImgCardIndicatorBig.setOnClickListener(this);
        mImgAddRemito.setOnClickListener(this);
        mImgAddRecibo.setOnClickListener(this);
        // Removes any click listener from the document indicator, so taps on it trigger nothing
        // here.
        mImgDocumentIndicatorBig.setOnClickListener(null);

        // The progress indicator is shown once, but each of the three callbacks calls
        // hideProgress, so whichever request finishes first hides it.
        showProgressInit();
        checkIfShouldAddDocuments();
        setupNavigationDrawer();

        // The three requests run independently and may complete in any order; each one only
        // touches its own list, adapter and placeholder.
        getFacturas();
        getRemitos();
        getRecibos();
    }

    /**
     * When isIncobrable is true for the order, both add icons are hidden, so no new remito or
     * recibo can be started from this screen.
     */
    private void checkIfShouldAddDocuments() {
        if(isIncobrable(mPedido)) {
            mImgAddRecibo.setVisibility(View.GONE);
            mImgAddRemito.setVisibility(View.GONE);
        }
    }

    /**
     * The callback runs off the UI thread, so all view work is posted with runOnUiThread. A null
     * response only hides the progress indicator. A failure shows a retry dialog whose button
     * issues the same request again with a new callback.
     */
    private void getFacturas() {
        PaymentController.getInstance().onGetFacturas(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<FacturasResponse>() {
            @Override
            public void onSuccess(final FacturasResponse response, int statusCode) {
                runOnUiThread((() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            // A missing or empty list shows the placeholder instead of the
                            // RecyclerView, and mFacturas keeps its previous value.
                            if (response == null || response.getFacturas() == null || response.getFacturas().size() == 0) {
                                showNoInvoices();
                            } else {
                                // The list is replaced as a whole, and showRecycler builds a new
                                // adapter from it.
                                mFacturas = response.getFacturas();
                                showRecycler();
                            }
                        }
                    }
                }));
            }

            @Override
            public void onFailure(final IOException exception, int statusCode) {
                runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADInvoiceActivity.this, view -> {
                            getFacturas();
                        });
                });
            }
        });
    }

    /**
     * Same shape as getFacturas. It also runs again after a REQUEST_REMITO result, which rebuilds
     * the remito adapter with the reloaded list.
     */
    private void getRemitos() {
        PaymentController.getInstance().onGetRemitos(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(final RemitosResponse response, int statusCode) {
                runOnUiThread((() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response.getRemitos() == null || response.getRemitos().size() == 0) {
                                showNoRemitos();
                            } else {
                                mRemitos = response.getRemitos();
                                showRemitosRecycler();
                            }
                        }
                    }
                }));
            }

            @Override
            public void onFailure(final IOException exception, int statusCode) {
                runOnUiThread((() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADInvoiceActivity.this, view -> {
                        getRemitos();
                    });
                }));
            }
        });
    }

    /**
     * The receipts request is typed as RemitosResponse, and the receipts are read through its
     * getRecibos accessor. It also runs again after a REQUEST_RECIBO_DETALLE result.
     */
    private void getRecibos() {
        PaymentController.getInstance().onGetPedidoRecibos(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(final RemitosResponse response, int statusCode) {
                runOnUiThread((() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            if (response == null || response.getRecibos() == null || response.getRecibos().size() == 0) {
                                showNoRecibos();
                            } else {
                                mRecibos = response.getRecibos();
                                showRecibosRecycler();
                            }
                        }
                    }
                }));
            }

            @Override
            public void onFailure(final IOException exception, int statusCode) {
                runOnUiThread((() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADInvoiceActivity.this, view -> {
                        getRecibos();
                    });
                }));
            }
        });
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW for it.
     */
    private void showpdfInvoice(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void showNoInvoices() {
        mRelativeEmptyInvoices.setVisibility(View.VISIBLE);
        mRecyclerInvoices.setVisibility(View.GONE);
    }

    private void showNoRemitos() {
        mRelativeEmptyRemitos.setVisibility(View.VISIBLE);
        mRecyclerRemitos.setVisibility(View.GONE);
    }

    private void showNoRecibos() {
        mRelativeEmptyRecibos.setVisibility(View.VISIBLE);
        mRecyclerRecibos.setVisibility(View.GONE);
    }

    /**
     * Ignores the product list passed in; it only changes the progress bar through
     * setVisibilityIfExist and reveals the details block.
     */
    @Override
    protected void showRecycler(List<Producto> products) {
        setVisibilityIfExist(mProgress, 2);

        mRelativeDetails.setVisibility(View.VISIBLE);
    }

    /**
     * Each call hides the placeholder and installs a new layout manager and adapter, so calling it
     * again redraws the list from the current mFacturas.
     */
    private void showRecycler() {
        mRelativeEmptyInvoices.setVisibility(View.GONE);
        mRecyclerInvoices.setVisibility(View.VISIBLE);
        mRecyclerInvoices.setHasFixedSize(true);

        // Single-column vertical list
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);

        mRecyclerInvoices.setLayoutManager(staggeredLayoutManager);

        mInvoiceAdapter = new InvoiceAdapter(mFacturas, this);
        mRecyclerInvoices.setAdapter(mInvoiceAdapter);

        // Rows without a factura or without a PDF path ignore taps. Otherwise the viewer receives
        // a URL built by appending the stored PDF path to a fixed prefix.
        mInvoiceAdapter.mCallBack = (((Factura factura, View view) -> {
            if (factura != null && !StringHelper.isEmpty(factura.getPdf())) {
                Intent intent = new Intent(ADInvoiceActivity.this, FullScreenPDFFromMemoryActivity.class);
                intent.putExtra("KEY_PDF_URL", "https://files.example/" + factura.getPdf());
                // The key joins the order id and the comprobante with no separator. For example,
                // order 12 with comprobante "A-0001" gives "PREFIX_PDF_FACTURADELPEDIDO_12A-0001".
                intent.putExtra("PREFIX_PDF_KEY", "PREFIX_PDF_FACTURADELPEDIDO_"+String.valueOf(mPedido.getId())+factura.getComprobante());
                startActivity(intent);

            }
        }));
    }
    /**
     * Mirrors showRecycler for remitos. It runs on the first load and again whenever getRemitos
     * succeeds with a non-empty list.
     */
    private void showRemitosRecycler() {
        mRelativeEmptyRemitos.setVisibility(View.GONE);
        mRecyclerRemitos.setVisibility(View.VISIBLE);
        mRecyclerRemitos.setHasFixedSize(true);

        // Single-column vertical list
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);

        mRecyclerRemitos.setLayoutManager(staggeredLayoutManager);

        mRemitoAdapter = new RemitoAdapter(mRemitos, this);
        mRecyclerRemitos.setAdapter(mRemitoAdapter);

        // Only remitos with a PDF path open the detail screen, which receives the remito itself
        // and the order id as a string.
        mRemitoAdapter.mCallBack = (((Remito remito, View view) -> {
            if (remito != null && !StringHelper.isEmpty(remito.getPdf())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_REMITO", remito);
                bundle.putString("KEY_PEDIDO_ID", String.valueOf(mPedido.getId()));
                IntentHelper.goToRemitoDetailsWithParams(ADInvoiceActivity.this, bundle);
            }
        }));
    }

    /**
     * Also called after a new receipt is added to mRecibos, so that receipt appears at the top
     * under a newly built adapter.
     */
    private void showRecibosRecycler() {
        mRelativeEmptyRecibos.setVisibility(View.GONE);
        mRecyclerRecibos.setVisibility(View.VISIBLE);
        mRecyclerRecibos.setHasFixedSize(true);

        // Single-column vertical list
        StaggeredGridLayoutManager staggeredLayoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);

        mRecyclerRecibos.setLayoutManager(staggeredLayoutManager);

        mReciboAdapter = new ReciboAdapter(mRecibos, this);
        mRecyclerRecibos.setAdapter(mReciboAdapter);

        // The handler is posted with runOnUiThread, so navigation happens on the UI thread
        // whichever thread the adapter calls from; only the recibo is passed on.
        mReciboAdapter.mCallBack = (((Recibo recibo, View view) -> runOnUiThread(() -> {
            if (recibo != null && !StringHelper.isEmpty(recibo.getPdf())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_RECEIPT", recibo);
                IntentHelper.goToReceiptDetailsWithParams(ADInvoiceActivity.this, bundle);
            }
        })));
    }

    /**
     * One bundle is shared by the cases; only the two add cases fill it before navigating.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch(view.getId()) {
            case R.id.imgCheckIndicatorBig:
                // The check indicator hands the order id to getPedidoDetalleWithFinish and skips
                // the base handler.
                getPedidoDetalleWithFinish(String.valueOf(mPedido.getId()));

                return;
            case R.id.imgCardIndicatorBig:
                // Opens payments and then finishes this activity, so going back from there does
                // not return here.
                goToPayments(true);
                finish();
                return;
            case R.id.imgAddRemito:
                // The order id is stored in preferences as well as passed as a parcel, so the
                // remito screen can reach it through either path.
                StorageHelper.getInstance().putLongPreferences("KEY_TEMP_ORDER_ID", mPedido.getId());
                bundle.putParcelable("ORDER",mPedido);
                IntentHelper.goToRemito(this, bundle);
                break;
            case R.id.imgAddRecibo:
                // Receipt creation receives the order id, client name and CUIT as strings, not the
                // order object.
                bundle.putString("KEY_PEDIDO_ID", String.valueOf(mPedido.getId()));
                bundle.putString("KEY_CLIENTE", mPedido.getCliente());
                bundle.putString("KEY_CUIT", mPedido.getCuit());
                IntentHelper.goToAltaRecibo(this, bundle);
                break;
            default:
                break;
        }
        // The base handler runs after the switch for the other views; the two indicators above
        // return first, as the base would open a second screen for them.
        super.onClick(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // REQUEST_REMITO and REQUEST_RECIBO_DETALLE reload their list from the server.
            // REQUEST_ALTA_RECIBO and REQUEST_REMITO_DETALLE update the in-memory list without a
            // request.
            if(requestCode == Constantes.REQUEST_REMITO && resultCode == RESULT_OK) {
                getRemitos();
            }
            if(requestCode == Constantes.REQUEST_ALTA_RECIBO && resultCode == RESULT_OK) {
                // The created receipt is returned under "NEW_RECEIPT"; without it nothing changes.
                final Recibo newRecibo = data.getParcelableExtra("NEW_RECEIPT");
                if(newRecibo != null) {
                    // If no receipts were ever loaded, the list is created here.
                    // showRecibosRecycler then replaces the empty placeholder with the list.
                    if(mRecibos == null) {
                        mRecibos = new ArrayList<>();
                    }
                    // Inserting at index 0 puts the new receipt first without a server round trip.
                    mRecibos.add(0, newRecibo);
                    showRecibosRecycler();
                }
            }
            if(requestCode == Constantes.REQUEST_REMITO_DETALLE && resultCode == RESULT_OK) {
                //Reemplazo el remito que coincide por el actualizado
                final Remito newRemito = data.getParcelableExtra("KEY_REMITO");
                // An edited remito is only applied when it has some identity, meaning a positive
                // id or a non-empty remito_id; otherwise the list is left as it is.
                if(newRemito != null && (newRemito.getId() > 0 || !StringHelper.isEmpty(newRemito.getRemito_id()))) {
                    for(Remito remito : mRemitos) {
                        // A remito matches if it has the same positive id, or if its remito_id
                        // string equals the new remito_id or the new id as text. For example, new id 57 matches id 57
                        // or remito_id "57".
                        if((remito.getId() == newRemito.getId() && remito.getId() > 0) ||
                            (!StringHelper.isEmpty(remito.getRemito_id()) && (remito.getRemito_id().equals(newRemito.getRemito_id()) || remito.getRemito_id().compareTo(String.valueOf(newRemito.getId())) == 0)) ){
                            // set keeps the list size unchanged, so the loop keeps going and every
                            // matching entry is replaced, not just the first.
                            mRemitos.set(mRemitos.indexOf(remito), newRemito);
                            if(mRemitoAdapter != null) {
                                mRemitoAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            }
            if(requestCode == Constantes.REQUEST_RECIBO_DETALLE && resultCode == RESULT_OK) {
                getRecibos();
        }
    }

    /**
     * The first back press closes an open popup. Once none is showing, back takes the same path as
     * the check indicator.
     */
    @Override
    public void onBackPressed() {
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }else {
            getPedidoDetalleWithFinish(String.valueOf(mPedido.getId()));
        }
    }
}
