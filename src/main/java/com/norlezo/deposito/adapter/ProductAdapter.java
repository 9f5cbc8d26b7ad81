/*
 * Shows the product lines of an order in a RecyclerView: code, description, quantity with unit and
 * rolls, unit and total price, and a red sale-type label for returned or faulty goods. Holders
 * here are recycled normally, so each bind must undo what an earlier bind set. Each holder records
 * its default colors and label visibility when it is created for that purpose. A tap looks up the
 * product at the tapped position and passes it to mCallBack, which the host must set first.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Producto;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private List<Producto> mProductoList;
    private Activity mContext;

    public interface IProductCallBack {
        void callbackCall(Producto product, View view);
    }

    public IProductCallBack mCallBack;
    private Producto mProductSelected;

    void onEvent(View view) {
        mCallBack.callbackCall(mProductSelected, view);
    }

    public ProductAdapter(List<Producto> productoList, Activity context) {
        // The list is kept by reference and must not be null, because getItemCount reads its size
        // directly.
        mProductoList = productoList;
        mContext = context;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cardView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product, parent, false);

        return new ProductViewHolder(
                cardView
        );
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Producto producto = mProductoList.get(position);
        if (producto != null && holder != null) {
            holder.txtCodigo.setText(StringHelper.getValue(producto.getCodigo_unico()));
            // The sale type is trimmed and compared ignoring case, so " falla " and "DEVOLUCION"
            // both take the red branch. A missing or empty type takes the default branch.
            if (!StringHelper.isEmpty(producto.getTipo_venta()) && (producto.getTipo_venta().trim().toUpperCase().compareToIgnoreCase("Falla") == 0
                    || producto.getTipo_venta().trim().toUpperCase().compareToIgnoreCase("Devolucion") == 0)) {
                holder.txtMonedaTotal.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.txtPrecioTotal.setTextColor(mContext.getResources().getColor(R.color.red));
                // Example: the text "USD 10.00" splits into "" and "10.00" and becomes "USD
                // -10.00". Text without exactly one "USD " separator is left unchanged.
                String totalPago[] = holder.txtPrecioTotal.getText().toString().split("USD ");
                if (totalPago.length == 2) {
                    holder.txtPrecioTotal.setText("USD  -" + totalPago[1]);
                }
                holder.txtTipoVenta.setVisibility(View.VISIBLE);
                holder.txtTipoVenta.setText(producto.getTipo_venta().trim());
            } else {
                // These lines restore the colors and visibility recorded in the holder
                // constructor, so a recycled holder that last showed a return or fault line does
                // not keep its red text or label.
                if (holder.defaultMonedaColors != null) holder.txtMonedaTotal.setTextColor(holder.defaultMonedaColors);
                if (holder.defaultPrecioColors != null) holder.txtPrecioTotal.setTextColor(holder.defaultPrecioColors);
                if (holder.txtTipoVenta != null) {
                    holder.txtTipoVenta.setVisibility(holder.defaultTipoVentaVisibility);
                    holder.txtTipoVenta.setText("");
                }
            }
            holder.txtProductoNombre.setText(producto.getDescripcion());
            // getCantidad must be non-null here. A quantity with a decimal point is formatted and
            // written back into the Producto, so the model itself keeps the formatted value for
            // later binds and any other reader.
            if (producto.getCantidad().contains(".")) {
                producto.setCantidad(StringHelper.formatAmount(producto.getCantidad()));
            }
            // The unit comes from ResourcesHelper.standardizedMeasure applied to getMedida, after
            // the quantity and a space.
            holder.txtCantidad.setText(StringHelper.getValue(producto.getCantidad()) + " " + ResourcesHelper.standardizedMeasure(producto.getMedida()));
            if (holder.txtPrecioUnidad != null) {
                holder.txtPrecioUnidad.setText(StringHelper.getValue(StringHelper.applyAmountUsdFormat(producto.getPrecio_monto())));
            }

            if (holder.txtPrecioTotal != null)
                holder.txtPrecioTotal.setText(StringHelper.formatAmount(producto.getTotal_monto()));

            // Any exception in this block is swallowed. A total that is null or not a number
            // therefore also skips the roll suffix below, and the row keeps what was set above.
            try {
                // A negative total shows the sale-type label even when the type is neither of the
                // two red ones.
                if (Double.valueOf(producto.getTotal_monto()) < 0) {
                    if (holder.txtTipoVenta != null) {
                        holder.txtTipoVenta.setVisibility(View.VISIBLE);
                        holder.txtTipoVenta.setText(StringHelper.getValue(producto.getTipo_venta()));
                    }
                }
                if (!StringHelper.isEmpty(producto.getRollos())) {
                    // The roll count is cut toward zero for display. Example: "2.7" adds "  - 2
                    // rollo(s)", "0" adds nothing, and "0.5" passes the check but adds "  - 0
                    // rollo(s)".
                    if (Double.valueOf(producto.getRollos()) > 0) {
                        holder.txtCantidad.setText(holder.txtCantidad.getText() + "  - " + Double.valueOf(producto.getRollos()).intValue() + " rollo(s)");
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public Producto getItem(int position) {
        // A negative position, such as -1 from getLayoutPosition, maps to the first product, which
        // still fails on an empty list.
        if (position > -1) {
            return this.mProductoList.get(position);
        } else
            return this.mProductoList.get(0);

    }

    @Override
    public int getItemCount() {
        return mProductoList.size();
    }


    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardProduct;
        MaterialRippleLayout ripple;
        TextView txtCodigo;
        TextView txtProductoNombre;
        TextView txtCantidad;
        TextView txtTipoVenta;
        TextView txtPrecioUnidad;
        TextView txtPrecioTotal;
        TextView txtMonedaTotal;
        ColorStateList defaultMonedaColors;
        ColorStateList defaultPrecioColors;
        int defaultTipoVentaVisibility;

        ProductViewHolder(View itemView) {
            super(itemView);
            cardProduct = (CardView) itemView.findViewById(R.id.cardProduct);
            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
            txtTipoVenta = (TextView) itemView.findViewById(R.id.txtTipoVenta);
            txtProductoNombre = (TextView) itemView.findViewById(R.id.txtProductoNombre);
            txtCantidad = (TextView) itemView.findViewById(R.id.txtCantidad);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleProduct);
            ripple.setOnClickListener(this);
            txtPrecioUnidad = (TextView) itemView.findViewById(R.id.txtPrecioUnidad);
            txtPrecioTotal = (TextView) itemView.findViewById(R.id.txtPrecioTotal);
            txtMonedaTotal = (TextView) itemView.findViewById(R.id.txtMonedaTotal);
            // Defaults are read right after inflation, before any bind changes them. A missing
            // view leaves the colors null, and a missing label falls back to GONE.
            defaultMonedaColors = txtMonedaTotal != null ? txtMonedaTotal.getTextColors() : null;
            defaultPrecioColors = txtPrecioTotal != null ? txtPrecioTotal.getTextColors() : null;
            defaultTipoVentaVisibility = txtTipoVenta != null ? txtTipoVenta.getVisibility() : View.GONE;


        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // A position of -1 reaches getItem unchecked, and getItem turns it into the first
            // product.
            mProductSelected = getItem(position);
            onEvent(v);
        }
    }
}
