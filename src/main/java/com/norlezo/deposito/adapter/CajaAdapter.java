/*
 * Shows cash movements in a RecyclerView, one card per Movimiento, and reports taps to whoever
 * assigned mCallBack. CashViewHolder looks up the card's views once, and onBindViewHolder fills
 * them from the movement at that position, colouring the amount by its sign. A tap on the ripple
 * layout goes to CashViewHolder.onClick, which stores the movement in mSelectedMovement and then
 * calls onEvent, which hands it and the tapped view to the callback. mCallBack must therefore be
 * assigned before the first card can be tapped.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Movimiento;

import java.util.List;

public class CajaAdapter extends RecyclerView.Adapter<CajaAdapter.CashViewHolder>{

    private List<Movimiento> mMovementList;
    public ICashCallBack mCallBack;
    /**
     * Written by CashViewHolder.onClick just before onEvent reads it, so it holds the most
     * recently tapped movement; it stays null until the first tap.
     */
    private Movimiento mSelectedMovement;
    private Activity mContext;

    // Here we'll execute the callback
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedMovement, view);
    }

    public CajaAdapter(List<Movimiento> movimientos, Activity context) {
        mMovementList = movimientos;
        mContext = context;
    }

    @NonNull
    @Override
    public CashViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_movement, viewGroup, false));
    }

    /**
     * Holders are marked not recyclable, so a card that scrolls off is dropped instead of being
     * rebound to another movement.
     */
    private CashViewHolder createViewHolder(View cardView) {
        CashViewHolder pvh = new CashViewHolder(cardView);
        pvh.setIsRecyclable(false);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull CashViewHolder cashViewHolder, int position) {
        Movimiento movemment = mMovementList.get(position);

        if(movemment != null && cashViewHolder != null) {
            cashViewHolder.txtFechaMovimiento.setText(StringHelper.shortDate(movemment.getFecha()));

            // When the user is empty the view keeps the text from the layout.
            if(!StringHelper.isEmpty(movemment.getUsuario())) {
                cashViewHolder.txtUsuarioMovimiento.setText(movemment.getUsuario().toUpperCase());
            }

            // Credit is set first on every bind and switched to debit only when the amount parses
            // as a negative number: "-150.50" turns debit, while "150.50" or a non-numeric amount
            // stays credit.
            cashViewHolder.txtMonto.setTextColor(mContext.getResources().getColor(R.color.credit));
            if(!StringHelper.isEmpty(movemment.getMonto())) {
                if(StringHelper.isDouble(movemment.getMonto())) {
                    Double number = Double.valueOf(movemment.getMonto());
                    if(number < 0) {
                        cashViewHolder.txtMonto.setTextColor(mContext.getResources().getColor(R.color.debit));
                    }
                }
            }
            // Amount and new balance both take the movement's currency prefix; the balance line
            // also adds a fixed "Saldo: " label.
            cashViewHolder.txtMonto.setText(StringHelper.getCurrency(movemment.getMoneda()) + StringHelper.formatAmount(movemment.getMonto()));
            cashViewHolder.txtSaldoCaja.setText("Saldo: " + StringHelper.getCurrency(movemment.getMoneda()) + StringHelper.formatAmount(movemment.getSaldo_nuevo()));

            if(movemment.getTipo_movimiento() !=null && !StringHelper.isEmpty(movemment.getTipo_movimiento())) {
                cashViewHolder.txtTipoMovimiento.setText(" - " + movemment.getTipo_movimiento());
            }

            // The detail is preferred, and notes are shown only when the detail is empty.
            if(!StringHelper.isEmpty(movemment.getDetalle())) {
                cashViewHolder.txtDetalleOperacion.setText(movemment.getDetalle());
            }
            else {
                cashViewHolder.txtDetalleOperacion.setText(movemment.getNotas());
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mMovementList == null) return 0;
        return mMovementList.size();
    }

    public Movimiento getItem(int position){
        return mMovementList.get(position);
    }

    /**
     * Returning the position gives every row its own view type, so onCreateViewHolder's int
     * argument is the row position and holders are not shared between rows through the recycled
     * pool.
     */
    @Override
    public int getItemViewType (int position) {
        return position;
    }

    public class CashViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cardOrder;
        TextView txtFechaMovimiento;
        TextView txtUsuarioMovimiento;
        TextView txtMonto;
        TextView txtSaldoCaja;
        TextView txtDetalleOperacion;
        TextView txtTipoMovimiento;
        MaterialRippleLayout ripple;

        CashViewHolder(View itemView) {
            super(itemView);

            cardOrder = itemView.findViewById(R.id.cardMovement);
            txtFechaMovimiento = itemView.findViewById(R.id.txtFechaMovimiento);
            txtUsuarioMovimiento = itemView.findViewById(R.id.txtUsuarioMovimiento);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            txtSaldoCaja = itemView.findViewById(R.id.txtSaldoCaja);
            txtDetalleOperacion = itemView.findViewById(R.id.txtDetalleOperacion);
            txtTipoMovimiento = itemView.findViewById(R.id.txtTipoMovimiento);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleMovement);
            ripple.setOnClickListener(CashViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder has no place in the current layout, for example while
            // it is being removed, so the tap is ignored.
            int itemPosition = getLayoutPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedMovement = getItem(itemPosition);
            onEvent(v);
        }
    }

    public interface ICashCallBack {
        void callbackCall(Movimiento mov, View view);
    }

}
