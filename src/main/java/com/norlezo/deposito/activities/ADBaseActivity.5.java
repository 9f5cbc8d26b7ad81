package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.MensajeLeidoResponse;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.MessageBoxType;
import com.norlezo.deposito.model.MessageType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Notificacion;
import com.norlezo.deposito.model.entity.OCRInfo;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.ProgressRequestBody;
import com.norlezo.deposito.view.PopUpServerSelect;
import com.norlezo.deposito.view.PopupMessageDetail;
import com.norlezo.deposito.view.PopupMessages;
import com.norlezo.deposito.view.PopupSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ADBaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    public static TextView mTxtBadgeMessages;
    public boolean mStopUserInteractions;
    public View mViewForSnackbar;
    private ProgressDialog mProgressDialog;
    private PopupMessages mPopupMessage;
    private List<File> mFiles;
    private String mOcrBankFounded, mOcrCuitFounded, mOcrSerieFounded;
    private String cuitCliente;
    public Boolean mIsHomeReady;
    private int mNotiCount;
    private int mMessageCount;

    public void getMensajesRecibidos(boolean mostrarProgress, boolean soloNuevos, boolean mostrarDialog,
            int typeAlert) {
        if (mostrarProgress) showProgress();

        String soloLeidos = null;
        if (soloNuevos) {
            soloLeidos = "no";
        }

        UserController.getInstance().onGetMensajesRecibidos(UserController.getInstance().getUser(), soloLeidos,
                new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(final MensajesResponse response, int id) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (response == null || response.getMensajes() == null)
                                return;

                            if (soloNuevos) {
                                setMessageBadger(response.getMensajes().size());
                            }
                            if (mostrarDialog) {
                                showPopupMessage(response.getMensajes(), typeAlert,
                                        MessageBoxType.MessageInboxType.getValue());
                                if (response.getMensajes().size() > 0) {
                                    Notificacion mensaje = null;
                                    int count = 0;
                                    for (Notificacion notificacion : response.getMensajes()) {
                                        if (!StringHelper.isEmpty(notificacion.getLeido())) {
                                            String leido = notificacion.getLeido();
                                            if (leido.compareTo("0") == 0) {
                                                count++;
                                                mensaje = notificacion;
                                                if (count > 1)
                                                    break;
                                            }
                                        }
                                    }

                                    if (count == 1 && mensaje != null) {
                                        PopupMessageDetail popupMessageDetail = new PopupMessageDetail(ADBaseActivity.this,
                                                mensaje);
                                        popupMessageDetail.show();
                                        Notificacion finalMensaje = mensaje;
                                        mensaje.setLeido("1");
                                        readMessage(false, finalMensaje);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int id) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this,
                                    v -> getMensajesRecibidos(mostrarProgress, soloNuevos, mostrarDialog, typeAlert));
                        });
                    }
                });
    }

    public void checkIfHaveNewMessages() {
        if (mMessageCount > 0 && mViewForSnackbar != null) {
            DialogHelper
                    .buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_messages), getString(R.string.leer),
                            Snackbar.LENGTH_LONG, view -> getMensajesRecibidos(true, false, true, MessageType.MessageType.getValue()))
                    .show();
        }
    }

    public void checkIfHaveNewNotifications() {
        if (mNotiCount > 0 && mViewForSnackbar != null) {
            DialogHelper
                    .buildSnackbar(mViewForSnackbar, getString(R.string.snackbar_new_notifications),
                            getString(R.string.leer), Snackbar.LENGTH_LONG, view -> getNotificaciones(true, false, true,
                            MessageType.NotificationType.getValue(), 1))
                    .show();
        }
    }

    public void getMensajesEnviados(boolean mostrarProgress, boolean soloNuevos, boolean mostrarDialog, int typeAlert) {
        if (mostrarProgress) showProgress();

        String soloLeidos = null;
        if (soloNuevos) {
            soloLeidos = "no";
        }

        UserController.getInstance().onGetMensajesEnviados(UserController.getInstance().getUser(), soloLeidos,
                new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(final MensajesResponse response, int id) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (response == null || response.getMensajes() == null)
                                return;
                            if (soloNuevos) {
                                setMessageBadger(response.getMensajes().size());
                            }
                            if (mostrarDialog) {
                                showPopupMessage(response.getMensajes(), typeAlert,
                                        MessageBoxType.MessageOutboxType.getValue());
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int id) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this,
                                    v -> getMensajesEnviados(mostrarProgress, soloNuevos, mostrarDialog, typeAlert));
                        });
                    }
                });
    }

    public void checkIfShouldImports() {
        UserPermission permisos = UserController.getInstance().getUserPermission();
        NavigationView navigationView = findViewById(R.id.nav_view);
        if (permisos != null) {
            if (permisos.getImportaciones_view() != null) {
                if (permisos.getImportaciones_view().compareTo("0") == 0) {
                    navigationView.getMenu().getItem(1).getSubMenu().getItem(5).setVisible(false);
                }
            }
        }
    }

    public void sendPayment(Bitmap bitmap, boolean fromCamera, OCRInfo info) {
        mFiles = new ArrayList<>();
        File file = ResourcesHelper
                .persistImage(bitmap, "cheque_id_" + System.currentTimeMillis(), true, ADBaseActivity.this);

        if (file != null) {
            mFiles.add(file);
            if (info != null) {
                mOcrBankFounded = info.getBankName();
                mOcrCuitFounded = info.getCustomerCuit();
                mOcrSerieFounded = info.getSerieNumber();
            }
            selectClientToSendPayment(Constantes.EMPTY);
        }
    }

    private void selectClientToSendPayment(String cuit) {
        List<Cliente> lista = new ArrayList<>();
        if (!StringHelper.isEmpty(cuit)) {
            for (Cliente cliente : OrderController.getInstance().getmClientes()) {
                if (!StringHelper.isEmpty(cliente.getCuit())) {
                    if (cliente.getCuit().compareTo(cuit) == 0)
                        lista.add(cliente);
                }
            }
        }

        lista.addAll(OrderController.getInstance().getmClientes());
        PopupSpinner spinner = new PopupSpinner(ADBaseActivity.this, lista);
        spinner.show();
        spinner.callback = s -> {
            cuitCliente = s;
            postImage();
        };
    }

    private void buildProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.uploading_photo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void postImage() {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "deposito").addFormDataPart("cliente", cuitCliente).addFormDataPart("hash",
                        StorageHelper.getInstance().getPreferences(
                                "KEY_HASH_DEP")).addFormDataPart("database",
                        StorageHelper.getInstance().getPreferences("database"));

        if (!StringHelper.isEmpty(mOcrBankFounded)) {
            builder.addFormDataPart("banco", mOcrBankFounded);
        }

        if (!StringHelper.isEmpty(mOcrCuitFounded)) {
            builder.addFormDataPart("cuit", mOcrCuitFounded);
        }

        if (!StringHelper.isEmpty(mOcrSerieFounded)) {
            builder.addFormDataPart("serie", mOcrSerieFounded);
        }

        for (File file : mFiles) {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen",
                    ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
        }
        MultipartBody requestBody = builder.build();
        ProgressRequestBody progressBody = new ProgressRequestBody(requestBody, progress -> {
            mProgressDialog.setProgress(progress);
        });

        Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_FAST_UPLOAD_IMAGE)
                .post(progressBody).build();

        try {
            SMRestServices.getUnsafeOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    setPostFailure(mProgressDialog);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response != null) {
                        if (response.code() == 200)
                            try {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    response.peekBody(1000000L).string();
                                    runOnUiThread(() -> {
                                        DialogHelper.showTopToast(ADBaseActivity.this,
                                                getString(R.string.payment_check_ok),
                                                AlertType.SuccessType.getValue());
                                    });
                                    mProgressDialog.dismiss();
                                    IntentHelper.goToChequesNuevos(ADBaseActivity.this);
                                    finish();
                                }
                            } catch (IOException ignored) {
                            }
                    }
                    mProgressDialog.dismiss();
                }
            });
        } catch (Exception ignored) {
            setPostFailure(mProgressDialog);
        }
    }

    private void setPostFailure(ProgressDialog progress) {
        runOnUiThread(() -> {
            progress.dismiss();
            DialogHelper.reintentar(ADBaseActivity.this, v -> postImage());
        });
    }

    public void showPopUpServer(TextView text) {
        PopUpServerSelect selectServerPopup = new PopUpServerSelect(this);
        selectServerPopup.show();
        Window window = selectServerPopup.getWindow();
        int width = ResourcesHelper.isLandscape(this) ? 700 : WindowManager.LayoutParams.MATCH_PARENT;
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        if (ResourcesHelper.isTablet(this)) {
            WindowManager.LayoutParams windowManager = window.getAttributes();
            windowManager.gravity = Gravity.START;
            windowManager.x = 150;
            windowManager.y = 0;
            window.setAttributes(windowManager);
        }

        selectServerPopup.callback = s -> {
            setServerURL(s);
            if (text != null) text.setText(s);
            selectServerPopup.dismiss();
        };
    }

    public void setServerURL(String server) {
        switch (server) {
            case "DEFAULT":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_SOSTEN);
                break;

            case "Amazon":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_AMAZON);
                break;

            case "Google":
                StorageHelper.getInstance().putPreferences("API_SERVER", Service.WS_API_GOOGLE);
                break;
        }
    }

    public void getMensajesTodos(boolean mostrarProgress, boolean mostrarDialog, int typeAlert) {
        if (mostrarProgress) showProgress();
        UserController.getInstance().onGetMensajesTodos(UserController.getInstance().getUser(),
                new SMResponse<MensajesResponse>() {
                    @Override
                    public void onSuccess(final MensajesResponse response, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (response != null && response.getMensajes() != null && mostrarDialog) {
                                    showPopupMessage(response.getMensajes(), typeAlert,
                                            MessageBoxType.MessageAllType.getValue());

                                    int count = 0;
                                    Notificacion mensaje = null;
                                    if (response.getMensajes().size() > 0) {
                                        for (Notificacion notificacion : response.getMensajes()) {
                                            if (!StringHelper.isEmpty(notificacion.getLeido())) {
                                                String leido = notificacion.getLeido();
                                                if (leido.compareTo("0") == 0) {
                                                    count++;
                                                    mensaje = notificacion;
                                                    if (count > 1)
                                                        break;
                                                }
                                            }
                                        }
                                    }

                                    if (count == 1 && mensaje != null) {
                                        PopupMessageDetail popupMessageDetail = new PopupMessageDetail(ADBaseActivity.this,
                                                mensaje);
                                        popupMessageDetail.show();
                                        Notificacion finalMensaje = mensaje;
                                        mensaje.setLeido("1");
                                        readMessage(false, finalMensaje);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int id) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this,
                                    v -> getMensajesTodos(mostrarProgress, mostrarDialog, typeAlert));
                        });
                    }
                });
    }

    public void readMessage(boolean mostrarProgress, Notificacion message) {
        if (message == null || StringHelper.isEmpty(message.getId()))
            return;

        if (mostrarProgress) showProgress();
        UserController.getInstance().onReadMessage(UserController.getInstance().getUser(), message.getId(),
                new SMResponse<MensajeLeidoResponse>() {
                    @Override
                    public void onSuccess(final MensajeLeidoResponse response, int id) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (response == null)
                                    return;

                                if (!StringHelper.isEmpty(response.getMensaje_leido())) {
                                    String mensajeLeido = response.getMensaje_leido();
                                    if (mensajeLeido.compareTo("1") == 0) {
                                        mPopupMessage.setReadMessage(message);
                                        if (mMessageCount > 0)
                                            mMessageCount--;
                                        if (mMessageCount > 0)
                                            mTxtBadgeMessages.setVisibility(View.VISIBLE);
                                        else
                                            mTxtBadgeMessages.setVisibility(View.GONE);
                                        mTxtBadgeMessages.setText(String.valueOf(mMessageCount));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int id) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADBaseActivity.this, v -> readMessage(mostrarProgress, message));
                        });
                    }
                });
    }

    public void getHome(boolean showProgress, RecyclerView listado, RecyclerView listadoCheques, Activity context,
            SwipeRefreshLayout refresh, String filter) {
        Log.e("ERROR", "GET-HOME");
        try {
            if (showProgress) showProgress();
            UserController.getInstance().onHome(UserController.getInstance().getUser(), new SMResponse<HomeResponse>() {
                @Override
                public void onSuccess(final HomeResponse response, int id) {
                    if (checkErrors(response.getError())) {
                        reLogin();
                    } else {
                        mIsHomeReady = true;
                        refreshProgressStatusMessage();
                        hideLoadingBasicData();
                        buildHome(showProgress, listado, listadoCheques, context, refresh, filter);
                    }
                }

                @Override
                public void onFailure(IOException e, int id) {
                    context.runOnUiThread(() -> {
                        mStopUserInteractions = false;
                        refresh.setRefreshing(false);
                        hideProgress();
                        DialogHelper
                                .reintentar(context, v -> getHome(true, listado, listadoCheques, context, refresh, filter));
                    });
                }
            });
        } catch (Exception s) {
            Log.e("ERROR", "HOME ERR: " + s.getMessage());
        }
    }

}
