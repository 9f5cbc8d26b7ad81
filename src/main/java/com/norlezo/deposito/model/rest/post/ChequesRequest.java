/*
 * Requests one page of cheques. The page start and count are always sent, and any of eleven
 * optional filters are added when they are non-empty. getParams assembles the map from the session
 * values read from preferences plus these fields. success turns the body into a ChequesResponse
 * with Gson and passes it and the status code to the listener, and failed passes the IOException
 * through. All filter values stay as caller-supplied strings; nothing is parsed or validated here.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ChequesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a page of cheques, filtered by the values given (null ones are left out).
 */
public class ChequesRequest extends SMRequest {
    private User mUser;
    private String mCuit;
    private String mBanco;
    private String mSerie;
    private String mEstado;
    private String mTenedor;
    private String mLibrador;
    private String mCodigoOperacion;
    private String mFechaDesde;
    private String mFechaHasta;
    private String mMontoDesde;
    private String mMontoHasta;
    /**
     * The paging values are kept as strings and sent unparsed, so their format is whatever the
     * caller produced.
     */
    private String mStart;
    private String mCount;
    private SMResponse<ChequesResponse> mListener;

    /**
     * Every argument between user and listener is a String, so the order is the only guard.
     * Swapping two of them, such as fechaDesde and fechaHasta, still compiles and silently sends
     * each value under the wrong key.
     */
    public ChequesRequest(User user, String cuit, String banco, String serie, String estado, String tenedor, String librador, String codigoOperacion, String fechaDesde, String fechaHasta, String montoDesde, String montoHasta, String start, String count, SMResponse<ChequesResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mBanco = banco;
        mSerie = serie;
        mEstado = estado;
        mTenedor = tenedor;
        mLibrador = librador;
        mCodigoOperacion = codigoOperacion;
        mFechaDesde = fechaDesde;
        mFechaHasta = fechaHasta;
        mMontoDesde = montoDesde;
        mMontoHasta = montoHasta;
        mStart = start;
        mCount = count;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUES;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Start and count are put without an emptiness check, unlike the filters. A null here
        // becomes a null-valued map entry, which HashMap accepts.
        body.put(Constantes.PARAM_RECORD_START, mStart);
        body.put(Constantes.PARAM_RECORD_COUNT, mCount);
        // Each filter value is sent only when it is set.
        if(!StringHelper.isEmpty(mCuit)) body.put(Constantes.PARAM_CUIT, mCuit);
        if(!StringHelper.isEmpty(mBanco)) body.put(Constantes.PARAM_BANCO, mBanco);
        if(!StringHelper.isEmpty(mSerie)) body.put(Constantes.PARAM_SERIE, mSerie);
        if(!StringHelper.isEmpty(mEstado)) body.put(Constantes.PARAM_ESTADO, mEstado);
        if(!StringHelper.isEmpty(mTenedor)) body.put(Constantes.PARAM_TENEDOR, mTenedor);
        // This filter uses the literal key "librador" instead of a Constantes entry, so the key
        // name lives only on this line.
        if(!StringHelper.isEmpty(mLibrador)) body.put("librador", mLibrador);
        if(!StringHelper.isEmpty(mCodigoOperacion)) body.put(Constantes.PARAM_CODIGO_OPERACION, mCodigoOperacion);
        // Dates and amounts are sent exactly as given. No range check is made, so a desde after
        // its hasta goes to the server unchanged.
        if(!StringHelper.isEmpty(mFechaDesde)) body.put(Constantes.PARAM_FECHA_COBRO_DESDE, mFechaDesde);
        if(!StringHelper.isEmpty(mFechaHasta)) body.put(Constantes.PARAM_FECHA_COBRO_HASTA, mFechaHasta);
        if(!StringHelper.isEmpty(mMontoDesde)) body.put(Constantes.PARAM_MONTO_DESDE, mMontoDesde);
        if(!StringHelper.isEmpty(mMontoHasta)) body.put(Constantes.PARAM_MONTO_HASTA, mMontoHasta);

        // Example: with only banco and montoDesde set, the map has the four session entries,
        // start, count, banco and montoDesde, eight in all.
        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // A null or empty body yields null data for onSuccess. Malformed JSON throws
        // JsonSyntaxException here, so neither listener method runs.
        ChequesResponse data = new Gson().fromJson(response, ChequesResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
