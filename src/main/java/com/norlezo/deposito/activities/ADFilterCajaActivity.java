/*
 * Lets the user build a cash-movement filter (client, order, dates or month period, amount range,
 * currency, user, movement type, notes), returns it to the calling activity and remembers it for
 * the next visit. onCreate wires the views, fills the spinners and the client autocomplete, then
 * restores the last saved choices from StorageHelper preferences before the period listener is
 * attached. Apply runs buildFilter, which turns the widgets into a Filter, saves them via
 * saveLastFilter and finishes with RESULT_OK. The selected client's CUIT is kept in mSearchedCuit,
 * apart from the visible name. Reset clears the widgets and the stored keys.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.CajaUsuariosResponse;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Filter screen for cash movements; it acts as the click listener for both the apply and the reset
 * controls.
 */
public class ADFilterCajaActivity extends ADBaseActivity implements View.OnClickListener {
    private Button mBtnAplicar;
    private ImageView mImgClose;
    private CustomEditText mEdtSearch, mEdtPedido;
    private Spinner mSpnTipoMovimiento, mSpnCurrency, mSpnPeriodos, mSpnUsers;
    private EditText mEdtFechaDesde, mEdtFechaHasta, mEdtMontoDesde, mEdtMontoHasta, mEdtNotas;
    private TextView mImgDeleteFilters;
    /**
     * Each calendar holds the date last picked or restored for its field, so the picker reopens on
     * that date.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();
    /**
     * Spinner labels for the period and user spinners, kept so saved labels can be matched back to
     * a position on restore.
     */
    private List<String> mPeriodArray, mUsersArray;
    private Calendar mCalendar;
    /**
     * Maps each client's search name to its CUIT, filled by builtAutoCompleteField and read by
     * checkIfSearchingIfNeeded.
     */
    private Map<String, String> mClientesMap;
    private Map<String, String> mUsersMap;
    private ScrollView mScrollView;
    /**
     * CUIT of the client picked from the suggestions, or restored from storage; null when no
     * client is chosen.
     */
    private String mSearchedCuit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter_caja);
        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(v -> finish());
        mEdtSearch = findViewById(R.id.edtSearch);
        mScrollView = findViewById(R.id.scrollView);
        mSpnTipoMovimiento = findViewById(R.id.spnTipoMovimiento);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mSpnPeriodos = findViewById(R.id.spnPeriodo);
        mSpnCurrency = findViewById(R.id.spnCurrency);
        mSpnUsers = findViewById(R.id.spnUsers);
        mEdtNotas = findViewById(R.id.edtNotas);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtPedido = findViewById(R.id.edtPedido);

        // Both date fields start empty; readLastFilters may refill them a few lines later.
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);

        // The search and order fields get the show/hide clear-icon watcher; the amount fields get
        // the money formatter instead.
        setTextChangedListener(mEdtSearch);
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);
        setTextChangedListener(mEdtPedido);
        setOnItemClickListener(mEdtPedido);
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        ResourcesHelper.disableFullscreenKeyboard(mEdtFechaDesde, mEdtFechaHasta, mEdtMontoDesde, mEdtMontoHasta, mEdtSearch, mEdtNotas, mEdtPedido);
        // The client map and the spinner lists must exist before readLastFilters, which looks up
        // saved labels in them.
        builtAutoCompleteField();
        setPeriodoSpinner();
        buildSpinners();
        readLastFilters();
        setOnItemClickListener(mEdtSearch);
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);
        // Attached only after the saved selections and dates are restored.
        setOnPeriodItemSelectedListener();
    }

    /**
     * Makes a tap on the field open a date picker seeded from the calendar; a picked date is
     * written into that same calendar, so the next opening starts there.
     */
    private void initialize(final EditText edt, Calendar calendar) {

        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(edt, calendar);
        };

        edt.setOnClickListener(v -> new DatePickerDialog(ADFilterCajaActivity.this, date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Writes the date as yyyy-MM-dd, the form buildFilter sends and readLastFilters restores.
     */
    private void updatePaymentDate(EditText edt, Calendar myCalendar) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edt.setText(sdf.format(myCalendar.getTime()));
        // Index 1 is the "FECHA" entry, so a typed date range switches the period to explicit
        // dates and the period listener leaves the fields as they are.
        mSpnPeriodos.setSelection(1);
    }

    /**
     * Used for both the client search and the order field; both lookups go through mClientesMap.
     */
    private void setOnItemClickListener(CustomEditText edt) {

        edt.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                // A picked suggestion locks the field until the clear icon is tapped.
                edt.setEnabled(false);
                checkIfSearchingIfNeeded(((String) item).trim());
            }
        });

        // The left drawable is the close icon that showHideSearch shows when the field has text;
        // tapping it clears the text, forgets the CUIT and unlocks the field.
        edt.setDrawableClickListener(v -> {
            switch (v) {
                case LEFT:
                    edt.setText(Constantes.EMPTY);
                    mSearchedCuit = null;
                    edt.setEnabled(true);
                    break;
            }
        });
    }

    private void setOnPeriodItemSelectedListener() {

        mSpnPeriodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position != 1) {
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                    mEdtFechaHasta.setText(Constantes.EMPTY);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Keeps an amount field formatted as money with two implied decimals, a dot for thousands and
     * a comma for decimals.
     */
    private void setOnTextChangeListener(EditText edt) {

        edt.addTextChangedListener(new TextWatcher() {
            // Last text this watcher produced; matching input is skipped, so the watcher's own
            // setText does not loop.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is refilled with "0,00"; that setText re-enters this method,
                // which takes the formatting branch and leaves "0,00".
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    edt.setText("0,00");
                } else {
                    String cmp = s.toString();
                    if (!cmp.equals(current)) {
                        // The listener is removed while the text is replaced and added back
                        // afterwards, so the replacement does not fire it again.
                        edt.removeTextChangedListener(this);
                        // Strips dollar signs, commas, dots and whitespace, leaving only digits;
                        // for example "12,345" becomes "12345", read as 12345 hundredths.
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        // Canadian currency format gives a dot for decimals and a comma for
                        // thousands, e.g. 1234.56 becomes "$1,234.56".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("€", "");
                        // Swaps the separators through a "%" placeholder: "1,234.56" becomes
                        // "1%234.56", then "1%234,56", then "1.234,56".
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        edt.setText(formatted);
                        // Keeps the cursor at the end, so each new digit pushes the earlier ones
                        // left: typing 1, 2, 3 shows 0,01, then 0,12, then 1,23.
                        edt.setSelection(formatted.length());
                        edt.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setPeriodoSpinner() {
        mCalendar = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();

        mPeriodArray.add("TODOS");
        mPeriodArray.add("FECHA");

        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        int month = Integer.valueOf(sdfMonth.format(mCalendar.getTime()));
        int year = Integer.valueOf(sdfYear.format(mCalendar.getTime()));

        String period;
        // Each label is built before the month steps back, so the first label is the current month
        // and the 13 cover it plus the 12 before.
        for (int i = 0; i < 13; i++) {
            period = StringHelper.getMonth(getApplicationContext(), month) + " " + year;
            // When month 1 is reached the next label is month 12 of the year before.
            if ((month - 1) == 0) {
                month = 12;
                year--;
            } else
                month--;
            mPeriodArray.add(period);
        }
        // "FECHA" (index 1) is disabled in the drop-down; it is only chosen from code, when a date
        // is picked.
        ArrayAdapter<String> spinnerPeriodosArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mPeriodArray) {
            @Override
            public boolean isEnabled(int position) {
                return position != 1;
            }
        };
        spinnerPeriodosArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnPeriodos.setAdapter(spinnerPeriodosArrayAdapter);
        mSpnPeriodos.setSelection(0);
    }

    private void buildSpinners() {
        mUsersArray = new ArrayList<>();
        mUsersMap = new HashMap<>();

        mUsersArray.add("TODOS");
        User me = UserController.getInstance().getUser();
        // The current user's label is always added second and mapped, whatever the server response
        // holds.
        String ownLabel = me.nombre + " (" + me.usuario + ")";
        mUsersArray.add(ownLabel);
        mUsersMap.put(ownLabel, me.usuario);

        CajaUsuariosResponse response = UserController.getInstance().getCajaUsuarios();
        if (response != null) {
            if (response.getUsuarios() != null && !(response.getUsuarios().size() == 0)) {
                for (User u : response.getUsuarios()) {
                    // Usernames are compared without case, so the current user is not listed
                    // twice.
                    if (u.usuario.toUpperCase().compareTo(me.usuario.toUpperCase()) != 0) {
                        // Other users are listed only when their gasto_default equals the
                        // deposito_title string.
                        if (u.getGasto_default() != null && u.getGasto_default().compareTo(getString(R.string.deposito_title)) == 0) {
                            mUsersArray.add(u.nombre + " (" + u.usuario + ")");
                        }
                    }
                    // Every returned user is mapped, listed or not. The current user is mapped
                    // above, so that label resolves even when the response omits them.
                    mUsersMap.put(u.nombre + " (" + u.usuario + ")", u.usuario);
                }
            }
        }

        ArrayAdapter<String> spnUsersArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mUsersArray);
        spnUsersArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnUsers.setAdapter(spnUsersArrayAdapter);
        mSpnUsers.setSelection(0);

        ArrayAdapter<CharSequence> spinnerMovimientoArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.tipos_movimiento, R.layout.item_spinner_media);
        spinnerMovimientoArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoMovimiento.setAdapter(spinnerMovimientoArrayAdapter);

        ArrayAdapter<CharSequence> spinnerCurrencyArrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.currency_type_array, R.layout.item_spinner_media);
        spinnerCurrencyArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnCurrency.setAdapter(spinnerCurrencyArrayAdapter);
    }

    /**
     * Offers client search names as suggestions; clients lacking a name or a CUIT are skipped.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {

            List<String> aliasArray = new ArrayList<>();

            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    aliasArray.add(cliente.getNombre_busquedas());
                }
            }
            if (aliasArray.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(this,
                        R.layout.item_spinner_media, aliasArray);
                // Suggestions start after the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Shows or hides the clear icon on every text change.
     */
    private void setTextChangedListener(EditText edt) {

        edt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showHideSearch(edt);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the CUIT for a picked client only when it is numeric per StringHelper.isLong and
     * exactly 11 characters long; otherwise mSearchedCuit keeps its previous value.
     */
    private void checkIfSearchingIfNeeded(String item) {

        if (item != null && !StringHelper.isEmpty(item)) {
            String cuit = mClientesMap.get(item);
            if (!StringHelper.isEmpty(cuit)) {
                if (StringHelper.isLong(cuit) && cuit.length() == 11) {
                    mSearchedCuit = cuit;
                }
            }
        }
    }

    /**
     * The icon goes on the left, where the drawable click listener expects it.
     */
    public void showHideSearch(EditText edt) {
        boolean showing = edt != null && edt.getText().toString().length() > 0;
        if (showing) {
            edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Reads every widget into a Filter, fills dates from a month period when no dates were typed,
     * saves the choices and returns the filter to the caller.
     */
    private void buildFilter() {
        Filter filter = new Filter();
        filter.setCuit(mSearchedCuit);
        filter.setClienteNombre(mEdtSearch.getText().toString().trim());
        filter.setPedido_id(mEdtPedido.getText().toString());
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        filter.setUsuario_movimiento(mUsersMap.get(mSpnUsers.getSelectedItem().toString()));
        // Converts the display form to a plain decimal: "1.234,56" becomes "1234.56".
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        // With a lower amount but no upper one, the value is sent as an exact amount and
        // monto_desde is cleared.
        if (!StringHelper.isEmpty(mEdtMontoDesde.getText().toString()) && StringHelper.isEmpty(mEdtMontoHasta.getText().toString())) {
            filter.setMonto(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
            filter.setMonto_desde(null);
        }
        filter.setMoneda(mSpnCurrency.getSelectedItem().toString());
        filter.setNotas(mEdtNotas.getText().toString().trim());

        // A month label such as a month name and a year splits into the name at [0] and the year
        // at [1].
        String[] periodo = mSpnPeriodos.getSelectedItem().toString().split(" ");

        // A month period is used only when both date fields are empty; typed dates win.
        if (StringHelper.isEmpty(filter.getFecha_desde()) && StringHelper.isEmpty(filter.getFecha_hasta())) {
            if (mSpnPeriodos.getSelectedItem().toString().compareTo("TODOS") != 0) {
                String month = StringHelper.getMonthNumber(ADFilterCajaActivity.this, periodo[0]);
                String year = periodo[1];
                String lastDay = StringHelper.getLasDayOfMonth(month);

                // The range runs from day 1 to the last day StringHelper.getLasDayOfMonth gives
                // for that month.
                filter.setFecha_desde(year + "-" + month + "-1");
                filter.setFecha_hasta(year + "-" + month + "-" + lastDay);

            }
        }
        if (mSpnTipoMovimiento.getSelectedItem().toString().compareTo("Todos") != 0)
            filter.setTipo_movimiento(mSpnTipoMovimiento.getSelectedItem().toString());

        // Saved before finishing, so the next opening restores these values.
        saveLastFilter(filter);
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(b);
        // The caller receives the Filter under "KEY_FILTER_RESULT" with RESULT_OK.
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Restores each saved value; missing or empty keys leave the widget as onCreate set it.
     */
    private void readLastFilters() {

        String savedValue = StorageHelper.getInstance().getPreferences("KEY_PERIOD_FILTERED");
        if (!StringHelper.isEmpty(savedValue)) {
            setSelectionSprinnerFilter(mSpnPeriodos, mPeriodArray, savedValue);
        }
        savedValue = StorageHelper.getInstance().getPreferences("KEY_CURRENCY_FILTERED");
        if (!StringHelper.isEmpty(savedValue)) {
            setSelectionSprinnerFilter(mSpnCurrency, R.array.currency_type_array, savedValue);
        }
        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            mEdtSearch.setText(clientName);
            // A restored client name is locked, as after picking a suggestion; the CUIT is
            // restored separately below.
            mEdtSearch.setEnabled(false);
        }
        String clientCuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(clientCuit)) {
            mSearchedCuit = clientCuit;
        }
        String since_date = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(since_date)) {
            mEdtFechaDesde.setText(since_date);
            // The calendar is synced too, so the picker opens on the restored date.
            setCalendarTime(mCalendarDesde, since_date);
        }
        String until_date = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_FILTERED");
        if (!StringHelper.isEmpty(until_date)) {
            mEdtFechaHasta.setText(until_date);
            setCalendarTime(mCalendarHasta, until_date);
        }
        String since_amount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(since_amount)) {
            mEdtMontoDesde.setText(since_amount);
        }
        String until_amount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(until_amount)) {
            mEdtMontoHasta.setText(until_amount);
        }
        String user = StorageHelper.getInstance().getPreferences("KEY_USER_FILTERED");
        if (!StringHelper.isEmpty(user)) {
            setSelectionSprinnerFilter(mSpnUsers, mUsersArray, user);
        }
        String note = StorageHelper.getInstance().getPreferences("KEY_NOTE_FILTERED");
        if (!StringHelper.isEmpty(note)) {
            mEdtNotas.setText(note);
        }
        String movimiento = StorageHelper.getInstance().getPreferences("KEY_MOVEMENT_TYPE_FILTERED");
        // With no saved type the spinner falls back to its first entry.
        if (!StringHelper.isEmpty(movimiento)) {
            setSelectionSprinnerFilter(mSpnTipoMovimiento, R.array.tipos_movimiento, movimiento);
        } else {
            mSpnTipoMovimiento.setSelection(0);
        }
    }

    /**
     * Stores each current choice under its key; empty or null values remove the key, so stale
     * choices do not come back. The order field is not stored.
     */
    private void saveLastFilter(Filter filter) {
        saveOrRemoveFilter("KEY_PERIOD_FILTERED", mSpnPeriodos.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", filter.getCuit());
        saveOrRemoveFilter("KEY_MOVEMENT_TYPE_FILTERED", filter.getTipo_movimiento());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CURRENCY_FILTERED", mSpnCurrency.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_USER_FILTERED", mSpnUsers.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_NOTE_FILTERED", filter.getNotas());
    }

    /**
     * Empty or null values delete the key rather than storing an empty string.
     */
    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    /**
     * Parses both amount fields with the same dot-and-comma conversion as buildFilter; an empty
     * field counts as 0.
     */
    private boolean validate() {
        double montoDesde = StringHelper.isEmpty(mEdtMontoDesde.getText().toString()) ? 0 : Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        double montoHasta = StringHelper.isEmpty(mEdtMontoHasta.getText().toString()) ? 0 : Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        return true;
    }

    /**
     * Returns every widget to its default and then overwrites the stored choices with those
     * defaults.
     */
    private void resetFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnPeriodos.setSelection(0);
        mSpnUsers.setSelection(0);
        mSpnTipoMovimiento.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        // Amount fields reset to "0,00", the same value the formatter shows for an empty field.
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mSpnCurrency.setSelection(0);
        mEdtNotas.setText(Constantes.EMPTY);
        mEdtPedido.setText(Constantes.EMPTY);
        // An empty Filter gives null CUIT, movement type and notes, so those keys are removed; the
        // spinner and text values saved are the just-reset ones.
        saveLastFilter(new Filter());
    }

    /**
     * Apply builds and returns the filter; the reset control clears it and keeps the screen open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar:
                if (!validate())
                    return;
                buildFilter();
                break;
            case R.id.imgDeleteFilters:
                resetFilters();
                break;
        }
    }

    /**
     * Finishes without setting a result, so the caller gets RESULT_CANCELED and no filter.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
