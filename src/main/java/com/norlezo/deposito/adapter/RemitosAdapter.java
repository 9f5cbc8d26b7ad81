/*
 * Shows Remito entries in a RecyclerView, one card per entry with its date, an "R-" voucher
 * number, the amount, a formatted CUIT and the client's business name. The client name is looked
 * up through the hosting ADRemitosActivity, so the adapter must be built with that activity. A
 * click on the card or its ripple stores the clicked Remito in mRemitoSelected and then passes it,
 * with the clicked view, to mCallBack.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADRemitosActivity;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Remito;

import java.util.List;

 public class RemitosAdapter extends RecyclerView.Adapter<RemitosAdapter.InvoiceViewHolder>{

    /**
     * The backing list is read directly by position and is never copied or changed here.
     */
    private List<Remito> mRemitosList;
    private Activity mContext;
    /**
     * Holds the last clicked entry. It is set by InvoiceViewHolder.onClick just before onEvent
     * reads it.
     */
    private Remito mRemitoSelected;

    public IRemitoCallBack mCallBack;
    public interface IRemitoCallBack{
        void callbackCall(Remito remito, View view);
    }
    /**
     * mCallBack must be assigned before any row is clicked, otherwise this call throws
     * NullPointerException.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mRemitoSelected, view);
    }

    public RemitosAdapter(List<Remito> remitosList, Activity context)
    {
        this.mRemitosList=remitosList;
        this.mContext = context;
    }

    @Override
    public InvoiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int vieType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_remitos, viewGroup, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InvoiceViewHolder viewHolder, int position)
    {
        Remito remito = mRemitosList.get(position);

        if(remito==null||viewHolder==null)
            return;
        viewHolder.txtFecha.setText((StringHelper.getValue(remito.getFecha())));
        // When comprobante is empty, numero_comprobante supplies the number shown after the "R-"
        // prefix.
        String comprobanteNumber = remito.getComprobante();
        if(StringHelper.isEmpty(comprobanteNumber))
            comprobanteNumber = remito.getNumero_comprobante();
        viewHolder.txtComprobante.setText(("R-" + comprobanteNumber));

        // Only a non-empty amount above zero goes through formatAmount. Zero, negative or empty
        // amounts are shown as raw text. A non-empty amount must parse as a double, or
        // Double.valueOf throws.
        if(!StringHelper.isEmpty(remito.getMonto())&&Double.valueOf(remito.getMonto())>0)
            viewHolder.txtMonto.setText(StringHelper.formatAmount(remito.getMonto()));
        else
            viewHolder.txtMonto.setText(remito.getMonto());

        // The cliente field serves as the CUIT, with the cuit field as a fallback. The same value
        // is both displayed and used as the key for the client lookup below.
        String cuit = remito.getCliente();
        if(StringHelper.isEmpty(cuit))
            cuit = remito.getCuit();

        viewHolder.txtCuit.setText(StringHelper.getCuitFormat(cuit));


        // mContext must be an ADRemitosActivity, or this cast throws ClassCastException.
        Cliente client =  ((ADRemitosActivity)mContext).getClienteByCuit(cuit);
        // The name is cleared explicitly when no client matches. Holders here are recycled and
        // would otherwise keep the previous row's name.
        if(client!=null&&!StringHelper.isEmpty(client.getRazon_social()))
            viewHolder.txtCliente.setText((client.getRazon_social().toUpperCase()));
        else
            viewHolder.txtCliente.setText("");
    }

    public Remito getItem(int index){
        return mRemitosList.get(index);
    }



    @Override
    public int getItemCount()
    {
        return mRemitosList.size();
    }

    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txtFecha, txtCliente, txtComprobante, txtMonto, txtCuit;
        CardView mCard;
        MaterialRippleLayout mRipple;

        InvoiceViewHolder(View itemView)
        {
            super(itemView);
            txtFecha = (TextView)itemView.findViewById(R.id.txtFecha);
            txtComprobante = (TextView)itemView.findViewById(R.id.txtComprobante);
            txtCliente = (TextView)itemView.findViewById(R.id.txtCliente);
            txtMonto = (TextView)itemView.findViewById(R.id.txtMonto);
            mCard = (CardView)itemView.findViewById(R.id.cardInvoice);
            mRipple = (MaterialRippleLayout)itemView.findViewById(R.id.rippleInvoice);
            txtCuit = (TextView)itemView.findViewById(R.id.txtCuit);

            // Both click targets are optional in the layout. Whichever exists forwards clicks to
            // onClick.
            if(mCard!=null)
                mCard.setOnClickListener(this);

            if(mRipple!=null)
                mRipple.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // The layout position picks the entry. A row that is not laid out reports NO_POSITION,
            // and the click is then ignored.
            int adapterPosition = getLayoutPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            mRemitoSelected = getItem(adapterPosition);
            onEvent(view);
        }



    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
