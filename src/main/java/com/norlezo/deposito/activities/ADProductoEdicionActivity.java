/*
 * Shows one order line item passed in the intent under KEY_PRODUCT, lets the user delete it or
 * open its price detail, and contains the steps to validate, rebuild and submit an edited item
 * through OrderController. onCreate reads the extras and closes the screen when there is no
 * product or order. It then fills the views from the intent product and from the product list
 * cached in OrderController, and only afterwards attaches the quantity formatter. Server calls
 * answer through SMResponse callbacks, which send error responses to reLogin and move view updates
 * onto the UI thread. A successful edit or delete returns RESULT_OK with the changed order and
 * finishes.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ProductoEliminarResponse;
import com.norlezo.deposito.api.response.ProductoNuevoResponse;
import com.norlezo.deposito.api.response.SemaforoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ADProductoEdicionActivity extends ADBaseDetailActivity
        implements View.OnClickListener {

    private TextView mTxtPedidoNroDetail;
    private TextView mTxtClienteNombre;
    private TextView mTxtCodigoUnico;
    private TextView mTxtDescripcion;
    private TextView mTxtCategoria;
    private TextView mTxtCantidad;
    private TextView mTxtMedidaPrecio;
    private TextView mTxtSemaforo;
    private ImageView mImgDelete;
    /**
     * TextView that validate uses as the target for showing and clearing quantity errors.
     */
    private TextView mCantidadLayout;
    private TextView mTxtPrecioLista;
    private TextView mTxtTipoVenta;
    private TextView mTxtCantidadEntregar;
    private TextView mTxtMedidaEntregar;

    private Producto mSelectedProduct;
    /**
     * Code of the item being edited, copied from the product in showDetails and required to be
     * non-empty by validate.
     */
    private String mCodigoUnicoSeleccionado;
    /**
     * Filled by buildFields, keyed by unique code, color and title joined with single spaces.
     */
    private Map<String, Producto> mCodigoProductoMap;
    /**
     * Filled by buildFields, keyed by title alone.
     */
    private Map<String, Producto> mDescripcionProductoMap;

    private Producto mProducto;
    private String mReadOnly;

    private LinearLayout mLinearCodigo;
    private LinearLayout mLinearDescripcion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setOrientation();
        setContentView(R.layout.activity_producto_edicion);
        super.onCreate(savedInstanceState);
        mTxtPedidoNroDetail = findViewById(R.id.txtPedidoNroDetail);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtCodigoUnico = findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtCategoria = findViewById(R.id.txtCategoria);
        mTxtCantidad = findViewById(R.id.txtCantidad);
        mTxtMedidaPrecio = findViewById(R.id.txtMedidaPrecio);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mImgDelete = findViewById(R.id.imgDelete);
        mCantidadLayout = findViewById(R.id.cantidadLayout);
        mTxtPrecioLista = findViewById(R.id.txtPrecioLista);
        mTxtTipoVenta = findViewById(R.id.txtTipoVenta);
        mTxtCantidadEntregar = findViewById(R.id.txtCantidadEntregar);
        mTxtMedidaEntregar = findViewById(R.id.txtMedidaEntregar);

        mLinearDescripcion = findViewById(R.id.linear_descripcion);
        mLinearCodigo = findViewById(R.id.linear_codigo);

        // Only the code and description rows are null-checked; the delete icon is used without a
        // check.
        if(mLinearCodigo != null)
            mLinearCodigo.setOnClickListener(this);
        if(mLinearDescripcion != null)
            mLinearDescripcion.setOnClickListener(this);

        mImgDelete.setOnClickListener(this);

        // Any non-empty value of this extra makes the screen read-only: setReadOnly changes the
        // title and hides the delete icon.
        mReadOnly = getIntent().getStringExtra("KEY_PRODUCT_READ_ONLY");
        mProducto = getIntent().getParcelableExtra("KEY_PRODUCT");
        if (!StringHelper.isEmpty(mReadOnly))
            setReadOnly();
        // Guards every later step: showDetails reads getPedido().getCliente() without its own null
        // check, so the screen warns and closes here instead.
        if (mProducto == null || mProducto.getPedido() == null) {
            DialogHelper.showTopToast(this, getString(R.string.no_product_info), AlertType.WarningType.getValue());
            finish();
            return;
        }
        // Both fields now refer to the same object, so setPrecio in showDetails also changes
        // mProducto.
        mSelectedProduct = mProducto;
        showProgressInit();
        setupNavigationDrawer();
        // showDetails sets the quantity text before initialize adds the TextWatcher, so the
        // initial value is not run through the cents formatter.
        buildFields();
        showDetails();
        initialize();
    }


    /**
     * Attaches a watcher that rewrites the quantity as the user types, reading the entered digits
     * as cents for decimal measures.
     */
    private void initialize() {
        // Reformats the quantity as a two-decimal amount for decimal measures
        mTxtCantidad.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; comparing against it skips the callback fired by its
            // own setText.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only decimal measures are reformatted; for other measures the typed text is kept
                // as is.
                if(isDecimalMeasure(mSelectedProduct.getMedida())) {
                    if (!s.toString().equals(current) && !StringHelper.isEmpty(mTxtCantidad.getText().toString())) {
                        // The watcher is detached around setText so that its own change does not
                        // trigger it again.
                        mTxtCantidad.removeTextChangedListener(this);

                        // Every digit counts toward cents: symbols, separators and spaces are
                        // stripped, so typing 1234 gives 1234, which becomes 12.34 after the
                        // division below.
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                        double parsed = Double.parseDouble(cleanString);

                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        // Swaps to comma decimals and period thousands through a % placeholder:
                        // 123456 is 1234.56, formatted as $1,234.56, stripped to 1,234.56, then
                        // turned into 1.234,56.
                        formatted = (formatted.replace("$", "")).replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");

                        current = formatted;
                        mTxtCantidad.setText(formatted);
                        mTxtCantidad.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setReadOnly() {
        setTitle(getString(R.string.item_info_product));
        mImgDelete.setVisibility(View.GONE);
    }

    /**
     * Copies the intent product into the views: order id, client, code, description, category,
     * quantity, measure, sale type and deliverable amount.
     */
    private void showDetails() {
        if (mProducto != null) {
            if (mProducto.getPedido() != null)
                mTxtPedidoNroDetail.setText(String.valueOf(mProducto.getPedido().getId()));
            setPriceList();
            mTxtClienteNombre.setText(mProducto.getPedido().getCliente());
            mTxtCodigoUnico.setText(mProducto.getCodigo_unico());
            mCodigoUnicoSeleccionado = mProducto.getCodigo_unico();
            mTxtDescripcion.setText(mProducto.getDescripcion());
            mTxtCategoria.setText(mProducto.getCategoria_nombre());
            if(!StringHelper.isEmpty(mProducto.getCantidad()))
                setCantidad(mProducto.getCantidad());

            mTxtMedidaPrecio.setText(ResourcesHelper.standardizedMeasure(mProducto.getMedida()));

            if(!StringHelper.isEmpty(mProducto.getTipo_venta())) {
                // A sale type of DEVOLUCION or FALLA, ignoring case and surrounding spaces, is
                // drawn in red; the text is shown upper-cased in every case.
                if(mProducto.getTipo_venta().trim().toUpperCase().compareTo("DEVOLUCION") == 0 || mProducto.getTipo_venta().trim().toUpperCase().compareTo("FALLA") == 0){
                    mTxtTipoVenta.setTextColor(getResources().getColor(R.color.red));
                }
                mTxtTipoVenta.setText(mProducto.getTipo_venta().toUpperCase());
            }

            mSelectedProduct.setPrecio(mProducto.getPrecio_monto());

            // For M2 items the deliver field shows the roll count without a trailing .00 or ,00,
            // so 3.00 reads as 3 rollo(s); other measures show the standardized measure name.
            if(!StringHelper.isEmpty(mProducto.getMedida()) && mProducto.getMedida().trim().toUpperCase().compareTo("M2") == 0 ){
                mTxtMedidaEntregar.setText(mProducto.getRollos().replace(".00","").replace(",00","") + " rollo(s)");
            } else {
                mTxtMedidaEntregar.setText(ResourcesHelper.standardizedMeasure(mProducto.getMedida()));
            }

        }
        // Reached even when mProducto is null, so the progress shown by showProgressInit is always
        // hidden.
        hideProgress();
    }


    /**
     * Finds the list price by exact codigo_unico in the product list that home loaded and stops at the first
     * match. With no match the list price text is left unchanged.
     */
    private void setPriceList() {
        List<Producto> list = OrderController.getInstance().getmProductos();

        if (list != null && list.size() > 0) {
            for(Producto p : list) {
                if (p != null && !StringHelper.isEmpty(p.getCodigo_unico())) {
                    if(p.getCodigo_unico().compareTo(mProducto.getCodigo_unico()) == 0 ){
                        if(mTxtPrecioLista != null)
                            mTxtPrecioLista.setText(p.getPrecio());
                        break;
                    }
                }
            }

        }
    }

    /**
     * Decimal measures show the formatted amount without a trailing .00 or ,00. Other measures
     * show the raw value and also copy it into the quantity-to-deliver field.
     */
    private void setCantidad(String cantidad) {
        if (isDecimalMeasure(mSelectedProduct.getMedida())) {
            String amount = StringHelper.formatAmount(cantidad);
            amount = amount.replace(".00","").replace(",00","");
            mTxtCantidad.setText(amount);
        } else {
            mTxtCantidad.setText(String.valueOf(cantidad));
            mTxtCantidadEntregar.setText(String.valueOf(cantidad));
        }
    }

    /**
     * Indexes the cached product list two ways, by the joined code, color and title and by title
     * alone. Items without a code or title are skipped, and a later item with the same key
     * replaces an earlier one. Both maps are created anew on each call.
     */
    private void buildFields() {
        mCodigoProductoMap = new HashMap<>();
        mDescripcionProductoMap = new HashMap<>();

        List<Producto> list = OrderController.getInstance().getmProductos();
        if (list != null && list.size() > 0) {
            List<String> productos = new ArrayList<>();
            List<String> titulos = new ArrayList<>();
            List<String> categoria = new ArrayList<>();

            for(Producto p : list){
                if(p != null && !StringHelper.isEmpty(p.getCodigo_unico()) && !StringHelper.isEmpty(p.getTitulo())){
                    mCodigoProductoMap.put(p.getCodigo_unico() + " " + p.getColor() + " " + p.getTitulo(), p);
                    mDescripcionProductoMap.put(p.getTitulo(), p);

                    productos.add(p.getCodigo_unico() + " " + p.getColor() + " " + p.getTitulo());
                    titulos.add(p.getTitulo());
                    categoria.add(p.getCategoria_nombre());
                }
            }
        }
    }

    /**
     * All three checks run without returning early, so each failing rule shows its own message,
     * followed by one general error toast. The code check reads mCodigoUnicoSeleccionado, while
     * the empty-field check reads the code and description views.
     */
    private boolean validate() {
        boolean valid = true;
        if (StringHelper.isEmpty(mCodigoUnicoSeleccionado)) {
            DialogHelper.showTopToast(this,
                    getString(R.string.product_invalid_unique_code), AlertType.WarningType.getValue());
            valid = false;
        }
        String cantidad = mTxtCantidad.getText().toString();
        if (StringHelper.isEmpty(mTxtCodigoUnico.getText().toString()) ||
                StringHelper.isEmpty(mTxtDescripcion.getText().toString())) {
            DialogHelper.showTopToast(this,
                    getString(R.string.product_empty_fields), AlertType.InfoType.getValue());
            valid = false;
        }
        if (StringHelper.isEmpty(cantidad)) {
            // Quantity errors appear on mCantidadLayout and are cleared there once the quantity is
            // non-empty.
            showError(mCantidadLayout, getString(R.string.product_invalid_quantity));
            valid = false;
        } else {
            hideError(mCantidadLayout);
        }
        if (valid) {
            return valid;
        } else {
            DialogHelper.showLongTopToast(this,
                    getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
            return valid;
        }
    }

    /**
     * Builds a request product that carries only the unique code and quantity. After
     * StringHelper.formatAmount, periods are dropped and the comma becomes a period, so a display
     * value of 1.234,56 is sent as 1234.56.
     */
    private Producto buildProduct() {
        Producto product = new Producto();
        product.setCodigo_unico(mTxtCodigoUnico.getText().toString().trim());
        String amount = mTxtCantidad.getText().toString().trim();
        amount = StringHelper.formatAmount(amount).replace(".", "").replace(",", ".");
        product.setCantidad(amount);
        return product;
    }

    /**
     * Sends the current code and quantity to the server and tints the new_product_state drawable
     * of mTxtSemaforo with the returned semaforo value. An empty value or a failed call leaves the
     * color as it was.
     */
    private void refreshSemaphoreColor() {
        Producto product = buildProduct();
        OrderController.getInstance().onProductoSemaforo(
                UserController.getInstance().getUser(), product,
                new SMResponse<SemaforoResponse>() {
                    @Override
                    public void onSuccess(final SemaforoResponse response, int statusCode) {
                        // An error flagged by checkErrors sends the user to reLogin instead of
                        // updating the view.
                        if (response != null && checkErrors(response.getError())){
                            reLogin();
                        } else {
                            runOnUiThread(() -> {
                                if (response != null && !StringHelper.isEmpty(response.getSemaforo())) {
                                    ResourcesHelper.changeDrawableColor(mTxtSemaforo,
                                            R.drawable.new_product_state,
                                            response.getSemaforo());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) { }
                });
    }

    /**
     * Sends the edited product with the order id as a string, or null when the product has no
     * order. Success requires an order in the response, and the caller then gets RESULT_OK with
     * NEW_PRODUCT and ORDER extras. A response without an order, or a failed call, hides progress
     * and offers a retry that resends the same product.
     */
    private void editProduct(final Producto product) {
        String order = null;
        if (mProducto != null && mProducto.getPedido() != null)
            order = String.valueOf(mProducto.getPedido().getId());
        showProgress();
        OrderController.getInstance().onProductoEditar(UserController.getInstance().getUser(), order,
                product, new SMResponse<ProductoNuevoResponse>() {
            @Override
            public void onSuccess(final ProductoNuevoResponse response, int statusCode) {
                if (response != null && checkErrors(response.getError())){
                    reLogin();
                } else {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (response != null && response.getPedido() != null) {
                            DialogHelper.showTopToast(ADProductoEdicionActivity.this,
                                    getString(R.string.edited_product_ok), AlertType.SuccessType.getValue());
                            Intent i = new Intent();
                            i.putExtra("NEW_PRODUCT", response.getPedido_producto());
                            i.putExtra("ORDER", response.getPedido());
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        } else {
                            DialogHelper.reintentar(ADProductoEdicionActivity.this,
                                    view -> editProduct(product));
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADProductoEdicionActivity.this,
                            view -> editProduct(product));
                });

            }
        });
    }

    /**
     * Deletes by the code shown in mTxtCodigoUnico, which is read again on each retry. Success
     * means a non-empty pedido_producto_eliminado. The result then carries this item's product id
     * under KEY_DELETED_PRODUCT and the updated order under ORDER.
     */
    private void deleteProduct() {
        String order = null;
        if (mProducto != null && mProducto.getPedido() != null)
            order = String.valueOf(mProducto.getPedido().getId());
        showProgress();
        OrderController.getInstance().onProductoEliminar(UserController.getInstance().getUser(), order,
                mTxtCodigoUnico.getText().toString().trim(), new SMResponse<ProductoEliminarResponse>() {
                    @Override
                    public void onSuccess(final ProductoEliminarResponse response, int statusCode) {
                        if (response != null && checkErrors(response.getError())){
                            reLogin();
                        } else {
                            runOnUiThread(() -> {
                                hideProgress();
                                if (response != null && !StringHelper.isEmpty(response.getPedido_producto_eliminado())) {
                                    DialogHelper.showTopToast(ADProductoEdicionActivity.this,
                                            getString(R.string.product_deleted), AlertType.SuccessType.getValue());
                                    Intent i = new Intent();
                                    i.putExtra("KEY_DELETED_PRODUCT", mProducto.getProducto_id());
                                    i.putExtra("ORDER", response.getPedido());
                                    setResult(Activity.RESULT_OK, i);
                                    finish();
                                } else {
                                    DialogHelper.reintentar(ADProductoEdicionActivity.this,
                                            view -> deleteProduct());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADProductoEdicionActivity.this,
                                    view -> deleteProduct());
                        });

                    }
                });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Deletion starts only from the confirm button of the dialog; cancelling leaves the
            // item untouched.
            case R.id.imgDelete: {
                DialogHelper.createConfirmationMessage(ADProductoEdicionActivity.this,
                        getString(R.string.confirmation_delete_title),
                        getString(R.string.confirmation_delete_product_msg),
                        getString(R.string.borrar),
                        getString(R.string.cancelar),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                deleteProduct();
                            }
                        }, getResources().getColor(R.color.state_reject),
                        getResources().getColor(R.color.colorPrimary));
            } break;

            // Both rows open the price detail screen for a cached product whose code equals this
            // item's code, passing it under KEY_PRICE.
            case R.id.linear_codigo:
            case R.id.linear_descripcion:

                List<Producto> list = OrderController.getInstance().getmProductos();

                if (list != null && list.size() > 0) {
                    for(Producto p : list) {
                        if (p != null && !StringHelper.isEmpty(p.getCodigo_unico()) && !StringHelper.isEmpty(mProducto.getCodigo_unico())) {
                            if (p.getCodigo_unico().compareTo(mProducto.getCodigo_unico()) == 0) {

                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_PRICE", p);
                                IntentHelper.goToPrecioDetalle(ADProductoEdicionActivity.this,
                                        bundle);
                            }
                        }
                    }
                }

                break;
        }
        // Every click, whether handled above or not, is also passed to the base class.
        super.onClick(view);
    }

}
