/*
 * Wraps each server call for orders, deliveries, order notes and documents, clients and their
 * notes, products and stock: every public on... method has SMRestServices build one request from
 * its arguments and the caller's SMResponse, then queues it with newCall, always passing 2 as the
 * second argument, so results arrive only through that callback. Three calls, for clients,
 * products and general stock, put their own SMResponse in between, which stores a usable reply in
 * memory and as Gson JSON in the preferences before passing it on. The constructor reads those
 * three stored values back, so the getters can answer with the last saved data before any call has
 * returned.
 */
package com.norlezo.deposito.model.controller;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlezo.deposito.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.deposito.api.response.ClienteEstadoEntregaResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidoEntregarResponse;
import com.norlezo.deposito.api.response.PedidoNotaAgregarResponse;
import com.norlezo.deposito.api.response.PedidoNotaEliminarResponse;
import com.norlezo.deposito.api.response.PedidoNotaModificarResponse;
import com.norlezo.deposito.api.response.PedidoNotasModificarResponse;
import com.norlezo.deposito.api.response.PedidoStockResponse;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.ProductoEliminarResponse;
import com.norlezo.deposito.api.response.ProductoNuevoResponse;
import com.norlezo.deposito.api.response.ProductosResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.api.response.SemaforoResponse;
import com.norlezo.deposito.api.response.StockCuadroResponse;
import com.norlezo.deposito.api.response.StockGeneralResponse;
import com.norlezo.deposito.api.response.StockMovimientosResponse;
import com.norlezo.deposito.api.response.StockResponse;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.PedidoProductoEntregar;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Orders, deliveries, clients, products and stock. It keeps the clients, products and general
 * stock that the screens read, in memory and in the preferences.
 */
public class OrderController {
    /**
     * These keys are shared by the save methods and loadFromSharedPreference; changing one means
     * data already stored under the old key is no longer read back on startup.
     */
    private final String CLIENTES_KEY = "KEY_CLIENTS";
    private final String PRODUCTOS_KEY = "products";
    private final String STOCK_GENERAL_KEY = "KEY_STOCK_GENERAL";

    /**
     * Created lazily by getInstance and kept for the life of the process, so every screen reads
     * the same cached lists.
     */
    private static OrderController instance;
    /**
     * Null until loaded from the preferences or fetched; holds the reference taken from the last
     * cached reply.
     */
    private List<Cliente> mClientes;
    /**
     * Set only from a non-empty product list, both when loading and when saving, so it is either
     * null or holds at least one product.
     */
    private List<Producto> mProductos;
    /**
     * Kept as the whole reply rather than just its list, matching what is written to the
     * preferences.
     */
    private StockGeneralResponse mStockGeneral;

    /**
     * Loading here means a new instance starts from whatever was last saved rather than from empty
     * fields.
     */
    public OrderController() {
        this.loadFromSharedPreference();
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance and end up with
     * separate caches.
     */
    public synchronized static OrderController getInstance() {
        if(instance == null) {
            instance = new OrderController();
        }
        return instance;
    }

    /**
     * Clear the cached data
     */
    public void clearCacheData() {
        // Only the in-memory fields are cleared; the preferences keep their JSON. Since
        // getInstance keeps returning this same object and does not reload, the getters return
        // null until the next successful onGetClientes, onGetProductos or onStockGeneral.
        this.mClientes = null;
        this.mProductos = null;
        this.mStockGeneral = null;
    }

    // PEDIDOS

    public void onGetPedidos(User user, String start, String count, String cuit, String fechaDesde, String fechaHasta, String estado, final SMResponse<PedidosResponse> response) {
        // Like the other plain calls here, the caller's response is handed straight to the request
        // builder, so the reply and any IOException reach only the caller and nothing is cached.
        SMRestServices.newCall(SMRestServices.createPedidosRequest(user, start, count, cuit, fechaDesde, fechaHasta, estado, response), 2);
    }

    public void onPedidosFilter(User user, Filter filter, int start, int count, final SMResponse<PedidosResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidosFilterRequest(user, filter, start, count, response), 2);
    }

    public void onGetEntregas(User user, String cuit, String estado, String start, String count, final SMResponse<PedidosResponse> response) {
        SMRestServices.newCall(SMRestServices.createEntregasRequest(user, cuit, estado, start, count, response), 2);
    }

    public void onGetPedidoDetalle(User user, String pedidoId, final SMResponse<PedidoDetalleResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoDetalleRequest(user, pedidoId, response), 2);
    }

    public void onPedidosPagosPendientes(User user, String cuit, final SMResponse<PedidosPagosPendientesResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidosPagosPendientesRequest(user, cuit, response), 2);
    }

    public void onUpdatePedido(User user, Pedido pedido, String atributo, String valor, final SMResponse<UpdatePedidoResponse> response) {
        // The order is dereferenced here for its id, so a null pedido throws before any request is
        // built; the id is turned into text with String.valueOf, e.g. an id of 42 is sent as "42".
        SMRestServices.newCall(SMRestServices.createUpdatePedidoRequest(user, String.valueOf(pedido.getId()), atributo, valor, response), 2);
    }

    public void onPedidoStock(User user, String pedidoId, final SMResponse<PedidoStockResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoStockRequest(user, pedidoId, response), 2);
    }

    public void onPedidoEntregar(User user, String pedidoId, String entregado, List<PedidoProductoEntregar> productos, final SMResponse<PedidoEntregarResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoEntregarRequest(user, pedidoId, entregado, productos, response), 2);
    }

    public void onPedidoNotasModificar(User user, PedidoNotasModificarRequestParams params, final SMResponse<PedidoNotasModificarResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoNotasModificarRequest(user, params, response), 2);
    }

    public void onPedidoNotaAgregar(User user, String pedidoId, String nota, final SMResponse<PedidoNotaAgregarResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoNotaAgregarRequest(user, pedidoId, nota, response), 2);
    }

    public void onPedidoNotaModificar(User user, String notaId, String nota, final SMResponse<PedidoNotaModificarResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoNotaModificarRequest(user, notaId, nota, response), 2);
    }

    public void onPedidoNotaEliminar(User user, String notaId, final SMResponse<PedidoNotaEliminarResponse> response) {
        SMRestServices.newCall(SMRestServices.createPedidoNotaEliminarRequest(user, notaId, response), 2);
    }

    /**
     * The callback is typed to String, so the caller receives the reply body as text.
     */
    public void onOrderHtml(User user, String pedidoId, final SMResponse<String> response) {
        SMRestServices.newCall(SMRestServices.createPedidoHtmlRequest(user, pedidoId, response), 2);
    }

    /**
     * The callback is typed to byte[], so the caller receives the raw bytes of the reply rather
     * than a parsed object.
     */
    public void onPedidoPdf(User user, String pedidoId, final SMResponse<byte[]> response) {
        SMRestServices.newCall(SMRestServices.createPedidoPdfRequest(user, pedidoId, response), 2);
    }

    // PRODUCTOS DEL PEDIDO

    public void onProductoEditar(User user, String pedidoId, Producto producto, final SMResponse<ProductoNuevoResponse> response) {
        SMRestServices.newCall(SMRestServices.createProductoEdicionRequest(user, pedidoId, producto, response), 2);
    }

    public void onProductoEliminar(User user, String pedidoId, String codigoUnico, final SMResponse<ProductoEliminarResponse> response) {
        SMRestServices.newCall(SMRestServices.createProductoEliminarRequest(user, pedidoId, codigoUnico, response), 2);
    }

    public void onProductoSemaforo(User user, Producto producto, final SMResponse<SemaforoResponse> response) {
        SMRestServices.newCall(SMRestServices.createProductoSemaforoRequest(user, producto, response), 2);
    }

    // CLIENTES

    /**
     * The full list (no search text and no filter) is kept as the clients cache.
     */
    public void onGetClientes(User user, boolean vendedor, final String busqueda, final FilterCliente filter, final SMResponse<ClientesResponse> response) {
        // The caller's response is wrapped so the reply can be cached before the caller sees it.
        SMRestServices.newCall(SMRestServices.createClientesRequest(user, vendedor, busqueda, filter, new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse data, int responseCode) {
                // Only a full, unfiltered list replaces the cache: a search such as "ana" or any
                // non-null filter skips saving, so a partial result never overwrites the stored
                // clients; a null reply or null list is skipped too.
                if(data != null && data.getClientes() != null && StringHelper.isEmpty(busqueda) && filter == null) {
                    // Saving happens before forwarding, so the caller's onSuccess already sees the
                    // new list through getmClientes.
                    saveClientes(data.getClientes());
                }
                // The reply is forwarded whether or not it was cached, including a null one, with
                // the same response code.
                response.onSuccess(data, responseCode);
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                // A failure leaves the in-memory and stored clients as they were.
                response.onFailure(exception, responseCode);
            }
        }), 2);
    }

    public void onGetEstadoCuenta(User user, String cuit, String pedidoId, final SMResponse<ClienteEstadoEntregaResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteEstadoEntregaRequest(user, cuit, pedidoId, response), 2);
    }

    public void onClienteNotaAgregar(User user, Nota nota, final SMResponse<ClienteNotasResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteNotaAgregarRequest(user, nota, response), 2);
    }

    public void onClienteNotaModificar(User user, Nota nota, final SMResponse<ClienteNotasResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteNotaModificarRequest(user, nota, response), 2);
    }

    public void onClienteNotaEliminar(User user, Nota nota, final SMResponse<ClienteNotasResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteNotaEliminarRequest(user, nota, response), 2);
    }

    public void onClienteNotaSeguimientoAgregar(User user, Nota nota, final SMResponse<ClienteNotasResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteNotasAgregarRequest(user, nota, response), 2);
    }

    public void onClienteNotaSeguimientoModificar(User user, Nota nota, final SMResponse<ClienteNotasResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteNotasModificarRequest(user, nota, response), 2);
    }

    public void onClienteNotaSeguimientoEliminar(User user, Nota nota, final SMResponse<ClienteNotasResponse> response) {
        SMRestServices.newCall(SMRestServices.createClienteNotasEliminarRequest(user, nota, response), 2);
    }

    // PRODUCTOS Y STOCK

    public void onGetProductos(User user, final SMResponse<ProductosResponse> response) {
        SMRestServices.newCall(SMRestServices.createProductosRequest(user, null, new SMResponse<ProductosResponse>() {
            @Override
            public void onSuccess(ProductosResponse data, int responseCode) {
                // An empty or missing product list is not cached, so such a reply cannot erase the
                // stored products; loadFromSharedPreference applies the same non-empty rule.
                if(data != null && data.getProductos() != null && data.getProductos().size() > 0) {
                    saveProductos(data);
                }
                response.onSuccess(data, responseCode);
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                response.onFailure(exception, responseCode);
            }
        }), 2);
    }

    public void onRemitosAll(User user, final SMResponse<RemitosResponse> response) {
        SMRestServices.newCall(SMRestServices.createRemitosAllRequest(user, response), 2);
    }

    public void onStock(User user, String codigoUnico, final SMResponse<StockResponse> response) {
        SMRestServices.newCall(SMRestServices.createStockRequest(user, codigoUnico, response), 2);
    }

    public void onStockCuadro(User user, String listado, final SMResponse<StockCuadroResponse> response) {
        SMRestServices.newCall(SMRestServices.createStockCuadroRequest(user, listado, response), 2);
    }

    public void onStockGeneral(User user, final SMResponse<StockGeneralResponse> response) {
        SMRestServices.newCall(SMRestServices.createStockGeneralRequest(user, new SMResponse<StockGeneralResponse>() {
            @Override
            public void onSuccess(StockGeneralResponse data, int responseCode) {
                // Only null is checked here, unlike products, so any non-null stock_general value
                // replaces the cache even if it holds no entries.
                if(data != null && data.getStock_general() != null) {
                    saveStockGeneral(data);
                }
                // Forwarded after saving so getmStockGeneral already reflects this reply inside
                // the caller's onSuccess.
                response.onSuccess(data, responseCode);
            }

            @Override
            public void onFailure(IOException exception, int responseCode) {
                response.onFailure(exception, responseCode);
            }
        }), 2);
    }

    public void onStockMovimientos(User user, String codigoUnico, final SMResponse<StockMovimientosResponse> response) {
        SMRestServices.newCall(SMRestServices.createStockMovimientosRequest(user, codigoUnico, response), 2);
    }

    // Persistence

    private void saveClientes(List<Cliente> clientes) {
        // Stored as a JSON array of clients, which is why loading needs the TypeToken list type to
        // read it back.
        this.mClientes = clientes;
        StorageHelper.getInstance().putPreferences(CLIENTES_KEY, new Gson().toJson(clientes));
    }

    private void saveProductos(ProductosResponse productos) {
        // Memory keeps only the list, but the preferences get the whole reply, so loading parses a
        // ProductosResponse and then takes its list.
        this.mProductos = productos.getProductos();
        StorageHelper.getInstance().putPreferences(PRODUCTOS_KEY, new Gson().toJson(productos));
    }

    private void saveStockGeneral(StockGeneralResponse stockGeneral) {
        this.mStockGeneral = stockGeneral;
        // Saved whole, so loading parses it straight back as a StockGeneralResponse.
        StorageHelper.getInstance().putPreferences(STOCK_GENERAL_KEY, new Gson().toJson(stockGeneral));
    }

    /**
     * Each of the three reads is independent, so one missing key leaves only its own field null.
     */
    private void loadFromSharedPreference() {
        String clientes = StorageHelper.getInstance().getPreferences(CLIENTES_KEY);
        // The element type of List<Cliente> is erased at run time, so a plain Class would not tell
        // Gson to build Cliente objects; the anonymous TypeToken subclass keeps that type.
        Type listType = new TypeToken<List<Cliente>>(){}.getType();
        // Gson returns null for a null string, so with nothing saved yet mClientes stays null.
        this.mClientes = new Gson().fromJson(clientes, listType);

        String productosSP = StorageHelper.getInstance().getPreferences(PRODUCTOS_KEY);
        ProductosResponse productos = new Gson().fromJson(productosSP, ProductosResponse.class);
        // Same rule as onGetProductos: a stored reply without products leaves mProductos null
        // instead of setting an empty list.
        if(productos != null && productos.getProductos() != null && productos.getProductos().size() > 0) {
            this.mProductos = productos.getProductos();
        }

        String stockGeneral = StorageHelper.getInstance().getPreferences(STOCK_GENERAL_KEY);
        // Null when nothing was stored under this key.
        this.mStockGeneral = new Gson().fromJson(stockGeneral, StockGeneralResponse.class);
    }

    /**
     * These getters return the cached objects themselves, which may be null before any load or
     * fetch and after clearCacheData.
     */
    public List<Cliente> getmClientes() {
        return mClientes;
    }

    public List<Producto> getmProductos() {
        return mProductos;
    }

    public StockGeneralResponse getmStockGeneral() {
        return mStockGeneral;
    }
}
