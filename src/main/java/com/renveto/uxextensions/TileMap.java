/*
 * Builds and displays a tiled image pyramid. TileMapFactory reads a source image's size, then for
 * each zoom level cuts the image, centred in a square, into a 2^level by 2^level grid of PNG tiles
 * stored as level/x/y.png under a folder named after the source file, and returns a TileMap
 * pointing at that folder. A TileMap picks its level from how large the image appears on screen
 * (canvasBounds) in calculateRects. loadCacheImages loads the tiles overlapping the dragger window
 * into memCache, and draw paints only those cached tiles, so loadCacheImages must run before draw
 * with the same bounds for anything to appear.
 */
package com.renveto.uxextensions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TileMap {
    private int imageWidth;
    private int imageHeight;

    /**
     * Root of the level/x/y.png tile tree; set by TileMapFactory.generate.
     */
    private File  cacheFolder;

    /**
     * Level chosen by the most recent calculateRects call; the grid at this level has 2^level
     * tiles per side.
     */
    private int level = 0;
    private int maxLevel = 0;
    /**
     * calculateRects first stores the image-to-tile size ratio here, then overwrites it with
     * 2^level, the per-side tile count the loading and drawing loops iterate.
     */
    private double tilesWide = 0;
    private double tilesHigh = 0;

    /**
     * Decoded tiles keyed by indexForTile; null until the first loadCacheImages, then replaced as
     * a whole on each call.
     */
    private SparseArray<Bitmap> memCache = null;

    /**
     * Draws a schematic of the tile grid: a translucent blue backdrop, a blue outline per tile, a
     * green fill on tiles overlapping visibleRect, and a thick red outline of visibleRect, all in
     * a space normalised to 1000 units.
     */
    private void drawMinimap(Canvas canvas, Rect drawRect, RectF visibleRect, int size, int level) {
        Paint p = new Paint();
        int tiles = (int) Math.pow(2, level);

        // convert coordinates to 1000 x 1000 grid
        RectF mapRect = new RectF(drawRect);
        RectF vRect = new RectF(visibleRect);
        // Makes the longer side of drawRect 1000 units, e.g. a 500x250 rect gives scale 2 and
        // becomes 1000x500; visibleRect and size get the same factor so proportions hold.
        double scale = 1000d/(Math.max(mapRect.width(), mapRect.height()));
        mapRect.left *= scale;
        mapRect.right *= scale;
        mapRect.top *= scale;
        mapRect.bottom *= scale;
        vRect.left *= scale;
        vRect.right *= scale;
        vRect.top *= scale;
        vRect.bottom *= scale;
        float scaledSize = (float) (size * scale);

        // full map
        p.setStyle(Paint.Style.FILL);
        p.setColor(0x88000000 | 0x000000FF);
        canvas.drawRect(mapRect, p);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(0xFF000000 | 0x000000FF);
        // The grid starts at the origin of the scaled space, not at mapRect's corner.
        RectF tile = new RectF(0, 0, scaledSize, scaledSize);
        for (int i = 0; i < tiles; i++) {
            for (int j = 0; j < tiles; j++) {
                // visible
                if (tile.left < vRect.right && tile.right > vRect.left &&
                 tile.top < vRect.bottom && tile.bottom > vRect.top) {
                    // Overlap uses strict comparisons, so a tile that only touches vRect's edge is
                    // not highlighted.
                    p.setStyle(Paint.Style.FILL);
                    p.setColor(0x77000000 | 0x0000FF00);
                    canvas.drawRect(tile, p);
                }

                p.setStyle(Paint.Style.STROKE);
                p.setColor(0xFF000000 | 0x000000FF);
                canvas.drawRect(tile, p);

                tile.top += scaledSize;
                tile.bottom += scaledSize;
            }
            // Inner loop walks down one column; here the tile returns to the top row and moves one
            // column right.
            tile.top = 0;
            tile.bottom = scaledSize;
            tile.left += scaledSize;
            tile.right += scaledSize;
        }

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(4);
        p.setColor(0xFF000000 | 0x00FF0000);
        // Drawn last so the visible-area outline sits above every tile.
        canvas.drawRect(vRect, p);
    }

    /**
     * Fills imageRect in translucent blue, then draws a translucent red box at draggerBounds'
     * top-left corner whose size is canvasBounds scaled by scaleX and scaleY.
     */
    private void drawPositionOverlays(Canvas canvas, Rect canvasBounds, Rect draggerBounds, Rect imageRect, double scaleX, double scaleY) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(0x88000000 | 0x000000FF);
        canvas.drawRect(imageRect, p);

        Rect inner = new Rect(imageRect);
        inner.left = draggerBounds.left;
        inner.right = inner.left + (int) (canvasBounds.width()*scaleX);
        inner.top = draggerBounds.top;
        inner.bottom = inner.top + (int) (canvasBounds.height()*scaleY);
        p.setColor(0x88000000 | 0x00FF0000);
        canvas.drawRect(inner, p);
    }

    /**
     * Chooses the zoom level and fills the non-null out-rects, treating the scaled image as
     * stretched onto canvasBounds with separate x and y scales. Example: a 3000x2000 image with
     * 256-pixel tiles gives tilesMax 11.72 and maxLevel 4; on a 1080x1920 canvas the loop stops at
     * level 3, because the scaled width 2048 is no longer below 1080, giving an 8x8 grid. Sets the
     * level, maxLevel, tilesWide and tilesHigh fields as a side effect.
     */
    private void calculateRects(Rect canvasBounds, Rect draggerBounds, Rect outMapRect, int outTileSize, Rect outOffsets, RectF outVisibleTileRect, RectF outTileRect) {
        int canvasWidth = canvasBounds.width();
        int canvasHeight = canvasBounds.height();

        tilesWide = (double) imageWidth/outTileSize;
        tilesHigh = (double) imageHeight/outTileSize;
        double tilesMax = tilesWide > tilesHigh ? tilesWide : tilesHigh;
        // At level 0 the longer image side shrinks to exactly one tile; each further level doubles
        // the scale.
        double baseScale = 1.0 / tilesMax;
        // Smallest level whose grid covers the image at full resolution: ceil(log2(11.72)) = 4 in
        // the example.
        this.maxLevel = (int) (Math.ceil(Math.log(tilesMax) / Math.log(2.0)));

        this.level = 0;
        double testScale = baseScale * Math.pow(2, this.level);
        int testImageWidth = (int) (imageWidth * testScale);
        int testImageHeight = (int) (imageHeight * testScale);

        // Zooms in while the scaled image is strictly smaller than the canvas on both axes, so the
        // first level reaching the canvas size on either axis is kept.
        while (testImageWidth < canvasWidth && testImageHeight < canvasHeight) {
            this.level += 1;
            testScale = baseScale * Math.pow(2, this.level);
            testImageWidth = (int) (imageWidth * testScale);
            testImageHeight = (int) (imageHeight * testScale);
        }

        if (this.level > this.maxLevel) {
            this.level = this.maxLevel;
        }
        double scale = baseScale * Math.pow(2, this.level);
        int imageWidth = (int) (this.imageWidth * scale);
        int imageHeight = (int) (this.imageHeight * scale);

        int width = canvasBounds.width();
        int height = canvasBounds.height();
        // Canvas pixels per scaled image pixel on each axis; these can differ, so tiles may be
        // stretched unevenly.
        double scaleX = (double)width/imageWidth;
        double scaleY = (double)height/imageHeight;

        this.tilesWide = Math.pow(2, this.level);
        this.tilesHigh = Math.pow(2, this.level);

        if (outOffsets != null) {
            outOffsets.left = 0;
            outOffsets.top = 0;
            outOffsets.right = imageWidth;
            outOffsets.bottom = imageHeight;
            // The grid is square, so the shorter image side is centred in it, matching the
            // factory's tile offsets. Example: grid 2048, scaled height 1365 gives top offset 341
            // and bottom 1706.
            int tileMapSize = (int) (Math.pow(2, this.level) * outTileSize);
            if (tileMapSize > imageHeight) {
                outOffsets.top = (int) ((tileMapSize - imageHeight)/2d);
                outOffsets.bottom += outOffsets.top;
            }
            if (tileMapSize > imageWidth) {
                outOffsets.left = (int) ((tileMapSize - imageWidth)/2d);
                outOffsets.right += outOffsets.left;
            }
        }

        if (outMapRect != null) {
            // Places the grid's corner on the canvas so the centring margin falls outside
            // canvasBounds.
            outMapRect.left = canvasBounds.left - (int) (outOffsets.left * scaleX);
            outMapRect.right = outMapRect.left + (int) (tilesWide * outTileSize * scaleX);
            outMapRect.top = canvasBounds.top - (int) (outOffsets.top * scaleY);
            outMapRect.bottom = outMapRect.top + (int) (tilesHigh * outTileSize * scaleY);
        }

        if (outVisibleTileRect != null) {
            // Converts the dragger window from canvas pixels into tile-grid pixels by undoing the
            // scale and adding the centring offset.
            outVisibleTileRect.left = (float) ((draggerBounds.left - canvasBounds.left) / scaleX + outOffsets.left);
            outVisibleTileRect.top = (float) ((draggerBounds.top - canvasBounds.top) / scaleY + outOffsets.top);
            outVisibleTileRect.right = (float) (outVisibleTileRect.left + draggerBounds.width() / scaleX);
            outVisibleTileRect.bottom = (float) (outVisibleTileRect.top + draggerBounds.height() / scaleY);
        }

        if (outTileRect != null) {
            outTileRect.left = 0;
            // One tile's size on the canvas.
            outTileRect.right = (float) (outTileSize * scaleX);
            outTileRect.top = 0;
            outTileRect.bottom = (float) (outTileSize * scaleY);
        }
    }

    /**
     * Gives each (level, x, y) a distinct key by reserving a full 2^maxLevel-square block per
     * level. Example: maxLevel 3 gives 8 per side; level 2, x 1, y 3 gives 64*2 + 8*3 + 1 = 153.
     */
    private int indexForTile(int level, int x, int y) {
        int tiles = (int) Math.pow(2, this.maxLevel);
        return tiles*tiles*level + tiles*y + x;
    }

    public void loadCacheImages(Rect canvasBounds, Rect draggerBounds) {
        Rect imageRect;  // un-scaled map bounds
        RectF visibleTileRect;   // tiles, scaled
        Rect offsets; // unscaled
        RectF tileRect; // a tile, scaled

        // Tile coordinates below are in 256-unit grid pixels, the same units calculateRects uses
        // for visibleTileRect.
        int tileSize = 256;

        offsets = new Rect();
        imageRect = new Rect();
        visibleTileRect = new RectF();
        tileRect = new RectF();

        // A fresh map is filled and swapped in, so tiles that are no longer visible drop out of
        // memory.
        SparseArray<Bitmap> cache = new SparseArray<>();

        calculateRects(canvasBounds, draggerBounds, imageRect, tileSize, offsets, visibleTileRect, tileRect);
        RectF tile = new RectF(0, 0, tileSize, tileSize);

        // x is the column and y the row, matching the x/y order in the tile file names.
        for (int x = 0; x < (int) tilesWide; x++) {
            for (int y =  0; y < (int) tilesHigh; y++) {
                // visible
                if (tile.left < visibleTileRect.right && tile.right > visibleTileRect.left &&
                        tile.top < visibleTileRect.bottom && tile.bottom > visibleTileRect.top) {
                    int index = indexForTile(this.level, x, y);
                    Bitmap image = null;
                    if (this.memCache != null) {
                        // A tile already held from the previous view is reused instead of being
                        // decoded again; a level change gives new keys, so those tiles come from
                        // disk.
                        image = this.memCache.get(index, null);
                    }
                    if (image == null) {
                        // Same relative path createSubImage writes under the same folder.
                        String fileName = String.format("%d/%d/%d.png", this.level, x, y);
                        File imageFile = new File(cacheFolder, fileName);
                        if (imageFile.exists()) {
                            image = BitmapFactory.decodeFile(imageFile.getPath());
                        }
                    }
                    // A tile with no file, such as one wholly outside the image, simply gets no
                    // entry.
                    if (image != null) {
                        cache.put(index, image);
                    }
                }
                tile.top += tileSize;
                tile.bottom += tileSize;
            }
            tile.top = 0;
            tile.bottom = tile.top + tileSize;
            tile.left += tileSize;
            tile.right += tileSize;
        }

        this.memCache = cache;
    }

    /**
     * Recomputes the same layout as loadCacheImages and draws each visible tile's cached bitmap
     * into its canvas rect; tiles absent from memCache leave gaps.
     */
    public void draw(Canvas canvas, Rect canvasBounds, Rect draggerBounds, Rect visibleRect, Paint visibleRectPaint) {
        Rect imageRect;  // un-scaled map bounds
        Rect offsets; // unscaled
        RectF tileRect; // a tile, scaled
        RectF visibleTileRect;   // tiles, scaled
        float tileSize = 256;

        imageRect = new Rect();
        offsets = new Rect();
        tileRect = new RectF();
        visibleTileRect = new RectF();

        calculateRects(canvasBounds, draggerBounds, imageRect, (int) tileSize, offsets, visibleTileRect, tileRect);

        RectF tile = new RectF();
        // Tile size on the canvas, used to step mapTile; tile keeps stepping in grid units for the
        // visibility test.
        double tileWidth = tileRect.width();
        double tileHeight = tileRect.height();
        tile.top = 0;
        tile.left = 0;
        tile.right = tile.left + tileSize;
        tile.bottom = tile.top + tileSize;

        // Tile drawing starts at outMapRect's corner, which may lie outside canvasBounds because
        // of the centring margin.
        double top = imageRect.top;
        double left = imageRect.left;
        RectF mapTile = new RectF();
        mapTile.top = (float) top;
        mapTile.left = (float) left;
        mapTile.right = (float) (mapTile.left + tileWidth);
        mapTile.bottom = (float) (mapTile.top + tileHeight);

        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        for (int x = 0; x < (int) tilesWide; x++) {
            for (int y =  0; y < (int) tilesHigh; y++) {
                // visible
                if (tile.left < visibleTileRect.right && tile.right > visibleTileRect.left &&
                        tile.top < visibleTileRect.bottom && tile.bottom > visibleTileRect.top) {
                    int index = indexForTile(this.level, x, y);
                    Bitmap image = null;
                    if (this.memCache != null) {
                        image = this.memCache.get(index, null);
                    }
                    if (image != null) {
                        p.setColor(0xFF000000 | 0x00888888);
                        // The whole 256x256 tile bitmap is stretched into mapTile.
                        canvas.drawBitmap(image, new Rect(0, 0, 256, 256), mapTile, p);
                    }
                }
                tile.top += tileSize;
                tile.bottom += tileSize;
                mapTile.top += tileHeight;
                mapTile.bottom += tileHeight;
            }
            tile.top = 0;
            tile.bottom = tile.top + tileSize;
            tile.left += tileSize;
            tile.right += tileSize;
            // Back to the top row and one column right, mirroring the step of the grid-unit tile.
            mapTile.top = (float) top;
            mapTile.bottom = (float) (mapTile.top + tileHeight);
            mapTile.left += tileWidth;
            mapTile.right += tileWidth;
        }
    }

    interface TileMapFactoryListener {
        void onUpdate(int completed, int total);
    }

    /**
     * Cuts a source image into the tile pyramid TileMap reads. The constructor measures the image
     * and plans the levels; generate writes the tiles and returns the map.
     */
    public static class TileMapFactory
    {
        private File sourceFile;
        private File cacheFolder;

        private String fileType;
        private int imageWidth;
        private int imageHeight;
        private double baseScale;
        private int maxLevel;
        private int factoryQuota;
        private int tileSize;

        public TileMapFactory(File in, File cacheFolder, int tileSize) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image dimensions, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(in.getAbsolutePath(), options);

            this.sourceFile = in;
            this.imageWidth = options.outWidth;
            this.imageHeight = options.outHeight;

            double tilesWide = (double) this.imageWidth/tileSize;
            double tilesHigh = (double) this.imageHeight/tileSize;
            double tilesMax = tilesWide > tilesHigh ? tilesWide : tilesHigh;

            this.baseScale = 1.0 / tilesMax;
            // Same level plan as calculateRects: e.g. a 3000x2000 image with 256-pixel tiles gives
            // baseScale 256/3000 and maxLevel 4.
            this.maxLevel = (int) (Math.ceil(Math.log(tilesMax) / Math.log(2.0)));
            this.factoryQuota = 0;
            // Total grid cells over all levels, 4^i each: for maxLevel 4 this is 1+4+16+64+256 =
            // 341.
            for (int i = 0; i <= this.maxLevel; i++) {
                this.factoryQuota += (int) Math.pow(2, 2*i);
            }

            String filename = in.getName();
            int extStart = filename.lastIndexOf(".");
            // Strips the extension only when the dot is not the first character; otherwise the
            // full name is kept and fileType stays null.
            if (extStart > 0) {
                this.fileType = filename.substring(extStart+1);
                filename = filename.substring(0, extStart);
            }
            this.cacheFolder = new File(cacheFolder, filename);
            this.tileSize = tileSize;
        }

        /**
         * Decodes regions of the source for every grid cell that overlaps the image at every
         * level, writing each as a tile. Returns null if the decoder cannot be created.
         */
        public TileMap generate() {
            TileMap map = null;

            Log.d(this.getClass().getSimpleName(), String.format("scale: %f", this.baseScale));
            Log.d(this.getClass().getSimpleName(), String.format("upto: %d", this.maxLevel));
            Log.d(this.getClass().getSimpleName(), String.format("maxScale: %f", this.baseScale * Math.pow(2, maxLevel)));
            Log.d(this.getClass().getSimpleName(), String.format("quota: %d", factoryQuota));
            Log.d(this.getClass().getSimpleName(), String.format("size: (%d, %d)", this.imageWidth, this.imageHeight));

            BitmapRegionDecoder regionDecoder = null;
            try (FileInputStream in = new FileInputStream(this.sourceFile)) {
                regionDecoder = BitmapRegionDecoder.newInstance( new BufferedInputStream(in), false);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (regionDecoder == null) {
                return map;
            }

            for (int curLevel = 0; curLevel <= this.maxLevel; curLevel++) {
                // At level L the square is split into 2^L by 2^L tiles.
                int tiles = (int) Math.pow(2, curLevel);
                double scale = this.baseScale * Math.pow(2.0f, curLevel);
                double sourcePixelsPerPixel = 1.0 / scale;

                // fit rectangular images into square bounds
                int pixelOffsetX = this.imageHeight > this.imageWidth ? (int) ((this.imageHeight - this.imageWidth) * -0.5) : 0;
                int pixelOffsetY = this.imageWidth > this.imageHeight ? (int) ((this.imageWidth - this.imageHeight) * -0.5) : 0;

                for (int row = 0; row < tiles; row++) {
                    for (int col = 0; col < tiles; col++) {
                        Rect tileBounds = new Rect();
                        // Source-pixel bounds of this cell: at level 0 of the 3000x2000 example,
                        // one tile spans 3000 source pixels, giving left 0, top -500, right 3000,
                        // bottom 2500.
                        tileBounds.left = (int) (col * sourcePixelsPerPixel * this.tileSize) + pixelOffsetX;
                        tileBounds.top = (int) (row * sourcePixelsPerPixel * this.tileSize) + pixelOffsetY;
                        tileBounds.right = (int) (tileBounds.left + this.tileSize * sourcePixelsPerPixel);
                        tileBounds.bottom = (int) (tileBounds.top + this.tileSize * sourcePixelsPerPixel);

                        // Cells lying wholly in the centring margin are skipped, so those tile
                        // files never exist.
                        boolean isValid = true;
                        if (tileBounds.right <= 0) {
                            isValid = false;
                        }
                        if (tileBounds.left >= this.imageWidth) {
                            isValid = false;
                        }
                        if (tileBounds.bottom <= 0) {
                            isValid = false;
                        }
                        if (tileBounds.top >= this.imageHeight) {
                            isValid = false;
                        }

                        if (isValid) {
                            createSubImage(regionDecoder, curLevel, col, row, tileBounds, scale);
                        }
                    }
                }
            }
            regionDecoder.recycle();

            // The returned map has no tiles loaded and level 0 until loadCacheImages is called.
            map = new TileMap();
            map.imageWidth = this.imageWidth;
            map.imageHeight = this.imageHeight;
            map.cacheFolder = this.cacheFolder;
            return map;
        }

        /**
         * Decodes one source region and writes it as a tileSize-square PNG, with any part outside
         * the image left white.
         */
        private void createSubImage(BitmapRegionDecoder decoder, int level, int x, int y, Rect tileRect, double scale) {
            File outputFile = new File(this.cacheFolder, String.format("%d/%d/%d.png", level, x, y));
            // Existing tiles are kept, so rerunning generate only fills in missing ones.
            if (outputFile.exists()) {
                return;
            }
            if (decoder == null) {
                return;
            }

            // Calculate the rectangle to draw within the bitmap
            int bitmapDrawTop = 0;
            int bitmapDrawLeft = 0;
            // The region is clipped to the image because decodeRegion does not accept an area
            // outside it. The amount cut from the top or left is remembered; the region is drawn
            // that far (scaled) into the tile.
            if (tileRect.top < 0) {
                // Example: top -500 becomes 0 with bitmapDrawTop 500, and bottom 2500 clips to
                // 2000, leaving a 3000x2000 region.
                bitmapDrawTop = -tileRect.top;
                tileRect.top = 0;
            }
            if (tileRect.left < 0) {
                bitmapDrawLeft = -tileRect.left;
                tileRect.left = 0;
            }
            if (tileRect.bottom > this.imageHeight) {
                tileRect.bottom = this.imageHeight;
            }
            if (tileRect.right > this.imageWidth) {
                tileRect.right = this.imageWidth;
            }

            // Decode the subimage
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Subsampling is the integer part of source pixels per tile pixel, so it becomes
            // coarser at low levels; at scales of 1 or more it is 0 or 1, which decodes at full
            // resolution.
            options.inSampleSize = (int) (1 / scale);
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap subImage;
            subImage = decoder.decodeRegion(tileRect, options);

            // Draw the subimage onto a white tile, aligned to the clipped edges
            Bitmap scaledImage = Bitmap.createBitmap(this.tileSize, this.tileSize, Bitmap.Config.RGB_565);
            Canvas cropCanvas = new Canvas(scaledImage);
            Paint p = new Paint();
            p.setColor(0xFFFFFFFF);
            p.setStyle(Paint.Style.FILL);
            cropCanvas.drawRect(0, 0, this.tileSize, this.tileSize, p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect sourceRect = new Rect(0, 0, subImage.getWidth(), subImage.getHeight());
            Rect destRect = new Rect(0, 0, this.tileSize, this.tileSize);

            int width = subImage.getWidth();
            int height = subImage.getHeight();
            // Fits the decoded region's longer side to tileSize, keeping its aspect ratio.
            double imageScale = ((double) this.tileSize)/Math.max(width, height);
            int newWidth = (int)(width*imageScale);
            int newHeight = (int)(height*imageScale);

            // A clipped left or top edge shifts the image in by the cut amount in tile pixels: 500
            // * 256/3000 = 42, centring a 170-high image in a 256-pixel tile.
            if (newWidth < this.tileSize && bitmapDrawLeft != 0) {
                destRect.left = (int) (bitmapDrawLeft * scale);
                destRect.right = this.tileSize;
            }
            if (newHeight < this.tileSize && bitmapDrawTop != 0) {
                destRect.top = (int) (bitmapDrawTop * scale);
                destRect.bottom = this.tileSize;
            }
            destRect.right = destRect.left + newWidth;
            destRect.bottom = destRect.top + newHeight;

            cropCanvas.drawBitmap(subImage, sourceRect, destRect, p);

            try {
                // Creates the level and x directories as needed.
                outputFile.getParentFile().mkdirs();
                outputFile.createNewFile();
                FileOutputStream out = new FileOutputStream(outputFile);
                scaledImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                // A failed write is only logged; the tile stays missing and loadCacheImages skips
                // it.
                e.printStackTrace();
            }
        }
    }
}
