/*
 * Shows the transport carriers of one client, taken from the launching intent, as a single-column
 * list or an empty-state view, under a header with the client's name. The activity is the click
 * listener for the navigation buttons and the add button. Some of these open other screens
 * straight away; others first call a controller, show progress while waiting, and offer a retry
 * dialog if the call fails. The transport list is shared by the adapter and the result handlers:
 * server-side deletes and results from the add and edit screens change it in place by transport
 * id, then refresh the adapter or switch to the empty view. Tapping a phone number stores it so
 * that the option picked later in the bottom sheet (SMS, call or WhatsApp) can use it.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.TransporteAdapter;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.api.response.TransporteEliminarResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.FullBottomSheetDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ADClienteTransporteActivity extends ADBaseActivity implements FullBottomSheetDialogFragment.ItemClickListener {

    /**
     * Client read from the KEY_CLIENTE extra. It may be null, so the header, orders, notes, prices
     * and pending payments all check it before reading its fields.
     */
    Cliente mCliente;

    private RecyclerView mRecycler;
    private RelativeLayout mRelativeEmpty;
    private RelativeLayout mRelativeHeader;
    private TextView mTxtClienteNombre;
    private TextView mTxtCuitTitle;
    private TextView mTxtCuit;
    private FloatingActionButton mFabAdd;
    /**
     * Phone number text copied from the last tapped row. onItemClick reads it and does nothing
     * while it is empty or null.
     */
    private String mTxtCelular;

    /**
     * Transports from the KEY_TRANSPORTS extra. It may be null until a new transport is added in
     * onActivityResult. It is edited in place, and each edit is followed by an adapter refresh or
     * a view switch.
     */
    private List<Transportista> mTransportes;
    private TransporteAdapter mAdapter;

    private LinearLayout mLinearButtonOrders;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransports;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_client_transport);

        setupNavigationDrawer();

        mCliente = getIntent().getParcelableExtra("KEY_CLIENTE");

        mTransportes = getIntent().getParcelableArrayListExtra("KEY_TRANSPORTS");

        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mRecycler = findViewById(R.id.recyclerTransport);
        mRelativeHeader = findViewById(R.id.relativeHeader);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtCuitTitle = findViewById(R.id.txtCuitTitle);
        mTxtCuit = findViewById(R.id.txtCuit);
        mFabAdd = findViewById(R.id.fabAdd);
        mLinearButtonOrders = findViewById(R.id.linear_button_order);
        mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
        mLinearButtonTransports = findViewById(R.id.linear_button_Transports);
        mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
        mLinearButtonPrices = findViewById(R.id.linear_button_prices);
        mLinearButtonNotes = findViewById(R.id.linear_button_notes);
        mLinearButtonInfo = findViewById(R.id.linear_button_info);

        setListenerIfExists(mLinearButtonOrders, this);
        setListenerIfExists(mLinearButtonPrices, this);
        setListenerIfExists(mLinearButtonContacts, this);
        setListenerIfExists(mLinearButtonTransports, this);
        setListenerIfExists(mLinearButtonPendingPayments, this);
        setListenerIfExists(mLinearButtonNotes, this);
        setListenerIfExists(mLinearButtonInfo, this);

        // The add button shares onClick with the navigation buttons and is handled by its fabAdd
        // case.
        mFabAdd.setOnClickListener(this);

        checkIfShouldShowHeader();

        checkIfShouldShowList();

    }

    /**
     * A null list and an empty list both show the empty view. A list with at least one item builds
     * the recycler.
     */
    private void checkIfShouldShowList() {
        if (mTransportes == null || mTransportes.size() == 0){
            showEmpty();
        }else{
            showRecycler();
        }
    }

    /**
     * The header shows only when there is a client and both its name and its CUIT are non-empty.
     * In every other case it is hidden.
     */
    private void checkIfShouldShowHeader() {
        if (mCliente == null || StringHelper.isEmpty(mCliente.getNombre()) || StringHelper.isEmpty(mCliente.getCuit())){
            mRelativeHeader.setVisibility(View.GONE);
        }else{
            showHeaderDetails();
        }
    }

    /**
     * Only the name is shown. The CUIT title and value stay hidden even though the CUIT was
     * checked as non-empty.
     */
    private void showHeaderDetails() {
        mTxtClienteNombre.setText(mCliente.getNombre());
        mTxtCuitTitle.setVisibility(View.GONE);
        mTxtCuit.setVisibility(View.GONE);
        mRelativeHeader.setVisibility(View.VISIBLE);

    }

    /**
     * Each call builds a fresh layout manager and adapter over mTransportes and sets the row
     * callback again. Calling it when an adapter already exists therefore replaces that adapter.
     */
    private void showRecycler() {
        mRelativeEmpty.setVisibility(View.GONE);
        mRecycler.setHasFixedSize(true);
        // One span in the vertical direction gives a plain single-column list.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new TransporteAdapter(mTransportes, this);
        mRecycler.setAdapter(mAdapter);
        mRecycler.setVisibility(View.VISIBLE);

        // Row taps are routed by the id of the tapped view. Contact and phone views open the
        // contact options sheet. The delete icon asks for confirmation first. Any other id falls
        // through to the edit screen.
        mAdapter.mCallBack = (Transportista transportista, View view)->{
            switch (view.getId()) {

                case R.id.relative_contacts:
                case R.id.txtTelefono:
                    // Keep the tapped number for the contact options sheet
                    mTxtCelular = ((TextView) view).getText().toString();
                    // The sheet reports the chosen option back through onItemClick, which uses the
                    // number stored on the line above.
                    FullBottomSheetDialogFragment.newInstance().show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                    return;

                // Nothing is sent to the server until the user confirms. The listener calls
                // deleteTransport with the row's transport.
                case R.id.imgDelete:
                    DialogHelper.createConfirmationMessage(
                            this,
                            getString(R.string.confirmation_delete_title),
                            getString(R.string.confirmation_delete_transport_msg),
                            getString(R.string.eliminar),
                            getString(R.string.cancelar),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteTransport(transportista);
                                }
                            },
                            getResources().getColor(R.color.state_reject), getResources().getColor(R.color.colorPrimary)

                    );
                    return;
            }

            // Reached by every view id not handled above. The edit screen gets both the tapped
            // transport and the client.
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_TRANSPORT", transportista);
            bundle.putParcelable("KEY_CLIENTE", mCliente);
            IntentHelper.goToClienteTransporteEdicion(this, bundle);
        };
    }

    /**
     * Asks the server to delete one transport for the current user. On success it drops that
     * transport from the local list on the UI thread.
     */
    final void deleteTransport(Transportista transportista){

        showProgress();

        UserController.getInstance().onTransporteEliminar(
                UserController.getInstance().getUser(),
                transportista,
                new SMResponse<TransporteEliminarResponse>() {
                    @Override
                    public void onSuccess(TransporteEliminarResponse response, int responseCode) {
                        runOnUiThread(()-> {
                            hideProgress();

                            // An error that checkErrors flags sends the user to log in again and
                            // stops here. Errors it does not flag fall through to the transport
                            // check below.
                            if (response.getError() != null) {
                                if (checkErrors(response.getError())) {
                                    reLogin();
                                    return;
                                }
                            }

                            // The list changes only when the response carries a transport. The
                            // toast shows the description the server returned.
                            if (response.getTransporte() != null) {

                                Toast.makeText(ADClienteTransporteActivity.this, response.getTransporte_descripcion(), Toast.LENGTH_LONG).show();

                                // Removes the first entry whose id equals the deleted one's. The
                                // removal goes through the iterator, so the list can be changed
                                // safely during the loop.
                                Iterator<Transportista> iter = mTransportes.iterator();
                                while (iter.hasNext()) {
                                    Transportista transport = iter.next();
                                    if (transport.getId() == transportista.getId()) {
                                        iter.remove();

                                        // If items remain, only the adapter is refreshed. If the
                                        // list is now empty, for example one item before the
                                        // delete and zero after, checkIfShouldShowList switches to
                                        // the empty view.
                                        if (mTransportes != null && mTransportes.size() > 0) {

                                            if (mAdapter != null){
                                                mAdapter.notifyDataSetChanged();
                                            }
                                        }else{
                                            checkIfShouldShowList();

                                        }

                                        break;
                                    }
                                }
                            }
                        });
                    }

                    // On failure only the progress indicator is hidden. Unlike the other calls,
                    // there is no retry dialog.
                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(()->{
                            hideProgress();
                        });
                    }
                }

        );

    }

    private void showEmpty() {
        mRecycler.setVisibility(View.GONE);
        mRelativeEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the CUIT and the client's order and cheque figures to the orders screen. The figures
     * are turned into strings with StringHelper.getValue, and cortinas and herrajes are passed as
     * ints. The orders screen is started for a result.
     */
    private void goToPedidosCliente(String cuit)  {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        bundle.putString("Pedidos 30 d\u00edas", StringHelper.getValue(mCliente.getPedidos_30()));
        bundle.putString("Pedidos 90 d\u00edas", StringHelper.getValue(mCliente.getPedidos_90()));
        bundle.putString("KEY_CHEQUES", StringHelper.getValue(mCliente.getCheques()));
        bundle.putString("PENDIENTES", StringHelper.getValue(mCliente.getPedidos_entregas()));
        bundle.putString("Pedidos para Cobrar", StringHelper.getValue(mCliente.getPedidos_pago()));
        bundle.putInt("cortinas", mCliente.getCortinas());
        bundle.putInt("herrajes", mCliente.getHerrajes());

        IntentHelper.goToPedidosWithResult(this, bundle);
    }

    /**
     * Fetches the client's price list for the given CUIT. It opens the prices screen only when the
     * response includes that list.
     */
    final void goToClientPrices(final String cuit)  {

        PaymentController.getInstance().onClientePrecios(
                UserController.getInstance().getUser(),
                cuit,
                new SMResponse<ClientePreciosResponse>() {

                    @Override
                    public void onSuccess(ClientePreciosResponse response, int responseCode) {
                        runOnUiThread(()->{
                            // When checkErrors flags the response's error, the user is sent to log
                            // in again and no screen is opened.
                            if (response != null && checkErrors(response.getError())){
                                reLogin();
                            }else {
                                if (response != null && response.getCliente_precios() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList(response.getCliente_precios()));
                                    bundle.putParcelable("KEY_CLIENTE", mCliente);
                                    // The CUIT and seller sent on come from the response's client
                                    // object, not from mCliente.
                                    bundle.putString("KEY_CUIT", response.getCliente().getCuit());
                                    bundle.putString("KEY_VENDEDOR", response.getCliente().getVendedor());
                                    IntentHelper.goToClientePrecios(ADClienteTransporteActivity.this, bundle);
                                }
                                hideProgress();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(()->{
                            hideProgress();
                            // The retry dialog calls this method again with the same CUIT.
                            DialogHelper.reintentar(ADClienteTransporteActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToClientPrices(cuit);
                                }
                            });
                        });
                    }
                }

        );

    }

    /**
     * Does nothing without a client CUIT. Otherwise it loads the client by CUIT and opens the
     * transport screen with the returned transports.
     */
    private void goToTransports() {

        if (mCliente == null || StringHelper.isEmpty(mCliente.getCuit())){
            return;
        }

        showProgress();

        UserController.getInstance().onGetClienteByCuit(mCliente.getCuit(), new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(ClienteByCuitResponse response, int responseCode) {
                runOnUiThread(()->{
                        if (response != null) {
                            if (checkErrors(response.getError())){
                                reLogin();
                            }else{
                                hideProgress();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_CLIENTE",mCliente);
                                // When the response has no transport list, the KEY_TRANSPORTS
                                // extra is left out rather than set to an empty list.
                                if (response.getTransportes() != null) {
                                    bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList(response.getTransportes()));
                                }
                                IntentHelper.goToClienteTransporte(ADClienteTransporteActivity.this, bundle);
                            }
                        }
                });
            }

            @Override
            public void onFailure(IOException ex, int responseCode) {
                runOnUiThread(()->{
                    hideProgress();
                    DialogHelper.reintentar(ADClienteTransporteActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToTransports();
                        }
                    });
                });
            }
        });



    }

    /**
     * Needs no server call. The progress shown by the onClick case is hidden right after the
     * contacts screen is started.
     */
    private void goToContactosCliente()  {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CLIENTE",mCliente);
        IntentHelper.goToContacts(this,bundle);
        hideProgress();
    }

    /**
     * Loads the client's notes by CUIT, then opens the notes screen with both the client and the
     * notes. On failure it offers to retry the whole method.
     */
    private void goToClienteNotas() {

        showProgress();

        UserController.getInstance().onGetClienteNotas(mCliente.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse response, int responseCode) {
                runOnUiThread(()-> {
                        if (response != null) {
                            if (checkErrors(response.getError())){
                                reLogin();
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("KEY_CLIENTE",mCliente);
                                bundle.putParcelable("KEY_CLIENT_NOTES",response.getNotas());
                                IntentHelper.goToClienteNotas(ADClienteTransporteActivity.this, bundle);
                                hideProgress();
                            }
                        }
                });
            }

            @Override
            public void onFailure(IOException ex, int responseCode) {
                runOnUiThread(()->{
                    hideProgress();
                    DialogHelper.reintentar(ADClienteTransporteActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToClienteNotas();
                        }
                    });
                });
            }
        });

    }

    @Override
    public void onClick(View view) {

        // The bundle is filled only by the cases that open a screen directly. The other cases
        // build their own bundles.
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.imgIconOrder:
            case R.id.linear_button_order:
                // Orders, notes and prices read mCliente directly, so they do nothing without
                // the KEY_CLIENTE extra.
                if (mCliente != null) {
                    goToPedidosCliente(mCliente.getCuit());
                }
                break;

            case R.id.imgIconContact:
            case R.id.linear_button_contacts:
                showProgress();
                goToContactosCliente();
                break;

            case R.id.linear_button_info:
                // Info and add pass mCliente without a null check, unlike orders, notes and
                // prices.
                bundle.putParcelable("KEY_CLIENTE",mCliente);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;

            case R.id.fabAdd:
                bundle.putParcelable("KEY_CLIENTE",mCliente);
                IntentHelper.goToClienteTransporteAlta(this, bundle);
                break;

            case R.id.imgIconNotes:
            case R.id.linear_button_notes:
                if (mCliente != null) {
                    goToClienteNotas();
                }
                break;

            case R.id.linear_button_pending_payments:
                if (mCliente != null && !StringHelper.isEmpty(mCliente.getCuit())){
                    // Pending payments reads the client under a different key, KEY_CLIENTE_OBJ. It
                    // shows a warning toast instead of navigating when the client or its CUIT is
                    // missing.
                    bundle.putParcelable("KEY_CLIENTE_OBJ",mCliente );
                    IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                }else{
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;


            case R.id.imgIconPrice:
            case R.id.linear_button_prices:
                if (mCliente != null) {
                    goToClientPrices(mCliente.getCuit());
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // New transport added
            case Constantes.REQUEST_CLIENTE_TRANSPORTE_ALTA:
                // The new transport goes to the front of the list, creating the list if needed. If
                // no adapter exists yet, because the list started empty, showRecycler builds one
                // and hides the empty view.
                if (resultCode == Activity.RESULT_OK) {
                    Transportista transportNew =  data.getParcelableExtra("KEY_TRANSPORT_NEW");
                    if (transportNew != null) {

                        if (mTransportes == null){
                            mTransportes = new ArrayList<>();
                        }
                        mTransportes.add(0,transportNew);

                        if (mAdapter != null){
                            mAdapter.notifyDataSetChanged();
                        }else{
                            showRecycler();
                        }
                    }
                }
            break;

            // Transport edited or deleted
            case Constantes.REQUEST_CLIENTE_TRANSPORTE_EDICION:
                // This result may carry an edited transport and/or a deleted one. Both are
                // matched to the list by id.
                if (resultCode == Activity.RESULT_OK) {
                    Transportista transportEdited =  data.getParcelableExtra("KEY_TRANSPORT_EDITED");
                    if (transportEdited != null) {
                        // Replaces the first entry with the same id, using indexOf to find its
                        // position. Setting an element does not change the list's size, so this is
                        // allowed inside the for-each loop.
                        for (Transportista trans : mTransportes) {
                            if (trans.getId() == transportEdited.getId()) {
                                if (mTransportes == null){
                                    mTransportes = new ArrayList<>();
                                }
                                mTransportes.set(mTransportes.indexOf(trans), transportEdited);
                                if (mAdapter != null){
                                    mAdapter.notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            // This check is not inside the RESULT_OK branch, so a deleted transport is removed
            // whatever the result code, as long as data is not null.
            if (data != null) {
                Transportista transportDeleted = data.getParcelableExtra("KEY_TRANSPORT_DELETED");
                if (transportDeleted != null) {

                    // Same removal by id as in deleteTransport. It iterates mTransportes without a
                    // null check.
                    Iterator<Transportista> iter = mTransportes.iterator();
                    while (iter.hasNext()) {
                        Transportista transport = iter.next();
                        if (transport.getId() == transportDeleted.getId()) {
                            iter.remove();

                            if (mTransportes != null && mTransportes.size() > 0) {

                                if (mAdapter != null){
                                    mAdapter.notifyDataSetChanged();
                                }

                                // After the adapter refresh, showRecycler also rebuilds the
                                // adapter and hides the empty view.
                                showRecycler();

                            }else{
                                // When the last transport has been removed, the recycler is hidden
                                // and the empty view is shown.
                                showEmpty();

                            }

                            break;
                        }
                    }
                }
            }

            break;

        }// switch request code



    }

    /**
     * Receives the option chosen in the contact sheet. SMS and WhatsApp go through
     * ResourcesHelper, and calling goes through the phone-permission check first. Any other item
     * is ignored.
     */
    @Override
    public void onItemClick(String item) {
        if (StringHelper.isEmpty(mTxtCelular)){
            return;
        }
        switch (item) {
            case "SMS":
                ResourcesHelper.sendSms(mTxtCelular, this);
                break;

            case "TEL":
                checkCallPhonePermission(mTxtCelular);
                break;
            case "WSP":
                ResourcesHelper.launchWhatsapp(mTxtCelular, this);
                break;
        }
    }
}
