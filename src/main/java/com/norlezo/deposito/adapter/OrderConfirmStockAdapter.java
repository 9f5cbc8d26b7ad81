/*
 * Shows each order product as a row with its code, description, stock, ordered quantity and an
 * editable quantity to deliver, coloring the stock by what would remain after delivery. StockList
 * and pedidoProductosEntregar are read at the same position, so they must be index-aligned and the
 * second at least as long as the first. Each edit is copied into the matching
 * PedidoProductoEntregar and re-checked against every stock-controlled row. That check shows or
 * hides the confirm button passed in and reports failures through IStockCallBackError. A tap
 * reports the row's StockPedido through IStockCallBack, and both callbacks must be assigned before
 * binding.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.PedidoProductoEntregar;
import com.norlezo.deposito.model.entity.StockPedido;

import java.util.List;

public class OrderConfirmStockAdapter extends RecyclerSwipeAdapter<OrderConfirmStockAdapter.ClientViewHolder> {

	private StockPedido selectedClient;

	private List<StockPedido> StockList;

	/**
	 * Delivery entries edited in place by the rows' text watchers, so whoever holds this list sees
	 * the typed quantities and codes.
	 */
	private List<PedidoProductoEntregar> pedidoProductosEntregar;

	public IStockCallBack mCallBack;

	public IStockCallBackError mCallBackError;

	private Activity context;

	/**
	 * Confirm button owned by the screen; this adapter toggles its visibility, enablement and
	 * colors.
	 */
	private Button mBtn;
	/**
	 * Order whose failure flag suppresses the shortage marking during binding.
	 */
	private Pedido mPedido;

	public interface IStockCallBack {
		void callbackCall(StockPedido stockPedido, View view);
	}

	public interface IStockCallBackError {
		void callbackCallError();
	}

	void onEvent(View v) {
		mCallBack.callbackCall(this.selectedClient, v);
	}

	void onEventError() {
		mCallBackError.callbackCallError();
	}

	public OrderConfirmStockAdapter(List<StockPedido> items, List<PedidoProductoEntregar> ppe,
									Activity context, Button btn, Pedido pedido) {
		this.StockList = items;
		this.context = context;
		this.mBtn = btn;
		this.pedidoProductosEntregar = ppe;
		this.mPedido = pedido;
	}

	@Override
	public OrderConfirmStockAdapter.ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createViewHolder(
				LayoutInflater.from(
						parent.getContext())
						.inflate(
								R.layout.item_order_confirm,
								parent,
								false));
	}

	private ClientViewHolder createViewHolder(View view) {

		// Holders stay out of the recycled pool, so a view and the TextWatcher that
		// onBindViewHolder attaches to it are not handed to another position. That watcher writes
		// into one position's delivery entry.
		OrderConfirmStockAdapter.ClientViewHolder holder =
				new OrderConfirmStockAdapter.ClientViewHolder(
						view);

			/* ESSENTIAL */
		holder.setIsRecyclable(false);
		return holder;
	}

	@Override
	public void onBindViewHolder(OrderConfirmStockAdapter.ClientViewHolder viewHolder, final int position) {
		StockPedido item = StockList.get(position);
		final PedidoProductoEntregar itemPpe = pedidoProductosEntregar.get(position);
		final ClientViewHolder holder = viewHolder;

		if (item != null && holder != null) {

			holder.txtCodigo.setText(item.getCodigo_unico());
			holder.txtProducto.setText(item.getDescripcion());

			//cantidad en stock
			String cantidadActual = String.valueOf(item.getStock_cantidad());
			// Keeps the integer part of the stock text, e.g. "1250.75" becomes "1250".
			cantidadActual = cantidadActual.split("\\.")[0];
			// This parse sits outside the try block below, so a null or non-numeric stock value
			// throws out of the bind.
			Double cantDouble = Double.valueOf(item.getStock_cantidad());

			// Above 1000 the integer text goes through StringHelper.formatAmount, and only what
			// precedes its first comma is kept.
			if(cantDouble > 1000){
				String[] cantSep = StringHelper.formatAmount(cantidadActual).split(",");
				cantidadActual = cantSep[0];
			}

			// Any exception in these branches, such as a null no-stock-control flag or a
			// non-numeric quantity, is swallowed and leaves the stock text with the layout's
			// default look.
			try{
				//Si el articulo no maneja control de stock
				if(item.getSin_control_stock().equalsIgnoreCase("1")){
					holder.mLinearNoControlStock.setVisibility(View.VISIBLE);
					holder.mLinearStock.setVisibility(View.GONE);
				}
				//Si el stock no alcanza para lo que se entrega, se marca en rojo; si no, verde, amarillo o rojo segun el remanente
				else if( Double.valueOf(item.getStock_cantidad()) - Double.valueOf(item.getEntregar()) < 0){
					// For a failed order a shortage gets no red box, no error callback and no
					// hidden button.
					if(!mPedido.isFailure()) {
						holder.txtStock.setBackground(this.context.getResources().getDrawable(R.drawable.background_red_rectangle));
						holder.txtStock.setTextColor(this.context.getResources().getColor(R.color.white));
						holder.txtStock.setTypeface(holder.txtStock.getTypeface(), Typeface.BOLD_ITALIC);
						// mCallBackError must be set; otherwise this call throws, the catch
						// swallows it and the button stays visible.
						onEventError();
						mBtn.setVisibility(View.GONE);
					}
				}
				else if(Double.valueOf(item.getStock_cantidad()) - Double.valueOf(item.getEntregar()) > Double.valueOf(item.getStock_pedir())) {
					holder.txtStock.setTextColor(this.context.getResources().getColor(R.color.home_green));
				}
				else if(Double.valueOf(item.getStock_cantidad()) - Double.valueOf(item.getEntregar()) > Double.valueOf(item.getStock_minimo())) {
					holder.txtStock.setTextColor(this.context.getResources().getColor(R.color.yellow));
				}
				else {
					holder.txtStock.setTextColor(this.context.getResources().getColor(R.color.red));
				}
			}catch (Exception ex){}

			//Devoluciones o fallas, en lugar de controlar stock, mapeo una caja con devolución/falla
			if(item.getTipo_venta() != null && (item.getTipo_venta().compareToIgnoreCase("devolucion") == 0 || item.getTipo_venta().compareToIgnoreCase("devolución") == 0
					|| item.getTipo_venta().compareToIgnoreCase("falla") == 0)){
				holder.txtStockDevolucionFalla.setVisibility(View.VISIBLE);
				holder.txtMedidaStock.setVisibility(View.GONE);
				holder.txtStock.setVisibility(View.GONE);
			}
			// The label text is set on every row, falling back to the failure string for any other
			// or null type, but it is visible only for the types matched above.
			String devFalla = "";
			if(item.getTipo_venta() != null && (item.getTipo_venta().compareToIgnoreCase("devolucion") == 0 || item.getTipo_venta().compareToIgnoreCase("devolución") == 0)){ devFalla = context.getResources().getString(R.string.devolucion); }
			else {devFalla = context.getResources().getString(R.string.falla); }
			devFalla = devFalla.toUpperCase();
			holder.txtStockDevolucionFalla.setText(devFalla);
			holder.txtStock.setText(cantidadActual);

			//unidad de medida de stock
			String medidaUnidad = ResourcesHelper.standardizedMeasure(item.getMedida_unidad());
			holder.txtMedidaStock.setText(medidaUnidad);

			//cantidad de la compra (PV)
			String cantidadPedida = item.getCantidad();
			// Whole quantities drop their decimals, e.g. "5.00" shows "5" while "5.50" stays as
			// is.
			if(cantidadPedida.contains(".00")){
				String[] cantSeparated = cantidadPedida.split("\\.");
				cantidadPedida = cantSeparated[0];
			}

			holder.txtCantidad.setText(cantidadPedida);

			//medida de la compra (precio venta)
			String medidaPrecio = ResourcesHelper.standardizedMeasure(item.getMedida_precio());
			holder.txtCantidadMedida.setText(medidaPrecio);

			//Set Cantidad a Entregar
			String aEntregar = item.getEntregar();
			// An empty or null quantity to deliver goes to setText unchanged.
			if (!StringHelper.isEmpty(aEntregar)) {
				if (aEntregar.trim().contains(".00")) {
					String[] cantSeparatedMode2 = aEntregar.split("\\.");
					aEntregar = cantSeparatedMode2[0];
				}
			}

			holder.edtAEntregar.setText(aEntregar);
			// Color.parseColor throws IllegalArgumentException for a string it cannot read, which
			// ends the bind here.
			holder.edtAEntregar.setTextColor(Color.parseColor(item.getEntregar_semaforo()));
		}

		// Attached on each bind, so a bind repeated on the same holder adds another watcher to the
		// same field.
		holder.edtAEntregar.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stores the typed text and this row's code in the delivery entry at the same
				// position; the check below matches rows by that code.
				itemPpe.setEntregar(holder.edtAEntregar.getText().toString());
				itemPpe.setCodigoUnico(holder.txtCodigo.getText().toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged, so the check sees the quantity just stored.
				checkIfShouldAllowConfirm(holder.txtStock);
			}
		});

	}

	/**
	 * Checks every stock-controlled product against the PedidoProductoEntregar with the same
	 * unique code. Any typed quantity above its stock invalidates the form.
	 * The styling goes to txtStock of the row being edited, which need not be the row that
	 * exceeded.
	 */
	private void checkIfShouldAllowConfirm(TextView txtStock) {
		boolean valido = true;

		try {
			/*----------- AQUI SE VALIDA QUE NO SUPERE EL STOCK -*/
			outer:
			for (StockPedido stock: StockList) {
				// Only rows flagged "0" are checked. A null flag throws, and the catch leaves the
				// screen untouched.
				if(stock.getSin_control_stock().compareTo("0") == 0){
					for (PedidoProductoEntregar ppe: pedidoProductosEntregar) {
						// Entries are matched to stock rows by non-empty unique code, so an entry
						// whose code no watcher has stored yet never matches.
						if(!StringHelper.isEmpty(ppe.getCodigoUnico()) && !StringHelper.isEmpty(stock.getCodigo_unico()) && ppe.getCodigoUnico().compareTo(stock.getCodigo_unico()) == 0){

							if (!StringHelper.isEmpty(ppe.getEntregar())
									&& !StringHelper.isEmpty(stock.getEntregar())) {
								// A non-numeric typed value makes the parse throw. The catch
								// then leaves the colors and the button as they were.
								if( Double.parseDouble(ppe.getEntregar()) > Double.parseDouble(stock.getStock_cantidad()) ) {
									// E.g. typed "12" against stock "10" fails, and the first such
									// case stops both loops.
									valido = false;
									break outer;
								}
							}

						}
					}
				}
			}

			if (!valido) {
				txtStock.setBackground(this.context.getResources().getDrawable(R.drawable.background_red_rectangle));
				txtStock.setTextColor(this.context.getResources().getColor(R.color.white));
				txtStock.setTypeface(txtStock.getTypeface(), Typeface.BOLD_ITALIC);
				onEventError();
				mBtn.setVisibility(View.GONE);
			} else {
				txtStock.setTextColor(this.context.getResources().getColor(R.color.home_green));
				txtStock.setBackgroundColor(Color.TRANSPARENT);
				// INVISIBLE marks a confirm in flight and stays until its reply.
				if (mBtn.getVisibility() == View.GONE)
					mBtn.setVisibility(View.VISIBLE);
			}

			// Making the form valid shows, re-enables and restyles the button again.
			mBtn.setEnabled(valido);
			// When invalid the button is disabled and greyed with white text; when valid it gets a
			// transparent background and colored text.
			mBtn.setBackgroundColor((valido?Color.TRANSPARENT:Color.parseColor("#C7C7C7")));
			mBtn.setTextColor(Color.parseColor((valido?"#00b1c0":"#FFFFFF")));


		} catch (Exception e) {}
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		if (this.StockList == null){
			return 0;
		}
		return this.StockList.size();
	}

	public StockPedido getItem(int position) {
		return StockList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Gives every position its own view type, so RecyclerView never hands a holder built for
		// one position to another; onCreateViewHolder ignores the value.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return -1;
	}

	public class ClientViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		SwipeLayout swipeLayout;
		CardView cardStock;
		TextView txtCodigo;
		TextView txtProducto;
		TextView txtStock;
		TextView txtStockDevolucionFalla;
		TextView txtMedidaStock;
		MaterialRippleLayout ripple;
		TextView txtCantidad;
		TextView txtCantidadMedida;
		EditText edtAEntregar;
		TextView getTxtAEntregarMedida;
		LinearLayout mLinearNoControlStock;
		LinearLayout mLinearStock;


		ClientViewHolder(View itemView) {
			super(itemView);

			this.cardStock = (CardView) itemView.findViewById(R.id.cardStock);
			this.txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
			this.txtProducto = (TextView) itemView.findViewById(R.id.txtProducto);
			this.txtStock = (TextView) itemView.findViewById(R.id.txtStock);
			this.txtMedidaStock = (TextView) itemView.findViewById(R.id.txtMedidaStock);
			this.ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStock);
			this.txtCantidad = (TextView) itemView.findViewById(R.id.txtCantidad);
			this.txtCantidadMedida = (TextView) itemView.findViewById(R.id.txtCantidadMedida);
			this.edtAEntregar = (EditText) itemView.findViewById(R.id.edtAEntregar);
			this.getTxtAEntregarMedida = (TextView) itemView.findViewById(R.id.txtAEntregarMedida);
			this.mLinearNoControlStock = (LinearLayout) itemView.findViewById(R.id.linear_noControlStock);
			this.mLinearStock = (LinearLayout) itemView.findViewById(R.id.linear_Stock);
			this.txtStockDevolucionFalla = (TextView) itemView.findViewById(R.id.txtStockDevolucionFalla);
			ripple.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			view.getId();
			// A row being removed or not yet laid out reports NO_POSITION and is ignored.
			int position = this.getLayoutPosition();
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// mCallBack must be assigned before the first tap.
			selectedClient = getItem(position);
			onEvent(view);
		}
	}

}
