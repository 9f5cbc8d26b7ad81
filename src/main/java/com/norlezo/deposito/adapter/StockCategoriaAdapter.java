/*
 * Shows TipoStockCuadro categories as a list of names. A landscape or portrait row layout is
 * inflated depending on the orientation at the moment each holder is created. In landscape, a
 * category's ismSelected flag chooses an orange or a dark grey row background, while in portrait
 * no background is set. Tapping a name stores that category and hands it, with the tapped view, to
 * mCallBack, which must be set before the first tap.
 */
package com.norlezo.deposito.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.model.entity.TipoStockCuadro;

import java.util.List;

public class StockCategoriaAdapter extends RecyclerView.Adapter<StockCategoriaAdapter.StockCuadroViewHolder> {
    // region Declarations
    private Context mContext;
    private List<TipoStockCuadro> mCategories;
    /**
     * Holds the last tapped category. It is set in onClick just before onEvent reads it.
     */
    private TipoStockCuadro mSelectedCategorie;

    public ICategorieCallBack mCallBack;

    public interface ICategorieCallBack {
        void callbackCall(TipoStockCuadro tipoStockCuadro, View view);
    }

    void onEvent(View view) {
        mCallBack.callbackCall(mSelectedCategorie, view);
    }

    // endregion
    public StockCategoriaAdapter(List<TipoStockCuadro> categories, Context context) {
        this.mCategories = categories;
        this.mContext = context;
    }

    @Override
    public StockCuadroViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // The layout is chosen once per holder, so a holder keeps the orientation it was created
        // in.
        if (ResourcesHelper.isLandscape(mContext))
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stock_categorie, viewGroup, false);
        else
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_stock_categorie_portrait, viewGroup, false);
        return createViewHolder(view);
    }

    private StockCuadroViewHolder createViewHolder(View view) {
        return new StockCuadroViewHolder(view);
    }


    @Override
    public void onBindViewHolder(StockCuadroViewHolder holder, int position) {
        TipoStockCuadro category = mCategories.get(position);

        holder.mTxtName.setText(category.getNombre());

        // Both branches set a colour, so each landscape bind overwrites whatever background the
        // holder showed before.
        if (ResourcesHelper.isLandscape(mContext)) {
            if (category.ismSelected()) {
                holder.mRelativeRoot.setBackgroundColor(mContext.getResources().getColor(R.color.orange_ac));
            } else {
                holder.mRelativeRoot.setBackgroundColor(mContext.getResources().getColor(R.color.dark_gray));
            }
        }

    }

    @Override
    public int getItemCount() {
        return (mCategories == null) ? 0 : mCategories.size();
    }

    public TipoStockCuadro getItem(int index) {
        return mCategories.get(index);
    }


    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, which keeps holders from being shared across
        // positions.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list order changes.
        return position;
    }

    public class StockCuadroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView mTxtName;
        RelativeLayout mRelativeRoot;

        StockCuadroViewHolder(View itemView) {
            super(itemView);
            mRelativeRoot = (RelativeLayout) itemView.findViewById(R.id.relative_root);
            mTxtName = (TextView) itemView.findViewById(R.id.txtName);

            // Only the name text is clickable, not the whole row.
            mTxtName.setOnClickListener(this);
        }

        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {

                default:
                    // A tap on a row without a layout position is ignored.
                    int adapterPosition = getLayoutPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    mSelectedCategorie = getItem(adapterPosition);
                    onEvent(arg0);
            }

        }
    }


}
