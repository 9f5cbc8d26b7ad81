/*
 * Inflates fragment_full_bottom_sheet, sets this fragment as click handler of the three option
 * views, and maps a tapped view id to its code. The listener is taken from the host context in
 * onAttach and dropped in onDetach, so a choice is forwarded only while the sheet is attached to a
 * host that implements ItemClickListener. The sheet is dismissed after every click.
 */
package com.norlezo.deposito.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norlezo.deposito.R;

/**
 * Bottom sheet with the ways to reach a phone number: WhatsApp, call or SMS. The host activity
 * implements ItemClickListener and receives "WSP", "TEL" or "SMS"; the sheet closes after a choice.
 */
public class FullBottomSheetDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private ItemClickListener mListener;

    public interface ItemClickListener {
        void onItemClick(String item);
    }

    public static FullBottomSheetDialogFragment newInstance() {
        return new FullBottomSheetDialogFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_bottom_sheet, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.txtWhatsapp).setOnClickListener(this);
        view.findViewById(R.id.txtCall).setOnClickListener(this);
        view.findViewById(R.id.txtSms).setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the listener gets no callback.
        if (context instanceof ItemClickListener) {
            // Only the attaching context is checked. A parent fragment that implements the
            // interface is not looked at.
            mListener = (ItemClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so clicks that arrive afterwards only dismiss the sheet.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        // item stays null for an id outside the switch. Nothing is then forwarded, but the sheet
        // still closes.
        String item = null;
        switch (view.getId()) {
            case R.id.txtWhatsapp:
                item = "WSP";
                break;
            case R.id.txtCall:
                item = "TEL";
                break;
            case R.id.txtSms:
                item = "SMS";
                break;
        }
        if (mListener != null && item != null) {
            mListener.onItemClick(item);
        }
        dismiss();
    }
}
