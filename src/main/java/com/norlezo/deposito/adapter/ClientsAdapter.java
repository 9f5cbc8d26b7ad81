/*
 * Shows the clients on ADClientesActivity as cards with seller, company name, short name, CUIT,
 * price type, account and product type. A tapped card or its menu icon is reported to a listener.
 * onCreateViewHolder inflates item_client and marks each holder non-recyclable; onBindViewHolder
 * fills it from mClientList and asks the activity to colour the price and account texts. Both
 * click targets share one handler that drops clicks within a second of the last accepted one,
 * stores the row's client in mSelectedClient and calls onEvent. The Activity passed to the
 * constructor must be an ADClientesActivity, because binding casts it.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADClientesActivity;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cliente;

import java.util.List;

public class ClientsAdapter extends RecyclerSwipeAdapter<ClientsAdapter.ClientViewHolder> {

    private List<Cliente> mClientList;
    private Activity mContext;
    private Cliente mSelectedClient;
    /**
     * Shared by every row, so the one-second window covers the whole list rather than a single
     * card. It starts at 0, so the first click passes.
     */
    private long mLastClickTime;

    /**
     * Public and not set by the constructor; onEvent dereferences it, so callers must assign it
     * before any card or menu icon can be tapped.
     */
    public IClientCallBack mCallBack;

    public interface IClientCallBack {
        void callbackCall(Cliente cliente, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedClient, view);
    }

    public ClientsAdapter(List<Cliente> clientList, Activity mContext) {
        this.mClientList = clientList;
        this.mContext = mContext;
    }

    private void refreshShowItemsCount() {
        if (mClientList != null) {
            ((ADClientesActivity) mContext).showTotalItemsInfo(mClientList.size());
        }
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client, viewGroup, false);
        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {

        ClientViewHolder viewHolder = new ClientViewHolder(view);
        viewHolder.setIsRecyclable(false);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ClientViewHolder viewHolder, int position) {
        // Binding casts mContext to ADClientesActivity further down, so any other Activity type
        // fails here with ClassCastException.
        Cliente cliente = mClientList.get(position);

        if (cliente != null && viewHolder != null) {

            viewHolder.txtVendedorNombre.setText(StringHelper.getValue(cliente.getVendedor()));
            viewHolder.txtClienteNombre.setText(StringHelper.getValue(cliente.getRazon_social()));
            // The short name is wrapped in parentheses, e.g. a short name ABC is shown as (ABC).
            viewHolder.txtClienteNombreCorto.setText("(" + StringHelper.getValue(cliente.getNombre_corto()) + ")");
            // Only getIncobrable() == 1 turns both name texts red. No branch sets the colour back,
            // so this depends on each row keeping its own holder (see getItemViewType).
            if (cliente.getIncobrable() == 1) {
                viewHolder.txtClienteNombre.setTextColor(Color.RED);
                viewHolder.txtClienteNombreCorto.setTextColor(Color.RED);
            }
            viewHolder.txtCuit.setText(StringHelper.getCuitFormat(cliente.getCuit()));
            viewHolder.txtTipoPrecio.setText(StringHelper.getValue(cliente.getTipo_precio()));
            // The two calls after this line let the activity colour the price-type and account
            // texts by the given key strings.
            viewHolder.txtCuentaCorriente.setText(StringHelper.getValue(cliente.getCuenta_corriente()));

            ((ADClientesActivity) mContext).setTextColor(viewHolder.txtTipoPrecio, "KEY_ACCOUNT_TYPE");
            ((ADClientesActivity) mContext).setTextColor(viewHolder.txtCuentaCorriente, "KEY_ACCOUNT_TYPE_CC");

            // With both flags at 1 the text is "Cortinas-Herrajes", with one flag it is that
            // flag's own label, and with neither flag txtTipo is left unchanged.
            if (cliente.getHerrajes() == 1 && cliente.getCortinas() == 1) {
                viewHolder.txtTipo.setText("Cortinas-Herrajes");
            } else if (cliente.getCortinas() == 1) {
                viewHolder.txtTipo.setText("Cortinas");
            } else if (cliente.getHerrajes() == 1) {
                viewHolder.txtTipo.setText("Herrajes");
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {

        if (mClientList == null) {
            return 0;
        }

        return mClientList.size();
    }

    public Cliente getItem(int position) {
        return mClientList.get(position);
    }


    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardClient;
        TextView txtVendedorNombre, txtClienteNombre, txtClienteNombreCorto, txtCuit, txtTipo, txtCuentaCorriente;
        ImageView txtIconCircle;
        MaterialRippleLayout ripple;
        ImageView txtIconMenu;
        SwipeLayout swipeLayout;
        TextView txtTipoPrecio;

        ClientViewHolder(View itemView) {
            super(itemView);

            cardClient = itemView.findViewById(R.id.cardClient);
            txtVendedorNombre = itemView.findViewById(R.id.txtVendedorNombre);
            txtClienteNombre = itemView.findViewById(R.id.txtClienteNombre);
            txtClienteNombreCorto = itemView.findViewById(R.id.txtClienteNombreCorto);
            txtCuit = itemView.findViewById(R.id.txtCuit);
            txtTipoPrecio = itemView.findViewById(R.id.txtTipoPrecio);
            txtCuentaCorriente = itemView.findViewById(R.id.txtCuentaCorriente);
            txtIconCircle = itemView.findViewById(R.id.txtIconCircle);
            txtIconMenu = itemView.findViewById(R.id.txtIconMenu);
            ripple = itemView.findViewById(R.id.rippleClient);
            txtTipo = itemView.findViewById(R.id.txtTipo);

            txtIconMenu.setOnClickListener(this);
            ripple.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Ignore clicks within one second of the previous one
            if (System.currentTimeMillis() - mLastClickTime < 1000) {
                return;
            }
            // Only accepted clicks move the mark. For example, after a click accepted at 5000 ms,
            // one at 5600 ms is ignored and leaves the mark at 5000, so a click at 6200 ms (1200
            // ms later) is accepted.
            mLastClickTime = System.currentTimeMillis();

            // A holder with no position in the current layout gives NO_POSITION; the click is
            // dropped, but the one-second window has already been restarted.
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedClient = getItem(position);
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
        // never hands one client's view to another client.
        return position;
    }
}
