/*
 * Draws a scrollable month calendar: a header with the month name and two arrow buttons, a row of
 * weekday names, and a grid of Sunday-first weeks, with optional per-date bitmaps and a red marker
 * on today. setMonthYear is the hub: it pins the shown month to its first day, counts its week
 * rows and rebuilds the sizes, paints and grid path that onDraw and onTouchEvent both read. Taps
 * on a cell report a date to a DateSelectedListener. Taps on the arrows, or horizontal drags past
 * 100 pixels, take a bitmap snapshot, place it in the parent beside the view and animate both with
 * translationX to change month. The parent must be a ViewGroup whose layout params are
 * RelativeLayout.LayoutParams, since the code casts to both.
 */
package com.renveto.uxextensions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventListener;
import java.util.Locale;

public class CalendarView extends View {

    /**
     * Grid columns; every week in the code starts on Sunday, whatever the locale's first weekday
     * is.
     */
    private final int daysInWeek = 7;

    private float dpi;
    /**
     * Number of date rows for the shown month, recomputed by setMonthYear; onMeasure still
     * reserves seven cell heights whatever this holds.
     */
    private int weeksInMonth = 6;
    private float padding;
    private float cellWidth;
    private float cellHeight;
    /**
     * Radius in pixels for the rounded clip of a cell icon and for the touch highlight;
     * calendarCorners rounds the outer grid outline.
     */
    private float cornerRadius;
    private float calendarCorners;

    private DisplayMetrics displayMetrics;
    /**
     * screenHeight leaves out 100dp, so configureElements shrinks rows only when the grid would
     * not fit in the rest of the screen.
     */
    private float screenWidth;
    private float screenHeight;

    private Context viewContext;

    private Paint linePaint;
    private Paint headerPaint;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint hilitePaint;

    /**
     * Area shown as pressed. It is either a new cell rectangle or the very same object as
     * prevButtonRect or nextButtonRect, which ACTION_UP tells apart by reference.
     */
    private RectF touchRect = null;

    /**
     * gridPath holds the grid in coordinates without padding. onDraw copies it into path through
     * matShadow, which adds one extra pixel, and then through matOverlay, giving a white shadow
     * under a light gray grid.
     */
    private Path gridPath;
    private Path path;
    private Matrix matShadow;
    private Matrix matOverlay;

    private RectF prevButtonRect;
    private RectF nextButtonRect;

    /**
     * Holds the first day of the shown month once setMonthYear has run; initialize replaces this
     * initial value.
     */
    private Date monthYear = new Date();
    private ArrayList<CalendarIcon> dateIcons = new ArrayList<>();

    private DateSelectedListener dateSelectedListener = null;

    private String monthName = null;
    /**
     * Short weekday names indexed like Calendar.DAY_OF_WEEK, so index 1 is Sunday and index 0 is
     * not used.
     */
    private String[] dayNames = null;

    private boolean showCurrentDay = true;

    private float viewWidth;
    private float viewHeight;

    /**
     * Snapshot bitmap and the ImageView that shows it in the parent while a month change slides.
     * scrollDirection is 0 when idle, 1 when moving to the previous month (rightward drag or left
     * arrow) and -1 when moving to the next month.
     */
    private Bitmap scrollImage = null;
    private ImageView scrollImageView = null;
    private int scrollDirection = 0;

    /**
     * Must be set before setMonthYear runs, because that method reads the month names from it.
     */
    DateFormatSymbols symbols;

    /**
     * onDateSelected gets the date of the tapped cell, which may lie in a neighbouring month.
     * onMonthChanged fires on every shiftDates call, including the temporary shifts made while a
     * scroll is set up.
     */
    public interface DateSelectedListener extends EventListener {
        void onDateSelected(Date date);
        void onMonthChanged(Date date);
    }

    public CalendarView(Context context) {
        super(context);
        initialize(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * Takes pixels, not dp, unlike the 5dp default, and asks for no redraw, so the change shows on
     * the next invalidate.
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Layout params and raw screen position captured on ACTION_DOWN. Raw coordinates are used
     * because the view itself moves by translationX during a drag, which would shift view-relative
     * ones.
     */
    private RelativeLayout.LayoutParams originLayout;
    private float touchX;
    private float touchY;

    /**
     * Rebuilds all sizes, paints and paths from the display metrics and weeksInMonth, so it must
     * run again whenever the week count changes. Cells take their width from the full screen
     * width. Their height is that width less 5dp, unless the header plus the weeks would exceed
     * the reduced screen height. Example at density 2 on a 1080x1920 screen with 5 weeks: padding
     * 20, cellWidth (1080-40)/7 ≈ 148.6, pHeight ≈ 40+891.4-10 = 921.4 < 1720, so cellHeight ≈
     * 138.6.
     */
    private void configureElements() {
        displayMetrics = viewContext.getResources().getDisplayMetrics();
        dpi = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels - (100.0f * dpi);
        padding = 10.0f * dpi;
        cellWidth = (screenWidth - (padding * 2.0f)) / daysInWeek;
        float pHeight = (padding * 2.0f) + (cellWidth * (weeksInMonth + 1)) - (5.0f * dpi);

        if (pHeight < screenHeight) {
            cellHeight = cellWidth - (5.0f * dpi);
        } else {
            cellHeight = (screenHeight - (padding * 2.0f)) / (weeksInMonth + 1);
        }

        // Setup brushes
        linePaint = new Paint();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(1.0f * dpi);
        linePaint.setStyle(Paint.Style.STROKE);

        headerPaint = new Paint();
        headerPaint.setColor(Color.BLACK);
        headerPaint.setTextAlign(Paint.Align.CENTER);
        headerPaint.setTypeface(Typeface.create("Arial", Typeface.BOLD));
        headerPaint.setTextSize(18.0f * dpi);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
        textPaint.setTextSize(12.0f * dpi);

        fillPaint = new Paint();
        fillPaint.setColor(Color.LTGRAY);
        fillPaint.setAlpha(128);
        fillPaint.setStyle(Paint.Style.FILL);

        hilitePaint = new Paint();
        hilitePaint.setColor(Color.argb(255, 255, 0, 0));
        hilitePaint.setStyle(Paint.Style.FILL);

        gridPath = new Path();
        // The outline runs from the middle of row 0, the top of the weekday band, to the bottom of
        // the last week; the upper half of row 0 holds the header.
        RectF bounds = new RectF(0.0f, cellHeight * 0.5f, cellWidth * daysInWeek, cellHeight * (weeksInMonth + 1));

        // Horizontal lines at cellHeight times 1 to weeksInMonth: the bottom of the weekday band
        // and each week boundary but the last, which the outline draws.
        for(int row = 0; row < weeksInMonth; row++) {
            gridPath.moveTo(0.0f, cellHeight * (row + 1));
            gridPath.lineTo(bounds.right, cellHeight * (row + 1));
        }

        // Only the six inner column lines; the rounded outline provides the two outer edges.
        for(int col = 0; col < daysInWeek - 1; col++) {
            gridPath.moveTo(cellWidth * (col + 1), bounds.top);
            gridPath.lineTo(cellWidth * (col + 1), bounds.bottom);
        }

        gridPath.moveTo(0.0f, 0.0f);
        gridPath.addRoundRect(bounds, calendarCorners, calendarCorners, Path.Direction.CCW);

        matShadow = new Matrix();
        matShadow.postTranslate(padding + 1.0f, padding + 1.0f);

        matOverlay = new Matrix();
        matOverlay.postTranslate(padding, padding);

        // Square 44dp touch areas in the top corners. getWidth() is 0 before layout, so onDraw
        // moves nextButtonRect to the current right edge on every frame.
        prevButtonRect = new RectF(0, 0, 44 * dpi, 44 * dpi);
        nextButtonRect = new RectF(getWidth() - (44 * dpi), 0, getWidth(), 44 * dpi);

        path = new Path();
    }

    /**
     * viewContext and symbols are set before setMonthYear, because it reads symbols and its call
     * to configureElements reads viewContext.
     */
    private void initialize(Context context) {
        viewContext = context;

        symbols = new DateFormatSymbols(Locale.getDefault());
        dayNames = symbols.getShortWeekdays();
        dpi = context.getResources().getDisplayMetrics().density;
        cornerRadius = 5.0f * dpi;
        calendarCorners = 5.0f * dpi;
        setMonthYear(new Date());

        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public DateSelectedListener getDateSelectedListener() {
        return dateSelectedListener;
    }

    public void setDateSelectedListener(DateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    public boolean showCurrentDay() {
        return showCurrentDay;
    }

    public void setShowCurrentDay(boolean show) {
        showCurrentDay = show;
    }

    class CalendarIcon {
        public Bitmap icon;
        public Date date;
    }

    /**
     * Does not request a redraw; old icons stay on screen until the next invalidate.
     */
    public void clearIcons() {
        dateIcons.clear();
    }

    /**
     * Replaces any icon already stored for the same calendar day, then redraws.
     */
    public void setIconForDate(Bitmap icon, Date date) {
        CalendarIcon dateIcon = new CalendarIcon();

        dateIcon.date = date;
        dateIcon.icon = icon;

        CalendarIcon existingIcon = getIconForDate(date);

        if (existingIcon != null) {
            dateIcons.remove(existingIcon);
        }

        dateIcons.add(dateIcon);
        invalidate();
    }

    /**
     * Compares day, month and year through the default Calendar, so the time of day is ignored. If
     * several entries match, the last one in the list wins.
     */
    public CalendarIcon getIconForDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int findDay = calendar.get(Calendar.DAY_OF_MONTH);
        int findMonth = calendar.get(Calendar.MONTH);
        int findYear = calendar.get(Calendar.YEAR);

        CalendarIcon found = null;

        for (CalendarIcon dateIcon : dateIcons) {
            calendar.setTime(dateIcon.date);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            if (findDay == day && findMonth == month && findYear == year) {
                found = dateIcon;
            }
        }

        return found;
    }

    /**
     * Pins the shown month to its first day and counts the Sunday-first week rows it spans.
     * Example: a 31-day month starting on a Wednesday steps to Sunday the 5th and sets the count
     * to 1; the 5th, 12th, 19th and 26th each add one; the 2nd of the next month stops the loop,
     * giving 5. A 28-day month starting on Sunday skips the first loop and counts 4.
     */
    public void setMonthYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, 1);
        monthYear = calendar.getTime();
        int currentMonth = calendar.get(Calendar.MONTH);
        monthName = symbols.getMonths()[currentMonth];
        // Shadows the field until it is stored below.
        int weeksInMonth = 0;

        // Get the number of weeks, using a starting date of Sunday; a partial first week counts as one
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, 1);
            weeksInMonth = 1;
        }

        while (calendar.get(Calendar.MONTH) == currentMonth) {
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            weeksInMonth++;
        }

        this.weeksInMonth = weeksInMonth;

        // Must follow the count, because cellHeight and the grid path depend on weeksInMonth.
        configureElements();
        invalidate();
    }

    /**
     * monthYear is always the 1st, so adding months never spills into a later month. The listener
     * hears of the change only after the new month is set.
     */
    public void shiftDates(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(monthYear);
        calendar.add(Calendar.MONTH, months);
        Date newDate = calendar.getTime();
        setMonthYear(newDate);

        if (dateSelectedListener != null) {
            dateSelectedListener.onMonthChanged(newDate);
        }

        invalidate();
    }

    public Date getMonthYear() {
        return monthYear;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int row;
        int col;
        int day;
        float startX;
        float startY;

        super.onDraw(canvas);
        path.reset();
        RectF clientRect = new RectF();

        gridPath.transform(matShadow, path);
        linePaint.setColor(Color.WHITE);
        canvas.drawPath(path, linePaint);

        path.reset();
        gridPath.transform(matOverlay, path);
        linePaint.setColor(Color.LTGRAY);
        canvas.drawPath(path, linePaint);

        // Header
        headerPaint.setTextAlign(Paint.Align.CENTER);
        float header_ascent = headerPaint.ascent();
        float header_descent = headerPaint.descent();

        // Adding -(ascent+descent)/2 to the center centres the glyphs vertically. ascent is
        // negative, so with ascent -16 and descent 4 the baseline sits 6 pixels below the center.
        canvas.drawText(monthName, getWidth() / 2.0f, prevButtonRect.centerY() + (-(header_ascent + header_descent) / 2.0f), headerPaint);
        canvas.drawText("◀", prevButtonRect.centerX(), prevButtonRect.centerY() + (-(header_ascent + header_descent) / 2.0f), headerPaint);

        // Keeps the right arrow's touch area on the current right edge, since configureElements
        // may have run before the view had a width.
        nextButtonRect.left = getWidth() - (44.0f * dpi);
        nextButtonRect.right = getWidth();

        canvas.drawText("▶", nextButtonRect.centerX(), nextButtonRect.centerY() + (-(header_ascent + header_descent) / 2.0f), headerPaint);

        // Day names
        canvas.save();

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.BLACK);
        float descent = textPaint.descent();
        float ascent = textPaint.ascent();
        float negatedDescentAscent = -(descent + ascent);
        RectF cellRect = new RectF();

        // The weekday names sit in the lower half of row 0, inside the grid outline.
        cellRect.top = padding + (cellHeight / 2.0f);
        cellRect.bottom = cellRect.top + (cellHeight / 2.0f);

        for (day = 0; day < daysInWeek; ++day) {
            cellRect.left = padding + (cellWidth * day);
            cellRect.right = cellRect.left + cellWidth;
            // The day + 1 index lines Sunday, at index 1, up with the first column.
            canvas.drawText(dayNames[day + 1], cellRect.centerX(), cellRect.centerY() + (negatedDescentAscent / 2.0f), textPaint);
        }

        canvas.restore();

        // Calculate the first day to display
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int todayYear = calendar.get(Calendar.YEAR);
        int todayMonth = calendar.get(Calendar.MONTH);
        int todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(monthYear);
        int month = calendar.get(Calendar.MONTH);
        calendar.set(Calendar.DATE, 1);

        // Backs up to the Sunday on or before the 1st, so the first row may show the end of the
        // previous month.
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DATE, -1);
        }

        startX = padding;
        startY = cellHeight + padding;

        textPaint.setTextAlign(Paint.Align.CENTER);

        for (row = 0; row < weeksInMonth; ++row) {
            for (col = 0; col < daysInWeek; ++col) {
                CalendarIcon icon = getIconForDate(calendar.getTime());

                if (icon != null) {
                    clientRect.left = startX;
                    clientRect.top = startY;
                    clientRect.right = clientRect.left + cellWidth;
                    clientRect.bottom = clientRect.top + cellHeight;

                    path.reset();
                    path.addRoundRect(clientRect, cornerRadius, cornerRadius, Path.Direction.CCW);

                    canvas.save();
                    canvas.clipPath(path, Region.Op.INTERSECT);
                    // fillPaint is shared with the touch highlight drawn at the end. Once any icon
                    // has been drawn, that highlight also uses white at alpha 200, not the light
                    // gray set in configureElements.
                    fillPaint.setColor(Color.WHITE);
                    fillPaint.setAlpha(200);
                    // The whole bitmap is scaled to fill the cell, then clipped to the cell's
                    // rounded shape.
                    Rect iconBounds = new Rect(0, 0, icon.icon.getWidth(), icon.icon.getHeight());
                    Rect dstBounds = new Rect((int) startX, (int) startY, (int) (startX + cellWidth), (int) (startY + cellHeight));
                    canvas.drawBitmap(icon.icon, iconBounds, dstBounds, fillPaint);
                    canvas.restore();
                }

                if (showCurrentDay) {
                    if (calendar.get(Calendar.YEAR) == todayYear) {
                        if (calendar.get(Calendar.MONTH) == todayMonth) {
                            if (calendar.get(Calendar.DATE) == todayDay) {
                                // The red circle fills the cell's top-right 24dp square, where the
                                // day number is centred below.
                                clientRect.left = (startX + cellWidth) - (24.0f * dpi);
                                clientRect.top = startY;
                                clientRect.right = startX + cellWidth;
                                clientRect.bottom = (startY + (24.0f * dpi));

                                canvas.drawCircle(clientRect.centerX(), clientRect.centerY(), 12.0f * dpi, hilitePaint);
                            }
                        }
                    }
                }

                day = calendar.get(Calendar.DAY_OF_MONTH);

                // Days from the neighbouring months are drawn light gray.
                if (calendar.get(Calendar.MONTH) == month) {
                    textPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.LTGRAY);
                }

                // Centres the number 12dp in from the cell's right edge and 12dp down from its
                // top, the middle of the today marker square.
                canvas.drawText(Integer.toString(day), startX + cellWidth - (12 * dpi), startY + (12 * dpi) + (negatedDescentAscent / 2.0f), textPaint);

                startX += cellWidth;
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            startX = padding;
            startY += cellHeight;
        }

        // Drawn last so the press highlight lies over icons and numbers.
        if (touchRect != null) {
            canvas.drawRoundRect(touchRect, cornerRadius, cornerRadius, fillPaint);
        }
    }

    /**
     * Renders the view as it stands into a new bitmap of its size. beginScroll calls it right
     * after a month shift, so the snapshot shows that month.
     */
    private Bitmap createImage() {
        Bitmap bitmap = Bitmap.createBitmap(viewContext.getResources().getDisplayMetrics(), getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    /**
     * Maps the touch to a 1-based row and column, then handles the press highlight, drag-to-scroll
     * and taps. It returns true, so it consumes every event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int action = event.getAction();

        // row 1 is the first date row; a y above that row still gives 1.
        int row = 1;
        int col = 1;

        float rowTop = padding + cellHeight;
        float colLeft = padding;

        // Find which row
        for (int loop = 0; loop < weeksInMonth; ++loop) {
            if (rowTop + cellHeight < y) {
                rowTop += cellHeight;
                ++row;
            }
        }

        // Find which column
        for (int loop = 0; loop < daysInWeek; ++loop) {
            if (colLeft + cellWidth < x) {
                colLeft += cellWidth;
                ++col;
            }
        }

        // -1 marks a touch outside the grid, so the col > 0 && row > 0 checks below fail.
        if (col > daysInWeek) {
            col = -1;
        }

        if (row > weeksInMonth) {
            row = -1;
        }

        // touchCol is the 0-based column; touchTop puts row 1 at padding + cellHeight, the top of
        // the first date row.
        float touchCol = col - 1;
        float touchLeft = padding + (cellWidth * touchCol);
        float touchTop = padding + (cellHeight * row);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (col > 0 && row > 0) {
                    touchRect = new RectF(touchLeft, touchTop, touchLeft + cellWidth, touchTop + cellHeight);
                }

                // A press on an arrow replaces any cell highlight with that button's rectangle.
                if (prevButtonRect.contains(x, y)) {
                    touchRect = prevButtonRect;
                }

                if (nextButtonRect.contains(x, y)) {
                    touchRect = nextButtonRect;
                }

                // The cast requires the params to be RelativeLayout.LayoutParams.
                originLayout = (RelativeLayout.LayoutParams)getLayoutParams();
                touchX = event.getRawX();
                touchY = event.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves whose current point lies over the grid drag the view. dx is positive
                // when the finger has moved left.
                if (col > 0 && row > 0) {
                    float dx = touchX - event.getRawX();
                    float dy = touchY - event.getRawY();
                    int lastDirection = scrollDirection;
                    scrollDirection = 0;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    RelativeLayout.LayoutParams newLayout = new RelativeLayout.LayoutParams(originLayout);
                    newLayout.leftMargin = (int)(newLayout.leftMargin - dx);
                    newLayout.rightMargin = (int)(newLayout.rightMargin + dx);

                    // A rightward drag past 100 pixels heads to the previous month, a leftward one
                    // to the next. In the leftward case dx is reduced by the width, so the view,
                    // which beginScroll has already moved to the next month, slides in from the
                    // right. With width 1080 and dx 150 the view sits at 930 and the snapshot at
                    // -150.
                    if (dx < -100.0f) {
                        scrollDirection = 1;
                    } else if (dx > 100.0f) {
                        dx -= getWidth();

                        scrollDirection = -1;
                    }

                    // When a drag falls back under the threshold, its snapshot is dropped, so the
                    // next drag begins a new one. A leftward drag also undoes the forward shift
                    // that beginScroll made.
                    if (scrollDirection == 0 && lastDirection != 0) {
                        if (lastDirection < 0) {
                            shiftDates(-1);
                        }
                        ((ViewGroup) getParent()).removeView(scrollImageView);
                        scrollImageView = null;
                        scrollImage = null;
                    }

                    // Past the threshold the press highlight is dropped, so ACTION_UP does not
                    // treat the drag as a tap.
                    if (scrollDirection != 0) {
                        touchRect = null;

                        // The snapshot is taken once per drag; beginScroll also creates
                        // scrollImageView, which the next line needs.
                        if (scrollImage == null) {
                            beginScroll();
                        }

                        scrollImageView.setTranslationX(-dx - getWidth());

                        if (scrollImageView != null) {
                            scrollImageView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (scrollImageView != null) {
                            scrollImageView.setVisibility(View.GONE);
                        }
                    }

                    setTranslationX(-dx);
                }

                break;
            case MotionEvent.ACTION_UP:
                // Lets the parent intercept touches again once the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(false);

                // A drag that never passed the threshold springs back; endScroll below finishes
                // one that did.
                if (scrollDirection == 0) {
                    setTranslationX(0.0f);
                }

                if (touchRect != null && touchRect.contains(x, y)) {
                    // prevButtonRect maps to direction 1, which shows the previous month, and
                    // nextButtonRect to -1.
                    if (touchRect == prevButtonRect) {
                        scrollToNextMonth(1);
                    } else if (touchRect == nextButtonRect) {
                        scrollToNextMonth(-1);
                    } else {
                        if (dateSelectedListener != null) {
                            // Starts from the first grid cell, then adds the column and whole
                            // weeks for lower rows. Example: with the 1st on a Wednesday, touchCol
                            // 2 and row 2 give the Sunday before, plus 2 days, plus one week:
                            // Tuesday the 7th.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(monthYear);

                            while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                calendar.add(Calendar.DATE, -1);
                            }

                            calendar.add(Calendar.DATE, (int) touchCol);
                            calendar.add(Calendar.WEEK_OF_YEAR, row - 1);
                            dateSelectedListener.onDateSelected(calendar.getTime());
                            scrollImage = null;
                        }
                    }
                }

                if (scrollDirection != 0) {
                    endScroll();
                }

                touchRect = null;
                break;
            default:
                touchRect = null;
                break;
        }

        invalidate();
        return true;
    }

    /**
     * For direction 1 it first moves to the previous month, so the snapshot shows that month, then
     * shifts forward again, leaving the view where it started. For -1 the snapshot shows the
     * current month and the view ends one month ahead. Each shift also calls onMonthChanged.
     */
    private void beginScroll() {
        if (scrollDirection > 0) {
            shiftDates(-1);
        }

        scrollImage = createImage();
        invalidate();
        scrollImageView = new ImageView(getContext());
        scrollImageView.setImageBitmap(scrollImage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams)getLayoutParams());
        params.width = getWidth();
        params.height = getHeight();
        scrollImageView.setLayoutParams(params);
        scrollImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ((ViewGroup) getParent()).addView(scrollImageView);
        shiftDates(1);
    }

    /**
     * Animates both layers for 500ms. For -1 the view, on the next month, slides to 0 and the
     * snapshot slides off to the left. For 1 the view slides off to the right while the
     * previous-month snapshot slides to 0. Nothing runs when the view has no translation.
     */
    private void endScroll() {
        float finalX = 0.0f;

        if (getTranslationX() != 0.0f) {
            ObjectAnimator calendarAnim = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), scrollDirection < 0 ? 0.0f : getWidth());
            calendarAnim.setDuration(500);
            calendarAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (scrollImageView != null) {
                        ((ViewGroup) getParent()).removeView(scrollImageView);
                        scrollImageView.clearAnimation();
                        scrollImageView = null;
                        scrollImage = null;
                    }

                    // For direction 1 the view still shows the starting month; shifting back makes
                    // it match the snapshot it replaces before it returns to 0.
                    if (scrollDirection > 0) {
                        shiftDates(-1);
                    }

                    scrollDirection = 0;
                    setTranslationX(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationStart(Animator animation) {
                }
            });
            calendarAnim.start();

            if (scrollImageView != null) {
                ObjectAnimator imageAnim = ObjectAnimator.ofFloat(scrollImageView, "translationX", scrollImageView.getTranslationX(), scrollDirection < 0 ? -getWidth() : finalX);
                imageAnim.setDuration(500);
                imageAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                imageAnim.start();
            }
        }
    }

    /**
     * Returns at once while the view is translated, that is while a slide is under way. A positive
     * direction shows the previous month, a negative one the next.
     */
    public void scrollToNextMonth(int direction) {
        if (getTranslationX() != 0.0f) {
            return;
        }

        scrollDirection = direction;
        beginScroll();

        // For -1 the view, already on the next month, starts one width to the right with the
        // snapshot in place. Otherwise the view starts at a translation equal to direction, 1
        // pixel for the left arrow, which gives endScroll the non-zero offset it needs; the
        // snapshot starts one width to the left.
        if (direction < 0) {
            setTranslationX(getWidth());
            scrollImageView.setTranslationX(0.0f);
        } else {
            setTranslationX(direction);
            scrollImageView.setTranslationX(-getWidth());
        }

        endScroll();
    }

    /**
     * Called when a view Animation on this view ends; it takes the snapshot view out of the parent
     * and recycles its bitmap.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        ((ViewGroup) getParent()).removeView(scrollImageView);
        scrollImageView = null;
        if (scrollImage != null)
            scrollImage.recycle();
        scrollImage = null;
    }

    /**
     * The desired size is seven cells wide and seven cell heights tall, plus padding, whatever
     * weeksInMonth is. EXACTLY takes the spec size, AT_MOST caps at it, and UNSPECIFIED keeps the
     * desired size. Example: cellHeight 138.6 with padding 20 asks for a height of about 1010.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        configureElements();

        viewWidth = (cellWidth * daysInWeek) + (2 * padding);
        viewHeight = (cellHeight * 7) + (2 * padding);

        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specWidthMode == MeasureSpec.EXACTLY) {
            viewWidth = specWidthSize;
        }

        if (specWidthMode == MeasureSpec.AT_MOST) {
            if (viewWidth > specWidthSize) {
                viewWidth = specWidthSize;
            }
        }

        int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specHeightMode == MeasureSpec.EXACTLY) {
            viewHeight = specHeightSize;
        }

        if (specHeightMode == MeasureSpec.AT_MOST) {
            if (viewHeight > specHeightSize) {
                viewHeight = specHeightSize;
            }
        }

        setMeasuredDimension((int)Math.ceil(viewWidth), (int)Math.ceil(viewHeight));
    }
}
