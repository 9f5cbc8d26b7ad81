/*
 * Shows one order's product list with its flag icons and debt colour, and offers menu actions that
 * download, share or email the order PDF. onCreate sets the layout and reads "KEY_REMITO" before
 * calling the base onCreate, then binds the views; the overridden showRecycler receives the
 * products and fills the list. Tapping a product opens the product editor with the order attached,
 * and onActivityResult takes back an updated order under "ORDER". onBackPressed always hands the
 * current mPedido back to the caller, so edits made on the product screens reach the previous
 * screen.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ProductAdapter;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PdfDownloadInterface;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ADPedidoDetalleActivity extends ADBaseDetailActivity
        implements View.OnClickListener {



    private RecyclerView mRecyclerProductos;
    private RelativeLayout mSuperRelative, mRelativeNoOrders, mRelativeDetails;
    private ProgressBar mProgress;

    private ProductAdapter mAdapter;

    private ImageView imgMuestras;
    private ImageView imgTelas;
    private ImageView imgHerrajes;
    private ImageView imgVerticales;
    private ImageView mImgCheckIndicatorBig;
    private LinearLayout mLinearClientName;
    private TextView mColorStateIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout and mRemito are set before super.onCreate, so setup done in the base onCreate
        // can already find both the views and the delivery note.
        setOrientation();
        setContentView(R.layout.activity_pedido_detalle);
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");

        super.onCreate(savedInstanceState);

        mImgCheckIndicatorBig = findViewById(R.id.imgCheckIndicatorBig);
        mRecyclerProductos = findViewById(R.id.recyclerProductos);
        mSuperRelative = findViewById(R.id.superRelative);
        mRelativeNoOrders = findViewById(R.id.relativeNoOrders);
        mProgress = findViewById(R.id.progressBar);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mLinearClientName = findViewById(R.id.linear_client_name);
        mFrameInit = findViewById(R.id.frame_init);


        imgMuestras = findViewById(R.id.imgMuestras);
        imgTelas = findViewById(R.id.imgTelas);
        imgHerrajes = findViewById(R.id.imgHerrajes);
        imgVerticales = findViewById(R.id.imgVerticales);
        mColorStateIndicator = findViewById(R.id.txtColorState);

        // Clears click handling on the big check indicator; here it is only a status icon, unlike
        // the image screen, where it opens the details.
        mImgCheckIndicatorBig.setOnClickListener(null);

        // The progress bar stays visible until checkEmptyList hides it once the products have
        // arrived.
        setVisibilityIfExist(mProgress, View.VISIBLE);

        setListenerIfExists(mLinearClientName, this);

        setupNavigationDrawer();

        hideProgressInit();
    }

    @Override
    protected void showRecycler(List<Producto> productos) {

        // Flag icons are only handled in landscape, and each appears only when its field is
        // exactly "1"; any other value, such as "0", leaves the icon in its layout default.
        if (ResourcesHelper.isLandscape(getApplicationContext())) {

            if (mPedido.getMuestras().compareTo("1") == 0) {
                imgMuestras.setVisibility(View.VISIBLE);
            }
            if (mPedido.getVerticales().compareTo("1") == 0) {
                imgVerticales.setVisibility(View.VISIBLE);
            }
            if (mPedido.getHerrajes().compareTo("1") == 0) {
                imgHerrajes.setVisibility(View.VISIBLE);
            }
            if (mPedido.getTelas().compareTo("1") == 0) {
                imgTelas.setVisibility(View.VISIBLE);
            }
        }

        mRecyclerProductos.setHasFixedSize(true);

        // A staggered grid with a single vertical span lays items out as a plain one-column list.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerProductos.setLayoutManager(staggeredGridLayoutManager);

        mAdapter = new ProductAdapter(productos, this);

        mRecyclerProductos.setAdapter(mAdapter);

        // Each tap sends the product together with the whole order. The read-only marker is added
        // when there is no order or getEntregado is non-zero: with 1 the editor opens read-only,
        // with 0 it opens editable.
        mAdapter.mCallBack = (producto, view) -> {
            if (producto != null) {
                producto.setPedido(mPedido);

                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_PRODUCT", producto);
                bundle.putParcelable("KEY_PEDIDO_ID", mPedido);
                if (mPedido == null || mPedido.getEntregado() != 0) {
                    bundle.putString("KEY_PRODUCT_READ_ONLY", "KEY_PRODUCT_READ_ONLY");
                }
                IntentHelper.goToProductEditWithParams(this, bundle);
            }

        };

        // The debt colour is applied only when this layout has the indicator view and the value is
        // non-empty; otherwise the drawable keeps its default colour.
        if (mColorStateIndicator != null && !StringHelper.isEmpty(mPedido.getDeuda_semaforo())) {
            ResourcesHelper.changeDrawableColor(mColorStateIndicator,
                    R.drawable.product_state,
                        mPedido.getDeuda_semaforo());
        }

        mSuperRelative.setVisibility(View.VISIBLE);

        checkEmptyList(productos);
    }

    /**
     * A null or empty list shows the "no orders" panel instead of the recycler. The progress bar
     * is hidden and the details panel shown in both cases.
     */
    private void checkEmptyList(List<Producto> productos) {
        if (productos != null && productos.size() != 0) {
            mRelativeNoOrders.setVisibility(View.GONE);
            mRecyclerProductos.setVisibility(View.VISIBLE);
        } else {
            mRelativeNoOrders.setVisibility(View.VISIBLE);
            mRecyclerProductos.setVisibility(View.GONE);
        }

        setVisibilityIfExist(mProgress, View.GONE);

        mRelativeDetails.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    /**
     * Contacts are looked up by the order's CUIT, so an order without a CUIT only gets an error
     * toast. Both callbacks switch to the UI thread with runOnUiThread before touching views or
     * dialogs.
     */
    public void selectContactsToSendEmail() {
        if (mPedido != null && !StringHelper.isEmpty(mPedido.getCuit())) {
            showProgress();

            UserController.getInstance().onGetContactos(
                    UserController.getInstance().getUser(),
                    mPedido.getCuit(), false, new SMResponse<ContactosResponse>() {
                @Override
                public void onSuccess(final ContactosResponse response, int code) {
                    ADPedidoDetalleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();

                            // The email popup opens only when at least one contact came back; a
                            // null response, a null list or an empty list all give the "no client
                            // contacts" message.
                            if (response != null && response.getContactos() != null && response.getContactos().size() > 0) {
                                showPopupSendEmail(response.getContactos());
                            } else {
                                DialogHelper.showOkMessage(ADPedidoDetalleActivity.this, getString(R.string.error_no_client_contacts));
                            }
                        }
                    });

                }

                @Override
                public void onFailure(IOException e, int code) {
                    ADPedidoDetalleActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        // Retry simply calls this method again, which shows the progress bar and
                        // repeats the lookup.
                        DialogHelper.reintentar(ADPedidoDetalleActivity.this,
                                r -> selectContactsToSendEmail());
                    });

                }
            });
        } else {
            DialogHelper.showTopToast(this, getString(R.string.error_no_client_cuit), AlertType.ErrorType.getValue());

        }

    }

    /**
     * Three menu ids are handled. The method returns true for every item, so unknown items are
     * also reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.nav_download:

                // The public Downloads directory is resolved here and is used only by the
                // Snackbar's "open" action, not as the place the PDF is saved.
                File docFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String localPathPdf) {
                        final File localFile = new File(localPathPdf);
                        RelativeLayout rlyPedidoDetalle = findViewById(R.id.superRelative);

                        // A file of zero length counts as a failed download and shows an error
                        // instead of being registered.
                        if (localFile.length() <= 0) {
                            Snackbar.make(rlyPedidoDetalle, R.string.error_download_pedido,
                                    Snackbar.LENGTH_SHORT).show();
                        } else {

                            DownloadManager downloadManager = (DownloadManager) ADPedidoDetalleActivity.this.
                                    getSystemService(Context.DOWNLOAD_SERVICE);

                            // Registers the finished PDF with the system DownloadManager so it
                            // appears in the Downloads list; the last argument asks for a
                            // completion notification.
                            downloadManager.addCompletedDownload("pedidos_pdf", "Pedido",
                                    false, "application/pdf", localPathPdf, localFile.length(), true);

                            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);

                            // The "open" action is offered only if some installed activity can
                            // handle ACTION_VIEW_DOWNLOADS; otherwise a plain confirmation is
                            // shown.
                            if (ADPedidoDetalleActivity.this.getPackageManager().queryIntentActivities(intent,
                                    0).size() > 0) {

                                Snackbar.make(rlyPedidoDetalle, R.string.download_pedido,
                                        Snackbar.LENGTH_SHORT).setAction(R.string.abrir,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                IntentHelper.goToDownloadsFolder(docFile.getPath(), ADPedidoDetalleActivity.this);
                                            }
                                        }).show();
                            } else {
                                Snackbar.make(rlyPedidoDetalle, R.string.download_pedido,
                                        Snackbar.LENGTH_SHORT).show();
                            }
                        }

                    }

                    @Override
                    public void onError() {

                    }
                }, UserController.getInstance().getUser(), String.valueOf(mPedido.getId()));

                break;

            case R.id.nav_send_client:
                selectContactsToSendEmail();
                break;

            case R.id.nav_share:
                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String localPathPdf) {
                        final File localFile = new File(localPathPdf);
                        ResourcesHelper.shareFile(ADPedidoDetalleActivity.this, localFile,
                                "application/pdf");
                    }

                    @Override
                    public void onError() {

                    }
                }, UserController.getInstance().getUser(), String.valueOf(mPedido.getId()));

                break;

            default:
                break;
        }

        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful product-edit result is used. The returned order replaces mPedido only
        // when it is present and has a positive id; for example, an id of 0 keeps the current
        // order.
        if (requestCode == Constantes.REQUEST_EDICION_PRODUCTO && resultCode == Activity.RESULT_OK) {

            Pedido tempPedido = data.getParcelableExtra("ORDER");

            if (tempPedido != null && tempPedido.getId() > 0) {
                mPedido = tempPedido;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Highlights the order entry in the navigation drawer each time the screen comes back to
        // the front.
        setItemDefaultSelected(Constantes.ITEM_PEDIDO);
    }



    /**
     * Back always finishes with RESULT_OK and puts the current mPedido under "ORDER", including
     * any version received from the product editor.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("ORDER", mPedido);
        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_client_name:
                if (mPedido != null && !StringHelper.isEmpty(mPedido.getCuit())) {
                    // The client is looked up locally by the order's CUIT, and its detail opens
                    // only when a match exists.
                    Cliente cliente = getClienteByCuit(mPedido.getCuit());

                    if (cliente != null) {
                        showClientDetailByCuit(cliente.getCuit(), false);
                    }
                }

                break;
        }

        // Every click is also passed to the base class, including the client-name tap already
        // handled above.
        super.onClick(view);
    }
}
