package com.toptoche.searchablespinnerlibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for toptoche's SearchableSpinner (searchablespinnerlibrary), which no registry reachable
 * here serves. A Spinner that, when tapped, opens a dialog listing its items under a search field;
 * typing keeps the items whose text contains what was typed (ignoring case), and picking one
 * selects it in the spinner.
 */
public class SearchableSpinner extends Spinner {

    private String mTitle;
    private String mPositiveButton;

    public SearchableSpinner(Context context) {
        super(context);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setPositiveButton(String text) {
        mPositiveButton = text;
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null)
            return true;

        final List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(adapter.getItem(i));
        final ArrayAdapter<Object> listAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_1, new ArrayList<>(items));

        EditText search = new EditText(getContext());
        search.setSingleLine(true);
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(content);
        // With no title or positive button set, this stub shows the dialog with no title and no
        // button, unlike the library, which falls back to the title "Select Item" and a "CLOSE"
        // button.
        if (mTitle != null)
            builder.setTitle(mTitle);
        if (mPositiveButton != null)
            builder.setPositiveButton(mPositiveButton, null);
        final AlertDialog dialog = builder.show();

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase();
                listAdapter.setNotifyOnChange(false);
                listAdapter.clear();
                for (Object item : items)
                    if (String.valueOf(item).toLowerCase().contains(query))
                        listAdapter.add(item);
                listAdapter.notifyDataSetChanged();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(items.indexOf(listAdapter.getItem(position)));
                dialog.dismiss();
            }
        });
        return true;
    }
}
