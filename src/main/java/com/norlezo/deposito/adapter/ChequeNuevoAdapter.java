/*
 * Lists newly loaded cheques as cards with the cheque image, the client's business name and
 * formatted CUIT, bank and serial, and forwards taps to mCallBack. Only the client's CUIT is read
 * from the cheque. onBindViewHolder resolves the full client through the hosting
 * ADChequeNuevoActivity, so the adapter must be built with that activity. Both the card's ripple
 * layout and the cheque image are wired to CheckViewHolder.onClick, which stores the tapped cheque
 * in mSelectedCheck and calls onEvent. The View passed on lets the callback tell which of the two
 * was tapped.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADChequeNuevoActivity;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.utils.Constantes;

import java.util.List;

public class ChequeNuevoAdapter extends RecyclerView.Adapter<ChequeNuevoAdapter.CheckViewHolder>{

    private List<Cheque> mCheckList;
    public ICheckCallBack mCallBack;
    /**
     * Holds the last tapped cheque; onClick writes it immediately before onEvent reads it.
     */
    private Cheque mSelectedCheck;
    private Activity mContext;

    // Here we'll execute the callback
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedCheck, view);
    }

    public ChequeNuevoAdapter(List<Cheque> checkList, Activity context) {
        mCheckList = checkList;
        mContext = context;
    }

    @NonNull
    @Override
    public CheckViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_new, viewGroup, false));
    }

    /**
     * Non-recyclable holders are dropped off screen rather than rebound, so an image loaded for
     * one cheque never lands on another card's holder.
     */
    private CheckViewHolder createViewHolder(View cardView) {
        CheckViewHolder pvh = new CheckViewHolder(cardView);
        pvh.setIsRecyclable(false);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckViewHolder CheckViewHolder, final int position) {
        Cheque cheque = mCheckList.get(position);

        if(cheque != null && CheckViewHolder != null) {
            // The image URL is Constantes.PDF_URL followed by the cheque's image name, and the
            // cheque's cargado value goes to the helper with it. With no image name, nothing is
            // loaded into imgCheck.
            if (!StringHelper.isEmpty(cheque.getImagen())) {
                ResourcesHelper.loadCheckWithStateBorder(mContext,
                        Constantes.PDF_URL + cheque.getImagen(),
                        CheckViewHolder.imgCheck,
                        cheque.getCargado());
            }

            String cuitCliente = cheque.getCliente();
            // The cast throws ClassCastException for any other host activity. The returned client
            // is also dereferenced directly, so the lookup must find a client for every cheque's
            // CUIT.
            Cliente client = ((ADChequeNuevoActivity)mContext).getClienteByCuit(cuitCliente);
            if(!StringHelper.isEmpty(client.getRazon_social())) {
                CheckViewHolder.txtClienteNombre.setText(client.getRazon_social());
            }
            if(!StringHelper.isEmpty(client.getCuit())) {
                CheckViewHolder.txtClienteCuit.setText(StringHelper.getCuitFormat(client.getCuit()));
            }
            if(!StringHelper.isEmpty(cheque.getBanco())) {
                CheckViewHolder.txtBanco.setText(cheque.getBanco());
            }
            if(!StringHelper.isEmpty(cheque.getSerie())) {
                CheckViewHolder.txtSerie.setText(cheque.getSerie());
            }
        }

    }

    /**
     * Sets the image background one second later through a Handler bound to the calling thread's
     * looper, so it must be called from a looper thread. A cargado of 0 gives the red border, 1
     * the green one, and any other value leaves the background unchanged.
     */
    private void setBorder(final ImageView iv, final int cargado) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(cargado == 0) {
                    iv.setBackground(mContext.getResources().getDrawable(R.drawable.image_check_border_red));
                }
                else if(cargado == 1) {
                    iv.setBackground(mContext.getResources().getDrawable(R.drawable.image_check_border_green));
                }
            }
        }, 1000);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (mCheckList == null) return 0;
        return mCheckList.size();
    }

    public Cheque getItem(int position){
        return mCheckList.get(position);
    }

    @Override
    public int getItemViewType (int position) {
        // One view type per position, so each row gets a holder created for it alone.
        return position;
    }

    public class CheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cardCheckNew;
        TextView txtClienteNombre;
        TextView txtBanco;
        TextView txtSerie;
        TextView txtClienteCuit;
        MaterialRippleLayout ripple;
        ImageView imgCheck;

        CheckViewHolder(View itemView) {
            super(itemView);

            cardCheckNew = itemView.findViewById(R.id.cardCheckNew);
            txtClienteNombre = itemView.findViewById(R.id.txtClienteNombre);
            txtBanco = itemView.findViewById(R.id.txtBanco);
            txtSerie = itemView.findViewById(R.id.txtSerie);
            txtClienteCuit = itemView.findViewById(R.id.txtClienteCuit);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleCheck);
            ripple.setOnClickListener(CheckViewHolder.this);
            // imgCheck shares the holder's listener, so tapping the image and tapping the card
            // both select the cheque and reach the callback.
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            imgCheck.setOnClickListener(CheckViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a holder without a layout position are dropped before the cheque is looked
            // up.
            int itemPosition = getLayoutPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedCheck = getItem(itemPosition);
            onEvent(v);
        }
    }

    public interface ICheckCallBack {
        void callbackCall(Cheque cheque, View view);
    }

}
