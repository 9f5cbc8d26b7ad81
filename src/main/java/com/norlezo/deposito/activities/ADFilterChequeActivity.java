/*
 * Collects search criteria for cheques (bank, state, client, date range, amount range, holder,
 * drawer, operation code and series) and hands them back to the calling screen as a parcelable
 * FilterCheque in a RESULT_OK intent. onCreate wires the views, fills the state spinner, the
 * client autocomplete and the bank spinner, and then restores the last used values from
 * StorageHelper preferences. The amount fields are rewritten on each keystroke into dot-thousands,
 * comma-decimal text, which validate and buildFilter turn back into dot-decimal strings. Applying
 * checks the amount range, saves every value (removing keys whose value is empty) and returns; the
 * delete control clears both the fields and the saved values.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.BancosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.FilterCheque;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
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

public class ADFilterChequeActivity extends ADBaseActivity implements View.OnClickListener {

    private ImageView mImgClose;
    private Button mBtnAplicar;

    // VIEW
    private CustomEditText mEdtSearch;
    private Spinner mSpnBancos;
    private Spinner mSpnEstados;
    private EditText mEdtFechaDesde;
    private EditText mEdtFechaHasta;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private EditText mEdtTenedor;
    private EditText mEdtLibrador;
    private EditText mEdtCodigoOperacion;
    private EditText mEdtSerie;
    private TextView mImgDeleteFilters;

    private List<String> mBanks;
    private List<String> mStates;
    private ArrayAdapter<String> spinnerArrayAdapter;

    private Map<String, String> mClientesMap;

    /**
     * CUIT of the chosen client, sent as the filter's cuit; it is set only by a suggestion whose
     * CUIT passes the 11-digit check, or by a restored preference, and it is cleared by the search
     * field's left icon and by resetFilters.
     */
    private String mSearchedCuit;

    /**
     * Both calendars start at the current date and keep the last picked date, so reopening a
     * picker starts on the previous choice.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_cheque);

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(v -> finish());

        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnBancos = findViewById(R.id.spnBank);
        mSpnEstados = findViewById(R.id.spnEstado);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtTenedor = findViewById(R.id.edtTenedor);
        mEdtLibrador = findViewById(R.id.edtLibrador);
        mEdtCodigoOperacion = findViewById(R.id.edtCodigoOperacion);
        mEdtSerie = findViewById(R.id.edtSerie);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);

        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);

        // The search watcher shows the clear icon whenever the field has text, including text
        // restored later by readLastFilters.
        setTextChangedListener(mEdtSearch);

        // The amount watchers are attached before buildBanks restores saved amounts, so restored
        // values go through the same formatting as typed ones.
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);

        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);

        ResourcesHelper.disableFullscreenKeyboard(mEdtMontoDesde, mEdtMontoHasta, mEdtFechaDesde,
                mEdtFechaHasta, mEdtSerie, mEdtSearch, mEdtCodigoOperacion, mEdtLibrador, mEdtTenedor);

        // The states must be built before buildBanks, because buildBanks ends in readLastFilters,
        // which selects saved entries in mStates and its spinner.
        buildEstadosSpinner();

        builtAutoCompleteField();
        // If no banks are available this shows a message and finishes the screen, and saved
        // filters are then never restored.
        buildBanks();

        setOnItemClickListener(mEdtSearch);

        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);

    }

    /**
     * Binds one date field to its calendar: a tap opens a DatePickerDialog seeded from the
     * calendar, and the chosen date is written back to the calendar and shown in the field.
     */
    private void initialize(final EditText edt, final Calendar calendar) {

        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                // DatePicker months are zero-based like Calendar.MONTH, so the values are copied
                // without adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                updatePaymentDate(edt, calendar);

            }

        };

        edt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(ADFilterChequeActivity.this, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();

            }

        });

    }

    /**
     * Shows the date as year-month-day, for example 2024-03-05; buildFilter sends this text
     * unchanged as fecha_desde or fecha_hasta.
     */
    private void updatePaymentDate(EditText editext, Calendar calendar) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        editext.setText(sdf.format(calendar.getTime()));

    }

    /**
     * Choosing a suggestion locks the field and resolves the client's CUIT; the left drawable, the
     * close icon set by showHideSearch, clears the text and CUIT and unlocks the field.
     */
    private void setOnItemClickListener(final CustomEditText searchField) {
        searchField.setOnItemClickListener((parent, view, position, id) -> {

            Object selected = parent.getItemAtPosition(position);

            if (!(selected instanceof String))
                return;

            searchField.setEnabled(false);
            checkIfSearchingIfNeeded((String) selected);

        });

        searchField.setDrawableClickListener(target -> {

            switch (target) {
                case LEFT:

                    searchField.setText(Constantes.EMPTY);
                    mSearchedCuit = null;
                    searchField.setEnabled(true);

                    break;
                default:
                    break;
            }
        });

    }

    /**
     * Keeps an amount field as a number with two implied decimals: each change strips the
     * separators, divides by 100 and reformats. For example, typing 7 after "1.234,56" gives
     * "1234567", then 12345.67, then "$12,345.67" from the Canadian currency format, and finally
     * "12.345,67".
     */
    private void setOnTextChangeListener(final EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            // Last text written by this watcher; a change equal to it needs no reformatting.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field is set to "0,00". The listener is still attached, so that
                // setText runs this watcher again and formats the zero.
                if (StringHelper.isEmpty(editText.getText().toString())) {
                    editText.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // The watcher is detached while it writes its own text so that setText does
                    // not re-enter it.
                    editText.removeTextChangedListener(this);

                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);

                    NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CANADA);

                    String formatted = format.format((parsed / 100));
                    formatted = formatted.replace("$", "").replace("€", "");
                    // Swaps the separators through a placeholder: commas become "%", dots become
                    // commas, and "%" becomes dots.
                    formatted = formatted.replace(",", "%");
                    formatted = formatted.replace(".", ",");
                    formatted = formatted.replace("%", ".");

                    current = formatted;

                    editText.setText(formatted);
                    // Moves the cursor to the end, so new digits are appended on the right and
                    // shift the value left.
                    editText.setSelection(formatted.length());

                    editText.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void buildBanks() {

        BancosResponse banks = UserController.getInstance().getBanks();

        if (banks == null || banks.getBancos() == null || banks.getBancos().size() <= 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_banks), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // mBanks backs the bank spinner and is the list that readLastFilters searches when it
        // restores a saved bank.
        mBanks = normalizeBankArray(new ArrayList<>(banks.getBancos()));
        spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mBanks);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);

        mSpnBancos.setAdapter(spinnerArrayAdapter);

        // Saved filters are restored only here, after both spinners have adapters.
        readLastFilters();

    }

    private void buildEstadosSpinner() {

        mStates = new ArrayList<>();
        mStates.add("TODOS");
        mStates.addAll(UserController.getInstance().getConfig().getCheques_estados());

        if (mStates == null || mStates.size() <= 0)
            return;

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mStates);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnEstados.setAdapter(spinnerArrayAdapter);


    }

    private void builtAutoCompleteField() {

        // Generación del mapeo de clientes
        mClientesMap = new HashMap<>();

        // Maps each client's search name to its CUIT and offers the search names as suggestions.
        // Clients with an empty name or CUIT are skipped. If two clients share a search name, both
        // show as suggestions but the map keeps the later CUIT.
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes != null && clientes.size() > 0) {

            List<String> searchValues = new ArrayList<>();

            // Completar Mapa y definir items de búsqueda
            for (Cliente cliente : clientes) {

                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    searchValues.add(cliente.getNombre_busquedas());
                }

            }

            if (searchValues.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(this, R.layout.item_spinner_media, searchValues);
                // A threshold of 1 shows suggestions after the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);

            }

        }

    }

    private void setTextChangedListener(final EditText searchField) {

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                showHideSearch(searchField);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Looks up the CUIT for the chosen search name and keeps it only if it is numeric and 11
     * characters long; otherwise mSearchedCuit keeps its previous value even though the field is
     * locked.
     */
    private void checkIfSearchingIfNeeded(String nombre) {

        // Guarda el cuit del cliente elegido si es válido
        if (nombre != null && !StringHelper.isEmpty(nombre)) {

            String cuit = mClientesMap.get(nombre);

            if (!StringHelper.isEmpty(cuit) && StringHelper.isLong(cuit) && cuit.length() == 11)
                mSearchedCuit = cuit;
        }

    }

    /**
     * Puts the close icon in the left drawable slot while the field has text and removes all
     * drawables when it is empty.
     */
    public void showHideSearch(EditText text) {

        boolean showImage = text != null && text.getText().toString().length() > 0;

        if (showImage) {
            text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

    }

    /**
     * Reads every field into a FilterCheque, saves it as the last filter, and returns it under
     * "KEY_FILTER_RESULT" with RESULT_OK before closing.
     */
    private void buildFilter() {

        FilterCheque filtroCheque = new FilterCheque();
        filtroCheque.setBanco(mSpnBancos.getSelectedItem().toString().trim());
        filtroCheque.setSerie(mEdtSerie.getText().toString().trim());
        filtroCheque.setCuit(mSearchedCuit);
        filtroCheque.setClienteNombre(mEdtSearch.getText().toString().trim());
        filtroCheque.setEstado(mSpnEstados.getSelectedItem().toString().trim());
        filtroCheque.setTenedor(mEdtTenedor.getText().toString().trim());
        // Hyphens are removed from the drawer value, so "20-12345678-9" becomes "20123456789".
        filtroCheque.setLibrador(mEdtLibrador.getText().toString().trim().replaceAll("\\-", ""));
        filtroCheque.setCodigoOperacion(mEdtCodigoOperacion.getText().toString().trim());
        filtroCheque.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filtroCheque.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        // Turns the display format back into a dot-decimal string, for example "12.345,67" into
        // "12345.67".
        filtroCheque.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filtroCheque.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        saveLastFilter(filtroCheque);

        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filtroCheque);
        result.putExtras(bundle);

        setResult(RESULT_OK, result);

        finish();
    }

    /**
     * Restores each saved value whose preference is non-empty. The amounts pass through their
     * watchers and are reformatted, and the dates are also loaded into the picker calendars.
     */
    private void readLastFilters() {

        // Get the banks
        String savedBank = StorageHelper.getInstance().getPreferences("KEY_BANK_FILTERED");
        if (!StringHelper.isEmpty(savedBank)) {
            setSelectionSprinnerFilter(mSpnBancos, mBanks, savedBank);
        }

        // Get the series
        String serie = StorageHelper.getInstance().getPreferences("KEY_SERIE_FILTERED");
        if (!StringHelper.isEmpty(serie)) {
            mEdtSerie.setText(serie);
        }

        // Get the client name
        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            // A restored client name locks the field, as a picked suggestion does, so the left
            // icon must be used to change it.
            mEdtSearch.setText(clientName);
            mEdtSearch.setEnabled(false);
        }

        // Get the client cuit
        String clientCuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(clientCuit)) {
            mSearchedCuit = clientCuit;
        }

        // Get the state
        String clientStates = StorageHelper.getInstance().getPreferences("KEY_STATE_FILTERED");
        if (!StringHelper.isEmpty(clientStates)) {
            setSelectionSprinnerFilter(mSpnEstados, mStates, clientStates);
        }

        String tenedor = StorageHelper.getInstance().getPreferences("KEY_TENEDOR_FILTERED");
        if (!StringHelper.isEmpty(tenedor)) {
            // Hyphens are removed from the restored holder value, although buildFilter saves the
            // holder only trimmed.
            mEdtTenedor.setText(tenedor.trim().replaceAll("\\-", ""));
        }

        String sinceDate = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(sinceDate)) {
            mEdtFechaDesde.setText(sinceDate);
            setCalendarTime(mCalendarDesde, sinceDate);
        }

        String untilDate = StorageHelper.getInstance().getPreferences("KEY_UNTIL_DATE_FILTERED");
        if (!StringHelper.isEmpty(untilDate)) {
            mEdtFechaHasta.setText(untilDate);
            setCalendarTime(mCalendarHasta, untilDate);
        }

        String sinceAmount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(sinceAmount)) {
            mEdtMontoDesde.setText(sinceAmount);
        }

        String untilAmount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(untilAmount)) {
            mEdtMontoHasta.setText(untilAmount);
        }

        String librador = StorageHelper.getInstance().getPreferences("KEY_LIBRADOR_FILTERED");
        if (!StringHelper.isEmpty(librador)) {
            mEdtLibrador.setText(librador.trim());
        }

        String operacion = StorageHelper.getInstance().getPreferences("KEY_OPERACION_FILTERED");
        if (!StringHelper.isEmpty(operacion)) {
            mEdtCodigoOperacion.setText(operacion.trim());
        }

        // "KEY_BANK" and "KEY_ESTADO" are not written in this class. They are read last, so when
        // they are present they override the bank and state selections restored above.
        String bank = StorageHelper.getInstance().getPreferences("KEY_BANK");
        if (!StringHelper.isEmpty(bank)) {
            setSelectionSprinner(mSpnBancos, mBanks, bank);
        }

        String estado = StorageHelper.getInstance().getPreferences("KEY_ESTADO");
        if (!StringHelper.isEmpty(estado)) {
            setSelectionSprinner(mSpnEstados, mStates, estado);
        }

    }

    /**
     * Bank, series, CUIT, state, holder, drawer and operation code come from the filter, while
     * client name, dates and amounts are read straight from the fields. That is why resetFilters
     * can pass an empty FilterCheque after clearing the fields.
     */
    private void saveLastFilter(FilterCheque f) {

        saveOrRemoveFilter("KEY_BANK_FILTERED", f.getBanco());
        saveOrRemoveFilter("KEY_SERIE_FILTERED", f.getSerie());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", f.getCuit());
        saveOrRemoveFilter("KEY_STATE_FILTERED", f.getEstado());
        saveOrRemoveFilter("KEY_TENEDOR_FILTERED", f.getTenedor());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        // Amounts are saved in display form (for example "1.500,00"), so they can be put straight
        // back into the fields.
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_LIBRADOR_FILTERED", f.getLibrador());
        saveOrRemoveFilter("KEY_OPERACION_FILTERED", f.getCodigoOperacion());

    }

    /**
     * Empty values remove the key instead of storing an empty string, so readLastFilters skips
     * them.
     */
    private void saveOrRemoveFilter(String key, String value) {

        if (StringHelper.isEmpty(value)) {

            StorageHelper.getInstance().remove(key);
        } else {

            StorageHelper.getInstance().putPreferences(key, value);
        }

    }

    /**
     * Rejects the input when the lower amount exceeds the upper one. For example, "1.500,00" and
     * "0,00" become 1500.0 and 0.0 and are rejected, so a lower bound alone fails while the upper
     * amount is still zero.
     */
    private boolean validate() {

        Double montoDesde = Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        Double montoHasta = Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));

        if (montoDesde > montoHasta) {
            DialogHelper.showTopToast(this, getString(R.string.inconsistent_amount), AlertType.WarningType.getValue());
            return false;
        }


        return true;
    }

    /**
     * Clears every field and the saved values but does not close the screen or set a result, so
     * the user still has to apply. The amounts are reset to "0,00", which is non-empty, so
     * saveLastFilter stores it.
     */
    private void resetFilters() {

        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mEdtSearch.setText(null);
        mSearchedCuit = null;
        mEdtSearch.setEnabled(true);

        mSpnBancos.setSelection(0);
        mSpnEstados.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mEdtSerie.setText(Constantes.EMPTY);
        mEdtLibrador.setText(Constantes.EMPTY);
        mEdtTenedor.setText(Constantes.EMPTY);
        mEdtCodigoOperacion.setText(Constantes.EMPTY);
        saveLastFilter(new FilterCheque());

    }

    /**
     * Apply builds and returns the filter only after validate passes; the delete control only
     * resets.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnAplicar:

                if (validate()) {
                    buildFilter();
                }

                break;

            case R.id.imgDeleteFilters:

                resetFilters();

                break;
        }

    }

    /**
     * Finishing without setResult returns RESULT_CANCELED, so the caller receives no filter, the
     * same as with the close icon.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
