/*
 * Holds the home-screen reply: six int counters for orders and deliveries, six lists of Pedido and
 * an error text. Counters and lists are separate fields, and nothing here ties a counter to the
 * size of a list. An int left unassigned reads 0 and a list left unassigned is null, so code that
 * shows list sizes must check for null first.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Pedido;

import java.util.List;

/**
 * Respuesta
 * Inicio: cantidades de pedidos y entregas, y sus listados.
 */
public class HomeResponse {

    /**
     * A total of its own; no code here adds up entregas_transporte, entregas_reparto and
     * entregas_deposito to produce it.
     */
    private int entregas_pendientes;
    private int pedidos_armado;
    private int pedidos_imprimir;
    private int entregas_transporte;
    private int entregas_reparto;
    private int entregas_deposito;
    /**
     * listado_pedidos_entrega has no counter named like it, and entregas_pendientes has no list
     * named like it.
     */
    private List<Pedido> listado_pedidos_armado;
    private List<Pedido> listado_pedidos_entrega;
    private List<Pedido> listado_pedidos_imprimir;
    private List<Pedido> listado_entregas_deposito;
    private List<Pedido> listado_entregas_transporte;
    private List<Pedido> listado_entregas_reparto;
    private String error;

    public int getEntregas_pendientes() {
        return entregas_pendientes;
    }

    public int getPedidos_armado() {
        return pedidos_armado;
    }

    public int getPedidos_imprimir() {
        return pedidos_imprimir;
    }

    public int getEntregas_transporte() {
        return entregas_transporte;
    }

    public int getEntregas_reparto() {
        return entregas_reparto;
    }

    public int getEntregas_deposito() {
        return entregas_deposito;
    }

    public List<Pedido> getListado_pedidos_armado() {
        return listado_pedidos_armado;
    }

    public List<Pedido> getListado_pedidos_entrega() {
        return listado_pedidos_entrega;
    }

    public List<Pedido> getListado_pedidos_imprimir() {
        return listado_pedidos_imprimir;
    }

    public List<Pedido> getListado_entregas_deposito() {
        return listado_entregas_deposito;
    }

    public List<Pedido> getListado_entregas_transporte() {
        return listado_entregas_transporte;
    }

    public List<Pedido> getListado_entregas_reparto() {
        return listado_entregas_reparto;
    }

    public String getError() {
        return error;
    }
}
