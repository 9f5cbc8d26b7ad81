/*
 * Lists cheques as cards showing collection date, amount, serial, bank, client and a small bank
 * logo, and forwards taps to mCallBack. CheckViewHolder looks up the views once. onBindViewHolder
 * fills each view only when the matching cheque field is non-empty; otherwise the layout's default
 * text stays. A tap on the ripple layout stores the cheque in mSelectedCheck and then calls
 * onEvent, which passes the cheque and the tapped view to the callback, so mCallBack must be set
 * before the first tap.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cheque;

import java.util.List;

public class ChequeAdapter extends RecyclerView.Adapter<ChequeAdapter.CheckViewHolder>{

    private List<Cheque> mCheckList;
    public ICheckCallBack mCallBack;
    /**
     * Set by CheckViewHolder.onClick and read by onEvent right after it; null before the first
     * tap.
     */
    private Cheque mSelectedCheck;
    private Activity mContext;

    // Here we'll execute the callback
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedCheck, view);
    }

    public ChequeAdapter(List<Cheque> checkList, Activity context) {
        mCheckList = checkList;
        mContext = context;
    }

    @NonNull
    @Override
    public CheckViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check, viewGroup, false));
    }

    /**
     * A holder that is not recyclable is discarded when it leaves the screen, not rebound to
     * another cheque, so each card starts from the layout's own state.
     */
    private CheckViewHolder createViewHolder(View cardView) {
        CheckViewHolder pvh = new CheckViewHolder(cardView);
        pvh.setIsRecyclable(false);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull CheckViewHolder CheckViewHolder, int position) {
        Cheque check = mCheckList.get(position);

        if(check != null && CheckViewHolder != null) {

            // The date goes through StringHelper.usaDate and the amount through applyAmountFormat
            // before display.
            if(!StringHelper.isEmpty(check.getFecha_cobro())) {
                CheckViewHolder.txtFechaPago.setText(StringHelper.usaDate(check.getFecha_cobro()));
            }
            if(!StringHelper.isEmpty(check.getMonto())) {
                CheckViewHolder.txtMonto.setText(StringHelper.applyAmountFormat(check.getMonto()));
            }
            if(!StringHelper.isEmpty(check.getSerie())) {
                CheckViewHolder.txtSerie.setText(check.getSerie());
            }
            if(!StringHelper.isEmpty(check.getBanco())) {
                CheckViewHolder.txtBanco.setText(check.getBanco());
            }
            // The client name is preferred and the raw client field is the fallback; if both are
            // empty the layout text stays.
            if(!StringHelper.isEmpty(check.getCliente_nombre())) {
                CheckViewHolder.txtCliente.setText(StringHelper.getValue(check.getCliente_nombre()));
            }
            else if(!StringHelper.isEmpty(check.getCliente())) {
                CheckViewHolder.txtCliente.setText(StringHelper.getValue(check.getCliente()));
            }
            // Visibility is only ever raised here; a cheque with no image keeps the marker as the
            // layout sets it.
            if(!StringHelper.isEmpty(check.getImagen())) {
                CheckViewHolder.imgPhoto.setVisibility(View.VISIBLE);
            }

            WindowManager wm = (WindowManager) CheckViewHolder.itemView.getContext().getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            int width = size.x;
            int height = size.y;
            int widthChequeSmall = (int) Math.round(width / 2.88);
            int heightChequeSmall = (int) Math.round(height / 4.784);

            // The logo file name is the bank with all spaces removed plus "_100x100.png", so "Alfa
            // Beta" gives "AlfaBeta_100x100.png". It is loaded into imgSmallLogo at 40 by 40.
            if(check.getBanco() != null) {
                String banco = check.getBanco().replace(" ", "") + "_100x100.png";
                String bancoUrl = "https://files.example/images/bancos/" + banco;
                ResourcesHelper.loadSimpleImage(mContext, bancoUrl, CheckViewHolder.imgSmallLogo, 40, 40);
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
        if (mCheckList == null) return 0;
        return mCheckList.size();
    }

    public Cheque getItem(int position){
        return mCheckList.get(position);
    }

    @Override
    public int getItemViewType (int position) {
        return position;
    }

    public class CheckViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        CardView cardOrder;
        TextView txtFechaPago;
        TextView txtCliente;
        TextView txtMonto;
        TextView txtSerie;
        TextView txtBanco;
        ImageView imgPhoto;
        ImageView imgSmallLogo;
        MaterialRippleLayout ripple;

        CheckViewHolder(View itemView) {
            super(itemView);

            cardOrder = itemView.findViewById(R.id.cardCheck);
            txtFechaPago = itemView.findViewById(R.id.txtFechaPago);
            txtCliente = itemView.findViewById(R.id.txtCliente);
            txtMonto = itemView.findViewById(R.id.txtMonto);
            txtSerie = itemView.findViewById(R.id.txtSerie);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            imgSmallLogo = itemView.findViewById(R.id.imgSmallLogo);
            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleCheck);
            txtBanco = itemView.findViewById(R.id.txtBanco);
            ripple.setOnClickListener(CheckViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // A holder with no layout position, such as one being removed, ignores the tap.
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
