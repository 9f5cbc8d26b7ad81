/*
 * Shows a row of DeliveryCount tiles, each a description with a count. The item layout, text
 * sizes, margins and colours are picked from the hosting activity type, the screen orientation and
 * the tile's description. One constructor keeps a status string that highlights the matching tile.
 * The other turns on a compact form with a fixed width and a colour per description. Tile taps
 * resolve the holder's position, keep that DeliveryCount in mDeliverySelected and hand it with the
 * tapped view to mCallBack, which must be set first.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADCajaActivity;
import com.norlezo.deposito.activities.ADEntregasActivity;
import com.norlezo.deposito.activities.ADMainActivity;
import com.norlezo.deposito.activities.ADMovimientoDetalleActivity;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.DeliveryCount;

import java.util.List;

public class DeliveryAdapter extends RecyclerView.Adapter<DeliveryAdapter.DeliveryViewHolder> {

    private List<DeliveryCount> mDeliveryCountList;
    private Activity mContext;
    /**
     * Description of the status currently filtered; on ADEntregasActivity the tile with exactly
     * this text gets the accent colour.
     */
    public String mFilteredStatus;
    /**
     * Only the second constructor sets this; the first leaves it false.
     */
    private boolean isExtraSmall;

    public DeliveryAdapter(List<DeliveryCount> deliveryCountList, String filtered, Activity context) {
        mDeliveryCountList = deliveryCountList;
        mFilteredStatus = filtered;
        mContext = context;
    }

    /**
     * This form leaves mFilteredStatus null, so no tile is highlighted by status.
     */
    public DeliveryAdapter(List<DeliveryCount> deliveryCountList, boolean isSmallForm, Activity context) {
        this.isExtraSmall = isSmallForm;
        mDeliveryCountList = deliveryCountList;
        mContext = context;
    }

    private DeliveryCount mDeliverySelected;

    /**
     * mCallBack must be assigned before any tap, since it is called without a check.
     */
    void onEvent(View iv) { mCallBack.callbackCall(mDeliverySelected, iv); }

    @Override
    public DeliveryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // The small layout is the default; the checks below run in order and the last matching one
        // wins.
        View view_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_small, parent, false);

        if( mContext instanceof ADMainActivity)
            view_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_count, parent, false);

        // A landscape tablet under ADCajaActivity first gets the tablet layout here, but the next
        // check replaces it with item_caja_botonera. Only ADMovimientoDetalleActivity keeps the
        // tablet layout.
        if( (mContext instanceof ADCajaActivity || mContext instanceof ADMovimientoDetalleActivity) && ResourcesHelper.isLandscapeTablet(mContext))
            view_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery_count_tablet, parent, false);

        if( mContext instanceof ADCajaActivity)
            view_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_caja_botonera, parent, false);


        return new DeliveryViewHolder(view_item);
    }

    @Override
    public void onBindViewHolder(final DeliveryViewHolder holder, int position) {
        // The list must be non-null and hold this position.
        DeliveryCount delivery = mDeliveryCountList.get(position);

        if (delivery == null || holder == null) return;

        // Each bind starts from the default colour, so a highlight is applied only by the checks
        // that follow.
        holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.button_gradient_end));

        // All description-based layout changes and the description text are skipped for an empty
        // description.
        if( !StringHelper.isEmpty(delivery.getDescripcion())){
            if (mContext instanceof ADEntregasActivity && !StringHelper.isEmpty(mFilteredStatus) && delivery.getDescripcion().compareTo(mFilteredStatus) == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));

            // Portrait screens on ADEntregasActivity get smaller text and a 50dp-high root;
            // relativeRoot may be missing from the layout, hence the null check.
            if (mContext instanceof ADEntregasActivity && !ResourcesHelper.isLandscape(mContext)){
                holder.txtCount.setTextSize(14);
                holder.txtDescrip.setTextSize(12);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ResourcesHelper.dpToPx(50));

                if(holder.relativeRoot != null) holder.relativeRoot.setLayoutParams(params);
            }

            // On ADMainActivity the tiles get different side margins: ENTREGA 8dp on the right,
            // TTE. 4dp on the right, REPARTO 4dp on both sides, RETIRO 4dp on the left.
            if (mContext instanceof ADMainActivity && delivery.getDescripcion().compareTo("ENTREGA") == 0){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, ResourcesHelper.dpToPx(8), 0);

                holder.relativeContainer.setLayoutParams(params);
            }

            // The COTIZACION tile is coloured orange only for these two activities on a landscape
            // tablet.
            if ((mContext instanceof ADCajaActivity || mContext instanceof ADMovimientoDetalleActivity) && ResourcesHelper.isLandscapeTablet(mContext) && delivery.getDescripcion().compareTo("COTIZACION") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.orange_ac));

            if ( mContext instanceof ADMainActivity && delivery.getDescripcion().compareTo("TTE.") == 0){
                RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, ResourcesHelper.dpToPx(4), 0);

                holder.relativeContainer.setLayoutParams(params);
            }

            if ( mContext instanceof ADMainActivity && delivery.getDescripcion().compareTo("REPARTO") == 0){
                RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(ResourcesHelper.dpToPx(4), 0,  ResourcesHelper.dpToPx(4), 0);

                holder.relativeContainer.setLayoutParams(params);
            }

            if ( mContext instanceof ADMainActivity && delivery.getDescripcion().compareTo("RETIRO") == 0){
                RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                params.setMargins(ResourcesHelper.dpToPx(4), 0,  0, 0);

                holder.relativeContainer.setLayoutParams(params);
            }

            holder.txtDescrip.setText(delivery.getDescripcion());
        }

        // The count is set even when the description is empty.
        holder.txtCount.setText(delivery.getCantidad());

        // The compact form overrides the earlier colour and width: every tile becomes 86dp wide.
        // ENTREGA, ARMADO, PENDIENTES, RETIRO, TTE. and REPARTO each get their own colour, and
        // other descriptions keep the default.
        if( isExtraSmall )
        {
            holder.relativeContainer.getLayoutParams().width = ResourcesHelper.dpToPx(86);
            // requestLayout is needed because the width was changed on the existing params object
            // rather than set with new params.
            holder.relativeContainer.requestLayout();

            if (delivery.getDescripcion() != null && delivery.getDescripcion().compareTo("ENTREGA") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.toast_alert_success));

            if (delivery.getDescripcion() != null && delivery.getDescripcion().compareTo("ARMADO") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.toast_alert_warning));

            if (delivery.getDescripcion() != null && delivery.getDescripcion().compareTo("PENDIENTES") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_pending));

            if (delivery.getDescripcion() != null && delivery.getDescripcion().compareTo("RETIRO") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_deposit));

            if (delivery.getDescripcion() != null && delivery.getDescripcion().compareTo("TTE.") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_shipping));

            if (delivery.getDescripcion() != null && delivery.getDescripcion().compareTo("REPARTO") == 0)
                holder.relativeContainer.setBackgroundColor(mContext.getResources().getColor(R.color.delivery_distribution));

            // Compact tiles use the same 14 and 12 text sizes as portrait delivery tiles.
            holder.txtCount.setTextSize(14);
            holder.txtDescrip.setTextSize(12);
        }



    }

    public DeliveryCount getItem(int index)
    {
        return mDeliveryCountList.get(index);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null here.
        return mDeliveryCountList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Holds the description, count, container and optional root and card views of one tile.
     */
    public class DeliveryViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

        TextView txtDescrip;
        TextView txtCount;
        CardView mCard;
        RelativeLayout relativeContainer;
        RelativeLayout relativeRoot;


        DeliveryViewHolder(View itemView) {
            super(itemView);

            txtDescrip = (TextView) itemView.findViewById(R.id.txtDescripcion);
            txtCount = (TextView) itemView.findViewById(R.id.txtCantidad);
            relativeRoot = (RelativeLayout) itemView.findViewById(R.id.relative_root);
            relativeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeContainer);

            mCard = itemView.findViewById(R.id.cardDelivery);
            // Layouts with a card take taps on the card; others take them on the container, which
            // must then exist.
            if (mCard != null )
                mCard.setOnClickListener(this);
            else
                relativeContainer.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // A tap while the holder has no position is ignored.
            int fromPosition = getLayoutPosition();
            if (fromPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // One shared field holds the selection, so it always refers to the last tapped tile.
            mDeliverySelected = getItem(fromPosition);
            onEvent(v);
        }
    }

    /**
     * Public field the host assigns to receive the tapped tile and view.
     */
    public DeliveryAdapter.IDeliveryCallBack mCallBack;

    public interface IDeliveryCallBack {
        void callbackCall(DeliveryCount o, View v);
    }

}
