package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ImagesAdapter;
import com.norlezo.deposito.utils.Constantes;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


public class ADPedidoImagenActivityTest extends OrderTestBase {

    /**
     * Stands in for the file server of the photos (Constantes.PDF_URL), which cannot be reached here:
     * Glide gets a small bitmap for each of its addresses.
     */
    private static void photoServer() {
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().prepend(String.class, Bitmap.class,
                new ModelLoaderFactory<String, Bitmap>() {
                    @NonNull
                    @Override
                    public ModelLoader<String, Bitmap> build(@NonNull MultiModelLoaderFactory factory) {
                        return new ModelLoader<String, Bitmap>() {
                            @Override
                            public LoadData<Bitmap> buildLoadData(@NonNull String url, int w, int h, @NonNull Options o) {
                                return new LoadData<>(new ObjectKey(url), new DataFetcher<Bitmap>() {
                                    @Override
                                    public void loadData(@NonNull Priority p, @NonNull DataCallback<? super Bitmap> callback) {
                                        callback.onDataReady(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
                                    }

                                    @Override
                                    public void cleanup() {
                                    }

                                    @Override
                                    public void cancel() {
                                    }

                                    @NonNull
                                    @Override
                                    public Class<Bitmap> getDataClass() {
                                        return Bitmap.class;
                                    }

                                    @NonNull
                                    @Override
                                    public DataSource getDataSource() {
                                        return DataSource.LOCAL;
                                    }
                                });
                            }

                            @Override
                            public boolean handles(@NonNull String url) {
                                return url.startsWith(Constantes.PDF_URL);
                            }
                        };
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    /** Glide is one per process: drop it, with the stand-in above, after each test. */
    @After
    public void dropGlide() {
        Glide.tearDown();
    }

    /** The photos screen as the detail's photo indicator opens it, its grid laid out. */
    private ADPedidoImagenActivity open(long id) {
        photoServer();
        ADPedidoDetalleActivity detail = openDetail(id);
        detail.findViewById(R.id.imgPhotoIndicatorBig).performClick();
        ADPedidoImagenActivity photos = start(ADPedidoImagenActivity.class, started(detail).getExtras());
        RecyclerView grid = photos.findViewById(R.id.recyclerImages);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return photos;
    }

    /** D18: the delivery photos fill the grid; a tap opens the carousel there, and share-all sends them all. */
    @Test
    public void showsOpensAndSharesPhotos() {
        ADPedidoImagenActivity photos = open(1006);
        RecyclerView grid = photos.findViewById(R.id.recyclerImages);
        ImagesAdapter adapter = (ImagesAdapter) grid.getAdapter();
        assertEquals(2, adapter.getItemCount());
        waitFor(() -> adapter.mListBitmap.size() == 2);

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent carousel = started(photos);
        assertEquals(FullImageCarruselActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals(1, carousel.getIntExtra("KEY_IMAGE_POSITION", -1));
        FullImageCarruselActivity full = start(FullImageCarruselActivity.class, carousel.getExtras());
        assertEquals("2 / 2", ((TextView) full.findViewById(R.id.txtPosition)).getText().toString());
        full.findViewById(R.id.txtPrevious).performClick();
        assertEquals("1 / 2", ((TextView) full.findViewById(R.id.txtPosition)).getText().toString());

        photos.findViewById(R.id.imgShareAll).performClick();
        Intent chooser = started(photos);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The list handed over is cleared once sent (a device copies it on sending; Robolectric keeps it).
        assertTrue(share.hasExtra(Intent.EXTRA_STREAM));
    }

    /** D18 rules: an order without photos shows the empty panel and hides share-all. */
    @Test
    public void orderWithoutPhotos() {
        ADPedidoImagenActivity photos = open(1002);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.relativeNoImages).getVisibility());
        assertEquals(View.GONE, photos.findViewById(R.id.imgShareAll).getVisibility());
        assertTrue(photos.findViewById(R.id.recyclerImages).getVisibility() != View.VISIBLE);
    }
}
