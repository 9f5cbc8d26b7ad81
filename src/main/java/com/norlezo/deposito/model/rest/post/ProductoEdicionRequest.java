/*
 * Sends the edited quantity, price, currency and price type of one product line in an order. The
 * constructor stores the user, order id, product and listener. getParams reads every product field
 * into the request parameters alongside the stored hash and database. success parses the reply
 * into a ProductoNuevoResponse for the listener, and failures pass through with their status code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ProductoNuevoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ProductoEdicionRequest extends SMRequest
{
    private User mUser;
    private Producto mProducto;
    private SMResponse<ProductoNuevoResponse> mListener;
    private String mPedidoId;

    public ProductoEdicionRequest(User user, String pedido_id, Producto producto, SMResponse<ProductoNuevoResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mPedidoId = pedido_id;
        mProducto = producto;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PRODUCTO_MODIFICAR;
    }

    @Override
    protected String getJson()
    {
        return null;
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> post = new HashMap<>();

        post.put("usuario", mUser.usuario);
        post.put("sistema", "deposito");
        post.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        post.put("database", StorageHelper.getInstance().getPreferences("database"));
        post.put("pedido_id", mPedidoId);
        // The product fields are read without checks, so a null mProducto throws a
        // NullPointerException while the parameters are built; null field values go into the map
        // as they are.
        post.put("codigo_unico", mProducto.getCodigo_unico());
        post.put("cantidad", mProducto.getCantidad());
        post.put("precio", mProducto.getPrecio());
        // The key sent is moneda, but its value comes from the product's getPrecio_moneda.
        post.put("moneda", mProducto.getPrecio_moneda());
        post.put("tipo_precio", mProducto.getTipo_precio());

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        // A null or empty reply parses to null, and that null still reaches onSuccess.
        ProductoNuevoResponse data = new Gson().fromJson(jsonResponse, ProductoNuevoResponse.class);
        mListener.onSuccess(data, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
