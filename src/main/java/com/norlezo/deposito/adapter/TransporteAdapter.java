/*
 * Shows a list of Transportista records as RecyclerView cards and turns taps on a card, its phone
 * text or its delete icon into one callback that receives the tapped record and view. Each tap
 * first stores the record at the holder's layout position in mTransporteSelected, a field shared
 * by every holder. onEvent then hands that record to mCallBack. The constructor keeps the caller's
 * list by reference, so each row shows that list as it is at bind time.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Transportista;

import java.util.List;

/**
 * Lists a client's transports: name, contact, phone and address. mCallBack gets the transport and
 * the tapped view: the phone text (txtTelefono, a TextView whose text is the number), the delete
 * icon (imgDelete) or the card for any other tap.
 */
public class TransporteAdapter extends RecyclerView.Adapter<TransporteAdapter.TransporteViewHolder> {

    /**
     * May be null, which getItemCount reports as 0; getItem and onBindViewHolder index it
     * directly.
     */
    private List<Transportista> mTransportes;
    private Activity mContext;
    /**
     * Set in onClick right before onEvent reads it, and kept until the next tap.
     */
    private Transportista mTransporteSelected;

    public ITransporteCallBack mCallBack;

    /**
     * One method serves all three tap targets, so the view argument is what tells them apart.
     */
    public interface ITransporteCallBack {
        void callbackCall(Transportista transportista, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mTransporteSelected, view);
    }

    public TransporteAdapter(List<Transportista> transportes, Activity context) {
        this.mTransportes = transportes;
        this.mContext = context;
    }

    @Override
    public TransporteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself; the parent is
        // passed so the layout params resolve against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transporte, viewGroup, false);
        return new TransporteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransporteViewHolder viewHolder, int position) {
        Transportista transporte = mTransportes.get(position);
        if (transporte == null || viewHolder == null)
            return;

        viewHolder.txtNombre.setText(StringHelper.getValue(transporte.getNombre()));
        // Empty values become "", so a recycled row never keeps an earlier transport's contact or
        // address.
        viewHolder.txtContacto.setText(StringHelper.isEmpty(transporte.getContacto()) ? "" : transporte.getContacto());
        viewHolder.txtDireccion.setText(StringHelper.isEmpty(transporte.getDireccion()) ? "" : transporte.getDireccion());
        // Only the number itself goes into txtTelefono, because hosts dial its text.
        if (StringHelper.isEmpty(transporte.getTelefono())) {
            viewHolder.txtTelefono.setText("");
            viewHolder.txtTelefono.setVisibility(View.GONE);
        } else {
            viewHolder.txtTelefono.setText(transporte.getTelefono().trim());
            // Reset to VISIBLE because a recycled holder may have been hidden by an earlier row
            // without a phone.
            viewHolder.txtTelefono.setVisibility(View.VISIBLE);
        }
    }

    public Transportista getItem(int index) {
        return mTransportes.get(index);
    }

    @Override
    public int getItemCount() {
        return mTransportes == null ? 0 : mTransportes.size();
    }

    public class TransporteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtNombre, txtContacto, txtTelefono, txtDireccion;
        ImageView imgDelete;
        CardView mCard;

        TransporteViewHolder(View itemView) {
            super(itemView);
            txtNombre = itemView.findViewById(R.id.txtNombre);
            txtContacto = itemView.findViewById(R.id.txtContacto);
            txtTelefono = itemView.findViewById(R.id.txtTelefono);
            txtDireccion = itemView.findViewById(R.id.txtDireccion);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            mCard = itemView.findViewById(R.id.cardTransporte);

            mCard.setOnClickListener(this);
            txtTelefono.setOnClickListener(this);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the holder has no row at the moment, for example while it is being
            // removed; the tap is dropped rather than indexing -1.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            mTransporteSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
