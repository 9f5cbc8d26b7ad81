/*
 * Binds a list of Pedido orders to a swipeable RecyclerView for one of two screens, chosen by
 * whether the host activity is an ADPedidosActivity. Three list fields hold the data: the
 * unfiltered source, the latest filter result, and the list the rows are actually bound from. The
 * text Filter and the seller/delivery-type filter both rebuild the result from the source and
 * point the bound list at it. After each change the host activity is told whether to show its
 * empty state and how many items are visible. A row tap stores the tapped order, then either opens
 * ADPedidoDetalleActivity on its payment or document section or hands the order and view to the
 * IOrderCallBack in mCallBack.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADBaseActivity;
import com.norlezo.deposito.activities.ADEntregasActivity;
import com.norlezo.deposito.activities.ADPedidoDetalleActivity;
import com.norlezo.deposito.activities.ADPedidosActivity;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pedido;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends RecyclerSwipeAdapter<OrderAdapter.OrderViewHolder> implements Filterable {

    /**
     * Order of the last tapped row, set by OrderViewHolder.onClick before goToDetailSection or
     * onEvent read it; until the first tap it is null.
     */
    private Pedido mSelectedOrder;
    private Activity mContext;
    /**
     * Photo count of the row currently being bound, written in onBindViewHolder just before
     * setIconIndicators reads it; it is per-bind scratch state, not a per-row value.
     */
    private int mFotosPedido;
    /**
     * True when the host is an ADPedidosActivity; it picks the row layout, enables the order-only
     * indicators and decides which activity checkEmptyList casts to.
     */
    private boolean isOrder;

    /**
     * List the rows are bound from, used by getItemCount, getItem and onBindViewHolder; after any
     * filter run it is the same object as mDisplayedValues.
     */
    private List<Pedido> mOrderList;
    /**
     * Unfiltered source that both filters start from; only update and removeElement change it.
     */
    private ArrayList<Pedido> mOriginalValues;
    /**
     * Latest filter result, shared by reference with mOrderList after a filter runs.
     */
    private ArrayList<Pedido> mDisplayedValues;

    /**
     * mOrderList keeps the caller's own list while the source and result are separate ArrayList
     * copies, so filtering never changes the caller's list but removeElement before any filter
     * does.
     */
    public OrderAdapter(List<Pedido> pedidos, Activity context) {
        mOrderList = pedidos;
        mContext = context;
        this.mDisplayedValues = new ArrayList<Pedido>(mOrderList);
        this.mOriginalValues = new ArrayList<Pedido>(mOrderList);
        isOrder = mContext instanceof ADPedidosActivity;
    }

    /**
     * For orders the count comes from mOrderList and for deliveries from mDisplayedValues; after a
     * filter these are one list, after update they are separate copies with equal contents.
     */
    private void refreshShowItemsCount() {
        if (mOrderList != null) {
            if (mContext instanceof ADPedidosActivity)
                ((ADPedidosActivity) mContext).showTotalItemsInfo(mOrderList.size());
            if (mContext instanceof ADEntregasActivity)
                ((ADEntregasActivity) mContext).showTotalItemsInfo(mDisplayedValues.size());
        }
    }

    /**
     * A new Filter is built on each call; Android runs performFiltering on a worker thread and
     * publishResults on the main thread, so the list fields are only reassigned on the main
     * thread.
     */
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // With an empty constraint results.values is mOriginalValues itself, so all three
                // fields then point to one list, which is the case removeElement's identity check
                // guards against.
                mDisplayedValues = (ArrayList<Pedido>) results.values;
                mOrderList = mDisplayedValues;
                // checkEmptyList and the count read the new list, so they must run after the
                // reassignment and before the redraw.
                checkEmptyList();
                refreshShowItemsCount();
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Pedido> FilteredArrList = new ArrayList<Pedido>();
                // Rebuilds the source from the displayed rows if it is unset, so the search loop
                // below has data.
                if (mOriginalValues == null) {
                    mOriginalValues = new ArrayList<Pedido>(mDisplayedValues);
                }
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Lowercased once so the client and id checks below are case-insensitive.
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String Cliente = mOriginalValues.get(i).getCliente();
                        String Pedido = String.valueOf(mOriginalValues.get(i).getId());
                        String Entrega = String.valueOf(mOriginalValues.get(i).getForma_entrega());
                        String Armado = mOriginalValues.get(i).getPedido_armado();
                        // ARMADO in any case is a keyword rather than a text search: "Armado"
                        // lowercases to "armado" and uppercases back to "ARMADO", and then only
                        // orders whose getPedido_armado is exactly "0" are kept.
                        if (constraint.toString().toUpperCase().compareTo("ARMADO") == 0) {
                            if (!StringHelper.isEmpty(Armado) && Armado.compareTo("0") == 0) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        } else {
                            // Since && binds tighter than ||, each line is its own test: the
                            // client or id contains the constraint, or the delivery value and the
                            // constraint overlap with their last character dropped. For example
                            // constraint "ab" trimmed to "a" matches a delivery value "cat", and
                            // delivery value "xy" trimmed to "x" matches constraint "zxq". The
                            // length checks keep the trimmed string non-empty, since an empty
                            // string is contained in everything.
                            if (!StringHelper.isEmpty(Cliente) && Cliente.toLowerCase().contains(constraint.toString())
                                    || !StringHelper.isEmpty(Pedido) && Pedido.toLowerCase().contains(constraint.toString())
                                    || !StringHelper.isEmpty(Entrega) && Entrega.length() > 1 && constraint.toString().toLowerCase().contains(Entrega.toLowerCase().substring(0, Entrega.length() - 1))
                                    || !StringHelper.isEmpty(Entrega) && constraint.length() > 1 && Entrega.toLowerCase().contains(constraint.toString().substring(0, constraint.length() - 1))) {
                                FilteredArrList.add(mOriginalValues.get(i));
                            }
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    private void goToPayments() {
        goToDetailSection("KEY_ACTION_PAYMENT");
    }

    private void goToDocuments() {
        goToDetailSection("KEY_ACTION_DOCUMENT");
    }

    /**
     * Passes the section key and the selected order as a Parcelable; mSelectedOrder must already
     * be set, which onClick does before routing here.
     */
    private void goToDetailSection(String section) {
        Intent intent = new Intent(mContext, ADPedidoDetalleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PEDIDO_ACTION", section);
        bundle.putParcelable("KEY_PEDIDO_ID", mSelectedOrder);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The orders layout is always inflated first and replaced for deliveries; the two layouts
        // hold different views, which is why many holder fields can be null and are checked before
        // use.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_new, parent, false);
        if (!isOrder)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return createViewHolder(v);
    }

    private OrderViewHolder createViewHolder(View v) {
        final OrderViewHolder orderViewHolder = new OrderViewHolder(v);
        // Holders are marked non-recyclable and getItemViewType gives every position its own type;
        // onBindViewHolder only turns colors, icons and visibility on and never resets them to
        // defaults.
        orderViewHolder.setIsRecyclable(false);
        return orderViewHolder;
    }

    public void filter(String vendedor, String tipoEntrega) {
        List<Pedido> pedidos = this.mOriginalValues;
        if ("TODOS".compareTo(vendedor) == 0 && "TODOS".compareTo(tipoEntrega) == 0) {
            mDisplayedValues = new ArrayList<Pedido>(this.mOriginalValues);
            mOrderList = mDisplayedValues;
            checkEmptyList();
            refreshShowItemsCount();
            notifyDataSetChanged();
        } else {
            mDisplayedValues = new ArrayList<Pedido>(this.mOriginalValues);
            for (Pedido pedido : pedidos) {
                // The seller must equal the whole name, case-sensitively, and the delivery type
                // must equal getDeliveryType(mContext), the same text each row shows in
                // txtTipoEntrega.
                if ("TODOS".compareTo(vendedor) != 0 && !StringHelper.getValue(pedido.getVendedor_nombre()).contentEquals(vendedor))
                    mDisplayedValues.remove(pedido);
                if ("TODOS".compareTo(tipoEntrega) != 0 && !pedido.getDeliveryType(mContext).contentEquals(tipoEntrega))
                    mDisplayedValues.remove(pedido);
            }
            mOrderList = mDisplayedValues;
            refreshShowItemsCount();
            checkEmptyList();
            notifyDataSetChanged();
        }
    }

    private void showDetails(Pedido pedido) {
        ((ADBaseActivity) mContext).showDetails(pedido, null);
    }

    /**
     * Shows the empty state for a null or empty list and the list otherwise; any host that is not
     * an ADPedidosActivity is cast to ADEntregasActivity, so another activity type throws
     * ClassCastException here.
     */
    private void checkEmptyList() {
        if (mOrderList == null || mOrderList.size() == 0) {
            if (!isOrder) ((ADEntregasActivity) mContext).showNoOrders();
            if (isOrder) ((ADPedidosActivity) mContext).showNoOrders();
        }
        if (mOrderList != null && mOrderList.size() > 0) {
            if (!isOrder) ((ADEntregasActivity) mContext).showOrders();
            if (isOrder) ((ADPedidosActivity) mContext).showOrders();
        }
    }

    @Override
    public void onBindViewHolder(OrderViewHolder viewHolder, int position) {
        // position indexes the currently bound list, not the unfiltered source.
        Pedido pedido = mOrderList.get(position);

        if (pedido != null && viewHolder != null) {
            viewHolder.txtClienteNombre.setText(StringHelper.getValue(pedido.getRazon_social()));

            // A client flagged 1 gets a red name and every indicator this layout contains
            // disabled.
            if (pedido.getCliente_incobrable() == 1) {
                viewHolder.txtClienteNombre.setTextColor(Color.RED);
                if (viewHolder.imgCheckIndicator != null)
                    viewHolder.imgCheckIndicator.setEnabled(false);
                if (viewHolder.imgPrintIndicator != null)
                    viewHolder.imgPrintIndicator.setEnabled(false);
                if (viewHolder.imgBarcodeIndicator != null)
                    viewHolder.imgBarcodeIndicator.setEnabled(false);
                if (viewHolder.imgTruckIndicator != null)
                    viewHolder.imgTruckIndicator.setEnabled(false);
                if (viewHolder.imgCardIndicator != null)
                    viewHolder.imgCardIndicator.setEnabled(false);
                if (viewHolder.imgDocumentIndicator != null)
                    viewHolder.imgDocumentIndicator.setEnabled(false);
            }

            viewHolder.txtVendedorNombre.setText(StringHelper.capitalizeFully(pedido.getVendedor_nombre()));

            String tipoEntrega = pedido.getDeliveryType(mContext);
            viewHolder.txtTipoEntrega.setText(tipoEntrega);
            viewHolder.txtPedidoNro.setText(pedido.getId() + "");
            if (viewHolder.txtFecha != null)
                viewHolder.txtFecha.setText(StringHelper.shortDate(pedido.getFecha()));
            else
                viewHolder.txtFecha.setText(StringHelper.shortDate(pedido.getFecha_confirmado()));

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse after
            // toHexa6, and this call sits outside the try below.
            if (viewHolder.txtDiasConfirmado != null) {
                viewHolder.txtDiasConfirmado.setText(pedido.getDias_confirmado() + " Día(s)");
                if (!StringHelper.isEmpty(pedido.getDias_confirmado_color())) {
                    viewHolder.txtDiasConfirmado.setTextColor(Color.parseColor(StringHelper.toHexa6(pedido.getDias_confirmado_color())));
                }

            }

            if (viewHolder.txtFechaConfirmado != null) {
                // Without this date the confirmed-date field shows N/C.
                if (!StringHelper.isEmpty(pedido.getFecha_dolar()))
                    viewHolder.txtFechaConfirmado.setText(StringHelper.shortDate(pedido.getFecha_dolar()));
                else
                    viewHolder.txtFechaConfirmado.setText("N/C");
            }

            // Tints the product_state drawable with the debt color; skipped when the layout lacks
            // the view or the color is empty.
            if (viewHolder.colorStateIndicator != null && !StringHelper.isEmpty(pedido.getDeuda_semaforo())) {
                ResourcesHelper.changeDrawableColor(viewHolder.colorStateIndicator, R.drawable.product_state, pedido.getDeuda_semaforo());
            }


            if (!StringHelper.isEmpty(pedido.getFecha_entregado())) {
                if (viewHolder.txtFechaEntregado != null) {
                    // The all-zero date "0000-00-00" shows as N/E instead of being formatted.
                    if (pedido.getFecha_entregado().compareTo("0000-00-00") == 0)
                        viewHolder.txtFechaEntregado.setText("N/E");
                    else
                        viewHolder.txtFechaEntregado.setText(StringHelper.shortDate(pedido.getFecha_entregado()));
                }

            }

            // Double.valueOf throws on a null or non-numeric total, and a missing
            // colorStateIndicator throws too. The catch then skips the remaining red coloring for
            // a row that is not a failed order.
            try {
                // Failed orders and orders with a negative USD total get a red name, number, total
                // and currency; only failed orders also get a red delivery type and lose the debt
                // indicator.
                if (pedido.isFailure() || Double.valueOf(pedido.getTotal_usd()) < 0) {
                    viewHolder.txtClienteNombre.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.txtPedidoNro.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.txtTotal.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.txtMoneda.setTextColor(mContext.getResources().getColor(R.color.red));
                }
                if (pedido.isFailure()) {
                    viewHolder.txtTipoEntrega.setTextColor(mContext.getResources().getColor(R.color.red));
                    viewHolder.colorStateIndicator.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            // Only the first flag equal to "1", checked in the order devolucion, muestras,
            // verticales, herrajes, telas, shows its icon; an order with both muestras and telas
            // set shows only imgMuestras.
            if (pedido.getDevolucion().compareTo("1") == 0) {
                setVisibilityIfExist(viewHolder.imgDevolucion, View.VISIBLE);
            } else if (pedido.getMuestras().compareTo("1") == 0) {
                viewHolder.imgMuestras.setVisibility(View.VISIBLE);
                setVisibilityIfExist(viewHolder.imgMuestras, View.VISIBLE);
            } else if (pedido.getVerticales().compareTo("1") == 0) {
                setVisibilityIfExist(viewHolder.imgVerticales, View.VISIBLE);
            } else if (pedido.getHerrajes().compareTo("1") == 0) {
                setVisibilityIfExist(viewHolder.imgHerrajes, View.VISIBLE);
            } else if (pedido.getTelas().compareTo("1") == 0) {
                setVisibilityIfExist(viewHolder.imgTelas, View.VISIBLE);
            }
        }

        viewHolder.txtTotal.setText(StringHelper.applyAmountUsdFormat(pedido.getTotal_usd()));
        if (ResourcesHelper.isLandscape(mContext))
            StringHelper.textSizeByLengthString(viewHolder.txtTotal, 12, 12);
        // Must be stored before setIconIndicators runs, since that method reads the field rather
        // than the order.
        mFotosPedido = pedido.getEntrega_fotos();
        setIconIndicators(pedido, viewHolder);
    }

    /**
     * Each state equal to 1 swaps its indicator to a white icon on a colored background through
     * ResourcesHelper.changeImage; states equal to 0 leave the layout's default icon. The check,
     * truck and document indicators are set only for the orders screen.
     */
    private void setIconIndicators(Pedido pedido, OrderViewHolder viewHolder) {
        if (isOrder) {
            if (pedido.getConfirmado() == 1 && viewHolder.imgCheckIndicator != null)
                ResourcesHelper.changeImage(viewHolder.imgCheckIndicator, R.drawable.ic_check_indicator_white, mContext.getResources().getDrawable(R.drawable.check_indicator_background), mContext);
            if (pedido.getEntregado() == 1)
                ResourcesHelper.changeImage(viewHolder.imgTruckIndicator, R.drawable.ic_truck_indicator_white, mContext.getResources().getDrawable(R.drawable.truck_indicator_background), mContext);
            if (pedido.getFacturado() == 1)
                ResourcesHelper.changeImage(viewHolder.imgDocumentIndicator, R.drawable.ic_document_indicator_white, mContext.getResources().getDrawable(R.drawable.document_indicator_background), mContext);
        }

        // The photo indicator is the only one set in both directions: highlighted when the order
        // has photos, a plain icon on a white background when it has none.
        if (viewHolder.imgPhotoIndicatorBig != null) {
            if (mFotosPedido > 0) {
                ResourcesHelper.changeImage(viewHolder.imgPhotoIndicatorBig, R.drawable.ic_camera_white_big, mContext.getResources().getDrawable(R.drawable.camera_indicator_background), mContext);
            } else {
                ResourcesHelper.changeImage(viewHolder.imgPhotoIndicatorBig, R.drawable.ic_camera_big, mContext.getResources().getDrawable(R.drawable.white_background), mContext);
            }
        }

        if (pedido.getArmado() == 1)
            ResourcesHelper.changeImage(viewHolder.imgBarcodeIndicator, R.drawable.ic_barcode_indicator_white, mContext.getResources().getDrawable(R.drawable.truck_indicator_background), mContext);

        if (pedido.getImpreso() == 1)
            ResourcesHelper.changeImage(viewHolder.imgPrintIndicator, R.drawable.ic_print_indicator_white, mContext.getResources().getDrawable(R.drawable.truck_indicator_background), mContext);

        // Paid and verified share imgCardIndicator; when both are 1 the verified call runs last,
        // so the card icon ends on the check background.
        if (pedido.getPagado() == 1)
            ResourcesHelper.changeImage(viewHolder.imgCardIndicator, R.drawable.ic_card_indicator_white, mContext.getResources().getDrawable(R.drawable.card_indicator_background), mContext);

        if (pedido.getVerificado() == 1)
            ResourcesHelper.changeImage(viewHolder.imgCardIndicator, R.drawable.ic_card_indicator_white, mContext.getResources().getDrawable(R.drawable.check_indicator_background), mContext);
    }

    /**
     * Needed because the two row layouts do not contain the same views.
     */
    private void setVisibilityIfExist(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    private View.OnClickListener confirmDelivery(final int position, final OrderViewHolder viewHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                Pedido pedido = mOrderList.get(position);
                if (pedido != null) {
                    ((ADEntregasActivity) v.getContext()).updateEntrega("1", pedido);
                    viewHolder.swipeLayout.setLeftSwipeEnabled(false);
                    viewHolder.swipeLayout.setRightSwipeEnabled(true);
                    viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("bottomReject"));
                }
            }
        };
    }

    private View.OnClickListener rejectDelivery(final int position, final OrderViewHolder viewHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemManger.closeAllItems();
                Pedido pedido = mOrderList.get(position);
                if (pedido != null) {
                    ((ADEntregasActivity) v.getContext()).updateEntrega("0", pedido);
                    viewHolder.swipeLayout.setLeftSwipeEnabled(true);
                    viewHolder.swipeLayout.setRightSwipeEnabled(false);
                    viewHolder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, viewHolder.swipeLayout.findViewWithTag("bottomConfirm"));
                }
            }
        };
    }

    /**
     * Replaces all data with three separate copies of the given list and redraws; any active
     * filter is dropped without being re-run, and neither checkEmptyList nor the count is
     * refreshed here.
     */
    public void update(List<Pedido> pedidos) {
        mOrderList = new ArrayList<>(pedidos);
        mDisplayedValues = new ArrayList<Pedido>(pedidos);
        mOriginalValues = new ArrayList<Pedido>(pedidos);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return mOrderList == null ? 0 : mOrderList.size();
    }

    /**
     * pos must be a valid index into the bound list or remove throws IndexOutOfBoundsException.
     * The order is also removed from the source so a later filter does not bring it back; when
     * both fields are one list, as after an empty text filter, that second removal is skipped so
     * it cannot take out a further equal element.
     */
    public void removeElement(int pos) {
        Pedido removed = mOrderList.remove(pos);
        if (mOriginalValues != mOrderList)
            mOriginalValues.remove(removed);
        this.notifyDataSetChanged();
    }

    public Pedido getItem(int pos) {
        return mOrderList.get(pos);
    }

    /**
     * Returns the live bound list, not a copy, so changes to it alter what the adapter shows.
     */
    public List<Pedido> getItemsFiltered() {
        return mOrderList;
    }

    /**
     * Every position is its own view type, so RecyclerView does not hand a holder built for one
     * position to another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return -1;
    }

    /**
     * Looks up every id either row layout may contain; findViewById returns null for ids the
     * inflated layout lacks, so most fields are optional. This holder is the single click listener
     * for all of its clickable views.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView cardOrder;
        TextView txtFechaEntregado;
        MaterialRippleLayout ripple;
        TextView txtDiasConfirmado;
        TextView txtFechaConfirmado;
        TextView txtVendedorNombre;
        TextView txtClienteNombre;
        TextView txtTotal;
        TextView txtMoneda;
        TextView txtTipoEntrega;
        TextView txtFecha;
        TextView txtPedidoNro;

        ImageView infoOrder;

        ImageView imgCheckIndicator;
        ImageView imgPrintIndicator;
        ImageView imgBarcodeIndicator;
        ImageView imgTruckIndicator;
        ImageView imgPhotoIndicatorBig;
        ImageView imgCardIndicator;
        ImageView imgDocumentIndicator;
        ImageView imgMuestras;
        ImageView imgTelas;
        ImageView imgHerrajes;
        ImageView imgVerticales;
        ImageView ivConfirm;
        ImageView ivReject;
        TextView colorStateIndicator;

        Button buttonConfirm, buttonReject;
        ImageView imgDevolucion;

        View state;

        SwipeLayout swipeLayout;

        OrderViewHolder(View itemView) {
            super(itemView);
            cardOrder = (CardView) itemView.findViewById(R.id.cardOrder);
            txtVendedorNombre = (TextView) itemView.findViewById(R.id.txtVendedorNombre);
            txtTipoEntrega = (TextView) itemView.findViewById(R.id.txtTipoEntrega);
            txtClienteNombre = (TextView) itemView.findViewById(R.id.txtClienteNombre);
            txtPedidoNro = (TextView) itemView.findViewById(R.id.txtPedidoNro);
            txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
            txtMoneda = (TextView) itemView.findViewById(R.id.txtMoneda);
            txtTotal = (TextView) itemView.findViewById(R.id.txtTotal);
            imgCheckIndicator = (ImageView) itemView.findViewById(R.id.imgCheckIndicator);
            imgPrintIndicator = (ImageView) itemView.findViewById(R.id.imgPrintIndicator);
            imgBarcodeIndicator = (ImageView) itemView.findViewById(R.id.imgBarcodeIndicator);
            imgTruckIndicator = (ImageView) itemView.findViewById(R.id.imgTruckIndicator);
            imgPhotoIndicatorBig = (ImageView) itemView.findViewById(R.id.imgPhotoIndicatorBig);
            imgCardIndicator = (ImageView) itemView.findViewById(R.id.imgCardIndicator);
            imgDocumentIndicator = (ImageView) itemView.findViewById(R.id.imgDocumentIndicator);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleOrder);
            txtFechaConfirmado = (TextView) itemView.findViewById(R.id.txtFechaConfirmado);
            txtFechaEntregado = (TextView) itemView.findViewById(R.id.txtFechaEntregado);
            infoOrder = (ImageView) itemView.findViewById(R.id.infoOrder);
            imgMuestras = (ImageView) itemView.findViewById(R.id.imgMuestras);
            imgTelas = (ImageView) itemView.findViewById(R.id.imgTelas);
            imgHerrajes = (ImageView) itemView.findViewById(R.id.imgHerrajes);
            imgVerticales = (ImageView) itemView.findViewById(R.id.imgVerticales);
            txtDiasConfirmado = (TextView) itemView.findViewById(R.id.txtDiasConfirmado);
            colorStateIndicator = (TextView) itemView.findViewById(R.id.colorStateIndicator);

            imgDevolucion = (ImageView) itemView.findViewById(R.id.imgDevolucion);

            if (imgCheckIndicator != null) imgCheckIndicator.setOnClickListener(this);
            if (imgPrintIndicator != null) imgPrintIndicator.setOnClickListener(this);
            if (imgBarcodeIndicator != null) imgBarcodeIndicator.setOnClickListener(this);
            if (imgTruckIndicator != null) imgTruckIndicator.setOnClickListener(this);
            if (imgPhotoIndicatorBig != null) imgPhotoIndicatorBig.setOnClickListener(this);
            if (imgCardIndicator != null) imgCardIndicator.setOnClickListener(this);
            if (imgDocumentIndicator != null) imgDocumentIndicator.setOnClickListener(this);
            if (infoOrder != null) infoOrder.setOnClickListener(this);
            if (txtPedidoNro != null) txtPedidoNro.setOnClickListener(this);
            if (colorStateIndicator != null) colorStateIndicator.setOnClickListener(this);
            // Registered without a null check, so both row layouts must contain rippleOrder.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION occurs while the row is being removed or a layout pass is pending; the
            // click is ignored then.
            int index = getLayoutPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // Kept in the adapter field because goToDetailSection and onEvent read it from there.
            mSelectedOrder = getItem(index);

            switch (v.getId()) {
                // The card and document indicators open their detail section; every other view,
                // including the ripple and the order number, goes to the callback.
                case R.id.imgCardIndicator:
                    goToPayments();
                    break;
                case R.id.imgDocumentIndicator:
                    goToDocuments();
                    break;
                default:
                    onEvent(v);
            }
        }
    }

    /* INTERFACE IMPLEMENTATION */
    void onEvent(View v) {
        // mCallBack is a public field with no default value; it must be assigned before the first
        // tap that reaches here, or this throws NullPointerException.
        mCallBack.callbackCall(mSelectedOrder, v);
    }

    /**
     * Receives the tapped order and the tapped view, so the host can tell by the view's id which
     * control was used.
     */
    public interface IOrderCallBack {
        void callbackCall(Pedido item, View v);
    }

    public IOrderCallBack mCallBack;

}
