/*
 * Draws a grid of cellsHigh rows by cellsWide columns, with caption margins, fills colored ranges
 * on each row, and turns a pixel selection rectangle into snapped ranges for each row. Every pass
 * over the rows goes through enumerateRows, which computes each row's pixel bounds and hands them
 * to a RowCallback. The drawing callbacks, the grid-path builder and the selection converter all
 * share that geometry, so fills, lines and selections line up. onDraw paints cell fills, then grid
 * and dashed minor lines, then captions, then the selection outline, each on top of the last.
 * Fields carry shared state: currentCanvas while drawing, gridPath and minorPath, and
 * selectedRanges built by updateSelection.
 */
package com.renveto.uxextensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/*
 * This class is used for plotting / select a daily or weekly range of time along a grid as the x axis.
 *
 * 'cellRanges' dictates what row / range to highlight & 'cellsWide' sets the size of the Grid
 *
 * Optionally 'captions' can be supplied for the columnHeaders & rowHeaders.
 */
public class GridSelectView extends View {
    // Constants (tweakable)
    private static final float MIN_SEPERATION_DIP = 36f;    // how much space each column gets at a minimum

    /**
     * Given in dp and multiplied by pixelDensity in init; the outline of selected ranges uses
     * twice this width.
     */
    private static final float LINE_WIDTH_DIP = 1;          // thickness of lines

    // Properties
    private int cellsWide = 24;                             // cells across, usually 24 hours
    private int cellsHigh = 7;                              // cells down, usually 7 days
    /**
     * A value of zero or less turns off the dashed lines entirely, because preDrawPaths and
     * enumerateRows then leave minorPath null.
     */
    private float minorRowsAt = 0.5f;                       // draw a minor dotted rule of this increment, ex: 0.5f for half a cell
    private float rowSeperation = 0.0f;                     // space between rows
    private boolean roundedCorners = false;                 // draw selected cell / blocks (ranges) with rounded corners
    /**
     * With zero or less, snapValue returns positions unsnapped.
     */
    private float snapSelectionAt = 0.5f;                   // snap selection to half intervals etc

    /**
     * Held in view pixel coordinates, the same space as the row bounds from enumerateRows.
     */
    private RectF selectionRect = null;                     // passed in overlay selection
    private int selectionColor = 0x88ffff00;                // color of ranges generated from the selection rectangle

    /**
     * cellStart and cellEnd are in column units and may be fractional, so 13 means the boundary
     * after the thirteenth column.
     */
    private CellRange[] cellRanges = new CellRange[]{ //data used to generate real blocks & ranges.
            new CellRange(0, 0, 24, -3342388),
            new CellRange(1, 0, 13, -13197),
            new CellRange(1, 13, 24, -3342388),
            new CellRange(2, 0, 24, -3342388),
            new CellRange(3, 0, 13, -13197),
            new CellRange(3, 13, 24, -3342388),
            new CellRange(4, 0, 24, -3342388),
            new CellRange(5, 0, 24, -3342388),
            new CellRange(6, 0, 24, -3342388),
    };
    /**
     * Drawn after cellRanges on each row, so these ranges sit on top and use the thicker outline.
     */
    private CellRange[] selectedRanges = null;              // generated from the selection rectangle

    private String[] columnHeaders = new String[]{          // captions for columns
            "12 am", "1 am", "2 am", "3 am", "4 am", "5 am", "6 am", "7 am", "8 am", "9 am", "10 am", "11 am", "12 pm",
            "1 pm", "2 pm", "3 pm", "4 pm", "5 pm", "6 pm", "7 pm", "8 pm", "9 pm", "10 pm", "11 pm", "12 am",
    };
    private String[] rowHeaders = new String[]{             // captions for rows
            "Mon 00/00", "Tue 00/00", "Wed 00/00", "Thu 00/00", "Fri 00/00", "Sat 00/00", "Sun 00/00",
    };

    // Private member vars
    private float pixelDensity;
    /**
     * Set by calculateSize in pixels and returned from onMeasure when the parent leaves room.
     */
    private int desiredWidth, desiredHeight;
    /**
     * minSeperation, labelWidth and labelHeight are in pixels, while lineWidth stays in dp.
     */
    private float minSeperation, labelWidth, labelHeight, lineWidth=LINE_WIDTH_DIP;

    /**
     * Points at the canvas only during onDraw, so the draw callbacks can reach it through addRow,
     * whose signature has no canvas.
     */
    private Canvas currentCanvas = null;
    private Paint cellPaint = null, linePaint, minorLinePaint, selectionPaint, rowTextPaint, colTextPaint, selectedLinePaint;
    /**
     * Rebuilt for the current size before every draw, and also emptied by each enumerateRows pass.
     */
    private Path gridPath = null, minorPath = null;

    //OnClick listener, does nothing
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Not static, so a range can only be created through a GridSelectView instance, for example
     * view.new CellRange().
     */
    public class CellRange {
        public int row;               // range row
        /**
         * Column units from the row's left edge; setCellRanges clamps it to between 0 and
         * cellsWide.
         */
        public float cellStart;       // range start along row
        public float cellEnd;         // range end along row
        /**
         * An ARGB int, used as the fill color as given, alpha included.
         */
        public int color = Color.WHITE;     // color associated with range;
        /**
         * Never read by the view; it only travels with the range.
         */
        public int extReference;      // external reference associated with range

        /**
         * Used by updateSelection, which fills every field itself afterwards.
         */
        public CellRange() {
        }

        public CellRange(int row, float cellStart, float cellEnd, int color) {
            this.row = row;
            this.cellStart = cellStart;
            this.cellEnd = cellEnd;
            this.color = color;
        }
    }

    //Description for each row (set of columns) created during ondraw,onsizechanged,update
    private abstract static class RowCallback {
        /**
         * Called once per row, in row order, with the row's pixel bounds; the same RectF is reused
         * for every row, so an implementation must not keep it.
         */
        public abstract void addRow(int row, RectF bounds);
    }

    //Row descriptions for Date Labels and row ranges during ondraw
    private RowCallback labelDrawCallback = new RowCallback() {
        // Reused on each call so that measuring a caption allocates nothing while drawing.
        public Rect textBounds = new Rect();

        @Override
        public void addRow(int row, RectF bounds) {
            Canvas canvas = currentCanvas;
            // Rows past the end of rowHeaders, and null entries, get no caption.
            String rowText = (row < rowHeaders.length ? rowHeaders[row] : null);
            if (rowText != null) {
                rowTextPaint.getTextBounds(rowText, 0, rowText.length(), textBounds);
                // The text starts at the left edge of the label margin. The baseline is at the
                // middle of the row plus half the text height, which centers it: with a 72 px row
                // and 20 px text, it sits 46 px below the top.
                canvas.drawText(rowText, bounds.left - labelWidth, bounds.top +
                        bounds.height() / 2 + textBounds.height() / 2f, rowTextPaint);
            }
            // Column captions are drawn only once, above row 0, inside the labelHeight strip.
            if (row == 0 && columnHeaders != null) {
                // y is 3 dp above the first row, and each caption starts at its column's left
                // edge.
                float colW = bounds.width() / cellsWide, x, y = bounds.top - 3 * pixelDensity;
                for (int c = 0; c < cellsWide; ++c) {
                    // Only the first cellsWide captions are used, so extra entries are ignored and
                    // missing ones leave a column without a label.
                    String colText = (c < columnHeaders.length ? columnHeaders[c] : null);
                    if (colText != null) {
                        x = bounds.left + c * colW;
                        canvas.drawText(colText, x, y, colTextPaint);
                    }
                }
            }
        }
    };

    private RowCallback cellDrawCallback = new RowCallback() {
        public RectF rect = new RectF();

        @Override
        public void addRow(int row, RectF bounds) {
            // Column units become pixels by this width: with 1728 px across 24 cells, colW is 72,
            // so the range 0 to 13 spans 0 to 936 px from the row's left edge.
            float colW = bounds.width() / cellsWide;
            if (cellRanges != null) {
                for (CellRange selection : cellRanges) {
                    if (selection.row == row) {
                        rect.top = bounds.top;
                        rect.bottom = bounds.bottom;
                        rect.left = bounds.left + selection.cellStart * colW;
                        rect.right = bounds.left + selection.cellEnd * colW;
                        // cellPaint is shared, so its color is set again for every range before
                        // the fill.
                        cellPaint.setColor(selection.color);
                        if (roundedCorners) {
                            currentCanvas.drawRoundRect(rect, 5f * pixelDensity, 5f * pixelDensity, cellPaint);
                            currentCanvas.drawRoundRect(rect, 5f * pixelDensity, 5f * pixelDensity, linePaint);
                        } else {
                            currentCanvas.drawRect(rect, cellPaint);
                            currentCanvas.drawRect(rect, linePaint);
                        }
                    }
                }
            }
            // Selected ranges come second so they paint over the cell ranges on the same row.
            if (selectedRanges != null) {
                for (CellRange selection : selectedRanges) {
                    if (selection.row == row) {
                        rect.top = bounds.top;
                        rect.bottom = bounds.bottom;
                        rect.left = bounds.left + selection.cellStart * colW;
                        rect.right = bounds.left + selection.cellEnd * colW;
                        cellPaint.setColor(selection.color);
                        if (roundedCorners) {
                            currentCanvas.drawRoundRect(rect, 5f * pixelDensity, 5f * pixelDensity, cellPaint);
                            currentCanvas.drawRoundRect(rect, 5f * pixelDensity, 5f * pixelDensity, selectedLinePaint);
                        } else {
                            currentCanvas.drawRect(rect, cellPaint);
                            currentCanvas.drawRect(rect, selectedLinePaint);
                        }
                    }
                }
            }
        }
    };

    /**
     * Each constructor runs init, which needs the Context for the display density.
     */
    public GridSelectView(Context context) {
        super(context);
        this.init(context);
    }

    public GridSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public GridSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    // getters / setters
    public CellRange[] getSelectedRanges() {
        return selectedRanges;
    }

    /**
     * Stored as given, with no clamping; the next updateSelection call replaces it.
     */
    public void setSelectedRanges(CellRange[] value) {
        this.selectedRanges = value;
    }

    public CellRange[] getCellRanges() {
        return cellRanges;
    }

    /**
     * The objects in the array are clamped in place against the current cellsWide.
     */
    public void setCellRanges(CellRange[] value) {
        this.cellRanges = value;
        verifyCellRanges();
    }

    public String[] getColumnHeaders() {
        return columnHeaders;
    }

    public void setColumnHeaders(String[] value) {
        this.columnHeaders = value;
    }

    public String[] getRowHeaders() {
        return rowHeaders;
    }

    public void setRowHeaders(String[] value) {
        this.rowHeaders = value;
    }

    public int getCellsWide() {
        return cellsWide;
    }

    /**
     * Ranges that were already set are not clamped again. Column lines and positions follow the
     * new count when onDraw rebuilds the paths.
     */
    public void setCellsWide(int value) {
        this.cellsWide = value;
    }

    public int getCellsHigh() {
        return cellsHigh;
    }

    public void setCellsHigh(int value) {
        this.cellsHigh = value;
    }

    public boolean hasRoundedCorners() {
        return roundedCorners;
    }

    public void setRoundedCorners(boolean value) {
        this.roundedCorners = value;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float value) {
        this.lineWidth = value;
        // pixelDensity is still zero until init has run and created the paints, so this guard
        // keeps them untouched before then.
        if (pixelDensity != 0) {
            this.linePaint.setStrokeWidth(value * pixelDensity);
            this.selectedLinePaint.setStrokeWidth(2 * value * pixelDensity); //double for selected value
            this.minorLinePaint.setStrokeWidth(value * pixelDensity);
        }

    }

    public float getMinorRowsAt() {
        return this.minorRowsAt;
    }

    public void setMinorRowsAt(float value) {
        this.minorRowsAt = value;
    }

    public void setRowSeperation(float value) {
        // Stored in pixels; the getter divides by density, so callers work in dp.
        this.rowSeperation = value * pixelDensity;
    }

    public float getRowSeperation() {
        return this.rowSeperation / pixelDensity;
    }

    public void setMinSeperation(float value) {
        this.minSeperation = value * pixelDensity;
    }

    public float getMinSeperation() {
        return this.minSeperation / pixelDensity;
    }

    public void setSelectionRect(RectF value) {
        this.selectionRect = value;
        // Ranges are recomputed at once from the current view size, so they match what is on
        // screen only after layout has given the view its size.
        this.updateSelection();
    }

    public RectF getSelectionRect() {
        return selectionRect;
    }

    private void init(Context context) {
        // Density has to be read first, because the setters below and every pixel size multiply by
        // it.
        this.pixelDensity = context.getResources().getDisplayMetrics().density;
        float lineW = this.lineWidth * this.pixelDensity;
        this.setMinSeperation(MIN_SEPERATION_DIP);    //density independent
        this.setRowSeperation(0);               //density independent
        labelWidth = this.pixelDensity * 80;
        labelHeight = this.pixelDensity * 24;

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.DKGRAY);
        linePaint.setStrokeWidth(lineW);

        selectedLinePaint = new Paint();
        selectedLinePaint.setStyle(Paint.Style.STROKE);
        selectedLinePaint.setColor(Color.DKGRAY);
        selectedLinePaint.setStrokeWidth(2 * lineW); //double width

        minorLinePaint = new Paint();
        minorLinePaint.setStyle(Paint.Style.STROKE);
        minorLinePaint.setColor(Color.DKGRAY);
        minorLinePaint.setStrokeWidth(lineW);
        minorLinePaint.setPathEffect(new DashPathEffect(new float[]{5 * this.pixelDensity, 5 * this.pixelDensity}, 0));

        rowTextPaint = new Paint();
        rowTextPaint.setTextSize(14 * this.pixelDensity);
        rowTextPaint.setColor(Color.rgb(0, 0, 0));

        colTextPaint = new Paint();
        colTextPaint.setTextSize(9 * this.pixelDensity);
        colTextPaint.setColor(Color.rgb(0, 0, 0));

        selectionPaint = new Paint();
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(Color.BLACK);
        selectionPaint.setPathEffect(new DashPathEffect(new float[]{2.5f * this.pixelDensity, 2.5f * this.pixelDensity}, 0));

        cellPaint = new Paint();
        cellPaint.setStyle(Paint.Style.FILL);
        cellPaint.setColor(0x88ffff00);

        calculateSize();
        // The desired size has already been computed from minSeperation, and from here on the
        // field holds 0, so getMinSeperation then returns 0.
        minSeperation = 0;
        // Builds the paths at the desired size, so they exist before the first onSizeChanged.
        preDrawPaths(this.desiredWidth, this.desiredHeight);
        // Setting any listener makes the view clickable, so it receives whole touch sequences; the
        // listener itself does nothing.
        setOnClickListener(clickListener);
    }

    private void calculateSize() {
        // With density 2, minSeperation is 72 px, so the width is ceil(72 * 24) = 1728 plus two
        // 160 px label margins = 2048. The height is 72 * 7 = 504 plus 48 = 552. Both are then
        // capped at 4092.
        this.desiredWidth = (int)Math.ceil(minSeperation * cellsWide);
        this.desiredHeight = (int)Math.ceil(minSeperation * (cellsHigh + rowSeperation));
        this.desiredWidth += 2 * labelWidth;
        this.desiredHeight += labelHeight;
        // cap size
        if (this.desiredWidth > 4092) this.desiredWidth = 4092;
        if (this.desiredHeight > 4092) this.desiredHeight = 4092;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width, height;
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        // EXACTLY takes the parent's size, AT_MOST takes the smaller of desired and limit (for
        // example 1080 from 2048 and 1080), and UNSPECIFIED takes the desired size.
        switch (wMode) {
            case MeasureSpec.EXACTLY:
                width = wSize;
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min(this.desiredWidth, wSize);
                break;
            default:
                width = this.desiredWidth;
                break;
        }
        switch (hMode) {
            case MeasureSpec.EXACTLY:
                height = hSize;
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(this.desiredHeight, hSize);
                break;
            default:
                height = this.desiredHeight;
                break;
        }
        this.setMeasuredDimension(width, height);
    }

    private void enumerateRows(float viewWidth, float viewHeight, RowCallback callback) {

        // The height below the caption strip is split evenly and the gap is taken off each row:
        // with 552 px, a 48 px strip and 7 rows, each row is 72 px. With cellsHigh zero the loop
        // draws no rows.
        float rowH = (viewHeight - labelHeight) / cellsHigh - rowSeperation;
        RectF rect = new RectF();
        // Every pass replaces both paths with empty ones, whatever the callback does, so onDraw
        // has to rebuild them after the cell pass.
        gridPath = new Path();
        minorPath = minorRowsAt > 0 ? new Path() : null;

        for (int r = 0; r < cellsHigh; ++r) {
            rect.left = labelWidth;
            rect.right = viewWidth - labelWidth;
            // Row r starts r whole steps of row height plus gap below the caption strip; both
            // sides keep a labelWidth margin.
            rect.top = labelHeight + r * (rowH + rowSeperation);
            rect.bottom = rect.top + rowH;

            callback.addRow(r, rect);
        }
    }

    private void preDrawPaths(final float viewWidth, final float viewHeight) {
        gridPath = new Path();
        minorPath = minorRowsAt > 0 ? new Path() : null;

        enumerateRows(viewWidth, viewHeight, new RowCallback() {
            @Override
            public void addRow(int row, RectF rect) {
                float colW = rect.width() / cellsWide, x;

                // Draw background
                if (roundedCorners)
                    gridPath.addRoundRect(rect, 5f * pixelDensity, 5f * pixelDensity, Path.Direction.CW);
                else
                    gridPath.addRect(rect, Path.Direction.CW);

                // The row outline already forms the outer edges, so inner vertical lines start at
                // column 1.
                for (int c = 0; c < cellsWide; ++c) {
                    x = rect.left + c * colW;
                    if (c > 0) {
                        gridPath.moveTo(x, rect.top);
                        gridPath.lineTo(x, rect.bottom);
                    }
                    if (minorRowsAt > 0) {
                        // Dashes fall at multiples of minorRowsAt inside each column: 0.5 gives
                        // one line in the middle, and 0.25 gives lines at 0.25, 0.5 and 0.75.
                        for (float cell = minorRowsAt; cell < 1; cell += minorRowsAt) {
                            minorPath.moveTo(x + cell * colW, rect.top);
                            minorPath.lineTo(x + cell * colW, rect.bottom);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        preDrawPaths(w, h);
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();

        currentCanvas = canvas;

        // Fills go first so that the grid lines drawn next stay visible over them.
        enumerateRows(w, h, cellDrawCallback);

        // The pass just above emptied gridPath and minorPath, so they have to be rebuilt here,
        // before they are drawn.
        preDrawPaths(w, h);
        canvas.drawPath(gridPath, linePaint);
        if (minorPath != null)
            canvas.drawPath(minorPath, minorLinePaint);

        enumerateRows(w, h, labelDrawCallback);

        //selection overlay
        if (selectionRect != null) canvas.drawRoundRect(selectionRect, 2f * pixelDensity, 2f * pixelDensity, selectionPaint);
    }

    // round == 0 snaps up from the floor, otherwise snaps down from the ceiling
    private float snapValue(float v, int round) {
        // round 0 moves up to the next multiple of snapSelectionAt, and other values move down.
        // With a step of 0.5, 2.5 stays 2.5 and 6.25 becomes 6.0, while 3.2 becomes 3.5 upward and
        // 3.0 downward.
        if (snapSelectionAt > 0) {
            float snapped;
            if (round == 0) {
                snapped = (float) Math.floor(v);
                while (snapped < v)
                    snapped += snapSelectionAt;
            } else {
                snapped = (float) Math.ceil(v);
                while (snapped > v)
                    snapped -= snapSelectionAt;
            }
            v = snapped;
        }
        return v;
    }

    public void updateSelection() {
        final ArrayList<CellRange> cells = new ArrayList<>();
        if (selectionRect != null) {
            enumerateRows(getWidth(), getHeight(), new RowCallback() {
                @Override
                public void addRow(int row, RectF rect) {
                    float colW = rect.width() / cellsWide;
                    // Only rows that the rectangle touches produce a range.
                    if (RectF.intersects(rect, selectionRect)) {
                        CellRange range = new CellRange();
                        range.row = row;
                        range.color = selectionColor;

                        // Both edges are clamped into the row before converting to columns: with
                        // colW 40 and edges 100 and 250 px from the row's left edge, start is 2.5
                        // and end is 6.25, which snaps to 6.0.
                        float rctLeft = selectionRect.left - rect.left;
                        if (rctLeft < 0) rctLeft = 0;
                        if (rctLeft > rect.width()) rctLeft = rect.width();
                        // The start snaps up and the end snaps down, so the range shrinks to whole
                        // snap steps inside the rectangle.
                        range.cellStart = snapValue(rctLeft / colW, 0);

                        float rctRight = selectionRect.right - rect.left;
                        if (rctRight < 0) rctRight = 0;
                        if (rctRight > rect.width()) rctRight = rect.width();
                        range.cellEnd = snapValue(rctRight / colW, 1);

                        // Snapping can make the end meet or pass the start, as with 3.2 to 3.4
                        // giving 3.5 and 3.0; such rows are dropped.
                        if (range.cellEnd - range.cellStart > 0) {
                            cells.add(range);
                        }
                    }
                }
            });
        }
        // An empty result stores null rather than an empty array, and cellDrawCallback skips null.
        if (cells.size() > 0) {
            selectedRanges = new CellRange[cells.size()];
            cells.toArray(selectedRanges);
        } else {
            selectedRanges = null;
        }
    }

    private void verifyCellRanges() {
        // Only columns are clamped, to between 0 and cellsWide; row numbers, and a start that is
        // greater than its end, are left as given.
        if (cellRanges == null) return;
        for (CellRange cellRange : cellRanges) {
            if (cellRange.cellStart < 0) cellRange.cellStart = 0;
            if (cellRange.cellStart > cellsWide) cellRange.cellStart = cellsWide;
            if (cellRange.cellEnd < 0) cellRange.cellEnd = 0;
            if (cellRange.cellEnd > cellsWide) cellRange.cellEnd = cellsWide;
        }
    }

    //Function not implemented
    public void bakeRanges() {
    }
}
