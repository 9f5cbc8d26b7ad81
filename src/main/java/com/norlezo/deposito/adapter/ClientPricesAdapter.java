/*
 * Shows a list of ClientePrecio rows with product code, title and price, and reports a tapped card
 * to a listener. onCreateViewHolder inflates item_client_prices and marks each holder
 * non-recyclable, and onBindViewHolder fills it from the list entry at that position. A tap on the
 * card stores that row's entry in mSelectedClientPrice, and onEvent passes it with the tapped view
 * to mCallBack. getItemViewType returns the position, so every row gets a view type of its own.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.ClientePrecio;

import java.util.List;

public class ClientPricesAdapter extends RecyclerSwipeAdapter<ClientPricesAdapter.OrderViewHolder> {

    /**
     * Read directly by position; a null list gives zero rows through getItemCount.
     */
    private List<ClientePrecio> mClientPricesLst;
    private Activity mContext;
    /**
     * Assigned only in the holder's click handler, right before onEvent, so it holds the last
     * tapped row.
     */
    private ClientePrecio mSelectedClientPrice;

    /**
     * Public and not set by the constructor; onEvent dereferences it, so callers must assign it
     * before any card can be tapped.
     */
    public IClientPriceCallBack mCallBack;

    public interface IClientPriceCallBack {
        void callbackCall(ClientePrecio precio, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedClientPrice, view);
    }

    public ClientPricesAdapter(List<ClientePrecio> clientPrices, Activity mContext) {
        this.mClientPricesLst = clientPrices;
        this.mContext = mContext;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_client_prices, parent, false);
        return createViewHolder(view);
    }

    private OrderViewHolder createViewHolder(View view) {

        OrderViewHolder viewHolder = new OrderViewHolder(view);
        // Together with getItemViewType returning the position, this keeps each holder tied to the
        // row it was created for instead of being rebound to another one.
        viewHolder.setIsRecyclable(false);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(OrderViewHolder viewHolder, int position) {
        ClientePrecio clientePrecio = mClientPricesLst.get(position);

        if (clientePrecio != null && viewHolder != null) {

            viewHolder.txtCodigoProducto.setText(StringHelper.getValue(clientePrecio.getCodigo_producto()));
            viewHolder.txtProductoNombre.setText(clientePrecio.getTitulo());
            // The colour is applied only for a non-empty getSemaforo value; otherwise both price
            // texts keep the layout's colour. Color.parseColor throws IllegalArgumentException if
            // the converted string is not a colour format it accepts.
            if (!StringHelper.isEmpty(clientePrecio.getSemaforo())) {
                viewHolder.txtPrecio.setTextColor(Color.parseColor(StringHelper.toHexa6(clientePrecio.getSemaforo())));
                viewHolder.txtPrecioMoneda.setTextColor(Color.parseColor(StringHelper.toHexa6(clientePrecio.getSemaforo())));
            }
            viewHolder.txtPrecio.setText(clientePrecio.getPrecio());

        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {

        if (mClientPricesLst == null) {
            return 0;
        }

        return mClientPricesLst.size();
    }

    public ClientePrecio getItem(int position) {
        return mClientPricesLst.get(position);
    }

    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardClientPrice;
        TextView txtCodigoProducto, txtProductoNombre, txtPrecio, txtPrecioMoneda;

        OrderViewHolder(View itemView) {
            super(itemView);

            cardClientPrice = itemView.findViewById(R.id.cardClientPrice);
            txtCodigoProducto = itemView.findViewById(R.id.txtCodigoProducto);
            txtProductoNombre = itemView.findViewById(R.id.txtProductoNombre);
            txtPrecio = itemView.findViewById(R.id.txtPrecio);
            txtPrecioMoneda = itemView.findViewById(R.id.txtPrecioMoneda);

            cardClientPrice.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // A holder that has no position in the current layout reports NO_POSITION (-1); the
            // click is dropped then, rather than indexing the list with -1.
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedClientPrice = getItem(position);
            onEvent(v);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row a distinct type, so RecyclerView
        // never hands one row's view to another row.
        return position;
    }
}
