/*
 * Shows a dialog that previews an order's or a receipt's HTML and e-mails it to the contacts the
 * user ticks. onCreate picks the mode from whichever of the order or receipt is non-null with a
 * positive id, sets the titles and fetches the HTML through the matching controller. The contact
 * list is bound to a RecyclerView, and the adapter's checkbox callback writes each checked flag
 * back into that same shared list. On confirm, validate requires at least one ticked contact; then
 * the order path runs if an order was given, otherwise the receipt path. Each send joins the
 * ticked e-mails with commas and hides the controls while the request runs; on a network failure
 * it restores them and offers a retry.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ContactAdapter;
import com.norlezo.deposito.api.response.PedidoSendEmailResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.List;

public class PopupSendEmail extends Dialog implements View.OnTouchListener, View.OnClickListener, Handler.Callback {
    public PopupCallBack callback;

    private Activity mActivity;
    private RecyclerView mRecyclerContacts;
    private ContactAdapter mAdapter;
    /**
     * Shared with the adapter: checkbox clicks write their checked flag into these objects, and
     * validate and both send methods read the flags back from here.
     */
    private List<Contacto> mContacts;
    private ImageView mImgClose;
    private TextView mTxtConfirmTitle, mTxtMessageTitle;
    private Button mBtnCancel, mBtnConfirm;
    private WebView mWebView;
    /**
     * Holds the last HTML loaded into the preview. It stays null until a fetch returns non-empty
     * data, and onTouch opens the full view only once it is set.
     */
    private String mHtml;
    private ProgressBar mProgress;
    /**
     * onCreate acts on each of these that is non-null with a positive id. onClick sends for the
     * order whenever it is non-null and uses the receipt only otherwise.
     */
    private Pedido mPedido;
    private Recibo mRecibo;

    public interface PopupCallBack {
        void callbackCall(String data);
    }

    /**
     * Only stores its arguments; the views are looked up later in onCreate. Any argument may be
     * null: a null contact list leaves the recycler unbound and makes every confirm fail
     * validation.
     */
    public PopupSendEmail(final Activity activity, final List<Contacto> contacts, Pedido pedido, Recibo recibo) {
        super(activity);
        this.mActivity = activity;
        this.mContacts = contacts;
        this.mPedido = pedido;
        this.mRecibo = recibo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_send_mail);

        mRecyclerContacts = findViewById(R.id.recyclerContacts);
        mImgClose = findViewById(R.id.imgClose);
        mTxtConfirmTitle = findViewById(R.id.txtConfirmTitle);
        mTxtMessageTitle = findViewById(R.id.txtMessageTitle);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mProgress = findViewById(R.id.progress);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setOnTouchListener(this);
        // A wide viewport with overview mode makes the loaded page fit the preview's width instead
        // of opening at full size.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        if(mPedido != null) {
            // The id must be positive: an order with id 0 or less gets neither titles nor an HTML
            // fetch.
            if(mPedido.getId() > 0) {
                this.mTxtMessageTitle.setText(mActivity.getString(R.string.confirm_send_order_email));
                this.mTxtConfirmTitle.setText(mActivity.getString(R.string.send_order_mail_title));
                getHtmlOrder();
            }
        }

        // Checked after the order. If both objects have positive ids, the receipt titles replace
        // the order ones, both fetches run, and whichever response arrives later fills the
        // preview.
        if(mRecibo != null) {
            if(mRecibo.getId() > 0) {
                this.mTxtMessageTitle.setText(mActivity.getString(R.string.confirm_send_receipt_email));
                this.mTxtConfirmTitle.setText(mActivity.getString(R.string.send_receipt_email_title));
                getHtmlReceipt();
            }
        }

        // Without contacts the recycler keeps the visibility set in the layout, and confirm always
        // shows the selection warning.
        if(mContacts != null) {
            showRecycler();
        }
    }

    private void showRecycler() {
        mRecyclerContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setHasFixedSize(true);
        // A staggered grid with one span and vertical orientation lays the contacts out as a
        // single column.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerContacts.setLayoutManager(layoutManager);

        mAdapter = new ContactAdapter(mContacts, mActivity);
        mRecyclerContacts.setAdapter(mAdapter);
        mAdapter.mCallBack = new ContactAdapter.IContactCallBack() {
            @Override
            public void callbackCall(Contacto cliContacto, View view) {
                // Only checkbox clicks change state, and the flag is stored as 1 or 0. The contact
                // is written back at the index indexOf finds through Contacto's equals, so the
                // adapter must hand back an element of mContacts, or set receives -1 and throws.
                if(view.getId() == R.id.chkContact){
                    cliContacto.setChecked(((CheckBox) view).isChecked() ? 1 : 0);
                    mContacts.set(mContacts.indexOf(cliContacto), cliContacto);
                }
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch-down on the preview opens the full HTML once content has loaded. Returning true
        // consumes every touch, so the WebView never scrolls or zooms from touches itself.
        if (v.getId() == mWebView.getId()) {
            if (!StringHelper.isEmpty(mHtml) && event.getAction() == MotionEvent.ACTION_DOWN) {
                ResourcesHelper.showFullHtml(mActivity, mHtml);
            }
        }
        return true;
    }

    /**
     * Fetches the receipt HTML for the current user and receipt id. Both outcomes are posted with
     * runOnUiThread before any view is touched.
     */
    public void getHtmlReceipt() {
        PaymentController.getInstance().onReceiptHtml(UserController.getInstance().getUser(), String.valueOf(mRecibo.getId()), new SMResponse<String>() {
            @Override
            public void onSuccess(final String data, int statusCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        // Empty data only hides the progress bar: the preview stays hidden and
                        // mHtml keeps its previous value.
                        if (!StringHelper.isEmpty(data)) {
                            mHtml = data;
                            // Loaded as UTF-8 text/html with empty base and history URLs. The four
                            // zoomOut calls each shrink the page one step beyond the overview fit.
                            mWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                            mWebView.zoomOut();
                            mWebView.zoomOut();
                            mWebView.zoomOut();
                            mWebView.zoomOut();
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException ioError, int httpCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        // The retry dialog's button calls this same method again, so each retry
                        // sends a fresh request.
                        DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getHtmlReceipt();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as getHtmlReceipt, but goes through OrderController with the order id.
     */
    public void getHtmlOrder() {
        OrderController.getInstance().onOrderHtml(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<String>() {
            @Override
            public void onSuccess(final String data, int statusCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        if (!StringHelper.isEmpty(data)) {
                            mHtml = data;
                            mWebView.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
                            mWebView.zoomOut();
                            mWebView.zoomOut();
                            mWebView.zoomOut();
                            mWebView.zoomOut();
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException ioError, int httpCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getHtmlOrder();
                            }
                        });
                    }
                });
            }
        });
    }

    private boolean validate() {
        // Returns true at the first contact whose checked flag is 1. A null list or one with
        // nothing ticked shows a warning and returns false, so no request starts.
        if(mContacts != null) {
            for(Contacto contacto:mContacts) {
                if(contacto.getChecked() == 1) {
                    return true;
                }
            }
        }
        DialogHelper.showTopToast(mActivity, "Debe seleccionar al menos un remitente para el envío de email", AlertType.WarningType.getValue());
        return false;
    }

    private void sendOrderEmail() {
        // Builds the comma-separated recipient list that is sent to the server.
        String EMAILS = Constantes.EMPTY;

        // For example, ticked contacts with e-mails A and B give "A,B," and cutting the last
        // character leaves "A,B".
        StringBuilder builder = new StringBuilder("");
        // Reached only after validate passed, so mContacts is non-null here and at least one
        // contact is ticked.
        for(Contacto contacto:mContacts) {
            Log.e("ERROR","ELEGIDO: " + contacto.getNombre() + " - " + contacto.getChecked());
            if(contacto.getChecked() == 1) {
                builder.append(contacto.getEmail()+",");
            }
        }

        // The builder is empty only when nothing is ticked; in that case EMAILS stays
        // Constantes.EMPTY.
        if(!StringHelper.isEmpty(builder.toString())) {
            EMAILS = builder.toString().substring(0,builder.toString().length()-1);
        }

        Log.e("ERROR","EMAILS: " + EMAILS);
        // While the request runs, the preview and both buttons are hidden, so the user cannot
        // start a second send.
        mProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.INVISIBLE);
        // Sends the joined addresses for the current user and the order id.
        UserController.getInstance().onSendEmailPedido(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), EMAILS, new SMResponse<PedidoSendEmailResponse>() {
            @Override
            public void onSuccess(final PedidoSendEmailResponse data, int statusCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);

                        // Success requires a response whose sendmail field is exactly "OK".
                        // Anything else, including a null response, counts as not sent, and a
                        // warning appears only when a response object exists.
                        if(data != null && !StringHelper.isEmpty(data.getSendmail()) && data.getSendmail().compareTo("OK") == 0) {
                            DialogHelper.showTopToast(mActivity, data.getMensaje(), AlertType.SuccessType.getValue());
                        } else {
                            mBtnConfirm.setVisibility(View.VISIBLE);
                            if(data != null) {
                                DialogHelper.showTopToast(mActivity, data.getMensaje(), AlertType.WarningType.getValue());
                            }
                        }

                        // The dialog closes after any completed request, whether or not the mail
                        // was sent. Only a network failure keeps it open.
                        dismiss();
                    }
                });
            }

            @Override
            public void onFailure(IOException ioError, int httpCode) {
                // A network failure shows the preview and both buttons again and offers a retry,
                // which rebuilds the address list from the current checks.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        mBtnCancel.setVisibility(View.VISIBLE);
                        mBtnConfirm.setVisibility(View.VISIBLE);
                        DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendOrderEmail();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Mirrors sendOrderEmail for a receipt; the request also carries the receipt number next to
     * its id.
     */
    private void sendReceiptEmail() {
        String EMAILS = Constantes.EMPTY;

        StringBuilder builder = new StringBuilder("");
        for(Contacto contacto:mContacts) {
            Log.e("ERROR","ELEGIDO: " + contacto.getNombre() + " - " + contacto.getChecked());
            if(contacto.getChecked() == 1) {
                builder.append(contacto.getEmail()+",");
            }
        }

        if(!StringHelper.isEmpty(builder.toString())) {
            EMAILS = builder.toString().substring(0,builder.toString().length()-1);
        }

        Log.e("ERROR","EMAILS: " + EMAILS);
        mProgress.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        mBtnCancel.setVisibility(View.GONE);
        mBtnConfirm.setVisibility(View.INVISIBLE);
        UserController.getInstance().onSendEmailRecibo(UserController.getInstance().getUser(), String.valueOf(mRecibo.getId()), EMAILS, mRecibo.getNumero(), new SMResponse<PedidoSendEmailResponse>() {
            @Override
            public void onSuccess(final PedidoSendEmailResponse data, int statusCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);

                        // The same "OK" rule as the order path decides between the success toast
                        // and the warning.
                        if(data != null && !StringHelper.isEmpty(data.getSendmail()) && data.getSendmail().compareTo("OK") == 0) {
                            DialogHelper.showTopToast(mActivity, data.getMensaje(), AlertType.SuccessType.getValue());
                        } else {
                            mBtnConfirm.setVisibility(View.VISIBLE);
                            if(data != null) {
                                DialogHelper.showTopToast(mActivity, data.getMensaje(), AlertType.WarningType.getValue());
                            }
                        }

                        dismiss();
                    }
                });
            }

            @Override
            public void onFailure(IOException ioError, int httpCode) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        mBtnCancel.setVisibility(View.VISIBLE);
                        mBtnConfirm.setVisibility(View.VISIBLE);
                        DialogHelper.reintentar(mActivity, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendReceiptEmail();
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the close icon and Cancel just dismiss the dialog, without sending anything or
            // calling the callback.
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                if(validate()) {
                    // Confirm is hidden before the send starts, which stops repeated taps. It
                    // becomes visible again only on a rejected send or a network failure.
                    mBtnConfirm.setVisibility(View.INVISIBLE);
                    // The order wins when both are non-null. If neither is set, validation still
                    // runs, but no request is sent.
                    if(mPedido != null) {
                        sendOrderEmail();
                    } else {
                        if(mRecibo != null) {
                            sendReceiptEmail();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
