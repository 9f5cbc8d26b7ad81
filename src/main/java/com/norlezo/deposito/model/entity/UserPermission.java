/*
 * Holds thirteen permission flags of the logged user as Strings, each with a getter and setter,
 * and nothing else: no flag is parsed into a boolean or checked here, and the no-argument
 * constructor leaves all of them null.
 */
package com.norlezo.deposito.model.entity;

/**
 * The permissions of the logged user; every flag is "1" or "0".
 */
public class UserPermission {

    /**
     * Because the flags are text, a check written as "1".equals(getSuperuser()) treats a missing
     * flag as false, while getSuperuser().equals("1") throws a NullPointerException when the flag
     * was never set.
     */
    private String superuser;
    /**
     * No flag implies another here: superuser being "1" changes nothing that getAdministracion or
     * any other getter returns, so any such rule has to be applied by the caller.
     */
    private String administracion;
    private String pedidos_admin;
    private String clientes_admin;
    private String cajas_admin;
    private String pagos_verificar;
    private String cheque_alta;
    private String cheque_modificar;
    private String facturas_abm;
    private String compras_abm;
    private String importaciones_view;
    /**
     * solo_herrajes and solo_telas are independent strings; this class does not stop both from
     * being "1" at once.
     */
    private String solo_herrajes;
    private String solo_telas;

    public UserPermission() {
    }

    public String getSuperuser() {
        return superuser;
    }

    public void setSuperuser(String superuser) {
        this.superuser = superuser;
    }

    public String getAdministracion() {
        return administracion;
    }

    public void setAdministracion(String administracion) {
        this.administracion = administracion;
    }

    public String getPedidos_admin() {
        return pedidos_admin;
    }

    public void setPedidos_admin(String pedidos_admin) {
        this.pedidos_admin = pedidos_admin;
    }

    public String getClientes_admin() {
        return clientes_admin;
    }

    public void setClientes_admin(String clientes_admin) {
        this.clientes_admin = clientes_admin;
    }

    public String getCajas_admin() {
        return cajas_admin;
    }

    public void setCajas_admin(String cajas_admin) {
        this.cajas_admin = cajas_admin;
    }

    public String getPagos_verificar() {
        return pagos_verificar;
    }

    public void setPagos_verificar(String pagos_verificar) {
        this.pagos_verificar = pagos_verificar;
    }

    public String getCheque_alta() {
        return cheque_alta;
    }

    public void setCheque_alta(String cheque_alta) {
        this.cheque_alta = cheque_alta;
    }

    public String getCheque_modificar() {
        return cheque_modificar;
    }

    public void setCheque_modificar(String cheque_modificar) {
        this.cheque_modificar = cheque_modificar;
    }

    public String getFacturas_abm() {
        return facturas_abm;
    }

    public void setFacturas_abm(String facturas_abm) {
        this.facturas_abm = facturas_abm;
    }

    public String getCompras_abm() {
        return compras_abm;
    }

    public void setCompras_abm(String compras_abm) {
        this.compras_abm = compras_abm;
    }

    public String getImportaciones_view() {
        return importaciones_view;
    }

    public void setImportaciones_view(String importaciones_view) {
        this.importaciones_view = importaciones_view;
    }

    public String getSolo_herrajes() {
        return solo_herrajes;
    }

    public void setSolo_herrajes(String solo_herrajes) {
        this.solo_herrajes = solo_herrajes;
    }

    public String getSolo_telas() {
        return solo_telas;
    }

    public void setSolo_telas(String solo_telas) {
        this.solo_telas = solo_telas;
    }

}
