/*
 * Binds one card per Importacion, putting its title and three dates through StringHelper.getValue,
 * and forwards a tap on the card to mCallBack. onClick looks up the tapped import by layout
 * position, stores it in mImportSelected, then calls onEvent, which reads that field. The field
 * therefore holds only the last tapped import. The list is held by reference and has no
 * replacement method here, so changes show only when the owner edits this same list and notifies
 * the adapter.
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
import com.norlezo.deposito.model.entity.Importacion;

import java.util.List;

/**
 * Lists imports in progress with title and dates (created, shipped, arrival). A tap passes the
 * import to mCallBack, which opens its detail.
 */
public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.ImportViewHolder> {

    private List<Importacion> mImports;
    private Activity mContext;
    /**
     * Written by onClick just before onEvent reads it; null until the first tap.
     */
    private Importacion mImportSelected;

    public IImportCallback mCallBack;

    public interface IImportCallback {
        void callbackCall(Importacion entity, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mImportSelected, view);
    }

    public ImportAdapter(List<Importacion> imports, Activity context) {
        this.mImports = imports;
        this.mContext = context;
    }

    @Override
    public ImportViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_import, viewGroup, false);
        return new ImportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImportViewHolder viewHolder, int position) {
        Importacion importacion = mImports.get(position);
        // A null entry returns before any setText, so a recycled holder keeps the texts of the row
        // it showed before.
        if (importacion == null || viewHolder == null)
            return;

        viewHolder.txtTitulo.setText(StringHelper.getValue(importacion.getTitulo()));
        viewHolder.txtFechaAlta.setText(StringHelper.getValue(importacion.getFecha_alta()));
        viewHolder.txtFechaEmbarque.setText(StringHelper.getValue(importacion.getFecha_embarque()));
        viewHolder.txtFechaArribo.setText(StringHelper.getValue(importacion.getFecha_arribo()));
    }

    public Importacion getItem(int index) {
        return mImports.get(index);
    }

    @Override
    public int getItemCount() {
        return mImports.size();
    }

    public class ImportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitulo, txtFechaAlta, txtFechaEmbarque, txtFechaArribo;
        CardView mCard;

        ImportViewHolder(View itemView) {
            super(itemView);
            txtTitulo = itemView.findViewById(R.id.txtTitulo);
            txtFechaAlta = itemView.findViewById(R.id.txtFechaAlta);
            txtFechaEmbarque = itemView.findViewById(R.id.txtFechaEmbarque);
            txtFechaArribo = itemView.findViewById(R.id.txtFechaArribo);
            mCard = itemView.findViewById(R.id.cardImport);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps on a holder with no position are dropped, since getItem would be called with
            // -1.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Layout position is used, so the import is the one drawn under the tap even while
            // adapter updates are pending.
            mImportSelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
