/*
 * Decodes images for content-scheme URIs through the app's ContentResolver and reports them as
 * loaded from disk. When the request's options call for a sample size, the stream is read once to
 * feed calculateInSampleSize, then reopened for the real decode.
 */
package com.squareup.picasso;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** A {@link com.squareup.picasso.RequestHandler} for loading images from content stream. */
class ContentStreamRequestHandler extends RequestHandler {
  final Context context;

  ContentStreamRequestHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    return ContentResolver.SCHEME_CONTENT.equals(data.uri.getScheme());
  }

  @Override public RequestHandler.Result load(Request request) throws IOException {
    return new RequestHandler.Result(decodeContentStream(request), Picasso.LoadedFrom.DISK);
  }

  protected Bitmap decodeContentStream(Request request) throws IOException {
    ContentResolver contentResolver = context.getContentResolver();
    BitmapFactory.Options bitmapOptions = createBitmapOptions(request);
    // A content stream cannot be rewound, so the probing pass and the final decode each open their
    // own stream on the same URI.
    if (requiresInSampleSize(bitmapOptions)) {
      InputStream is = null;
      try {
        is = contentResolver.openInputStream(request.uri);
        BitmapFactory.decodeStream(is, null, bitmapOptions);
      } finally {
        Utils.closeQuietly(is);
      }
      // Its return value is not used, so whatever it decides reaches the second decode only
      // through bitmapOptions.
      calculateInSampleSize(request.targetWidth, request.targetHeight, bitmapOptions, request);
    }
    InputStream is = contentResolver.openInputStream(request.uri);
    try {
      return BitmapFactory.decodeStream(is, null, bitmapOptions);
    } finally {
      Utils.closeQuietly(is);
    }
  }
}
