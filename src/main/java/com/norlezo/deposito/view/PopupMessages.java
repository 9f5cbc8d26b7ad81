/*
 * Shows one of two lists. The messages list has received, sent and all tabs and a compose form; a
 * page of notifications has a count and two bulk actions. The constructor records the mode.
 * onCreate inflates popup_messages, wires every button to onClick and lets showDetails decide
 * which panels appear and whether the list or the empty text is shown. Tapping a row opens a
 * PopupMessageDetail and, if the item is unread, asks the host to mark it read. The bulk
 * notification actions call UserController directly, hide the progress on the UI thread, then
 * either reload or offer a retry.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADBaseActivity;
import com.norlezo.deposito.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.deposito.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.MessageBoxType;
import com.norlezo.deposito.model.MessageType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Notificacion;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.List;

/**
 * Full-screen list of notifications or messages. The host must be an ADBaseActivity: every reload
 * goes through its getNotificaciones / getMensajes* methods, which build a new PopupMessages, so
 * this one is dismissed first.
 *
 * type is MessageType.MessageType for messages (position is then the MessageBoxType of the list
 * shown: received, sent or all); any other type is a page of notifications (position -1), and
 * total is the server's notification count.
 */
public class PopupMessages extends Dialog implements View.OnClickListener {

    /**
     * The host activity, cast to ADBaseActivity by host() whenever a reload or a mark-read is
     * needed.
     */
    private Activity mActivity;
    /**
     * Shared with the adapter and changed in place by setReadMessage. It may be null, in which
     * case the empty text is shown.
     */
    private List<Notificacion> mItems;
    private int mType;
    /**
     * The MessageBoxType value in message mode. It is read only in showDetails, to disable the
     * current tab.
     */
    private int mPosition;
    private int mTotal;
    /**
     * Fixed at construction; every choice between message and notification behaviour reads it.
     */
    private boolean mIsMessages;

    private ImageView mImgClose;
    private TextView mTxtTitle, mTxtTotal, mTxtEmpty;
    private LinearLayout mLinearMessageTabs, mLinearNotificationActions, mLinearNewMessage;
    private Button mBtnRecibidos, mBtnEnviados, mBtnTodos, mBtnNewMessage, mBtnSend;
    private Button mBtnTodoLeido, mBtnEliminarViejas;
    private EditText mEdtDestinatario, mEdtAsunto, mEdtMensaje;
    private ProgressBar mProgress;
    private RecyclerView mRecyclerMessages;
    private MessagesAdapter mAdapter;

    public PopupMessages(Activity context, List<Notificacion> items, int type, int position, int total) {
        super(context);
        this.mActivity = context;
        this.mItems = items;
        this.mType = type;
        this.mPosition = position;
        this.mTotal = total;
        // True only when type equals MessageType.MessageType's value; a notification type or any
        // other number gives false.
        this.mIsMessages = type == MessageType.MessageType.getValue();
        // Requested here, not in onCreate: the host calls getWindow().getDecorView() before show(),
        // and no feature can be requested once the decor exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_messages);

        // Components must be found before showDetails, which reads and toggles them.
        initializeComponents();
        showDetails();
    }

    private void initializeComponents() {
        mImgClose = findViewById(R.id.imgClose);
        mTxtTitle = findViewById(R.id.txtTitle);
        mTxtTotal = findViewById(R.id.txtTotal);
        mTxtEmpty = findViewById(R.id.txtEmpty);
        mLinearMessageTabs = findViewById(R.id.linearMessageTabs);
        mLinearNotificationActions = findViewById(R.id.linearNotificationActions);
        mLinearNewMessage = findViewById(R.id.linearNewMessage);
        mBtnRecibidos = findViewById(R.id.btnRecibidos);
        mBtnEnviados = findViewById(R.id.btnEnviados);
        mBtnTodos = findViewById(R.id.btnTodos);
        mBtnNewMessage = findViewById(R.id.btnNewMessage);
        mBtnSend = findViewById(R.id.btnSend);
        mBtnTodoLeido = findViewById(R.id.btnTodoLeido);
        mBtnEliminarViejas = findViewById(R.id.btnEliminarViejas);
        mEdtDestinatario = findViewById(R.id.edtDestinatario);
        mEdtAsunto = findViewById(R.id.edtAsunto);
        mEdtMensaje = findViewById(R.id.edtMensaje);
        mProgress = findViewById(R.id.progress);
        mRecyclerMessages = findViewById(R.id.recyclerMessages);

        mImgClose.setOnClickListener(this);
        mBtnRecibidos.setOnClickListener(this);
        mBtnEnviados.setOnClickListener(this);
        mBtnTodos.setOnClickListener(this);
        mBtnNewMessage.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mBtnTodoLeido.setOnClickListener(this);
        mBtnEliminarViejas.setOnClickListener(this);
    }

    private void showDetails() {
        if (mIsMessages) {
            mTxtTitle.setText(mActivity.getString(R.string.views_messages_title));
            mLinearMessageTabs.setVisibility(View.VISIBLE);
            mLinearNotificationActions.setVisibility(View.GONE);
            mTxtTotal.setVisibility(View.GONE);
            // The list being shown is marked by disabling its tab.
            mBtnRecibidos.setEnabled(mPosition != MessageBoxType.MessageInboxType.getValue());
            mBtnEnviados.setEnabled(mPosition != MessageBoxType.MessageOutboxType.getValue());
            mBtnTodos.setEnabled(mPosition != MessageBoxType.MessageAllType.getValue());
        } else {
            mTxtTitle.setText(mActivity.getString(R.string.views_notifications_title));
            mLinearMessageTabs.setVisibility(View.GONE);
            // The compose form is hidden only in notification mode. In message mode its starting
            // visibility comes from the layout until btnNewMessage toggles it.
            mLinearNewMessage.setVisibility(View.GONE);
            mLinearNotificationActions.setVisibility(View.VISIBLE);
            mTxtTotal.setVisibility(View.VISIBLE);
            // The string gets two numbers: the items held here and mTotal. A page of 20 out of 57
            // gives 20 and 57, and a null list counts as 0.
            mTxtTotal.setText(mActivity.getString(R.string.views_messages_count,
                    mItems == null ? 0 : mItems.size(), mTotal));
        }

        // Returning early leaves mAdapter null, which is why setReadMessage checks it before
        // notifying.
        if (mItems == null || mItems.size() == 0) {
            mRecyclerMessages.setVisibility(View.GONE);
            mTxtEmpty.setVisibility(View.VISIBLE);
            return;
        }

        mTxtEmpty.setVisibility(View.GONE);
        mRecyclerMessages.setVisibility(View.VISIBLE);
        // A one-column staggered grid behaves as a plain vertical list.
        mRecyclerMessages.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        mAdapter = new MessagesAdapter();
        mRecyclerMessages.setAdapter(mAdapter);
    }

    /**
     * Called by the host once the server confirmed the item as read; its row loses the unread mark.
     */
    public void setReadMessage(Notificacion notificacion) {
        if (notificacion == null || mItems == null) return;
        for (Notificacion item : mItems) {
            // A row matches by identity, or by equal id when its id passes the
            // StringHelper.isEmpty check. A separate copy of the item therefore still updates the
            // row shown, and every matching row is marked, not only the first.
            if (item == notificacion || (!StringHelper.isEmpty(item.getId()) && item.getId().equals(notificacion.getId()))) {
                // leido is a string flag: "1" is written here for read, and "0" is what openItem
                // and the adapter treat as unread.
                item.setLeido("1");
            }
        }
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private ADBaseActivity host() {
        // The cast throws ClassCastException if the dialog was created from any other activity.
        return (ADBaseActivity) mActivity;
    }

    /**
     * Opens the detail and, for an unread item, asks the host to mark it read.
     */
    private void openItem(Notificacion item) {
        // The detail is shown before the mark-read request, so the user sees it whatever the
        // server answers.
        PopupMessageDetail detail = new PopupMessageDetail(mActivity, item);
        detail.show();
        // Only a leido equal to "0" triggers the request; an item already read opens without
        // contacting the host.
        if (!StringHelper.isEmpty(item.getLeido()) && item.getLeido().compareTo("0") == 0) {
            if (mIsMessages) host().readMessage(false, item);
            else host().readNotification(false, item);
        }
    }

    private void sendMessage() {
        String destinatario = mEdtDestinatario.getText().toString().trim();
        String asunto = mEdtAsunto.getText().toString().trim();
        String mensaje = mEdtMensaje.getText().toString().trim();
        // All three fields are required after trimming. A missing one shows a warning toast and
        // keeps the form open with its text.
        if (StringHelper.isEmpty(destinatario) || StringHelper.isEmpty(asunto) || StringHelper.isEmpty(mensaje)) {
            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_some_field), AlertType.WarningType.getValue());
            return;
        }
        // On success the host reopens the received list in a new popup.
        dismiss();
        host().sendMessage(destinatario, asunto, mensaje);
    }

    /**
     * Both notification actions reload the first page of notifications when the server answers.
     */
    private void reloadNotifications() {
        dismiss();
        // The final argument asks for page 1, whatever page this popup showed.
        host().getNotificaciones(true, false, true, MessageType.NotificationType.getValue(), 1);
    }

    private void todoLeido() {
        mProgress.setVisibility(View.VISIBLE);
        // The callbacks switch to the UI thread through runOnUiThread before touching views, so
        // the thread they arrive on does not matter.
        UserController.getInstance().onGetNotificacionesTodoLeido(UserController.getInstance().getUser(),
                new SMResponse<NotificacionesTodoLeidoResponse>() {
                    @Override
                    public void onSuccess(NotificacionesTodoLeidoResponse data, int code) {
                        // The response body is not read; any success reloads the list.
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            reloadNotifications();
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(mActivity, v -> todoLeido());
                        });
                    }
                });
    }

    private void eliminarViejas() {
        mProgress.setVisibility(View.VISIBLE);
        UserController.getInstance().onGetNotificacionesEliminarViejas(UserController.getInstance().getUser(),
                new SMResponse<NotificacionesEliminarViejasResponse>() {
                    @Override
                    public void onSuccess(NotificacionesEliminarViejasResponse data, int code) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            reloadNotifications();
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(mActivity, v -> eliminarViejas());
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnRecibidos:
                dismiss();
                // Each tab dismisses this popup first and passes mType on unchanged to the host's
                // loader for that box.
                host().getMensajesRecibidos(true, false, true, mType);
                break;
            case R.id.btnEnviados:
                dismiss();
                host().getMensajesEnviados(true, false, true, mType);
                break;
            case R.id.btnTodos:
                dismiss();
                host().getMensajesTodos(true, true, mType);
                break;
            case R.id.btnNewMessage:
                // Toggles the compose form without reloading, so typed text survives hiding and
                // showing it.
                mLinearNewMessage.setVisibility(mLinearNewMessage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btnSend:
                sendMessage();
                break;
            case R.id.btnTodoLeido:
                todoLeido();
                break;
            case R.id.btnEliminarViejas:
                // Deleting old notifications needs confirmation. Only the yes action runs
                // eliminarViejas, and the no action is null.
                DialogHelper.createConfirmationMessage(
                        mActivity,
                        mActivity.getString(R.string.confirmation_delete_title),
                        mActivity.getString(R.string.views_notifications_delete_old_msg),
                        mActivity.getString(R.string.si),
                        mActivity.getString(R.string.no),
                        (v -> eliminarViejas()),
                        null);
                break;
        }
    }

    /**
     * Rows: sender, title, date, and a mark while the item is unread (leido "0").
     */
    private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated from item_message without attaching; the RecyclerView adds them
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
            return new MessageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            // The position indexes mItems directly, so mItems must not be replaced or shrunk
            // without notifying the adapter.
            Notificacion item = mItems.get(position);
            holder.txtDe.setText(StringHelper.getValue(item.getDe()));
            // A null title is passed as an empty string, so applyHtmlFormat always receives text.
            StringHelper.applyHtmlFormat(item.getTitulo() == null ? "" : item.getTitulo(), holder.txtTitulo);
            holder.txtFecha.setText(StringHelper.getValue(item.getFecha_alta()));
            boolean unread = !StringHelper.isEmpty(item.getLeido()) && item.getLeido().compareTo("0") == 0;
            // INVISIBLE rather than GONE keeps the mark's space, so read and unread rows stay
            // aligned.
            holder.viewUnread.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtDe, txtTitulo, txtFecha;
            View viewUnread;

            MessageViewHolder(View itemView) {
                super(itemView);
                txtDe = itemView.findViewById(R.id.txtDe);
                txtTitulo = itemView.findViewById(R.id.txtTitulo);
                txtFecha = itemView.findViewById(R.id.txtFecha);
                viewUnread = itemView.findViewById(R.id.viewUnread);
                // Clicks are taken on relativeContainer inside the row, not on the row view
                // itself.
                itemView.findViewById(R.id.relativeContainer).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION occurs while the row is being removed or rebound; such taps are
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    openItem(mItems.get(position));
                }
            }
        }
    }
}
