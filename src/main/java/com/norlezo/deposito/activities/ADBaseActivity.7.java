package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.DeliveryAdapter;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.StockCuadroResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PendingDeliveryListener;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.MessageType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.DeliveryCount;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.CustomResponseInterceptor;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ADBaseActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener {

    public boolean shoulSearchNotifications;
    public static TextView mTxtBadgeNotifications;
    public static TextView mTxtBadgeMessages;
    public FrameLayout mFrameWait;
    private PendingDeliveryListener mListener;
    public boolean mStopUserInteractions;
    private ProgressDialog mProgress;
    private TextView mTxtDevelopmentAlert;
    // List
    private List<DeliveryCount> mDeliveryCounts;
    private List<DeliveryCount> mDeliveryCounts2;
    private RecyclerView mRecyclerView2;
    private DeliveryAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Queries a check by id only, with empty deposit, box and entry values.
     */
    public void getCheque(final String check_id) {
        final String dep = Constantes.EMPTY;
        final String caja = Constantes.EMPTY;
        final String ingreso = Constantes.EMPTY;

        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(), dep, caja, ingreso, check_id, new
                SMResponse<ExisteChequeResponse>() {

                    @Override
                    public void onSuccess(final ExisteChequeResponse response, int index) {
                        runOnUiThread(() -> {
                            if (response != null) {
                                // The first error entry decides whether the session must be
                                // renewed. A check is opened only when its id is positive.
                                if (response.getError() != null && checkErrors(response.getError()[0])) {
                                    reLogin();
                                } else if (response.getCheque() != null && response.getCheque().getId() > 0) {
                                    goToCheckDetails(response.getCheque());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int index) {
                        // A network failure offers a retry that repeats the same lookup.
                        runOnUiThread(() -> DialogHelper.reintentar(ADBaseActivity.this, view -> getCheque(check_id)));
                    }
                });
    }

    private void goToCheckDetails(Cheque cheque) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CHEQUE", cheque);
        IntentHelper.goToChequeDetalleWithParams(this, bundle);
    }

    public void showRecycler(final List<DeliveryCount> delCountList, RecyclerView recycler, final Activity activity, String screenName) {
        recycler.setHasFixedSize(true);
        mDeliveryCounts = delCountList;
        mRecyclerView = recycler;
        final String current_adapter = screenName;
        StaggeredGridLayoutManager layoutManager;
        boolean isTablet = ResourcesHelper.isTablet(getApplicationContext());
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isEntregas = activity instanceof ADEntregasActivity;
        // On a tablet in landscape the deliveries screen gets one column. Every other case gets
        // two.
        if (isTablet && isLandscape) {
            layoutManager = new StaggeredGridLayoutManager(1, LinearLayoutManager.VERTICAL);
            if (!isEntregas) {
                layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            }
        } else {
            layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            if (!isEntregas) {
                layoutManager = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
            }
        }
        recycler.setLayoutManager(layoutManager);
        mAdapter = new DeliveryAdapter(delCountList, current_adapter, activity);
        recycler.setAdapter(mAdapter);
        Log.e("ERROR", "Delivery Count :" + delCountList.size());
        // Tapping a count rebuilds this grid with the tapped description as its screen name. It
        // resets the second grid, if one was ever shown, with an empty name, then opens the
        // matching order list.
        mAdapter.mCallBack = (count, view) -> {
            if (count != null) {
                showRecycler(delCountList, recycler, activity, count.getDescripcion());
                if (mRecyclerView2 != null) {
                    showRecycler2(mDeliveryCounts2, mRecyclerView2, activity, Constantes.EMPTY);
                }
                showOrderList(count.getDescripcion());
            }
        };
    }

    /**
     * Mirror of showRecycler for a three-column grid. It expects showRecycler to have run first,
     * because the tap handler rebuilds the first grid from mDeliveryCounts and mRecyclerView.
     * mAdapter is shared, so it ends up pointing at whichever grid was built last.
     */
    private void showRecycler2(final List<DeliveryCount> delCountList, RecyclerView recycler, final Activity activity, String screenName) {
        mDeliveryCounts2 = delCountList;
        mRecyclerView2 = recycler;
        mRecyclerView2.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, LinearLayoutManager.VERTICAL);
        mRecyclerView2.setLayoutManager(layoutManager);
        mAdapter = new DeliveryAdapter(delCountList, screenName, activity);
        mRecyclerView2.setAdapter(mAdapter);
        Log.e("ERROR", "Delivery Count :" + delCountList.size());
        mAdapter.mCallBack = (count, view) -> {
            if (count != null) {
                showRecycler2(delCountList, recycler, activity, count.getDescripcion());
                showRecycler(mDeliveryCounts, mRecyclerView, activity, Constantes.EMPTY);
                showOrderList(count.getDescripcion());
            }
        };
    }

    private void goToProfile() {
        closeDrawer();
        IntentHelper.goToProfile(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes every touch, so no view receives input while
        // mStopUserInteractions is set.
        if (mStopUserInteractions) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps an API status to its on-screen title. Empty input gives null, and any non-empty value
     * not listed falls back to "Entrega Pendiente". Matching is exact and case-sensitive, and
     * "TTE." includes the dot.
     */
    private String statusApiDescrip(String paramStatus) {
        String desc = null;
        if (!StringHelper.isEmpty(paramStatus)) {
            desc = "Entrega Pendiente";
            switch (paramStatus) {
                case "ARMADO":
                    desc = "Armado Pendiente";
                    break;
                case "TTE.":
                    desc = "Entrega en Transporte";
                    break;
                case "REPARTO":
                    desc = "Entrega con Reparto";
                    break;
                case "RETIRO":
                    desc = "Entrega en Deposito";
                    break;
            }
        }
        return desc;
    }

    private void showOrderList(String status) {
        Bundle bundleEntregas = new Bundle();
        String statusDescription = statusApiDescrip(status);
        // Only the deliveries and main screens pass the raw status. The others get just the
        // description.
        if (this instanceof ADEntregasActivity || this instanceof ADMainActivity) {
            bundleEntregas.putString("KEY_ENTREGAS", status);
        }
        bundleEntregas.putString("KEY_ESTADO", statusDescription);
        bundleEntregas.putString("KEY_SCREEN_TITLE", statusDescription);
        if (mListener != null) {
            mListener.showDeliveyList(bundleEntregas);
        }
        // From the main screen, the list opens in the deliveries activity instead of in place.
        if (this instanceof ADMainActivity) {
            IntentHelper.goToEntregas(this, bundleEntregas);
        }
    }

    public Producto getProductoByCodigo(String codigo) {
        List<Producto> productos = OrderController.getInstance().getmProductos();
        // Returns the first product whose code matches exactly. The match is case-sensitive with
        // no trimming. Entries that are null or have an empty code are skipped.
        for (Producto producto : productos) {
            if (producto != null && !StringHelper.isEmpty(producto.getCodigo_producto())) {
                if (producto.getCodigo_producto().compareTo(codigo) == 0) {
                    return producto;
                }
            }
        }
        return null;
    }

    /**
     * Empty input returns null without scanning. Both CUITs are trimmed before comparing, and the
     * first match wins.
     */
    public Cliente getClienteByCuit(String cuit) {

        if (!StringHelper.isEmpty(cuit)) {

            List<Cliente> clientes = OrderController.getInstance().getmClientes();
            if (clientes != null && clientes.size() > 0) {
                for (Cliente cliente : clientes) {
                    if (cliente != null && !StringHelper.isEmpty(cliente.getCuit())) {
                        if (cliente.getCuit().trim().compareTo(cuit.trim()) == 0) {
                            return cliente;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The target must be a public static method taking one String, since it is invoked with a null
     * receiver.
     */
    public void executeMethod(String className, String methodName, String params) {
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(methodName, String.class);
            method.invoke(null, (Object) params);
        } catch (Exception e) {
            // Reflection failures are ignored
        }
    }

    public void checkVersionAppByLogin() {
        // Logs in with an empty User only to obtain the server's version data. The retry dialog
        // repeats the whole check.
        UserController.getInstance().onLogin(new User(), false, new SMResponse<Api>(7200000) {

            @Override
            public void onSuccess(final Api response, int index) {
                if (response != null) {
                    checkIfShouldUpgradeVersion(response);
                }
            }

            @Override
            public void onFailure(IOException e, int index) {
                runOnUiThread(() -> DialogHelper.reintentar(ADBaseActivity.this, view -> checkVersionAppByLogin()));
            }
        });
    }

    /**
     * Decides between no prompt, an optional update and a forced update by comparing the build
     * code 522 with the server's latest and minimum codes. For example, min 520 and latest 530
     * give the optional dialog, min 525 gives the forced one, and latest 522 or lower gives
     * nothing. Both fields must hold integers, or parseInt throws NumberFormatException.
     */
    public void checkIfShouldUpgradeVersion(final Api response) {
        if (!StringHelper.isEmpty(response.getApp_latest()) && !StringHelper.isEmpty(response.getApp_min())) {
            int versionCodeLast = Integer.parseInt(response.getApp_latest());
            int versionCodeMin = Integer.parseInt(response.getApp_min());
            // Only a response from the live database updates the interceptor's version limits.
            // Other databases still drive the dialogs below.
            if (response.getDatabase().compareToIgnoreCase(Service.DATABASE_LIVE) == 0) {
                CustomResponseInterceptor.lastVersion = versionCodeLast;
                CustomResponseInterceptor.minVersion = versionCodeMin;
            }
            // 522 is the version code of this build
            if (522 >= versionCodeLast) {
                return;
            }
            // The optional prompt's dismiss button does nothing, so the user can keep working. The
            // dialog is stored on AppController so onResume can see that it is already showing.
            if (522 >= versionCodeMin && 522 < versionCodeLast) {
                View.OnClickListener noListener = view -> {
                };
                runOnUiThread(() -> {
                    AppController.getInstance().mAlertVersionDialog =
                            DialogHelper.createUpdateAppConfirmationDialog(ADBaseActivity.this,
                                    getString(R.string.new_version_regular),
                                    getString(R.string.update_confirm_regular_version),
                                    getString(R.string.actualizar),
                                    new DialogHelper.UpdateListener() {

                                        @Override
                                        public void onUpdateClick() {
                                            Intent appDetailIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + getPackageName()));
                                            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(appDetailIntent);
                                            if (AppController.getInstance().mAlertVersionDialog != null) {
                                                AppController.getInstance().mAlertVersionDialog.dismiss();
                                            }
                                        }
                                    }, noListener);
                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                        AppController.getInstance().mAlertVersionDialog.show();
                    }
                });
            } else if (522 < versionCodeMin) {
                View.OnClickListener yesListener = view -> finish();
                runOnUiThread(() -> {
                    AppController.getInstance().mAlertVersionDialog =
                            DialogHelper.createUpdateAppConfirmationDialog(ADBaseActivity.this,
                                    getString(R.string.new_version),
                                    getString(R.string.update_confirm),
                                    getString(R.string.actualizar),
                                    new DialogHelper.UpdateListener() {
                                        @Override
                                        public void onUpdateClick() {
                                            Intent appDetailIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + getPackageName()));
                                            appDetailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(appDetailIntent);
                                            finish();
                                        }
                                    },
                                    view -> {
                                        yesListener.onClick(null);
                                    });
                    if (AppController.getInstance().mAlertVersionDialog != null && !AppController.getInstance().mAlertVersionDialog.isShowing()) {
                        AppController.getInstance().mAlertVersionDialog.show();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setOrientation();

        Handler timer = new Handler();
        // Fires once, ten minutes (600000 ms) after each resume. It re-checks the version and, if
        // enabled, notifications. It skips everything while a version dialog is already on screen.
        timer.postDelayed(() -> {
            if (AppController.getInstance().mAlertVersionDialog != null && AppController.getInstance().mAlertVersionDialog.isShowing()) {
                return;
            }
            // The splash screen does its own version check, so it is left out here.
            if (!(ADBaseActivity.this instanceof ADSplashActivity)) {
                checkVersionAppByLogin();
            }
            if (shoulSearchNotifications) {
                getNotificaciones(false, false, false, MessageType.NotificationType.getValue(), 1);
            }
        }, 600000);

        // The development alert view is looked up only when the stored database is the development
        // one.
        if (!StringHelper.isEmpty(StorageHelper.getInstance().getPreferences("database"))
                && StorageHelper.getInstance().getPreferences("database").compareTo(Service.DATABASE_DEV) == 0
        ) {
            mTxtDevelopmentAlert = findViewById(R.id.developmentRedAlert);
        }
        mFrameWait = findViewById(R.id.frame_wait);
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        // Screens without a drawer layout get no hamburger listener.
        if (mDrawerLayout != null) {
            setHamburgerListener();
        }

        // Menu entry 4 is shown only to a logged-in user with box permissions.
        if (hasBoxPermissions() && UserController.getInstance().isUserLogged()) {
            showHideOptionMenu(4, true);
        }
    }

    @Override
    public void onClick(View view) {
        // An unread message count above zero opens received messages. Badge text that is not a
        // number falls back to the profile. A zero count falls through to notifications when that
        // badge exists, otherwise to the profile.
        if (view.getId() == R.id.imgNavigationAvatar) {
            if (ADBaseActivity.mTxtBadgeMessages != null
                    && ADBaseActivity.mTxtBadgeMessages.getText() != null
                    && !StringHelper.isEmpty(ADBaseActivity.mTxtBadgeMessages.getText().toString())) {
                try {
                    int numberBadgeMessages = Integer.valueOf(ADBaseActivity.mTxtBadgeMessages.getText().toString());
                    if (numberBadgeMessages > 0) {
                        getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue());
                        return;
                    }
                } catch (Exception e) {
                    goToProfile();
                    return;
                }
            }
            if (ADBaseActivity.mTxtBadgeNotifications != null
                    && ADBaseActivity.mTxtBadgeNotifications.getText() != null) {
                try {
                    getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
                } catch (Exception e) {
                    goToProfile();
                }

            } else {
                goToProfile();
            }
        }
    }

    @Override
    public void onPause() {
        // Dismissing the progress dialog here keeps it from outliving the visible activity.
        super.onPause();

        if (mProgress != null) mProgress.dismiss();
    }

    /**
     * These helpers accept a null view and then do nothing, so layouts missing a view do not
     * crash. The checkbox helper reports false in that case.
     */
    public void setTextIfExist(TextView paramTxtView, String paramText) {
        if (paramTxtView != null) {
            paramTxtView.setText(paramText);
        }
    }

    public void setVisibilityIfExist(View paramView, int paramVisibility) {
        if (paramView != null) {
            paramView.setVisibility(paramVisibility);
        }
    }

    public boolean getCheckedIfExist(CheckBox paramCkbBox) {
        return paramCkbBox != null && paramCkbBox.isChecked();
    }

    public String getDefaultSeller() {
        UserPermission permission = UserController.getInstance().getUserPermission();
        User user = UserController.getInstance().getUser();
        String initialSeller = "TODOS";
        if (user.vendedor == 1 && permission.getPedidos_admin().compareTo("1") != 0 ||
                permission.getAdministracion().compareTo("1") != 0) {
            initialSeller = user.usuario;
        }
        return initialSeller;
    }

    /**
     * An empty or null value deletes the key, so an old value is not left behind.
     */
    public void putOrRemoveStringStorage(String paramKey, String paramValue) {
        if (!StringHelper.isEmpty(paramValue)) {
            StorageHelper.getInstance().putPreferences(paramKey, paramValue);
        } else {
            StorageHelper.getInstance().remove(paramKey);
        }
    }

    /**
     * Any one of the three flags marks the order as uncollectable.
     */
    public boolean isIncobrable(Pedido pedido) {
        boolean incobrable = pedido.getCliente_incobrable() == 1
                || pedido.getPedido_incobrable() == 1
                || pedido.getIncobrable().compareTo("1") == 0;
        return incobrable;
    }

    public void getPedidoDetalle(final String order_id, final String action, final Remito remito) {
        // The progress dialog is hidden on both the success and failure paths before anything else
        // runs.
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), order_id, new SMResponse<PedidoDetalleResponse>() {

            @Override
            public void onSuccess(final PedidoDetalleResponse response, int index) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response.getError() != null && checkErrors(response.getError())) {
                        reLogin();
                    } else if (response != null && response.getPedido() != null) {
                        // The images action goes to the image screen with the delivery photos and
                        // the full response. Every other action goes to showDetails with the same
                        // remito.
                        if (action.compareTo("KEY_ACTION_IMAGES") == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("KEY_ORDER_IMAGES", new ArrayList<>(response.getFotos_entrega()));
                            bundle.putParcelable("KEY_PEDIDO_ID", response.getPedido());
                            bundle.putParcelable("KEY_ORDER_DETAIL", response);
                            IntentHelper.goToPedidoImagen(ADBaseActivity.this, bundle);
                        } else {
                            showDetails(response.getPedido(), action, remito);
                        }
                    } else {
                        // A missing order gets a warning toast instead of navigation.
                        DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int index) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Retry repeats the request with the same order, action and remito.
                    DialogHelper.reintentar(ADBaseActivity.this, view -> getPedidoDetalle(order_id, action, remito));
                });
            }
        });
    }

    /**
     * Expects a date in yyyy-MM-dd form. If parsing fails, the calendar keeps its previous time
     * and the error is only logged.
     */
    public void setCalendarTime(final Calendar paramCalendar, final String paramDate) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            paramCalendar.setTime(simpleDateFormat.parse(paramDate));
        } catch (final Exception e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    /**
     * True when the user is the order's seller or creator, compared trimmed and
     * case-insensitively, or holds the superuser or pedidos_admin permission.
     */
    public boolean isAdminOrSellerOrder(final Pedido pedido) {

        boolean isAdmin;

        final UserPermission permission = UserController.getInstance().getUserPermission();
        final User user = UserController.getInstance().getUser();
        isAdmin = (!StringHelper.isEmpty(pedido.getVendedor())
                && !StringHelper.isEmpty(user.usuario) && pedido.getVendedor().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || (!StringHelper.isEmpty(pedido.getUsuario_alta())
                && !StringHelper.isEmpty(user.usuario) && pedido.getUsuario_alta().trim().toUpperCase().compareTo(user.usuario.trim().toUpperCase()) == 0)
                || permission.getSuperuser().compareTo("1") == 0
                || permission.getPedidos_admin().compareTo("1") == 0;

        return isAdmin;
    }

    private void goToResumeStock(final String type, final String bundle_key, final Bundle bundle) {
        showProgress();

        OrderController.getInstance().onStockCuadro(UserController.getInstance().getUser(), type, new SMResponse<StockCuadroResponse>() {

            @Override
            public void onSuccess(final StockCuadroResponse response, int index) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (checkErrors(response.getError())) {
                        reLogin();
                    } else {
                        // A null stock list still opens the summary, just without that bundle key.
                        if (response.getStock() != null) {
                            bundle.putParcelableArrayList(bundle_key, new ArrayList<>(response.getStock()));
                        }
                        IntentHelper.goToStockResumen(ADBaseActivity.this, bundle);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int index) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, view -> goToResumeStock(type, bundle_key, bundle));
                });
            }
        });
    }

}
