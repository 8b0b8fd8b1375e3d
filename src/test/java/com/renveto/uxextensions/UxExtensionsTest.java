/*
 * Robolectric tests for this package's custom views: a month calendar, a cell grid with selectable
 * ranges, a tiled image map, a pull-to-refresh layout and a lockable scroll view. Native graphics
 * mode lets the tests read drawn pixels back. Each test builds a view, fixes its size with exact
 * measure specs and feeds it synthetic touch events through dispatchTouchEvent. It then checks
 * listener calls, view state or pixels drawn into a bitmap. Posted work and animations are flushed
 * by advancing the paused main looper by one second.
 */
package com.renveto.uxextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveto.uxextensions.widget.PullRefreshLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UxExtensionsTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Parses and formats in the JVM default zone, the same zone the calendar's Date values are
   * compared in.
   */
  private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");

  private static void touch(View view, int action, float x, float y) {
    // Down time and event time are both 0 and meta state is 0. The event goes back to the pool
    // once dispatch returns, so views must not keep it.
    MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  private static void drag(View view, float x1, float y1, float x2, float y2) {
    touch(view, MotionEvent.ACTION_DOWN, x1, y1);
    // The midpoint move gives the view two movement steps, so code that only reacts after a first
    // move still sees the final position.
    touch(view, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
    touch(view, MotionEvent.ACTION_MOVE, x2, y2);
    touch(view, MotionEvent.ACTION_UP, x2, y2);
  }

  private static void layOut(View view, int width, int height) {
    // EXACTLY specs force the given size whatever the view or its children ask for.
    view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, width, height);
  }

  private static Bitmap drawn(View view) {
    // The bitmap matches the view's laid-out size, so drawn only works after layOut.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    return bitmap;
  }

  /** A May 2024 calendar (1st on a Wednesday) in a RelativeLayout; mdpi 320dp cells are 300/7 wide, 300/7 - 5 high. */
  private CalendarView calendar(List<String> picked) throws Exception {
    RelativeLayout parent = new RelativeLayout(context);
    CalendarView calendar = new CalendarView(context);
    // The calendar sits inside a RelativeLayout so that tests can inspect its parent's children
    // after month changes.
    parent.addView(calendar);
    // A mid-month day is passed on purpose: later assertions expect getMonthYear to report the
    // first of the month.
    calendar.setMonthYear(day.parse("2024-05-10"));
    calendar.setDateSelectedListener(new CalendarView.DateSelectedListener() {
      @Override public void onDateSelected(Date date) { picked.add(day.format(date)); }
      @Override public void onMonthChanged(Date date) { }
    });
    layOut(parent, 320, 470);
    // One draw pass right after layout, so every test starts from a view that has already drawn
    // once.
    drawn(calendar);
    return calendar;
  }

  private void idle() {
    // Advances the paused main looper by one second, running any posted tasks and animations due
    // within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void calendarTapOnADayCallsTheListener() throws Exception {
    List<String> picked = new ArrayList<>();
    CalendarView calendar = calendar(picked);
    // third week row, fourth column: Wednesday the 15th
    touch(calendar, MotionEvent.ACTION_DOWN, 160, 142);
    touch(calendar, MotionEvent.ACTION_UP, 160, 142);
    assertEquals(List.of("2024-05-15"), picked);
  }

  @Test
  public void calendarButtonsAndDragChangeTheMonth() throws Exception {
    CalendarView calendar = calendar(new ArrayList<>());
    ViewGroup parent = (ViewGroup) calendar.getParent();
    // A tap near the top-left corner moves back a month and one near the top-right moves forward,
    // as the asserted months show.
    touch(calendar, MotionEvent.ACTION_DOWN, 20, 20);
    touch(calendar, MotionEvent.ACTION_UP, 20, 20);
    idle();
    assertEquals("2024-04-01", day.format(calendar.getMonthYear()));
    touch(calendar, MotionEvent.ACTION_DOWN, 300, 20);
    touch(calendar, MotionEvent.ACTION_UP, 300, 20);
    idle();
    assertEquals("2024-05-01", day.format(calendar.getMonthYear()));
    // A 150 px right-to-left drag moves forward one month.
    drag(calendar, 250, 142, 100, 142);
    idle();
    assertEquals("2024-06-01", day.format(calendar.getMonthYear()));
    touch(calendar, MotionEvent.ACTION_DOWN, 250, 142); // past the threshold and back under it
    touch(calendar, MotionEvent.ACTION_MOVE, 100, 142);
    touch(calendar, MotionEvent.ACTION_MOVE, 200, 142);
    touch(calendar, MotionEvent.ACTION_UP, 200, 142);
    idle();
    // The month stays the same because the gesture ended back under the threshold.
    assertEquals("2024-06-01", day.format(calendar.getMonthYear()));
    drag(calendar, 250, 142, 100, 142);
    idle();
    assertEquals("2024-07-01", day.format(calendar.getMonthYear()));
    // After three month changes the parent still holds only the calendar, with no translation left
    // over.
    assertEquals(1, parent.getChildCount());
    assertEquals(0f, calendar.getTranslationX(), 0f);
  }

  @Test
  public void calendarDrawsTheIconOfADate() throws Exception {
    CalendarView calendar = calendar(new ArrayList<>());
    Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    calendar.setIconForDate(red, day.parse("2024-05-15"));
    Bitmap bitmap = drawn(calendar);
    // The point inside the 15th's cell must be pure red from the icon. The point in the cell to
    // its left must have no red at all.
    assertEquals(255, Color.red(bitmap.getPixel(145, 155)));
    assertEquals(0, Color.green(bitmap.getPixel(145, 155)));
    assertEquals(0, Color.red(bitmap.getPixel(102, 155)));
  }

  @Test
  public void calendarOutlivesAFadeInEnding() throws Exception {
    CalendarView calendar = calendar(new ArrayList<>());
    calendar.startAnimation(new AlphaAnimation(0f, 1f)); // no duration: it ends on the next frame
    // The parent is drawn, not the calendar, because a view's animation is applied when its parent
    // draws it. The first pass starts the animation and the second ends it, after which
    // getAnimation must be null.
    drawn((View) calendar.getParent());
    drawn((View) calendar.getParent());
    assertEquals(null, calendar.getAnimation());
  }

  /** 1024x276 at mdpi: 80px row labels each side, a 24px caption band, 36px cells and rows. */
  private GridSelectView grid() {
    GridSelectView grid = new GridSelectView(context);
    layOut(grid, 1024, 276);
    return grid;
  }

  @Test
  public void gridShowsItsCellRanges() {
    GridSelectView grid = grid();
    // CellRange is an inner class, so it needs grid.new. The range is row 2, cells 3 to 6, in red.
    grid.setCellRanges(new GridSelectView.CellRange[] {grid.new CellRange(2, 3, 6, Color.RED)});
    // drawn on a canvas larger than the view, as a parent's software draw gives it
    Bitmap bitmap = Bitmap.createBitmap(1100, 300, Bitmap.Config.ARGB_8888);
    grid.draw(new Canvas(bitmap));
    // Worked numbers: x = 80 + 108 + 9 = 197 lies inside cell 3, and y = 24 + 72 + 18 = 114 is the
    // middle of row 2. Cell 6 at x = 305 must stay empty, so the end cell is not filled.
    assertEquals(Color.RED, bitmap.getPixel(80 + 36 * 3 + 9, 24 + 36 * 2 + 18));
    assertEquals(0, bitmap.getPixel(80 + 36 * 6 + 9, 24 + 36 * 2 + 18));
    grid.setCellRanges(null); // clears them
    // Erasing first means any red found later can only come from the second draw.
    bitmap.eraseColor(0);
    grid.draw(new Canvas(bitmap));
    assertEquals(0, bitmap.getPixel(80 + 36 * 3 + 9, 24 + 36 * 2 + 18));
  }

  @Test
  public void gridWithoutMinorRulesDrawsNone() {
    GridSelectView grid = grid();
    grid.setMinorRowsAt(0);
    Bitmap bitmap = drawn(grid);
    // a half-cell rule would run down the middle of the first cell
    for (int x = 97; x <= 99; x++) {
      // x 89 is in the first cell away from its middle (80 + 18 = 98). Any pixel at x 97 to 99
      // that differs from it would be a drawn rule.
      assertEquals("x " + x, bitmap.getPixel(89, 26), bitmap.getPixel(x, 26));
    }
  }

  @Test
  public void gridSelectionRectGivesSnappedRangesPerRow() {
    GridSelectView grid = grid();
    // The rectangle spans cells 2.2 to 5.7 and rows 1.5 to 3.2. It should give one range for each
    // of rows 1, 2 and 3, with both ends snapped to half cells: 2.5 and 5.5.
    grid.setSelectionRect(new RectF(80 + 36 * 2.2f, 24 + 36 * 1.5f, 80 + 36 * 5.7f, 24 + 36 * 3.2f));
    GridSelectView.CellRange[] ranges = grid.getSelectedRanges();
    assertEquals(3, ranges.length);
    for (int i = 0; i < 3; i++) {
      assertEquals(i + 1, ranges[i].row);
      assertEquals(2.5f, ranges[i].cellStart, 0f);
      assertEquals(5.5f, ranges[i].cellEnd, 0f);
    }
  }

  @Test
  public void tileMapOfAWideImageGeneratesAndDrawsInPlace() throws Exception {
    Bitmap source = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.BLUE);
    Canvas top = new Canvas(source);
    // Only the top 256 rows are painted red, leaving the lower half blue.
    top.clipRect(0, 0, 1024, 256);
    top.drawColor(Color.RED);
    File file = new File(context.getCacheDir(), "map.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      source.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Tiles are 256 px. Besides returning a map, generation must write tile files under the cache
    // directory.
    TileMap map = new TileMap.TileMapFactory(file, context.getCacheDir(), 256).generate();
    assertNotNull(map);
    assertTrue(new File(context.getCacheDir(), "map/2/3/2.png").exists());

    // Draws at full width and at a quarter of it, both at a 2:1 aspect. Near the top must be red
    // and near the bottom blue at either scale.
    for (int width : new int[] {1024, 256}) {
      Rect bounds = new Rect(0, 0, width, width / 2);
      Bitmap bitmap = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888);
      map.loadCacheImages(bounds, bounds);
      map.draw(new Canvas(bitmap), bounds, bounds, null, null);
      assertEquals("top at width " + width, Color.RED, bitmap.getPixel(width / 2, 2));
      assertEquals(Color.BLUE, bitmap.getPixel(width / 2, width / 2 - 3));
    }
    Rect canvas = new Rect(0, 0, 2000, 1200); // a viewport away from the canvas origin
    Rect viewport = new Rect(1200, 600, 1600, 900);
    Bitmap bitmap = Bitmap.createBitmap(2000, 1200, Bitmap.Config.ARGB_8888);
    map.loadCacheImages(canvas, viewport);
    map.draw(new Canvas(bitmap), canvas, viewport, null, null);
    // y 750 lies below the middle of the 1200 px canvas, so the point falls in the blue lower half
    // of the image.
    assertEquals(Color.BLUE, bitmap.getPixel(1400, 750));
  }

  @Test
  public void pullPastTheThresholdRefreshesUntilEndRefreshing() {
    PullRefreshLayout layout = new PullRefreshLayout(context);
    layout.addView(new FrameLayout(context));
    int[] refreshes = {0};
    layout.setOnRefreshListener(() -> refreshes[0]++);
    // The cast relies on the layout keeping its own status TextView at index 0, ahead of the added
    // child.
    TextView status = (TextView) layout.getChildAt(0);
    drag(layout, 10, 10, 10, 400);
    // A 390 px downward drag passes the threshold and must fire the listener exactly once. The
    // text stays on loading until endRefreshing resets it.
    assertEquals(1, refreshes[0]);
    assertEquals("Loading...", status.getText().toString());
    layout.endRefreshing();
    assertEquals("Pull to update", status.getText().toString());
  }

  @Test
  public void pullCancelledMidwayGoesBack() {
    PullRefreshLayout layout = new PullRefreshLayout(context);
    View child = new FrameLayout(context);
    layout.addView(child);
    touch(layout, MotionEvent.ACTION_DOWN, 10, 10);
    touch(layout, MotionEvent.ACTION_MOVE, 10, 30);
    touch(layout, MotionEvent.ACTION_MOVE, 10, 80); // 50 px down, short of a refresh
    // The asserted top of 50 counts from the first move at y 30 (80 - 30), not from the down at y
    // 10.
    layOut(layout, 300, 200);
    assertEquals(50, child.getTop());
    touch(layout, MotionEvent.ACTION_CANCEL, 10, 80); // as when an ancestor takes the gesture
    idle();
    // After the looper runs the return, a fresh layout must put the child back at the top.
    layOut(layout, 300, 200);
    assertEquals(0, child.getTop());
  }

  @Test
  public void pullRefreshLayoutMeasuresItsChild() {
    PullRefreshLayout layout = new PullRefreshLayout(context);
    FrameLayout child = new FrameLayout(context);
    View content = new View(context);
    // -1 is MATCH_PARENT, so the content only gets 300 by 200 if the layout measures its child at
    // its own exact size.
    child.addView(content, new FrameLayout.LayoutParams(-1, -1));
    layout.addView(child);
    layOut(layout, 300, 200);
    assertEquals(300, content.getWidth());
    assertEquals(200, content.getHeight());
  }

  @Test
  public void lockedScrollViewDoesNotScrollByTouch() {
    LockableScrollView scroll = new LockableScrollView(context);
    View wide = new View(context);
    // A 2000 px wide child in a 300 px view leaves room to scroll horizontally.
    wide.setMinimumWidth(2000);
    scroll.addView(wide);
    layOut(scroll, 300, 100);
    scroll.setLocked(true);
    // Drags 200 px leftward. While locked the scroll position must stay 0; unlocked, the same drag
    // must scroll.
    drag(scroll, 250, 50, 50, 50);
    assertEquals(0, scroll.getScrollX());
    scroll.setLocked(false);
    drag(scroll, 250, 50, 50, 50);
    assertTrue(scroll.getScrollX() > 0);
  }
}
