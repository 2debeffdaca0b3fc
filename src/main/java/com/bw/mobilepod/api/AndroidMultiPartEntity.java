/*
 * Wraps the Apache multipart entity so that writing its body reports progress as a running byte
 * total. writeTo sends the parent's output through a CountingOutputStream, which forwards every
 * write to the real stream and then calls the ProgressListener with the number of bytes written so
 * far. Each writeTo call makes a new counting stream, so the count starts again from zero on every
 * write of the body.
 */
package com.bw.mobilepod.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity  extends MultipartEntity {
    /**
     * Passed to each CountingOutputStream; it must be non-null, because every write calls it.
     */
    private ProgressListener listener;

    public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream stream) throws IOException {
        // The parent writes the whole multipart body into this wrapper, so every byte it emits
        // passes through the counting writes below.
        super.writeTo(new CountingOutputStream(stream, this.listener));
    }

    //Interface to get number of bytes transferred
    public interface ProgressListener {
        /**
         * Gets the total written so far, not the size of the latest chunk.
         */
        void transferred(long num);
    }

    // Get number of bytes transferred
    public static class CountingOutputStream extends FilterOutputStream {
        private final ProgressListener listener;
        /**
         * Running total for this stream only, starting at zero.
         */
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            // The length is added only after the underlying write returns, so a write that throws
            // is not counted. Writes of 100 and then 50 bytes report 100 and then 150.
            // FilterOutputStream.write(byte[]) goes through this method as well.
            this.transferred += length;
            this.listener.transferred(this.transferred);
        }

        public void write(int oneByte) throws IOException {
            out.write(oneByte);
            // Single-byte writes add one each time, so the listener is called once per byte on
            // this path.
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }

}
