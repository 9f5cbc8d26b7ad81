/*
 * Binds one card per Remito with date, a number prefixed by R-, and amount, and forwards a tap to
 * mCallBack. For the number, comprobante is used when not empty, otherwise numero_comprobante.
 * onClick stores the tapped remito by layout position in mRemitoSelected, and onEvent then reads
 * that field, so both steps must run in that order.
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
import com.norlezo.deposito.model.entity.Remito;

import java.util.List;

/**
 * Lists an order's remitos with date, number and amount. A tap passes the remito to mCallBack,
 * which opens its detail.
 */
public class RemitoAdapter extends RecyclerView.Adapter<RemitoAdapter.RemitoViewHolder> {

    /**
     * Held by reference with no setter; only edits to this list, followed by a notify call, change
     * what is shown.
     */
    private List<Remito> mRemitos;
    private Activity mContext;
    private Remito mRemitoSelected;

    public IRemitoCallBack mCallBack;

    public interface IRemitoCallBack {
        void callbackCall(Remito remito, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mRemitoSelected, view);
    }

    public RemitoAdapter(List<Remito> remitos, Activity context) {
        this.mRemitos = remitos;
        this.mContext = context;
    }

    @Override
    public RemitoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_remito, viewGroup, false);
        return new RemitoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RemitoViewHolder viewHolder, int position) {
        Remito remito = mRemitos.get(position);
        // Null entries are skipped, so a recycled card keeps the texts it showed before.
        if (remito == null || viewHolder == null)
            return;

        viewHolder.txtFecha.setText(StringHelper.getValue(remito.getFecha()));
        // As in RemitosAdapter: comprobante first, numero_comprobante when it is empty.
        String comprobante = remito.getComprobante();
        if (StringHelper.isEmpty(comprobante))
            comprobante = remito.getNumero_comprobante();
        // The R- prefix is added before whatever StringHelper.getValue returns for the chosen
        // number, even when both numbers were empty.
        viewHolder.txtComprobante.setText(("R-" + StringHelper.getValue(comprobante)));
        // An empty monto shows as a blank; only a non-empty one is passed to formatAmount.
        viewHolder.txtMonto.setText(StringHelper.isEmpty(remito.getMonto()) ? "" : StringHelper.formatAmount(remito.getMonto()));
    }

    public Remito getItem(int index) {
        return mRemitos.get(index);
    }

    @Override
    public int getItemCount() {
        return mRemitos.size();
    }

    public class RemitoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtFecha, txtComprobante, txtMonto;
        CardView mCard;

        RemitoViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtComprobante = itemView.findViewById(R.id.txtComprobante);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            mCard = itemView.findViewById(R.id.cardRemito);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder with no position ignores the tap, since getItem(-1) would fail.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Must precede onEvent, which forwards mRemitoSelected rather than a parameter.
            mRemitoSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
