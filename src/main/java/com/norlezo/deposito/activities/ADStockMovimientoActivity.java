/*
 * Shows one stock item passed in the intent under KEY_STOCK and loads its recent stock movements
 * from the server into a single-column list. The header shows real, reserved and available
 * quantities, each with its measure, and large amounts are shortened. The reply arrives on a
 * background callback and is moved to the UI thread before any view is touched. Tapping a movement
 * opens its detail screen with the item's category and title copied into it.
 */
package com.norlezo.deposito.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.StockMovimientoAdapter;
import com.norlezo.deposito.api.response.StockMovimientosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Stock;
import com.norlezo.deposito.model.entity.StockMovimiento;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ADStockMovimientoActivity extends ADBaseActivity implements View.OnClickListener{


    /**
     * views
     */
    private RecyclerView mRecyclerStockMovimientos;

    /**
     * Holds the last list received from the server; it is replaced as a whole on each successful
     * load.
     */
    private ArrayList<StockMovimiento> mStockMovimientos;
    private StockMovimientoAdapter mAdapter;

    private TextView mTxtCodigoUnico, mTxtDescripcionProducto, mTxtCategoria, mTxtCantidadReal,
            mTxtMedidaReal, mTxtCantidadReservado, mTxtMedidaReservado, mTxtCantidadDisponible,
            mTxtMedidaDisponible, mTxtCodigoMedidaReservado;

    private RelativeLayout mRelativeNoStock;
    private ProgressBar mProgress;

    private TextView mTxtTotalInfo;
    /**
     * String form of the list size; nothing in this activity reads it.
     */
    private String mItemsCount;

    private Stock mStock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setOrientation();
        setContentView(R.layout.activity_stock_movimientos);
        this.setupNavigationDrawer();

        mRecyclerStockMovimientos = (RecyclerView) this.findViewById(R.id.recyclerStockMovimientos);

        mRelativeNoStock = (RelativeLayout) findViewById(R.id.relativeNoStock);

        mTxtTotalInfo = (TextView) this.findViewById(R.id.txtTotalInfo);

        mProgress = (ProgressBar) findViewById(R.id.progress);

        // shouldLogin returns before the stock is read or any request is made; the views found
        // above are the only ones set up on that path.
        if (shouldLogin()) return;

        mStock = getIntent().getParcelableExtra("KEY_STOCK");

        mTxtCodigoUnico = (TextView) findViewById(R.id.txtCodigoUnico);

        mTxtDescripcionProducto = (TextView) findViewById(R.id.txtDescripcionProducto);

        mTxtCategoria = (TextView) findViewById(R.id.txtCategoria);

        mTxtCantidadReal = (TextView) findViewById(R.id.txtCantidadReal);

        mTxtMedidaReal = (TextView) findViewById(R.id.txtMedidaReal);

        mTxtCantidadReservado = (TextView) findViewById(R.id.txtCantidadReservado);

        mTxtMedidaReservado = (TextView) findViewById(R.id.txtMedidaReservado);

        mTxtCantidadDisponible = (TextView) findViewById(R.id.txtCantidadDisponible);

        mTxtMedidaDisponible = (TextView) findViewById(R.id.txtMedidaDisponible);

        mTxtCodigoMedidaReservado = (TextView) findViewById(R.id.txtCodigoMedidaReservado);

        // Without a KEY_STOCK extra, nothing is shown and no request is sent.
        if (mStock != null) {

            showDetails();

            getStockMovimiento();
        }
    }

    private void showDetails() {

        mTxtCodigoUnico.setText(mStock.getCodigo_unico());

        mTxtDescripcionProducto.setText(StringHelper.returnHtmlFormat(mStock.getTitulo()));

        mTxtCategoria.setText(mStock.getCategoria());

        // Only the value "UNIDADES" (trimmed, any case) is shortened to "un.", and not on a
        // landscape tablet, where there is room for the full word.
        if(!StringHelper.isEmpty(mStock.getMedida()) && mStock.getMedida().trim().toUpperCase().compareTo("UNIDADES") == 0 && !ResourcesHelper.isLandscapeTablet(this))
            mStock.setMedida("un.");

        // Above 1000, the formatted amount keeps only the text before its first comma. For
        // example, a formatted "1.234,50" would become "1.234".
        String stock = String.valueOf(mStock.getStock());
        //formateo del monto
        if (mStock.getStock()> 1000) {

            //cortar los decimales devueltos
            stock = StringHelper.formatAmount(stock).split(",")[0];
        }

        // getSemaforo must be a color string Color.parseColor accepts, such as "#RRGGBB";
        // otherwise parseColor throws IllegalArgumentException, because this call is outside the
        // try block.
        mTxtCantidadReal.setTextColor(Color.parseColor(mStock.getSemaforo()));
        mTxtCantidadReal.setText(stock);
        mTxtMedidaReal.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));

        try{

            // The reserved amount is shown only when the real stock and the reserved amount are
            // both positive. If the reserved amount does not parse, the catch leaves the reserved
            // views visible as laid out.
            if(!StringHelper.isEmpty(mStock.getStock_reservado()) && mStock.getStock() > 0
                    && Double.valueOf(mStock.getStock_reservado()) > 0){

                String stock_reservado = mStock.getStock_reservado();

                // Uses the same cut at 1000 as the real stock.
                if(Double.valueOf(mStock.getStock_reservado()) > 1000)
                    stock_reservado = StringHelper.formatAmount(stock_reservado).split(",")[0];

                mTxtCantidadReservado.setText(stock_reservado);

                mTxtMedidaReservado.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));

                // Without a color from the server, the reserved amount keeps the color set in the
                // layout.
                if (!StringHelper.isEmpty(mStock.getStock_reservado_color()))
                    mTxtCantidadReservado.setTextColor(Color.parseColor(mStock.getStock_reservado_color()));

            }else{

                mTxtMedidaReservado.setVisibility(View.GONE);
                mTxtCantidadReservado.setVisibility(View.GONE);
            }
        }catch (Exception e){


        }

        // Unlike the reserved block, this one has no try, so a non-numeric available amount makes
        // Double.valueOf throw NumberFormatException. When the value is empty, the available views
        // keep their layout text.
        if(!StringHelper.isEmpty(mStock.getStock_disponible())){
            //stock disponible
            String stock_disponible = mStock.getStock_disponible();

            //formateo del monto
            if (Double.valueOf(mStock.getStock_disponible()) > 1000){

                //cortar los decimales devueltos
                stock_disponible = StringHelper.formatAmount(stock_disponible).split(",")[0];

            }

            mTxtCantidadDisponible.setText(stock_disponible);

            mTxtMedidaDisponible.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));

            // The measure label for the reserved code field is set only inside this block, so it
            // stays unset when the available amount is empty.
            mTxtCodigoMedidaReservado.setText(ResourcesHelper.standardizedMeasure(mStock.getMedida()));

            if (!StringHelper.isEmpty(mStock.getStock_disponible_color())) {
                mTxtCantidadDisponible.setTextColor(Color.parseColor(mStock.getStock_disponible_color()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    public void showEmpty(){

        mRelativeNoStock.setVisibility(View.VISIBLE);
        mRecyclerStockMovimientos.setVisibility(View.GONE);
    }

    private void showData(){

        mRelativeNoStock.setVisibility(View.GONE);
        mRecyclerStockMovimientos.setVisibility(View.VISIBLE);
    }

    public void showRecycler(final List<StockMovimiento> movimientos) {

        Log.e("ERROR", "Mostrando lista");

        if (movimientos == null || movimientos.size() == 0)
            showEmpty();
        else
            showData();

        // Fixed size tells RecyclerView that content changes won't resize the list itself, which
        // saves layout passes.
        mRecyclerStockMovimientos.setHasFixedSize(true);

        mItemsCount = String.valueOf(mStockMovimientos.size());
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        showTotalItemsInfo(movimientos.size());

        // One column with a vertical StaggeredGridLayoutManager gives a plain single-column list.
        int columnCount = 1;
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerStockMovimientos.setLayoutManager(staggeredGridLayoutManager);
        // A new adapter is built on every load, so the callback below must be set again each time.
        mAdapter = new StockMovimientoAdapter(movimientos, this);
        mRecyclerStockMovimientos.setAdapter(mAdapter);

        mAdapter.mCallBack = new StockMovimientoAdapter.IStockCallBack() {
            @Override
            public void callbackCall(StockMovimiento movimiento, View v) {

                Bundle bundle = new Bundle();

                //* set order parcelable
                movimiento.setPedidoCategoria(mStock.getCategoria());
                movimiento.setPedidoDescripcion(mStock.getTitulo());

                bundle.putParcelable("KEY_STOCK_MOVIMIENTO", movimiento);

                IntentHelper.goToStockMovimientoDetalle(ADStockMovimientoActivity.this, bundle);
            }
        };
    }

    private void getStockMovimiento() {

        mProgress.setVisibility(View.VISIBLE);

        // The request is keyed by the item's unique code; the progress bar stays visible until
        // either callback hides it on the UI thread.
        OrderController.getInstance().onStockMovimientos(UserController.getInstance().getUser(), mStock.getCodigo_unico(), new SMResponse<StockMovimientosResponse>() {
            @Override
            public void onSuccess(StockMovimientosResponse response, int statusCode) {

                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {

                        mProgress.setVisibility(View.GONE);

                        if (response != null) {

                            // An error that checkErrors flags sends the user through reLogin, and
                            // the list is not updated.
                            if (checkErrors(response.getError())){

                                reLogin();

                                return;
                            }

                            // The server list is copied into a new ArrayList, so the activity does
                            // not hold the reply's own list.
                            mStockMovimientos = new ArrayList<>(response.getStock_movimientos());

                            showRecycler(mStockMovimientos);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

                runOnUiThread(new Runnable(){

                    @Override
                    public void run() {

                        mProgress.setVisibility(View.GONE);

                        // The retry button calls getStockMovimiento again, which shows the
                        // progress bar and sends a new request.
                        DialogHelper.reintentar(ADStockMovimientoActivity.this,new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                getStockMovimiento();
                            }
                        });
                    }

                });
            }
        });
    }

    public void showTotalItemsInfo(final int count) {

        // The count is the size of the list that was shown; the text, in Spanish, reads "showing
        // the last N stock movements".
        mTxtTotalInfo.setText("Mostrando los ultimos " + count + " movimientos de stock");
    }
}
