/*
 * Handles the client prices response for ADClienteDetalleActivity, writing the result into the
 * activity's fields and views on the UI thread. When the activity has a price frame the prices are
 * shown inline; otherwise they are bundled and another screen is opened. Unless the response asks
 * for a new login, the navigation buttons are then restyled to highlight the prices option. A
 * failed request shows a retry dialog whose listener asks the activity again for the same CUIT.
 */
package com.norlezo.deposito.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Handles a response for the ClientePrices request.
 */
class ADClienteDetalleActivityPricesCallback implements SMResponse<ClientePreciosResponse>{
    /**
     * The activity's fields are read and written directly, so they must stay visible within the
     * package. The CUIT is kept only for retries.
     */
    final ADClienteDetalleActivity activity;
    final String cuit;

    ADClienteDetalleActivityPricesCallback(ADClienteDetalleActivity activity, String cuit){
        this.activity = activity;
        this.cuit = cuit;
    }

    @Override
    public void onSuccess(ClientePreciosResponse clientePreciosResponse, int code) {
        activity.runOnUiThread(() -> {
            // An error flagged by checkErrors sends the user to login and skips everything else,
            // including hideProgress.
            if(clientePreciosResponse != null && activity.checkErrors(clientePreciosResponse.getError())){
                activity.reLogin();
                return;
            }

            if (clientePreciosResponse != null && clientePreciosResponse.getCliente_precios() != null){
                // A non-null mFrameClientePrecios means the prices are shown inline, and an empty
                // list then shows the empty state. A null list skips straight to hideProgress.
                if (activity.mFrameClientePrecios != null) {
                    if(clientePreciosResponse.getCliente_precios().size() > 0 ){
                        activity.mClientPrices = new ArrayList<>(clientePreciosResponse.getCliente_precios());
                        activity.mClientName = clientePreciosResponse.getCliente().getNombre();
                        activity.showPricesRecycler();
                    } else {
                        activity.showEmptyPrices();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    // The list is copied into an ArrayList because putParcelableArrayList takes
                    // that type. The CUIT and the seller come from the response's client.
                    bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(clientePreciosResponse.getCliente_precios()));
                    bundle.putParcelable("KEY_CLIENTE", activity.mCliente);
                    bundle.putString("KEY_CUIT", clientePreciosResponse.getCliente().getCuit());
                    bundle.putString("KEY_VENDEDOR", clientePreciosResponse.getCliente().getVendedor());
                    IntentHelper.goToClientePrecios(activity, bundle);
                }
                if (activity.isSpecialPriceSuspended())
                    activity.setVisibilityIfExist(activity.mTxtSpecialPricesSuspended, View.VISIBLE);
            }
            activity.hideProgress();

            // Strong navigation bar highlight.
            if(activity.mTxtSectionTitle != null ) {
                // The strong highlight is applied only when mTxtSectionTitle exists in the layout.
                activity.mIconPrice.setBackgroundResource(R.drawable.clientes_mapa_boton_pesos_blanco);
                activity.mLinearButtonPrices.setBackgroundColor(Color.parseColor("#2a3f54"));
            }

            // Weak navigation bar highlight.
            activity.mIconContact.setBackgroundResource(R.drawable.clientes_mapa_boton_contacto);
            activity.mLinearButtonContacts.setBackgroundColor(Color.TRANSPARENT);
            activity.mImgIconTransport.setBackgroundResource(R.drawable.ic_truck_indicator_mapa);
            if(activity.mLinearButtonTransports != null) activity.mLinearButtonTransports.setBackgroundColor(Color.TRANSPARENT);
            activity.mImgIconPendingPayments.setBackgroundResource(R.drawable.ic_pending_payment_blue);
            activity.mLinearButtonPendingPayments.setBackgroundColor(Color.TRANSPARENT);
            activity.mImgIconNotes.setImageResource(R.drawable.ic_notes_indicator_blue);
            activity.mImgIconInfo.setImageResource(R.drawable.info);
            activity.mLinearButtonInfo.setBackgroundColor(Color.TRANSPARENT);
            activity.mLinearButtonNotes.setBackgroundColor(Color.TRANSPARENT);
        });
    }

    /**
     * There was an error while the request is taking place.
     * Shows an popup to let the user try again.
     */
    @Override
    public void onFailure(IOException e, int code) {
        activity.runOnUiThread(() -> {
            activity.hideProgress();
            // The retry listener keeps this callback so it can reach the activity, and keeps the
            // CUIT so it can resend the request.
            DialogHelper.reintentar(activity, new ADClienteDetalleActivityRetryListener(this, cuit));
        });
    }
}
