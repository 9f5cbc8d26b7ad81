/*
 * Binds one card per Delivery, starts a Glide bitmap load for each bound position, and reports
 * taps to mCallBack with the tapped delivery. A finished load is drawn only if the holder still
 * sits at its position. keepCopy runs on every successful load, so a photo is saved even after its
 * holder was recycled. Saved URIs are kept by position in mSavedUris and then flattened into
 * mListBitmap, so callers reading mListBitmap see only the photos loaded so far, in adapter order.
 */
package com.norlezo.deposito.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.model.entity.Delivery;
import com.norlezo.deposito.utils.Constantes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of an order's delivery photos. Each photo is downloaded as a bitmap and also saved to the
 * app's files dir; mListBitmap holds the content URIs of the saved copies in list order, for the
 * full-screen carousel and for sharing them all.
 */
public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    /**
     * Held by reference, not copied. Its size is read once, in the constructor, to size
     * mSavedUris.
     */
    private List<Delivery> mDeliveries;
    private Activity mContext;
    private Delivery mDeliverySelected;

    // Saved copy per position; null until that photo has loaded.
    private Uri[] mSavedUris;
    /**
     * keepCopy clears and refills this same list object, so a reference a caller already holds
     * sees each rebuild.
     */
    public List<Uri> mListBitmap = new ArrayList<>();

    public IImageCallBack mCallBack;

    public interface IImageCallBack {
        void callbackCall(Delivery delivery, View view);
    }

    /**
     * mCallBack must be set before the first tap, because it is called without a null check.
     */
    void onEvent(View view) {
        mCallBack.callbackCall(mDeliverySelected, view);
    }

    public ImagesAdapter(List<Delivery> deliveries, Activity context) {
        this.mDeliveries = deliveries;
        this.mContext = context;
        // The array length fixes which positions can be saved: if the list grows later, positions
        // at or past this length are skipped by keepCopy.
        this.mSavedUris = new Uri[deliveries.size()];
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder viewHolder, int position) {
        Delivery delivery = mDeliveries.get(position);
        if (delivery == null || viewHolder == null)
            return;

        viewHolder.progress.setVisibility(View.VISIBLE);
        // Captured for the asynchronous target, because the holder may be rebound to another
        // position before the load ends.
        final int index = position;

        // The request goes into a fresh CustomTarget rather than the ImageView, so binding this
        // holder again does not cancel it; the callbacks compare positions themselves.
        Glide.with(mContext)
                .asBitmap()
                .load(Constantes.PDF_URL + delivery.getImagen())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Only a holder still at index gets the bitmap. Without this check, a slow
                        // load could paint the wrong photo into a recycled card.
                        if (viewHolder.getAdapterPosition() == index) {
                            viewHolder.progress.setVisibility(View.GONE);
                            viewHolder.imgPhoto.setImageBitmap(resource);
                        }
                        // Runs outside the position check, so the copy is kept even when the card
                        // now shows another delivery.
                        keepCopy(index, resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // On failure nothing is saved, so this slot stays null and is left out of
                        // mListBitmap until a later bind loads it.
                        if (viewHolder.getAdapterPosition() == index)
                            viewHolder.progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    /**
     * Saves the photo once per position and rebuilds mListBitmap in list order. Photos not loaded
     * yet are left out.
     */
    private void keepCopy(int position, Bitmap bitmap) {
        if (position >= mSavedUris.length || mSavedUris[position] != null)
            return;
        // For example, position 3 is named DELIVERY_3_ followed by the current milliseconds, so
        // each save gets a new name even for the same position.
        File file = ResourcesHelper.persistImage(bitmap, "DELIVERY_" + position + "_" + System.currentTimeMillis(), false, mContext);
        // A null file leaves the slot null, so a later successful load of that position tries to
        // save it again.
        if (file == null)
            return;
        mSavedUris[position] = FileProvider.getUriForFile(mContext, "com.norlezo.deposito.provider", file);

        // The list is rebuilt from the whole array instead of appended to, so its order follows
        // position, not finish time. Saved slots [u0, null, u2] give [u0, u2], and u1 lands
        // between them once it loads.
        mListBitmap.clear();
        for (Uri uri : mSavedUris) {
            if (uri != null)
                mListBitmap.add(uri);
        }
    }

    public Delivery getItem(int index) {
        return mDeliveries.get(index);
    }

    @Override
    public int getItemCount() {
        return mDeliveries.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CardView mCard;
        ImageView imgPhoto;
        ProgressBar progress;

        ImageViewHolder(View itemView) {
            super(itemView);
            mCard = itemView.findViewById(R.id.cardImage);
            imgPhoto = itemView.findViewById(R.id.imgPhoto);
            progress = itemView.findViewById(R.id.progress);

            mCard.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder with no position is skipped, since getItem would index the list with -1.
            if (getLayoutPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // This must be set before onEvent, which reads the field instead of taking the
            // delivery as an argument.
            mDeliverySelected = getItem(getLayoutPosition());
            onEvent(view);
        }
    }
}
