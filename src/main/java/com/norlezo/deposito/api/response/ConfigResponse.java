/*
 * Holds the per-user configuration reply: the general Config values, the lists that feed filters
 * and spinners, and an error text. Every member is private and read through a getter, with no
 * setter, so the object is only filled when it is deserialized and is then just read. Config is a
 * static nested class, so it can be built without an outer instance.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Caja;
import com.norlezo.deposito.model.entity.Empresa;
import com.norlezo.deposito.model.entity.GenericType;
import com.norlezo.deposito.model.entity.TipoComprobante;
import com.norlezo.deposito.model.entity.TipoStockCuadro;
import com.norlezo.deposito.model.entity.TipoVenta;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.Vendedor;

import java.util.List;

/**
 * Respuesta
 * Configuracion del usuario: listas para filtros y spinners. Se guarda como JSON
 * en preferencias y se vuelve a leer con Gson.
 */
public class ConfigResponse {

    /**
     * A reference left unassigned stays null, so getConfig can return null and callers must check
     * it before reading dolar or the suspension flag.
     */
    private Config config;
    private List<Vendedor> vendedores;
    /**
     * usuarios and usuarios_remitos are separate lists of the same User type.
     */
    private List<User> usuarios;
    private List<User> usuarios_remitos;
    private List<String> pedidos_estados;
    private List<String> cheques_estados;
    private List<Empresa> empresas;
    private List<TipoComprobante> tipo_comprobantes;
    /**
     * Typed as TipoVenta, like compras_usuarios_deposito and recibos_lugares, so these three lists
     * share one element type.
     */
    private List<TipoVenta> compras_usuarios;
    private List<TipoVenta> compras_usuarios_deposito;
    /**
     * gastos_codigos and gastos_tipos share the GenericType element type.
     */
    private List<GenericType> gastos_codigos;
    private List<GenericType> gastos_tipos;
    private List<TipoVenta> recibos_lugares;
    private List<TipoStockCuadro> stock_cuadro_categorias;
    private List<String> tipo_caja_transferencia;
    private List<String> tipo_ingreso_efectivo;
    private List<Caja> cajas;
    private String error;

    public Config getConfig() {
        return config;
    }

    public List<Vendedor> getVendedores() {
        return vendedores;
    }

    public List<User> getUsuarios() {
        return usuarios;
    }

    public List<User> getUsuarios_remitos() {
        return usuarios_remitos;
    }

    public List<String> getPedidos_estados() {
        return pedidos_estados;
    }

    public List<String> getCheques_estados() {
        return cheques_estados;
    }

    public List<Empresa> getEmpresas() {
        return empresas;
    }

    public List<TipoComprobante> getTipo_comprobantes() {
        return tipo_comprobantes;
    }

    public List<TipoVenta> getCompras_usuarios() {
        return compras_usuarios;
    }

    public List<TipoVenta> getCompras_usuarios_deposito() {
        return compras_usuarios_deposito;
    }

    public List<GenericType> getGastos_codigos() {
        return gastos_codigos;
    }

    public List<GenericType> getGastos_tipos() {
        return gastos_tipos;
    }

    public List<TipoVenta> getRecibos_lugares() {
        return recibos_lugares;
    }

    public List<TipoStockCuadro> getStock_cuadro_categorias() {
        return stock_cuadro_categorias;
    }

    public List<String> getTipo_caja_transferencia() {
        return tipo_caja_transferencia;
    }

    public List<String> getTipo_ingreso_efectivo() {
        return tipo_ingreso_efectivo;
    }

    public List<Caja> getCajas() {
        return cajas;
    }

    public String getError() {
        return error;
    }

    /** Valores generales de la configuracion. */
    public static class Config {

        /** Cotizacion del dolar, tal como se muestra. */
        private String dolar;
        /** 1: los precios especiales estan suspendidos. */
        private int precios_especiales_suspendidos;

        /**
         * Returned as the String it was stored as; any arithmetic on the rate needs the caller to
         * parse it first.
         */
        public String getDolar() {
            return dolar;
        }

        /**
         * Reads 0 when never assigned, the int default, which is not the value 1 that the field's
         * comment treats as suspended.
         */
        public int getPrecios_especiales_suspendidos() {
            return precios_especiales_suspendidos;
        }
    }
}
