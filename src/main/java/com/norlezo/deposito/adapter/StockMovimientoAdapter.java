/*
 * Binds one card per StockMovimiento with eight text fields and forwards a tap on the card to
 * mCallBack. Most fields go through StringHelper.getValue. Order and client instead use an isEmpty
 * test, and the stock amount gets the unit appended. A tap looks up the movement by layout
 * position, stores it in mMovimientoSelected, then calls onEvent, which reads that field, so the
 * store has to come first.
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
import com.norlezo.deposito.model.entity.StockMovimiento;

import java.util.List;

/**
 * Lists a product's stock movements: date, movement type, order and client, the stock before and
 * after, and the user. A tap passes the movement to mCallBack, which opens its detail.
 */
public class StockMovimientoAdapter extends RecyclerView.Adapter<StockMovimientoAdapter.MovimientoViewHolder> {

    /**
     * Held by reference with no setter, so only edits to this same list, followed by a notify
     * call, reach the rows.
     */
    private List<StockMovimiento> mMovimientos;
    private Activity mContext;
    private StockMovimiento mMovimientoSelected;

    public IStockCallBack mCallBack;

    public interface IStockCallBack {
        void callbackCall(StockMovimiento movimiento, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mMovimientoSelected, view);
    }

    public StockMovimientoAdapter(List<StockMovimiento> movimientos, Activity context) {
        this.mMovimientos = movimientos;
        this.mContext = context;
    }

    @Override
    public MovimientoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stock_movimiento, viewGroup, false);
        return new MovimientoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MovimientoViewHolder viewHolder, int position) {
        StockMovimiento movimiento = mMovimientos.get(position);
        // Returning early leaves all eight texts of the recycled card unchanged from its previous
        // movement.
        if (movimiento == null || viewHolder == null)
            return;

        viewHolder.txtFecha.setText(StringHelper.getValue(movimiento.getFecha()));
        viewHolder.txtTipoMovimiento.setText(StringHelper.getValue(movimiento.getTipo_movimiento()));
        // Pedido and cliente skip getValue: an empty value shows as a blank, and any other value
        // is shown as returned.
        viewHolder.txtPedido.setText(StringHelper.isEmpty(movimiento.getPedido_id()) ? "" : movimiento.getPedido_id());
        viewHolder.txtCliente.setText(StringHelper.isEmpty(movimiento.getCliente()) ? "" : movimiento.getCliente());

        // The unit gets a leading space only when present. Stock 12 with medida kg shows getValue
        // of 12 followed by " kg"; an empty medida adds nothing.
        String medida = StringHelper.isEmpty(movimiento.getMedida()) ? "" : " " + movimiento.getMedida();
        viewHolder.txtStock.setText(StringHelper.getValue(movimiento.getStock()) + medida);
        // Anterior and nuevo are shown without the unit, unlike the stock amount above.
        viewHolder.txtAnterior.setText(StringHelper.getValue(movimiento.getAnterior()));
        viewHolder.txtNuevo.setText(StringHelper.getValue(movimiento.getNuevo()));
        viewHolder.txtUsuario.setText(StringHelper.getValue(movimiento.getUsuario()));
    }

    public StockMovimiento getItem(int index) {
        return mMovimientos.get(index);
    }

    @Override
    public int getItemCount() {
        return mMovimientos.size();
    }

    public class MovimientoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtFecha, txtTipoMovimiento, txtPedido, txtCliente, txtStock, txtAnterior, txtNuevo, txtUsuario;
        CardView mCard;

        MovimientoViewHolder(View itemView) {
            super(itemView);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtTipoMovimiento = itemView.findViewById(R.id.txtTipoMovimiento);
            txtPedido = itemView.findViewById(R.id.txtPedido);
            txtCliente = itemView.findViewById(R.id.txtCliente);
            txtStock = itemView.findViewById(R.id.txtStock);
            txtAnterior = itemView.findViewById(R.id.txtAnterior);
            txtNuevo = itemView.findViewById(R.id.txtNuevo);
            txtUsuario = itemView.findViewById(R.id.txtUsuario);
            mCard = itemView.findViewById(R.id.cardMovimiento);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on a holder with no position are dropped, since getItem(-1) would fail.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Layout position picks the movement drawn under the tap, and storing it before
            // onEvent lets the callback receive it.
            mMovimientoSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
