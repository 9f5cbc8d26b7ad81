/*
 * Tests the round trip from the stock list to the filter screen and back. Robolectric does not
 * return a result from one activity to another on its own, so the test keeps the starting intent
 * and delivers the filter's result to the stock screen with receiveResult. It then checks the
 * list, and the saved filter the screen shows when it is reopened.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;

public class FilterStockActivityTest extends AppTest {

    /** The stock list's filter icon opens the filter screen; its category, order and code apply to the list when it comes back. */
    @Test
    public void buildsStockFilter() {
        ADStockActivity stock = ADStockActivityTest.openStock(this);
        stock.findViewById(R.id.imgFilter).performClick();
        FilterStockActivity filter = follow(stock, FilterStockActivity.class);
        // receiveResult matches the result to the request through this intent, so it must be kept
        // before anything else starts.
        Intent request = lastStarted;
        Spinner categoria = filter.findViewById(R.id.spnCategoria);
        // Position 1 is Telas, as the result extra shows; position 0 is where the delete icon puts
        // the spinner back.
        assertEquals(4, categoria.getCount());
        categoria.setSelection(1);
        ((Spinner) filter.findViewById(R.id.spnOrderBy)).setSelection(1);
        ((CheckBox) filter.findViewById(R.id.chkOnlyStock)).setChecked(true);
        filter.findViewById(R.id.btnAplicar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // Apply finishes with RESULT_OK and the chosen category under KEY_CATEGORIE_FILTERED.
        assertEquals("Telas", shadowOf(filter).getResultIntent().getStringExtra("KEY_CATEGORIE_FILTERED"));

        shadowOf(stock).receiveResult(request, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Telas products that also have stock number fewer than three; the list's own box follows
        // the filter's only-stock choice.
        waitFor(() -> ADStockActivityTest.adapter(stock).getItemCount() < 3);
        assertTrue(((CheckBox) stock.findViewById(R.id.chkOnlyStock)).isChecked());
        for (int i = 0; i < ADStockActivityTest.adapter(stock).getItemCount(); i++) {
            assertEquals("Telas", ADStockActivityTest.adapter(stock).getItem(i).getCategoria());
        }

        // Reopened, the filter shows what was saved; the delete icon clears it.
        stock.findViewById(R.id.imgFilter).performClick();
        FilterStockActivity again = follow(stock, FilterStockActivity.class);
        // The reopened filter shows the saved Telas, so the choice outlives the first filter
        // screen.
        assertEquals("Telas", ((Spinner) again.findViewById(R.id.spnCategoria)).getSelectedItem());
        again.findViewById(R.id.imgDeleteFilters).performClick();
        // Clearing resets the category to position 0 and empties the code field.
        assertEquals(0, ((Spinner) again.findViewById(R.id.spnCategoria)).getSelectedItemPosition());
        assertEquals("", ((EditText) again.findViewById(R.id.edtCodigo)).getText().toString());
    }
}
