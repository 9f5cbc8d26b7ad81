/*
 * Lists ClienteNota entries, each showing user, date and note text plus four flag icons, and
 * forwards a tapped row to a listener. Each holder is inflated from item_client_note, kept
 * non-recyclable and filled in onBindViewHolder. The admin, deposit, client and alert icons are
 * visible only when the matching field equals the string "1". A tap on the row container resolves
 * the entry through getItem and stores it in mNoteSelected, and onEvent hands it with the view to
 * mCallBack, which must be set before the first tap.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.ClienteNota;
import com.norlezo.deposito.view.IconTextView;

import java.util.List;

public class ClienteNotasAdapter extends RecyclerView.Adapter<ClienteNotasAdapter.ProductViewHolder> {

    private List<ClienteNota> mNoteList;
    private Activity mContext;
    private ClienteNota mNoteSelected;

    /**
     * Public and left unset by the constructor; onEvent calls it directly on every row tap.
     */
    public INoteCallBack mCallBack;

    public interface INoteCallBack {
        void callbackCall(ClienteNota nota, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mNoteSelected, view);
    }

    public ClienteNotasAdapter(List<ClienteNota> mNoteList, Activity mContext) {
        this.mNoteList = mNoteList;
        this.mContext = mContext;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_note, viewGroup, false);

        ProductViewHolder viewHolder = new ProductViewHolder(view);
        viewHolder.setIsRecyclable(false);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(ProductViewHolder viewHolder, int position) {
        ClienteNota note = mNoteList.get(position);

        if (note != null && viewHolder != null) {

            viewHolder.txtUsuario.setText(note.getUsuario());
            viewHolder.txtFecha.setText(note.getFecha());

            final String nota = note.getNota();
            // result is the same string as nota, so the note text is shown exactly as stored.
            final String result = nota;
            viewHolder.txtNota.setText(result);

            // compareTo("1") == 0 matches only the exact string "1"; null, "0", " 1" or any other
            // value hides the icon with GONE, which also frees its space in the layout.
            viewHolder.imgAdmin.setVisibility(note.getAdministracion() != null && note.getAdministracion().compareTo("1") == 0 ? View.VISIBLE : View.GONE);
            viewHolder.imgDeposit.setVisibility(note.getDeposito() != null && note.getDeposito().compareTo("1") == 0 ? View.VISIBLE : View.GONE);
            viewHolder.imgClient.setVisibility(note.getCliente() != null && note.getCliente().compareTo("1") == 0 ? View.VISIBLE : View.GONE);
            viewHolder.imgAlert.setVisibility(note.getAlerta() != null && note.getAlerta().compareTo("1") == 0 ? View.VISIBLE : View.GONE);

        }

    }

    private void showIcon(final String val, ImageView img) {
        int showIcon = View.GONE;
        if (!StringHelper.isEmpty(val) && val.compareTo("1") == 0) {
            showIcon = View.VISIBLE;
        }
        img.setVisibility(showIcon);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public ClienteNota getItem(int position) {
        // A negative position, such as RecyclerView.NO_POSITION (-1), is read as index 0 and
        // returns the first note. A position at or beyond the list size still throws
        // IndexOutOfBoundsException.
        return mNoteList.get(position > -1 ? position : 0);
    }

    @Override
    public int getItemCount() {
        // The constructor's list has to be non-null, since size() is called on it directly.
        return mNoteList.size();
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout relativeContainer;
        TextView txtUsuario, txtFecha, txtNota;
        IconTextView imgAdmin, imgDeposit, imgClient;
        ImageView imgAlert;

        ProductViewHolder(View itemView) {
            super(itemView);

            relativeContainer = itemView.findViewById(R.id.relativeContainer);
            txtUsuario = itemView.findViewById(R.id.txtUsuario);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtNota = itemView.findViewById(R.id.txtNota);
            imgAdmin = itemView.findViewById(R.id.imgAdmin);
            imgDeposit = itemView.findViewById(R.id.imgDeposit);
            imgClient = itemView.findViewById(R.id.imgClient);
            imgAlert = itemView.findViewById(R.id.imgAlert);

            relativeContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // If the holder has no layout position, this is -1, and getItem turns it into the
            // first note, which is then passed to the callback.
            int position = getLayoutPosition();
            mNoteSelected = getItem(position);
            onEvent(v);
        }
    }
}
