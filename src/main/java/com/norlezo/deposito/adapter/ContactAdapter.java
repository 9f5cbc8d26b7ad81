/*
 * Lists Contacto entries as rows with a name, an e-mail in angle brackets and a checkbox, and
 * reports taps on the checkbox or the row ripple to a listener. Holders are inflated from
 * item_contact_email and kept non-recyclable. The shared click handler stores the row's contact in
 * mSelectedContact, and onEvent passes it with the clicked view to mCallBack. Binding a row also
 * invokes the checkbox's click listener, so mCallBack must be set before the list is shown, not
 * only before the first tap.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Contacto;

import java.util.List;

public class ContactAdapter extends RecyclerSwipeAdapter<ContactAdapter.ClientViewHolder> {

    /**
     * Read directly by position; a null list gives zero rows through getItemCount.
     */
    private List<Contacto> mContacts;
    private Activity mContext;
    private Contacto mSelectedContact;

    public IContactCallBack mCallBack;

    public interface IContactCallBack {
        void callbackCall(Contacto contacto, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedContact, view);
    }

    public ContactAdapter(List<Contacto> contactos, Activity mContext) {
        this.mContacts = contactos;
        this.mContext = mContext;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contact_email, viewGroup, false);

        return createViewHolder(view);
    }

    private ClientViewHolder createViewHolder(View view) {

        ClientViewHolder holder = new ClientViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;

    }

    @Override
    public void onBindViewHolder(ClientViewHolder viewHolder, int position) {
        Contacto contacto = mContacts.get(position);

        if (contacto != null && viewHolder != null) {

            viewHolder.txtNombre.setText(contacto.getNombre());
            // The address is wrapped in angle brackets, so an email x is shown as <x>, and a null
            // email is shown as <null> through string concatenation.
            viewHolder.txtEmail.setText("<" + contacto.getEmail() + ">");
        }

        // This sits outside the null check, so it runs for every bound row. callOnClick runs the
        // holder's onClick without toggling the checkbox, so this row's contact is selected and
        // mCallBack receives it with chkContact as the view.
        viewHolder.chkContact.callOnClick();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {

        if (mContacts == null) {
            return 0;
        }

        return mContacts.size();
    }

    public Contacto getItem(int position) {
        return mContacts.get(position);
    }


    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView cardContact;
        TextView txtNombre, txtEmail;
        CheckBox chkContact;
        MaterialRippleLayout ripple;
        SwipeLayout swipeLayout;

        ClientViewHolder(View itemView) {
            super(itemView);

            cardContact = itemView.findViewById(R.id.cardContact);
            txtNombre = itemView.findViewById(R.id.txtNombre);
            txtEmail = itemView.findViewById(R.id.txtEmail);
            chkContact = itemView.findViewById(R.id.chkContact);
            ripple = itemView.findViewById(R.id.rippleContact);

            chkContact.setOnClickListener(this);
            ripple.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // A holder with no position in the current layout gives NO_POSITION (-1); the click is
            // dropped rather than indexing the list with -1.
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedContact = getItem(position);
            onEvent(v);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row a distinct type, so RecyclerView
        // never hands one contact's view to another contact.
        return position;
    }
}
