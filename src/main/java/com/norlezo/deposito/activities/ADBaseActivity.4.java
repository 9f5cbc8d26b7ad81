package com.norlezo.deposito.activities;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.navigation.NavigationView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.api.response.EnviarMensajeResponse;
import com.norlezo.deposito.api.response.NotificacionLeidaResponse;
import com.norlezo.deposito.api.response.NotificacionesResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.StockResponse;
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
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.entity.Notificacion;
import com.norlezo.deposito.model.entity.Stock;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.view.PopupMessageDetail;
import com.norlezo.deposito.view.PopupMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ADBaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    /**
     * These are static, so the badge views are shared by every activity. They point to whichever
     * views were assigned last.
     */
    public static TextView mTxtBadgeNotifications;
    public static TextView mTxtBadgeMessages;

    private int mMessageCount;
    private int mNotiCount;
    public int mTotalNotificationCount;
    private PopupMessages mPopupMessage;

    private void goToEntregas() {
        try {
            long timer = StorageHelper.getInstance().getLongPreferences("KEY_LAST_DELIVERY_LIST");
            // Reuse the cached delivery list if it was loaded less than an hour ago
            if (timer > 0 && System.currentTimeMillis() - timer < 1000 * 60 * 60) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_ENTREGAS", "ENTREGA");
                bundle.putString("KEY_ESTADO", "Entrega Pendiente");
                bundle.putString("KEY_SCREEN_TITLE", "Entrega Pendiente");
                IntentHelper.goToEntregas(this, bundle);
            } else {
                showProgress();
                // This requests page "1" with 50 items. The stored timestamp is not written here.
                OrderController.getInstance().onGetEntregas(UserController.getInstance().getUser(), null, null, "1", "50", new SMResponse<PedidosResponse>() {
                    @Override
                    public void onSuccess(PedidosResponse models, int responseCode) {
                        runOnUiThread(() -> {
                            if (models != null) {
                                // An error that checkErrors flags sends the user to log in again
                                // instead of opening the list.
                                if (checkErrors(models.getError())) {
                                    reLogin();
                                } else {
                                    if (models.getPedidos() != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelableArrayList("KEY_ENTREGAS", new ArrayList<>(models.getPedidos()));
                                        if (models.getApi() != null && !StringHelper.isEmpty(models.getApi().getRecord_total())) {
                                            bundle.putString("KEY_ORDERS_TOTAL_COUNT", models.getApi().getRecord_total());
                                        }
                                        bundle.putString("KEY_ENTREGAS", "ENTREGA");
                                        bundle.putString("KEY_ESTADO", "Entrega Pendiente");
                                        bundle.putString("KEY_SCREEN_TITLE", "Entrega Pendiente");
                                        IntentHelper.goToEntregas(ADBaseActivity.this, bundle);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int responseCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // A retry runs the whole method again, including the one-hour cache
                            // check.
                            DialogHelper.reintentar(ADBaseActivity.this, v -> {
                                goToEntregas();
                            });
                        });
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    public void goToStockMovementsByProductCode(String productCode) {
        try {
            showProgress();

            OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>() {
                @Override
                public void onSuccess(StockResponse stockResponse, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (stockResponse != null) {
                            if (checkErrors(stockResponse.getError())) {
                                reLogin();
                            } else {
                                // Every entry whose unique code equals productCode opens a
                                // movements screen, so duplicates open several and no match opens
                                // none.
                                for (Stock stock : stockResponse.getStock()) {
                                    // compareTo == 0 is an exact, case-sensitive match, and
                                    // entries without a code are skipped.
                                    if (!StringHelper.isEmpty(stock.getCodigo_unico()) && stock.getCodigo_unico().compareTo(productCode) == 0) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("KEY_STOCK", stock);
                                        IntentHelper.goToStockMovimientosWithParams(ADBaseActivity.this, bundle);
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADBaseActivity.this, v -> {
                            goToStockMovementsByProductCode(productCode);
                        });
                    });
                }
            });
        } catch (Exception ex) {
        }
    }

    public void goToCash() {
        try {
            showProgress();

            MovimientoFiltro movimientoFiltro = new MovimientoFiltro();

            // Without cached cajas the id defaults to 1. Otherwise the first cached caja is used.
            long cajaIdDefault = 1L;
            CajasResponse cajas = PaymentController.getInstance().getCajas();
            if (cajas != null && cajas.getCajas() != null && cajas.getCajas().size() > 0) {
                cajaIdDefault = cajas.getCajas().get(0).getId();
            }
            // A caja id is filled in only when the filter has none.
            if (StringHelper.isEmpty(movimientoFiltro.getCajaId())) {
                movimientoFiltro.setCajaId(String.valueOf((int) cajaIdDefault));
            }

            PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), movimientoFiltro, 0, new SMResponse<CajaMovimientosResponse>() {
                @Override
                public void onSuccess(CajaMovimientosResponse movimientosResponse, int responseCode) {
                    // An error that checkErrors flags triggers reLogin, and no other handling
                    // follows.
                    if (movimientosResponse != null && checkErrors(movimientosResponse.getError())) {
                        reLogin();
                    } else {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (movimientosResponse != null && movimientosResponse.getMovimientos() != null) {
                                Bundle bundle = new Bundle();
                                // The name comes from the first cached caja, but the id comes from
                                // the first returned movement.
                                bundle.putString("KEY_CASH_NAME", cajas.getCajas().get(0).getNombre());
                                bundle.putInt("KEY_CASH_ID", (int) movimientosResponse.getMovimientos().get(0).getCaja_id());
                                bundle.putParcelableArrayList("KEY_CASH_MOVEMENTS", new ArrayList<>(movimientosResponse.getMovimientos()));
                                IntentHelper.goToCajas(ADBaseActivity.this, bundle);
                            } else {
                                // A missing movement list shows the server error only when there
                                // is one. Otherwise nothing is shown.
                                if (movimientosResponse != null && !StringHelper.isEmpty(movimientosResponse.getError())) {
                                    DialogHelper.showTopToast(ADBaseActivity.this, movimientosResponse.getError(), AlertType.ErrorType.getValue());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(IOException e, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADBaseActivity.this, v -> {
                            goToCash();
                        });
                    });
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * A null list leaves the spinner untouched. A value not in the list makes getPosition return
     * -1.
     */
    public void setSelectionSprinner(Spinner spinner, List<String> lista, String value) {
        if (lista != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lista);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            spinner.setAdapter(dataAdapter);
            if (value != null) {
                spinner.setSelection(dataAdapter.getPosition(value));
            }
        }
    }

    /**
     * Nothing is selected when the adapter is null or the value is empty.
     */
    public void setSelection(ArrayAdapter<String> dataAdapter, Spinner spinner, List<String> lista, String value) {
        if (dataAdapter != null && !StringHelper.isEmpty(value)) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * Here lista is an array resource id, not a list.
     */
    public void setSelectionSprinner(Spinner spinner, int lista, String value) {
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, lista, R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * The caller chooses both the item layout and the dropdown layout.
     */
    public void setSelectionSprinner(Spinner spinner, int lista, String value, int layout, int layout_spinner_dropdown_item) {
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, lista, layout);
        dataAdapter.setDropDownViewResource(layout_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    public void setSelectionSprinnerFilter(Spinner spinner, List<String> lista, String value) {
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.item_spinner_media, lista);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    public void setSelectionSprinnerFilter(Spinner spinner, int lista, String value) {
        ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(this, lista, R.layout.item_spinner_media);
        dataAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    public void setSelectionSprinner(Spinner spinner, List<String> lista, String value, int layout, int layout_spinner_dropdown_item) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, layout, lista);
        dataAdapter.setDropDownViewResource(layout_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        if (value != null) {
            spinner.setSelection(dataAdapter.getPosition(value));
        }
    }

    /**
     * This returns the first matching key in the map's iteration order, or null if none matches. A
     * null value matches an entry holding null.
     */
    public String getKeyByValue(Map<String, String> map, String value) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Values are compared as strings, so "5" matches 5. A null value never matches and yields
     * null.
     */
    public String getKeyByValueInt(Map<String, Integer> map, String value) {
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            if (Objects.equals(value, String.valueOf(entry.getValue()))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The count is stored even when no badge view is attached, and the launcher badge is then left
     * unchanged.
     */
    public void setNotificationBadger(int cantidad) {
        mNotiCount = cantidad;
        if (mTxtBadgeNotifications != null) {
            if (cantidad > 0) {
                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_red_notification));
                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                ShortcutBadger.applyCount(ADBaseActivity.this, mNotiCount);
            } else {
                // Zero keeps the badge visible in gray showing "0", unlike the messages badge,
                // which hides.
                mTxtBadgeNotifications.setBackground(getResources().getDrawable(R.drawable.shape_gray_notification));
                mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                ShortcutBadger.applyCount(ADBaseActivity.this, mNotiCount);
            }
        }
    }

    /**
     * Zero hides the messages badge and clears its text, and no launcher badge is set.
     */
    private void setMessageBadger(int cantidad) {
        mMessageCount = cantidad;
        if (mTxtBadgeMessages != null) {
            if (cantidad > 0) {
                mTxtBadgeMessages.setVisibility(View.VISIBLE);
                mTxtBadgeMessages.setText(String.valueOf(mMessageCount));
            } else {
                mTxtBadgeMessages.setVisibility(View.GONE);
                mTxtBadgeMessages.setText(null);
            }
        }
    }

    /**
     * This returns null when the cache map is absent or has no entry for name.
     */
    public File getPdfFileFromMemory(String name) {
        File file = null;
        Map<String, File> mapPdfFiles = AppController.getInstance().getmRepoDocList();
        if (mapPdfFiles != null) {
            file = mapPdfFiles.get(name);
        }
        return file;
    }

    /**
     * This returns null when the cache map is absent or has no entry for name.
     */
    public Bitmap getImgBitmapFileFromMemory(String name) {
        Bitmap bitmapImgFile = null;
        Map<String, Bitmap> mapImgBitmapFiles = AppController.getInstance().getmRepoDocImgList();
        if (mapImgBitmapFiles != null) {
            bitmapImgFile = mapImgBitmapFiles.get(name);
        }
        return bitmapImgFile;
    }

    /**
     * This returns null when the cache map is absent or has no entry for name.
     */
    public Uri getImgBitmapUriFromMemory(String name) {
        Uri uriBitmapImgFile = null;
        Map<String, Uri> mapImgBitmapUriFiles = AppController.getInstance().getmRepoDocUriList();
        if (mapImgBitmapUriFiles != null) {
            uriBitmapImgFile = mapImgBitmapUriFiles.get(name);
        }
        return uriBitmapImgFile;
    }

    public List<String> normalizeBankArray(List<String> lista) {
        List<String> listaNormalized = new ArrayList<>();
        listaNormalized.add("TODOS");
        for (String item : lista) {
            if (item != null && !StringHelper.isEmpty(item)) {
                listaNormalized.add(item);
            }
        }
        return listaNormalized;
    }

    /**
     * This builds a full-screen list dialog and shows it 300 ms later.
     */
    private void showPopupMessage(List<Notificacion> notis, int type, int position) {
        mPopupMessage = new PopupMessages(ADBaseActivity.this, notis, type, position, mTotalNotificationCount);
        Window window = mPopupMessage.getWindow();
        window.getDecorView().setPadding(40, 30, 40, 35);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        // Show the popup after 300 milliseconds.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If activity is not finishing then show the popup.
                if (!isFinishing() && !mPopupMessage.isShowing()) {
                    mPopupMessage.show();
                }
            }
        }, 300);
    }

    public void getNotificaciones(boolean showProgress, boolean soloNoLeidos, boolean showPopUpMessage, int type, int currentPage) {
        if (showProgress) {
            showProgressInit();
        }
        Integer pageSizeNoti = 50;
        // Pages are 1-based with 50 per page. Page 1 gives offset 0, page 3 gives offset 100, and
        // currentPage 0 would give -50.
        Integer offset = (currentPage - 1) * pageSizeNoti;
        String leido = null;
        if (soloNoLeidos) {
            leido = "no";
        }
        UserController.getInstance().onGetNotificaciones(UserController.getInstance().getUser(), leido, String.valueOf(offset), String.valueOf(pageSizeNoti), new SMResponse<NotificacionesResponse>() {
            @Override
            public void onSuccess(NotificacionesResponse models, int responseCode) {
                runOnUiThread(() -> {
                    if (showProgress) {
                        hideProgressInit();
                    }
                    if (models != null) {
                        if (checkErrors(models.getError())) {
                            reLogin();
                        } else {
                            if (models.getNotificaciones() != null) {
                                // This is the server's total across all pages, and PopupMessages
                                // receives it. The response must carry api data whenever the list
                                // is present.
                                mTotalNotificationCount = Integer.parseInt(models.getApi().getRecord_total());
                                int notificacionesNoLeidas = 0;
                                Notificacion notificacionNoLeida = null;
                                if (models.getNotificaciones().size() > 0) {
                                    for (Notificacion noti : models.getNotificaciones()) {
                                        // Only leido exactly "0" counts as unread. An empty or
                                        // other value is treated as read.
                                        if (!StringHelper.isEmpty(noti.getLeido()) && noti.getLeido().compareTo("0") == 0) {
                                            notificacionesNoLeidas++;
                                            notificacionNoLeida = noti;
                                        }
                                    }
                                }
                                // The badge counts unread items on this page only, not across all
                                // pages.
                                setNotificationBadger(notificacionesNoLeidas);
                                if (showPopUpMessage) {
                                    // An open list popup is dismissed first, because
                                    // showPopupMessage replaces mPopupMessage and the old dialog
                                    // would otherwise stay on screen.
                                    if (mPopupMessage != null && mPopupMessage.isShowing()) {
                                        mPopupMessage.dismiss();
                                    }
                                    if (models.getNotificaciones().size() > 0) {
                                        // With exactly one unread item, notificacionNoLeida is
                                        // non-null because the loop set it. Its detail opens
                                        // directly and it is marked read. Any other count shows
                                        // the list popup instead.
                                        if (notificacionesNoLeidas == 1) {
                                            PopupMessageDetail popupMessage = new PopupMessageDetail(ADBaseActivity.this, notificacionNoLeida);
                                            popupMessage.show();
                                            // The local copy is flagged "1" before the request, so
                                            // it stops matching the unread test ("0"). The request
                                            // is sent without a spinner.
                                            notificacionNoLeida.setLeido("1");
                                            readNotification(false, notificacionNoLeida);
                                        } else {
                                            showPopupMessage(models.getNotificaciones(), type, -1);
                                        }
                                    } else {
                                        // An empty page still opens the list popup, with type -1.
                                        showPopupMessage(models.getNotificaciones(), -1, -1);
                                    }
                                }
                            }

                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    // Retrying repeats the same page and flags. The progress shown at start is not
                    // hidden on failure.
                    DialogHelper.reintentar(ADBaseActivity.this, v -> {
                        getNotificaciones(showProgress, soloNoLeidos, showPopUpMessage, type, currentPage);
                    });
                });
            }
        });
    }

    /**
     * On success the received messages are reloaded. A reply with neither an id nor a detail shows
     * nothing.
     */
    public void sendMessage(String destinatario, String asunto, String message) {
        showProgress();
        UserController.getInstance().onSendMessage(UserController.getInstance().getUser(), destinatario, asunto, message, new SMResponse<EnviarMensajeResponse>() {
            @Override
            public void onSuccess(EnviarMensajeResponse models, int responseCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if (models != null && models.getMensaje() != null && !StringHelper.isEmpty(models.getMensaje().getId())) {
                            DialogHelper.showTopToast(ADBaseActivity.this, getString(R.string.send_message_ok), AlertType.SuccessType.getValue());
                            getMensajesRecibidos(false, false, true, MessageType.MessageType.getValue());
                        } else if (models != null && models.getDetalle() != null && !StringHelper.isEmpty(models.getDetalle())) {
                            // The detail is trimmed before it is shown as an info toast.
                            DialogHelper.showTopToast(ADBaseActivity.this, models.getDetalle().trim(), AlertType.InfoType.getValue());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int responseCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseActivity.this, v -> {
                        sendMessage(destinatario, asunto, message);
                    });
                });
            }
        });
    }

    /**
     * A null notification or one without an id is ignored, and no request is sent.
     */
    public void readNotification(boolean showProgress, Notificacion notificacion) {
        if (notificacion != null && !StringHelper.isEmpty(notificacion.getId())) {
            if (showProgress) {
                showProgress();
            }
            UserController.getInstance().onReadNotification(UserController.getInstance().getUser(), notificacion.getId(), new SMResponse<NotificacionLeidaResponse>() {
                @Override
                public void onSuccess(NotificacionLeidaResponse models, int responseCode) {
                    runOnUiThread(() -> {
                        // This runs whether or not showProgress was true.
                        hideProgress();
                        // The count drops only when the server answers "1". Any other reply leaves
                        // badges and popup unchanged.
                        if (models != null && !StringHelper.isEmpty(models.getNotificacion_leida()) && models.getNotificacion_leida().compareTo("1") == 0) {
                            // This keeps the count from going below zero when more reads succeed
                            // than were counted.
                            if (mNotiCount > 0)
                                mNotiCount--;
                            if (mNotiCount > 0) {
                                mTxtBadgeNotifications.setVisibility(View.VISIBLE);
                            } else {
                                mTxtBadgeNotifications.setVisibility(View.GONE);
                            }
                            // The text is updated even when the badge is hidden, so it is correct
                            // once shown again.
                            mTxtBadgeNotifications.setText(String.valueOf(mNotiCount));
                            ShortcutBadger.applyCount(ADBaseActivity.this, mNotiCount);
                            if (mPopupMessage != null) {
                                // This lets an open list popup refresh the row of the notification
                                // just read.
                                mPopupMessage.setReadMessage(notificacion);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int responseCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        DialogHelper.reintentar(ADBaseActivity.this, v -> {
                            readNotification(showProgress, notificacion);
                        });
                    });
                }
            });
        }
    }
}
