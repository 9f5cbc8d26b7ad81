/*
 * Shows pending-payment orders in a RecyclerView and narrows them in two ways: a text search
 * through getFilter, and a seller and delivery-type choice through filter(vendedor, deliveryType).
 * Both start again from mOriginalValues, so running one replaces the other's result instead of
 * combining with it. Each path ends by pointing mOrderList at its result, refreshing the host's
 * empty-list view and item count, and notifying the RecyclerView. Row taps store the tapped order
 * in mSelectedOrder and pass it to mCallBack, which the host must assign before any row is tapped.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADBaseActivity;
import com.norlezo.deposito.activities.ADEntregasActivity;
import com.norlezo.deposito.activities.ADPagosPendientesActivity;
import com.norlezo.deposito.activities.ADPedidosActivity;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pedido;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists orders with pending payments. mOrderList holds the rows on screen. mOriginalValues holds
 * the full set that both the text filter and filter(vendedor, deliveryType) start from. Its hosts are
 * ADPagosPendientesActivity and ADClienteDetalleActivity.
 */
public class PendingPaymentAdapter extends RecyclerSwipeAdapter<PendingPaymentAdapter.OrderViewHolder> implements Filterable {
    /**
     * getItemCount, getItem and onBindViewHolder all read whatever list this points at, so a
     * position always means a position in the current filter result.
     */
    private List<Pedido> mOrderList;
    /**
     * OrderViewHolder.onClick sets this just before onEvent passes it on, so it holds the last
     * tapped order.
     */
    private Pedido mSelectedOrder;
    private Activity mContext;

    public interface IOrderCallBack {
        void callbackCall(Pedido order, View view);
    }

    public IOrderCallBack mCallBack;


    /**
     * mCallBack is called without a null check, so a tap that comes before the host sets it throws
     * a NullPointerException.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedOrder, view);
    }

    /**
     * Both working lists are copies, so later changes to the caller's list do not reach the
     * filters. mOrderList itself stays the caller's list until the first filter or update runs.
     */
    public PendingPaymentAdapter(List<Pedido> mOrderList, Activity context) {
        this.mOrderList = mOrderList;
        this.mContext = context;
        this.mDisplayedValues = new ArrayList<Pedido>(this.mOrderList);
        this.mOriginalValues = new ArrayList<Pedido>(this.mOrderList);
    }

    /**
     * The host is checked by type. Only ADPedidosActivity and ADEntregasActivity receive the
     * count, any other host gets nothing, and a null mOrderList reports nothing.
     */
    private void refreshShowItemsCount() {
        if (this.mOrderList != null) {
            if (mContext instanceof ADPedidosActivity)
                ((ADPedidosActivity) mContext).showTotalItemsInfo(this.mOrderList.size());
            if (mContext instanceof ADEntregasActivity)
                ((ADEntregasActivity) mContext).showTotalItemsInfo(this.mOrderList.size());
        }
    }

    private ArrayList<Pedido> mDisplayedValues;    // Values to be displayed
    private ArrayList<Pedido> mOriginalValues; // Original Values

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // performFiltering always puts an ArrayList<Pedido> here, either mOriginalValues
                // itself or a new list of matches, which is why this cast holds.
                mDisplayedValues = (ArrayList<Pedido>) results.values; // has the filtered values
                mOrderList = mDisplayedValues;
                checkEmptyList();
                refreshShowItemsCount();
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Pedido> FilteredArrList = new ArrayList<Pedido>();

                // The constructor and update both set mOriginalValues, so this seeding from the
                // shown rows runs only if it was never set.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Pedido>(mDisplayedValues); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSeqence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    // An empty search returns mOriginalValues itself rather than a copy, so after
                    // publishing, mOrderList shares that list with the filters.
                    results.values = mOriginalValues;
                } else {

                    // Only the search text is lowercased here, and each candidate value is
                    // lowercased below, so matching ignores case. Example: "AB" becomes "ab" and
                    // matches a client named "Abc", and "12" matches order id 312 as well as any
                    // client name containing "12".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String data = mOriginalValues.get(i).getCliente();
                        String pedido = String.valueOf(mOriginalValues.get(i).getId());
                        // A substring hit on either the client name or the order id is enough, and
                        // the || means the order is added once even when both match.
                        if ((!StringHelper.isEmpty(data) && data.toLowerCase().contains(constraint.toString()))
                                || (!StringHelper.isEmpty(pedido) && pedido.toLowerCase().contains(constraint.toString())))
                            FilteredArrList.add(mOriginalValues.get(i));
                    }
                    // When exactly one order matches, its details open at once through the host,
                    // which must be an ADBaseActivity for the cast in showDetails to succeed.
                    if (FilteredArrList.size() == 1)
                        showDetails(FilteredArrList.get(0));
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;

                }
                return results;
            }
        };
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_pending_payment, viewGroup, false));
    }

    private OrderViewHolder createViewHolder(View view) {
        OrderViewHolder viewHolder = new OrderViewHolder(view);
        // Holders are marked not recyclable, and getItemViewType gives each position its own type,
        // so every row keeps the holder created for it.
        viewHolder.setIsRecyclable(false);
        return viewHolder;
    }

    public void filter(String vendedor, String deliveryType) {
        List<Pedido> pedidos = mOriginalValues;
        // With both criteria off, the full mOriginalValues list is shown as it is, without a copy.
        if (("TODOS").compareTo(vendedor) == 0 && ("TODOS").compareTo(deliveryType) == 0) {
            this.mOrderList = pedidos;
            checkEmptyList();
            refreshShowItemsCount();
            notifyDataSetChanged();
            return;
        }
        // The method starts from a full copy and removes each order that fails a criterion, so the
        // orders that remain keep their original order.
        mDisplayedValues = new ArrayList<Pedido>(mOriginalValues);
        for (Pedido pedido : pedidos) {

            if (("TODOS").compareTo(vendedor) != 0) {
                if (StringHelper.getValue(pedido.getVendedor_nombre()).compareTo(vendedor) != 0)
                    mDisplayedValues.remove(pedido);
            }
            if (("TODOS").compareTo(deliveryType) != 0) {
                // Each order's delivery type is worked out from the host context through
                // getDeliveryType and must equal deliveryType exactly.
                if (pedido.getDeliveryType(mContext).compareTo(deliveryType) != 0)
                    mDisplayedValues.remove(pedido);
            }
        }
        this.mOrderList = mDisplayedValues;
        refreshShowItemsCount();
        checkEmptyList();
        notifyDataSetChanged();
    }

    private void showDetails(Pedido order) {
        ((ADBaseActivity) mContext).showDetails(order,null);
    }

    /**
     * A null list counts as empty. Only ADPagosPendientesActivity has an empty-list view; the client
     * detail screen shows the list inline and has none.
     */
    private void checkEmptyList() {
        if (mContext instanceof ADPagosPendientesActivity && (mOrderList == null || mOrderList.size() == 0)) {
            ((ADPagosPendientesActivity) mContext).showNoOrders();
        }
    }

    @Override
    public void onBindViewHolder(OrderViewHolder holder, int position) {
        // position indexes mOrderList, the current filtered list, not mOriginalValues.
        final Pedido order = mOrderList.get(position);
        if (order != null && holder != null) {
            holder.txtPedidoNro.setText(order.getId() + "");
            holder.txtClienteNombre.setText(StringHelper.getValue(order.getRazon_social()) + " - " + StringHelper.getValue(order.getNombre_corto()));
            holder.txtTotalPedido.setText(StringHelper.formatAmount(order.getPrecio_total_usd()));
            holder.txtTotalPagar.setText(StringHelper.formatAmount(order.getPagos_pendiente()));
            holder.txtVendedorNombre.setText(order.getVendedor_nombre());
            holder.txtMonedaPagar.setText("USD ");
            holder.txtMonedaPedido.setText("Total USD ");

            String fecha = order.getFecha_pedido();
            if (StringHelper.isEmpty(fecha))
                fecha = order.getFecha_pedido();
            holder.txtFechaPedido.setText(StringHelper.formatDate(fecha));
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }



    /**
     * The source lists are replaced and mOrderList shows the new orders unfiltered until the next
     * filter runs.
     */
    public void update(List<Pedido> orders) {
        mDisplayedValues = new ArrayList<Pedido>(orders);
        // Two separate copies are made, so narrowing the displayed list never shrinks the base
        // list. Unlike the filter paths, this path does not refresh the item count or the
        // empty-list view.
        mOriginalValues = new ArrayList<Pedido>(orders);
        mOrderList = mDisplayedValues;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (mOrderList == null)
            return 0;
        else
            return this.mOrderList.size();
    }

    public Pedido getItem(int position) {
        return this.mOrderList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, and together with non-recyclable holders this keeps
        // RecyclerView from reusing one row's views for another position.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The same -1 is returned for every position, so no swipe layout resource is named.
        return -1;
    }

    /**
     * Taps on the ripple around the row and on the client name both reach onClick, and the view
     * passed on tells the callback which of the two was tapped.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardOrder;
        SwipeLayout swipeLayout;
        MaterialRippleLayout ripple;
        TextView txtPedidoNro;
        TextView txtClienteNombre;
        TextView txtTotalPedido;
        TextView txtMonedaPedido;
        TextView txtFechaPedido;
        TextView txtMonedaPagar;
        TextView txtTotalPagar;
        TextView txtVendedorNombre;
        Button buttonConfirm;
        Button buttonReject;

        OrderViewHolder(View itemView) {
            super(itemView);
            cardOrder = (CardView) itemView.findViewById(R.id.cardOrder);
            txtVendedorNombre = (TextView) itemView.findViewById(R.id.txtVendedorNombre);
            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtPedidoNro = (TextView) itemView.findViewById(R.id.txtPedidoNro);
            txtFechaPedido = (TextView) itemView.findViewById(R.id.txtFechaPedido);
            txtMonedaPagar = (TextView) itemView.findViewById(R.id.txtMonedaPagar);
            txtTotalPagar = (TextView) itemView.findViewById(R.id.txtTotalPagar);
            txtMonedaPedido = (TextView) itemView.findViewById(R.id.txtMonedaTotalPedido);
            txtTotalPedido = (TextView) itemView.findViewById(R.id.txtTotalPedido);


            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleOrder);
            ripple.setOnClickListener(this);
            txtClienteNombre.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getLayoutPosition();
            // NO_POSITION comes back when the row has no place in the current layout, and the tap
            // is then dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedOrder = getItem(position);
            onEvent(v);
        }
    }
}
