/*
 * Fetches a URL with a plain GET and returns the body decoded as UTF-8, or null for any status
 * other than 200. I/O failures come back as a CustomException naming the URL.
 */
package com.minemex.merrychristmasphotoframes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionUtil {

  // returns the body of a GET on url, or null when the server does not answer 200
  public static String getData(String url) throws CustomException {
    try {
      HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        return null;
      }
      InputStream in = con.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      // Copies in 4096-byte chunks until read returns -1. Decoding waits for the whole body, so a
      // multi-byte character split across chunks still decodes.
      for (int n; (n = in.read(buffer)) != -1;) {
        out.write(buffer, 0, n);
      }
      in.close();
      return out.toString("UTF-8");
    } catch (IOException e) {
      throw new CustomException(url + ": " + e);
    }
  }
}
