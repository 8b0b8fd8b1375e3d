package com.renveto.uxextensions.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveto.uxextensions.CalendarView;
import com.renveto.uxextensions.GridSelectView;
import com.renveto.uxextensions.LockableScrollView;
import com.renveto.uxextensions.TileMap;
import com.renveto.uxextensions.widget.PullRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The uxextensions example: a host Activity showing each control, and a Robolectric runner that
 * pulls the PullRefreshLayout and leaves a PNG of the screen at target/uxextensions-example.png.
 * Run it with: mvn -B -q test -Dtest=UxExtensionsExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h960dp-xhdpi")
public class UxExtensionsExample {

  /** Calendar, grid in a locked scroller, tile map and pull-to-refresh, top to bottom. */
  public static class Host extends Activity {
    PullRefreshLayout pull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      int dp = (int) getResources().getDisplayMetrics().density;
      LinearLayout column = new LinearLayout(this);
      column.setOrientation(LinearLayout.VERTICAL);
      column.setBackgroundColor(Color.WHITE);

      // CalendarView's parent must be a RelativeLayout; two days carry an icon.
      RelativeLayout calendarHost = new RelativeLayout(this);
      CalendarView calendar = new CalendarView(this);
      Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
      icon.eraseColor(0xFF81C784);
      calendar.setIconForDate(icon, new Date(System.currentTimeMillis() + 2 * 86400000L));
      calendar.setIconForDate(icon, new Date(System.currentTimeMillis() + 5 * 86400000L));
      calendarHost.addView(calendar);
      column.addView(calendarHost);

      // The grid shows its sample ranges; locked, its scroller leaves drags to a selection.
      LockableScrollView scroller = new LockableScrollView(this);
      scroller.setLocked(true);
      GridSelectView grid = new GridSelectView(this);
      // Hours 2 to 6 of the 2nd and 3rd rows (80dp labels, a 24dp caption band, 36dp cells).
      grid.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) ->
          grid.setSelectionRect(new RectF(152 * dp, 60 * dp, 296 * dp, 132 * dp)));
      scroller.addView(grid);
      column.addView(scroller);

      // A 1024x512 picture cut into its tile pyramid and drawn through the map.
      Bitmap picture = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
      picture.eraseColor(0xFF90CAF9);
      Canvas pictureCanvas = new Canvas(picture);
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setColor(0xFFFFD54F);
      pictureCanvas.drawCircle(256, 256, 200, paint);
      paint.setColor(Color.BLACK);
      paint.setTextSize(120);
      pictureCanvas.drawText("TileMap", 480, 300, paint);
      File file = new File(getCacheDir(), "picture.png");
      try (FileOutputStream out = new FileOutputStream(file)) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      TileMap map = new TileMap.TileMapFactory(file, getCacheDir(), 256).generate();
      View mapView = new View(this) {
        @Override
        protected void onDraw(Canvas canvas) {
          Rect bounds = new Rect(0, 0, getWidth(), getHeight());
          map.loadCacheImages(bounds, bounds);
          map.draw(canvas, bounds, bounds, null, null);
        }
      };
      column.addView(mapView, new LinearLayout.LayoutParams(-1, 180 * dp));

      pull = new PullRefreshLayout(this);
      pull.setBackgroundColor(Color.DKGRAY);
      TextView content = new TextView(this);
      content.setText("Pull me down");
      content.setBackgroundColor(Color.WHITE);
      pull.addView(content);
      pull.setOnRefreshListener(() -> content.setText("onRefresh called"));
      column.addView(pull, new LinearLayout.LayoutParams(-1, 200 * dp));
      setContentView(column);
    }
  }

  @Test
  public void showEachControl() throws Exception {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    // A drag past the threshold leaves the layout pulled open, refreshing.
    int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
    for (int i = 0; i < actions.length; i++) {
      MotionEvent event = MotionEvent.obtain(0, 0, actions[i], 100, 10 + i * 300, 0);
      host.pull.dispatchTouchEvent(event);
      event.recycle();
    }
    shadowOf(Looper.getMainLooper()).idle();

    View root = host.findViewById(android.R.id.content);
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/uxextensions-example.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("uxextensions example: " + png.getAbsolutePath());
  }
}
