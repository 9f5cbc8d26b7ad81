package com.google.android.gms.vision.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

import net.sourceforge.tess4j.ITessAPI;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.Word;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Stand-in for Mobile Vision's TextRecognizer (play-services-vision): the real library runs its
 * OCR inside the Google Play services app, which these hosts lack. Here the OCR is Tesseract
 * (tess4j over the system's libtesseract, English data from tesseract-ocr-eng): the frame's
 * pixels are handed to it and each text block it finds becomes a TextBlock.
 */
public class TextRecognizer {

    /** Where Debian's tesseract-ocr-eng installs its data. */
    static final String TESSDATA = "/usr/share/tesseract-ocr/5/tessdata";

    private TextRecognizer() {
    }

    /** Blocks in reading order, keyed 0, 1, 2...; empty when the frame has no bitmap. */
    public SparseArray<TextBlock> detect(Frame frame) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        Bitmap bitmap = frame.getBitmap();
        if (bitmap == null)
            return blocks;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);

        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(TESSDATA);
        tesseract.setLanguage("eng");
        List<Word> words = tesseract.getWords(image, ITessAPI.TessPageIteratorLevel.RIL_BLOCK);
        for (Word word : words) {
            String text = word.getText().trim();
            if (!text.isEmpty())
                blocks.append(blocks.size(), new TextBlock(text));
        }
        return blocks;
    }

    /** Nothing is held between calls: each detect makes its own Tesseract. */
    public void release() {
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
