/*
 * Lists an order's payments with date, upper-cased type, formatted amount, trimmed description and
 * an icon showing whether each payment is verified. Holders are recycled normally, so each bind
 * sets every shown field, clearing texts for empty values. A tap on either the card or its ripple
 * reports the payment through the public IPaymentCallBack field, which must be assigned first.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pago;

import java.util.List;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {

	/**
	 * Payment last tapped; onClick sets it before onEvent passes it to mCallBack.
	 */
	private Pago mPaymentSelected;

	private List<Pago> mPaymentList;

	public IPaymentCallBack mCallBack;

	private Activity mContext;

	public interface IPaymentCallBack {
		void callbackCall(Pago payment, View view);
	}

	void onEvent(View v) {
		mCallBack.callbackCall(this.mPaymentSelected, v);
	}
	public PaymentAdapter(List<Pago> items, Activity context) {
		mPaymentList = items;
		mContext = context;
	}

	@Override
	public PaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater
				.from(parent.getContext())
				.inflate(R.layout.item_payment, parent, false);

		return new PaymentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(PaymentViewHolder viewHolder, final int position) {
		Pago pago	 = mPaymentList.get(position);
		PaymentViewHolder holder = viewHolder;

		// A null payment returns early, so a recycled holder keeps the previous payment's
		// contents.
		if (pago == null || holder == null)
			return;

		holder.txtFecha.setText(pago.getFecha_pago());
		// An empty type clears the text a recycled row may still show.
		if(!StringHelper.isEmpty(pago.getTipo_pago())) {
			holder.txtTipoPago.setText(pago.getTipo_pago().toUpperCase());
		} else {
			holder.txtTipoPago.setText("");
		}
		holder.txtMonto.setText(StringHelper.formatAmount(pago.getMonto()));
		if(!StringHelper.isEmpty(pago.getDescipcion_completa())) {
			// Trimmed, so surrounding whitespace in the stored description is not shown.
			holder.txtDescripcionCompleta.setText((pago.getDescipcion_completa()).trim());
		} else {
			holder.txtDescripcionCompleta.setText("");
		}

		// Only exactly "1" counts as verified; any other value shows the unverified icon, and a
		// null value throws from compareTo. Both icons are set each time because a recycled holder
		// may show the other state.
		if(pago.getPago_verificado().compareTo("1") == 0){
			holder.imgPaymentConfirm.setVisibility(View.VISIBLE);
			holder.imgPaymentNoConfirm.setVisibility(View.GONE);
		}else{
			holder.imgPaymentNoConfirm.setVisibility(View.VISIBLE);
			holder.imgPaymentConfirm.setVisibility(View.GONE);
		}

	}

	private void setTipoPagoStyle(TextView txtTipoPago, String tipoPago) {
		String tipoPagoUpper = tipoPago.toUpperCase();
		String color = "#963";
		switch (tipoPagoUpper) {
			case "CHEQUE":
				color = "#336";
				break;
			case "EFECTIVO":
				color = "#363";
				break;
			case "ESPECIAL":
				color = "#633";
				break;
		}

		showWithColorOrHide(txtTipoPago, tipoPago, StringHelper.toHexa6(color));
	}

	private void showWithColorOrHide(TextView txtAspecto, String text, String newColor) {
		if(StringHelper.isEmpty(text)) {
			txtAspecto.setVisibility(View.INVISIBLE);
		} else {
			txtAspecto.setTextColor(Color.parseColor(newColor));
			txtAspecto.setText(StringHelper.getValue(text));
		}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		// No null check here, so the list given to the constructor must be non-null.
		return mPaymentList.size();
	}

	public Pago getItem(int position) {
		return mPaymentList.get(position);
	}

	public class PaymentViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		TextView txtFecha;
		TextView txtTipoPago;
		TextView txtMonto;
		TextView txtDescripcionCompleta;
		RelativeLayout relativeContainer;
		MaterialRippleLayout ripplePayment;
		ImageView imgPaymentConfirm;
		ImageView imgPaymentNoConfirm;
		CardView mCard;

		PaymentViewHolder(View itemView) {
			super(itemView);

			this.txtFecha = (TextView) itemView.findViewById(R.id.txtFecha);
			this.txtTipoPago = (TextView) itemView.findViewById(R.id.txtTipoPago);
			this.txtMonto = (TextView) itemView.findViewById(R.id.txtMonto);
			this.txtDescripcionCompleta = (TextView) itemView.findViewById(R.id.txtDescripcionCompleta);
			this.relativeContainer = (RelativeLayout) itemView.findViewById(R.id.relativeContainer);
			this.ripplePayment = (MaterialRippleLayout) itemView.findViewById(R.id.ripplePayment);
			this.imgPaymentConfirm = (ImageView) itemView.findViewById(R.id.imgPaymentConfirm);
			this.imgPaymentNoConfirm = (ImageView) itemView.findViewById(R.id.imgPaymentNoConfirm);
			this.mCard = (CardView) itemView.findViewById(R.id.cardPayment);

			// Card and ripple share one listener, so a tap on either reports the same row.
			this.mCard.setOnClickListener(this);
			this.ripplePayment.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// NO_POSITION appears while the row is being removed or is not laid out, and such taps
			// are dropped.
			int position = this.getLayoutPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			mPaymentSelected = getItem(position);
			onEvent(view);
		}
	}

}
