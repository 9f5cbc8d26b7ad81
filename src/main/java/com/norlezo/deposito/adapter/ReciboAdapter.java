/*
 * Binds one card per Recibo with date, number and total, and forwards a tap to mCallBack. It uses
 * the same number and total rules as ReceiptsAdapter, but over a fixed list, since there is no
 * update method. A tap stores the receipt in mReciboSelected by layout position and then calls
 * onEvent, which reads that field.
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
 * Lists an order's receipts with date, number and total. A tap passes the receipt to mCallBack,
 * which opens its detail.
 */
public class ReciboAdapter extends RecyclerView.Adapter<ReciboAdapter.ReciboViewHolder> {

    /**
     * Held by reference for the adapter's lifetime; only edits to this same list, followed by a
     * notify call, change the rows.
     */
    private List<Recibo> mRecibos;
    private Activity mContext;
    private Recibo mReciboSelected;

    public IReciboCallBack mCallBack;

    public interface IReciboCallBack {
        void callbackCall(Recibo recibo, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mReciboSelected, view);
    }

    public ReciboAdapter(List<Recibo> recibos, Activity context) {
        this.mRecibos = recibos;
        this.mContext = context;
    }

    @Override
    public ReciboViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recibo, viewGroup, false);
        return new ReciboViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReciboViewHolder viewHolder, int position) {
        Recibo recibo = mRecibos.get(position);
        // A null entry returns before any setText, so the recycled card keeps its previous date,
        // number and total.
        if (recibo == null || viewHolder == null)
            return;

        viewHolder.txtFecha.setText(StringHelper.getValue(recibo.getFecha()));
        // The comprobante wins over the number built from numero and anio, as in the detail.
        if (!StringHelper.isEmpty(recibo.getComprobante()))
            viewHolder.txtComprobante.setText(recibo.getComprobante());
        else
            viewHolder.txtComprobante.setText(StringHelper.formatReceiptNumber(recibo.getNumero(), recibo.getAnio()));
        // An empty total shows as a blank without calling formatAmount; any other value goes
        // through StringHelper.formatAmount.
        viewHolder.txtMonto.setText(StringHelper.isEmpty(recibo.getTotal()) ? "" : StringHelper.formatAmount(recibo.getTotal()));
    }

    public Recibo getItem(int index) {
        return mRecibos.get(index);
    }

    @Override
    public int getItemCount() {
        return mRecibos.size();
    }

    public class ReciboViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtFecha, txtComprobante, txtMonto;
        CardView mCard;

        ReciboViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            mCard = itemView.findViewById(R.id.cardRecibo);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps while the holder has no position are dropped, since getItem(-1) would fail.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Stored first because onEvent passes this field, not the item, to the callback.
            mReciboSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
