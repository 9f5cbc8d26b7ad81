/*
 * Shared setup for the filter screens. builtAutoCompleteField fills mEdtSearch's suggestions from
 * the clients OrderController holds and stores the picked client's CUIT in mSearchedCuit.
 * setAmountWatcher keeps an amount field formatted while the user types, and toDecimal turns that
 * text back into a plain decimal. saveOrRemoveFilter stores or clears one saved choice, and
 * mEdtSearch must be assigned before builtAutoCompleteField runs, because every listener is
 * attached to it.
 */
package com.norlezo.deposito.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the orders, receipts, remitos and clients filters share: the client field that completes
 * from the loaded clients and keeps the picked client's CUIT, the amount fields and the saved
 * choices. Each screen finds mEdtSearch in its own layout before calling builtAutoCompleteField.
 */
public abstract class ADBaseFilterActivity extends ADBaseActivity {

    protected CustomEditText mEdtSearch;
    /**
     * Maps each listed client's search name to its CUIT. A later client with the same search name
     * replaces the earlier CUIT, and entries from earlier calls are kept.
     */
    protected Map<String, String> mClientesMap = new HashMap<>();
    /**
     * CUIT of the picked client; it is null when nothing was picked or the field was cleared.
     */
    protected String mSearchedCuit;

    protected void builtAutoCompleteField() {
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        List<String> items = new ArrayList<>();
        if (clientes != null) {
            for (Cliente cl : clientes) {
                // Clients without a name or a CUIT are left out of both the map and the
                // suggestions.
                if (cl != null && !StringHelper.isEmpty(cl.getNombre()) && !StringHelper.isEmpty(cl.getCuit())) {
                    mClientesMap.put(cl.getNombre_busquedas(), cl.getCuit());
                    items.add(cl.getNombre_busquedas());
                }
            }
        }
        mEdtSearch.setThreshold(1);
        mEdtSearch.setAdapter(new FilterWithSpaceAdapter(this, R.layout.item_spinner_media, items));
        // A picked client locks the field; the left clear icon unlocks it.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                mEdtSearch.setEnabled(false);
                // The chosen text is trimmed before the lookup; a name that is not in the map
                // leaves mSearchedCuit null even though the field is locked.
                mSearchedCuit = mClientesMap.get(((String) item).trim());
            }
        });
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows on the left only while the field has text; passing 0
                // removes it.
                mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(s.length() > 0 ? R.drawable.ic_close_white : 0, 0, 0, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    // Tapping the left icon empties the field, unlocks it and forgets the CUIT, so
                    // the filter no longer narrows to a client.
                    mEdtSearch.setText(Constantes.EMPTY);
                    mEdtSearch.setEnabled(true);
                    mSearchedCuit = null;
                    break;
                default:
                    break;
            }
        });
    }

    /** Digits are read as cents and shown as "1.234,56", as on the other filter screens. */
    protected void setAmountWatcher(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; when setText re-enters with that same text, nothing is
            // reformatted.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    edt.setText("0,00");
                } else if (!s.toString().equals(current)) {
                    // The watcher is detached while it writes, so its own setText does not start
                    // another pass.
                    edt.removeTextChangedListener(this);
                    // Separators and spaces are stripped, so the digits are read as cents: typing
                    // 7 after "1.234,56" gives "1234567", that is 12345.67.
                    double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                    // Canadian currency formatting gives "$12,345.67"; dropping the sign and
                    // swapping comma and dot, with % as a placeholder, yields "12.345,67".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format(parsed / 100.0)
                            .replace("$", "").replace("\u20ac", "").replace(",", "%").replace(".", ",")
                            .replace("%", ".");
                    current = formatted;
                    edt.setText(formatted);
                    edt.setSelection(formatted.length());
                    edt.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** "1.234,56" as "1234.56"; an empty field stays empty. */
    protected String toDecimal(EditText edt) {
        return edt.getText().toString().replace(".", "").replace(",", ".");
    }

    protected void saveOrRemoveFilter(String key, String value) {
        // An empty value removes the key, so a cleared field does not return as an old saved
        // choice.
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }
}
