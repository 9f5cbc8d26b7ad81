/*
 * Asks the warehouse service to set one chosen attribute of an order to a given value, optionally
 * with impreso and armado values, and passes the parsed reply to a listener. The caller names the
 * attribute key and its value. The optional trailing integers are kept in two fields, and
 * getParams adds them only when they are positive.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdatePedidoRequest extends SMRequest {

    private User mUser;

    private SMResponse<UpdatePedidoResponse> mListener;

    private String mConfirm;
    private String mPedidoId;
    private String mAtributo;
    private int optionalConfirmBarcode;
    private int optionalConfirmPrint;

    /**
     * optionalConfirm[0] feeds impreso and optionalConfirm[1] feeds armado. For example, (…,
     * listener, 1) sends only impreso=1, and (…, listener, null, 2) sends only armado=2.
     */
    public UpdatePedidoRequest(User usuario, String pedidoId, String atributo, String confirm, SMResponse<UpdatePedidoResponse> listener, Integer... optionalConfirm){

        this.mUser = usuario;
        this.mListener = listener;
        this.mConfirm = confirm;
        this.mPedidoId = pedidoId;
        this.mAtributo = atributo;

        // Absent, null or extra entries are tolerated, because a missing value leaves its field at
        // 0, which getParams treats as not sent.
        if(optionalConfirm != null && optionalConfirm.length > 0 && optionalConfirm[0] != null) {
            optionalConfirmPrint = optionalConfirm[0];
        }

        if(optionalConfirm != null && optionalConfirm.length > 1 && optionalConfirm[1] != null) {
            optionalConfirmBarcode = optionalConfirm[1];
        }

    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));

        params.put("pedido_id", mPedidoId);
        // The key chosen by the caller goes in after the fixed keys, so a key such as "usuario"
        // would replace one of them. The later impreso, armado and database puts in turn replace
        // this entry if it shares their name.
        params.put(mAtributo, mConfirm);

        // Zero or negative values are left out rather than sent.
        if(optionalConfirmPrint > 0)
            params.put("impreso", String.valueOf(optionalConfirmPrint));
        if(optionalConfirmBarcode > 0)
            params.put("armado", String.valueOf(optionalConfirmBarcode));

        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String body, int requestCode) {
        UpdatePedidoResponse response = new Gson().fromJson(body, UpdatePedidoResponse.class);
        mListener.onSuccess(response, requestCode);
    }

    @Override
    protected void failed(IOException e, int requestCode) {
        mListener.onFailure(e, requestCode);
    }
}
