/*
 * Shows Contacto records as cards in a RecyclerView, lets a text filter narrow them by company
 * name or short name, and reports taps to a registered callback. The constructor points the
 * working list, the unfiltered source and the shown list at one list. The Filter reads the
 * unfiltered source, and publishResults swaps the shown and working lists. After that,
 * onBindViewHolder, getItemCount and getItem read the filtered items. Each tap in a card resolves
 * the holder's position, stores that contact in mSelectedContact and hands it with the tapped view
 * to mCallBack, which must be set beforehand.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADClientesActivity;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.view.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerSwipeAdapter<ContactsAdapter.ClientViewHolder> implements Filterable {

    /**
     * When true, the company line of each card is removed; when false it shows the contact's
     * company name.
     */
    public Boolean mIsClient;
    /**
     * Working list read by binding, counting and getItem; replaced by each filter result.
     */
    private List<Contacto> mContactList;
    private Contacto mSelectedContact;
    private Activity mContext;
    /**
     * Full list that every filter pass starts from; publishResults never changes it, so widening a
     * query brings items back.
     */
    private List<Contacto> mOriginalValues;
    private List<Contacto> mDisplayedValues;

    /**
     * All three list fields start as the same list object, so the first filter pass searches the
     * complete data.
     */
    public ContactsAdapter(List<Contacto> contactList , Activity context , boolean isClient) {
        mContactList = contactList;
        mOriginalValues = contactList;
        mDisplayedValues = contactList;
        mContext = context;
        mIsClient = isClient;
    }

    /**
     * Casts the host to ADClientesActivity, so it only works while that activity hosts the
     * adapter; a null list reports nothing.
     */
    private void refreshShowItemsCount() {
        if(mContactList!=null)
            ((ADClientesActivity)mContext).showTotalItemsInfo(mContactList.size());
    }

    @Override
    public Filter getFilter() {


        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<Contacto> FilteredArrayNames = new ArrayList<Contacto>();

                if(mOriginalValues == null){
                    mOriginalValues = new ArrayList<Contacto>(mDisplayedValues);
                }

                // An empty or null query returns the unfiltered source itself, restoring the full
                // list.
                if(constraint == null || constraint.length() == 0){

                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                }else{
                    // The first character selects the field: "1" filters by short name, anything else by full name
                    constraint = constraint.toString().toLowerCase();
                    // Lowercases both sides, so matching ignores case; for example "1ab" finds the
                    // short name "LAB SA".
                    for (int i = 0; i < mOriginalValues.size(); i++){
                        String clientName = mOriginalValues.get(i).getCliente_nombre();
                        String clientShortName = mOriginalValues.get(i).getCliente_nombre_corto();
                        // The test runs after lowercasing, which leaves the digit "1" unchanged.
                        if(((String) constraint).startsWith("1")) {
                            // For "1abc", substring(1) gives "abc", which is searched anywhere in
                            // the lowercased short name; contacts with an empty short name never
                            // match.
                            if (!StringHelper.isEmpty(clientShortName) && clientShortName.toLowerCase().contains(constraint.toString().substring(1))) {
                                FilteredArrayNames.add(mOriginalValues.get(i));
                            }
                        }
                        else
                        {
                            // The first character is dropped here too, so "xabc" searches the full
                            // name for "abc"; contacts with an empty full name never match.
                            if (!StringHelper.isEmpty(clientName) && clientName.toLowerCase().contains(constraint.toString().substring(1))) {
                                FilteredArrayNames.add(mOriginalValues.get(i));
                            }
                        }
                    }

                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown and working lists both now refer to the result, and
                // notifyDataSetChanged makes the RecyclerView rebind from it.
                mDisplayedValues = (ArrayList<Contacto>) results.values;
                mContactList = mDisplayedValues;
                notifyDataSetChanged();
            }

        };

    }

    /**
     * mCallBack must already be assigned, since it is called without a check.
     */
    void onEvent(View iv) {
        mCallBack.callbackCall(mSelectedContact, iv);
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, parent, false));
    }

    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder holder = new ClientViewHolder(view);
        // Holders are never recycled, so views hidden for one contact are not carried over to
        // another.
        holder.setIsRecyclable(false);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ClientViewHolder holder, int position) {
        Contacto contacto;
        contacto = mContactList.get(position);

        // A null contact leaves the inflated card unbound.
        if (contacto == null || holder == null) return;

        // Each part is trimmed before joining, so " X " and "Y " become "X Y"; both parts must be
        // non-null.
        showOrHide(null, holder.txtContactoNombre, contacto.getNombre().trim() + " " + contacto.getApellido().trim());

        // No row is passed, so only the TextView hides when the company name is empty.
        if(!mIsClient)
            showOrHide(null, holder.txtEmpresa, contacto.getCliente_nombre() );

        else
            holder.txtEmpresa.setVisibility(View.GONE);

        // A non-empty role is trimmed and wrapped, e.g. " Jefe " becomes "(Jefe)"; otherwise the
        // text is cleared.
        if (!StringHelper.isEmpty(contacto.getCargo()))
            holder.txtCargo.setText("("+contacto.getCargo().trim()+")");
        else
            holder.txtCargo.setText("");


        // Each empty value hides its whole table row, not just the text.
        showOrHide(holder.rowTel, holder.txtTelFijo, contacto.getFijo() );
        showOrHide(holder.rowCel, holder.txtCelular, contacto.getCelular());
        showOrHide(holder.rowEmail, holder.txtEmail, contacto.getEmail());
        showOrHide(holder.rowNotas, holder.txtNotas, contacto.getNota());

        if (StringHelper.isEmpty(contacto.getNota()))
            holder.rowNotas.setVisibility(View.GONE);

        // Link formatting is applied to the three contact fields whether they are visible or
        // hidden.
        ResourcesHelper.setLinkFormat(mContext, holder.txtTelFijo);
        ResourcesHelper.setLinkFormat(mContext, holder.txtCelular);
        ResourcesHelper.setLinkFormat(mContext, holder.txtEmail);


        if(holder.txtEmail.getVisibility() == View.VISIBLE)
            ResourcesHelper.setLinkFormat(mContext, holder.txtEmail);

        // A flag icon shows only when its value is exactly "1"; INVISIBLE, unlike GONE, keeps the
        // icon's space in the row.
        holder.txtFacturacion.setVisibility( (contacto.getFacturacion()!=null && contacto.getFacturacion().compareTo("1") == 0)? View.VISIBLE : View.INVISIBLE);
        holder.txtEntregas.setVisibility( (contacto.getEntregas()!=null && contacto.getEntregas().compareTo("1") == 0)? View.VISIBLE : View.INVISIBLE);
        holder.txtAvisos.setVisibility((contacto.getAvisos()!=null && contacto.getAvisos().compareTo("1") == 0)? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * An empty value hides the row when one is given and the view. A non-empty value only sets the
     * text and leaves visibility as inflated.
     */
    private void showOrHide(TableRow row, TextView view, String value) {
        if (StringHelper.isEmpty(value)) {
            if (row != null)
                row.setVisibility(View.GONE);

            if (view != null) view.setVisibility(View.GONE);

        }
        else {
            view.setText(StringHelper.getValue(value));
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView shows nothing rather than failing.
        if (mContactList == null)
            return 0;
        else
            return mContactList.size();
    }

    public Contacto getItem(int index)
    {
        return mContactList.get(index);
    }

    /**
     * Each position is its own view type, so a holder created for one position is never reused at
     * another.
     */
    @Override
    public int getItemViewType(int position) { return position;   }

    @Override
    public int getSwipeLayoutResourceId(int position) { return -1;  }


    /**
     * Looks up the card's views once and routes taps on the call, message, phone, mobile, email
     * and ripple views to onClick.
     */
    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardClient;

        MaterialRippleLayout ripple;
        TextView txtContactoNombre;
        TextView txtEmpresa;
        TextView txtCargo;

        TextView txtTelFijo;

        TextView txtCelular;

        TextView txtEmail;

        IconTextView txtFacturacion;
        IconTextView txtEntregas;
        IconTextView txtAvisos;



        TextView txtNotas;

        LinearLayout linearNotas;

        LinearLayout linearFijo;
        LinearLayout linearCelular;
        LinearLayout linearEmail;
        TextView txtCliente;

        TableRow rowTel;
        TableRow rowCel;
        TableRow rowEmail;
        TableRow rowNotas;

        ImageView imgWhatsapp;
        ImageView imgPhone;
        ImageView imgTxt;

        ClientViewHolder(View itemView) {
            super(itemView);

            cardClient = (CardView) itemView.findViewById(R.id.cardContact);

            // The ripple is found inside the card and the linear containers inside the ripple, so
            // the layout must nest them that way.
            ripple = cardClient.findViewById(R.id.rippleContact);

            txtContactoNombre = (TextView) itemView.findViewById(R.id.txtContactoNombre);

            txtTelFijo = (TextView) itemView.findViewById(R.id.txtTelFijo);
            txtCargo = (TextView) itemView.findViewById(R.id.txtCargo);
            txtCelular = (TextView) itemView.findViewById(R.id.txtCelular);
            txtEmail = (TextView) itemView.findViewById(R.id.txtEmail);
            txtNotas = (TextView) itemView.findViewById(R.id.txtNotas);

            linearFijo = ripple.findViewById(R.id.linear_fijo);
            linearCelular = ripple.findViewById(R.id.linear_celular);
            linearEmail = ripple.findViewById(R.id.linear_email);
            linearNotas = (LinearLayout) itemView.findViewById(R.id.linear_notas);

            txtCliente = (TextView) itemView.findViewById(R.id.txtCliente);


            rowTel = (TableRow) itemView.findViewById(R.id.rowTel);
            rowCel = (TableRow) itemView.findViewById(R.id.rowCel);
            rowEmail = (TableRow) itemView.findViewById(R.id.rowEmail);
            rowNotas = (TableRow) itemView.findViewById(R.id.rowNotas);


            txtEmpresa = (TextView) itemView.findViewById(R.id.txtEmpresa);
            imgWhatsapp = (ImageView) itemView.findViewById(R.id.imgWhatsapp);
            imgPhone = (ImageView) itemView.findViewById(R.id.imgPhone);
            imgTxt = (ImageView) itemView.findViewById(R.id.imgTxt);

            txtFacturacion = (IconTextView) itemView.findViewById(R.id.txtFacturacion);
            txtEntregas = (IconTextView) itemView.findViewById(R.id.txtEntregas);
            txtAvisos = (IconTextView) itemView.findViewById(R.id.txtAvisos);

            imgWhatsapp.setOnClickListener(this);
            imgPhone.setOnClickListener(this);
            imgTxt.setOnClickListener(this);

            txtTelFijo.setOnClickListener(this);
            txtCelular.setOnClickListener(this);
            txtEmail.setOnClickListener(this);


            ripple.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // NO_POSITION occurs while the holder is not placed at a position, for example during
            // a layout pass after a data change; the tap is ignored then.
            int fromPosition = getLayoutPosition();
            if (fromPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The selection is one field shared by all holders, so it always holds the last tapped
            // contact.
            mSelectedContact = getItem(fromPosition);
            onEvent(view);
        }


    }

    /**
     * Public field that the host assigns; it receives the tapped contact and the exact view,
     * letting the host tell which icon was pressed.
     */
    public ContactsAdapter.IContactCallBack mCallBack;

    public interface IContactCallBack {
        void callbackCall(Contacto o, View v);
    }

}
