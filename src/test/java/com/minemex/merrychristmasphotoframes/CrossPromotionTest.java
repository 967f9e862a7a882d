/*
 * Runs the cross-promotion flow under Robolectric against a PromoStub that serves files from a
 * temporary folder. TimeService's sync reads that feed and stores entries through DBhelper, and
 * ExitAd shows a stored entry whose buttons open its link or go home. Each test gets its own stub
 * and routes HTTP and HTTPS through it with proxy properties, so the app's URLs stay unchanged.
 * feed() writes the files the sync reads, and store() inserts rows straight into the database
 * without any sync.
 */
package com.minemex.merrychristmasphotoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import promo.PromoStub;

@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();
  private PromoStub stub;

  @Before
  public void startStub() throws Exception {
    // Port 0 lets the OS pick a free port, which port() reads back for the proxy settings.
    stub = new PromoStub(folder.getRoot().toPath(), 0);
    // Both schemes go to the stub: feed files arrive as plain GETs, and the click report arrives
    // by CONNECT and then TLS.
    System.setProperty("http.proxyHost", "localhost");
    System.setProperty("http.proxyPort", String.valueOf(stub.port()));
    System.setProperty("https.proxyHost", "localhost");
    System.setProperty("https.proxyPort", String.valueOf(stub.port()));
    // The database is opened and closed once before each test body, as AppStart also does before
    // starting TimeService.
    new DBhelper(context).open().close();
  }

  @After
  public void stopStub() throws Exception {
    stub.stop();
  }

  // the feed: main switch, install switch, details.txt and the images of each name
  private void feed(String mainSwitch, String... names) throws Exception {
    write("mainswitch.php", mainSwitch.getBytes(StandardCharsets.UTF_8));
    write("switch.php", "on".getBytes(StandardCharsets.UTF_8));
    StringBuilder details = new StringBuilder("{\"data\": [");
    for (int i = 0; i < names.length; i++) {
      // For names "snow" and "elf" this builds two objects, with sizes "1 MB" and "2 MB" from the
      // 1-based position.
      details.append(i == 0 ? "" : ",").append("{\"name\": \"").append(names[i])
          .append("\", \"disc\": \"about ").append(names[i])
          .append("\", \"package\": \"market://details?id=").append(names[i])
          .append("\", \"size\": \"").append(i + 1).append(" MB\"}");
      // Images are named by that same position: snow gets 1.png (48x48) and 1_bg.png (80x60).
      write((i + 1) + ".png", Utility.getBytes(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
      write((i + 1) + "_bg.png", Utility.getBytes(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
    }
    write("details.txt", details.append("]}").toString().getBytes(StandardCharsets.UTF_8));
  }

  private void write(String name, byte[] data) throws Exception {
    Files.write(folder.getRoot().toPath().resolve(name), data);
  }

  private Vector<Employee> stored() {
    DBhelper db = new DBhelper(context).open();
    Vector<Employee> employees = db.retriveEmpDetails();
    db.close();
    return employees;
  }

  /**
   * Every stored row has install "on" and size "2 MB", whatever the name.
   */
  private void store(String name) {
    DBhelper db = new DBhelper(context).open();
    Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
    Bitmap bg = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
    db.insertEmpDetails(new Employee(icon, bg, name, "about " + name, "market://details?id=" + name, "on", "2 MB"));
    db.close();
  }

  private void sync() {
    // Runs one sync on the test thread by calling the timer task directly, without going through
    // setupService.
    Robolectric.buildService(TimeService.class).get().new TimeDisplayTimerTask().run();
  }

  @Test
  public void serviceStoresEveryEntryOfTheFeed() throws Exception {
    feed("on", "snow", "elf");
    Robolectric.setupService(TimeService.class);
    // setupService returns before the entries are stored, so this polls up to 200 times at 100 ms,
    // about 20 seconds.
    for (int i = 0; i < 200 && stored().size() < 2; i++) {
      Thread.sleep(100);
    }
    Vector<Employee> employees = stored();
    assertEquals(2, employees.size());
    for (Employee employee : employees) {
      // The size is tied to the name, not to row order: snow was written first and so has "1 MB".
      int i = employee.getName().equals("snow") ? 1 : 2;
      assertEquals("about " + employee.getName(), employee.getDesc());
      assertEquals("market://details?id=" + employee.getName(), employee.getLINK());
      assertEquals(i + " MB", employee.getSize());
      assertEquals("on", employee.getInstall());
      assertEquals(48, employee.getBitmap().getWidth());
      assertEquals(60, employee.getBg1().getHeight());
    }
  }

  @Test
  public void syncBranches() throws Exception {
    // With the main switch "off", nothing is stored.
    feed("off", "snow");
    sync();
    assertEquals(0, stored().size());

    // With details.txt gone, the stub answers 404 and nothing is stored.
    Files.delete(folder.getRoot().toPath().resolve("details.txt"));
    write("mainswitch.php", "on".getBytes(StandardCharsets.UTF_8));
    sync();
    assertEquals(0, stored().size());

    feed("on", "snow");
    // With switch.php gone, the entry is still stored, with an empty install value.
    Files.delete(folder.getRoot().toPath().resolve("switch.php"));
    sync();
    assertEquals("", stored().get(0).getInstall());

    // an icon larger than 512x512 is stored at half its size
    feed("on", "snow", "elf");
    // This replaces the second entry's icon with 600x600, so the expected width is 600 / 2 = 300.
    write("2.png", Utility.getBytes(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
    sync();
    assertEquals(300, stored().get(1).getBitmap().getWidth());
  }

  @Test
  public void exitAdShowsAStoredEntry() {
    // With an empty database, ExitAd finishes at once.
    assertTrue(Robolectric.setupActivity(ExitAd.class).isFinishing());

    store("snow");
    ExitAd ad = Robolectric.setupActivity(ExitAd.class);
    assertEquals("snow", ((TextView) ad.findViewById(R.id.textView2)).getText().toString());
    assertEquals("about snow", ((TextView) ad.findViewById(R.id.textView1)).getText().toString());
    assertEquals("2 MB", ((TextView) ad.findViewById(R.id.textView3)).getText().toString());
    ImageView icon = ad.findViewById(R.id.imageView2);
    assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void installOpensTheLinkAndReportsTheClick() throws Exception {
    store("snow");
    ExitAd ad = Robolectric.setupActivity(ExitAd.class);
    // button1 is the install button: it opens the stored link and sends a click report to the
    // stub.
    ad.findViewById(R.id.button1).performClick();
    Intent intent = shadowOf(ad).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market://details?id=snow", intent.getDataString());
    // The report arrives asynchronously over HTTPS, so this polls up to 100 times at 100 ms, keyed
    // by the report's name parameter.
    for (int i = 0; i < 100 && stub.clicks("funnyfacesupdatedadclicked") == 0; i++) {
      Thread.sleep(100);
    }
    // Exactly one report is expected for one press.
    assertEquals(1, stub.clicks("funnyfacesupdatedadclicked"));
  }

  @Test
  public void closeFinishesAndGoesHome() {
    store("snow");
    ExitAd ad = Robolectric.setupActivity(ExitAd.class);
    // imageView3 closes the ad and starts the home screen.
    ad.findViewById(R.id.imageView3).performClick();
    assertTrue(ad.isFinishing());
    Intent intent = shadowOf(ad).getNextStartedActivity();
    assertEquals(Intent.ACTION_MAIN, intent.getAction());
    assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
  }

  @Test
  public void storeKeepsNamesUniqueAndResets() {
    store("snow");
    // A second insert with the same name adds no row.
    store("snow");
    assertEquals(1, stored().size());
    DBhelper db = new DBhelper(context).open();
    // Reset empties the stored entries.
    db.Reset();
    assertEquals(0, db.retriveEmpDetails().size());
    db.close();
  }
}
