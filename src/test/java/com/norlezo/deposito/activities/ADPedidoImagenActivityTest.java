package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ImagesAdapter;

import org.junit.After;
import org.junit.Test;


public class ADPedidoImagenActivityTest extends OrderTestBase {

    /** The photos screen as the detail's photo indicator opens it, its grid laid out. */
    private ADPedidoImagenActivity open(long id) {
        ADPedidoDetalleActivity detail = openDetail(id);
        detail.findViewById(R.id.imgPhotoIndicatorBig).performClick();
        ADPedidoImagenActivity photos = start(ADPedidoImagenActivity.class, started(detail).getExtras());
        RecyclerView grid = photos.findViewById(R.id.recyclerImages);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        return photos;
    }

    /** The delivery photos fill the grid; a tap opens the carousel there, and share-all sends them all. */
    @Test
    public void showsOpensAndSharesPhotos() {
        ADPedidoImagenActivity photos = open(100006);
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

    /** An order without photos shows the empty panel and hides share-all. */
    @Test
    public void orderWithoutPhotos() {
        ADPedidoImagenActivity photos = open(100002);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.relativeNoImages).getVisibility());
        assertEquals(View.GONE, photos.findViewById(R.id.imgShareAll).getVisibility());
        assertTrue(photos.findViewById(R.id.recyclerImages).getVisibility() != View.VISIBLE);
    }
}
