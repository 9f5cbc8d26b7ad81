/*
 * Binds one card per Recibo, picking for each field which of several entity values to show, and
 * forwards a tap to mCallBack. update swaps in a new backing list and calls notifyDataSetChanged,
 * so visible rows are rebound and later binds and taps index into the new list. A tap stores the
 * receipt in mReciboSelected by layout position, then onEvent reads that field, so the order of
 * those two steps matters.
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
import com.norlezo.deposito.model.entity.Recibo;

import java.util.List;

/**
 * Lists receipts with date, number, client, issuer and total. A tap passes the receipt to
 * mCallBack, which loads its detail.
 */
public class ReceiptsAdapter extends RecyclerView.Adapter<ReceiptsAdapter.ReceiptViewHolder> {

    private List<Recibo> mRecibos;
    private Activity mContext;
    private Recibo mReciboSelected;

    public IReceiptCallBack mCallBack;

    public interface IReceiptCallBack {
        void callbackCall(Recibo recibo, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mReciboSelected, view);
    }

    public ReceiptsAdapter(List<Recibo> recibos, Activity context) {
        this.mRecibos = recibos;
        this.mContext = context;
    }

    /**
     * Shows the given list from now on.
     */
    public void update(List<Recibo> recibos) {
        // The caller's list becomes the backing list. notifyDataSetChanged is needed so rows
        // already on screen are rebound instead of showing receipts from the old list.
        this.mRecibos = recibos;
        notifyDataSetChanged();
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_receipt, viewGroup, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder viewHolder, int position) {
        Recibo recibo = mRecibos.get(position);
        if (recibo == null || viewHolder == null)
            return;

        viewHolder.txtFecha.setText(StringHelper.getValue(recibo.getFecha()));

        // The comprobante wins over the number built from numero and anio, as in the detail.
        if (!StringHelper.isEmpty(recibo.getComprobante()))
            viewHolder.txtNumero.setText(recibo.getComprobante());
        else
            viewHolder.txtNumero.setText(StringHelper.formatReceiptNumber(recibo.getNumero(), recibo.getAnio()));

        // cliente wins over cliente_nombre, as in the detail screen.
        String cliente = recibo.getCliente_nombre();
        if (!StringHelper.isEmpty(recibo.getCliente()))
            cliente = recibo.getCliente();
        // Empty cliente shows a blank. Otherwise trim runs before StringHelper.unescapeHtml, so
        // only spaces around the raw text are removed, and toUpperCase then uses the default
        // locale.
        viewHolder.txtCliente.setText(StringHelper.isEmpty(cliente) ? "" : StringHelper.unescapeHtml(cliente.trim()).toUpperCase());

        // Same rule for the issuer: a non-empty usuario_nombre replaces vendedor_nombre. If both
        // are empty, the field is blank.
        String emisor = recibo.getVendedor_nombre();
        if (!StringHelper.isEmpty(recibo.getUsuario_nombre()))
            emisor = recibo.getUsuario_nombre();
        viewHolder.txtVendedor.setText(StringHelper.isEmpty(emisor) ? "" : emisor);

        // formatAmount only sees a non-empty total; an empty one shows as a blank.
        viewHolder.txtMonto.setText(StringHelper.isEmpty(recibo.getTotal()) ? "" : StringHelper.formatAmount(recibo.getTotal()));
    }

    public Recibo getItem(int index) {
        return mRecibos.get(index);
    }

    @Override
    public int getItemCount() {
        return mRecibos.size();
    }

    public class ReceiptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtFecha, txtNumero, txtCliente, txtVendedor, txtMonto;
        CardView mCard;

        ReceiptViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtNumero = itemView.findViewById(R.id.txtNumero);
            txtCliente = itemView.findViewById(R.id.txtCliente);
            txtVendedor = itemView.findViewById(R.id.txtVendedor);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            mCard = itemView.findViewById(R.id.cardReceipt);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap on a holder with no position is ignored, since getItem(-1) would fail.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Read from the current mRecibos, so after update a tap resolves against the new list.
            mReciboSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
