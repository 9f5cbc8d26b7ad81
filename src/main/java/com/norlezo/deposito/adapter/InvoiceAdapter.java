/*
 * Binds one card per Factura showing only its comprobante, and forwards a tap on the card to
 * mCallBack. onClick finds the invoice by layout position and stores it in mFacturaSelected before
 * calling onEvent. onEvent hands that field and the tapped view to the callback, so the store must
 * happen first.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Factura;

import java.util.List;

/**
 * Lists an order's invoices by number. A tap passes the invoice to mCallBack,
 * which opens its PDF.
 */
public class InvoiceAdapter extends RecyclerView.Adapter<InvoiceAdapter.InvoiceViewHolder> {

    /**
     * Held by reference with no setter, so only edits to this same list, followed by a notify
     * call, change what is shown.
     */
    private List<Factura> mFacturas;
    private Activity mContext;
    private Factura mFacturaSelected;

    public IInvoiceCallBack mCallBack;

    public interface IInvoiceCallBack {
        void callbackCall(Factura factura, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mFacturaSelected, view);
    }

    public InvoiceAdapter(List<Factura> facturas, Activity context) {
        this.mFacturas = facturas;
        this.mContext = context;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_invoice, viewGroup, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder viewHolder, int position) {
        Factura factura = mFacturas.get(position);
        // Null entries are skipped without clearing text, so a recycled row keeps the comprobante
        // it last showed.
        if (factura == null || viewHolder == null)
            return;

        viewHolder.txtComprobante.setText(StringHelper.getValue(factura.getComprobante()));
    }

    public Factura getItem(int index) {
        return mFacturas.get(index);
    }

    @Override
    public int getItemCount() {
        return mFacturas.size();
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtComprobante;
        CardView mCard;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            mCard = itemView.findViewById(R.id.cardInvoice);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder with no position ignores the tap, since getItem(-1) would fail.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Stored before onEvent because the callback reads this field, not a parameter.
            mFacturaSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
