/*
 * Lets the user pick filters for a purchase list and returns them to the activity that started it.
 * Choice lists for company, expense code and expense type come from the config held by
 * UserController, and the last-used filter values are restored from StorageHelper preferences once
 * those lists exist. Amount fields are reformatted on every change into a "1.234,56" style, and
 * dates are chosen through picker dialogs and written as "yyyy-MM-dd". Applying checks the amount
 * range, saves the current values under the same preference keys, and returns a FilterCompra under
 * "KEY_FILTER_RESULT" with RESULT_OK; resetting clears the fields and saves that cleared state.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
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

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Empresa;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.entity.GenericType;
import com.norlezo.deposito.utils.Constantes;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ADFilterPurchaseNoInvoiceActivity extends ADBaseActivity implements View.OnClickListener {
    private Button mBtnAplicar;
    private ImageView mImgClose;
    private Spinner mSpnEmpresa;
    private Spinner mSpnGastoCodigo;
    private Spinner mSpnTipoGasto;
    private TextView mImgDeleteFilters;
    private EditText mEdtFechaDesde;
    private EditText mEdtFechaHasta;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    /**
     * Company names shown in the spinner, led by "TODAS", which has no entry in mEmpresaMap, so
     * choosing it yields a null company in the filter.
     */
    private List<String> mEmpresasLst;
    /**
     * Maps each company name to its CUIT as text; if two companies share a name, only the last
     * CUIT is kept while both names stay in the list.
     */
    private HashMap<String, String> mEmpresaMap;
    private HashMap<String, String> mPuntoVentaMap;
    private List<String> mGastoCodigoLst;
    /**
     * Keys are the "CODE - DESCRIPTION" labels shown in the spinner; values are the bare codes
     * sent in the filter.
     */
    private HashMap<String, String> mGastoCodigoMap;
    private List<String> mTipoGastosLst;
    /**
     * Hold the date chosen for each field; the picker opens on these values, so an earlier pick
     * becomes the dialog's starting date.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter_gasto);
        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);
        mImgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mSpnGastoCodigo = findViewById(R.id.spnGastoCodigo);
        mSpnTipoGasto = findViewById(R.id.spnTipoGasto);
        // Dates start blank; readLastFilters, reached through buildSpinners, may fill them
        // afterwards.
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        // The watchers are attached before buildSpinners restores saved amounts, so those texts
        // are reformatted too; an amount saved from these fields is already in display form and
        // comes back unchanged, e.g. "1.234,56".
        setOnTextChangeListener(mEdtMontoDesde);
        setOnTextChangeListener(mEdtMontoHasta);
        // Both views route to this activity's onClick, which tells them apart by id.
        mImgDeleteFilters.setOnClickListener(this);
        mBtnAplicar.setOnClickListener(this);
        EditText[] editTexts = {mEdtFechaDesde, mEdtFechaHasta,
                mEdtMontoDesde, mEdtMontoHasta};
        ResourcesHelper.disableFullscreenKeyboard(editTexts);
        // Builds the choice lists and then restores the saved filters, so saved selections are
        // matched against spinners that already have their entries.
        buildSpinners();
        initialize(mEdtFechaDesde, mCalendarDesde);
        initialize(mEdtFechaHasta, mCalendarHasta);
    }

    /**
     * Wires one date field to a picker; the listener writes year, month and day into the given
     * calendar and then formats it back into the field. Both DatePicker and Calendar count months
     * from zero, so monthOfYear passes through unchanged.
     */
    private void initialize(final EditText edt, final Calendar calendar) {
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePaymentDate(edt, calendar);
            }
        };
        edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap from the calendar's current fields, so it
                // shows the last picked or restored date, or today if neither exists.
                new DatePickerDialog(ADFilterPurchaseNoInvoiceActivity.this, date, calendar
                        .get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void updatePaymentDate(EditText edt, Calendar calendar) {
        String myFormat = "yyyy-MM-dd";
        // Uses the device's default locale and gives a four-digit year, then two-digit month and
        // day, joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        edt.setText(sdf.format(calendar.getTime()));
    }


    /**
     * Reads the config once and fills each spinner only when its list is non-empty; otherwise that
     * spinner gets no adapter and its list or map stays null. Ending with readLastFilters matches
     * saved values against the lists just built.
     */
    private void buildSpinners() {
        ConfigResponse configResponse = UserController.getInstance().getConfig();
        if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
            mEmpresasLst = new ArrayList<>();
            mEmpresaMap = new HashMap<>();
            mEmpresasLst.add("TODAS");
            for (Empresa empresa : configResponse.getEmpresas()) {
                mEmpresaMap.put(empresa.getNombre(), String.valueOf(empresa.getCuit()));
                mEmpresasLst.add(empresa.getNombre());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mEmpresasLst);
            dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnEmpresa.setAdapter(dataAdapter);
        }

        if (configResponse.getGastos_tipos() != null && configResponse.getGastos_tipos().size() > 0) {
            mTipoGastosLst = new ArrayList<>();
            // The first entry is a localized placeholder; since this spinner has no lookup map,
            // the placeholder text itself goes into the filter when left selected.
            mTipoGastosLst.add(getString(R.string.seleccione));
            for (GenericType gastoTipo : configResponse.getGastos_tipos()) {
                mTipoGastosLst.add(gastoTipo.getDescripcion());
            }
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mTipoGastosLst);
            dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnTipoGasto.setAdapter(dataAdapter);
        }

        if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {
            mGastoCodigoMap = new HashMap<>();
            mGastoCodigoLst = new ArrayList<>();
            mGastoCodigoLst.add(getString(R.string.seleccione));
            for (GenericType gasto : configResponse.getGastos_codigos()) {
                // Null entries and those with an empty description are skipped, so they are
                // neither shown nor mapped.
                if (gasto != null && !StringHelper.isEmpty(gasto.getDescripcion())) {
                    // The label trims and upper-cases the description; e.g. code "12" with " fuel
                    // " becomes "12 - FUEL", which maps back to "12".
                    mGastoCodigoMap.put(gasto.getCodigo() + " - " + gasto.getDescripcion().trim().toUpperCase(), gasto.getCodigo());
                    mGastoCodigoLst.add(gasto.getCodigo() + " - " + gasto.getDescripcion().trim().toUpperCase());
                }
            }
            ArrayAdapter<String> gastoCodigoAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, mGastoCodigoLst);
            gastoCodigoAdapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnGastoCodigo.setAdapter(gastoCodigoAdapter);
        }
        readLastFilters();
    }

    /**
     * Rewrites the field on every change so that all digits typed are read as cents with two
     * decimals.
     */
    private void setOnTextChangeListener(final EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field puts "0,00" back; that setText fires this same watcher again,
                // which reformats "0,00" to itself.
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    edt.setText("0,00");
                } else {
                    if (!s.toString().equals(current) && s != null && !StringHelper.isEmpty(s.toString())) {
                        // The watcher detaches itself while it rewrites the text so its own
                        // setText does not re-enter it, then attaches again; current also stops it
                        // reacting to the text it last wrote.
                        edt.removeTextChangedListener(this);
                        // Treat the digits as cents and swap separators to the "1.234,56" style
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        // Example: typing "5" after "1.234,56" gives "1.234,565", cleaned to
                        // "1234565", divided into 12345.65, formatted as "$12,345.65" and, after
                        // the steps below, shown as "12.345,65".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("€", "");
                        // "%" holds the commas while dots become commas, so the two swaps do not
                        // undo each other.
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        edt.setText(formatted);
                        // The cursor is kept at the end so further digits are appended.
                        edt.setSelection(formatted.length());
                        edt.addTextChangedListener(this);
                    }
                }
            }
        });
    }

    /**
     * Shows a white close icon at the left of the field when it holds text and removes all its
     * compound drawables when it is empty; a null field is ignored.
     */
    public void showHideSearch(EditText editText) {
        boolean hasText = (editText != null && editText.getText().toString().length() > 0);
        if (hasText) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else if (editText != null) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Amounts go from display to dot-decimal form: "1.234,56" becomes "1234.56" and the "0,00"
     * default becomes "0.00". Company and expense code are looked up by the shown label, so a
     * placeholder or a missing map gives null, while the expense type is sent as its shown text.
     */
    private void buildFilter() {
        FilterCompra filter = new FilterCompra();
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_hasta(mEdtFechaHasta.getText().toString().trim());
        filter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        filter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        filter.setEmpresa(mEmpresaMap != null ? mEmpresaMap.get(selectedText(mSpnEmpresa)) : null);
        filter.setGasto_codigo(mGastoCodigoMap != null ? mGastoCodigoMap.get(selectedText(mSpnGastoCodigo)) : null);
        filter.setTipo_gasto(selectedText(mSpnTipoGasto));
        // Values are saved before the result is returned, so the screen opens with them next time.
        saveLastFilter();
        Intent mIntent;
        mIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_FILTER_RESULT", filter);
        mIntent.putExtras(bundle);
        // The caller reads the filter back from the result extras under "KEY_FILTER_RESULT".
        setResult(Activity.RESULT_OK, mIntent);
        finish();
    }

    /**
     * Each saved value is applied only when non-empty; otherwise the field keeps its current
     * state.
     */
    private void readLastFilters() {
        String sinceDate = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(sinceDate)) {
            mEdtFechaDesde.setText(sinceDate);
            // The saved text also goes to setCalendarTime together with the calendar that this
            // field's picker reads its starting date from.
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

        String company = StorageHelper.getInstance().getPreferences("KEY_COMPANY_FILTERED");
        if (!StringHelper.isEmpty(company)) {
            setSelectionSprinner(mSpnEmpresa, mEmpresasLst, company);
        }

        String gastoCodigo = StorageHelper.getInstance().getPreferences("KEY_GASTO_CODIGO_FILTERED");
        if (!StringHelper.isEmpty(gastoCodigo)) {
            setSelectionSprinner(mSpnGastoCodigo, mGastoCodigoLst, gastoCodigo);
        }

        StorageHelper.getInstance().getPreferences("KEY_PUNTO_VENTA_FILTERED");
        String tipoGasto = StorageHelper.getInstance().getPreferences("KEY_TIPO_GASTO_FILTERED");
        if (!StringHelper.isEmpty(tipoGasto)) {
            setSelectionSprinner(mSpnTipoGasto, mTipoGastosLst, tipoGasto);
        }

        // Runs last on the company spinner, after the KEY_COMPANY_FILTERED selection;
        // saveLastFilter does not write this key.
        String cuitRazonSocial = StorageHelper.getInstance().getPreferences("KEY_CUIT_RAZON_SOCIAL_FILTERED");
        if (!StringHelper.isEmpty(cuitRazonSocial)) {
            setSelectionSprinnerFilter(mSpnEmpresa, mEmpresasLst, cuitRazonSocial);
        }
    }


    /**
     * Dates, trimmed amounts and the three spinner labels as shown are each stored or removed; a
     * label such as "TODAS" or the placeholder is stored like any other choice, so it is selected
     * again next time.
     */
    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
        saveOrRemoveFilter("KEY_UNTIL_DATE_FILTERED", mEdtFechaHasta.getText().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_COMPANY_FILTERED", selectedText(mSpnEmpresa));
        saveOrRemoveFilter("KEY_GASTO_CODIGO_FILTERED", selectedText(mSpnGastoCodigo));
        saveOrRemoveFilter("KEY_TIPO_GASTO_FILTERED", selectedText(mSpnTipoGasto));
    }

    /**
     * Returns null when the spinner has no selected item, e.g. when it never got an adapter.
     */
    private String selectedText(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return item != null ? item.toString() : null;
    }

    /**
     * An empty value deletes the key instead of storing an empty string, so readLastFilters skips
     * it.
     */
    private void saveOrRemoveFilter(String key, String data) {
        if (StringHelper.isEmpty(data)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, data);
        }
    }

    /**
     * Amounts are parsed after dropping the dots and turning the comma into a decimal point. The
     * range check runs only when both bounds are positive, so a "0,00" bound counts as open; e.g.
     * "500,00" to "100,00" shows a warning and blocks applying, while "500,00" to "0,00" passes.
     */
    private boolean validate() {
        double montoDesde = 0, montoHasta = 0;
        if (!StringHelper.isEmpty(mEdtMontoDesde.getText().toString().trim())) {
            montoDesde = Double.valueOf(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
        }
        if (!StringHelper.isEmpty(mEdtMontoHasta.getText().toString().trim())) {
            montoHasta = Double.valueOf(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
        }

        if (montoDesde > 0 && montoHasta > 0 && montoDesde > montoHasta) {
            DialogHelper.showTopToast(this, getString(R.string.inconsistent_amount), AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    /**
     * Clears the dates, sets the amounts to "0,00" and selects each spinner's first entry, then
     * saves, so the dates are removed from storage while the amounts and first labels are stored.
     * The screen stays open afterwards.
     */
    private void resetFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        mSpnEmpresa.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mSpnGastoCodigo.setSelection(0);
        mSpnTipoGasto.setSelection(0);
        saveLastFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgDeleteFilters:
                resetFilters();
                break;
            case R.id.btnAplicar:
                // If validation fails, the screen stays open with the warning shown and nothing is
                // saved.
                if (validate()) {
                    buildFilter();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
