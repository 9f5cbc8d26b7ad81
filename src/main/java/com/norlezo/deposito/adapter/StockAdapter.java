/*
 * Lists Stock entries in a RecyclerView with the real, reserved and available quantity of each
 * product, and supports filtering by product code and sorting by code or quantity. Rows are always
 * bound from mStockList. The filter replaces that list with its result list, the sort reorders it
 * in place, and both then call notifyDataSetChanged. The constructor makes mStockList,
 * mOriginalValues and mDisplayedValues one shared list, so sorting before any filter also reorders
 * the list the filter searches. Filter outcomes are reported to the host ADStockActivity, and row
 * clicks reach mCallBack with the clicked Stock.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADStockActivity;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Stock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockAdapter extends RecyclerSwipeAdapter<StockAdapter.ClientViewHolder>  implements Filterable {
    // region Declarations
    private List<Stock> mStockList;
    private Activity mContext;
    /**
     * Holds the last clicked entry. It is set by ClientViewHolder.onClick right before onEvent
     * passes it on.
     */
    private Stock mSelectedStock;

    public IStockCallBack mCallBack;
    /**
     * Holds the result of the latest filter run. publishResults copies this reference into
     * mStockList.
     */
    private List<Stock> mDisplayedValues;
    /**
     * This is the list the filter searches on every run. Because filtering never shrinks it, an
     * empty constraint brings back every entry.
     */
    private List<Stock> mOriginalValues;

    public interface IStockCallBack{
        void callbackCall(Stock stock, View view);
    }
    /**
     * mCallBack must be assigned before any row is clicked.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedStock, view);
    }
    // endregion

    public StockAdapter(List<Stock> stockList, Activity context)
    {
        this.mStockList = stockList;
        this.mOriginalValues = stockList;
        this.mDisplayedValues = stockList;
        this.mContext = context;
    }

    @Override
    public Filter getFilter() {
        Filter filter;
        filter = new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast expects an ArrayList. performFiltering returns either its own ArrayList
                // or mOriginalValues.
                mDisplayedValues = (ArrayList<Stock>) results.values; // has the filtered values
                mStockList = mDisplayedValues;
                // The host always receives the new count. showEmpty is also called when nothing
                // matched or the result is null. mContext must be an ADStockActivity.
                if(mDisplayedValues!=null)
                {
                    ((ADStockActivity)mContext).showTotalItemsInfo(mDisplayedValues.size());
                    if(mDisplayedValues.size()==0)
                    {
                        ((ADStockActivity)mContext).showEmpty();
                    }
                }else
                {
                    ((ADStockActivity)mContext).showEmpty();
                }
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                ArrayList<Stock> stocksFiltered = new ArrayList<>();

                // mOriginalValues is rebuilt as a copy of the currently bound list only when it is
                // null.
                if (mOriginalValues == null)
                    mOriginalValues = new ArrayList<>(mStockList); // saves the original data in mOriginalValues
                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns the filtered list
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // The constraint is read as "code-flag" and split at the last hyphen, so codes
                    // may contain hyphens: "ab-12-1" gives code "ab-12" and flag "1". A non-empty
                    // constraint must contain a hyphen, or substring throws. Lower-casing both
                    // sides makes the match case-insensitive.
                    constraint = constraint.toString().toLowerCase();
                    String text = constraint.toString();
                    int separator = text.lastIndexOf('-');
                    String[] data = {text.substring(0, separator), text.substring(separator + 1)};

                    CharSequence codigoProducto = data[0];

                    boolean onlyProductsWithStock = false;

                    // Only the exact flag "1" limits results to entries whose stock_disponible is
                    // above zero. Any other flag keeps every code match.
                    if(data[1].compareTo("1")==0)
                        onlyProductsWithStock = true;

                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        mOriginalValues.get(i).getTitulo();

                        String code = mOriginalValues.get(i).getCodigo_unico();
                        // An entry matches when its non-empty code contains the search text. With
                        // empty search text, contains matches every non-empty code, and the else
                        // branch also admits entries without a code. So "-0" returns the whole
                        // list and "-1" returns every entry with available stock.
                        if(!StringHelper.isEmpty(code) &&code.toLowerCase().contains(codigoProducto.toString()))
                        {
                            if(onlyProductsWithStock)
                            {
                                // A null, empty or non-numeric stock_disponible counts as 0.
                                if(parseDoubleOrDefault(mOriginalValues.get(i).getStock_disponible(), 0.0) > 0)
                                    stocksFiltered.add(mOriginalValues.get(i));
                            }else {
                                stocksFiltered.add(mOriginalValues.get(i));
                            }
                        }else if(codigoProducto.length() == 0)
                        {
                            if(onlyProductsWithStock)
                            {
                                if(parseDoubleOrDefault(mOriginalValues.get(i).getStock_disponible(), 0.0) > 0)
                                    stocksFiltered.add(mOriginalValues.get(i));
                            }else {
                                stocksFiltered.add(mOriginalValues.get(i));
                            }
                        }

                    }
                    // set the Filtered result to return
                    results.count = stocksFiltered.size();
                    results.values = stocksFiltered;
                }
                return results;
            }
        };

        return filter;
    }

    @Override
    public ClientViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stock, viewGroup, false);
        return createViewHolder(view);
    }

    /**
     * Holders are marked non-recyclable, so each row keeps its own views. Binding therefore never
     * has to reset colours, visibility or typeface left over from another entry.
     */
    private ClientViewHolder createViewHolder(View view) {
        ClientViewHolder ret = new ClientViewHolder(view);
        ret.setIsRecyclable(false);
        return ret;
    }


    @Override
    public void onBindViewHolder(ClientViewHolder viewHolder, int position) {
        Stock stock = mStockList.get(position);

        if (stock == null || viewHolder == null)
            return;

        viewHolder.txtCodigo.setText(stock.getCodigo_unico());
        viewHolder.txtProducto.setText(StringHelper.returnHtmlFormat(stock.getTitulo()));
        // "UNIDADES" is shortened to "un." except on a landscape tablet. The change is written
        // into the Stock object itself, so later binds of that entry already see "un.".
        if(!StringHelper.isEmpty(stock.getMedida())) {
            if (stock.getMedida().trim().toUpperCase().compareTo("UNIDADES") == 0) {
                if(!ResourcesHelper.isLandscapeTablet(mContext)) {
                    stock.setMedida("un.");
                }
            }
        }



        // Values above 1000 keep only the part of formatAmount's output that comes before its
        // first comma.
        String stockValue = String.valueOf(stock.getStock());
        if(stock.getStock() >  1000){
            stockValue = StringHelper.formatAmount(stockValue).split(",")[0];
        }
        // getSemaforo must hold a colour string that Color.parseColor accepts, such as "#RRGGBB",
        // or it throws IllegalArgumentException.
        viewHolder.txtStock.setTextColor(Color.parseColor(stock.getSemaforo()));
        viewHolder.txtStock.setText(stockValue);

        viewHolder.txtMedida.setText(ResourcesHelper.standardizedMeasure(stock.getMedida()));

        // Any exception raised inside this block, whether from number parsing or colour parsing,
        // is swallowed by the empty catch. The reserved views are left as bound up to that point.
        try{
            // The reserved views are hidden when the reserved value is empty, when the displayed
            // stock text parses to zero or less, or when the reserved value is zero or less. Note
            // that the displayed text is reparsed here, not getStock.
            if((StringHelper.isEmpty(stock.getStock_reservado()))
                || Double.valueOf(viewHolder.txtStock.getText().toString().trim()) <= 0
                || Double.valueOf(stock.getStock_reservado()) <= 0){
                viewHolder.txtMedidaReservado.setVisibility(View.GONE);
                viewHolder.txtStockReservado.setVisibility(View.GONE);
            }else{

                String stockReservado = String.valueOf(stock.getStock_reservado());
                if(Double.valueOf(stock.getStock_reservado()) > 1000){
                    stockReservado = StringHelper.formatAmount(stockReservado).split(",")[0];
                }

                viewHolder.txtStockReservado.setText(stockReservado);
                viewHolder.txtMedidaReservado.setText(ResourcesHelper.standardizedMeasure(stock.getMedida()));
                if(!StringHelper.isEmpty((stock.getStock_reservado_color()))){
                    viewHolder.txtStockReservado.setTextColor(Color.parseColor(stock.getStock_reservado_color()));
                }

            }
        }catch (Exception ex){

        }

        // With an empty stock_disponible, the available views keep their inflated content. A
        // non-empty value must parse as a double.
        if (!StringHelper.isEmpty(stock.getStock_disponible())) {

            String stockDisponible = String.valueOf(stock.getStock_disponible());
            if(Double.valueOf(stock.getStock_disponible()) > 1000){
                stockDisponible = StringHelper.formatAmount(stockDisponible).split(",")[0];
            }




            viewHolder.txtStockDisponible.setText(stockDisponible);
            viewHolder.txtMedidaDisponible.setText(ResourcesHelper.standardizedMeasure(stock.getMedida()));

            if(!StringHelper.isEmpty((stock.getStock_disponible_color()))){
                viewHolder.txtStockDisponible.setTextColor(Color.parseColor(stock.getStock_disponible_color()));
            }

        }


        // Active entries (activo equal to 1) show the real stock in bold. The other entries keep
        // the default typeface, which holds because holders are never reused.
        if (stock.getActivo() == 1)
            viewHolder.txtStock.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Returns the list rows are currently bound from. After a filter this is the filtered list
     * itself, not a copy.
     */
    public List<Stock> getItems() {
        return mStockList;
    }


    /**
     * Sorts the currently bound list in place and refreshes, doing nothing for a null or empty
     * list. Codes compare as strings with null treated as "", so entries without a code come first
     * when ascending. The three quantity keys compare as doubles, and reserved and available
     * values that cannot be parsed count as 0.
     */
    public void sortBy(final String criteria, final boolean ascending) {
        // Se asegura de que la lista no sea nula ni vacía antes de ordenar
        if (mStockList != null && !mStockList.isEmpty()) {
            Collections.sort(mStockList, new Comparator<Stock>() {
                @Override
                public int compare(Stock stock1, Stock stock2) {
                    // Manejo de ordenamiento por código de producto alfabéticamente
                    if (criteria.equals("KEY_CODIGO_PRODUCTO")) {
                        String codigo1 = stock1.getCodigo_unico() != null ? stock1.getCodigo_unico() : "";
                        String codigo2 = stock2.getCodigo_unico() != null ? stock2.getCodigo_unico() : "";

                        // Ordenamiento alfabético
                        return ascending ? codigo1.compareTo(codigo2) : codigo2.compareTo(codigo1);
                    } else {
                        // Manejo de otros criterios
                        double value1 = 0;
                        double value2 = 0;

                        // Any unrecognised criteria leaves both values at 0, so every pair
                        // compares equal. Collections.sort is stable, so the order then stays as
                        // it was.
                        switch (criteria) {
                            case "KEY_STOCK_REAL":
                                value1 = stock1.getStock();
                                value2 = stock2.getStock();
                                break;
                            case "KEY_STOCK_RESERVADO":
                                value1 = parseDoubleOrDefault(stock1.getStock_reservado(), 0.0);
                                value2 = parseDoubleOrDefault(stock2.getStock_reservado(), 0.0);
                                break;
                            case "KEY_STOCK_DISPONIBLE":
                                value1 = parseDoubleOrDefault(stock1.getStock_disponible(), 0.0);
                                value2 = parseDoubleOrDefault(stock2.getStock_disponible(), 0.0);
                                break;
                        }

                        // Comparación numérica
                        return ascending ? Double.compare(value1, value2) : Double.compare(value2, value1);
                    }
                }
            });
            notifyDataSetChanged();  // Actualiza la vista
        }
    }

    // Método auxiliar para convertir un texto a double con valor por defecto
    private double parseDoubleOrDefault(String value, double defaultValue) {
        // Returns defaultValue for null, for "" and for any text Double.parseDouble rejects. With
        // a default of 0.0, "12.5" gives 12.5 and "abc" gives 0.0.
        if (value != null && !value.isEmpty()) {
            try {
                return Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (mStockList == null) ? 0 : mStockList.size();
    }

    public Stock getItem(int index) {
        return mStockList.get(index);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // No swipe layout resource id is supplied for any position.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView never hands a holder created for one
        // position to another.
        return position;
    }

    public class ClientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtCodigo, txtProducto, txtStock, txtStockReservado, txtStockDisponible, txtMedidaReservado,
                txtMedidaDisponible, txtMedida;
        CardView cardStock;
        MaterialRippleLayout ripple;

        ClientViewHolder(View itemView) {
            super(itemView);
            cardStock = (CardView) itemView.findViewById(R.id.cardStock);
            txtCodigo = (TextView) itemView.findViewById(R.id.txtCodigo);
            txtProducto = (TextView) itemView.findViewById(R.id.txtProducto);
            txtStock = (TextView) itemView.findViewById(R.id.txtStock);
            txtStockReservado = (TextView) itemView.findViewById(R.id.txtStockReservado);
            txtStockDisponible = (TextView) itemView.findViewById(R.id.txtStockDisponible);
            txtMedidaReservado = (TextView) itemView.findViewById(R.id.txtMedidaReservado);
            txtMedidaDisponible = (TextView) itemView.findViewById(R.id.txtMedidaDisponible);
            txtMedida = (TextView) itemView.findViewById(R.id.txtMedida);



            ripple = (MaterialRippleLayout) itemView.findViewById(R.id.rippleStock);
            // Only the ripple receives clicks. The layout must contain rippleStock, or this line
            // throws NullPointerException.
            ripple.setOnClickListener(this);
        }

        @Override
        public void onClick(View arg0) {
            // Every view id falls through to the default branch.
            switch (arg0.getId()) {

                default:
                    // A click on a row without a layout position is ignored.
                    int adapterPosition = getLayoutPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mSelectedStock = getItem(adapterPosition);
                    onEvent(arg0);
            }

        }
    }



}
