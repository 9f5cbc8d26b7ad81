/*
 * Shows one notification in a dialog without a title bar, filling its widgets in onCreate from the
 * notification passed to the constructor. The sender line is hidden when empty, the title and body
 * go through the HTML helper, the date is set through getValue, and the close icon dismisses the
 * dialog.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Notificacion;

public class PopupMessageDetail extends Dialog implements View.OnClickListener {

    //region Widgets
    private ImageView mImgClose;
    private TextView mTxtDe;
    private TextView mTxtTitulo;
    private TextView mTxtTexto;
    private TextView mTxtFecha;

    //endregion

    //region Variables
    private Activity mActivity;
    private Notificacion mNotification;
    //endregion

    public PopupMessageDetail(Activity aContext,  Notificacion aNotification) {
        super(aContext);
        mActivity = aContext;
        mNotification = aNotification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_message_detail);

        initializeComponents();

        showDetails();
    }

    /**
     * Only the close icon is registered as a click source, in initializeComponents.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
        }
    }

    private void initializeComponents() {
        mImgClose = findViewById(R.id.imgClose);
        mTxtDe = findViewById(R.id.txtDe);
        mTxtTitulo = findViewById(R.id.txtTitulo);
        mTxtTexto = findViewById(R.id.txtTexto);
        mTxtFecha = findViewById(R.id.txtFecha);

        mImgClose.setOnClickListener(this);
    }

    /**
     * INVISIBLE rather than GONE keeps the empty row's space, so the other lines do not move.
     */
    private void showOrHide(TextView aView, String aValue) {
        if(StringHelper.isEmpty(aValue)) {
            aView.setVisibility(View.INVISIBLE);
        }else {
            aView.setVisibility(View.VISIBLE);
            aView.setText(StringHelper.getValue(aValue));
        }
    }

    /**
     * The notification must be non-null here; unlike the sender, the date row is shown even when
     * its value is empty.
     */
    private void showDetails() {
        showOrHide(mTxtDe, mNotification.getDe());
        StringHelper.applyHtmlFormat(mNotification.getTitulo(), mTxtTitulo);
        StringHelper.applyHtmlFormat(mNotification.getTexto(), mTxtTexto);
        mTxtFecha.setText(StringHelper.getValue(mNotification.getFecha_alta()));
    }
}
