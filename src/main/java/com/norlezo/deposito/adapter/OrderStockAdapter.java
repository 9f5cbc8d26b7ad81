/*
 * Read-only counterpart to the confirm adapter. It shows each order product's code, description,
 * stock, ordered quantity and quantity to deliver with their units. It colors the stock and
 * delivery numbers from color strings carried by each StockPedido. A tap on a row's ripple reports
 * its StockPedido through the public IStockCallBack field, which must be assigned first.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.StockPedido;

import java.util.List;

public class OrderStockAdapter extends RecyclerSwipeAdapter<OrderStockAdapter.ClientViewHolder> {

	/**
	 * Row last tapped; onClick sets it just before onEvent hands it to mCallBack.
	 */
	private StockPedido selectedClient;

	private List<StockPedido> StockList;

	public IStockCallBack mCallBack;

	private Activity context;

	public interface IStockCallBack {
		void callbackCall(StockPedido stockPedido, View view);
	}

	void onEvent(View v) {
		mCallBack.callbackCall(this.selectedClient, v);
	}

	public OrderStockAdapter(List<StockPedido> items, Activity context) {
		this.StockList = items;
		this.context = context;
	}

	@Override
	public OrderStockAdapter.ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createViewHolder(
				LayoutInflater.from(
						parent.getContext())
						.inflate(
								R.layout.item_order_stock,
								parent,
								false));
	}

	private ClientViewHolder createViewHolder(View view) {

		// Holders stay out of the recycled pool, and with one view type per position each row
		// keeps its own holder.
		OrderStockAdapter.ClientViewHolder holder =
				new OrderStockAdapter.ClientViewHolder(
						view);

			/* ESSENTIAL */
		holder.setIsRecyclable(false);
		return holder;
	}

	@Override
	public void onBindViewHolder(OrderStockAdapter.ClientViewHolder viewHolder, final int position) {
		StockPedido item = StockList.get(position);
		final ClientViewHolder holder = viewHolder;

		// A null item leaves the new row with the layout's default texts.
		if (item == null || holder == null)
			return;

		holder.txtCodigo.setText(item.getCodigo_unico());
		holder.txtProducto.setText(item.getDescripcion());

		//cantidad en stock
		String cantidadActual = String.valueOf(item.getStock_cantidad());
		// Keeps the integer part, e.g. "980.5" becomes "980".
		cantidadActual = cantidadActual.split("\\.")[0];
		// No try block surrounds this parse or the color parsing below, so a non-numeric stock or
		// an unreadable color string throws out of the bind.
		Double cantDouble = Double.valueOf(item.getStock_cantidad());

		// Above 1000 only the part of StringHelper.formatAmount's text before its first comma is
		// kept.
		if(cantDouble > 1000){
			String[] cantSep = StringHelper.formatAmount(cantidadActual).split(",");
			cantidadActual = cantSep[0];
		}

		// The stock color is taken as given from stock_semaforo rather than computed from the
		// remaining stock.
		holder.txtStock.setTextColor(Color.parseColor(item.getStock_semaforo()));
		holder.txtStock.setText(cantidadActual);

		//unidad de medida de stock
		String medidaUnidad = ResourcesHelper.standardizedMeasure(item.getMedida_unidad());
		holder.txtMedidaStock.setText(medidaUnidad);

		//cantidad de la compra (PV)
		String cantidadPedida = item.getCantidad();
		// "12.00" shows as "12", while "12.50" stays unchanged.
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
		// An empty or null quantity skips the decimal trim and goes to setText as is.
		if (!StringHelper.isEmpty(aEntregar)) {
			if (aEntregar.trim().contains(".00")) {
				String[] cantSeparatedMode2 = aEntregar.split("\\.");
				aEntregar = cantSeparatedMode2[0];
			}
		}

		holder.txtAEntregar.setText(aEntregar);
		// The delivery quantity is labeled with the stock unit, not the sale unit used for the
		// ordered quantity.
		holder.getTxtAEntregarMedida.setText(medidaUnidad);
		holder.txtAEntregar.setTextColor(Color.parseColor(item.getEntregar_semaforo()));

	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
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
		// One view type per position, so no holder is shared between positions; onCreateViewHolder
		// ignores it.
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
		TextView txtMedidaStock;
		MaterialRippleLayout ripple;
		TextView txtCantidad;
		TextView txtCantidadMedida;
		TextView txtAEntregar;
		TextView getTxtAEntregarMedida;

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
			this.txtAEntregar = (TextView) itemView.findViewById(R.id.txtAEntregar);
			this.getTxtAEntregarMedida = (TextView) itemView.findViewById(R.id.txtAEntregarMedida);
			ripple.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			view.getId();
			int position = this.getLayoutPosition();
			// A row being removed or not yet laid out reports NO_POSITION and is ignored.
			if (position == RecyclerView.NO_POSITION) {
				return;
			}
			// Set before onEvent, which reads this field.
			selectedClient = getItem(position);
			onEvent(view);
		}
	}

}
