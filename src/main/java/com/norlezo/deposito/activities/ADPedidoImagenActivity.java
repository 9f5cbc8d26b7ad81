/*
 * Shows an order's delivery images in a grid, opens a tapped image in a full-screen carousel and
 * shares all images at once. onCreate reads the order, the delivery list and the detail response
 * from intent extras after the base onCreate has run. showRecycler builds the grid with a column
 * count based on screen size and takes image URIs from the adapter's mListBitmap. onResume
 * rebuilds the grid whenever an order is present and otherwise shows the empty state.
 */
package com.norlezo.deposito.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ImagesAdapter;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.model.entity.Delivery;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class ADPedidoImagenActivity extends ADBaseDetailImageActivity
        implements View.OnClickListener {
    private RecyclerView mRecyclerImages;
    private RelativeLayout mSuperRelative, mRelativeNoImages, mRelativeDetails;

    private ImagesAdapter mAdapter;

    private FloatingActionButton mFabPhoto;
    private FloatingActionButton mFabPicker;
    private ImageView mImgCheckIndicatorBig;
    private ImageView mImgShareAll;

    /**
     * Holds the URIs for the carousel or for sharing. It is refilled from the adapter before each
     * use and cleared after the share chooser has been launched.
     */
    private ArrayList<Uri> listOfUris = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_pedido_imagen);

        super.onCreate(savedInstanceState);

        setOrientation();

        setupNavigationDrawer();


        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");

        mImgCheckIndicatorBig = findViewById(R.id.imgCheckIndicatorBig);
        mRecyclerImages = findViewById(R.id.recyclerImages);
        mSuperRelative = findViewById(R.id.superRelative);
        mRelativeNoImages = findViewById(R.id.relativeNoImages);
        mRelativeDetails = findViewById(R.id.relativeDetails);
        mFrameInit = findViewById(R.id.frame_init);
        mFabPhoto = findViewById(R.id.fabPhoto);
        mFabPicker = findViewById(R.id.fabPicker);
        mImgShareAll = findViewById(R.id.imgShareAll);
        mDeliveries = getIntent().getParcelableArrayListExtra("KEY_ORDER_IMAGES");

        mPedidoDetalleResponse = getIntent().getParcelableExtra("KEY_ORDER_DETAIL");

        mFabPhoto.setOnClickListener(this);
        mFabPicker.setOnClickListener(this);
        if (mImgShareAll != null) {
            mImgShareAll.setOnClickListener(this);
        }

      mImgCheckIndicatorBig.setOnClickListener(this);

        hideProgressInit();

        // The grid is built here only when there are deliveries; onResume runs right after and
        // builds it again whenever mPedido is set.
        if (mDeliveries != null && mDeliveries.size() > 0) {
            showRecycler();
        }
    }



    @Override
    protected void showRecycler() {
       showIconOrder();
        // The column count depends on screen size: above 9 it is 4 in landscape and 3 in portrait,
        // and anything else gets 2. For example, a size of 10 in portrait gives 3 columns and a
        // size of 7 gives 2.
        double screenSize = ResourcesHelper.getScreenSize(this);

        int numberOfColumns;

      if (screenSize > 9) {
          if (ResourcesHelper.isLandscape(this)) {
              numberOfColumns = 4;
          } else {
              numberOfColumns = 3;
          }
      } else {
          numberOfColumns = 2;
      }



        mRecyclerImages.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views so scrolled-away images don't have to be bound
        // again.
        mRecyclerImages.setItemViewCacheSize(50);

        GridLayoutManager gLayoutManager = new GridLayoutManager(this, numberOfColumns);
        mRecyclerImages.setLayoutManager(gLayoutManager);

        mAdapter = new ImagesAdapter(mDeliveries, this);

        mRecyclerImages.setAdapter(mAdapter);

        // The carousel gets a copy of the adapter's URIs and starts at the tapped view's adapter
        // position; RecyclerView returns NO_POSITION (-1) if the view is no longer attached.
        mAdapter.mCallBack = (parcel, view) -> {
            listOfUris = new ArrayList<>(mAdapter.mListBitmap);
            int postion = mRecyclerImages.getChildAdapterPosition(view);
            goToFullScreenCarousel(this, listOfUris, postion);
        };

        mSuperRelative.setVisibility(View.VISIBLE);

        checkEmptyList();
    }

    /**
     * Shows the image of the given view in full screen.
     */
    public void goToFullscreen(Delivery parcel, ImageView imgDetail) {


        // A plain BitmapDrawable is used directly. A TransitionDrawable, as left by a crossfade,
        // makes the cast throw, and the fallback converts its current layer to a bitmap. Any other
        // drawable type makes the fallback throw as well.
        try {
            ResourcesHelper.showFullScreenImageOnlyPortrait(this,
                    ((BitmapDrawable) imgDetail.getDrawable()).getBitmap(),
                    true);
        } catch (Exception e) {
            ResourcesHelper.showFullScreenImageOnlyPortrait(this,
                    ResourcesHelper.drawableToBitmap(((TransitionDrawable) imgDetail.getDrawable()).getCurrent()),
                    true);
        }

    }



    private void goToFullScreenCarousel(Context context, List<Uri> uris, int position){
        Intent intent = new Intent(context, FullImageCarruselActivity.class);
        // A new ArrayList is built so the extra holds a list of its own rather than the caller's.
        intent.putParcelableArrayListExtra("KEY_IMAGE_URIS", new ArrayList<>(uris));
        intent.putExtra("KEY_IMAGE_POSITION", position);
        context.startActivity(intent);
    }

    /**
     * The bundle uses the same "KEY_PEDIDO_ID" key this screen reads. finish() runs before the
     * details screen is started, so this image screen is not returned to.
     */
    private void goToDetails() {
        Bundle bundle = new Bundle();

        bundle.putParcelable("KEY_PEDIDO_ID", mPedido);

        finish();
        IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
    }


    /**
     * With no deliveries, the share-all icon is hidden as well as the grid; it is never made
     * visible again here. The details panel is shown in both cases.
     */
    private void checkEmptyList() {

        if (mDeliveries == null || mDeliveries.size() == 0) {
            mRecyclerImages.setVisibility(View.GONE);
            mRelativeNoImages.setVisibility(View.VISIBLE);
            setVisibilityIfExist(mImgShareAll, View.GONE);
        } else {
            mRelativeNoImages.setVisibility(View.GONE);
            mRecyclerImages.setVisibility(View.VISIBLE);
        }

        mRelativeDetails.setVisibility(View.VISIBLE);
    }

    /**
     * The URIs come from the adapter when it exists, otherwise from what listOfUris already holds.
     * Sharing starts only when there is at least one URI.
     */
    private void convertUrlToUriAndShare(List<Delivery> images) {
       if (mAdapter != null) {
           listOfUris = new ArrayList<>(mAdapter.mListBitmap);
       }

       if (listOfUris != null && listOfUris.size() > 0) {
           shareImages();
       }



    }

    /**
     * All URIs go in one ACTION_SEND_MULTIPLE intent with a wildcard type, so any app that accepts
     * several streams can receive them. If no app can handle it, the exception is ignored and the
     * list is kept.
     */
    private void shareImages() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, listOfUris);
        try {
            startActivity(Intent.createChooser(intent, "Share"));
            listOfUris.clear();
        } catch (ActivityNotFoundException anfe) {
        }
    }

    @Override
    public void onClick(View view) {
        // The barcode, print, card and truck indicators all just go back; only the check indicator
        // opens the order details.
        switch (view.getId()) {
            case R.id.imgBarcodeIndicatorBig:
               onBackPressed();
                break;

            case R.id.imgPrintIndicatorBig:
               onBackPressed();
                break;

            case R.id.imgCardIndicatorBig:
               onBackPressed();
                break;

            case  R.id.imgTruckIndicatorBig:
               onBackPressed();
            break;

            case R.id.imgCheckIndicatorBig:
                goToDetails();
                break;

            case R.id.imgShareAll:
                convertUrlToUriAndShare(mDeliveries);
                break;

           default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The grid is rebuilt on every resume while an order is set; without one, only the empty
        // state is refreshed.
        if (mPedido != null) {
            showRecycler();
        } else {
            checkEmptyList();
        }
    }
}
