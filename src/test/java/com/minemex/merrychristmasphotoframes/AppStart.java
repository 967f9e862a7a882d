package com.minemex.merrychristmasphotoframes;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric, its host here: creates TimeService as Android would, waits
 * until its sync has stored the feed, then opens ExitAd and prints what the screen shows.
 * Not part of the test run: mvn -q -Pstart test (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

  @Test
  public void start() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    // Opens and closes the database once before TimeService starts, as CrossPromotionTest does in
    // its setup.
    new DBhelper(context).open().close();
    Robolectric.setupService(TimeService.class);
    DBhelper db = new DBhelper(context).open();
    // Polls at most 300 times at 100 ms, so the wait for the first stored entry is about 30
    // seconds.
    for (int i = 0; i < 300 && db.retriveEmpDetails().isEmpty(); i++) {
      Thread.sleep(100);
    }
    boolean empty = db.retriveEmpDetails().isEmpty();
    db.close();
    // If nothing was stored after the wait, the run ends here and ExitAd is never opened.
    if (empty) {
      System.out.println("Nothing was stored: is the promo stub running on http.proxyPort?");
      return;
    }
    ExitAd ad = Robolectric.setupActivity(ExitAd.class);
    System.out.println("Exit ad");
    System.out.println("  name:        " + ((TextView) ad.findViewById(R.id.textView2)).getText());
    System.out.println("  description: " + ((TextView) ad.findViewById(R.id.textView1)).getText());
    System.out.println("  size:        " + ((TextView) ad.findViewById(R.id.textView3)).getText());
  }
}
