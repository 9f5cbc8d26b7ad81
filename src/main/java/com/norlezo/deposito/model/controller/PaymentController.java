/*
 * Forwards each cash-box, payment, cheque, purchase, order-document and receipt action to
 * SMRestServices: every public on... method builds one request from its arguments and the caller's
 * SMResponse and queues it with newCall, always passing 2 as the second argument. Only onGetCajas
 * adds its own callback, which stores a reply that has boxes in mCajas and as Gson JSON in the
 * preferences before passing it on. The constructor reads that JSON back, so getCajas can answer
 * from the last saved reply before any call returns. The two payment senders choose between an
 * order-bound request and a standalone one by whether an order id is given.
 */
package com.norlezo.deposito.model.controller;

import com.google.gson.Gson;
import com.norlezo.deposito.api.response.BancosResponse;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.api.response.ChequeEditarResponse;
import com.norlezo.deposito.api.response.ChequeNotaAgregarResponse;
import com.norlezo.deposito.api.response.ChequesNuevosResponse;
import com.norlezo.deposito.api.response.ChequesRechazadosResponse;
import com.norlezo.deposito.api.response.ChequesResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.api.response.ComprasResponse;
import com.norlezo.deposito.api.response.CotizacionDolarResponse;
import com.norlezo.deposito.api.response.CuitDetonadoResponse;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.api.response.ExisteCompraResponse;
import com.norlezo.deposito.api.response.FacturasResponse;
import com.norlezo.deposito.api.response.PedidoPagoResponse;
import com.norlezo.deposito.api.response.ReciboDetalleResponse;
import com.norlezo.deposito.api.response.ReciboModificarResponse;
import com.norlezo.deposito.api.response.ReciboNuevoResponse;
import com.norlezo.deposito.api.response.ReciboProximoResponse;
import com.norlezo.deposito.api.response.RecibosResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.api.response.SucursalesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;

/**
 * Boxes, payments, cheques, purchases, remitos and receipts. It keeps the boxes (cajas) that the
 * screens read, in memory and in the preferences.
 */
public class PaymentController {
    /**
     * Shared by the constructor, which reads the stored boxes, and onGetCajas, which writes them;
     * changing it leaves older stored data unread.
     */
    private final String CAJAS_KEY = "KEY_CONFIG_BOXES";

    private static PaymentController instance;
    /**
     * Null until a saved reply is loaded or onGetCajas succeeds with a box list.
     */
    private CajasResponse mCajas;

    public PaymentController() {
        String cajas = StorageHelper.getInstance().getPreferences(CAJAS_KEY);
        // Gson returns null for a null string, so with nothing stored mCajas starts null.
        this.mCajas = new Gson().fromJson(cajas, CajasResponse.class);
    }

    /**
     * Synchronized so concurrent first calls create one instance and share one cached box list.
     */
    public synchronized static PaymentController getInstance() {
        if(instance == null) {
            instance = new PaymentController();
        }
        return instance;
    }

    /**
     * Clear the cached data
     */
    public void clearCacheData() {
        // Clears memory only; the preferences keep the JSON, but the existing instance does not
        // reload it, so getCajas returns null until onGetCajas succeeds again.
        this.mCajas = null;
    }

    /**
     * Returns the cached reply itself, which may be null.
     */
    public CajasResponse getCajas() {
        return mCajas;
    }

    // CAJAS

    public void onGetCajas(User user, final SMResponse<CajasResponse> response) {
        SMRestServices.newCall(SMRestServices.createCajasRequest(user, new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse data, int responseCode) {
                // A null reply or one without a box list leaves the previous cache, in memory and
                // stored, untouched.
                if(data != null && data.getCajas() != null) {
                    // Updated before the caller's onSuccess runs, so the caller already sees the
                    // new boxes through getCajas.
                    mCajas = data;
                    StorageHelper.getInstance().putPreferences(CAJAS_KEY, new Gson().toJson(data));
                }
                // The reply is forwarded whether or not it was cached, with the same response
                // code.
                response.onSuccess(data, responseCode);
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                // Failures are forwarded without touching the cached boxes.
                response.onFailure(exception, responseCode);
            }
        }), 2);
    }

    public void onGetCajaMovimientos(User user, MovimientoFiltro filtro, int start, final SMResponse<CajaMovimientosResponse> response) {
        SMRestServices.newCall(SMRestServices.createCajaMovimientosRequest(user, filtro, start, response), 2);
    }

    public void onCajaIngreso(User user, Pago pago, final SMResponse<PedidoPagoResponse> response) {
        SMRestServices.newCall(SMRestServices.createCajaIngresoRequest(user, pago, response), 2);
    }

    public void onCajaTransferencia(User user, Pago pago, final SMResponse<PedidoPagoResponse> response) {
        SMRestServices.newCall(SMRestServices.createCajaTransferenciaRequest(user, pago, response), 2);
    }

    // PAGOS

    /**
     * With an order id the payment goes to that order, otherwise it is a payment on its own.
     */
    public void onSendCashPayment(User user, Pago pago, String pedidoId, String tipoPago, final SMResponse<PedidoPagoResponse> response) {
        // When StringHelper.isEmpty reports no order id, the order-free request is built and
        // pedidoId is not sent; any other value, e.g. "15", goes into the order payment request
        // along with the payment and payment type.
        if(StringHelper.isEmpty(pedidoId)) {
            SMRestServices.newCall(SMRestServices.createPagoEfectivoRequest(user, pago, tipoPago, response), 2);
        } else {
            SMRestServices.newCall(SMRestServices.createPedidoPagoEfectivoRequest(user, pago, pedidoId, tipoPago, response), 2);
        }
    }

    /**
     * With an order id the payment goes to that order, otherwise it is a payment on its own.
     */
    public void onSendCheckPayment(User user, Pago pago, String pedidoId, String tipoPago, final SMResponse<PedidoPagoResponse> response) {
        // Same choice as for cash payments, using the cheque request builders instead.
        if(StringHelper.isEmpty(pedidoId)) {
            SMRestServices.newCall(SMRestServices.createPagoChequeRequest(user, pago, tipoPago, response), 2);
        } else {
            SMRestServices.newCall(SMRestServices.createPedidoPagoChequeRequest(user, pago, pedidoId, tipoPago, response), 2);
        }
    }

    public void onCotizacionDolar(User user, final SMResponse<CotizacionDolarResponse> response) {
        SMRestServices.newCall(SMRestServices.createCotizacionDolarRequest(user, response), 2);
    }

    // CHEQUES

    public void onCheckExist(User user, String serie, String banco, String cuit, String chequeId, final SMResponse<ExisteChequeResponse> response) {
        SMRestServices.newCall(SMRestServices.createExisteChequeRequest(user, serie, banco, cuit, chequeId, response), 2);
    }

    public void onChequeNotaAgregar(User user, String chequeId, String nota, final SMResponse<ChequeNotaAgregarResponse> response) {
        SMRestServices.newCall(SMRestServices.createChequeNotaAgregarRequest(user, chequeId, nota, response), 2);
    }

    public void onChequeRechazadoPdf(User user, String chequeId, final SMResponse<byte[]> response) {
        // The callback is typed to byte[], so the caller receives the raw bytes of the reply.
        SMRestServices.newCall(SMRestServices.createChequeRechazadoPdfRequest(user, chequeId, response), 2);
    }

    public void onGetCheques(User user, String cuit, String banco, String serie, String estado, String tenedor, String librador,
                             String codigoOperacion, String fechaDesde, String fechaHasta, String montoDesde, String montoHasta,
                             String start, String count, final SMResponse<ChequesResponse> response) {
        // All fourteen filters are Strings passed by position, so their order must match
        // createChequesRequest exactly; a swapped pair would still compile and send the wrong
        // filter.
        SMRestServices.newCall(SMRestServices.createChequesRequest(user, cuit, banco, serie, estado, tenedor, librador,
                codigoOperacion, fechaDesde, fechaHasta, montoDesde, montoHasta, start, count, response), 2);
    }

    public void onGetChequesNuevos(User user, final SMResponse<ChequesNuevosResponse> response) {
        SMRestServices.newCall(SMRestServices.createChequesNuevosRequest(user, response), 2);
    }

    public void onGetChequesRechazados(User user, String vendedor, String busqueda, final SMResponse<ChequesRechazadosResponse> response) {
        SMRestServices.newCall(SMRestServices.createChequesRechazadosRequest(user, vendedor, busqueda, response), 2);
    }

    public void onChequeEdicion(User user, String chequeId, String banco, String sucursal, String serie, String cuit,
                                String fechaEmision, String fechaCobro, String monto, final SMResponse<ChequeEditarResponse> response) {
        // The cheque fields are all Strings passed by position, so a change in
        // createChequeEdicionRequest's parameter order must be mirrored here.
        SMRestServices.newCall(SMRestServices.createChequeEdicionRequest(user, chequeId, banco, sucursal, serie, cuit,
                fechaEmision, fechaCobro, monto, response), 2);
    }

    public void onCuitDetonado(User user, String cuit, final SMResponse<CuitDetonadoResponse> response) {
        SMRestServices.newCall(SMRestServices.createCuitDetonadoRequest(user, cuit, response), 2);
    }

    public void onGetBancos(User user, final SMResponse<BancosResponse> response) {
        SMRestServices.newCall(SMRestServices.createBancosRequest(user, response), 2);
    }

    public void onGetSucursales(User user, String banco, final SMResponse<SucursalesResponse> response) {
        SMRestServices.newCall(SMRestServices.createSucursalesRequest(user, banco, response), 2);
    }

    // CLIENTES

    public void onClientePrecios(User user, String cuit, final SMResponse<ClientePreciosResponse> response) {
        SMRestServices.newCall(SMRestServices.createClientePreciosRequest(user, cuit, response), 2);
    }

    // DOCUMENTOS DEL PEDIDO

    public void onGetFacturas(User user, String pedidoId, final SMResponse<FacturasResponse> response) {
        SMRestServices.newCall(SMRestServices.createFacturasRequest(user, pedidoId, response), 2);
    }

    public void onGetRemitos(User user, String pedidoId, final SMResponse<RemitosResponse> response) {
        SMRestServices.newCall(SMRestServices.createRemitosRequest(user, pedidoId, response), 2);
    }

    public void onGetPedidoRecibos(User user, String pedidoId, final SMResponse<RemitosResponse> response) {
        // The reply is parsed into RemitosResponse, the same type that onGetRemitos uses.
        SMRestServices.newCall(SMRestServices.createPedidoRecibosRequest(user, pedidoId, response), 2);
    }

    public void onGetRemitosFilter(User user, Filter filter, final SMResponse<RemitosResponse> response) {
        SMRestServices.newCall(SMRestServices.createRemitosFilterRequest(user, filter, response), 2);
    }

    // COMPRAS

    public void onPurchaseExist(User user, String cuit, String puntoVenta, String tipoComprobante, String numero, final SMResponse<ExisteCompraResponse> response) {
        // The four values that identify a purchase document are passed unchanged to the existence
        // check.
        SMRestServices.newCall(SMRestServices.createCompraExisteRequest(user, cuit, puntoVenta, tipoComprobante, numero, response), 2);
    }

    public void onGetCompras(User user, FilterCompra filter, final SMResponse<ComprasResponse> response) {
        SMRestServices.newCall(SMRestServices.createComprasRequest(user, filter, response), 2);
    }

    // RECIBOS

    public void onReceipt(User user, Filter filter, final SMResponse<RecibosResponse> response) {
        SMRestServices.newCall(SMRestServices.createRecibosRequest(user, filter, response), 2);
    }

    public void onReciboDetalle(User user, String numero, final SMResponse<ReciboDetalleResponse> response) {
        SMRestServices.newCall(SMRestServices.createReciboDetalleRequest(user, numero, response), 2);
    }

    public void onReciboNuevo(User user, Recibo recibo, final SMResponse<ReciboNuevoResponse> response) {
        SMRestServices.newCall(SMRestServices.createReciboNuevoRequest(user, recibo, response), 2);
    }

    public void onReciboModificar(User user, Recibo recibo, final SMResponse<ReciboModificarResponse> response) {
        SMRestServices.newCall(SMRestServices.createReciboModificarRequest(user, recibo, response), 2);
    }

    public void onReciboProximo(User user, final SMResponse<ReciboProximoResponse> response) {
        SMRestServices.newCall(SMRestServices.createReciboProximoRequest(user, response), 2);
    }

    public void onReciboPdf(User user, String reciboId, final SMResponse<byte[]> response) {
        // Typed to byte[], so the caller gets the reply's raw bytes.
        SMRestServices.newCall(SMRestServices.createReciboPdfRequest(user, reciboId, response), 2);
    }

    public void onReceiptHtml(User user, String reciboId, final SMResponse<String> response) {
        // Typed to String, so the caller gets the reply body as text.
        SMRestServices.newCall(SMRestServices.createReciboHtmlRequest(user, reciboId, response), 2);
    }
}
