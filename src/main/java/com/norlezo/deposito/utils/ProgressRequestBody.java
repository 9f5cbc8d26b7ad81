/*
 * Wraps an OkHttp RequestBody and takes its media type and length from the wrapped body. writeTo
 * routes the bytes through a CountingSink that adds up each write and calls the listener whenever
 * the whole-number percentage changes. A new sink is made on each writeTo, so a repeated write
 * counts from zero again.
 */
package com.norlezo.deposito.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps an upload body (the image multiparts) and reports how much of it has been written, as a
 * percentage 0-100, on the OkHttp thread that sends it.
 */
public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgressUpdate(int percentage);
    }

    private final RequestBody mDelegate;
    private final ProgressListener mListener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapped body's contentLength() is the total. When it is -1 (unknown) or 0, the
        // mTotal > 0 test fails and no progress is reported.
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink, contentLength()));
        mDelegate.writeTo(countingSink);
        // Flushing pushes the bytes still held in the Okio buffer through the CountingSink, so the
        // count reaches the full length before writeTo returns.
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {

        private final long mTotal;
        private long mWritten;
        private int mLastPercent = -1;

        CountingSink(Sink delegate, long total) {
            super(delegate);
            mTotal = total;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            mWritten += byteCount;
            if (mTotal > 0 && mListener != null) {
                // Example: 3000 of 8000 bytes gives 3000*100/8000 = 37. The product is computed in
                // long, so large uploads do not overflow before the division.
                int percent = (int) (mWritten * 100 / mTotal);
                if (percent != mLastPercent) {
                    mLastPercent = percent;
                    mListener.onProgressUpdate(percent);
                }
            }
        }
    }
}
