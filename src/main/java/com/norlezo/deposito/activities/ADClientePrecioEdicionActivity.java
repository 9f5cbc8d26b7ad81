/*
 * Shows one client-specific product price beside the product's list price, and computes the
 * client's final price by multiplying the client price by a factor chosen from its price type.
 * onCreate reads the ClientePrecio from the intent, hides the add button when special prices are
 * suspended, and renders through showDetails. showDetails looks up the product by code, fills the
 * labels and then calls setCoeficiente. setCoeficiente stores the factor and immediately
 * recomputes the totals through refreshTotalValue, so the factor is always set before the final
 * price is shown.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.ClientePrecio;
import com.norlezo.deposito.model.entity.Producto;

public class ADClientePrecioEdicionActivity extends ADBaseActivity implements View.OnClickListener {

   /**
     * UI
     */
    private TextView mTxtCliente, mTxtCodigoUnico, mTxtDescripcion, mTxtMonedaPrecio, mTxtPrecio, mTxtTipoPrecio, mTxtPrecioFinal, mTxtMonedaPrecioCliente, mTxtPrecioCliente, mTxtTipoPrecioCliente, mTxtPrecioFinalCliente, mTxtMonedaPrecioFinalCliente, mTxtSpecialPricesSuspended;
    private Button mBtnAdd;

    /**
     * Imagen View
     */
    private ImageView mImgDelete;

    /**
     * Cliente Precio
     */
    private ClientePrecio mClientePrecio;

    /**
     * Producto List
     */
    private Producto mProductList;

    /**
     * Coeficiente
     */
    private double mCoeficiente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is applied before the layout is inflated.
        setOrientation();
        setContentView(R.layout.activity_cliente_precio_edicion);


        /**
         * Text Views
         */
        mTxtCodigoUnico         = (TextView) findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion         = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCliente             = (TextView) findViewById(R.id.txtCliente);
        mTxtPrecio              = (TextView) findViewById(R.id.txtPrecio);
        mTxtTipoPrecio          = (TextView) findViewById(R.id.txtTipoPrecio);
        mTxtPrecioFinal         = (TextView) findViewById(R.id.txtPrecioFinal);
        mTxtMonedaPrecio        = (TextView) findViewById(R.id.txtMonedaPrecio);
        mTxtMonedaPrecioCliente = (TextView) findViewById(R.id.txtMonedaPrecioCliente);
        mTxtPrecioCliente       = (TextView) findViewById(R.id.txtPrecioCliente);
        mTxtTipoPrecioCliente   = (TextView) findViewById(R.id.txtTipoPrecioCliente);
        mTxtPrecioFinalCliente  = (TextView) findViewById(R.id.txtPrecioFinalCliente);
        mTxtMonedaPrecioFinalCliente = (TextView) findViewById(R.id.txtMonedaPrecioFinalCliente);

        /**
         * Image View
         */
        mImgDelete = (ImageView) findViewById(R.id.imgDelete);

        /**
         * Get Params
         */
        mClientePrecio = getIntent().getParcelableExtra("KEY_CLIENT_PRICE");

        mBtnAdd = (Button) findViewById(R.id.btnAdd);
        mTxtSpecialPricesSuspended = (TextView) findViewById(R.id.txtSpecialPricesSuspended);

        // Both click listeners are attached even when the add button is then hidden below.
        mImgDelete.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);

        /**
         * Hide add button if special prices are suspended
         */
        if(isSpecialPriceSuspended()){
            setVisibilityIfExist(mBtnAdd, View.GONE);
            setVisibilityIfExist(mTxtSpecialPricesSuspended, View.VISIBLE);
        }

        /**
         * Show Details
         */
        if(mClientePrecio != null)
            showDetails();

        setupNavigationDrawer();
    }

    /**
     * Coeficiente
     *
     * @param tipoPrecio
     */
    private void setCoeficiente(String tipoPrecio){

        // Any price type other than "C2" or "C3" keeps the default factor of 1.21. The type must
        // not be null, because switching on a null String throws.
        mCoeficiente = 1.21;

        switch (tipoPrecio){
            case "C2":{
                mCoeficiente = 1.105;
                break;
            }
            case "C3":{
                mCoeficiente = 1.00;
                break;
            }
        }

        // The total depends on the factor, so it is recomputed on every change.
        refreshTotalValue();
    }

    /**
     * Show Details
     */
    private void showDetails() {

        mTxtCliente.setText(mClientePrecio.getCliente());
        mTxtCodigoUnico.setText(mClientePrecio.getCodigo_producto());
        mTxtDescripcion.setText(mClientePrecio.getTitulo());

        // The list-price labels are filled only when a product with this code is found; otherwise
        // they stay blank.
        mProductList = getProductoByCodigo(mClientePrecio.getCodigo_producto());

        if(mProductList != null){

            mTxtMonedaPrecio.setText(mProductList.getPrecio_moneda());
            mTxtPrecio.setText(StringHelper.formatAmount(mClientePrecio.getPrecio_lista()) + " + IVA");
            mTxtTipoPrecio.setText(mProductList.getTipo_precio());

        }

        mTxtMonedaPrecioCliente.setText(mClientePrecio.getPrecio_moneda());
        mTxtMonedaPrecioFinalCliente.setText(mClientePrecio.getPrecio_moneda());
        mTxtPrecioCliente.setText(StringHelper.formatAmount(mClientePrecio.getPrecio()));
        mTxtTipoPrecioCliente.setText(mClientePrecio.getTipo_precio());

        /**
         * Set Tipo Precio Color
         */
        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
        // Both price-type labels are colored using the same "KEY_ACCOUNT_TYPE" key.
        setTextColor(mTxtTipoPrecioCliente, "KEY_ACCOUNT_TYPE");

        setCoeficiente(mClientePrecio.getTipo_precio());

    }

    /**
     * Refresh Total Value
     */
    private void refreshTotalValue() {

        try{

            if(mCoeficiente > 0){

                // Parses the formatted price by removing dots and turning commas into decimal
                // points; for example, "1.234,50" becomes 1234.50, and at 1.21 the client final
                // price is 1493.745 before formatting.
                double amount = Double.valueOf(StringHelper.formatAmount(mClientePrecio.getPrecio()).replace(".", "").replace(",", "."));

                amount = amount * 1 * mCoeficiente;

                // The list final price comes straight from the model, and only the client final
                // price uses the computed amount.
                mTxtPrecioFinal.setText(StringHelper.formatAmount(mClientePrecio.getPrecio_lista_final()));
                mTxtPrecioFinalCliente.setText(StringHelper.formatAmount(String.valueOf(amount)));

            }else{

                // When the factor is not positive, only the list final price is reset and the
                // client final label is left unchanged.
                mTxtPrecioFinal.setText("0,00");
            }

        }catch (Exception e){}

    }

    @Override
    public void onClick(View view) {

        // Clicks on the delete icon and the add button go to the base class handler; this class
        // adds no handling of its own.
        super.onClick(view);
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen with back always reports a cancel to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

}
