package com.minemex.merrychristmasphotoframes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class Utility {

  // PNG bytes of a bitmap
  public static byte[] getBytes(Bitmap bitmap) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality argument 0 does not lower the image quality.
    bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
    return stream.toByteArray();
  }

  // the bitmap decoded from PNG bytes
  public static Bitmap getPhoto(byte[] image) {
    // Gives null when the bytes do not decode; image must not be null.
    return BitmapFactory.decodeByteArray(image, 0, image.length);
  }
}
