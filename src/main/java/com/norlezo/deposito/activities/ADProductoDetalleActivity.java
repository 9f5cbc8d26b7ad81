/*
 * Shows one product handed over in the launching intent under "KEY_PRICE": its code, title,
 * category, list price and stock, three price columns split into a net part and a difference, and
 * two optional price bands, each split the same way. When the product carries a catalog code, the
 * catalog is requested through UserController. The reply is grouped into a variations text and
 * shown with the catalog's HTML detail. Its spec-sheet PDF can then be shared through an AsyncTask
 * that writes into Downloads/CATALOGO, downloaded through DownloadManager, or opened in
 * ADFullWebViewActivity. On API levels 23 to 28 storage permission is asked first, and
 * mPendingShare records which of the two file actions to resume when the grant arrives.
 * mDownloadReceivers holds one receiver per pending DownloadManager download; each is removed on
 * its own completion or in onDestroy, and progress hides once the list is empty.
 */
package com.norlezo.deposito.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.CatalogoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Catalogo;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Variante;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ADProductoDetalleActivity extends ADBaseActivity implements View.OnClickListener {

    // ATTRIBUTES
    private ProgressBar mProgress;
    private ScrollView mScroll;
    /**
     * Product read from the intent in onCreate; while it is null showDetails is never called, so
     * the screen keeps the layout's initial content.
     */
    private Producto mPrice = null;

    private TextView mTxtCodigoProducto;
    private TextView mTxtDescripcion;
    private TextView mTxtCategoria;

    private TextView mTxtCatalogTitle;
    private TextView mTxtCatalogTitleBis;
    private TextView mTxtCatalogCode;
    private TextView mTxtCatalogDescrip;
    /**
     * A WebView rather than a TextView because the catalog detail is a whole HTML document loaded
     * with loadDataWithBaseURL.
     */
    private WebView mTxtCatalogDetails;
    private TextView mTxtPrecioListaTipo;
    private TextView mTxtSimpleVariations;

    private TextView mTxtPrecioLista;
    private TextView mTxtPrecioC1;
    private TextView mTxtPrecioC2;
    private TextView mTxtPrecioC3;

    private LinearLayout mLinearPrecioMayorista;
    private TextView mTxtPrecioMayorista;
    private LinearLayout mLinearPrecioMinorista;
    private TextView mTxtPrecioMinorista;

    private TextView mTxtPrecioC1SinIVA;
    private TextView mTxtPrecioC2SinIVA;
    private TextView mTxtPrecioC3SinIVA;
    private TextView mTxtC1IVAPrecio;
    private TextView mTxtC2IVAPrecio;
    private TextView mTxtC3IVAPrecio;

    private TextView mTxtPrecioC1Mayorista;
    private TextView mTxtPrecioC2Mayorista;
    private TextView mTxtPrecioC3Mayorista;
    private TextView mTxtPrecioC1SinIVAMayorista;
    private TextView mTxtPrecioC2SinIVAMayorista;
    private TextView mTxtPrecioC3SinIVAMayorista;
    private TextView mTxtC1IVAPrecioMayorista;
    private TextView mTxtC2IVAPrecioMayorista;
    private TextView mTxtC3IVAPrecioMayorista;

    private TextView mTxtPrecioC1Minorista;
    private TextView mTxtPrecioC2Minorista;
    private TextView mTxtPrecioC3Minorista;
    private TextView mTxtPrecioC1SinIVAMinorista;
    private TextView mTxtPrecioC2SinIVAMinorista;
    private TextView mTxtPrecioC3SinIVAMinorista;
    private TextView mTxtC1IVAPrecioMinorista;
    private TextView mTxtC2IVAPrecioMinorista;
    private TextView mTxtC3IVAPrecioMinorista;

    private RelativeLayout mRelativeCatalog;
    private LinearLayout mRelative_no_Catalog;
    private ImageView mImgInfo;
    private ImageView mImgPdf;

    private TextView mTxtStockReal;
    private TextView mTxtStockReservado;
    private TextView mTxtStockDisponible;
    private TextView mTxtPrecioMinFinalAuto;

    // CATALOG
    private Catalogo mCatalog;

    // VARIATIONS
    private LinkedHashMap<String, List<String>> mVarationsMap;

    // DOWNLOADS
    private final List<BroadcastReceiver> mDownloadReceivers = new ArrayList<>();
    /**
     * True when the pending storage-permission request came from the share option, false when it
     * came from the download option; onRequestPermissionsResult reads it to pick the action to
     * resume.
     */
    private boolean mPendingShare;

    // ----------------------------------------------------- OVERRIDE METHODS ------------------------------------------------------------------------------------------------------------------------------------------


    // ACTIVITY LAUNCH
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view lookup below must follow setContentView, since findViewById searches the
        // layout it inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_precio_detalle);
        mTxtCodigoProducto = (TextView) findViewById(R.id.txtCodigoProducto);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCategoria = (TextView) findViewById(R.id.txtCategoria);
        mTxtPrecioListaTipo = (TextView) findViewById(R.id.txtPrecioListaTipo);

        mTxtPrecioLista = (TextView) findViewById(R.id.txtPrecioLista);

        mTxtPrecioC1 = (TextView) findViewById(R.id.txtPrecioC1);
        mTxtPrecioC2 = (TextView) findViewById(R.id.txtPrecioC2);
        mTxtPrecioC3 = (TextView) findViewById(R.id.txtPrecioC3);

        mLinearPrecioMayorista = (LinearLayout) findViewById(R.id.linear_precio_mayorista);
        mLinearPrecioMinorista = (LinearLayout) findViewById(R.id.linear_precio_minorista);
        mTxtPrecioMayorista = (TextView) findViewById(R.id.txtPrecioMayorista);
        mTxtPrecioMinorista = (TextView) findViewById(R.id.txtPrecioMinorista);

        mTxtPrecioC1SinIVA = (TextView) findViewById(R.id.txtPrecioC1SinIVA);
        mTxtPrecioC2SinIVA = (TextView) findViewById(R.id.txtPrecioC2SinIVA);
        mTxtPrecioC3SinIVA = (TextView) findViewById(R.id.txtPrecioC3SinIVA);
        mTxtC1IVAPrecio = (TextView) findViewById(R.id.txtC1IVAPrecio);
        mTxtC2IVAPrecio = (TextView) findViewById(R.id.txtC2IVAPrecio);
        mTxtC3IVAPrecio = (TextView) findViewById(R.id.txtC3IVAPrecio);

        mTxtPrecioC1Mayorista = (TextView) findViewById(R.id.txtPrecioC1Mayorista);
        mTxtPrecioC2Mayorista = (TextView) findViewById(R.id.txtPrecioC2Mayorista);
        mTxtPrecioC3Mayorista = (TextView) findViewById(R.id.txtPrecioC3Mayorista);
        mTxtPrecioC1SinIVAMayorista = (TextView) findViewById(R.id.txtPrecioC1SinIVAMayorista);
        mTxtPrecioC2SinIVAMayorista = (TextView) findViewById(R.id.txtPrecioC2SinIVAMayorista);
        mTxtPrecioC3SinIVAMayorista = (TextView) findViewById(R.id.txtPrecioC3SinIVAMayorista);
        mTxtC1IVAPrecioMayorista = (TextView) findViewById(R.id.txtC1IVAPrecioMayorista);
        mTxtC2IVAPrecioMayorista = (TextView) findViewById(R.id.txtC2IVAPrecioMayorista);
        mTxtC3IVAPrecioMayorista = (TextView) findViewById(R.id.txtC3IVAPrecioMayorista);

        mTxtPrecioC1Minorista = (TextView) findViewById(R.id.txtPrecioC1Minorista);
        mTxtPrecioC2Minorista = (TextView) findViewById(R.id.txtPrecioC2Minorista);
        mTxtPrecioC3Minorista = (TextView) findViewById(R.id.txtPrecioC3Minorista);
        mTxtPrecioC1SinIVAMinorista = (TextView) findViewById(R.id.txtPrecioC1SinIVAMinorista);
        mTxtPrecioC2SinIVAMinorista = (TextView) findViewById(R.id.txtPrecioC2SinIVAMinorista);
        mTxtPrecioC3SinIVAMinorista = (TextView) findViewById(R.id.txtPrecioC3SinIVAMinorista);
        mTxtC1IVAPrecioMinorista = (TextView) findViewById(R.id.txtC1IVAPrecioMinorista);
        mTxtC2IVAPrecioMinorista = (TextView) findViewById(R.id.txtC2IVAPrecioMinorista);
        mTxtC3IVAPrecioMinorista = (TextView) findViewById(R.id.txtC3IVAPrecioMinorista);

        mRelativeCatalog = (RelativeLayout) findViewById(R.id.relative_catalog);
        mTxtCatalogTitle = (TextView) findViewById(R.id.txtCatalogTitle);
        mTxtCatalogTitleBis = (TextView) findViewById(R.id.txtCatalogTitleBis);
        mTxtCatalogCode = (TextView) findViewById(R.id.txtCatalogCode);
        mTxtCatalogDescrip = (TextView) findViewById(R.id.txtCatalogDescrip);
        mTxtCatalogDetails = (WebView) findViewById(R.id.txtCatalogDetails);
        mTxtSimpleVariations = (TextView) findViewById(R.id.txtSimpleVariations);
        mScroll = (ScrollView) findViewById(R.id.scrollView);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mImgPdf = (ImageView) findViewById(R.id.imgPdf);
        mImgInfo = (ImageView) findViewById(R.id.imgInfo);

        mRelative_no_Catalog = (LinearLayout) findViewById(R.id.relative_no_Catalog);

        mTxtStockReal = (TextView) findViewById(R.id.txtStockReal);
        mTxtStockReservado = (TextView) findViewById(R.id.txtStockReservado);
        mTxtStockDisponible = (TextView) findViewById(R.id.txtStockDisponible);
        mTxtPrecioMinFinalAuto = (TextView) findViewById(R.id.txtPrecioMinFinalAuto);


        // LISTENER
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        // The info icon and the product code are clickable; onClick routes both, together with the
        // PDF icon, by view id.
        mImgInfo.setOnClickListener(this);
        mTxtCodigoProducto.setOnClickListener(this);
        // On tablets the info icon stays hidden; showDetails re-shows it for a catalog only when
        // the device is not a tablet.
        if (ResourcesHelper.isTablet(getApplicationContext())) {
            mImgInfo.setVisibility(View.GONE);
        }

        mImgPdf.setOnClickListener(this);
        // Only a parceled Producto under "KEY_PRICE" fills the screen; an intent without it leaves
        // everything blank and starts no catalog request.
        mPrice = getIntent().getParcelableExtra("KEY_PRICE");
        setupNavigationDrawer();
        if (mPrice != null) {
            showDetails();
        }
    }

    /**
     * Fills every product field, then the price breakdowns, then either starts the catalog request
     * or swaps the catalog block for the no-catalog block, and finally the stock figures.
     */
    private void showDetails() {
        mTxtCodigoProducto.setText(mPrice.getCodigo_unico());
        mTxtDescripcion.setText(StringHelper.returnHtmlFormat(mPrice.getTitulo()));
        mTxtCategoria.setText(mPrice.getCategoria_nombre());
        mTxtPrecioLista.setText(StringHelper.formatAmount(mPrice.getPrecio()));

        // The three column prices are shown as the raw strings; only their net and difference
        // values below go through formatAmount.
        mTxtPrecioC1.setText(mPrice.getPrecio_c1());
        mTxtPrecioC2.setText(mPrice.getPrecio_c2());
        mTxtPrecioC3.setText(mPrice.getPrecio_c3());

        try {
            // A band is shown only for a non-empty value that parses to more than zero. A value
            // that does not parse makes Double.valueOf throw, and the empty catch leaves the
            // band's visibility as the layout set it.
            if (!StringHelper.isEmpty(mPrice.getPrecio_mayorista()) && Double.valueOf(mPrice.getPrecio_mayorista()) > 0){
                mLinearPrecioMayorista.setBackgroundColor(getResources().getColor(R.color.gray));
                mLinearPrecioMayorista.setVisibility(View.VISIBLE);
                mTxtPrecioMayorista.setText(mPrice.getPrecio_mayorista());
            } else {
                mLinearPrecioMayorista.setVisibility(View.GONE);
            }
        } catch (Exception e){}

        try {
            if (!StringHelper.isEmpty(mPrice.getPrecio_minorista()) && Double.valueOf(mPrice.getPrecio_minorista()) > 0){
                // The lower band is shaded light gray only when the upper one is hidden; with both
                // shown, it keeps its background under the gray upper band.
                if (mLinearPrecioMayorista.getVisibility() == View.GONE){
                    mLinearPrecioMinorista.setBackgroundColor(getResources().getColor(R.color.light_gray));
                }
                mTxtPrecioMinorista.setText(mPrice.getPrecio_minorista());
                mLinearPrecioMinorista.setVisibility(View.VISIBLE);
            } else {
                mLinearPrecioMinorista.setVisibility(View.GONE);
            }
        } catch (Exception e){}

        // These three run whether or not their bands are visible; each keeps its own parse
        // failures to itself.
        setDetailPrices();

        setDetailPricesMayorista();

        setDetailPricesMinorista();

        // A non-empty catalog code shows the info icon on phones and starts the request that fills
        // the catalog block.
        if (!StringHelper.isEmpty(mPrice.getCatalogo())) {
            if (!ResourcesHelper.isTablet(getApplicationContext())) {
                mImgInfo.setVisibility(View.VISIBLE);
            }
            getCatalogo();
        } else {
            setVisibilityIfExist(mRelativeCatalog, View.GONE);
            setVisibilityIfExist(mRelative_no_Catalog, View.VISIBLE);
        }

        // Stock values go through formatAmountWithOutDecimals. The available stock is first turned
        // into a String because that helper is given strings everywhere else here.
        mTxtStockReal.setText(StringHelper.formatAmountWithOutDecimals(mPrice.getStock_real()));
        mTxtStockDisponible.setText(StringHelper.formatAmountWithOutDecimals(String.valueOf(mPrice.getStock_disponible())));
        // A null reserved stock shows Constantes.EMPTY instead of being passed to the formatter.
        mTxtStockReservado.setText(mPrice.getStock_reservado() != null ? StringHelper.formatAmountWithOutDecimals(mPrice.getStock_reservado()) : Constantes.EMPTY);
        mTxtPrecioMinFinalAuto.setText(StringHelper.formatAmount(mPrice.getPrecio_minimo_final_autorizado()));
        // With a catalog code the progress stays until the catalog request ends.
        if (StringHelper.isEmpty(mPrice.getCatalogo())) {
            hideProgress();
        }
    }

    // CHECK BUNDLE VARIATIONS
    private void groupVariations() {
        // Rebuilt from scratch on each call, so a repeated catalog load replaces old variations
        // instead of adding to them.
        mVarationsMap = new LinkedHashMap<>();
        List<String> listValues;
        for (Variante v: mCatalog.getVariantes()) {
            // Pairs with an empty name or value are skipped. For (color, rojo), (talle, M),
            // (color, azul) the map becomes {color=[rojo, azul], talle=[M]}, keeping names in
            // first-seen order.
            if (!StringHelper.isEmpty(v.getVariante_nombre()) && !StringHelper.isEmpty(v.getVariante_valor())) {
                listValues = mVarationsMap.get(v.getVariante_nombre());
                // A name seen before gets its list back and appended to; only a new name starts a
                // fresh list.
                if (listValues == null || listValues.size() == 0) {
                    listValues = new ArrayList<String>();
                }
                listValues.add(v.getVariante_valor());
                mVarationsMap.put(v.getVariante_nombre(), listValues);
            }
        }

        // With no usable pairs, showVariations is skipped and the variations text keeps its layout
        // content.
        if (mVarationsMap != null && mVarationsMap.size() > 0) {
            showVariations();
        }
    }

    private void showVariations() {
        // A one-element array lets the lambda replace the builder, since a captured local must
        // stay effectively final.
        final StringBuilder[] txtVariations = { new StringBuilder("") };
        mVarationsMap.forEach((k,v) -> {
            String key = k;
            List<String> values = v;
            if (txtVariations[0].toString().trim().length() > 0) {
                // Before the next name, the trailing " - " is cut. trim drops the space, and
                // substring up to the trimmed length minus one drops the dash, so "rojo - azul - "
                // becomes "rojo - azul ", then "<br>" follows.
                txtVariations[0] = new StringBuilder(txtVariations[0].substring(0, txtVariations[0].toString().trim().length()-1));
                txtVariations[0].append("<br>");
            }
            txtVariations[0].append("<b>" + StringHelper.toUpperFirst(key) + "</b>: ");
            for (String value : values) {
                txtVariations[0].append(value + " - ");
            }

        });
        // The final cut drops the dash after the last value of the last name. For {color=[rojo,
        // azul], talle=[M]} the HTML is "<b>K1</b>: rojo - azul <br><b>K2</b>: M ", where K1 and
        // K2 are the names as toUpperFirst returns them.
        if (!StringHelper.isEmpty(txtVariations[0].toString().trim())) {
            mTxtSimpleVariations.setText(Html.fromHtml(txtVariations[0].substring(0, txtVariations[0].toString().trim().length()-1)));
        }
    }

    // CATALOG DETAILS
    private void showCatalogDetails() {
        // The header joins the catalog code and title; the second title view repeats the title
        // alone.
        mTxtCatalogTitle.setText(mCatalog.getCodigo_catalogo() + " - " + mCatalog.getTitulo());
        mTxtCatalogTitleBis.setText(mCatalog.getTitulo());
        mTxtCatalogCode.setText("Código: " + mCatalog.getCodigo());
        StringHelper.showHtml(mTxtCatalogDescrip, mCatalog.getDescripcion());

        // The PDF icon becomes visible only here, after mCatalog is set, and only when a
        // spec-sheet name exists; the file actions behind it all read mCatalog.getFicha().
        if (!StringHelper.isEmpty(mCatalog.getFicha())) {
            mImgPdf.setVisibility(View.VISIBLE);
        }
        if (mCatalog.getImagenes() != null) {
            int imgQty = mCatalog.getImagenes().length;
        }

        // An empty base URL is passed with the HTML, so the detail is rendered from the string
        // itself.
        mTxtCatalogDetails.loadDataWithBaseURL("", mCatalog.getDetalle(), "text/html",  "UTF-8", "");
        // A fully transparent background, so the WebView shows what lies behind it instead of its
        // own white.
        mTxtCatalogDetails.setBackgroundColor(0x00000000);
        mRelativeCatalog.setVisibility(View.VISIBLE);
    }

    // FILE DOWNLOADS
    private void downloadFile(Catalogo catalog) {

        // Destination is the public Downloads folder. The file name is the catalog code, an
        // underscore and the current milliseconds, e.g. code A1 at 123456 gives A1_123456.pdf, so
        // repeated downloads do not share a name.
        String downloadUrl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" ;
        String downloadedFileName = mCatalog.getCodigo() + "_" + System.currentTimeMillis() + ".pdf";
        String fDownNamePath =  downloadUrl + downloadedFileName;

        Uri destionationUri = Uri.parse("file://"+fDownNamePath);

        // The source is PDF_URL with the spec-sheet name appended, the same address the share task
        // and the viewer build.
        final String myUrl = Constantes.PDF_URL + catalog.getFicha();

        Uri uri = Uri.parse(myUrl);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setDescription("Downloading....");
        request.setTitle(catalog.getCodigo());
        request.setDestinationUri(destionationUri);

        DownloadManager dManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        // enqueue hands the transfer to the system service and returns the id the receiver below
        // compares against.
        long downloadId =  dManager.enqueue(request);

        // Registered for every download-complete broadcast, so it filters by the captured id.
        BroadcastReceiver br =new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver ignores completions of other downloads and unregisters itself once
                // its own download completes, so each call handles a single notice.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                unregisterReceiver(this);
                // Dropping it from the list keeps onDestroy from unregistering it a second time,
                // which unregisterReceiver would reject with IllegalArgumentException.
                mDownloadReceivers.remove(this);
                runOnUiThread(() -> {
                    // Each download calls showProgress once, so progress hides only when the last
                    // pending download has completed. With two downloads running, the first
                    // completion leaves it shown.
                    if (mDownloadReceivers.isEmpty()) {
                        hideProgress();
                    }
                    String text = "Download completed";
                    Log.e("ERROR", text);

                    // The snackbar's "Ver" action opens the online viewer through showFile, not
                    // the local copy just written.
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Archivo descargado correctamente.", Snackbar.LENGTH_LONG)
                            .setAction("Ver", view -> {
                                showFile();
                            })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                });
            }

        };
        // Progress is shown before the receiver is registered; the completion handler is the only
        // place that hides it for this path.
        showProgress();
        registerReceiver(br, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Kept in the list so onDestroy can unregister receivers whose downloads have not
        // completed yet.
        mDownloadReceivers.add(br);
    }

    // FOCUS SCROLL
    private final void focusOnCatalog() {
        // Posted to the scroll view's queue so the catalog block's top is read when the post runs,
        // not at click time.
        mScroll.post(() -> mScroll.scrollTo(0, mRelativeCatalog.getTop()));
    }

    // API CALLS
    private void getCatalogo() {
        // Shown again here because a retry from the failure dialog also calls this method;
        // showDetails leaves an earlier progress up while this request runs.
        showProgress();
        // Asks for the catalog by the product's catalog code for the current user; the second
        // argument is passed as null.
        UserController.getInstance().onCatalago(UserController.getInstance().getUser(), null, mPrice.getCatalogo(), new SMResponse<CatalogoResponse>() {
            @Override
            public void onSuccess(CatalogoResponse response, int responseCode) {
                runOnUiThread(() -> {
                    // Progress hides on every success reply, before the reply is checked, so an
                    // error or an empty list does not leave it showing.
                    hideProgress();
                    if (response != null) {
                        // When checkErrors reports an error, the user is sent through reLogin and
                        // nothing is shown.
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else {
                            // Only the first returned catalog is used. Variations are grouped
                            // before the details are shown, and both need mCatalog set first.
                            if (response != null && response.getCatalogo() != null && response.getCatalogo().size() > 0) {
                                mCatalog = response.getCatalogo().get(0);
                                // GROUP VARIATIONS
                                groupVariations();
                                // SHOW CATALOG DETAILS
                                showCatalogDetails();
                            } else {
                                // The message names the product's category id even though the
                                // lookup used the catalog code.
                                Toast.makeText(getApplicationContext(), "No se encontraron catálogos para la categoría " + mPrice.getCategoria_id(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog reruns the whole request, with its own progress and
                    // handlers.
                    DialogHelper.reintentar(ADProductoDetalleActivity.this, view -> {
                        getCatalogo();
                    });
                });
            }
        });
    }


    // POPUP WINDOW FOR FILE CAPTURE OPTION
    private void manageFileChooser() {
        // Inflated with a null root because the popup, not a parent layout, hosts the view.
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.popup_file_chooser, null);

        // POPUP CREATION
        mPopupWindow = DialogHelper.createPopup(customView);
        // Centered over the coordinator view, the same view the snackbars attach to.
        mPopupWindow.showAtLocation((View) findViewById(R.id.coordinator), Gravity.CENTER, 0, 0);

        // POPUP ACTIONS
        RelativeLayout relativeShare = (RelativeLayout) customView.findViewById(R.id.relative_share);
        RelativeLayout relativeDownload = (RelativeLayout) customView.findViewById(R.id.relative_download);
        RelativeLayout relativeView = (RelativeLayout) customView.findViewById(R.id.relative_view);
        // Each option dismisses the popup first, so a permission dialog or the next screen is not
        // covered by it.
        relativeShare.setOnClickListener(view -> {
            mPopupWindow.dismiss();
            // Runtime storage permission is checked only from API 23 up to but not including 29;
            // outside that range the share starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && !PermissionsHelper.checkPermissionForExternalStorage()) {
                mPendingShare = true;
                mPermission.requestPermissionForExternalStorage(ADProductoDetalleActivity.this);
                return;
            }
            // Arguments are the PDF address, the fixed name code.pdf and "SI". The flag makes the
            // task return the file so onPostExecute shares it.
            new DownloadFile().execute(Constantes.PDF_URL + mCatalog.getFicha(), mCatalog.getCodigo() + ".pdf", "SI");
        });
        relativeDownload.setOnClickListener(view -> {
            mPopupWindow.dismiss();
            // Downloading goes through DownloadManager rather than the share task, so the file
            // lands under Downloads with a timestamped name.
            checkPermissionAndDownloadFile();
        });
        // Viewing needs no permission because nothing is written to storage.
        relativeView.setOnClickListener(view -> {
            mPopupWindow.dismiss();
            showFile();
        });
    }

    private void checkPermissionAndDownloadFile() {
        // Same API range as the share path; only there can a missing grant stop the download.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                // Clearing the flag makes a later grant resume this download instead of an earlier
                // pending share.
                mPendingShare = false;
                mPermission.requestPermissionForExternalStorage(ADProductoDetalleActivity.this);
                return;
            }
        }
        downloadFile(mCatalog);
    }

    /**
     * Builds the viewer address from the spec-sheet name on each call, so it needs mCatalog but no
     * file on the device.
     */
    private void showFile() {
        // SHOW DOCUMENT THROUGH ONLINE VIEWER
        Intent i = new Intent(this, ADFullWebViewActivity.class);
        // The viewer receives the PDF address built from PDF_URL and the spec-sheet name. Only ":"
        // and "/" stay unescaped, so the viewer's share can still take the address after "=".
        i.putExtra("KEY_PDF_URL","https://docs.google.com/viewer?url=" + Uri.encode(Constantes.PDF_URL + mCatalog.getFicha(), ":/"));
        startActivity(i);
    }

    /**
     * Share path: doInBackground writes the PDF into Downloads/CATALOGO and returns the file only
     * when sharing is asked for; onPostExecute then shares it, reports the failure, or shows the
     * downloaded snackbar.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter on the UI
         * thread after the former returns, so the write is seen.
         */
        private boolean mFailed;

        @Override
        protected File doInBackground(String... strings) {
            String myUrl = strings[0];
            String downloadedFileName = strings[1];
            String share = strings[2];
            // Fixed subfolder under public Downloads; mkdirs creates any missing parent folders as
            // well.
            String fDownNamePath =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/CATALOGO/" ;
            File file = new File(fDownNamePath);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is code.pdf with no timestamp. createNewFile returns false without throwing
            // when the file already exists, so an earlier copy with that name is reused as the
            // target.
            file = new File(file, downloadedFileName);
            try {
                // If the file cannot be created, the error is logged and nothing is downloaded.
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
                e.printStackTrace();
                mFailed = true;
                return null;
            }

            // The URL and the target file are handed to FileDownloader.downloadFile on this
            // background thread.
            FileDownloader.downloadFile(myUrl, file);

            // compareTo returns 0 only for exactly "SI"; any other flag returns null, which
            // onPostExecute reads as download only.
            if (share.compareTo("SI") == 0) {
                return file;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Checked first because a failed create also returns null, which would otherwise look
            // like a finished download.
            if (mFailed) {
                Toast.makeText(getApplicationContext(), "No se pudo guardar el archivo.", Toast.LENGTH_LONG).show();
                return;
            }
            // A non-null file means share was asked for and goes to the system share flow as
            // application/pdf.
            if (file != null) {
                ResourcesHelper.shareFile(ADProductoDetalleActivity.this, file, "application/pdf");
            } else {
                Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinator), "Archivo descargado correctamente.", Snackbar.LENGTH_LONG)
                        .setAction("Ver", view -> {
                            showFile();
                        })
                        .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                snackbar.show();
            }
        }
    }

    // SET PRICES INFORMATION
    private void setDetailPrices() {
        // All three prices are parsed before any label is set, so a null or non-numeric price
        // throws and leaves all six labels as they were. Column 1 divides by 1.21 and column 2 by
        // 1.105; column 3's net equals its price. Example: 121 gives net 100 and difference 21;
        // 110.5 gives net 100 and difference 10.5.
        try {
            Double C1PVP = Double.valueOf(mPrice.getPrecio_c1());
            Double C2PVP = Double.valueOf(mPrice.getPrecio_c2());
            Double C3PVP = Double.valueOf(mPrice.getPrecio_c3());
            double C1Neto = (C1PVP / 1.21);
            double C2Neto = (C2PVP / 1.105);
            double C3Neto = (C3PVP / 1);
            double C1IVA = C1PVP - C1Neto;
            double C2IVA = C2PVP - C2Neto;
            double C3IVA = C3PVP - C3Neto;
            mTxtPrecioC1SinIVA.setText(StringHelper.formatAmount(String.valueOf(C1Neto)));
            mTxtPrecioC2SinIVA.setText(StringHelper.formatAmount(String.valueOf(C2Neto)));
            mTxtPrecioC3SinIVA.setText(StringHelper.formatAmount(String.valueOf(C3Neto)));
            mTxtC1IVAPrecio.setText(StringHelper.formatAmount(String.valueOf(C1IVA)));
            mTxtC2IVAPrecio.setText(StringHelper.formatAmount(String.valueOf(C2IVA)));
            mTxtC3IVAPrecio.setText(StringHelper.formatAmount(String.valueOf(C3IVA)));
        } catch (Exception e) {}
    }

    /**
     * The single upper-band price feeds all three columns with the same divisors. For 242, column
     * 1 shows net 200 and difference 42, and column 3 shows net 242 and difference 0. An empty or
     * non-numeric value throws at the first parse and leaves every label unchanged.
     */
    private void setDetailPricesMayorista() {
        try {
            Double C1PVP = Double.valueOf(mPrice.getPrecio_mayorista());
            Double C2PVP = Double.valueOf(mPrice.getPrecio_mayorista());
            Double C3PVP = Double.valueOf(mPrice.getPrecio_mayorista());
            double C1Neto = (C1PVP / 1.21);
            double C2Neto = (C2PVP / 1.105);
            double C3Neto = (C3PVP / 1);
            double C1IVA = C1PVP - C1Neto;
            double C2IVA = C2PVP - C2Neto;
            double C3IVA = C3PVP - C3Neto;

            mTxtPrecioC1Mayorista.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));
            mTxtPrecioC2Mayorista.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));
            mTxtPrecioC3Mayorista.setText(StringHelper.formatAmount(mPrice.getPrecio_mayorista()));
            mTxtPrecioC1SinIVAMayorista.setText(StringHelper.formatAmount(String.valueOf(C1Neto)));
            mTxtPrecioC2SinIVAMayorista.setText(StringHelper.formatAmount(String.valueOf(C2Neto)));
            mTxtPrecioC3SinIVAMayorista.setText(StringHelper.formatAmount(String.valueOf(C3Neto)));
            mTxtC1IVAPrecioMayorista.setText(StringHelper.formatAmount(String.valueOf(C1IVA)));
            mTxtC2IVAPrecioMayorista.setText(StringHelper.formatAmount(String.valueOf(C2IVA)));
            mTxtC3IVAPrecioMayorista.setText(StringHelper.formatAmount(String.valueOf(C3IVA)));
        } catch (Exception e) {}
    }

    /**
     * Same breakdown as the upper band, applied to the lower-band price. For 121, column 1 shows
     * net 100 and difference 21; an unparsable value leaves the labels unchanged.
     */
    private void setDetailPricesMinorista() {
        try {
            Double C1PVP = Double.valueOf(mPrice.getPrecio_minorista());
            Double C2PVP = Double.valueOf(mPrice.getPrecio_minorista());
            Double C3PVP = Double.valueOf(mPrice.getPrecio_minorista());
            double C1Neto = (C1PVP / 1.21);
            double C2Neto = (C2PVP / 1.105);
            double C3Neto = (C3PVP / 1);
            double C1IVA = C1PVP - C1Neto;
            double C2IVA = C2PVP - C2Neto;
            double C3IVA = C3PVP - C3Neto;

            mTxtPrecioC1Minorista.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));
            mTxtPrecioC2Minorista.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));
            mTxtPrecioC3Minorista.setText(StringHelper.formatAmount(mPrice.getPrecio_minorista()));
            mTxtPrecioC1SinIVAMinorista.setText(StringHelper.formatAmount(String.valueOf(C1Neto)));
            mTxtPrecioC2SinIVAMinorista.setText(StringHelper.formatAmount(String.valueOf(C2Neto)));
            mTxtPrecioC3SinIVAMinorista.setText(StringHelper.formatAmount(String.valueOf(C3Neto)));
            mTxtC1IVAPrecioMinorista.setText(StringHelper.formatAmount(String.valueOf(C1IVA)));
            mTxtC2IVAPrecioMinorista.setText(StringHelper.formatAmount(String.valueOf(C2IVA)));
            mTxtC3IVAPrecioMinorista.setText(StringHelper.formatAmount(String.valueOf(C3IVA)));
        } catch (Exception e) {}
    }

    // ----------------------------------------------------- OVERRIDE AND LISTENER METHODS ------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The length check keeps grantResults[0] from being read when the request was interrupted
        // and returned no results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            // Only the storage request code with its first result granted starts the download. A
            // denial or any other code does nothing.
            if (requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The flag is cleared before the share starts, so a later grant without a new
                // share request falls through to the plain download.
                if (mPendingShare) {
                    mPendingShare = false;
                    // Same arguments as the direct share path, so both produce code.pdf under
                    // Downloads/CATALOGO.
                    new DownloadFile().execute(Constantes.PDF_URL + mCatalog.getFicha(), mCatalog.getCodigo() + ".pdf", "SI");
                } else {
                    downloadFile(mCatalog);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only receivers still waiting; completed ones have already removed
        // themselves, so none is unregistered twice.
        for (BroadcastReceiver receiver : mDownloadReceivers) {
            unregisterReceiver(receiver);
        }
        // Cleared before super.onDestroy so no stale receiver stays referenced after the activity
        // goes away.
        mDownloadReceivers.clear();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Routes by view id among the three views given this listener in onCreate; other ids do
        // nothing.
        switch (view.getId()) {
            case R.id.imgInfo:
                focusOnCatalog();
                break;
            case R.id.imgPdf:
                manageFileChooser();
                break;
            case R.id.txtCodigoProducto:
                // Uses the code as currently shown in the view, which showDetails set from the
                // product.
                goToStockMovementsByProductCode(mTxtCodigoProducto.getText().toString());
                break;
            default:
                break;
        }
    }


}
