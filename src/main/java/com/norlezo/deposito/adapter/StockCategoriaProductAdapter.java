/*
 * Lays out Stock entries as product cells grouped under subgroup headers. An entry with a
 * non-empty titulo is drawn as a header, and any other entry as a cell with its code, formatted
 * stock and a background colour taken from the entry. getItemViewType marks the last product
 * before each header as TYPE_LAST, although onCreateViewHolder inflates the same layout for every
 * type. Holders are marked non-recyclable, so each bind starts from freshly inflated views.
 */
package com.norlezo.deposito.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Stock;

import java.util.List;

public class StockCategoriaProductAdapter extends RecyclerView.Adapter<StockCategoriaProductAdapter.StockCuadroViewHolder> {
    // region Declarations

    public static final int TYPE_LAST = 0;
    public static final int TYPE_ITEM = 1;

    private Context mContext;
    private List<Stock> mStock;
    private Stock mSelectedStock;
    private int columns;

    public IStockProductCallBack mCallBack;

    public interface IStockProductCallBack {
        void callbackCall(Stock stock, View view);
    }

    /**
     * mCallBack must be assigned before onEvent runs.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedStock, view);
    }

    // endregion
    public StockCategoriaProductAdapter(List<Stock> stock, Context context) {
        this.mStock = stock;
        this.mContext = context;
    }

    @Override
    public StockCuadroViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view;
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stock_product, viewGroup, false);
        return createViewHolder(view);
    }

    private StockCuadroViewHolder createViewHolder(View view) {
        StockCuadroViewHolder ret = new StockCuadroViewHolder(view);
        ret.setIsRecyclable(false);
        return ret;
    }


    @Override
    public void onBindViewHolder(StockCuadroViewHolder holder, int position) {
        Stock stock = mStock.get(position);

        // A non-empty titulo makes the row a header: the product block is hidden and only the
        // title is shown.
        if(!StringHelper.isEmpty(stock.getTitulo())) {
            holder.mLinearProduct.setVisibility(View.GONE);
            holder.txtProductSubGroup.setText(stock.getTitulo());
            holder.txtProductSubGroup.setVisibility(View.VISIBLE);
        }else {
            holder.txtProductSubGroup.setVisibility(View.GONE);

            // An entry with neither a title nor a code shows the product block exactly as
            // inflated.
            if(!StringHelper.isEmpty(stock.getCodigo_unico())) {
                holder.txtItem.setText(stock.getCodigo_unico());

                if (!ResourcesHelper.isTablet(mContext)) {
                    // On non-tablets, codes longer than nine characters after trimming drop to
                    // text size 10.
                    if(stock.getCodigo_unico().trim().length() > 9){
                        holder.txtItem.setTextSize(10);
                    }
                }
                // ",00" is removed from formatAmount's output, so a formatted "12,00" shows as
                // "12" while "12,50" keeps its decimals.
                holder.txtItemStock.setText(StringHelper.formatAmount(String.valueOf(stock.getStock())).replace(",00",""));
                // getBackground must hold a colour string that Color.parseColor accepts, or it
                // throws IllegalArgumentException.
                holder.txtItem.setBackgroundColor(Color.parseColor(stock.getBackground()));
            }
            holder.mLinearProduct.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return (mStock == null) ? 0 : mStock.size();
    }

    public Stock getItem(int index) {
        return mStock.get(index);
    }

    @Override
    public int getItemViewType(int position) {
        // For the list [header A, p1, p2, header B, p3] the types are ITEM, ITEM, LAST, ITEM,
        // ITEM. Only p2 is followed by a header, and at the last position the read past the end
        // throws, so the catch falls back to TYPE_ITEM.
        int type = TYPE_ITEM;
        try {
            String tittle = mStock.get(position + 1).getTitulo();

            if (!StringHelper.isEmpty(tittle)) {
                return TYPE_LAST;
            } else {
                return type;
            }
        } catch (Exception ex) {
            return type;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    public class StockCuadroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtItem, txtProductSubGroup, txtItemStock;
        LinearLayout mLinearProduct;

        StockCuadroViewHolder(View itemView) {
            super(itemView);

            txtProductSubGroup = (TextView) itemView.findViewById(R.id.txtProductSubGroup);
            txtItem = (TextView) itemView.findViewById(R.id.txtItem);
            txtItemStock = (TextView) itemView.findViewById(R.id.txtItemStock);
            mLinearProduct = (LinearLayout) itemView.findViewById(R.id.linear_product);
        }

        @Override
        public void onClick(View arg0) {
        }
    }

    private int rest(int value) {
        while (value >= 8) {
            value = value - 8;
        }
        return value;
    }


}
