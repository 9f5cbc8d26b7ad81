/*
 * Keeps one lazily built OkHttpClient for the whole app, sends requests through it, and offers a
 * static factory per API call that wraps the caller's arguments and a typed SMResponse listener in
 * the matching SMRequest type. A request from a create method is sent by passing it to newCall,
 * which takes the request's OkHttp Request and Callback, enqueues them on the shared client and
 * wraps the callback in RetryCallback so connection failures can be retried. Every call on this
 * client also passes through CustomResponseInterceptor, which stores selected reply headers in its
 * static fields. The factory methods keep no state.
 */
package com.norlezo.deposito.model.rest;

import com.norlezo.deposito.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.deposito.api.response.BancosResponse;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.api.response.CajaUsuariosResponse;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.api.response.CatalogoResponse;
import com.norlezo.deposito.api.response.ChequeEditarResponse;
import com.norlezo.deposito.api.response.ChequeNotaAgregarResponse;
import com.norlezo.deposito.api.response.ChequesNuevosResponse;
import com.norlezo.deposito.api.response.ChequesRechazadosResponse;
import com.norlezo.deposito.api.response.ChequesResponse;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteEstadoEntregaResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.api.response.ComprasResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.api.response.CotizacionDolarResponse;
import com.norlezo.deposito.api.response.CuitDetonadoResponse;
import com.norlezo.deposito.api.response.EnviarMensajeResponse;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.api.response.ExisteCompraResponse;
import com.norlezo.deposito.api.response.FacturasResponse;
import com.norlezo.deposito.api.response.GastosResponse;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.ImportacionesResponse;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.api.response.MensajeLeidoResponse;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.api.response.NotificacionLeidaResponse;
import com.norlezo.deposito.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.deposito.api.response.NotificacionesResponse;
import com.norlezo.deposito.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidoEntregarResponse;
import com.norlezo.deposito.api.response.PedidoNotaAgregarResponse;
import com.norlezo.deposito.api.response.PedidoNotaEliminarResponse;
import com.norlezo.deposito.api.response.PedidoNotaModificarResponse;
import com.norlezo.deposito.api.response.PedidoNotasModificarResponse;
import com.norlezo.deposito.api.response.PedidoPagoResponse;
import com.norlezo.deposito.api.response.PedidoSendEmailResponse;
import com.norlezo.deposito.api.response.PedidoStockResponse;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.ProductoEliminarResponse;
import com.norlezo.deposito.api.response.ProductoNuevoResponse;
import com.norlezo.deposito.api.response.ProductosResponse;
import com.norlezo.deposito.api.response.ReciboDetalleResponse;
import com.norlezo.deposito.api.response.ReciboModificarResponse;
import com.norlezo.deposito.api.response.ReciboNuevoResponse;
import com.norlezo.deposito.api.response.ReciboProximoResponse;
import com.norlezo.deposito.api.response.RecibosResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.api.response.SemaforoResponse;
import com.norlezo.deposito.api.response.StockCuadroResponse;
import com.norlezo.deposito.api.response.StockGeneralResponse;
import com.norlezo.deposito.api.response.StockMovimientosResponse;
import com.norlezo.deposito.api.response.StockResponse;
import com.norlezo.deposito.api.response.SucursalesResponse;
import com.norlezo.deposito.api.response.TransporteEliminarResponse;
import com.norlezo.deposito.api.response.TransporteModificarResponse;
import com.norlezo.deposito.api.response.TransporteNuevoResponse;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.api.response.UsuarioResponse;
import com.norlezo.deposito.api.response.UsuarioTokenResponse;
import com.norlezo.deposito.api.response.UsuariosResponse;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.PedidoProductoEntregar;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserToken;
import com.norlezo.deposito.model.rest.post.BancosRequest;
import com.norlezo.deposito.model.rest.post.CajaIngresoRequest;
import com.norlezo.deposito.model.rest.post.CajaMovimientosRequest;
import com.norlezo.deposito.model.rest.post.CajaTransferenciaRequest;
import com.norlezo.deposito.model.rest.post.CajaUsuariosRequest;
import com.norlezo.deposito.model.rest.post.CajasPermisosRequest;
import com.norlezo.deposito.model.rest.post.CajasRequest;
import com.norlezo.deposito.model.rest.post.CatalogoRequest;
import com.norlezo.deposito.model.rest.post.ChequeEdicionRequest;
import com.norlezo.deposito.model.rest.post.ChequeNotaAgregarRequest;
import com.norlezo.deposito.model.rest.post.ChequeRechazadoPdfRequest;
import com.norlezo.deposito.model.rest.post.ChequesNuevosRequest;
import com.norlezo.deposito.model.rest.post.ChequesRechazadosRequest;
import com.norlezo.deposito.model.rest.post.ChequesRequest;
import com.norlezo.deposito.model.rest.post.ClienteByCuitRequest;
import com.norlezo.deposito.model.rest.post.ClienteContactosRequest;
import com.norlezo.deposito.model.rest.post.ClienteEstadoEntregaRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotaAgregarRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotaEliminarRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotaModificarRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotasAgregarRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotasEliminarRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotasModificarRequest;
import com.norlezo.deposito.model.rest.post.ClienteNotasRequest;
import com.norlezo.deposito.model.rest.post.ClientePreciosRequest;
import com.norlezo.deposito.model.rest.post.ClientesRequest;
import com.norlezo.deposito.model.rest.post.CompraExisteRequest;
import com.norlezo.deposito.model.rest.post.ComprasRequest;
import com.norlezo.deposito.model.rest.post.ConfigRequest;
import com.norlezo.deposito.model.rest.post.ContactosRequest;
import com.norlezo.deposito.model.rest.post.CotizacionDolarRequest;
import com.norlezo.deposito.model.rest.post.CuitDetonadoRequest;
import com.norlezo.deposito.model.rest.post.EntregasRequest;
import com.norlezo.deposito.model.rest.post.EnviarMensajeRequest;
import com.norlezo.deposito.model.rest.post.ExisteChequeRequest;
import com.norlezo.deposito.model.rest.post.FacturasRequest;
import com.norlezo.deposito.model.rest.post.GastosRequest;
import com.norlezo.deposito.model.rest.post.HomeRequest;
import com.norlezo.deposito.model.rest.post.ImportacionesRequest;
import com.norlezo.deposito.model.rest.post.LoginRequest;
import com.norlezo.deposito.model.rest.post.MensajeLeidoRequest;
import com.norlezo.deposito.model.rest.post.MensajesEnviadosRequest;
import com.norlezo.deposito.model.rest.post.MensajesRecibidosRequest;
import com.norlezo.deposito.model.rest.post.MensajesTodosRequest;
import com.norlezo.deposito.model.rest.post.NotificacionLeidaRequest;
import com.norlezo.deposito.model.rest.post.NotificacionesEliminarViejasRequest;
import com.norlezo.deposito.model.rest.post.NotificacionesRequest;
import com.norlezo.deposito.model.rest.post.NotificacionesTodoLeidoRequest;
import com.norlezo.deposito.model.rest.post.PagoChequeRequest;
import com.norlezo.deposito.model.rest.post.PagoEfectivoRequest;
import com.norlezo.deposito.model.rest.post.PedidoDetalleRequest;
import com.norlezo.deposito.model.rest.post.PedidoEntregarRequest;
import com.norlezo.deposito.model.rest.post.PedidoHtmlRequest;
import com.norlezo.deposito.model.rest.post.PedidoNotaAgregarRequest;
import com.norlezo.deposito.model.rest.post.PedidoNotaEliminarRequest;
import com.norlezo.deposito.model.rest.post.PedidoNotaModificarRequest;
import com.norlezo.deposito.model.rest.post.PedidoNotasModificarRequest;
import com.norlezo.deposito.model.rest.post.PedidoPagoChequeRequest;
import com.norlezo.deposito.model.rest.post.PedidoPagoEfectivoRequest;
import com.norlezo.deposito.model.rest.post.PedidoPdfRequest;
import com.norlezo.deposito.model.rest.post.PedidoRecibosRequest;
import com.norlezo.deposito.model.rest.post.PedidoSendEmailRequest;
import com.norlezo.deposito.model.rest.post.PedidoStockRequest;
import com.norlezo.deposito.model.rest.post.PedidosFilterRequest;
import com.norlezo.deposito.model.rest.post.PedidosPagosPendientesRequest;
import com.norlezo.deposito.model.rest.post.PedidosRequest;
import com.norlezo.deposito.model.rest.post.ProductoEdicionRequest;
import com.norlezo.deposito.model.rest.post.ProductoEliminarRequest;
import com.norlezo.deposito.model.rest.post.ProductoSemaforoRequest;
import com.norlezo.deposito.model.rest.post.ProductosRequest;
import com.norlezo.deposito.model.rest.post.ReciboDetalleRequest;
import com.norlezo.deposito.model.rest.post.ReciboHtmlRequest;
import com.norlezo.deposito.model.rest.post.ReciboModificarRequest;
import com.norlezo.deposito.model.rest.post.ReciboNuevoRequest;
import com.norlezo.deposito.model.rest.post.ReciboPdfRequest;
import com.norlezo.deposito.model.rest.post.ReciboProximoRequest;
import com.norlezo.deposito.model.rest.post.ReciboSendEmailRequest;
import com.norlezo.deposito.model.rest.post.RecibosRequest;
import com.norlezo.deposito.model.rest.post.RemitosAllRequest;
import com.norlezo.deposito.model.rest.post.RemitosFilterRequest;
import com.norlezo.deposito.model.rest.post.RemitosRequest;
import com.norlezo.deposito.model.rest.post.StockCuadroRequest;
import com.norlezo.deposito.model.rest.post.StockGeneralRequest;
import com.norlezo.deposito.model.rest.post.StockMovimientosRequest;
import com.norlezo.deposito.model.rest.post.StockRequest;
import com.norlezo.deposito.model.rest.post.SucursalesRequest;
import com.norlezo.deposito.model.rest.post.TransporteEliminarRequest;
import com.norlezo.deposito.model.rest.post.TransporteModificarRequest;
import com.norlezo.deposito.model.rest.post.TransporteNuevoRequest;
import com.norlezo.deposito.model.rest.post.UpdatePedidoRequest;
import com.norlezo.deposito.model.rest.post.UsuarioRequest;
import com.norlezo.deposito.model.rest.post.UsuarioTokenRequest;
import com.norlezo.deposito.model.rest.post.UsuariosRequest;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.net.ConnectException;
import java.util.List;


import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Sends the app's API requests on one shared OkHttp client, and builds each request (one create
 * method per call the controllers make).
 */
public class SMRestServices {

    /**
     * Created on first use by getClient and then shared, so every call reuses its connection pool
     * and dispatcher; all access goes through the synchronized getClient.
     */
    private static OkHttpClient mClient;

    private static synchronized OkHttpClient getClient() {
        // The null check runs under the class lock, so two threads calling at once cannot both
        // build a client; the interceptor is added as an application interceptor, which OkHttp
        // runs once per call on the final response.
        if(mClient == null) {
            mClient = new OkHttpClient.Builder()
                    .addInterceptor(new CustomResponseInterceptor())
                    .build();
        }
        return mClient;
    }

    /**
     * Enqueues the request with its own callback. attempts is how many times in all the call is
     * tried when the connection cannot be made (then the server never got it, so a post is not
     * sent twice).
     */
    public static void newCall(SMRequest request, int attempts) {
        // The RetryCallback wraps the request's own callback: with attempts 3, two connection
        // failures are retried and the third is handed to that callback, while attempts of 1 or
        // less means no retry at all.
        getClient().newCall(request.getOkHttpRequest()).enqueue(new RetryCallback(request.getOkHttpCallback(), attempts));
    }

    /**
     * The client of the screens' multipart uploads: the shared client, which checks certificates
     * and host names as the platform does.
     */
    public static OkHttpClient getUploadOkHttpClient() {
        // Returns the same instance newCall uses, so uploads share its pool and also pass through
        // CustomResponseInterceptor.
        return getClient();
    }

    /**
     * Sits between OkHttp and the request's callback; one instance is reused across every retry of
     * a call, so mAttemptsLeft counts down over all of them.
     */
    private static class RetryCallback implements Callback {
        private final Callback mCallback;
        /**
         * Tries still allowed, the one in flight included; decremented on each failure before
         * deciding.
         */
        private int mAttemptsLeft;

        RetryCallback(Callback callback, int attempts) {
            mCallback = callback;
            mAttemptsLeft = attempts;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Decrementing first makes the count mean total tries: with 2, the first failure
            // leaves 1 and retries, the second leaves 0 and reports.
            mAttemptsLeft--;
            // Only ConnectException is retried; any other IOException, or a call that has been
            // canceled, goes straight to the wrapped callback.
            if(e instanceof ConnectException && mAttemptsLeft > 0 && !call.isCanceled()) {
                // An OkHttp Call can be executed only once, so the retry enqueues a fresh clone
                // with the same request and this same callback.
                call.clone().enqueue(this);
            } else {
                mCallback.onFailure(call, e);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Any response is forwarded as is, HTTP error statuses included; retries happen only
            // in onFailure.
            mCallback.onResponse(call, response);
        }
    }

    // ---- UserController ----

    public static SMRequest createLoginRequest(User user, SMResponse<LoginResponse> listener) {
        // Like every create method below, this only builds the request object; newCall is the
        // method here that enqueues it. The listener is typed for LoginResponse.
        return new LoginRequest(user, listener);
    }

    public static SMRequest createHomeRequest(User user, SMResponse<HomeResponse> listener) {
        // Carries just the user; the listener expects a HomeResponse.
        return new HomeRequest(user, listener);
    }

    public static SMRequest createConfigRequest(User user, SMResponse<ConfigResponse> listener) {
        // Same user-only shape as the home request, typed for ConfigResponse.
        return new ConfigRequest(user, listener);
    }

    public static SMRequest createBancosRequest(User user, SMResponse<BancosResponse> listener) {
        // User-only request typed for BancosResponse; no filter argument is passed.
        return new BancosRequest(user, listener);
    }

    public static SMRequest createCajaUsuariosRequest(User user, SMResponse<CajaUsuariosResponse> listener) {
        // User-only request typed for CajaUsuariosResponse.
        return new CajaUsuariosRequest(user, listener);
    }

    public static SMRequest createNotificacionesRequest(User user, String leido, String start, String count, SMResponse<NotificacionesResponse> listener) {
        // leido, start and count are passed as Strings in that order after the user, so paging
        // values must be turned into text by the caller.
        return new NotificacionesRequest(user, leido, start, count, listener);
    }

    public static SMRequest createNotificacionLeidaRequest(User user, String id, SMResponse<NotificacionLeidaResponse> listener) {
        // Takes the single notification id; the reply type is NotificacionLeidaResponse.
        return new NotificacionLeidaRequest(user, id, listener);
    }

    public static SMRequest createMensajesRecibidosRequest(User user, String leido, SMResponse<MensajesResponse> listener) {
        return new MensajesRecibidosRequest(user, leido, listener);
    }

    public static SMRequest createMensajeLeidoRequest(User user, String id, SMResponse<MensajeLeidoResponse> listener) {
        // Takes one message id; typed for MensajeLeidoResponse.
        return new MensajeLeidoRequest(user, id, listener);
    }

    public static SMRequest createMensajesEnviadosRequest(User user, String leido, SMResponse<MensajesResponse> listener) {
        // Same arguments and reply type as createMensajesRecibidosRequest, built as a
        // MensajesEnviadosRequest instead.
        return new MensajesEnviadosRequest(user, leido, listener);
    }

    public static SMRequest createMensajesTodosRequest(User user, SMResponse<MensajesResponse> listener) {
        // Unlike the recibidos and enviados variants, takes no leido argument.
        return new MensajesTodosRequest(user, listener);
    }

    public static SMRequest createClienteByCuitRequest(User user, String cuit, SMResponse<ClienteByCuitResponse> listener) {
        // Passes only the cuit besides the user; typed for ClienteByCuitResponse.
        return new ClienteByCuitRequest(user, cuit, listener);
    }

    public static SMRequest createClienteNotasRequest(User user, String cuit, SMResponse<ClienteNotasResponse> listener) {
        // Also keyed by cuit; its ClienteNotasResponse type is the one the six ClienteNota and
        // ClienteNotas factories further down expect too.
        return new ClienteNotasRequest(user, cuit, listener);
    }

    public static SMRequest createUsuarioRequest(User user, SMResponse<UsuarioResponse> listener) {
        // User-only request typed for UsuarioResponse.
        return new UsuarioRequest(user, listener);
    }

    public static SMRequest createUsuarioTokenRequest(User user, UserToken token, SMResponse<UsuarioTokenResponse> listener) {
        // Pairs the user with a UserToken holding user id, int type and token id, the three values
        // UserToken's constructor requires.
        return new UsuarioTokenRequest(user, token, listener);
    }

    public static SMRequest createUsuariosRequest(User user, SMResponse<UsuariosResponse> listener) {
        // Typed for UsuariosResponse, not the UsuarioResponse of createUsuarioRequest.
        return new UsuariosRequest(user, listener);
    }

    public static SMRequest createEnviarMensajeRequest(User user, String puesto, String asunto, String mensaje, SMResponse<EnviarMensajeResponse> listener) {
        // puesto, asunto and mensaje are passed in that order; mixing the three String arguments
        // up would not be caught by the compiler.
        return new EnviarMensajeRequest(user, puesto, asunto, mensaje, listener);
    }

    public static SMRequest createGastosRequest(User user, FilterCompra filter, SMResponse<GastosResponse> listener) {
        // Takes a FilterCompra, the same filter type createComprasRequest uses, but is typed for
        // GastosResponse.
        return new GastosRequest(user, filter, listener);
    }

    public static SMRequest createProductosRequest(User user, String codigo, SMResponse<ProductosResponse> listener) {
        // Passes one codigo String; typed for ProductosResponse.
        return new ProductosRequest(user, codigo, listener);
    }

    public static SMRequest createContactosRequest(User user, String cuit, boolean cajaMovimientos, SMResponse<ContactosResponse> listener) {
        // The boolean cajaMovimientos travels with the cuit; the reply type, ContactosResponse, is
        // shared with createClienteContactosRequest.
        return new ContactosRequest(user, cuit, cajaMovimientos, listener);
    }

    public static SMRequest createClienteContactosRequest(User user, String contacto, SMResponse<ContactosResponse> listener) {
        // Takes a contacto String instead of a cuit but expects the same ContactosResponse as
        // createContactosRequest.
        return new ClienteContactosRequest(user, contacto, listener);
    }

    public static SMRequest createSendEmailRequest(User user, String pedidoId, String emails, SMResponse<PedidoSendEmailResponse> listener) {
        // emails is a single String rather than a list; typed for PedidoSendEmailResponse, which
        // createReciboSendEmailRequest shares.
        return new PedidoSendEmailRequest(user, pedidoId, emails, listener);
    }

    public static SMRequest createReciboSendEmailRequest(User user, String reciboId, String emails, String numero, SMResponse<PedidoSendEmailResponse> listener) {
        // Adds a numero after emails compared with the pedido version; argument order is reciboId,
        // emails, numero.
        return new ReciboSendEmailRequest(user, reciboId, emails, numero, listener);
    }

    public static SMRequest createCajasPermisosRequest(User user, SMResponse<CajasPermisosResponse> listener) {
        // User-only request typed for CajasPermisosResponse.
        return new CajasPermisosRequest(user, listener);
    }

    public static SMRequest createImportacionesRequest(User user, SMResponse<ImportacionesResponse> listener) {
        // User-only request typed for ImportacionesResponse.
        return new ImportacionesRequest(user, listener);
    }

    public static SMRequest createCatalogoRequest(User user, String categoriaId, String codigo, SMResponse<CatalogoResponse> listener) {
        // categoriaId comes before codigo; both are Strings, so swapping them still compiles.
        return new CatalogoRequest(user, categoriaId, codigo, listener);
    }

    public static SMRequest createTransporteNuevoRequest(User user, Transportista transportista, SMResponse<TransporteNuevoResponse> listener) {
        // Passes the whole Transportista object; the nuevo, modificar and eliminar factories all
        // take this same argument shape and differ only in the request class and reply type.
        return new TransporteNuevoRequest(user, transportista, listener);
    }

    public static SMRequest createTransporteModificarRequest(User user, Transportista transportista, SMResponse<TransporteModificarResponse> listener) {
        // Same arguments as the nuevo request, built as TransporteModificarRequest and typed for
        // TransporteModificarResponse.
        return new TransporteModificarRequest(user, transportista, listener);
    }

    public static SMRequest createTransporteEliminarRequest(User user, Transportista transportista, SMResponse<TransporteEliminarResponse> listener) {
        // Also takes the full Transportista, not only its id.
        return new TransporteEliminarRequest(user, transportista, listener);
    }

    public static SMRequest createNotificacionesTodoLeidoRequest(User user, SMResponse<NotificacionesTodoLeidoResponse> listener) {
        // User-only request typed for NotificacionesTodoLeidoResponse; no ids are passed.
        return new NotificacionesTodoLeidoRequest(user, listener);
    }

    public static SMRequest createNotificacionesEliminarViejas(User user, SMResponse<NotificacionesEliminarViejasResponse> listener) {
        // User-only request typed for NotificacionesEliminarViejasResponse.
        return new NotificacionesEliminarViejasRequest(user, listener);
    }


    // ---- OrderController ----

    public static SMRequest createPedidosRequest(User user, String start, String count, String cuit, String fechaDesde, String fechaHasta, String estado, SMResponse<PedidosResponse> listener) {
        // Paging and filter values all go as Strings in the order start, count, cuit, fechaDesde,
        // fechaHasta, estado; unlike createPedidosFilterRequest, start and count are not ints
        // here.
        return new PedidosRequest(user, start, count, cuit, fechaDesde, fechaHasta, estado, listener);
    }

    public static SMRequest createPedidosFilterRequest(User user, Filter filter, int start, int count, SMResponse<PedidosResponse> listener) {
        // Takes a Filter object plus int start and count; shares PedidosResponse with
        // createPedidosRequest and createEntregasRequest.
        return new PedidosFilterRequest(user, filter, start, count, listener);
    }

    public static SMRequest createEntregasRequest(User user, String cuit, String estado, String start, String count, SMResponse<PedidosResponse> listener) {
        // Argument order here is cuit, estado, start, count, which differs from
        // createPedidosRequest where start and count come first.
        return new EntregasRequest(user, cuit, estado, start, count, listener);
    }

    public static SMRequest createPedidoDetalleRequest(User user, String pedidoId, SMResponse<PedidoDetalleResponse> listener) {
        // Takes one pedidoId String; typed for PedidoDetalleResponse.
        return new PedidoDetalleRequest(user, pedidoId, listener);
    }

    public static SMRequest createPedidosPagosPendientesRequest(User user, String cuit, SMResponse<PedidosPagosPendientesResponse> listener) {
        // Keyed by cuit; typed for PedidosPagosPendientesResponse.
        return new PedidosPagosPendientesRequest(user, cuit, listener);
    }

    public static SMRequest createUpdatePedidoRequest(User user, String pedidoId, String atributo, String valor, SMResponse<UpdatePedidoResponse> listener) {
        // Passes one atributo and its valor for the given pedidoId; both are free Strings, so
        // nothing in this method limits which atributo is named.
        return new UpdatePedidoRequest(user, pedidoId, atributo, valor, listener);
    }

    public static SMRequest createPedidoStockRequest(User user, String pedidoId, SMResponse<PedidoStockResponse> listener) {
        // Keyed by pedidoId; the reply type PedidoStockResponse is separate from the product-level
        // StockResponse of createStockRequest.
        return new PedidoStockRequest(user, pedidoId, listener);
    }

    public static SMRequest createPedidoEntregarRequest(User user, String pedidoId, String entregado, List<PedidoProductoEntregar> productos, SMResponse<PedidoEntregarResponse> listener) {
        // Passes entregado as a String and the PedidoProductoEntregar list as given, null or empty
        // included; this method checks neither.
        return new PedidoEntregarRequest(user, pedidoId, entregado, productos, listener);
    }

    public static SMRequest createPedidoNotasModificarRequest(User user, PedidoNotasModificarRequestParams params, SMResponse<PedidoNotasModificarResponse> listener) {
        // Bundles its inputs in a PedidoNotasModificarRequestParams object rather than separate
        // arguments.
        return new PedidoNotasModificarRequest(user, params, listener);
    }

    public static SMRequest createPedidoHtmlRequest(User user, String pedidoId, SMResponse<String> listener) {
        // The listener is typed for a plain String instead of a response class, unlike most
        // requests here; createReciboHtmlRequest has the same shape.
        return new PedidoHtmlRequest(user, pedidoId, listener);
    }

    public static SMRequest createPedidoPdfRequest(User user, String pedidoId, SMResponse<byte[]> listener) {
        // The listener expects raw bytes (byte[]), as do createReciboPdfRequest and
        // createChequeRechazadoPdfRequest.
        return new PedidoPdfRequest(user, pedidoId, listener);
    }

    public static SMRequest createProductoEdicionRequest(User user, String pedidoId, Producto producto, SMResponse<ProductoNuevoResponse> listener) {
        // Takes the pedidoId and a Producto; the reply type is ProductoNuevoResponse even though
        // the request class is ProductoEdicionRequest.
        return new ProductoEdicionRequest(user, pedidoId, producto, listener);
    }

    public static SMRequest createProductoEliminarRequest(User user, String pedidoId, String codigoUnico, SMResponse<ProductoEliminarResponse> listener) {
        // Identifies the line by pedidoId and codigoUnico, in that order.
        return new ProductoEliminarRequest(user, pedidoId, codigoUnico, listener);
    }

    public static SMRequest createProductoSemaforoRequest(User user, Producto producto, SMResponse<SemaforoResponse> listener) {
        // Takes only a Producto, with no pedidoId; typed for SemaforoResponse.
        return new ProductoSemaforoRequest(user, producto, listener);
    }

    public static SMRequest createClientesRequest(User user, boolean vendedor, String busqueda, FilterCliente filter, SMResponse<ClientesResponse> listener) {
        // The boolean vendedor, the busqueda text and the FilterCliente go in that order; this
        // boolean is separate from the int vendedor field of User.
        return new ClientesRequest(user, vendedor, busqueda, filter, listener);
    }

    public static SMRequest createClienteEstadoEntregaRequest(User user, String cuit, String pedidoId, SMResponse<ClienteEstadoEntregaResponse> listener) {
        // Takes cuit before pedidoId; both are Strings, so the compiler won't catch them swapped.
        return new ClienteEstadoEntregaRequest(user, cuit, pedidoId, listener);
    }

    public static SMRequest createClienteNotaAgregarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        // The six ClienteNota and ClienteNotas factories take the same (user, Nota, listener)
        // arguments and all expect ClienteNotasResponse; only the request class chosen differs.
        return new ClienteNotaAgregarRequest(user, nota, listener);
    }

    public static SMRequest createClienteNotaModificarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        // Same shape as createClienteNotaAgregarRequest, building ClienteNotaModificarRequest.
        return new ClienteNotaModificarRequest(user, nota, listener);
    }

    public static SMRequest createClienteNotaEliminarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        // Passes the whole Nota even for removal.
        return new ClienteNotaEliminarRequest(user, nota, listener);
    }

    public static SMRequest createClienteNotasAgregarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        // Builds the plural ClienteNotas class; picking the wrong factory of the pair compiles and
        // type-checks the same.
        return new ClienteNotasAgregarRequest(user, nota, listener);
    }

    public static SMRequest createClienteNotasModificarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        // Plural counterpart of createClienteNotaModificarRequest.
        return new ClienteNotasModificarRequest(user, nota, listener);
    }

    public static SMRequest createClienteNotasEliminarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        // Plural counterpart of createClienteNotaEliminarRequest.
        return new ClienteNotasEliminarRequest(user, nota, listener);
    }

    public static SMRequest createPedidoNotaAgregarRequest(User user, String pedidoId, String nota, SMResponse<PedidoNotaAgregarResponse> listener) {
        // Takes the pedidoId and the nota as a String, unlike the cliente note requests that take
        // a Nota.
        return new PedidoNotaAgregarRequest(user, pedidoId, nota, listener);
    }

    public static SMRequest createPedidoNotaModificarRequest(User user, String notaId, String nota, SMResponse<PedidoNotaModificarResponse> listener) {
        // Keyed by notaId rather than pedidoId, followed by the nota String.
        return new PedidoNotaModificarRequest(user, notaId, nota, listener);
    }

    public static SMRequest createPedidoNotaEliminarRequest(User user, String notaId, SMResponse<PedidoNotaEliminarResponse> listener) {
        // Needs only the notaId.
        return new PedidoNotaEliminarRequest(user, notaId, listener);
    }

    public static SMRequest createRemitosAllRequest(User user, SMResponse<RemitosResponse> listener) {
        // User-only request; shares RemitosResponse with the remitos, pedido recibos and filtered
        // remitos requests.
        return new RemitosAllRequest(user, listener);
    }

    public static SMRequest createStockRequest(User user, String codigoUnico, SMResponse<StockResponse> listener) {
        // Keyed by a single codigoUnico; typed for StockResponse.
        return new StockRequest(user, codigoUnico, listener);
    }

    public static SMRequest createStockCuadroRequest(User user, String listado, SMResponse<StockCuadroResponse> listener) {
        // listado is passed through as a String; typed for StockCuadroResponse.
        return new StockCuadroRequest(user, listado, listener);
    }

    public static SMRequest createStockGeneralRequest(User user, SMResponse<StockGeneralResponse> listener) {
        // User-only request typed for StockGeneralResponse.
        return new StockGeneralRequest(user, listener);
    }

    public static SMRequest createStockMovimientosRequest(User user, String codigoUnico, SMResponse<StockMovimientosResponse> listener) {
        // Keyed by codigoUnico like createStockRequest, but typed for StockMovimientosResponse.
        return new StockMovimientosRequest(user, codigoUnico, listener);
    }


    // ---- PaymentController ----

    public static SMRequest createCajasRequest(User user, SMResponse<CajasResponse> listener) {
        // User-only request typed for CajasResponse.
        return new CajasRequest(user, listener);
    }

    public static SMRequest createCajaMovimientosRequest(User user, MovimientoFiltro filter, int start, SMResponse<CajaMovimientosResponse> listener) {
        // Takes a MovimientoFiltro and an int start but no count, unlike the other paged requests.
        return new CajaMovimientosRequest(user, filter, start, listener);
    }

    public static SMRequest createCajaIngresoRequest(User user, Pago pago, SMResponse<PedidoPagoResponse> listener) {
        // Takes a Pago; this and the five other Pago-based requests below all expect
        // PedidoPagoResponse.
        return new CajaIngresoRequest(user, pago, listener);
    }

    public static SMRequest createCajaTransferenciaRequest(User user, Pago pago, SMResponse<PedidoPagoResponse> listener) {
        // Same (user, Pago) shape as the ingreso request, built as CajaTransferenciaRequest.
        return new CajaTransferenciaRequest(user, pago, listener);
    }

    public static SMRequest createPagoEfectivoRequest(User user, Pago pago, String tipo, SMResponse<PedidoPagoResponse> listener) {
        // Adds a tipo String after the Pago; no pedidoId.
        return new PagoEfectivoRequest(user, pago, tipo, listener);
    }

    public static SMRequest createPedidoPagoEfectivoRequest(User user, Pago pago, String pedidoId, String tipo, SMResponse<PedidoPagoResponse> listener) {
        // Pedido variant of the efectivo request: pedidoId comes between pago and tipo.
        return new PedidoPagoEfectivoRequest(user, pago, pedidoId, tipo, listener);
    }

    public static SMRequest createPagoChequeRequest(User user, Pago pago, String tipo, SMResponse<PedidoPagoResponse> listener) {
        // Cheque counterpart of createPagoEfectivoRequest with the same argument order.
        return new PagoChequeRequest(user, pago, tipo, listener);
    }

    public static SMRequest createPedidoPagoChequeRequest(User user, Pago pago, String pedidoId, String tipo, SMResponse<PedidoPagoResponse> listener) {
        // Argument order pago, pedidoId, tipo, as in createPedidoPagoEfectivoRequest.
        return new PedidoPagoChequeRequest(user, pago, pedidoId, tipo, listener);
    }

    public static SMRequest createExisteChequeRequest(User user, String serie, String banco, String cuit, String chequeId, SMResponse<ExisteChequeResponse> listener) {
        // Order is serie, banco, cuit, chequeId; all are Strings, so a wrong order still compiles.
        return new ExisteChequeRequest(user, serie, banco, cuit, chequeId, listener);
    }

    public static SMRequest createChequeNotaAgregarRequest(User user, String chequeId, String nota, SMResponse<ChequeNotaAgregarResponse> listener) {
        // Takes chequeId then the nota text; typed for ChequeNotaAgregarResponse.
        return new ChequeNotaAgregarRequest(user, chequeId, nota, listener);
    }

    public static SMRequest createChequeRechazadoPdfRequest(User user, String chequeId, SMResponse<byte[]> listener) {
        // The listener expects raw byte[] content, like the other PDF requests.
        return new ChequeRechazadoPdfRequest(user, chequeId, listener);
    }

    public static SMRequest createChequesRequest(User user, String cuit, String banco, String serie, String estado, String tenedor, String librador, String codigoOperacion, String fechaDesde, String fechaHasta, String montoDesde, String montoHasta, String start, String count, SMResponse<ChequesResponse> listener) {
        // Thirteen String arguments follow the user, in the order cuit, banco, serie, estado,
        // tenedor, librador, codigoOperacion, the fecha range, the monto range, start, count;
        // every one is passed on unchanged.
        return new ChequesRequest(user, cuit, banco, serie, estado, tenedor, librador, codigoOperacion, fechaDesde, fechaHasta, montoDesde, montoHasta, start, count, listener);
    }

    public static SMRequest createChequesNuevosRequest(User user, SMResponse<ChequesNuevosResponse> listener) {
        // User-only request typed for ChequesNuevosResponse.
        return new ChequesNuevosRequest(user, listener);
    }

    public static SMRequest createChequesRechazadosRequest(User user, String vendedor, String busqueda, SMResponse<ChequesRechazadosResponse> listener) {
        // vendedor here is a String, followed by busqueda.
        return new ChequesRechazadosRequest(user, vendedor, busqueda, listener);
    }

    public static SMRequest createChequeEdicionRequest(User user, String chequeId, String banco, String sucursal, String serie, String cuit, String fechaEmision, String fechaCobro, String monto, SMResponse<ChequeEditarResponse> listener) {
        // chequeId comes first, then banco, sucursal, serie, cuit, the two fechas and monto, all
        // as Strings.
        return new ChequeEdicionRequest(user, chequeId, banco, sucursal, serie, cuit, fechaEmision, fechaCobro, monto, listener);
    }

    public static SMRequest createClientePreciosRequest(User user, String cuit, SMResponse<ClientePreciosResponse> listener) {
        // Keyed by cuit; typed for ClientePreciosResponse.
        return new ClientePreciosRequest(user, cuit, listener);
    }

    public static SMRequest createCotizacionDolarRequest(User user, SMResponse<CotizacionDolarResponse> listener) {
        // User-only request typed for CotizacionDolarResponse.
        return new CotizacionDolarRequest(user, listener);
    }

    public static SMRequest createCuitDetonadoRequest(User user, String cuit, SMResponse<CuitDetonadoResponse> listener) {
        // Keyed by cuit; typed for CuitDetonadoResponse.
        return new CuitDetonadoRequest(user, cuit, listener);
    }

    public static SMRequest createSucursalesRequest(User user, String banco, SMResponse<SucursalesResponse> listener) {
        // Takes a banco String; typed for SucursalesResponse.
        return new SucursalesRequest(user, banco, listener);
    }

    public static SMRequest createFacturasRequest(User user, String pedidoId, SMResponse<FacturasResponse> listener) {
        // Keyed by pedidoId; typed for FacturasResponse.
        return new FacturasRequest(user, pedidoId, listener);
    }

    public static SMRequest createRemitosRequest(User user, String pedidoId, SMResponse<RemitosResponse> listener) {
        // Keyed by pedidoId; typed for RemitosResponse.
        return new RemitosRequest(user, pedidoId, listener);
    }

    public static SMRequest createPedidoRecibosRequest(User user, String pedidoId, SMResponse<RemitosResponse> listener) {
        // Builds PedidoRecibosRequest yet is typed for RemitosResponse, the same reply type as the
        // remitos requests.
        return new PedidoRecibosRequest(user, pedidoId, listener);
    }

    public static SMRequest createRemitosFilterRequest(User user, Filter filter, SMResponse<RemitosResponse> listener) {
        // Takes a Filter, the type createPedidosFilterRequest and createRecibosRequest also use,
        // and expects RemitosResponse.
        return new RemitosFilterRequest(user, filter, listener);
    }

    public static SMRequest createCompraExisteRequest(User user, String cuit, String puntoVenta, String tipoComprobante, String numero, SMResponse<ExisteCompraResponse> listener) {
        // Order is cuit, puntoVenta, tipoComprobante, numero; typed for ExisteCompraResponse.
        return new CompraExisteRequest(user, cuit, puntoVenta, tipoComprobante, numero, listener);
    }

    public static SMRequest createComprasRequest(User user, FilterCompra filter, SMResponse<ComprasResponse> listener) {
        // Takes the same FilterCompra type as createGastosRequest; typed for ComprasResponse.
        return new ComprasRequest(user, filter, listener);
    }

    public static SMRequest createRecibosRequest(User user, Filter filter, SMResponse<RecibosResponse> listener) {
        // Takes a Filter; typed for RecibosResponse.
        return new RecibosRequest(user, filter, listener);
    }

    public static SMRequest createReciboDetalleRequest(User user, String numero, SMResponse<ReciboDetalleResponse> listener) {
        // Keyed by numero, not by an id; typed for ReciboDetalleResponse.
        return new ReciboDetalleRequest(user, numero, listener);
    }

    public static SMRequest createReciboNuevoRequest(User user, Recibo recibo, SMResponse<ReciboNuevoResponse> listener) {
        // Passes a whole Recibo; createReciboModificarRequest takes the same argument.
        return new ReciboNuevoRequest(user, recibo, listener);
    }

    public static SMRequest createReciboModificarRequest(User user, Recibo recibo, SMResponse<ReciboModificarResponse> listener) {
        // Same Recibo argument as the nuevo request, typed for ReciboModificarResponse.
        return new ReciboModificarRequest(user, recibo, listener);
    }

    public static SMRequest createReciboProximoRequest(User user, SMResponse<ReciboProximoResponse> listener) {
        // User-only request typed for ReciboProximoResponse.
        return new ReciboProximoRequest(user, listener);
    }

    public static SMRequest createReciboPdfRequest(User user, String reciboId, SMResponse<byte[]> listener) {
        // Keyed by reciboId; the listener expects byte[].
        return new ReciboPdfRequest(user, reciboId, listener);
    }

    public static SMRequest createReciboHtmlRequest(User user, String reciboId, SMResponse<String> listener) {
        // Keyed by reciboId; the listener expects a plain String, as in createPedidoHtmlRequest.
        return new ReciboHtmlRequest(user, reciboId, listener);
    }
}
