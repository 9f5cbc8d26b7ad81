/*
 * Lists products with their price in a RecyclerView, one card per Producto, and reports a tapped
 * product to the host through mCallBack. The list from the constructor is used as it is, with no
 * filtering or copying. A tap stores the product in mSelectedPrice right before the callback runs,
 * so the host must set mCallBack first or the tap throws a NullPointerException.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Producto;

import java.util.List;

public class PriceGeneralAdapter extends RecyclerSwipeAdapter<PriceGeneralAdapter.ClientViewHolder> {
    private List<Producto> mPriceList;
    private Producto mSelectedPrice;
    private Activity mContext;
    public interface IPriceGeneralCallBack {
        void callbackCall(Producto price, View view);
    }

    public IPriceGeneralCallBack mCallBack;


    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedPrice, view);
    }

    public PriceGeneralAdapter(List<Producto> prices, Activity context) {
        // The caller's list is kept by reference, so the caller's later changes to it are what
        // this adapter reads.
        this.mPriceList = prices;
        this.mContext = context;
    }


    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_price, viewGroup, false));

    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder viewHolder = new ClientViewHolder(view);
        // Holders are not recyclable and getItemViewType returns the position, so each row keeps
        // its own holder.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ClientViewHolder holder, int position) {
        final Producto price = mPriceList.get(position);
        if (price != null && holder != null) {
            holder.txtCodigo.setText(price.getCodigo_unico());
            // The title goes through StringHelper.returnHtmlFormat, and the category name is the
            // text shown in txtTitulo.
            holder.txtProducto.setText(StringHelper.returnHtmlFormat(price.getTitulo()));
            holder.txtTitulo.setText(price.getCategoria_nombre());
            holder.txtMoneda.setText(price.getPrecio_moneda());
            // A non-null final authorized minimum price takes precedence over the regular price
            // and is marked "FINAL" in txtPrecioEnd. Example: a product with both prices set shows
            // the authorized amount with "FINAL", and one with only getPrecio shows that amount
            // while txtPrecioEnd keeps the text from the layout.
            if (price.getPrecio_minimo_final_autorizado() != null) {
                holder.txtPrecio.setText(StringHelper.formatAmount(price.getPrecio_minimo_final_autorizado()));
                holder.txtPrecioEnd.setText("FINAL");
            } else
                holder.txtPrecio.setText(StringHelper.formatAmount(price.getPrecio()));

        }



    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        if (mPriceList == null)
            return 0;
        else
            return this.mPriceList.size();
    }

    public Producto getItem(int position) {
        return this.mPriceList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so rows never share holders.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return -1;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardStock;
        SwipeLayout swipeLayout;
        MaterialRippleLayout ripple;
        TextView txtCodigo;
        TextView txtTitulo;
        TextView txtProducto;
        TextView txtPrecio;
        TextView txtPrecioEnd;
        TextView txtMoneda;

        ClientViewHolder(View itemView) {
            super(itemView);
            cardStock = (CardView) itemView.findViewById(R.id.cardStock);
            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
            txtTitulo = (TextView) itemView.findViewById(R.id.txtTitulo);
            txtProducto = (TextView) itemView.findViewById(R.id.txtProducto);
            txtPrecio = (TextView) itemView.findViewById(R.id.txtPrecio);
            txtPrecioEnd = (TextView) itemView.findViewById(R.id.txtPrecioEnd);
            txtMoneda = (TextView) itemView.findViewById(R.id.txtMoneda);

            // Only the ripple around the card takes taps, and it hands the tapped view to onClick.
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStock);
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int position = getLayoutPosition();
            // A tap on a row with no place in the current layout is dropped before getItem is
            // called.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedPrice = getItem(position);
            onEvent(v);
        }
    }
}
