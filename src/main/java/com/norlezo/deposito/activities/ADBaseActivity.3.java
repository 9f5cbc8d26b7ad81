package com.norlezo.deposito.activities;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.BoxAccountResponse;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.api.response.ImportacionesResponse;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.ProductosResponse;
import com.norlezo.deposito.api.response.ReceiptResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.api.response.StockResponse;
import com.norlezo.deposito.api.response.UsuarioResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.MessageType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Base for drawer screens. It routes navigation-drawer picks, recovers an expired session by
 * logging in again, and runs the blocking dialog shown while basic data loads. Each navigation
 * helper shows progress, fetches a list and opens the target screen with that list in a Bundle.
 */
public class ADBaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {



    private String[] mStockResume;
    private String[] mStockResumeKeys;

    public ProgressDialog mLoading;


    public String messagPdBasicData;

    public Boolean mIsStockGeneralReady;
    public Boolean mIsCajasPermisosReady;
    public Boolean mIsClientesReady;
    public Boolean mIsAllProductosReady;
    public Boolean mIsConfigReady;
    public Boolean mIsCajaUsuariosReady;
    public Boolean mIsBancosReady;
    public Boolean mIsCajasReady;
    public Boolean mIsHomeReady;

    public int finishedRequest;

    public int mRequestCount;

    public Boolean isRelogin;

    @Override
    public boolean onNavigationItemSelected(MenuItem item){
        int itemId = item.getItemId();
        Bundle bundle = new Bundle();
        switch (itemId){
            case R.id.nav_cash:
                goToCash();
                break;
            case R.id.nav_cash_payment:
                // Users with box permissions open the boxes screen with an auto-start flag. The
                // break sits inside the if, so only users without those permissions fall through
                // to the plain payment screen.
                if(hasBoxPermissions()){
                    bundle.putString("KEY_AUTO_NEW_CASH_PAYMENT", "KEY_AUTO_NEW_CASH_PAYMENT");
                    IntentHelper.goToCajas(this, bundle);
                    break;
                }
                goToPayment("Pago", "ARS");
                break;
            case R.id.nav_check:
                goToChecks();
                break;
            case R.id.nav_check_payment:
                // Same rule as the cash payment above, with the check-payment flag and type.
                if(hasBoxPermissions()){
                    bundle.putString("KEY_AUTO_NEW_CHECK_PAYMENT", "KEY_AUTO_NEW_CHECK_PAYMENT");
                    IntentHelper.goToCajas(this, bundle);
                    break;
                }
                goToPayment("PagoCheque", "ARS");
                break;
            case R.id.nav_clients:
                goToClients();
                break;
            case R.id.nav_close_session:
                closeSession();
                break;
            case R.id.nav_contacts:
                IntentHelper.goToContactos(this);
                break;
            case R.id.nav_delivery:
                goToEntregas();
                break;
            case R.id.nav_home:
                goToMainAndClean();
                break;
            case R.id.nav_imports:
                goToImports();
                break;
            case R.id.nav_messages:
                getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                break;
            case R.id.nav_new_check:
                IntentHelper.goToChequesNuevos(this, null);
                break;
            case R.id.nav_new_purchase_invoice:
                bundle.putString("KEY_AUTO_NEW_PURCHASE", "KEY_AUTO_NEW_PURCHASE");
                IntentHelper.goToPurchaseInvoice(this, bundle);
                break;
            case R.id.nav_new_purchase_no_invoice:
                bundle.putString("KEY_AUTO_NEW_PURCHASE_NO", "KEY_AUTO_NEW_PURCHASE_NO");
                IntentHelper.goToPurchaseNoInvoice(this, bundle);
                break;
            case R.id.nav_notifications:
                getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                break;
            case R.id.nav_order:
                goToPedidos();
                break;
            case R.id.nav_pending_payments:
                goToPendingPayments();
                break;
            case R.id.nav_prices:
                goToPrices();
                break;
            case R.id.nav_profile:
                IntentHelper.goToProfile(this, null);
                break;
            case R.id.nav_purchase_invoice:
                IntentHelper.goToPurchaseInvoice(this, new Bundle());
                break;
            case R.id.nav_purchase_no_invoice:
                IntentHelper.goToPurchaseNoInvoice(this, new Bundle());
                break;
            case R.id.nav_receipt:
                goToReceipt();
                break;
            case R.id.nav_rejected_check:
                IntentHelper.goToChequesRechazados(this, null);
                break;
            case R.id.nav_remits_all:
                goToRemitosAll();
                break;
            case R.id.nav_stock:
                goToStock();
                break;
            case R.id.nav_stock_resume:
                {
                    Bundle resumeBundle = new Bundle();
                    // The first stock-resume entry and its key are used.
                    goToResumeStock(mStockResume[0], mStockResumeKeys[0], resumeBundle);
                    break;
                }
            default:
                Toast.makeText(getApplicationContext(), "EN DESARROLLO", Toast.LENGTH_LONG).show();
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    private void closeDrawer(){
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
    }

    private void closeSession(){
        // User data is cleared before login is opened, so the login screen starts without the old
        // session.
        UserController.getInstance().clearUserData();
        Intent intent = new Intent(AppController.getInstance(), ADLoginActivity.class);
        // NEW_TASK is needed because the login screen is started from the application context and
        // not from this activity. CLEAR_TOP drops screens above login if it is already in the
        // stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppController.getInstance().startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int itemId = item.getItemId();
        if(itemId != android.R.id.home){
            if(itemId != R.id.action_orientation){
                return super.onOptionsItemSelected(item);
            }
            // Toggle between the two stored orientation values
            changeOrientation((int) StorageHelper.getInstance().getLongPreferences("KEY_SELECTED_ORIENTATION") == 1 ? 2 : 1);
            return true;
        }
        finish();
        return true;
    }

    public boolean checkErrors(String error){
        // Only the two authentication messages count as errors that need a relogin. An empty error
        // never does, and surrounding whitespace is ignored.
        return !StringHelper.isEmpty(error) && (error.trim().contains("Authentication Error") || error.trim().contains("Authentication Timeout")) ;
    }

    public void reLogin(){
        // This is set before the throttle check, so a throttled call still leaves the flag on and
        // the next getUserPermission success takes the session-recovered path.
        isRelogin = true;
        Log.e("ERROR", "Ejecutando reLogin");

        final long mLastReLogin = StorageHelper.getInstance().getLongPreferences("KEY_LAST_RELOGIN");
        // Relogin runs at most once per 5 seconds. For example, if the last attempt was stored at
        // 10000 ms, calls up to 15000 ms do nothing and a call at 15001 ms retries. A stored 0
        // means no earlier attempt.
        if(mLastReLogin == 0 || System.currentTimeMillis()-mLastReLogin > 5000){
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_RELOGIN", System.currentTimeMillis());

            // Silent relogin needs the stored "remember" choice. Without it the user data is
            // cleared and the login screen replaces this one.
            if (StorageHelper.getInstance().getBoolPreferences("remember"))
            {
                User user = UserController.getInstance().getUser();
                UserController.getInstance().onLogin(user, true, new SMResponse<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response, int updated) {
                        // A response that is neither a successful login nor flagged with an error
                        // leaves the app as it is, with no navigation.
                        if (response != null && response.isSuccessfullyLogged()) {
                            onLoginSuccess(response.getApi());
                        } else if (response != null && response.isHasError()) {
                            onFailed();
                        }
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        onFailed();
                    }
                });
            } else {
                onFailed();
            }
        }
    }


    public void onLoginSuccess(Api api){

        String db = StorageHelper.getInstance().getPreferences("database");
        String server = StorageHelper.getInstance().getPreferences("API_SERVER");
        String lastDb = StorageHelper.getInstance().getPreferences("LAST_DATABASE");
        String lastServer = StorageHelper.getInstance().getPreferences("LAST_API_SERVER");
        String lastUser = StorageHelper.getInstance().getPreferences("LAST_USER_LOGIN");
        String user = UserController.getInstance().getUser().getUsuario();

        // NOTHING TO DO WITHOUT AN API DATABASE
        if(api != null && !StringHelper.isEmpty(api.getDatabase())){

            // GET API DATA
            String apiDB = api.getDatabase();
            String apiServer = api.getApi_url();

            // COMPARE API WITH USER SELECTED
            if((!StringHelper.isEmpty(apiDB)
                    && !StringHelper.isEmpty(db)
                    && apiDB.compareTo(db) != 0)
                    || (!StringHelper.isEmpty(apiServer)
                    && !StringHelper.isEmpty(server)
                    && !server.contains(apiServer))){

                runOnUiThread(() -> DialogHelper.showTopToast(ADBaseActivity.this, ADBaseActivity.this.getString(R.string.distincts_databases), AlertType.InfoType.getValue()));

            } else {

                // COMPARE LAST SERVER WITH CURRENT SERVER
                if((!StringHelper.isEmpty(lastDb)
                        && !StringHelper.isEmpty(apiDB)
                        && lastDb.compareToIgnoreCase(apiDB) != 0)
                        || (!server.contains(lastServer))
                        || user.compareTo(lastUser) != 0){
                    // These keys are the stored basic-data caches. Removing them forces a reload
                    // from the server instead of reusing another account's data.
                    StorageHelper.getInstance().remove("KEY_CONFIG_PARAMETERS");
                    StorageHelper.getInstance().remove("KEY_CLIENTS");
                    StorageHelper.getInstance().remove("CLIENTES_VENDEDOR_KEY");
                    StorageHelper.getInstance().remove("PRODUCTOS_KEY");
                    StorageHelper.getInstance().remove("KEY_STOCK_GENERAL");
                    StorageHelper.getInstance().remove("HOME_RESPONSE_KEY");
                    StorageHelper.getInstance().remove("BOX_PERMISSIONS_KEY");
                    StorageHelper.getInstance().remove("KEY_CONFIG_BOXES");
                    StorageHelper.getInstance().remove("KEY_CAJA_USUARIOS_PARAMETERS");
                    StorageHelper.getInstance().remove("KEY_BANKS");

                    UserController.getInstance().clearCacheData();
                    OrderController.getInstance().clearCacheData();
                    PaymentController.getInstance().clearCacheData();
                }

                // LAST DATABASE TO COMPARE
                StorageHelper.getInstance().putPreferences("LAST_DATABASE", apiDB);
                StorageHelper.getInstance().putPreferences("LAST_API_SERVER", apiServer);
                StorageHelper.getInstance().putPreferences("LAST_USER_LOGIN", user);

                // LOAD USER PERMISSIONS
                getUserPermission();
            }
        }
    }

    public void getUserPermission(){
        if(mLoading != null){
            runOnUiThread(() -> mLoading.setMessage(ADBaseActivity.this.getString(R.string.aguarde, ADBaseActivity.this.getString(R.string.get_UserPermission_info))));
        }

        User user = UserController.getInstance().getUser();
        UserController.getInstance().onUser(user, new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int updated) {
                // On a normal login the main screen opens with a clean stack. On a relogin the
                // flag is reset, the loading dialog is closed, main is restarted and the user is
                // told the session was recovered.
                if(!isRelogin){
                    runOnUiThread(() -> ((ADBaseActivity) ADBaseActivity.this).goToMainAndClean());
                } else {
                    isRelogin = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mLoading != null){
                                mLoading.dismiss();
                            }
                            IntentHelper.goToMainAndFinish(ADBaseActivity.this);
                            DialogHelper.showTopToast(ADBaseActivity.this, "Sesion Recuperada", AlertType.InfoType.getValue());
                        }
                    });
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {

            }
        });
    }


    public void showLoadingBasicData(){
        runOnUiThread(() -> {
            mLoading = new ProgressDialog(ADBaseActivity.this);

            // SET LOADING NO CANCELABLE
            mLoading.setOnKeyListener((dialog, keyCode, event) -> ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_HOME) || (keyCode == KeyEvent.KEYCODE_BACK))
                    && event.getRepeatCount() == 0);

            mLoading.setTitle(getString(R.string.get_basic_info));
            mLoading.setIndeterminate(true);
            mLoading.setCancelable(false);
            if(mLoading != null){
                mLoading.show();
            }
            mLoading.setMessage(getString(R.string.aguarde_only));
        });
    }

    public void refreshProgressStatusMessage(){

        // The counter restarts at 0 once it reaches the total. The message shows the value before
        // the increment: with mRequestCount 9, the first call shows "(0/9)" and leaves
        // finishedRequest at 1.
        if(finishedRequest >= mRequestCount){
            finishedRequest = 0;
        }

        messagPdBasicData = getString(R.string.aguarde, "Procesando (" + (finishedRequest++) + "/" + mRequestCount + ")");
        if(mLoading != null){
            runOnUiThread(() -> mLoading.setMessage(messagPdBasicData));
        }
    }

    public void hideLoadingBasicData(){
        runOnUiThread(() -> {
            // The dialog closes only after every basic-data loader has set its ready flag. Each
            // loader sets its flag and then calls this method, so the last one to finish closes
            // it.
            if(mLoading != null
                    && mIsCajasReady
                    && mIsCajasPermisosReady
                    && mIsClientesReady
                    && mIsAllProductosReady
                    && mIsConfigReady
                    && mIsStockGeneralReady
                    && mIsCajaUsuariosReady
                    && mIsBancosReady
                    && mIsHomeReady){

                if(mLoading!=null && mLoading.isShowing())mLoading.dismiss();
                finishedRequest = 0;

                hideProgress();
            }
        });

    }


    /**
     * This entry point shows the basic-data dialog and starts with the boxes request in goToMain
     * mode, which navigates to main instead of marking the boxes as ready.
     */
    public void onLoginSuccess(){
        showLoadingBasicData();
        // Try Load Basic Data
        getCajas(true);
    }

    public void onFailed(){
        UserController.getInstance().clearUserData();
        IntentHelper.goToLoginAndFinish(this);
    }


    public void getCajas(boolean goToMain){
        // The boxes are requested for the current user. Success and failure both continue on the
        // UI thread, so the views and dialog can be used directly.
        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<BoxAccountResponse>() {
            @Override
            public void onSuccess(BoxAccountResponse response, int updated) {
                runOnUiThread(() -> {

                    // With goToMain the progress is hidden at once. Otherwise the boxes are marked
                    // ready so hideLoadingBasicData can count them.
                    if(goToMain){
                        hideProgress();
                    } else {
                        mIsCajasReady = true;
                    }

                    // An authentication error triggers relogin before any navigation, and main is
                    // not opened.
                    if(response != null && checkErrors(response.getError())){
                        reLogin();
                        return;
                    }

                    if(goToMain){
                        IntentHelper.goToMainAndFinish(ADBaseActivity.this);
                    } else {
                        hideLoadingBasicData();
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                // Even when the boxes request fails, the app still continues to the main screen
                // after closing the loading dialog.
                runOnUiThread(() -> {
                    if(mLoading!=null && mLoading.isShowing())mLoading.dismiss();
                    IntentHelper.goToMainAndFinish(ADBaseActivity.this);
                });
            }
        });
    }


    // PEDIDOS
    final void goToPedidos(){
        try{
            // The order state is sent as the string "0".
            Integer estado = 0;
            showProgress();

            OrderController.getInstance().onGetPedidos(UserController.getInstance().getUser(),
                    String.valueOf(estado),
                    null,
                    null,
                    null,
                    null,
                    null,
                    new SMResponse<PedidosResponse>() {
                        @Override
                        public void onSuccess(PedidosResponse response, int statusCode) {
                            ADBaseActivity.this.runOnUiThread(() -> {
                                hideProgress();

                                if(response != null){
                                    // An authentication error sends the user into relogin instead
                                    // of the orders screen. A null response leaves the progress
                                    // hidden and opens nothing.
                                    if(checkErrors(response.getError())){
                                        reLogin();
                                        return;
                                    }
                                    Bundle bundle = new Bundle();
                                    // The list is copied into an ArrayList because the Bundle only
                                    // accepts that type for parcelable lists.
                                    bundle.putParcelableArrayList("KEY_ORDERS", new ArrayList<>(response.getPedidos()));
                                    IntentHelper.goToPedidos(ADBaseActivity.this, bundle);
                                }
                            });
                        }

                        @Override
                        public void onFailure(IOException exception, int statusCode) {
                        }
                    });
        } catch (Exception ex) {

        }
    }

    public void goToReceipt(){
        showProgress();

        PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), null,  new SMResponse<ReceiptResponse>() {
            @Override
            public void onSuccess(ReceiptResponse response, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    // A null response only hides progress, and no screen opens.
                    if(response != null){
                        if(checkErrors(response.getError())){
                            reLogin();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_RECEIPTS", new ArrayList<>(response.getReceipts()));
                        IntentHelper.goToReceipts(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
            }
        });
    }

    public void goToImports(){
        showProgress();

        UserController.getInstance().onImportaciones(UserController.getInstance().getUser(), new SMResponse<ImportacionesResponse>() {
            @Override
            public void onSuccess(ImportacionesResponse response, int updated) {
                runOnUiThread(() -> {
                    hideProgress();
                    
                    // A null response only hides progress, and no screen opens.
                    if(response != null){
                        if(checkErrors(response.getError())){
                            reLogin();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_IMPORTACIONES", new ArrayList<>(response.getImportacionesEnCurso()));
                        IntentHelper.goToImports(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
            }
        });
    }








    /**
     * ***************************************** NAVIGATION *****************************************
     */

    private void goToClients(){
        showProgress();

        // A seller flag of 1 asks the server for that seller's clients.
        boolean vendedor = UserController.getInstance().getUser().vendedor == 1;

        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), vendedor, null, null,new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse response, int updated) {
                ADBaseActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    // Only a non-empty authentication error leads to relogin. Other errors fall
                    // through to the list handling below.
                    if(response != null && !StringHelper.isEmpty(response.getError()) && checkErrors(response.getError())){
                        reLogin();
                        return;
                    }
                    if(response != null && response.getClientes() != null){

                        // DROP THE LIST WHEN ITS JSON IS LARGER THAN 350 KB
                        float kb = new Gson().toJson(response.getClientes()).getBytes().length / 1024;
                        float rounded = (float)Math.round(kb*10)/10.0f;
                        if(rounded > 350.0f){
                            response.setClientes(null);
                        }
                        Bundle bundle1 = new Bundle();
                        if(response.getClientes() != null){
                            bundle1.putParcelableArrayList("KEY_CLIENTS", new ArrayList<>(response.getClientes()));
                        } else {
                            // With no list passed, the flag tells the clients screen that the list
                            // was omitted because of its size.
                            bundle1.putString("KEY_CLIENTS_FLAG", "KEY_CLIENTS_FLAG_BIG_SIZE");
                        }

                        IntentHelper.goToClientes(ADBaseActivity.this, bundle1);

                    } else {
                        // A null response or a missing list also opens the clients screen with the
                        // big-size flag instead of data.
                        Bundle bundle = new Bundle();
                        bundle.putString("KEY_CLIENTS_FLAG", "KEY_CLIENTS_FLAG_BIG_SIZE");
                        IntentHelper.goToClientes(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                ADBaseActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    // The retry button runs the whole request again, progress included.
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToClients());
                });
            }
        });
    }

    public void goToRemitosAll(){
        showProgress();

        int vendedor = UserController.getInstance().getUser().vendedor;

        OrderController.getInstance().onRemitosAll(UserController.getInstance().getUser(),
                new SMResponse<RemitosResponse>() {
                    @Override
                    public void onSuccess(RemitosResponse response, int updated) {
                        ADBaseActivity.this.runOnUiThread(() -> {
                            hideProgress();
                            // As for clients, only a recognised authentication error leads to
                            // relogin. Without a list, nothing opens.
                            if(response != null && !StringHelper.isEmpty(response.getError()) && checkErrors(response.getError())){
                                reLogin();
                                return;
                            }
                            if(response != null && response.getRemitos() != null){
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("KEY_REMITOS", new ArrayList<>(response.getRemitos()));
                                IntentHelper.goToRemitoAll(ADBaseActivity.this, bundle);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException exception, int statusCode) {
                        ADBaseActivity.this.runOnUiThread(() -> {
                            hideProgress();
                            // The retry reruns the full fetch.
                            DialogHelper.reintentar(ADBaseActivity.this, view -> goToRemitosAll());
                        });
                    }
                });
    }

    public void goToStock(){
        try{
            showProgress();

            OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>() {
                @Override
                public void onSuccess(StockResponse response, int updated) {
                    ADBaseActivity.this.runOnUiThread(() -> {
                        hideProgress();
                        if(response != null){
                            // An authentication error leads to relogin, and the stock screen is
                            // not opened.
                            if(checkErrors(response.getError())){
                                reLogin();
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_STOCK", new ArrayList<>(response.getStock()));
                            IntentHelper.goToStock(ADBaseActivity.this, bundle);
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int statusCode) {
                    ADBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // The retry dialog reruns this method from the start, so progress
                            // shows again.
                            DialogHelper.reintentar(ADBaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToStock();
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex) {

        }
    }

    public void goToPrices(){
        try{
            showProgress();

            UserController.getInstance().onGetProductos(UserController.getInstance().getUser(), null, new SMResponse<ProductosResponse>() {
                @Override
                public void onSuccess(ProductosResponse response, int updated) {
                    ADBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            if(response != null){
                                // An authentication error leads to relogin, and the price list is
                                // not opened.
                                if(checkErrors(response.getError())){
                                    reLogin();
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                bundle.putParcelableArrayList("KEY_PRICES_GENERAL", new ArrayList<>(response.getProductos()));
                                IntentHelper.goToPrices(ADBaseActivity.this, bundle);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException exception, int statusCode) {
                    ADBaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // The retry dialog reruns this method from the start.
                            DialogHelper.reintentar(ADBaseActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goToPrices();
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception ex) {

        }
    }

}
