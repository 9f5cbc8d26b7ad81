/*
 * Shows one client's record and lets the user move between its sections: header data, a map of the
 * client's location, prices, contacts, transports, pending payments, notes and order counters.
 * onCreate reads the client and any preloaded lists from the Intent, binds the views, asks for the
 * map asynchronously, wires the search field, optionally jumps to the section named by KEY_ACTION
 * and then fills the header. A section either renders inline in frames of this screen, when the
 * layout or orientation allows it, or opens a separate screen through IntentHelper with a Bundle.
 * Server calls go through the OrderController, PaymentController and UserController singletons,
 * whose SMResponse callbacks switch to the UI thread before touching views and offer a retry
 * dialog on failure. The mIs* flags record which inline prices or contacts view is visible so back
 * can step out one level, and mNumber and mTxtCelular carry a phone number across the permission
 * request and the bottom sheet of call actions.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ClientPricesAdapter;
import com.norlezo.deposito.adapter.ClienteNotasAdapter;
import com.norlezo.deposito.adapter.ContactsAdapter;
import com.norlezo.deposito.adapter.NotesAdapter;
import com.norlezo.deposito.adapter.PendingPaymentAdapter;
import com.norlezo.deposito.adapter.TransporteAdapter;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.ClienteNota;
import com.norlezo.deposito.model.entity.ClientePrecio;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.DrawableClickListener;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;
import com.norlezo.deposito.view.FullBottomSheetDialogFragment;
import com.norlezo.deposito.view.PopupOrderNote;
import com.norlezo.deposito.view.PopupOrderNoteEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Handles its own clicks, the map-ready callback and the bottom sheet's choice of call action. The
 * section methods repeat one highlighting rule: the chosen button gets its white icon and the dark
 * background from Color.parseColor, while each other button gets its default icon and background
 * 0, which is transparent.
 */
public class ADClienteDetalleActivity extends ADBaseActivity implements View.OnClickListener, OnMapReadyCallback, FullBottomSheetDialogFragment.ItemClickListener {

    LinearLayout mLinearButtonContacts;
    LinearLayout mLinearButtonPrices;
    FrameLayout mFrameClientePrecios;
    ImageView mIconContact;
    TextView mTxtSectionTitle;
    LinearLayout mLinearButtonTransports;
    LinearLayout mLinearButtonPendingPayments;
    ImageView mImgIconPendingPayments;
    LinearLayout mLinearButtonNotes;
    ImageView mImgIconNotes, mImgIconTransport;
    /**
     * Carries the server message from the prices response; it is shown only while
     * flag_precios_especiales is 1, and the other section methods hide it again.
     */
    TextView mTxtSpecialPricesSuspended;


    /**
     * Null until onMapReady runs; reloadMap checks it before use, while the address taps in
     * onClick pass it on as it is.
     */
    private GoogleMap mGoogleMap;
    private ProgressBar mProgressMap;


    private RecyclerView mRecyclerTransport;
    private FrameLayout mFrameClienteTransportista, mFrameClienteNotas;
    private TransporteAdapter mAdapterTransport;
    private NotesAdapter mAdapterNotasGeneral;
    private RelativeLayout mRelativeTransportsEmpty;
    private LinearLayout mLinearButtonOrders;
    private RelativeLayout mRelativeNoPendingPayments;
    ImageView mIconPrice;
    private ImageView mIconOrder;
    ImageView mImgIconInfo;
    LinearLayout mLinearButtonInfo;
    private RecyclerView mRecyclerPagosPendientes;
    private RelativeLayout mRelativePagosList;
    private FrameLayout mFrameClientePagos;
    /**
     * Starts as the KEY_TRANSPORTS extra, then is edited in place by the results for
     * REQUEST_CLIENTE_TRANSPORTE_ALTA and REQUEST_CLIENTE_TRANSPORTE_EDICION. It can be null until
     * a transport is added.
     */
    private List<Transportista> mTransportes;
    private RelativeLayout mRelativeTransportsList;
    private FloatingActionButton mFabAddPrices;
    private TextView mTxtCliente, mTxtClienteNombre, mInfoCount, mInfoUSD;
    private RecyclerView mRecyclerContacts, mRecyclerNotesGenerales;
    private ContactsAdapter mAdapter;
    private RelativeLayout mRelativeNoInfo;
    private RelativeLayout mRelativeNoContacts;
    private FrameLayout mFrameMap;
    private LinearLayout mRelativeContacts;
    private FrameLayout mFrameContactList, mFrameContactDetails;
    private ScrollView mScroll;
    private RelativeLayout mRelativeTitles, mRelativeIncobrable, mRelativeInfo;
    private RecyclerView mRecyclerClientes;
    private RelativeLayout mRelativeNoClients, mRelativeNoPrices, mRelativeNoPayments;
    private SupportMapFragment mMapFragment;
    private FrameLayout mFramePrecioDetalle, mFrameCliente;
    private FloatingActionButton mFabAdd, mFabNewContact;
    private LinearLayout mLinearNotas, mLinearFijo, mLinearCelular, mLinearEmail;
    private TextView mTxtNombre, mTxtNombreCorto, mTxtEmail, mTxtFijo, mTxtCargo, mTxtVendedor, mTxtNombreApellido, mTxtDescripcion,
            mTxtTipoCliente, mTxtCodigoUnico, mTxtDescuento;
    private TextView mTxtPrecio, mTxtPrecioFinal, mTxtMonedaPrecio;
    private TextView mTxtTipoCuenta, mTxtCuentaCorriente, mTxtFormaPago, mTxtFormaEntrega, mTxtNotas, mTxtDomicilioComercial, mTxtDomicilioEntrega;
    private TextView mTxtPrecioCliente, mTxtPrecioFinalCliente, mTxtMonedaPrecioFinalCliente, mTxtMonedaPrecioCliente;
    private TextView mTxtTipoPrecioCliente, mTxtTipoPrecio;
    private TextView mTxtOrders30DaysTitle, mTxtOrders30Days, mTxtChecksTitle, mTxtChecks, mTxtPendingsDeliveriesTitle, mTxtPendingsDeliveries;
    private TextView mTxtPendingsPaymentsTitle, mTxtPendingsPayments, mTxtOrders90Days, mTxtOrders90DaysTitle, mTxtCuit;
    private ImageView mImgVendedorEmpresa, mImgEditTransport, mImgTxt, mImgPhoneFijo, mImgPhoneCel, mImgWhatsapp;
    private LinearLayout mLinearCargo;
    private TextView mTxtContactNotas, mTxtContactCelular;
    private RelativeLayout mRelativeNotasEmptyGeneral;

    private List<Contacto> mContactos;
    /**
     * Contacts from the last successful contacts request, copied into a new list; a
     * ContactsAdapter is built over it each time the inline list is shown.
     */
    private List<Contacto> mContactList;

    private String mSearchedValue;
    /**
     * Each inline prices or contacts view sets its own flag and clears the other three, and
     * reloadMap clears all four; transports, notes and payments leave them unchanged.
     * onBackPressed reads them to step back: details return to their list and a list returns to
     * the map.
     */
    private boolean mIsContactDetails, mIsPriceDetails, mIsPriceList, mIsContactList;
    /**
     * Parsed from the KEY_CLIENTE extra. Geocoding writes found coordinates back into it as
     * "lat,lng", so later map reloads and the back check see the client as located.
     */
    Cliente mCliente;
    private CustomEditText mEdtSearch;
    /**
     * Maps each client's nombre_busquedas to its cuit for the search field. When two clients share
     * one search name, the later one overwrites the earlier in this map while both stay in the
     * suggestion list, so both suggestions lead to the last cuit.
     */
    private Map<String, String> mClientesMap;
    /**
     * mNumber is the number the next phone call uses and is kept so a granted CALL_PHONE request
     * can dial it; mTxtCelular holds the number picked before the bottom sheet opens, which
     * onItemClick reads back when the user chooses an action.
     */
    private String mNumber, mTxtAction, mTxtCelular;
    private List<Pedido> mPagosPendientesList;
    /**
     * Client name taken from the first price row of the prices response; copied onto a price
     * before that price is sent to the edit screen.
     */
    String mClientName;

    /**
     * Price rows from the last prices response. showPricesRecycler builds its adapter from this
     * field, so it must be set before that call, and going back from a price detail reuses it
     * without a new request.
     */
    List<ClientePrecio> mClientPrices;

    private ClientPricesAdapter mPreciosAdapter;
    private ClienteNotasAdapter mAdapterNotas;

    private PendingPaymentAdapter mPendingPaymentAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        // setContentView must run before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_client_details);
        setupNavigationDrawer();

        // Each extra may be absent, leaving its field null. A null mCliente skips showDetails at
        // the end; getTransportes and the add-transport result treat a null mTransportes as an
        // empty list.
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");
        mContactos = getIntent().getParcelableArrayListExtra("KEY_CONTACTOS");
        mTxtAction = getIntent().getStringExtra("KEY_ACTION");
        mTransportes = getIntent().getParcelableArrayListExtra("KEY_TRANSPORTS");
        mPagosPendientesList = getIntent().getParcelableArrayListExtra("KEY_PENDING_PAYMENTS");


        // findViewById returns null for an id that the inflated layout lacks, and several branches
        // test for that: a present mFrameContactList or mFramePrecioDetalle means contacts or
        // price details render inside this screen, otherwise a separate screen opens.
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mTxtCuit = (TextView) findViewById(R.id.txtCuit);
        mTxtNombre = (TextView) findViewById(R.id.txtNombre);
        mTxtNombreCorto = (TextView) findViewById(R.id.txtNombreCorto);
        mTxtVendedor = (TextView) findViewById(R.id.txtVendedor);
        mTxtTipoCuenta = (TextView) findViewById(R.id.txtTipoCuenta);
        mTxtTipoCliente = (TextView) findViewById(R.id.txtTipoCliente);
        mTxtCuentaCorriente = (TextView) findViewById(R.id.txtCuentaCorriente);
        mTxtDescuento = (TextView) findViewById(R.id.txtDescuento);
        mTxtFormaPago = (TextView) findViewById(R.id.txtFormaPago);
        mTxtFormaEntrega = (TextView) findViewById(R.id.txtFormaEntrega);
        mTxtNotas = (TextView) findViewById(R.id.txtNotas);
        mTxtDomicilioComercial = (TextView) findViewById(R.id.txtDomicilioComercial);
        mTxtDomicilioEntrega = (TextView) findViewById(R.id.txtDomicilioEntrega);
        mTxtOrders30DaysTitle = (TextView) findViewById(R.id.txtOrders30DaysTitle);
        mTxtOrders90DaysTitle = (TextView) findViewById(R.id.txtOrders90DaysTitle);
        mTxtChecksTitle = (TextView) findViewById(R.id.txtChecksTitle);
        mTxtPendingsDeliveriesTitle = (TextView) findViewById(R.id.txtPendingsDeliveriesTitle);
        mTxtPendingsPaymentsTitle = (TextView) findViewById(R.id.txtPendingsPaymentsTitle);
        mTxtOrders30Days = (TextView) findViewById(R.id.txtOrders30Days);
        mTxtOrders90Days = (TextView) findViewById(R.id.txtOrders90Days);
        mTxtChecks = (TextView) findViewById(R.id.txtChecks);
        mTxtPendingsDeliveries = (TextView) findViewById(R.id.txtPendingsDeliveries);
        mTxtPendingsPayments = (TextView) findViewById(R.id.txtPendingsPayments);
        mRelativeContacts = (LinearLayout) findViewById(R.id.relative_contacts);
        mImgVendedorEmpresa = (ImageView) findViewById(R.id.imgVendedorEmpresa);
        mRecyclerContacts = (RecyclerView) findViewById(R.id.recyclerContactos);
        mRelativeNoContacts = (RelativeLayout) findViewById(R.id.relativeNoContacts);
        mRecyclerTransport = (RecyclerView) findViewById(R.id.recyclerTransport);
        mRecyclerNotesGenerales = (RecyclerView) findViewById(R.id.recyclerNotesGenerales);
        mRelativeNotasEmptyGeneral = (RelativeLayout) findViewById(R.id.relativeNoNotesGenerales);
        mRelativeTransportsEmpty = (RelativeLayout) findViewById(R.id.relativeTransportsEmpty);
        mLinearCargo = (LinearLayout) findViewById(R.id.linear_cargo);
        mFrameMap = (FrameLayout) findViewById(R.id.frame_map);
        mFrameContactList = (FrameLayout) findViewById(R.id.frame_contact_list);
        mFrameContactDetails = (FrameLayout) findViewById(R.id.frame_contact_details);
        mLinearNotas = (LinearLayout) findViewById(R.id.linear_notas);
        mLinearFijo = (LinearLayout) findViewById(R.id.linear_fijo);
        mTxtNombreApellido = (TextView) findViewById(R.id.txtNombreApellido);
        mTxtCargo = (TextView) findViewById(R.id.txtCargo);
        mTxtEmail = (TextView) findViewById(R.id.txtEmail);
        mTxtFijo = (TextView) findViewById(R.id.txtFijo);
        mTxtContactNotas = (TextView) findViewById(R.id.txtContactNotas);
        mFrameClientePrecios = (FrameLayout) findViewById(R.id.frame_cliente_precios);
        mFramePrecioDetalle = (FrameLayout) findViewById(R.id.frame_precio_detalle);
        mRecyclerClientes = (RecyclerView) findViewById(R.id.recyclerClientes);
        mRelativeNoClients = (RelativeLayout) findViewById(R.id.relativeNoClients);
        mTxtCodigoUnico = (TextView) findViewById(R.id.txtCodigoUnico);
        mTxtDescripcion = (TextView) findViewById(R.id.txtDescripcion);
        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mTxtPrecio = (TextView) findViewById(R.id.txtPrecio);
        mTxtTipoPrecio = (TextView) findViewById(R.id.txtTipoPrecio);
        mTxtPrecioFinal = (TextView) findViewById(R.id.txtPrecioFinal);
        mTxtMonedaPrecio = (TextView) findViewById(R.id.txtMonedaPrecio);
        mTxtMonedaPrecioCliente = (TextView) findViewById(R.id.txtMonedaPrecioCliente);
        mTxtPrecioCliente = (TextView) findViewById(R.id.txtPrecioCliente);
        mTxtTipoPrecioCliente = (TextView) findViewById(R.id.txtTipoPrecioCliente);
        mTxtPrecioFinalCliente = (TextView) findViewById(R.id.txtPrecioFinalCliente);
        mTxtMonedaPrecioFinalCliente = (TextView) findViewById(R.id.txtMonedaPrecioFinalCliente);
        mLinearButtonOrders = (LinearLayout) findViewById(R.id.linear_button_order);
        mLinearButtonPrices = (LinearLayout) findViewById(R.id.linear_button_prices);
        mLinearButtonContacts = (LinearLayout) findViewById(R.id.linear_button_contacts);
        mLinearButtonTransports = (LinearLayout) findViewById(R.id.linear_button_Transports);
        mLinearButtonPendingPayments = (LinearLayout) findViewById(R.id.linear_button_pending_payments);
        mIconOrder = (ImageView) findViewById(R.id.imgIconOrder);
        mIconPrice = (ImageView) findViewById(R.id.imgIconPrice);
        mIconContact = (ImageView) findViewById(R.id.imgIconContact);
        mTxtSectionTitle = (TextView) findViewById(R.id.txtSectionTitle);
        mRelativeTitles = (RelativeLayout) findViewById(R.id.relative_titles);
        mRelativeNoInfo = (RelativeLayout) findViewById(R.id.relativeNoInfo);
        mImgTxt = (ImageView) findViewById(R.id.imgTxt);
        mImgPhoneFijo = (ImageView) findViewById(R.id.imgPhoneFijo);
        mImgPhoneCel = (ImageView) findViewById(R.id.imgPhoneCel);
        mImgWhatsapp = (ImageView) findViewById(R.id.imgWhatsapp);
        mRelativeIncobrable = (RelativeLayout) findViewById(R.id.relative_Incobrable);
        mImgEditTransport = (ImageView) findViewById(R.id.imgEditTransport);
        mImgIconTransport = (ImageView) findViewById(R.id.imgIconTransport);
        mFrameClienteTransportista = (FrameLayout) findViewById(R.id.frame_cliente_transportista);
        mFrameClienteNotas = (FrameLayout) findViewById(R.id.frame_cliente_notas);
        mFabAdd = (FloatingActionButton) findViewById(R.id.fabAdd);
        mScroll = (ScrollView) findViewById(R.id.scroll);
        mRelativeTransportsList = (RelativeLayout) findViewById(R.id.relative_transports_list);
        mTxtSpecialPricesSuspended = (TextView) findViewById(R.id.txtSpecialPricesSuspended);
        mFrameClientePagos = (FrameLayout) findViewById(R.id.frame_cliente_Pagos);
        mRelativePagosList = (RelativeLayout) findViewById(R.id.relative_Pagos_list);
        mRecyclerPagosPendientes = (RecyclerView) findViewById(R.id.recyclerPagosPendientes);
        mRelativeNoPayments = (RelativeLayout) findViewById(R.id.relativeNoPayments);
        mImgIconPendingPayments = (ImageView) findViewById(R.id.imgIconPendingPayments);
        mInfoCount = (TextView) findViewById(R.id.infoCount);
        mInfoUSD = (TextView) findViewById(R.id.infoUSD);
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);
        mFrameCliente = (FrameLayout) findViewById(R.id.frame_cliente);
        mRelativeInfo = (RelativeLayout) findViewById(R.id.relative_info);
        mRelativeNoPrices = (RelativeLayout) findViewById(R.id.relativeNoPrices);
        mRelativeNoPendingPayments = (RelativeLayout) findViewById(R.id.relativeNoPendingPayments);
        mFabAddPrices = (FloatingActionButton) findViewById(R.id.fabAddPrices);
        mLinearButtonNotes = (LinearLayout) findViewById(R.id.linear_button_notes);
        mImgIconNotes = (ImageView) findViewById(R.id.imgIconNotes);
        mImgIconInfo = (ImageView) findViewById(R.id.imgIconInfo);
        mLinearButtonInfo = (LinearLayout) findViewById(R.id.linear_button_info);




        // All of these route to onClick, which dispatches on the view id; an icon and its
        // surrounding container share one case, so a tap on either does the same thing.
        setListenerIfExists(mIconOrder, this);
        setListenerIfExists(mIconPrice, this);
        setListenerIfExists(mIconContact, this);
        setListenerIfExists(mTxtDomicilioComercial, this);
        setListenerIfExists(mTxtDomicilioEntrega, this);
        setListenerIfExists(mLinearButtonOrders, this);
        setListenerIfExists(mLinearButtonPrices, this);
        setListenerIfExists(mLinearButtonContacts, this);
        setListenerIfExists(mLinearButtonTransports, this);
        setListenerIfExists(mLinearButtonPendingPayments, this);
        setListenerIfExists(mLinearButtonNotes, this);
        setListenerIfExists(mFabNewContact, this);
        setListenerIfExists(mImgPhoneFijo, this);
        setListenerIfExists(mImgPhoneCel, this);
        setListenerIfExists(mImgWhatsapp, this);
        setListenerIfExists(mImgTxt, this);
        setListenerIfExists(mImgEditTransport, this);
        setListenerIfExists(mImgIconTransport, this);
        setListenerIfExists(mImgIconNotes, this);
        setListenerIfExists(mFabAdd, this);
        setListenerIfExists(mImgIconInfo, this);
        setListenerIfExists(mLinearButtonInfo, this);
        // Each counter and its title open the same filtered list, e.g. a tap on txtChecks or on
        // txtChecksTitle both reach showChecksByClient.
        for (View counter : new View[]{mTxtChecks, mTxtChecksTitle, mTxtOrders30Days, mTxtOrders30DaysTitle, mTxtOrders90Days,
                mTxtOrders90DaysTitle, mTxtPendingsDeliveries, mTxtPendingsDeliveriesTitle, mTxtPendingsPayments, mTxtPendingsPaymentsTitle})
            setListenerIfExists(counter, this);

        // getMapAsync returns at once and calls onMapReady later, so mGoogleMap stays null through
        // the rest of onCreate.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mMapFragment.getMapAsync(this);

        initialize();

        // callOnClick runs onClick synchronously, so a redirect starts its section request before
        // showDetails fills the header.
        if (!StringHelper.isEmpty(mTxtAction))
            checkIfShouldRedirect();

        if (mCliente != null) {
            showDetails();
        }
    }

    /**
     * Maps the KEY_ACTION value to a section. Most cases click the section button so its spinner,
     * title and highlight logic run; KEY_PRICES instead calls goToClientPrices directly, which
     * skips the button's showProgress and title. An unknown value does nothing.
     */
    private void checkIfShouldRedirect() {
        switch (mTxtAction) {
            case "KEY_PRICES":
                goToClientPrices(mCliente.getCuit());
                break;
            case "KEY_CONTACTOS":
                mLinearButtonContacts.callOnClick();
                break;
            case "KEY_TRANSPORTS":
                mLinearButtonTransports.callOnClick();
                break;
            case "KEY_ORDERS":
                mLinearButtonOrders.callOnClick();
                break;
            case "KEY_PENDING_PAYMENTS":
                mLinearButtonPendingPayments.callOnClick();
                break;
            case "KEY_NOTES":
                mLinearButtonNotes.callOnClick();
                break;

        }
    }

    private void initialize() {
        // mRelativeIncobrable is shown only when getIncobrable() returns exactly 1; nothing in
        // this class hides it again.
        if (mCliente != null && mCliente.getIncobrable() == 1)
            setVisibilityIfExist(mRelativeIncobrable, View.VISIBLE);

        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
        // Every text change toggles the clear icon, so it appears with the first character and
        // disappears when the field is emptied.
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearSearchByName();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // LEFT is where setClearSearchByName places the close icon, so tapping it empties the
        // field, which in turn removes the icon through the watcher above. RIGHT and any other
        // position do nothing.
        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case LEFT:
                        mEdtSearch.setText(Constantes.EMPTY);
                        break;
                    case RIGHT:
                        break;
                    default:
                        break;
                }

            }
        });
        mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
            // Only the ACTION_DOWN of Enter searches and returns true, consuming the key; Enter's
            // ACTION_UP and every other key return false and reach the field as usual.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                if (mEdtSearch != null && mEdtSearch.getText() != null)
                    searchByName(mEdtSearch.getText().toString());
                return true;
            }
            return false;
        });
        // Picking a suggestion searches with its text at once, without waiting for Enter.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                searchByName((String) item);
            }
        });
        // Built once here from whatever client list OrderController holds at this moment; nothing
        // later in this class rebuilds the suggestions.
        builtAutoCompleteField();
    }

    public void setClearSearchByName() {
        // isLlenoAux is true when the field holds at least one character; the close icon goes to
        // the left slot, and 0 in all four slots clears every drawable.
        boolean isLlenoAux = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;
        if (isLlenoAux)
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        else
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Resolves a typed or picked name to a cuit through mClientesMap and loads that client. Null,
     * empty input and input that StringHelper.isLong accepts are ignored without any message. A
     * name missing from the map, or one whose cuit is not 11 characters long, gets a warning
     * toast; e.g. a cuit of 10 digits fails the length check.
     */
    private void searchByName(String name) {
        if (name != null) {
            if (!StringHelper.isEmpty(name) && !StringHelper.isLong(name)) {
                String cuitAux = mClientesMap.get(name);
                if (!StringHelper.isEmpty(cuitAux) && cuitAux.length() == 11) {
                    searchByCuit(cuitAux);
                } else
                    DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        }
    }

    /**
     * Rebuilds mClientesMap and the suggestion list from the client list OrderController already
     * holds, skipping entries without a nombre or cuit. With no usable client no adapter is set
     * and the map stays empty, so every name search ends in the warning toast.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientesList = OrderController.getInstance().getmClientes();
        List<String> data = new ArrayList<>();
        if (clientesList != null && clientesList.size() > 0) {
            for (Cliente item : clientesList) {
                if (item != null && !StringHelper.isEmpty(item.getNombre()) && !StringHelper.isEmpty(item.getCuit())) {
                    mClientesMap.put(item.getNombre_busquedas(), item.getCuit());
                    data.add(item.getNombre_busquedas());
                }
            }
            if (data.size() > 0) {
                FilterWithSpaceAdapter<String> adapterDestinatarios = new FilterWithSpaceAdapter<>(
                        getBaseContext(), R.layout.simple_spinner_item, data
                );
                // Threshold 1 shows suggestions from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapterDestinatarios);
            }
        }
    }

    /**
     * Records the searched cuit and hands it to showClientDetailByCuit with true.
     */
    private void searchByCuit(String cuit) {
        mSearchedValue = cuit;
        showClientDetailByCuit(cuit, true);
    }

    /**
     * Fills the header from mCliente, so mCliente must be non-null; onCreate checks that before
     * calling.
     */
    private void showDetails() {
        showOrHide(mTxtCuit, StringHelper.getCuitFormat(mCliente.getCuit()));
        showOrHide(mTxtNombre, mCliente.getNombre());
        showOrHide(mTxtNombreCorto, mCliente.getNombre_corto());
        if (!StringHelper.isEmpty(mCliente.getVendedor_nombre()))
            mTxtVendedor.setText(mCliente.getVendedor_nombre());
        // Cortinas is tested first, so a client with both flags set gets the nav_logo image. The
        // icon is shown only when at least one of the two flags is 1.
        if (mCliente.getCortinas() == 1)
            mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
        else
        if (mCliente.getHerrajes() == 1)
            mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_nav));

        if (mCliente.getCortinas() == 1 || mCliente.getHerrajes() == 1)
            mImgVendedorEmpresa.setVisibility(View.VISIBLE);
        else
            mImgVendedorEmpresa.setVisibility(View.GONE);

        String tipoPrecioAux = Constantes.EMPTY;

        // Capitalizes the first letter of tipo_venta, e.g. "especial" becomes "Especial". A null
        // or empty value throws inside the try and is swallowed, leaving tipoPrecioAux empty.
        try {
            tipoPrecioAux = mCliente.getTipo_venta().substring(0, 1).toUpperCase() + mCliente.getTipo_venta().substring(1);
        } catch (Exception ignored) {
        }

        // Both flags 1 gives "Cortinas y Herrajes" and cortinas 1 with herrajes 0 gives
        // "Cortinas"; every other combination, including both flags 0, falls through to
        // "Herrajes".
        if (mCliente.getHerrajes() == 1 && mCliente.getCortinas() == 1)
            mTxtTipoCliente.setText("Cortinas y Herrajes");
        else
        if (mCliente.getCortinas() == 1 && mCliente.getHerrajes() == 0)
            mTxtTipoCliente.setText("Cortinas");
        else
            mTxtTipoCliente.setText("Herrajes");

        // Builds the account label from tipo_precio, a trailing space and the capitalized
        // tipo_venta. The sale type is appended unless it is empty or equals NORMAL after trimming
        // and upper-casing: tipo_precio "C1" with tipo_venta "especial" shows "C1 Especial", while
        // with "normal" it shows "C1 ".
        showOrHide(mTxtTipoCuenta, mCliente.getTipo_precio());
        showOrHide(mTxtTipoCuenta, mTxtTipoCuenta.getText() + " ");
        if (!StringHelper.isEmpty(mTxtTipoCuenta.getText().toString()) && !StringHelper.isEmpty(tipoPrecioAux) && tipoPrecioAux.trim().toUpperCase().compareTo("NORMAL") != 0)
            mTxtTipoCuenta.setText(mTxtTipoCuenta.getText().toString() + tipoPrecioAux);
        // Only the exact string "0" counts as no current account. Any other value, including "00",
        // "" or null, is shown as "SI".
        showOrHide(mTxtCuentaCorriente, !"0".equals(mCliente.getCuenta_corriente()) ? "SI" : "0");
        showOrHide(mTxtFormaPago, mCliente.getForma_pago());
        showOrHide(mTxtFormaEntrega, mCliente.getForma_entrega());
        mTxtNotas.setVisibility(View.GONE);
        showOrHide(mTxtDomicilioComercial, mCliente.getDireccion());
        showOrHide(mTxtDomicilioEntrega, mCliente.getDireccion_entrega());
        showOrHide(mTxtOrders30Days, mCliente.getPedidos_30());
        showOrHide(mTxtOrders90Days, mCliente.getPedidos_90());
        showOrHide(mTxtChecks, mCliente.getCheques());
        showOrHide(mTxtPendingsDeliveries, mCliente.getPedidos_entregas());
        showOrHide(mTxtPendingsPayments, mCliente.getPedidos_pago());
        // A non-empty discount gets a percent sign, e.g. "10" shows "10%"; an empty one shows
        // "0%".
        showOrHide(mTxtDescuento, !StringHelper.isEmpty(mCliente.getDescuento()) ? mCliente.getDescuento() + "%" : "0%");
        setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
        // The transport edit icon appears only when the delivery text contains the
        // delivery_type_transporte string; it is never hidden here.
        if ((mImgEditTransport != null) && (mTxtFormaEntrega != null) && mTxtFormaEntrega.getText().toString().contains(getString(R.string.delivery_type_transporte)))
            mImgEditTransport.setVisibility(View.VISIBLE);
        setVisibilityIfExist(mFrameCliente, View.GONE);
    }

    /**
     * Calls mNumber once CALL_PHONE is granted; without it, the permission is requested instead. A
     * grant for CALL_PHONE_PERMISSION_REQUEST_CODE in onRequestPermissionsResult comes back to this
     * method.
     */
    private void checkCallPhonePermission() {
        PermissionsHelper permissionsHelper = new PermissionsHelper(this);
        if (!PermissionsHelper.checkPermissionForCallPhone()) {
            permissionsHelper.requestPermissionForCallPhone(this);
        } else
            ResourcesHelper.callPhone(mNumber, this);

    }

    /**
     * Keeps the ready map for later reloads, then places the client either from stored coordinates
     * or, when they are null or empty, from a geocoded address.
     */
    private void checkIfShouldShowMap(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (mCliente.getCoordenadas() == null || StringHelper.isEmpty(mCliente.getCoordenadas())) {
            checkIfFoundLocationByAddress(mGoogleMap, null);
        } else
            showMap(mGoogleMap);
    }

    /**
     * With a null address the lookup falls back in order to direccion_entrega, direccion and
     * direccion_comercial, taking the first non-empty one. A tap on an address in onClick passes
     * that text instead.
     */
    private void checkIfFoundLocationByAddress(GoogleMap googleMap, String address) {
        if (address == null) {
            address = mCliente.getDireccion_entrega();
            if (StringHelper.isEmpty(address))
                address = mCliente.getDireccion();
            if (StringHelper.isEmpty(address))
                address = mCliente.getDireccion_comercial();

        }
        if (!StringHelper.isEmpty(address)) {
            // Asks Geocoder for at most one match. An IOException hides the map frame and the
            // fragment view and returns without a message.
            Geocoder geocoder = new Geocoder(this);
            List<Address> list;
            try {
                list = geocoder.getFromLocationName(address, 1);
            } catch (IOException e) {
                if (mFrameMap != null)
                    mFrameMap.setVisibility(View.GONE);
                mMapFragment.getView().setVisibility(View.GONE);
                return;
            }
            // A match is stored on mCliente as "lat,lng", e.g. latitude -34.6 and longitude -58.4
            // become "-34.6,-58.4", which showMap then splits back. This replaces any coordinates
            // the client had before.
            if (list.size() > 0) {
                double lat = list.get(0).getLatitude();
                double lng = list.get(0).getLongitude();
                mCliente.setCoordenadas(lat + "," + lng);
                showMap(googleMap);
            } else {
                // No match shows a long info toast and hides the map, leaving the stored
                // coordinates as they were.
                DialogHelper.showLongTopToast(this, getString(R.string.addresss_without_location), AlertType.InfoType.getValue());
                if (mFrameMap != null)
                    mFrameMap.setVisibility(View.GONE);
                mMapFragment.getView().setVisibility(View.GONE);
            }
        } else {
            // Without any address the map is hidden and mRelativeNoInfo is shown; the section
            // handlers hide that panel again when a section is opened.
            if (mFrameMap != null)
                mFrameMap.setVisibility(View.GONE);
            mMapFragment.getView().setVisibility(View.GONE);
            mRelativeNoInfo.setVisibility(View.VISIBLE);

        }
    }

    private void showMap(GoogleMap googleMap) {
        // Both progress calls are posted to frame_wait's queue, so they run one after the other
        // once this method has returned, not around the marker work.
        findViewById(R.id.frame_wait).post(() -> showProgress());
        // Splits the stored "lat,lng" text at the comma, e.g. "-34.6,-58.4" gives LatLng(-34.6,
        // -58.4). A value with no comma throws ArrayIndexOutOfBoundsException, and a non-numeric
        // part throws NumberFormatException.
        String[] coor = mCliente.getCoordenadas().split(",");
        LatLng latLng = new LatLng(Double.valueOf(coor[0]), Double.valueOf(coor[1]));

        // The marker is titled with the client name and its info window opens at once; the camera
        // then animates to it at zoom 16.
        googleMap.addMarker(new MarkerOptions().position(latLng)
                .title(mCliente.getNombre())).showInfoWindow();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
        findViewById(R.id.frame_wait).post(() -> hideProgress());
    }

    /**
     * Opens the orders list filtered by cuit and by a start date dias days back, as produced by
     * stringDateBeforeXDays. Only 30 and 90 set a screen title; any other value sends none.
     */
    private void showOrdersByRange(int dias) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_DATE_FROM", StringHelper.stringDateBeforeXDays(dias));
        if (dias == 30)
            bundle.putString("KEY_SCREEN_TITLE", "Pedidos 30 días");
        if (dias == 90)
            bundle.putString("KEY_SCREEN_TITLE", "Pedidos 90 días");
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Opens the checks list for this cuit, titled with the client's short name.
     */
    private void showChecksByClient() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_SCREEN_TITLE", mCliente.getNombre_corto());
        IntentHelper.goToChequesWithParams(this, bundle);
    }

    /**
     * Pending deliveries and pending payments use the same filter shape, cuit plus an estado
     * string, but open different screens: deliveries go to the deliveries screen, payments to the
     * orders screen.
     */
    private void showPendingsDeliveries() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_ESTADO", "Entrega Pendiente");
        bundle.putString("KEY_SCREEN_TITLE", "Pedidos a Entregar");
        IntentHelper.goToEntregasWithParams(this, bundle);
    }

    private void showPendingsPayments() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", mCliente.getCuit());
        bundle.putString("KEY_ESTADO", "Pago Pendiente");
        bundle.putString("KEY_SCREEN_TITLE", "Pedidos para Cobrar");
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    /**
     * Sends the client's counters to the orders screen, started for a result. Each counter passes
     * through StringHelper.getValue; some keys are display labels themselves, and KEY_ACCOUNT_TYPE
     * carries the client-type label from mTxtTipoCliente rather than the account label.
     */
    private void goToPedidosCliente(String cuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        bundle.putString("Pedidos 30 días", StringHelper.getValue(mCliente.getPedidos_30()));
        bundle.putString("Pedidos 90 días", StringHelper.getValue(mCliente.getPedidos_90()));
        bundle.putString("KEY_CHEQUES", StringHelper.getValue(mCliente.getCheques()));
        bundle.putString("PENDIENTES", StringHelper.getValue(mCliente.getPedidos_entregas()));
        bundle.putString("Pedidos para Cobrar", StringHelper.getValue(mCliente.getPedidos_pago()));
        bundle.putString("KEY_ACCOUNT_TYPE", mTxtTipoCliente.getText().toString());
        bundle.putInt("cortinas", mCliente.getCortinas());
        bundle.putInt("herrajes", mCliente.getHerrajes());
        IntentHelper.goToPedidosWithResult(this, bundle);
    }

    /**
     * Opens the contacts screen with the whole client and clears the spinner that onClick started
     * before calling here.
     */
    private void goToContactosCliente() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CLIENTE", mCliente);
        IntentHelper.goToContacts(this, bundle);
        hideProgress();
    }

    /**
     * Shows the contacts frame with the no_contacts message in place of the list, and hides the
     * map.
     */
    public void showNoContacts() {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);

        mFrameContactList.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.text);
        textView.setText(getString(R.string.no_contacts));
        mRelativeNoContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setVisibility(View.GONE);
    }

    /**
     * Shows the inline contacts list built from mContactList and records it in the flags, so back
     * returns to the map. A new ContactsAdapter is created on each call, including when back
     * returns from a contact's details.
     */
    private void showRecyclerContacts() {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);

        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.VISIBLE);
        mFrameContactList.setVisibility(View.VISIBLE);
        mFrameClientePrecios.setVisibility(View.GONE);
        mFrameClienteTransportista.setVisibility(View.GONE);
        mFrameClienteNotas.setVisibility(View.GONE);
        setVisibilityIfExist(mScroll, View.VISIBLE);

        mIsContactDetails = false;
        mIsPriceDetails = false;
        mIsPriceList = false;
        mIsContactList = true;

        mRecyclerContacts.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerContacts.setLayoutManager(mLayoutManager);
        mAdapter = new ContactsAdapter(mContactList, this, true);
        mRecyclerContacts.setAdapter(mAdapter);
        // Dispatches on the tapped view inside a row. The mobile number opens the bottom sheet of
        // actions; the fixed number and the phone icon go to the call path with the number stored
        // in mNumber; WhatsApp and SMS use the trimmed mobile; any other view opens the contact's
        // details.
        mAdapter.mCallBack = (contact, v) -> {
            switch (v.getId()) {
                case R.id.txtCelular:
                    // The number is stored before the sheet opens because the user's choice
                    // arrives later in onItemClick, which reads mTxtCelular.
                    mTxtCelular = ((TextView) v).getText().toString();
                    FullBottomSheetDialogFragment.newInstance().show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                    break;
                case R.id.txtTelFijo:
                    mNumber = ((TextView) v).getText().toString();
                    checkCallPhonePermission(mNumber);
                    break;
                case R.id.imgPhone:
                    mNumber = contact.getCelular();
                    checkCallPhonePermission(mNumber);
                    break;
                case R.id.imgWhatsapp:
                    ResourcesHelper.launchWhatsapp(contact.getCelular().trim(), this);
                    break;
                case R.id.imgTxt:
                    ResourcesHelper.sendSms(contact.getCelular().trim(), this);
                    break;
                default:
                    mFrameContactDetails.setVisibility(View.VISIBLE);
                    mFrameContactList.setVisibility(View.GONE);

                    // These rows belong to the details frame and are looked up only now; a tap on
                    // the email row then reaches the linear_email case in onClick.
                    mLinearEmail = (LinearLayout) findViewById(R.id.linear_email);
                    mLinearCelular = (LinearLayout) findViewById(R.id.linear_celular);
                    mTxtContactCelular = (TextView) findViewById(R.id.txtContactCelular);
                    mLinearEmail.setOnClickListener(this);
                    mLinearCelular.setOnClickListener(this);

                    showDetails(contact);
                    break;
            }
        };
    }

    /**
     * Fills the contact details frame and sets the flags so back returns to the contacts list.
     */
    private void showDetails(Contacto contact) {
        mIsContactDetails = true;
        mIsContactList = false;
        mIsPriceList = false;
        mIsPriceDetails = false;

        // The trim removes the joining space when one of the two name parts is empty.
        String nombreApellido = StringHelper.toUpper(contact.getNombre()) + " " + StringHelper.toUpper(contact.getApellido());

        showOrHide(mTxtNombreApellido, nombreApellido.trim());
        // Email and phone rows pass INVISIBLE, which keeps their space in the layout, while cargo
        // and notes pass GONE, which frees it.
        showOrHideLinear(mLinearEmail, mTxtEmail, contact.getEmail(), View.INVISIBLE);
        showOrHideLinear(mLinearFijo, mTxtFijo, contact.getFijo(), View.INVISIBLE);
        showOrHideLinear(mLinearCelular, mTxtContactCelular, contact.getCelular(), View.INVISIBLE);
        showOrHideLinear(mLinearCargo, mTxtCargo, contact.getCargo(), View.GONE);
        // The seller text is replaced with the full name that getUsuarioNombreCompleto returns for
        // the contact's seller, overwriting what the header showed for the client.
        if (mTxtVendedor != null)
            showOrHide(mTxtVendedor, getUsuarioNombreCompleto(contact.getVendedor()));
        showOrHideLinear(mLinearNotas, mTxtContactNotas, contact.getNota(), View.GONE);

        // The phone and email texts are formatted as links only after their values are set.
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtFijo);
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtContactCelular);
        ResourcesHelper.setLinkFormat(getApplicationContext(), mTxtEmail);


    }

    /**
     * Switches to the empty prices state: every other section, the scroll view and the wait frame
     * are hidden, and only the prices frame with its no-clients and no-prices panels stays. The
     * mIs* flags are left unchanged, so back behaves as for whatever view was recorded before.
     */
    final void showEmptyPrices() {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mScroll.setVisibility(View.GONE);
        mRecyclerTransport.setVisibility(View.GONE);
        mRecyclerNotesGenerales.setVisibility(View.GONE);
        mRelativeNotasEmptyGeneral.setVisibility(View.GONE);
        mRecyclerPagosPendientes.setVisibility(View.GONE);
        mRecyclerClientes.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mFrameClienteTransportista.setVisibility(View.GONE);
        mFrameClienteNotas.setVisibility(View.GONE);
        mRelativeTransportsList.setVisibility(View.GONE);
        mFrameContactDetails.setVisibility(View.GONE);
        mRelativeTitles.setVisibility(View.GONE);
        mFrameWait.setVisibility(View.GONE);

        mFrameClientePrecios.setVisibility(View.VISIBLE);
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRelativeNoPrices.setVisibility(View.VISIBLE);
        mRelativeNoPendingPayments.setVisibility(View.GONE);
        mFabAddPrices.setVisibility(View.GONE);

        mRelativeInfo.setVisibility(View.GONE);
        mTxtClienteNombre.setVisibility(View.GONE);
    }

    /**
     * Shows the no-payments panels in place of the pending payments list and hides the other
     * sections, the map and the summary. The button highlight follows the shared rule, with
     * pending payments as the chosen one only when mTxtSectionTitle exists.
     */
    public void showEmptyPayments() {
        mRelativeNoPayments.setVisibility(View.VISIBLE);
        mRelativeNoPrices.setVisibility(View.GONE);
        mRelativeNoPendingPayments.setVisibility(View.VISIBLE);
        mRecyclerPagosPendientes.setVisibility(View.GONE);
        mFrameClienteTransportista.setVisibility(View.GONE);
        mFrameClienteNotas.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mRelativeInfo.setVisibility(View.GONE);

        mFrameMap.setVisibility(View.GONE);
        mFabAddPrices.setVisibility(View.GONE);


        if (mTxtSectionTitle != null) {
            mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_white);
            mLinearButtonPendingPayments.setBackgroundColor(Color.parseColor("#2a3f54"));
        }

        mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos);
        mLinearButtonPrices.setBackgroundColor(0);
        mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
        mLinearButtonContacts.setBackgroundColor(0);
        setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);
        mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
        mLinearButtonTransports.setBackgroundColor(0);
        mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
        mLinearButtonNotes.setBackgroundColor(0);
        mImgIconInfo.setImageResource(R.drawable.info);
        mLinearButtonInfo.setBackgroundColor(0);

    }

    /**
     * Shows the inline prices list from mClientPrices, hides the contacts, transports, notes and
     * map views, and marks the price list in the flags so back returns to the map.
     */
    final void showPricesRecycler() {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mRelativeNoClients.setVisibility(View.GONE);
        mFrameContactDetails.setVisibility(View.GONE);
        mFrameClienteTransportista.setVisibility(View.GONE);
        mFrameClienteNotas.setVisibility(View.GONE);
        setVisibilityIfExist(mScroll, View.GONE);

        mIsPriceList = true;
        mIsPriceDetails = false;
        mIsContactList = false;
        mIsContactDetails = false;

        final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerClientes.setLayoutManager(mLayoutManager);
        mPreciosAdapter = new ClientPricesAdapter(mClientPrices, this);
        mFrameClientePrecios.setVisibility(View.VISIBLE);
        mRecyclerClientes.setAdapter(mPreciosAdapter);
        // A tapped price opens inline details when mFramePrecioDetalle exists. Otherwise the price
        // object itself gets mClientName set on it, which also changes the row held in
        // mClientPrices, and goes to the edit screen.
        mPreciosAdapter.mCallBack = (clientePrecio, view) -> {
            if (mFramePrecioDetalle != null)
                showPriceDetails(clientePrecio);
            else {
                Bundle bundle = new Bundle();
                clientePrecio.setCliente(mClientName);
                bundle.putParcelable("KEY_CLIENT_PRICE", clientePrecio);
                IntentHelper.goToClientPriceEditWithParams(this, bundle);
            }
        };
    }

    /**
     * Picks the multiplier from the client price type: C3 uses 1.0, C2 uses 1.105, and any other
     * type, such as C1, uses 1.21. E.g. a price of 1000 with type C2 ends as 1105.
     */
    private void setCoeficiente(String tipoPrecio, ClientePrecio item) {
        double coeficiente;
        switch (tipoPrecio) {
            case "C3":
                coeficiente = 1.0;
                break;
            case "C2":
                coeficiente = 1.105;
                break;
            default:
                coeficiente = 1.21;
        }
        refreshTotalValue(coeficiente, item);
    }

    /**
     * mTxtPrecioFinal always shows the list final price; only mTxtPrecioFinalCliente uses the
     * multiplier. Any exception while parsing or formatting leaves both texts as they were.
     */
    private void refreshTotalValue(double coeficiente, ClientePrecio item) {
        try {
            double cal, index;
            if (coeficiente > 0) {
                index = 0;
                // The price is formatted first, then its dots are removed and its comma turned
                // into a decimal point, so "1.000,00" becomes 1000.00. With index 0 the factor
                // index + 1 is 1, so cal is valor times coeficiente, e.g. 1000.00 with C2 gives
                // 1105.0, which is formatted again for display.
                double valor = Double.valueOf(StringHelper.formatAmount(item.getPrecio()).replace(".", "").replace(",", "."));
                cal = valor * (index + 1) * coeficiente;
                mTxtPrecioFinal.setText(String.valueOf(StringHelper.formatAmount(item.getPrecio_lista_final())));
                mTxtPrecioFinalCliente.setText(String.valueOf(StringHelper.formatAmount(String.valueOf(cal))));


            } else
                mTxtPrecioFinal.setText("0,00");
        } catch (Exception ignored) {

        }


    }

    /**
     * Fills the inline price detail with the client's price and, when getProductoByCodigo finds
     * the product, its list price. When no product matches, the three product fields keep whatever
     * they showed before. Marks the detail in the flags so back returns to the price list.
     */
    private void showPriceDetails(ClientePrecio clientePrecio) {
        mIsPriceDetails = true;
        mIsPriceList = false;
        mIsContactList = false;
        mIsContactDetails = false;


        mTxtCliente.setText(clientePrecio.getCliente());
        mTxtCodigoUnico.setText(clientePrecio.getCodigo_producto());
        mTxtDescripcion.setText(clientePrecio.getTitulo());

        Producto producto = getProductoByCodigo(clientePrecio.getCodigo_producto());
        if (producto != null) {
            mTxtMonedaPrecio.setText(producto.getPrecio_moneda());
            mTxtPrecio.setText(StringHelper.formatAmount(producto.getPrecio()));
            mTxtTipoPrecio.setText(producto.getTipo_precio());
        }

        mTxtMonedaPrecioCliente.setText(clientePrecio.getPrecio_moneda());
        mTxtMonedaPrecioFinalCliente.setText(clientePrecio.getPrecio_moneda());
        mTxtPrecioCliente.setText(StringHelper.formatAmount(clientePrecio.getPrecio()));
        mTxtTipoPrecioCliente.setText(clientePrecio.getTipo_precio());
        setTextColor(mTxtTipoPrecio, "KEY_ACCOUNT_TYPE");
        setTextColor(mTxtTipoPrecioCliente, "KEY_ACCOUNT_TYPE");
        // The multiplier comes from the client price's tipo_precio, not from the product's.
        setCoeficiente(clientePrecio.getTipo_precio(), clientePrecio);
        mFrameClientePrecios.setVisibility(View.GONE);
        mFrameClienteTransportista.setVisibility(View.GONE);
        mFrameClienteNotas.setVisibility(View.GONE);
        mFramePrecioDetalle.setVisibility(View.VISIBLE);
        hideProgressInit();
    }

    /**
     * Loads the client's special prices. On a tablet they render inline; elsewhere
     * ADClientePreciosActivity opens with the list. The non-empty path needs a non-null cliente in
     * the response and a non-empty client name on the first row; any other non-null response,
     * including an empty list, falls through to the empty state.
     */
    final void goToClientPrices(String cuit) {
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit,
                new SMResponse<ClientePreciosResponse>() {
                    @Override
                    public void onSuccess(ClientePreciosResponse data, int statusCode) {
                        runOnUiThread(() -> {
                            if (data != null) {
                                // checkErrors decides whether the response error calls for a new
                                // login; when it does, reLogin runs and nothing else is shown. The
                                // other requests in this class follow the same rule.
                                if (checkErrors(data.getError())) {
                                    reLogin();
                                    return;
                                }

                                if (data.getCliente_precios() != null) {
                                    if (data.getCliente_precios().size() != 0) {
                                        mClientName = data.getCliente_precios().get(0).getCliente();
                                        if (data.getCliente() != null && !StringHelper.isEmpty(mClientName)) {

                                            // The suspended-prices notice is filled from the
                                            // response message and shown when
                                            // flag_precios_especiales is 1.
                                            mTxtSpecialPricesSuspended.setText(data.getMensaje());
                                            setVisibilityIfExist(mTxtSpecialPricesSuspended, data.getFlag_precios_especiales() == 1 ? View.VISIBLE : View.GONE);

                                            // The bundle carries only cuit, name and tipo_cuenta
                                            // in a fresh Cliente plus a copy of the price list;
                                            // only the non-tablet branch sends it.
                                            Bundle bundle = new Bundle();
                                            Cliente cliente = new Cliente();
                                            cliente.setCuit(cuit);
                                            cliente.setNombre(data.getCliente().getNombre());
                                            cliente.setTipo_cuenta(data.getTipo_cuenta());

                                            bundle.putParcelable("KEY_CLIENTE", cliente);
                                            bundle.putParcelableArrayList(Constantes.KEY_CLIENT_PRICES,
                                                    new ArrayList<>(data.getCliente_precios()));
                                            hideProgress();
                                            if (ResourcesHelper.isTablet(ADClienteDetalleActivity.this)) {
                                                if (data != null && data.getCliente_precios() != null && data.getCliente_precios().size() > 0) {
                                                    setVisibilityIfExist(mRelativeNoInfo, View.GONE);
                                                    mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos_blanco);
                                                    mLinearButtonPrices.setBackgroundColor(Color.parseColor("#2a3f54"));
                                                    setTtitle(getString(R.string.client_prices_title));
                                                    mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
                                                    mLinearButtonContacts.setBackgroundColor(0);
                                                    mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
                                                    mLinearButtonTransports.setBackgroundColor(0);
                                                    mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_blue);
                                                    mLinearButtonPendingPayments.setBackgroundColor(0);
                                                    mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
                                                    mLinearButtonNotes.setBackgroundColor(0);
                                                    mImgIconInfo.setImageResource(R.drawable.info);
                                                    mLinearButtonInfo.setBackgroundColor(0);
                                                    setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);

                                                    // Set before showPricesRecycler, which builds its
                                                    // adapter from this field.
                                                    mClientPrices = data.getCliente_precios();
                                                    showPricesRecycler();


                                                } else if (data.getCliente_precios() != null && data.getCliente_precios().size() == 0)
                                                    showEmptyPrices();
                                            } else {
                                                Intent intent = new Intent(ADClienteDetalleActivity.this, ADClientePreciosActivity.class);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                            }
                                            // Returning here skips the empty-state fallback below.
                                            return;
                                        }
                                    }
                                }
                                // Reached for a null or empty price list, or a response without
                                // cliente or without a name on the first row.
                                hideProgress();
                                showEmptyPrices();
                            }
                        });

                    }

                    // The retry dialog calls this method again with the same cuit.
                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADClienteDetalleActivity.this, view -> goToClientPrices(cuit));
                        });
                    }
                });
    }

    /**
     * Loads the contacts for the cuit. An empty or missing list shows the empty contacts panel;
     * otherwise the list is copied into mContactList before showRecyclerContacts reads it.
     * Contacts become the highlighted button in either case.
     */
    public void getContactosByCliente(String cuit) {
        UserController.getInstance().onGetContactos(UserController.getInstance().getUser(), cuit, false,
                new SMResponse<ContactosResponse>() {
                    @Override
                    public void onSuccess(ContactosResponse data, int statusCode) {
                        runOnUiThread(() -> {
                            ResourcesHelper.hideKeyboard(ADClienteDetalleActivity.this);
                            if (data == null || data.getContactos() == null || data.getContactos().size() <= 0)
                                showNoContacts();
                            else {
                                // Copied before showRecyclerContacts runs, because the adapter it
                                // builds reads this field.
                                mContactList = new ArrayList<>(data.getContactos());
                                showRecyclerContacts();
                            }
                            hideProgress();
                            mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto_blanco);
                            mLinearButtonContacts.setBackgroundColor(Color.parseColor("#2a3f54"));

                            mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos);
                            mLinearButtonPrices.setBackgroundColor(0);

                            mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
                            mLinearButtonTransports.setBackgroundColor(0);

                            mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_blue);
                            mLinearButtonPendingPayments.setBackgroundColor(0);

                            mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
                            mLinearButtonNotes.setBackgroundColor(0);

                            mImgIconInfo.setImageResource(R.drawable.info);
                            mLinearButtonInfo.setBackgroundColor(0);
                            setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);
                        });

                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADClienteDetalleActivity.this, view -> getContactosByCliente(cuit));
                        });
                    }
                });
    }

    /**
     * Swaps the transports list for its empty panel, hides the notes views and shows
     * mFabAddPrices.
     */
    public void showEmptyTransports() {
        mRelativeTransportsEmpty.setVisibility(View.VISIBLE);
        mRecyclerTransport.setVisibility(View.GONE);
        mRecyclerNotesGenerales.setVisibility(View.GONE);
        mRelativeNotasEmptyGeneral.setVisibility(View.GONE);
        mFabAddPrices.setVisibility(View.VISIBLE);

    }

    /**
     * Replaces the general notes list with its empty panel.
     */
    public void showEmptyNotasGenerales() {
        mRecyclerNotesGenerales.setVisibility(View.GONE);
        mRelativeNotasEmptyGeneral.setVisibility(View.VISIBLE);
    }

    /**
     * Shows transports inline from mTransportes. The adapter holds that same list, so
     * onActivityResult can add, replace or remove entries and only notify it. The add button is
     * always shown; a null or empty list then switches to the empty panel.
     */
    public void getTransportes() {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mRelativeTransportsList.setVisibility(View.VISIBLE);
        mMapFragment.getView().setVisibility(View.GONE);
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mFrameClientePrecios.setVisibility(View.GONE);
        mRelativeTransportsEmpty.setVisibility(View.GONE);
        mRecyclerNotesGenerales.setVisibility(View.GONE);
        mRelativeNotasEmptyGeneral.setVisibility(View.GONE);
        mRecyclerTransport.setVisibility(View.VISIBLE);
        setVisibilityIfExist(mFrameClienteTransportista, View.VISIBLE);
        mFrameClienteNotas.setVisibility(View.GONE);

        mRecyclerTransport.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerTransport.setLayoutManager(mLayoutManager);
        mAdapterTransport = new TransporteAdapter(mTransportes, this);
        mRecyclerTransport.setAdapter(mAdapterTransport);
        mRecyclerTransport.setVisibility(View.VISIBLE);
        mFabAdd.setVisibility(View.VISIBLE);

        if (mTransportes == null || mTransportes.size() == 0)
            showEmptyTransports();
        // A tap on the phone text or the row needs telephony and CALL_PHONE: without the
        // permission it is requested and the tap ends there; with it, the number is stored in
        // mTxtCelular and the action sheet opens. A device without telephony gets an error toast.
        // Other taps open the transport edit screen with the transport and the client.
        mAdapterTransport.mCallBack = (transportista, view) -> {
            switch (view.getId()) {
                case R.id.txtTelefono:
                case R.id.relative_contacts:
                    if (getBaseContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                        PermissionsHelper permissionsHelper = new PermissionsHelper(ADClienteDetalleActivity.this);
                        if (!PermissionsHelper.checkPermissionForCallPhone()) {
                            permissionsHelper.requestPermissionForCallPhone(this);
                            return;
                        }
                        mTxtCelular = ((TextView) view).getText().toString();
                        FullBottomSheetDialogFragment.newInstance().show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                    } else
                        DialogHelper.showTopToast(this, getString(R.string.no_call_device), AlertType.ErrorType.getValue());
                    break;
                default:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_TRANSPORT", transportista);
                    bundle.putParcelable("KEY_CLIENTE", mCliente);
                    IntentHelper.goToClienteTransporteEdicion(ADClienteDetalleActivity.this, bundle);
                    break;
            }
        };
        // The transports button is highlighted only when mTxtSectionTitle exists; the other
        // buttons are always reset.
        if (mTxtSectionTitle != null) {
            mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_white);
            mLinearButtonTransports.setBackgroundColor(Color.parseColor("#2a3f54"));
        }

        mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos);
        mLinearButtonPrices.setBackgroundColor(0);
        mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
        mLinearButtonContacts.setBackgroundColor(0);
        mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_blue);
        mLinearButtonPendingPayments.setBackgroundColor(0);
        mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
        mLinearButtonNotes.setBackgroundColor(0);
        mImgIconInfo.setImageResource(R.drawable.info);
        mLinearButtonInfo.setBackgroundColor(0);
        setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);
        // Clears the spinner that the landscape transports tap started.
        hideProgress();
    }

    /**
     * Shows the general notes list inline from notasParaAdministracion and highlights the notes
     * button; a tapped note opens the edit popup. The empty check runs after the list is made
     * visible, so a null or empty list ends with the empty panel shown.
     */
    public void getNotas(List<Nota> notasParaAdministracion, List<ClienteNota> notasDeSeguimiento) {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mFrameClienteNotas.setVisibility(View.VISIBLE);
        mRelativeTransportsList.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mFrameClientePrecios.setVisibility(View.GONE);
        mRelativeTransportsEmpty.setVisibility(View.GONE);
        mRecyclerTransport.setVisibility(View.GONE);
        setVisibilityIfExist(mFrameClienteTransportista, View.GONE);

        mRecyclerNotesGenerales.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerNotesGenerales.setLayoutManager(mLayoutManager);
        mAdapterNotasGeneral = new NotesAdapter(notasParaAdministracion, this);
        mRecyclerNotesGenerales.setAdapter(mAdapterNotasGeneral);
        mAdapterNotasGeneral.mCallBack = (nota, view) -> {
            showPopupNoteEdit(mCliente, nota);
        };
        mRecyclerNotesGenerales.setVisibility(View.VISIBLE);

        if (notasParaAdministracion == null || notasParaAdministracion.size() == 0)
            showEmptyNotasGenerales();
        if (mImgIconNotes != null)
            mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_white);
        if (mLinearButtonNotes != null)
            mLinearButtonNotes.setBackgroundColor(Color.parseColor("#2a3f54"));

        mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos);
        mLinearButtonPrices.setBackgroundColor(0);
        mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
        mLinearButtonContacts.setBackgroundColor(0);
        mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_blue);
        mLinearButtonPendingPayments.setBackgroundColor(0);
        mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
        mLinearButtonTransports.setBackgroundColor(0);
        mImgIconInfo.setImageResource(R.drawable.info);
        mLinearButtonInfo.setBackgroundColor(0);
        setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);
        hideProgress();
    }

    private void showPopupNoteEdit(Cliente cliente, Nota nota) {
        // The popup gets a field-by-field copy, so edits made in it act on the copy and not on the
        // note held by the list adapter.
        Nota notaCopia = new Nota(nota.getId(), nota.getTabla_id(), nota.getNota(),
                nota.getAdministracion(), nota.getDeposito(), nota.getCliente(), nota.getAlerta());
        PopupOrderNoteEdit mPopup = new PopupOrderNoteEdit(this, cliente, notaCopia);
        // After a save the popup closes and the notes are fetched again, which rebuilds the list
        // from the server's data.
        mPopup.callback = new PopupOrderNoteEdit.PopupCallBack() {
            @Override
            public void callbackCall(Nota notaEditada, boolean isNew) {
                mPopup.dismiss();
                goToClienteNotas();
            }
        };
        mPopup.show();
        // Sets the dialog window to full width and content height once show() has run.
        mPopup.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * Shows the pending payments inline with a summary line. The count is the list size, and the
     * total adds each order's getPagos_pendiente parsed as a double: orders with "100.5" and "200"
     * give 300.5, shown as "USD " plus the formatted amount and "Total 2 pedido(s)". A value that
     * is not a number throws NumberFormatException.
     */
    public void getPagosPendientes(List<Pedido> pedidosPagosPendientesList) {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.GONE);
        mMapFragment.getView().setVisibility(View.GONE);
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mFrameClientePrecios.setVisibility(View.GONE);
        mRelativeTransportsEmpty.setVisibility(View.GONE);
        mRecyclerTransport.setVisibility(View.GONE);
        mRecyclerNotesGenerales.setVisibility(View.GONE);
        mRelativeNotasEmptyGeneral.setVisibility(View.GONE);
        mRelativeInfo.setVisibility(View.VISIBLE);
        mFabAdd.setVisibility(View.GONE);
        setVisibilityIfExist(mFrameClienteTransportista, View.GONE);
        setVisibilityIfExist(mFrameClientePagos, View.VISIBLE);

        mRecyclerPagosPendientes.setHasFixedSize(true);
        final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPagosPendientes.setLayoutManager(mLayoutManager);
        mPendingPaymentAdapter = new PendingPaymentAdapter(pedidosPagosPendientesList, this);
        mRecyclerPagosPendientes.setAdapter(mPendingPaymentAdapter);
        mRecyclerPagosPendientes.setVisibility(View.VISIBLE);

        // total de pagos pendientes y pedidos
        String cantidad = String.valueOf(pedidosPagosPendientesList.size());
        double USD = 0;
        for (Pedido mPedido : pedidosPagosPendientesList) {
            USD = USD + Double.valueOf(mPedido.getPagos_pendiente());
        }
        // String.valueOf gives text such as "300.5", or exponent form such as "1.0E7" once the
        // total reaches ten million, before formatAmount receives it.
        String totalUSD = String.valueOf(USD);
        mTxtClienteNombre.setVisibility(View.VISIBLE);
        mTxtClienteNombre.setText(StringHelper.toUpper(mCliente.getNombre_corto()));
        mInfoUSD.setText("USD " + StringHelper.formatAmount(totalUSD));
        mInfoCount.setText("Total " + cantidad + " pedido(s)");

        if (pedidosPagosPendientesList == null || pedidosPagosPendientesList.size() == 0)
            showEmptyPayments();
        // Only orders with a positive id load their payment details.
        mPendingPaymentAdapter.mCallBack = (pedido, view) -> {
            if (pedido != null && pedido.getId() > 0) {
                getPedidoDetalle(pedido);
            }
        };
        if (mTxtSectionTitle != null) {
            mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_white);
            mLinearButtonPendingPayments.setBackgroundColor(Color.parseColor("#2a3f54"));
        }
        mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos);
        mLinearButtonPrices.setBackgroundColor(0);
        mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
        mLinearButtonContacts.setBackgroundColor(0);
        setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);
        mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
        mLinearButtonTransports.setBackgroundColor(0);
        mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
        mLinearButtonNotes.setBackgroundColor(0);
        mImgIconInfo.setImageResource(R.drawable.info);
        mLinearButtonInfo.setBackgroundColor(0);
        hideProgress();
    }

    /**
     * Loads one order's payments and opens the payment screen with REQUEST_PEDIDO_DETALLE. An error
     * text from the server is shown as a toast, and then this activity closes.
     */
    private void getPedidoDetalle(Pedido pedido) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(pedido.getId()),
                new SMResponse<PedidoDetalleResponse>() {
                    @Override
                    public void onSuccess(PedidoDetalleResponse data, int statusCode) {
                        // The spinner is hidden through the UI thread before the response is
                        // checked; the error checks run in the callback itself, and every later
                        // view change or navigation is posted with runOnUiThread.
                        runOnUiThread(() -> {
                            hideProgress();
                        });
                        if (data != null) {
                            if (checkErrors(data.getError())) {
                                reLogin();
                                return;
                            }

                            if (!StringHelper.isEmpty(data.getError())) {
                                runOnUiThread(() -> {
                                    DialogHelper.showTopToast(ADClienteDetalleActivity.this, data.getError(), AlertType.ErrorType.getValue());
                                    finish();
                                });
                            } else {
                                runOnUiThread(() -> {
                                    hideProgress();
                                    if (data != null && data.getPedido_pagos() != null) {
                                        // The raw list of payments is copied into an ArrayList for
                                        // the bundle, sent with the order itself under
                                        // KEY_PEDIDO_ID.
                                        List pedidosPagos = data.getPedido_pagos();
                                        Bundle bundle = new Bundle();
                                        if (pedidosPagos != null)
                                            bundle.putParcelableArrayList("KEY_PAYMENT", new ArrayList<>(pedidosPagos));
                                        bundle.putParcelable("KEY_PEDIDO_ID", pedido);
                                        IntentHelper.goToPaymentWithResult(ADClienteDetalleActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADClienteDetalleActivity.this, view -> getPedidoDetalle(pedido));
                        });
                    }
                });
    }

    /**
     * Loads pending payments for mCliente's cuit, with a spinner only when asked. Both outcomes
     * clear mStopUserInteractions. A non-empty list is shown only when the client has a cuit and
     * the first order has a nombre_corto; otherwise the screen is left as it was. A null or empty
     * list shows the empty state, and the retry dialog always asks for the spinner.
     */
    private void getPendingPayments(boolean isNeededToShowSpinner) {
        if (isNeededToShowSpinner)
            showProgress();
        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), mCliente.getCuit(), new SMResponse<PedidosPagosPendientesResponse>() {
            @Override
            public void onSuccess(PedidosPagosPendientesResponse pendingPaymentsResponse, int codeResponse) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    ResourcesHelper.hideKeyboard(ADClienteDetalleActivity.this);
                    if (pendingPaymentsResponse != null) {
                        if (checkErrors(pendingPaymentsResponse.getError())) {
                            reLogin();
                            return;
                        }
                        if (pendingPaymentsResponse.getPedidos_pagos_pendientes() != null && pendingPaymentsResponse.getPedidos_pagos_pendientes().size() != 0) {
                            if (!StringHelper.isEmpty(mCliente.getCuit()) && !StringHelper.isEmpty(pendingPaymentsResponse.getPedidos_pagos_pendientes().get(0).getNombre_corto())) {
                                getPagosPendientes(pendingPaymentsResponse.getPedidos_pagos_pendientes());
                            }
                        } else
                            showEmptyPayments();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int codeResponse) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    DialogHelper.reintentar(ADClienteDetalleActivity.this, view -> getPendingPayments(true));
                });
            }
        });
    }

    /**
     * Fetches the client again by cuit so the transports screen gets the server's current list
     * rather than mTransportes. The bundle carries this activity's mCliente plus the fetched
     * transports, and the KEY_TRANSPORTS key is left out when the response has none. A null
     * response only hides the spinner, and without a cuit nothing happens at all.
     */
    private void goToTransports() {
        if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
            showProgress();
            UserController.getInstance().onGetClienteByCuit(
                    mCliente.getCuit(),
                    new SMResponse<ClienteByCuitResponse>() {
                        @Override
                        public void onSuccess(ClienteByCuitResponse data, int statusCode) {
                            runOnUiThread(() -> {
                                if (data != null) {
                                    if (checkErrors(data.getError())) {
                                        reLogin();
                                        return;
                                    }
                                    hideProgress();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_CLIENTE", mCliente);
                                    if (data.getTransportes() != null)
                                        bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(data.getTransportes()));
                                    IntentHelper.goToClienteTransporte(ADClienteDetalleActivity.this, bundle);
                                } else {
                                    hideProgress();
                                }
                            });
                        }

                        @Override
                        public void onFailure(IOException e, int statusCode) {
                            runOnUiThread(() -> {
                                hideProgress();
                                DialogHelper.reintentar(ADClienteDetalleActivity.this, view -> goToTransports());
                            });
                        }
                    });
        }
    }

    /**
     * Loads the client's notes. The note popups call this again after a save, so the list shown
     * afterwards always comes from a fresh request.
     */
    private void goToClienteNotas() {
        showProgress();
        UserController.getInstance().onGetClienteNotas(mCliente.getCuit(),
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse data, int statusCode) {
                        runOnUiThread(() -> {
                            if (data != null) {
                                if (checkErrors(data.getError())) {
                                    reLogin();
                                    return;
                                }
                                // In landscape the notes render inline through getNotas, which
                                // also hides the spinner; otherwise the notes screen opens with
                                // the client and the whole notes object.
                                if (ResourcesHelper.isLandscape(getApplicationContext())) {
                                    setVisibilityIfExist(mRelativeNoInfo, View.GONE);

                                    setTtitle(getString(R.string.item_cliente_notas));
                                    getNotas(data.getNotas().getNota_para_administracion_y_deposito(), data.getNotas().getNotas_seguimiento_clientes());
                                } else {
                                    hideProgress();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_CLIENTE", mCliente);
                                    bundle.putParcelable("KEY_CLIENT_NOTES", data.getNotas());
                                    IntentHelper.goToClienteNotas(ADClienteDetalleActivity.this, bundle);
                                }

                            }
                        });

                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADClienteDetalleActivity.this, view -> goToClienteNotas());
                        });
                    }
                });
    }

    /**
     * Rebuilds the inline transports list when mTransportes has entries and shows the empty panel
     * otherwise.
     */
    private void checkIfShouldShowTransportsList() {
        if (mTransportes != null && mTransportes.size() != 0)
            getTransportes();
        else
            showEmptyTransports();
    }

    /**
     * Opens the popup to create a note for the client, passing isForNegocios through as given.
     * When the popup reports a note it closes and the notes are reloaded.
     */
    private void showPopupNote(Cliente cliente, boolean isForNegocios) {
        PopupOrderNote mPopup = new PopupOrderNote(this, cliente, isForNegocios);
        mPopup.callback = nota -> {
            mPopup.dismiss();
            goToClienteNotas();
        };
        mPopup.show();
        mPopup.getWindow().setLayout(MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * Returns to the client info view: shows the map, hides the contacts and prices views, clears
     * all four flags and highlights the info button. The client is placed on the map again only
     * once onMapReady has supplied mGoogleMap; before that, onMapReady does it.
     */
    private void reloadMap() {
        if (mFrameMap != null)
            mFrameMap.setVisibility(View.VISIBLE);
        mMapFragment.getView().setVisibility(View.VISIBLE);
        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.GONE);
        mFrameContactList.setVisibility(View.GONE);
        mFrameClientePrecios.setVisibility(View.GONE);
        mRelativeNoClients.setVisibility(View.GONE);
        mFrameClientePrecios.setVisibility(View.GONE);

        mIsPriceList = false;
        mIsPriceDetails = false;
        mIsContactList = false;
        mIsContactDetails = false;
        if (mGoogleMap != null)
            checkIfShouldShowMap(mGoogleMap);

        mImgIconInfo.setImageResource(R.drawable.info_white);
        mLinearButtonInfo.setBackgroundColor(Color.parseColor("#2a3f54"));

        if (mTxtSectionTitle != null) {
            mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
            mLinearButtonTransports.setBackgroundColor(0);
        }


        mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos);
        mLinearButtonPrices.setBackgroundColor(0);
        mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
        mLinearButtonContacts.setBackgroundColor(0);
        mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_blue);
        mLinearButtonPendingPayments.setBackgroundColor(0);
        mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
        mLinearButtonNotes.setBackgroundColor(0);
        setVisibilityIfExist(mTxtSpecialPricesSuspended, View.GONE);
        // Posted after any progress calls that showMap queued, so it runs last and leaves the
        // spinner hidden.
        findViewById(R.id.frame_wait).post(() -> hideProgress());
    }

    @Override
    public void onClick(View v) {
        // The bundle is used by the pending payments and edit transport cases; the other cases
        // ignore it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.imgPhoneFijo:
                // These header icons call ResourcesHelper.callPhone directly, while still storing
                // the number in mNumber.
                mNumber = mTxtFijo.getText().toString().trim();
                ResourcesHelper.callPhone(mNumber, this);
                break;
            case R.id.linear_email:
                ResourcesHelper.sendEMail(mTxtEmail.getText().toString().trim(), this);
                break;
            case R.id.imgPhoneCel:
                mNumber = mTxtContactCelular.getText().toString().trim();
                ResourcesHelper.callPhone(mNumber, this);
                break;
            case R.id.imgWhatsapp:
                ResourcesHelper.launchWhatsapp(mTxtContactCelular.getText().toString().trim(), this);
                break;
            case R.id.imgTxt:
                ResourcesHelper.sendSms(mTxtContactCelular.getText().toString().trim(), this);
                break;
            case R.id.imgIconOrder:
            case R.id.linear_button_order:
                setVisibilityIfExist(mRelativeNoInfo, View.GONE);
                goToPedidosCliente(mCliente.getCuit());
                break;
            case R.id.imgIconContact:
            case R.id.linear_button_contacts:
                setVisibilityIfExist(mRelativeNoInfo, View.GONE);
                showProgress();
                setTtitle(getString(R.string.client_contacts_title));
                // A present inline contact list means contacts load into this screen; otherwise
                // the contacts screen opens.
                if (mFrameContactList != null)
                    getContactosByCliente(mCliente.getCuit());
                else
                    goToContactosCliente();
                break;

            case R.id.imgIconPrice:
            case R.id.linear_button_prices:
                setVisibilityIfExist(mRelativeNoInfo, View.GONE);
                showProgress();
                setTtitle(getString(R.string.client_prices_title));
                goToClientPrices(mCliente.getCuit());
                break;
            case R.id.imgIconTransport:
            case R.id.linear_button_Transports:
                // In landscape the transports show inline from mTransportes as received or as
                // changed by earlier results, without a request; elsewhere goToTransports fetches
                // them before opening the transports screen.
                if (ResourcesHelper.isLandscape(getApplicationContext())) {
                    showProgress();
                    setVisibilityIfExist(mRelativeNoInfo, View.GONE);
                    setTtitle(getString(R.string.Transports_client_title));
                    getTransportes();
                } else
                    goToTransports();
                break;
            case R.id.linear_button_pending_payments:
                // Landscape loads the payments inline; elsewhere the pending payments screen opens
                // with the client, provided it has a cuit.
                if (ResourcesHelper.isLandscape(getApplicationContext())) {
                    getPendingPayments(true);
                } else {
                    if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {
                        bundle.putParcelable("KEY_CLIENTE_OBJ", mCliente);
                        IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                    } else
                        DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;
            case R.id.imgIconNotes:
            case R.id.linear_button_notes:
                goToClienteNotas();
                break;
            case R.id.imgEditTransport:
                // The transports screen gets a copy of the current list, which may already include
                // additions and edits from onActivityResult.
                bundle.putParcelable("KEY_CLIENTE", mCliente);
                if (mTransportes != null)
                    bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(mTransportes));
                IntentHelper.goToClienteTransporte(this, bundle);
                break;
            case R.id.fabAdd:
                Bundle bundleClient = new Bundle();
                bundleClient.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteTransporteAlta(ADClienteDetalleActivity.this, bundleClient);
                break;
            case R.id.txtChecks:
            case R.id.txtChecksTitle:
                showChecksByClient();
                break;

            case R.id.txtOrders30Days:
            case R.id.txtOrders30DaysTitle:
                showOrdersByRange(30);
                break;
            case R.id.txtOrders90Days:
            case R.id.txtOrders90DaysTitle:
                showOrdersByRange(90);
                break;
            case R.id.txtPendingsDeliveries:
            case R.id.txtPendingsDeliveriesTitle:
                showPendingsDeliveries();
                break;
            case R.id.txtPendingsPayments:
            case R.id.txtPendingsPaymentsTitle:
                showPendingsPayments();
                break;
            // A tap on an address geocodes that exact text, moving the map there and replacing the
            // client's stored coordinates when a match is found. Empty address texts are ignored.
            case R.id.txtDomicilioComercial:
                if (!StringHelper.isEmpty(mTxtDomicilioComercial.getText().toString().trim()))
                    checkIfFoundLocationByAddress(mGoogleMap, mTxtDomicilioComercial.getText().toString().trim());
                break;
            case R.id.txtDomicilioEntrega:
                if (!StringHelper.isEmpty(mTxtDomicilioEntrega.getText().toString().trim()))
                    checkIfFoundLocationByAddress(mGoogleMap, mTxtDomicilioEntrega.getText().toString().trim());
                break;
            case R.id.imgIconInfo:
            case R.id.linear_button_info:
                // The title changes on every device, but only tablets switch back to the map view.
                setTtitle(getResources().getString(R.string.info_cliente));
                if (ResourcesHelper.isTablet(this)) {
                    reloadMap();
                }
                break;
        }
    }

    /**
     * mTxtSectionTitle may be null, as the checks elsewhere in this class show, so both calls go
     * through the IfExist helpers.
     */
    private void setTtitle(String title) {
        setVisibilityIfExist(mTxtSectionTitle, View.VISIBLE);
        setTextIfExist(mTxtSectionTitle, title);
    }

    /**
     * Handles three request codes; any result other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // redirección a una sección
        if (resultCode == RESULT_OK && requestCode == Constantes.REQUEST_CLIENTE_PEDIDOS) {
            // The orders screen can name a section to open next; it is opened by clicking its
            // button so the same request and highlight logic runs. Any other action is ignored.
            String action = data.getStringExtra("KEY_PEDIDO_ACTION");
            if (!StringHelper.isEmpty(action)) {
                switch (action) {
                    case "KEY_PRICES":
                        mLinearButtonPrices.callOnClick();
                        break;
                    case "KEY_CONTACTOS":
                        mLinearButtonContacts.callOnClick();
                        break;
                    case "KEY_TRANSPORTS":
                        mLinearButtonTransports.callOnClick();
                        break;
                }
            }
        }

        // transportista nuevo
        if (resultCode == RESULT_OK && requestCode == Constantes.REQUEST_CLIENTE_TRANSPORTE_ALTA) {
            // A new transport goes to the front of the list, creating the list first when it is
            // null. If the inline list already exists, the empty panel and mFabAddPrices are
            // hidden and the shared list is redrawn; otherwise getTransportes builds the inline
            // view from it.
            Transportista transportistaObtenido = data.getParcelableExtra("KEY_TRANSPORT_NEW");
            if (transportistaObtenido != null) {
                if (mTransportes == null)
                    mTransportes = new ArrayList<>();
                mTransportes.add(0, transportistaObtenido);
                if (mAdapterTransport != null) {
                    mRelativeTransportsEmpty.setVisibility(View.GONE);
                    mRecyclerTransport.setVisibility(View.VISIBLE);
                    mFabAddPrices.setVisibility(View.GONE);
                    mAdapterTransport.notifyDataSetChanged();
                } else
                    getTransportes();
            }
        }

        // transportista editado o eliminado
        if (resultCode == RESULT_OK && requestCode == Constantes.REQUEST_CLIENTE_TRANSPORTE_EDICION) {
            // An edited transport replaces the entry with the same id at that entry's index; when
            // no id matches, the list stays unchanged.
            Transportista transportistaObtenidoModificado = data.getParcelableExtra("KEY_TRANSPORT_EDITED");
            if (transportistaObtenidoModificado != null) {
                for (Transportista transportistaItem : mTransportes) {
                    if (transportistaItem.getId() == transportistaObtenidoModificado.getId()) {
                        if (mTransportes == null)
                            mTransportes = new ArrayList<>();
                        mTransportes.set(mTransportes.indexOf(transportistaItem), transportistaObtenidoModificado);
                        if (mAdapterTransport != null)
                            mAdapterTransport.notifyDataSetChanged();
                        break;
                    }
                }
            }

            // The edited and deleted extras are both read from the same result, the edit first.
            Transportista transportistaObtenidoEliminado = data.getParcelableExtra("KEY_TRANSPORT_DELETED");
            if (transportistaObtenidoEliminado != null) {
                // A deleted transport is removed by id. The loop breaks right after the removal,
                // since continuing a for-each over a list changed inside it throws
                // ConcurrentModificationException. When the list becomes empty, the empty panel
                // replaces it.
                for (Transportista transportistaItem : mTransportes) {
                    if (transportistaItem.getId() == transportistaObtenidoEliminado.getId()) {
                        mTransportes.remove(transportistaItem);
                        if (mTransportes != null && mTransportes.size() > 0) {
                            if (mAdapterTransport != null)
                                mAdapterTransport.notifyDataSetChanged();
                        } else
                            checkIfShouldShowTransportsList();
                        break;
                    }
                }
            }
        }
    }

    /**
     * CALL_PHONE_PERMISSION_REQUEST_CODE retries the call to mNumber once granted. A grant for
     * EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE has no follow-up here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is checked; an empty array, as returned for an interrupted request,
        // does nothing.
        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            if (requestCode == PermissionsHelper.CALL_PHONE_PERMISSION_REQUEST_CODE)
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkCallPhonePermission();
        }
    }

    /**
     * Runs once the fragment's map is ready and places the client from stored coordinates or by
     * geocoding.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        checkIfShouldShowMap(googleMap);
    }

    /**
     * Receives the bottom sheet's choice for the number stored in mTxtCelular: WSP opens WhatsApp,
     * TEL copies it into mNumber so a permission grant can redial it, and SMS opens a message.
     * Nothing happens when mTxtCelular is empty or the action is unknown.
     */
    @Override
    public void onItemClick(String action) {
        if (!StringHelper.isEmpty(mTxtCelular)) {
            switch (action) {
                case "WSP":
                    ResourcesHelper.launchWhatsapp(mTxtCelular, this);
                    break;
                case "TEL":
                    mNumber = mTxtCelular;
                    checkCallPhonePermission(mTxtCelular);
                    break;
                case "SMS":
                    ResourcesHelper.sendSms(mTxtCelular, this);
                    break;
            }
        }
    }

    /**
     * Steps back one level of the inline views: a prices or contacts list returns to the map, a
     * price detail to its list and a contact detail to the contacts list. In landscape, with the
     * map hidden and coordinates known, back restores the map instead of leaving. E.g. from a
     * price detail it takes three presses, detail to list, list to map, then the third one leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (mIsPriceList || mIsContactList)
            reloadMap();
        else if (mIsPriceDetails)
            showPricesRecycler();
        else if (mIsContactDetails)
            showRecyclerContacts();
        else if (ResourcesHelper.isLandscape(this) && mFrameMap.getVisibility() != View.VISIBLE
                && mCliente.getCoordenadas() != null && !StringHelper.isEmpty(mCliente.getCoordenadas()))
            reloadMap();
        else
            super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
