/*
 * Static entry points that each open one app screen from a calling Activity, usually passing a
 * Bundle of extras. Most calls go to the inherited launchIntent, launchIntentForResult or
 * launchIntentAndFinish helpers. The payment-method and remito screens instead build their Intent
 * here and call startActivityForResult directly. A screen opened for a result answers under a
 * request code, either fixed from Constantes or supplied by the caller (as for every filter
 * screen), and the caller's result handler must compare against that same value. No state is kept
 * between calls, and launchApp alone starts another installed package through the application
 * context instead of an Activity.
 */
package com.norlezo.deposito.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norlezo.deposito.activities.ADCajaActivity;
import com.norlezo.deposito.activities.ADChequeActivity;
import com.norlezo.deposito.activities.ADChequeDetalleActivity;
import com.norlezo.deposito.activities.ADChequeEdicionActivity;
import com.norlezo.deposito.activities.ADChequeNuevoActivity;
import com.norlezo.deposito.activities.ADChequeRechazadoActivity;
import com.norlezo.deposito.activities.ADChequeRechazadoDetalleActivity;
import com.norlezo.deposito.activities.ADClienteDetalleActivity;
import com.norlezo.deposito.activities.ADClienteNotasActivity;
import com.norlezo.deposito.activities.ADClientePrecioEdicionActivity;
import com.norlezo.deposito.activities.ADClientePreciosActivity;
import com.norlezo.deposito.activities.ADClienteTransporteActivity;
import com.norlezo.deposito.activities.ADClienteTransporteAltaActivity;
import com.norlezo.deposito.activities.ADClienteTransporteEdicionActivity;
import com.norlezo.deposito.activities.ADClientesActivity;
import com.norlezo.deposito.activities.ADContactoDetalleActivity;
import com.norlezo.deposito.activities.ADContactosActivity;
import com.norlezo.deposito.activities.ADEntregasActivity;
import com.norlezo.deposito.activities.ADFilterActivity;
import com.norlezo.deposito.activities.ADFilterCajaActivity;
import com.norlezo.deposito.activities.ADFilterChequeActivity;
import com.norlezo.deposito.activities.ADFilterClienteActivity;
import com.norlezo.deposito.activities.ADFilterEntregasActivity;
import com.norlezo.deposito.activities.ADFilterPurchaseActivity;
import com.norlezo.deposito.activities.ADFilterPurchaseNoInvoiceActivity;
import com.norlezo.deposito.activities.ADFilterReciboActivity;
import com.norlezo.deposito.activities.ADFilterRemitoActivity;
import com.norlezo.deposito.activities.ADFullWebViewActivity;
import com.norlezo.deposito.activities.ADImportacionesActivity;
import com.norlezo.deposito.activities.ADInvoiceActivity;
import com.norlezo.deposito.activities.ADInvoiceDetailActivity;
import com.norlezo.deposito.activities.ADInvoiceEditActivity;
import com.norlezo.deposito.activities.ADLoginActivity;
import com.norlezo.deposito.activities.ADMainActivity;
import com.norlezo.deposito.activities.ADMovimientoDetalleActivity;
import com.norlezo.deposito.activities.ADNoInvoiceDetailActivity;
import com.norlezo.deposito.activities.ADNoInvoiceEditActivity;
import com.norlezo.deposito.activities.ADPagoDetalleActivity;
import com.norlezo.deposito.activities.ADPagosPendientesActivity;
import com.norlezo.deposito.activities.ADPaymentActivity;
import com.norlezo.deposito.activities.ADPaymentCashActivity;
import com.norlezo.deposito.activities.ADPaymentCheckActivity;
import com.norlezo.deposito.activities.ADPaymentDepositActivity;
import com.norlezo.deposito.activities.ADPaymentInvoiceActivity;
import com.norlezo.deposito.activities.ADPaymentTransferenceActivity;
import com.norlezo.deposito.activities.ADPaymentWithoutInvoiceActivity;
import com.norlezo.deposito.activities.ADPedidoDetalleActivity;
import com.norlezo.deposito.activities.ADPedidoImagenActivity;
import com.norlezo.deposito.activities.ADPedidosActivity;
import com.norlezo.deposito.activities.ADProductoActivity;
import com.norlezo.deposito.activities.ADProductoDetalleActivity;
import com.norlezo.deposito.activities.ADProductoEdicionActivity;
import com.norlezo.deposito.activities.ADProfileActivity;
import com.norlezo.deposito.activities.ADPurchaseInvoiceActivity;
import com.norlezo.deposito.activities.ADPurchaseNoInvoiceActivity;
import com.norlezo.deposito.activities.ADReciboAltaActivity;
import com.norlezo.deposito.activities.ADReciboDetalleActivity;
import com.norlezo.deposito.activities.ADReciboEdicionActivity;
import com.norlezo.deposito.activities.ADRecibosActivity;
import com.norlezo.deposito.activities.ADRemitoActivity;
import com.norlezo.deposito.activities.ADRemitoDetalleActivity;
import com.norlezo.deposito.activities.ADRemitoEditActivity;
import com.norlezo.deposito.activities.ADRemitosActivity;
import com.norlezo.deposito.activities.ADStockActivity;
import com.norlezo.deposito.activities.ADStockMovimientoActivity;
import com.norlezo.deposito.activities.ADStockMovimientoDetalleActivity;
import com.norlezo.deposito.activities.ADStockResumenActivity;
import com.norlezo.deposito.activities.FilterStockActivity;
import com.norlezo.deposito.activities.FullScreenPDFFromMemoryActivity;
import com.norlezo.deposito.activities.PedidoNotasActivity;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.utils.Constantes;

/**
 * Adds no fields to BaseIntentHelper, so every method here is a stateless static wrapper around
 * the inherited launch helpers or the platform start calls.
 */
public class IntentHelper extends BaseIntentHelper{

    /**
     * Uses launchIntentAndFinish rather than launchIntent. goToLoginAndFinish is the only other
     * method in this class that calls it.
     */
    public static void goToMainAndFinish(Activity activity){
        launchIntentAndFinish(activity, ADMainActivity.class);
    }

    /**
     * The false argument is the flag that goToPayment and goToInvoicesWithParams expose as
     * closeCurrent. Of the hard-coded calls, only goToClienteDetalleAndFinish passes true.
     */
    public static void goToFullWebViewWithParams(Activity activity, Bundle params){
        launchIntent(activity, ADFullWebViewActivity.class, false, params);
    }

    public static void goToLoginAndFinish(Activity activity){
        launchIntentAndFinish(activity, ADLoginActivity.class);
    }

    /**
     * Unlike the other detail screens, the request code comes from the caller. A caller that opens
     * order details from more than one place can give each its own code and tell the results
     * apart.
     */
    public static void goToPedidoDetalleWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADPedidoDetalleActivity.class, parameters, requestCode);
    }

    /**
     * Goes through launchIntent, not launchIntentForResult, so no request code is attached for the
     * caller to match.
     */
    public static void goToPedidoImagen(Activity activity, Bundle params){
        launchIntent(activity, ADPedidoImagenActivity.class,false, params);
    }

    public static void goToPedidoNotas(Activity activity, Bundle params){
        // Results from the notes screen come back under REQUEST_MANAGE_NOTES only. The caller's
        // result handling must match it, and it must differ from other codes that caller handles.
        launchIntentForResult(activity, PedidoNotasActivity.class,  params, Constantes.REQUEST_MANAGE_NOTES);
    }

    /**
     * Same target, flag and extras as goToPagosPendientes, so the two are interchangeable.
     */
    public static void goToPendingPaymentsWithParams(Activity activity, Bundle parameters){
        launchIntent(activity, ADPagosPendientesActivity.class, false, parameters);
    }

    /**
     * Payment detail opens through launchIntent with no request code, whereas cheque detail uses
     * REQUEST_CHEQUE_DETALLE.
     */
    public static void goToPaymentDetailsWithParams(Activity activity, Bundle parameters){
        launchIntent(activity, ADPagoDetalleActivity.class, false, parameters);
    }

    public static void goToReceiptDetailsWithParams(Activity activity, Bundle parameters){
        // Receipt detail, receipt creation (REQUEST_ALTA_RECIBO) and receipt editing
        // (REQUEST_EDICION_RECIBO) use different codes, so one caller can tell the three apart.
        launchIntentForResult(activity, ADReciboDetalleActivity.class, parameters, Constantes.REQUEST_RECIBO_DETALLE);
    }

    public static void goToRemitoDetailsWithParams(Activity activity, Bundle parameters){
        // This method and goToRemitoDetailsWithResult start the same screen with the same code.
        // The caller cannot tell by code which one launched it, so keep the two in step.
        launchIntentForResult(activity, ADRemitoDetalleActivity.class, parameters, Constantes.REQUEST_REMITO_DETALLE);
    }

    public static void goToRemitoDetailsWithResult(Activity activity, Bundle parameters){
        launchIntentForResult(activity, ADRemitoDetalleActivity.class, parameters, Constantes.REQUEST_REMITO_DETALLE);
    }

    public static void goToRemitoEdicion(Activity activity,Bundle parameters){
        // Shares target and code with goToRemitoEdicionWithResult, and the two must stay equal
        // so both paths reach the same result branch.
        launchIntentForResult(activity, ADRemitoEditActivity.class,parameters, Constantes.REQUEST_REMITO_EDIT);
    }

    public static void goToRemitoEdicionWithResult(Activity activity, Bundle params){
        launchIntentForResult(activity, ADRemitoEditActivity.class, params, Constantes.REQUEST_REMITO_EDIT);
    }

    public static void goToInvoiceDetailWithParams(Activity activity, Bundle parameters){
        // Invoice detail, invoice editing and the non-invoice screens each return under their own
        // code. Changing one means updating the matching check in the caller.
        launchIntentForResult(activity, ADInvoiceDetailActivity.class, parameters, Constantes.REQUEST_INVOICE_DETAIL);
    }

    public static void goToNoInvoiceEditWithParams(Activity activity, Bundle params){
        launchIntentForResult(activity, ADNoInvoiceEditActivity.class, params, Constantes.REQUEST_NO_INVOICE_EDIT);
    }

    public static void goToInvoiceEditWithParams(Activity activity, Bundle params){
        launchIntentForResult(activity, ADInvoiceEditActivity.class, params, Constantes.REQUEST_INVOICE_EDIT);
    }

    public static void goToNoInvoiceDetailWithParams(Activity activity, Bundle params){
        launchIntentForResult(activity, ADNoInvoiceDetailActivity.class, params, Constantes.REQUEST_NO_INVOICE_DETAIL);
    }

    /**
     * Opened through launchIntent with the flag false and the caller's extras, like the other list
     * screens.
     */
    public static void goToImportaciones(Activity activity, Bundle params){
        launchIntent(activity, ADImportacionesActivity.class, false, params);
    }

    public static void goToPedidos(Activity activity, Bundle params){
        launchIntent(activity, ADPedidosActivity.class,false, params);
    }

    public static void goToRecibos(Activity activity, Bundle params){
        launchIntent(activity,ADRecibosActivity.class,false, params);
    }

    public static void goToAltaRecibo(Activity activity, Bundle parameters){
        launchIntentForResult(activity, ADReciboAltaActivity.class,parameters, Constantes.REQUEST_ALTA_RECIBO);
    }

    public static void goToReciboEdicion(Activity activity, Bundle parameters){
        launchIntentForResult(activity, ADReciboEdicionActivity.class,parameters, Constantes.REQUEST_EDICION_RECIBO);
    }

    /**
     * Cheque editing answers under REQUEST_EDICION_CHEQUE, and cheque detail under
     * REQUEST_CHEQUE_DETALLE. The separate codes let one handler tell an edit result from a detail
     * result.
     */
    public static void goToChequeEdicionWithParams(Activity activity, Bundle params){
        launchIntentForResult(activity, ADChequeEdicionActivity.class, params, Constantes.REQUEST_EDICION_CHEQUE);
    }

    /**
     * Each filter screen takes its request code from the caller, so one filter can serve several
     * lists, each reading the result under its own code. For example, if a list passes 10 here,
     * its result handler must test for 10.
     */
    public static void goToFilterChequesWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterChequeActivity.class, parameters, requestCode);
    }

    /**
     * Opens the stock list without a request code. Of the stock screens here, only the stock
     * filter is started for a result.
     */
    public static void goToStock(Activity activity, Bundle params){
        launchIntent(activity, ADStockActivity.class, false, params);
    }

    public static void goToPrices(Activity activity, Bundle params){
        launchIntent(activity, ADProductoActivity.class,false, params);
    }

    /**
     * Targets ADStockMovimientoDetalleActivity through launchIntent.
     * goToMovimientoDetalleWithResult opens ADMovimientoDetalleActivity for a result with a
     * caller-given code instead.
     */
    public static void goToStockMovimientoDetalle(Activity activity, Bundle params){
        launchIntent(activity, ADStockMovimientoDetalleActivity.class, false, params);
    }

    public static void goToStockMovimientosWithParams(Activity activity, Bundle params){
        launchIntent(activity, ADStockMovimientoActivity.class, false, params);
    }

    public static void goToEntregas(Activity activity, Bundle params){
        launchIntent(activity, ADEntregasActivity.class, false, params);
    }

    public static void goToCajas(Activity activity, Bundle params){
        launchIntent(activity, ADCajaActivity.class, false, params);
    }

    /**
     * Extras variant; the one-argument overload opens the same screen through the two-argument
     * launchIntent.
     */
    public static void goToChequesNuevos(Activity activity, Bundle params){
        launchIntent(activity, ADChequeNuevoActivity.class, false, params);
    }

    public static void goToClientes(Activity activity, Bundle params){
        launchIntent(activity, ADClientesActivity.class, false, params);
    }

    /**
     * Passes null extras explicitly, while goToContacts opens the same screen with a caller
     * Bundle.
     */
    public static void goToContactos(Activity activity){
        launchIntent(activity, ADContactosActivity.class, false, null);
    }

    /**
     * Contact detail answers under REQUEST_CONTACTO_DETALLE, so the contacts screen can react when
     * the detail closes.
     */
    public static void goToContactoDetalle(Activity activity, Bundle params){
        launchIntentForResult(activity, ADContactoDetalleActivity.class, params, Constantes.REQUEST_CONTACTO_DETALLE);
    }

    /**
     * Same caller-supplied code pattern as goToFilterChequesWithParams. goToFilterGastosWithParams
     * filters the purchase screen that opens without invoices.
     */
    public static void goToFilterComprasWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterPurchaseActivity.class, parameters, requestCode);
    }

    public static void goToFilterGastosWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterPurchaseNoInvoiceActivity.class, parameters, requestCode);
    }

    public static void goToFilterRecibosWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterReciboActivity.class, parameters, requestCode);
    }

    public static void goToFilterRemitosWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterRemitoActivity.class, parameters, requestCode);
    }

    /**
     * Opens the purchase list without a request code, while its filter screen,
     * goToFilterGastosWithParams, returns through a caller code.
     */
    public static void goToPurchaseNoInvoice(Activity activity, Bundle params){
        launchIntent(activity, ADPurchaseNoInvoiceActivity.class, false,params);
    }

    /**
     * Client prices (REQUEST_CLENTE_PRECIOS) and client price editing
     * (REQUEST_CLENTE_PRECIO_EDICION) use different codes, so a handler can route each result
     * separately.
     */
    public static void goToClientePrecios(Activity activity, Bundle params){
        launchIntentForResult(activity, ADClientePreciosActivity.class, params, Constantes.REQUEST_CLENTE_PRECIOS);
    }

    public static void goToClientPriceEditWithParams(Activity activity, Bundle params){
        launchIntentForResult(activity, ADClientePrecioEdicionActivity.class, params, Constantes.REQUEST_CLENTE_PRECIO_EDICION);
    }

    /**
     * Duplicate of goToPendingPaymentsWithParams: same class, flag and extras.
     */
    public static void goToPagosPendientes(Activity activity, Bundle params){
        launchIntent(activity, ADPagosPendientesActivity.class, false, params);
    }

    /**
     * Extras counterpart of goToContactos, which passes null.
     */
    public static void goToContacts(Activity activity, Bundle params){
        launchIntent(activity, ADContactosActivity.class,false, params);
    }

    /**
     * The transport list opens without a result, while adding a transport
     * (REQUEST_CLIENTE_TRANSPORTE_ALTA) and editing one (REQUEST_CLIENTE_TRANSPORTE_EDICION) each
     * return under their own code.
     */
    public static void goToClienteTransporte(Activity activity, Bundle params){
        launchIntent(activity, ADClienteTransporteActivity.class,false,params);
    }

    public static void goToClienteNotas(Activity activity, Bundle params){
        launchIntent(activity, ADClienteNotasActivity.class, false, params);
    }

    /**
     * Kept apart from the edit code so a handler knows whether a transport was created or changed.
     */
    public static void goToClienteTransporteAlta(Activity activity, Bundle params){
        launchIntentForResult(activity, ADClienteTransporteAltaActivity.class, params, Constantes.REQUEST_CLIENTE_TRANSPORTE_ALTA);
    }

    public static void goToClienteTransporteEdicion(Activity activity, Bundle params){
        launchIntentForResult(activity, ADClienteTransporteEdicionActivity.class, params, Constantes.REQUEST_CLIENTE_TRANSPORTE_EDICION);
    }

    /**
     * Extras variant. The one-argument goToProfile reaches the same class through the two-argument
     * launchIntent.
     */
    public static void goToProfile(Activity activity, Bundle params){
        launchIntent(activity, ADProfileActivity.class,false,params);
    }

    public static void goToPedidosWithParams(Activity activity, Bundle parameters){
        launchIntent(activity, ADPedidosActivity.class,false, parameters);
    }

    public static void goToPedidosWithResult(Activity activity, Bundle parameters){
        // goToPedidos and goToPedidosWithParams open this list without waiting for a result. This
        // variant expects one under REQUEST_CLIENTE_PEDIDOS.
        launchIntentForResult(activity, ADPedidosActivity.class, parameters, Constantes.REQUEST_CLIENTE_PEDIDOS);
    }

    public static void goToChequesRechazados(Activity activity, Bundle params){
        launchIntent(activity, ADChequeRechazadoActivity.class, false, params);
    }

    /**
     * Rejected-cheque detail is started through launchIntent, with no code, unlike ordinary cheque
     * detail.
     */
    public static void goToChequeRechazadoDetalleWithParams(Activity activity, Bundle params){
        launchIntent(activity, ADChequeRechazadoDetalleActivity.class, false, params);
    }

    /**
     * Identical call to goToChequesWithParams.
     */
    public static void goToCheques(Activity activity, Bundle params){
        launchIntent(activity, ADChequeActivity.class, false, params);
    }

    /**
     * Overload without extras. It calls the two-argument launchIntent instead of passing null as
     * goToContactos does.
     */
    public static void goToChequesNuevos(Activity activity){
        launchIntent(activity, ADChequeNuevoActivity.class);
    }

    public static void goToChequesWithParams(Activity activity, Bundle parameters){
        launchIntent(activity, ADChequeActivity.class,false, parameters);
    }

    public static void goToPurchaseInvoice(Activity activity, Bundle params){
        launchIntent(activity, ADPurchaseInvoiceActivity.class,false, params);
    }

    public static void goToProductEditWithParams(Activity activity, Bundle params){
        // The caller's result check must use the same code.
        launchIntentForResult(activity, ADProductoEdicionActivity.class, params, Constantes.REQUEST_EDICION_PRODUCTO);
    }

    /**
     * The request code is a parameter, so the caller decides which code the movement detail
     * returns under.
     */
    public static void goToMovimientoDetalleWithResult(Activity activity, Bundle parameters, int movimientoDetalleActivityRequestCode){
        launchIntentForResult(activity, ADMovimientoDetalleActivity.class, parameters, movimientoDetalleActivityRequestCode);
    }

    /**
     * Returns under REQUEST_CHEQUE_DETALLE, distinct from the cheque edit code.
     */
    public static void goToChequeDetalleWithParams(Activity activity, Bundle parameters){
        launchIntentForResult(activity, ADChequeDetalleActivity.class, parameters, Constantes.REQUEST_CHEQUE_DETALLE);
    }

    /**
     * Caller-supplied code, as with the other filter screens.
     */
    public static void goToFilterClientWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterClienteActivity.class, parameters, requestCode);
    }

    public static void goToProfile(Activity activity){
        launchIntent(activity, ADProfileActivity.class);
    }

    /**
     * Same call as goToEntregas. The delivery filter is opened separately through
     * goToFilterEntregasWithParams with a caller code.
     */
    public static void goToEntregasWithParams(Activity activity, Bundle parameters){
        launchIntent(activity, ADEntregasActivity.class, false, parameters);
    }

    public static void goToFilterEntregasWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterEntregasActivity.class, parameters, requestCode);
    }

    /**
     * Generic filter screen, also with a caller-supplied code. It must be distinct from any other
     * code the same caller handles.
     */
    public static void goToFilterWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterActivity.class, parameters, requestCode);
    }

    public static void goToFilterCajaWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, ADFilterCajaActivity.class, parameters, requestCode);
    }

    /**
     * The stock filter class has no AD prefix, but it is started the same way as the other
     * filters.
     */
    public static void goToFilterStockWithParams(Activity activity, Bundle parameters, int requestCode){
        launchIntentForResult(activity, FilterStockActivity.class, parameters, requestCode);
    }

    /**
     * Result-returning variant of goToPayment. The caller chooses the code, unlike the
     * payment-method screens, which all return under REQUEST_PAYMENT.
     */
    public static void goToPaymentWithResult(Activity activity, Bundle params, int requestCode){
        launchIntentForResult(activity, ADPaymentActivity.class, params, requestCode);
    }

    /**
     * closeCurrent is forwarded unchanged as launchIntent's flag.
     */
    public static void goToPayment(Activity activity, boolean closeCurrent, Bundle params){
        launchIntent(activity, ADPaymentActivity.class, closeCurrent, params);
    }

    public static void goToPaymentCash(Activity activity, Bundle params){
        // Built by hand instead of through launchIntentForResult, so the fixed REQUEST_PAYMENT
        // code is set here. Callers pass a non-null Bundle, since putExtras is called without a
        // check.
        Intent intent = new Intent(activity, ADPaymentCashActivity.class);
        intent.putExtras(params);
        // All six payment-method screens (cash, check, deposit, transference, invoice, without
        // invoice) return under REQUEST_PAYMENT. The code alone does not say which one finished.
        activity.startActivityForResult(intent, Constantes.REQUEST_PAYMENT);
    }

    public static void goToPaymentCheck(Activity activity, Bundle params){
        Intent intent = new Intent(activity, ADPaymentCheckActivity.class);
        intent.putExtras(params);
        activity.startActivityForResult(intent, Constantes.REQUEST_PAYMENT);
    }

    public static void goToNewRemito(Activity activity){
        // Opens a new remito with no extras. goToRemito starts the same screen with the same code,
        // so result handling sees REQUEST_REMITO either way.
        activity.startActivityForResult(new Intent(activity,ADRemitoActivity.class), Constantes.REQUEST_REMITO);
    }

    public static void goToRemito(Activity activity, Bundle parameters){
        // Same target and code as goToNewRemito, but the caller's extras are attached.
        Intent intent = new Intent(activity, ADRemitoActivity.class);
        intent.putExtras(parameters);
        activity.startActivityForResult(intent, Constantes.REQUEST_REMITO);
    }

    public static void goToRemitoAll(Activity activity, Bundle parameters){
        Intent intent = new Intent(activity, ADRemitosActivity.class);
        intent.putExtras(parameters);
        // The remitos list uses its own code, distinct from detail, edit and the single remito
        // screen.
        activity.startActivityForResult(intent,Constantes.REQUEST_REMITOS_ALL);
    }

    public static void goToPaymentDeposit(Activity activity, Bundle params){
        Intent intent = new Intent(activity, ADPaymentDepositActivity.class);
        intent.putExtras(params);
        activity.startActivityForResult(intent, Constantes.REQUEST_PAYMENT);
    }

    public static void goToPaymentTransference(Activity activity, Bundle params){
        Intent intent = new Intent(activity, ADPaymentTransferenceActivity.class);
        intent.putExtras(params);
        activity.startActivityForResult(intent, Constantes.REQUEST_PAYMENT);
    }

    public static void goToPaymentInvoive(Activity activity, Bundle params){
        Intent intent = new Intent(activity, ADPaymentInvoiceActivity.class);
        intent.putExtras(params);
        activity.startActivityForResult(intent, Constantes.REQUEST_PAYMENT);
    }

    public static void goToPaymentWithoutInvoive(Activity activity, Bundle params){
        Intent intent = new Intent(activity, ADPaymentWithoutInvoiceActivity.class);
        intent.putExtras(params);
        activity.startActivityForResult(intent, Constantes.REQUEST_PAYMENT);
    }

    /**
     * closeCurrent is passed straight through, as in goToPayment.
     */
    public static void goToInvoicesWithParams(Activity activity, boolean closeCurrent, Bundle params){
        launchIntent(activity, ADInvoiceActivity.class, closeCurrent, params);
    }

    /**
     * Shown without the finishing flag. goToClienteDetalleAndFinish is the variant that passes
     * true.
     */
    public static void goToClienteDetalle(Activity activity, Bundle params){
        launchIntent(activity, ADClienteDetalleActivity.class, false, params);
    }

    /**
     * Differs from goToClienteDetalle only in passing true for the flag that goToPayment names
     * closeCurrent.
     */
    public static void goToClienteDetalleAndFinish(Activity activity, Bundle params){
        launchIntent(activity, ADClienteDetalleActivity.class, true, params);
    }

    /**
     * Product detail is opened through launchIntent. The product edit screen, by contrast, returns
     * under REQUEST_EDICION_PRODUCTO.
     */
    public static void goToPrecioDetalle(Activity activity, Bundle params){
        launchIntent(activity, ADProductoDetalleActivity.class, false, params);
    }

    public static void goToDownloadsFolder(String id, Activity activity){
        // Uses an implicit action string, not an app class, and attaches no extras. If no
        // installed app handles the action, startActivity throws ActivityNotFoundException to the
        // caller.
        Intent i = new Intent("android.intent.action.VIEW_DOWNLOADS");
        activity.startActivity(i);
    }

    public static void goToFullScreenPDFFromMemory(Activity activity, Bundle params){
        // The caller's result check must use the same code.
        launchIntentForResult(activity, FullScreenPDFFromMemoryActivity.class, params, Constantes.REQUEST_FULL_SCREEN_PDF_MEMORY);
    }

    public static void launchApp(String packageName, Bundle extras){
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launchable entry. In that case the method does nothing and reports nothing.
        Intent launchIntent = AppController.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        if(launchIntent != null) {
            // Extras are optional; passing null skips putExtras and starts the app with the
            // default launch Intent.
            if (extras != null) {
                launchIntent.putExtras(extras);
            }
            // Starts from the application context rather than an Activity, so this method needs no
            // calling screen.
            AppController.getInstance().startActivity(launchIntent);
        }
    }

    /**
     * Like the other stock screens except the stock filter, the summary opens with no request
     * code.
     */
    public static void goToStockResumen(Activity activity, Bundle params){
        launchIntent(activity, ADStockResumenActivity.class,false, params);
    }
}
