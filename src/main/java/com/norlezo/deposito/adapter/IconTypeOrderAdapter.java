/*
 * Displays a list of Drawable icons, one per row, and reports which icon was tapped. Each holder's
 * root view forwards taps to onClick. onClick reads the item at the holder's layout position into
 * mSelectedIcon and passes it with the view to mCallBack, which must be assigned before any tap.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;

import java.util.List;

public class IconTypeOrderAdapter extends RecyclerView.Adapter<IconTypeOrderAdapter.CashViewHolder> {

    private List<Drawable> mTipeList;
    private Drawable mSelectedIcon;
    private Activity mContext;

    /**
     * Called only from the holder after mSelectedIcon is set; fails if no callback was assigned.
     */
    void onEvent(View iv) { mCallBack.callbackCall(mSelectedIcon, iv); }

    public IconTypeOrderAdapter(List<Drawable> dlist, Activity context) {
        mTipeList = dlist;
        mContext = context;
    }

    @Override
    public CashViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_imgtipe, parent, false));
    }

    private CashViewHolder createViewHolder(View view) {
        CashViewHolder holder = new CashViewHolder(view);
        // Holders are never recycled, so each position keeps the holder bound to it.
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CashViewHolder holder, int position) {
        Drawable tipe = mTipeList.get(position);

        // A null drawable leaves the row's image as inflated.
        if (tipe == null || holder == null) return;

        holder.imgCheck.setImageDrawable(tipe);
        // Adds 15 pixels of left padding only; the other sides are zero.
        holder.imgCheck.setPadding(15,0,0,0);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mTipeList == null)
            return 0;
        else
            return mTipeList.size();
    }

    public Drawable getItem(int index)
    {
        return mTipeList.get(index);
    }

    /**
     * Every position is its own view type, so no holder is shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class CashViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener{

        ImageView imgCheck;

        CashViewHolder(View itemView) {
            super(itemView);
            imgCheck = (ImageView) itemView.findViewById(R.id.imgCheck);
            // The whole row, not just the image, takes the tap.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A tap while the holder has no position is ignored.
            int fromPosition = getLayoutPosition();
            if (fromPosition == RecyclerView.NO_POSITION) {
                return;
            }
            mSelectedIcon = getItem(fromPosition);
            onEvent(v);
        }
    }

    public IIconTypeAdapterCallback mCallBack;

    public interface IIconTypeAdapterCallback {
        void callbackCall(Drawable d, View v);
    }

}
