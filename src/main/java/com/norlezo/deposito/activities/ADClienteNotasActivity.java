/*
 * Shows a client's general notes for administration and warehouse in a list, lets the user add or
 * edit notes through popups, and opens the client's orders, prices, transports, contacts, pending
 * payments and detail screens. onCreate reads the notes and the client from the intent, binds
 * views and click listeners, and renders the list through showRecyclerGeneral. After a popup
 * saves, getClienteNotas refetches the notes by CUIT and re-renders through the same method, which
 * also ends the progress indicator that showProgress started. Network callbacks are posted back to
 * the UI thread, reLogin is called when checkErrors flags the response error, and a failure shows
 * a retry dialog that repeats the same call. The navigation and refresh paths all read the shared
 * mCliente field.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ClienteNotasAdapter;
import com.norlezo.deposito.adapter.NotesAdapter;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.ClienteNota;
import com.norlezo.deposito.model.entity.ClienteNotaDeposito;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.view.PopupClientNoteSeguiminetoEdit;
import com.norlezo.deposito.view.PopupOrderNote;
import com.norlezo.deposito.view.PopupOrderNoteEdit;
import com.norlezo.deposito.view.PopupSeguimientoNota;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for its own buttons and the add-note button, so onClick
 * dispatches on the clicked view's id.
 */
public class ADClienteNotasActivity extends ADBaseDetailActivity implements View.OnClickListener {


    /**
     * Recycler View Seguimiento
     */
    private RecyclerView mRecyclerNotesSeguimiento;

    /**
     * Recycler View Generales
     */
    private RecyclerView mRecyclerNotesGenerales;


    /**
     * Super Relative
     */
    private RelativeLayout mSuperRelative;

    /**
     * Layout if no Generales notes are found
     */
    private RelativeLayout mRelativeNoNotesGeneral;

    /**
     * Layout to show Details
     */
    private RelativeLayout mRelativeDetails;

    /**
     * Layout if no Seguimiento notes are found
     */
    private RelativeLayout mRelativeNoNotesSeguimiento;

    /**
     * Adapter to Load info on Recycler Seg
     */
    private ClienteNotasAdapter mAdapterSeguimiento;

    /**
     * Adapter to Load info on Recycler Gen
     */
    private NotesAdapter mAdapterGeneral;


    /**
     * Selected Nota's
     */
    private ClienteNotaDeposito mNotes;

    /**
     * Notas Gen Deposito
     */
    private List<Nota> mNotesDepositoGeneral;


    /**
     * TextView for Cliente Nombre
     */
    private TextView mTxtClienteNombre;

    /**
     * Selected Cliente
     */
    Cliente mCliente;

    /**
     * Buttons
     */
    private LinearLayout mLinearButtonOrders, mLinearButtonContacts, mLinearButtonTransports, mLinearButtonPrices, mLinearButtonPendingPayments, mLinearButtonInfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_cliente_notas);

        setOrientation();

        setupNavigationDrawer();

        /**
         * Recycler View Generales
         */
        mRecyclerNotesGenerales = (RecyclerView) findViewById(R.id.recyclerNotesGenerales);

        /**
         * Super Relative
         */
        mSuperRelative = (RelativeLayout) findViewById(R.id.superRelative);

        /**
         * Layout if no Generales are found
         */
        mRelativeNoNotesGeneral = (RelativeLayout) findViewById(R.id.relativeNoNotesGenerales);

        /**
         * Layout for the details
         */
        mRelativeDetails = (RelativeLayout) findViewById(R.id.relativeDetails);

        /**
         * Frame Wait
         */
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);


        /**
         * Text Views
         */
        mTxtClienteNombre = (TextView) findViewById(R.id.txtClienteNombre);


        /**
         * Buttons
         */
        mLinearButtonOrders       = (LinearLayout) findViewById(R.id.linear_button_order);
        // Each button opens a different client screen, and onClick maps its id to the matching
        // navigation method.
        mLinearButtonContacts     = (LinearLayout) findViewById(R.id.linear_button_contacts);
        mLinearButtonTransports   = (LinearLayout) findViewById(R.id.linear_button_transports);
        mLinearButtonPrices       = (LinearLayout) findViewById(R.id.linear_button_prices);
        mLinearButtonPendingPayments = (LinearLayout) findViewById(R.id.linear_button_pending_payments);
        mLinearButtonInfo         = (LinearLayout) findViewById(R.id.linear_button_info);

        /*
         * Set Listener
         */
        setListenerIfExists(mLinearButtonOrders, this);
        // The add-note button is looked up inline and never kept in a field; onClick identifies it
        // by its id.
        setListenerIfExists(mLinearButtonPrices, this);
        setListenerIfExists(mLinearButtonContacts, this);
        setListenerIfExists(mLinearButtonTransports, this);
        setListenerIfExists(mLinearButtonPendingPayments, this);
        setListenerIfExists(mLinearButtonInfo, this);
        setListenerIfExists(findViewById(R.id.fabAddClientNote), this);



        /**
         * Get Intent Params
         */
        mNotes = getIntent().getParcelableExtra("KEY_CLIENT_NOTES");
        // Both intent extras are required: a missing "KEY_CLIENT_NOTES" makes this line throw, and
        // a missing "KEY_CLIENTE" fails when the name label is set just below.
        mNotesDepositoGeneral = mNotes.getNota_para_administracion_y_deposito();
        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");

        /**
         * Set Cliente Nombre
         */
        mTxtClienteNombre.setText(mCliente.getNombre());



        /**
         * Inicializo vistas
         */
        showRecyclerGeneral(mNotesDepositoGeneral);

        // Ends any progress indicator that is still showing when the screen first opens.
        hideProgress();



    }

    /**
     * Show Recycler View
     *
     * @param notes
     */
    private void showRecyclerGeneral(List<Nota> notes) {

        // A null list and an empty list are treated the same way and show the "no notes" layout
        // instead of the recycler.
        if (notes == null || notes.size() == 0) {

            showEmptyRecyclerGeneral();

        } else {

            /**
             * Hide Empty Recycler
             */
            mRelativeNoNotesGeneral.setVisibility(View.GONE);

            /**
             * Show Recycler
             */
            mRecyclerNotesGenerales.setVisibility(View.VISIBLE);
            mRecyclerNotesGenerales.setHasFixedSize(true);
            // A one-column grid gives a plain vertical list; each refresh builds a new layout
            // manager and adapter rather than updating the old ones.
            mRecyclerNotesGenerales.setLayoutManager(new GridLayoutManager(this, 1));

            /**
             * Load Adapter
             */
            mAdapterGeneral = new NotesAdapter(notes, this);
            mRecyclerNotesGenerales.setAdapter(mAdapterGeneral);

            // Tapping a note opens the edit popup for that note, always with the activity's
            // current client.
            mAdapterGeneral.mCallBack = (nota, view) -> showPopupNoteEdit(mCliente, nota);

            /**
             * Show all Layout
             */
            mSuperRelative.setVisibility(View.VISIBLE);
        }

        // Runs in both branches, so it also ends the spinner that getClienteNotas started before
        // the refresh.
        hideProgress();

    }


    /**
     * Show Empty Recycler
     */
    private void showEmptyRecyclerGeneral() {

        mRecyclerNotesGenerales.setVisibility(View.GONE);
        mRelativeNoNotesGeneral.setVisibility(View.VISIBLE);
    }

    /**
     * Show Empty Recycler
     */
    private void showEmptyRecyclerSeguimiento() {

        mRecyclerNotesSeguimiento.setVisibility(View.GONE);
        mRelativeNoNotesSeguimiento.setVisibility(View.VISIBLE);
    }


    /**
     * Show Popup to add Client Note
     */
    private void showPopupNote(Cliente cliente, boolean showClients, boolean isOrdersNote) {

        // Picks the popup type: true opens the order-note popup (which can also show a client
        // choice), false opens the follow-up note popup.
        if (isOrdersNote) {

            PopupOrderNote popupOrderNote = new PopupOrderNote(this, cliente, showClients);
            popupOrderNote.callback = nota -> {
                // The popup is dismissed before the reload, and the refreshed list then replaces
                // the adapter.
                popupOrderNote.dismiss();

                getClienteNotas();
            };

            popupOrderNote.show();
            // The size is set after show(), so the shown dialog window spans the full screen width
            // and wraps its content height.
            popupOrderNote.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        } else {

            PopupSeguimientoNota popupSeguimientoNota = new PopupSeguimientoNota(this, cliente);
            popupSeguimientoNota.callback = () -> {
                popupSeguimientoNota.dismiss();

                getClienteNotas();
            };

            popupSeguimientoNota.show();
            popupSeguimientoNota.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        }

    }

    /**
     * PopupOrderNoteEdit
     *
     * @param cliente
     * @param nota
     */
    private void showPopupNoteEdit(Cliente cliente, Nota nota) {

        // The popup works on a copy, so edits made in it do not change the Nota object the list
        // adapter still holds unless a reload replaces the list.
        Nota notaCopy = new Nota(nota.getId(), nota.getTabla_id(), nota.getNota(), nota.getAdministracion(),nota.getDeposito(), nota.getCliente(), nota.getAlerta());

        PopupOrderNoteEdit mPopup = new PopupOrderNoteEdit(this, cliente, notaCopy);

        mPopup.callback = new PopupOrderNoteEdit.PopupCallBack() {

            @Override
            public void callbackCall(Nota nota, boolean isDelete) {

                // Refetches the notes only when the popup hands back a note with non-empty text;
                // in every case the popup is then closed.
                if(nota != null && !StringHelper.isEmpty(nota.getNota())){

                    getClienteNotas();                }
                mPopup.dismiss();

            }
        };

        mPopup.show();
        mPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * PopupClientNoteSeguiminetoEdit
     *
     * @param cliente
     * @param nota
     */
    private void showPopupSeguimientoNoteEdit(Cliente cliente, ClienteNota nota) {

        PopupClientNoteSeguiminetoEdit mPopup = new PopupClientNoteSeguiminetoEdit(this, cliente, nota);

        mPopup.callback = new PopupClientNoteSeguiminetoEdit.PopupCallBack() {

            @Override
            public void callbackCall() {

                // A follow-up edit always triggers a refetch, with no check on what changed.
                getClienteNotas();
                mPopup.dismiss();

            }

        };

        mPopup.show();
        mPopup.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Get Cliente Notas
     */
    private void getClienteNotas() {

        // The spinner stays up until showRecyclerGeneral or one of the failure branches below
        // hides it.
        showProgress();

        UserController.getInstance().onGetClienteNotas(mCliente.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse response, int statusCode) {

                // Callback handling touches views, so it is posted to the UI thread.
                runOnUiThread(() -> {

                    if (response != null) {

                        if (checkErrors(response.getError())) {
                            // In this branch the spinner is not hidden here; reLogin takes over
                            // the flow.
                            reLogin();
                        } else {

                            // Renders only the general administration and warehouse notes from the
                            // fresh response, and that call also hides the spinner.
                            showRecyclerGeneral(response.getNotas().getNota_para_administracion_y_deposito());
                        }
                    } else {
                        // A null response leaves the current list unchanged and only stops the
                        // spinner.
                        hideProgress();
                    }

                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {

                runOnUiThread(() -> {

                    hideProgress();
                    // The retry button repeats the whole fetch, including showing the spinner
                    // again.
                    DialogHelper.reintentar(ADClienteNotasActivity.this, view -> getClienteNotas());

                });
            }
        });
    }


    /**
     * Pedido
     *
     * @param cuit
     */
    private void goToPedidosCliente(String cuit) {

        // Passes the CUIT and the client's order and check counters as strings through
        // StringHelper.getValue; cortinas and herrajes go in as ints. The receiving screen reads
        // these values by the exact key strings used here.
        Bundle params = new Bundle();
        params.putString("KEY_CUIT", cuit);
        params.putString("Pedidos 30 días", StringHelper.getValue(mCliente.getPedidos_30()));
        params.putString("Pedidos 90 días", StringHelper.getValue(mCliente.getPedidos_90()));
        params.putString("KEY_CHEQUES", StringHelper.getValue(mCliente.getCheques()));
        params.putString("PENDIENTES", StringHelper.getValue(mCliente.getPedidos_entregas()));
        params.putString("Pedidos para Cobrar", StringHelper.getValue(mCliente.getPedidos_pago()));
        params.putInt("cortinas", mCliente.getCortinas());
        params.putInt("herrajes", mCliente.getHerrajes());

        IntentHelper.goToPedidosWithResult(this, params);
    }

    /**
     * Cliente precios
     */
    final void goToClientPrices(String cuit) {

        // Fetches the client's special prices for the logged-in user, and only navigates once they
        // arrive.
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse response, int statusCode) {

                runOnUiThread(() -> {

                    // The error check runs only on a non-null response; a null response falls
                    // through to the else branch, which just hides the spinner.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                    }
                    else {
                        // Navigation needs a non-null price list, and the CUIT and seller are then
                        // read from response.getCliente(), which this code expects to be present
                        // alongside the prices.
                        if (response != null && response.getCliente_precios() != null) {

                            Bundle bundle = new Bundle();

                            // The list is copied into an ArrayList because putParcelableArrayList
                            // requires that type.
                            bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(response.getCliente_precios()));
                            bundle.putParcelable("KEY_CLIENTE", mCliente);
                            bundle.putString("KEY_CUIT", response.getCliente().getCuit());
                            bundle.putString("KEY_VENDEDOR", response.getCliente().getVendedor());

                            IntentHelper.goToClientePrecios(ADClienteNotasActivity.this, bundle);
                        }

                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {

                runOnUiThread(() -> {

                    hideProgress();

                    DialogHelper.reintentar(ADClienteNotasActivity.this, new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The retry repeats the request with the same CUIT.
                            goToClientPrices(cuit);
                        }
                    });
                });

            }
        });
    }

    /**
     * To Transports
     */
    private void goToTransports() {

        // Without a client or with an empty CUIT, the method returns without a request or any
        // message.
        if (this.mCliente != null && !StringHelper.isEmpty(this.mCliente.getCuit())) {

            showProgress();

            UserController.getInstance().onGetClienteByCuit(this.mCliente.getCuit(), new SMResponse<ClienteByCuitResponse>() {

                @Override
                public void onSuccess(ClienteByCuitResponse response, int statusCode) {

                    runOnUiThread(() -> {

                        if (response != null) {

                            if (checkErrors(response.getError())) {
                                reLogin();
                            } else {

                                hideProgress();

                                Bundle params = new Bundle();
                                params.putParcelable("KEY_CLIENTE", mCliente);
                                // The transports extra is added only when the server returns a
                                // list, so the receiving screen must handle a missing
                                // "KEY_TRANSPORTS".
                                if (response.getTransportes() != null) {
                                    params.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(response.getTransportes()));
                                }

                                IntentHelper.goToClienteTransporte(ADClienteNotasActivity.this, params);
                            }
                        } else {
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {

                        hideProgress();

                        // The retry re-runs the whole method, so the client and CUIT checks are
                        // applied again.
                        DialogHelper.reintentar(ADClienteNotasActivity.this, view -> goToTransports());

                    });
                }
            });
        }
    }


    /**
     * Contactos
     */
    private void goToContactosCliente() {

        Bundle params = new Bundle();
        params.putParcelable("KEY_CLIENTE", mCliente);
        IntentHelper.goToContacts(this, params);

        // Pairs with the showProgress call in onClick's contacts branch; the contacts screen needs
        // no network call, so the spinner is cleared right after the screen is started.
        hideProgress();

    }

    @Override
    public void onClick(View itemView) {

        // A new bundle is created on each click; only the pending-payments and info branches fill
        // it.
        Bundle paramsItent = new Bundle();

        switch (itemView.getId()) {


            case R.id.fabAddClientNote:

                // The add button always opens the order-note popup without the client choice, for
                // the client shown.
                showPopupNote(mCliente, false, true);
                break;

            case R.id.linear_button_contacts:
            case R.id.imgIconContact:

                showProgress();

                goToContactosCliente();

                break;

            case R.id.linear_button_order:
            case R.id.imgIconOrder:

                // Unlike pending payments, this branch and the prices branch read the CUIT with no
                // null or empty check.
                goToPedidosCliente(mCliente.getCuit());

                break;

            case R.id.linear_button_prices:
            case R.id.imgIconPrice:

                goToClientPrices(mCliente.getCuit());

                break;

            case R.id.linear_button_transports:
            case R.id.imgIconTransport:

                goToTransports();
                break;

            case R.id.linear_button_pending_payments: {

                // Pending payments need a client with a non-empty CUIT; otherwise a warning toast
                // is shown instead of navigating.
                if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())) {

                    // This screen reads the client under "KEY_CLIENTE_OBJ", not the "KEY_CLIENTE"
                    // key that the other screens use.
                    paramsItent.putParcelable("KEY_CLIENTE_OBJ", mCliente);
                    IntentHelper.goToPendingPaymentsWithParams(ADClienteNotasActivity.this, paramsItent);

                } else {
                    DialogHelper.showTopToast(ADClienteNotasActivity.this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }

            }break;

            case R.id.linear_button_info:{

                paramsItent.putParcelable("KEY_CLIENTE", mCliente);
                IntentHelper.goToClienteDetalle(this, paramsItent);
                break;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // A back press first closes an open popup window and leaves the activity open; only a
        // second press finishes it.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {

            Intent returnIntent = new Intent();
            // Returns RESULT_OK with the order-detail response held in a field that this class
            // never assigns.
            returnIntent.putExtra("KEY_ORDER_DETAIL", mPedidoDetalleResponse);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }


}
