/*
 * Binds one row per Nota: user, date and text go straight into their TextViews, and four flag
 * fields each decide, through visibleIfOn, whether one icon shows. The whole row container is the
 * tap target. onClick stores the note by layout position before onEvent passes it and the tapped
 * view to mCallBack. No StringHelper call is made, so texts appear exactly as the entity returns
 * them.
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
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.view.IconTextView;

import java.util.List;

/**
 * Lists a client's notes for administration and depot with author, date, text and one icon per
 * flag, in the same row as ClienteNotasAdapter. A tap passes the note and the tapped view to
 * mCallBack.
 */
public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NoteViewHolder> {

    private List<Nota> mNoteList;
    private Activity mContext;
    private Nota mNoteSelected;

    public INoteCallBack mCallBack;

    public interface INoteCallBack {
        void callbackCall(Nota nota, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mNoteSelected, view);
    }

    public NotesAdapter(List<Nota> noteList, Activity context) {
        this.mNoteList = noteList;
        this.mContext = context;
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_client_note, viewGroup, false);
        return new NoteViewHolder(view);
    }

    /**
     * Null-safe test for the exact text "1". "1" gives VISIBLE, while null, "0", "", "01" and " 1"
     * give GONE, because compareTo returns 0 only for equal strings.
     */
    private static int visibleIfOn(String value) {
        return value != null && value.compareTo("1") == 0 ? View.VISIBLE : View.GONE;
    }

    @Override
    public void onBindViewHolder(NoteViewHolder viewHolder, int position) {
        Nota note = mNoteList.get(position);
        // Returning early skips every setter, so a recycled row keeps its previous texts and icon
        // visibility.
        if (note == null || viewHolder == null)
            return;

        viewHolder.txtUsuario.setText(note.getUsuario());
        viewHolder.txtFecha.setText(note.getFecha());
        viewHolder.txtNota.setText(note.getNota());

        // Each flag icon shows only for the exact string "1".
        viewHolder.imgAdmin.setVisibility(visibleIfOn(note.getAdministracion()));
        // Each icon's visibility is set on every bind, both VISIBLE and GONE, so a recycled row
        // never keeps an icon from an earlier note.
        viewHolder.imgDeposit.setVisibility(visibleIfOn(note.getDeposito()));
        viewHolder.imgClient.setVisibility(visibleIfOn(note.getCliente()));
        viewHolder.imgAlert.setVisibility(visibleIfOn(note.getAlerta()));
    }

    public Nota getItem(int position) {
        return mNoteList.get(position);
    }

    @Override
    public int getItemCount() {
        return mNoteList.size();
    }

    public class NoteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout relativeContainer;
        TextView txtUsuario, txtFecha, txtNota;
        /**
         * Three flags use IconTextView and the alert uses a plain ImageView; setVisibility treats
         * all four the same.
         */
        IconTextView imgAdmin, imgDeposit, imgClient;
        ImageView imgAlert;

        NoteViewHolder(View itemView) {
            super(itemView);
            relativeContainer = itemView.findViewById(R.id.relativeContainer);
            txtUsuario = itemView.findViewById(R.id.txtUsuario);
            txtFecha = itemView.findViewById(R.id.txtFecha);
            txtNota = itemView.findViewById(R.id.txtNota);
            imgAdmin = itemView.findViewById(R.id.imgAdmin);
            imgDeposit = itemView.findViewById(R.id.imgDeposit);
            imgClient = itemView.findViewById(R.id.imgClient);
            imgAlert = itemView.findViewById(R.id.imgAlert);

            // The listener is on the container, so a tap anywhere in the row selects the note, and
            // the container is the view passed to the callback.
            relativeContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no layout position there is no note to select, and getItem(-1) would fail.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // Must precede onEvent, which forwards mNoteSelected rather than a parameter.
            mNoteSelected = getItem(getLayoutPosition());
            onEvent(v);
        }
    }
}
