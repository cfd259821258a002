package com.squareup.picasso;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** A mechanism to load images from external resources such as a disk cache and/or the internet. */
public interface Downloader {
  /**
   * Download the specified image {@code uri}.
   *
   * @param uri The image URL.
   * @param localCacheOnly If {@code true}, the downloader must only return an image if it is
   * available in a local cache.
   * @throws IOException if the requested URL cannot be loaded.
   */
  Response load(Uri uri, boolean localCacheOnly) throws IOException;

  void shutdown();

  /**
   * A subclass of IOException, so callers catching IOException from load also catch it.
   */
  class ResponseException extends IOException {
    public ResponseException(String message) {
      super(message);
    }
  }

  /** The response from a downloader. */
  class Response {
    /**
     * Exactly one of stream and bitmap is non-null; each constructor enforces its own argument.
     */
    final InputStream stream;
    final Bitmap bitmap;
    final boolean cached;
    final long contentLength;

    /**
     * @deprecated Use {@link #Response(java.io.InputStream, boolean, long)} instead.
     */
    @Deprecated
    public Response(InputStream stream, boolean loadedFromCache) {
      // -1 marks the content length as unknown.
      this(stream, loadedFromCache, -1);
    }

    /**
     * @deprecated Use {@link #Response(android.graphics.Bitmap, boolean)} instead.
     */
    @Deprecated
    public Response(Bitmap bitmap, boolean loadedFromCache, long contentLength) {
      // contentLength is ignored; the bitmap constructor always stores -1.
      this(bitmap, loadedFromCache);
    }

    public Response(InputStream stream, boolean loadedFromCache, long contentLength) {
      if (stream == null) {
        throw new IllegalArgumentException("Stream may not be null.");
      }
      this.stream = stream;
      this.bitmap = null;
      this.cached = loadedFromCache;
      this.contentLength = contentLength;
    }

    public Response(Bitmap bitmap, boolean loadedFromCache) {
      if (bitmap == null) {
        throw new IllegalArgumentException("Bitmap may not be null.");
      }
      this.stream = null;
      this.bitmap = bitmap;
      this.cached = loadedFromCache;
      this.contentLength = -1;
    }

    public InputStream getInputStream() {
      return stream;
    }

    public Bitmap getBitmap() {
      return bitmap;
    }

    /**
     * -1 for bitmap responses and when the length was not supplied.
     */
    public long getContentLength() {
      return contentLength;
    }
  }
}
