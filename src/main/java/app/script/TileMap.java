/*
 * Scrolls a layered tile map behind a fixed-size screen, keeping a pixel scroll position and a
 * loaded edge that trails it tile by tile across a wrap buffer one margin larger than the screen.
 * setup must run first: it resets state and stores the sheet and tiles, and load derives the
 * scroll limits, fills the buffer and steps to the start tile. Scrolling goes through move, which
 * refuses or clamps out-of-range positions and passes in-range ones to updateView; moveTo,
 * centerOn, autoMove and load call it, while setPosition writes directly. draw runs autoMove, then
 * draws the bitmap.
 */
package app.script;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import com.selnorex.RenderContext;

public class TileMap {
    /**
     * Shared by every TileMap: setup writes it, reset copies it into speed, and centerOn uses it
     * for its short steps.
     */
    public static int defaultSpeed;
    /**
     * Set by move when a step is refused or clamped at an edge. move clears only the flags tested
     * before the bound that failed, so the others can keep an older value.
     */
    boolean hitBottom;
    boolean hitLeft;
    boolean hitRight;
    boolean hitTop;
    /**
     * Buffer size in tiles: 11 columns and 7 rows for the default 800x480 screen with 80 px tiles.
     */
    private final int cols;
    private final int rows;
    /**
     * Picks the axis order in autoMove: 4 or 5; any other value leaves autoMove idle.
     */
    private byte moveMode;
    /**
     * Goal for autoMove in tiles; targetX is compared with getTileRow and targetY with
     * getTileColumn.
     */
    private int targetX;
    private int targetY;
    private boolean moving;
    /**
     * Scroll position in pixels. move keeps it within 0..maxX and 0..maxY; setPosition does not
     * check.
     */
    private int mapX;
    private int mapY;
    private Bitmap mapImage;
    /**
     * Screen size rounded up to whole tiles plus one margin; the loaded edges wrap modulo these
     * values.
     */
    private final int wrapWidth;
    private final int wrapHeight;
    private int tileSize;
    /**
     * Pixel edge of the loaded window. updateView moves it one tile at a time behind mapX and
     * mapY, so it stays a multiple of tileSize.
     */
    private int loadedX;
    private int loadedY;
    private short layers;
    private int tileCountX;
    private int tileCountY;
    /**
     * Indexed [layer][row][column]; layer 0 supplies the row and column counts.
     */
    private short[][][] tileData;
    private int tilesPerRow;
    /**
     * Largest scroll position: map size in pixels minus the screen size.
     */
    private int maxX;
    private int maxY;
    private int speed;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Slack in pixels that the view may run ahead of the loaded edge before the next column or row
     * is loaded.
     */
    private final int margin;
    /**
     * Tile index format: 0 gives sheet offsets in pixels, 2 gives them in tiles, and 1 returns the
     * raw value for both parts.
     */
    private final byte mode;

    public TileMap() {
        // Default: 800x480 screen, 80 px tiles, one tile of margin, mode 0.
        this(800, 480, 80, 1, (byte) 0);
    }

    private TileMap(int screenWidth, int screenHeight, int tileSize, int marginTiles, byte mode) {
        int height = 0;
        this.mode = mode;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.tileSize = tileSize;
        this.margin = tileSize * marginTiles;
        // Round the screen size up to whole tiles
        int width;
        for (width = 0; width < this.screenWidth; width += tileSize) {
        }
        // With the defaults, width stops at 800 and height at 480, giving wrapWidth 880 and
        // wrapHeight 560; a screen width of 810 would round up to 880 and give 960.
        this.wrapWidth = width + this.margin;
        while (height < this.screenHeight) {
            height += tileSize;
        }
        this.wrapHeight = this.margin + height;
        this.cols = this.wrapWidth / tileSize;
        this.rows = this.wrapHeight / tileSize;
    }

    /** Column part of a tile index, in pixels in mode 0. */
    private int tileValue(int layerIndex, int tileRowIndex, int tileColumnIndex) {
        switch (this.mode) {
            case 0:
                // Example: tilesPerRow 8, tileSize 80 and index 19 give 19 % 8 = 3, so x 240;
                // tileRowValue gives 19 / 8 = 2, so y 160.
                return (this.tileData[layerIndex][tileRowIndex][tileColumnIndex] % this.tilesPerRow) * this.tileSize;
            case 1:
                return this.tileData[layerIndex][tileRowIndex][tileColumnIndex];
            case 2:
                return this.tileData[layerIndex][tileRowIndex][tileColumnIndex] % this.tilesPerRow;
            default:
                return 0;
        }
    }

    /**
     * Places one map column into the wrap buffer in two runs: the first rowsToDraw rows start at
     * offsetY and reach the buffer's bottom, and the rest wrap to the top from 0. With the
     * defaults and loadedY 240: offsetY 240, rowsToDraw (560 - 240) / 80 = 4, so rows 0-3 go to
     * 240-480 and rows 4-6 go to 0, 80, 160.
     */
    private void redrawColumn(int columnIndex, int startRow, int rowsToDraw, int offsetX, int offsetY) {
        switch (this.mode) {
            case 0:
                for (int row = 0; row < rowsToDraw; row++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcX = tileValue(layer, startRow + row, columnIndex);
                        int srcY = tileRowValue(layer, startRow + row, columnIndex);
                        int drawY = (this.tileSize * row) + offsetY;
                    }
                }
                for (int row = rowsToDraw; row < this.rows; row++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcY = tileRowValue(layer, startRow + row, columnIndex);
                        int srcX = tileValue(layer, startRow + row, columnIndex);
                        int drawY = (row - rowsToDraw) * this.tileSize;
                    }
                }
                return;
            case 1:
                // In mode 1 both parts hold the same raw value, so only tileValue is tested.
                for (int row = 0; row < rowsToDraw; row++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        if (tileValue(layer, startRow + row, columnIndex) != -1) {
                            int drawY = (this.tileSize * row) + offsetY;
                        }
                    }
                }
                for (int row = rowsToDraw; row < this.rows; row++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        if (tileValue(layer, startRow + row, columnIndex) != -1) {
                            int drawY = (row - rowsToDraw) * this.tileSize;
                        }
                    }
                }
                return;
            case 2:
                for (int row = 0; row < rowsToDraw; row++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcX = tileValue(layer, startRow + row, columnIndex);
                        int srcY = tileRowValue(layer, startRow + row, columnIndex);
                        if (!(srcY == -1 || srcX == -1)) {
                            int drawY = (this.tileSize * row) + offsetY;
                        }
                    }
                }
                for (int row = rowsToDraw; row < this.rows; row++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcY = tileRowValue(layer, startRow + row, columnIndex);
                        int srcX = tileValue(layer, startRow + row, columnIndex);
                        if (!(srcY == -1 || srcX == -1)) {
                            int drawY = (row - rowsToDraw) * this.tileSize;
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Stores the tile array and derives the scroll limits. It then fills the buffer through
     * computeBlocks and scrolls from the origin to the start position by whole-tile steps.
     */
    private void load(short[][][] tileMapData, int stepsDown, int stepsRight) {
        int step = 0;
        try {
            this.tileData = tileMapData;
        } catch (Exception e) {
        }
        this.tileCountY = tileMapData[0].length;
        this.tileCountX = this.tileData[0][0].length;
        // With 30 columns and 20 rows of 80 px tiles on the default screen, maxX is 2400 - 800 =
        // 1600 and maxY is 1600 - 480 = 1120.
        this.maxX = (this.tileCountX * this.tileSize) - this.screenWidth;
        this.maxY = (this.tileCountY * this.tileSize) - this.screenHeight;
        try {
            // A failure while filling the buffer is ignored, so the start-position steps still
            // run.
            computeBlocks();
        } catch (Exception e) {
        }
        try {
            // Starting at 0 matches the loaded edges that reset zeroed, so updateView starts in
            // step with them.
            this.mapX = 0;
            this.mapY = 0;
            // Steps one tile at a time so updateView, which shifts loaded edges by at most one
            // tile per call, stays in step.
            for (int i = 0; i < stepsDown; i++) {
                move(0, this.tileSize);
            }
            while (step < stepsRight) {
                move(this.tileSize, 0);
                step++;
            }
        } catch (Exception e) {
            // Any exception ends the remaining steps, leaving the position wherever the steps
            // reached.
            System.out.println("移动错误-------Mapmoveisexception");
        }
    }

    /** Row part of a tile index, in pixels in mode 0. */
    private int tileRowValue(int layerIndex, int tileRowIndex, int tileColumnIndex) {
        switch (this.mode) {
            case 0:
                return (this.tileData[layerIndex][tileRowIndex][tileColumnIndex] / this.tilesPerRow) * this.tileSize;
            case 1:
                return this.tileData[layerIndex][tileRowIndex][tileColumnIndex];
            case 2:
                return this.tileData[layerIndex][tileRowIndex][tileColumnIndex] / this.tilesPerRow;
            default:
                return 0;
        }
    }

    /**
     * Same two-run layout as redrawColumn, but along the horizontal axis: columnsToDraw columns
     * start from offsetX and the rest wrap to x 0.
     */
    private void redrawRow(int startColumn, int rowIndex, int columnsToDraw, int offsetX, int offsetY) {
        switch (this.mode) {
            case 0:
                for (int column = 0; column < columnsToDraw; column++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcX = tileValue(layer, rowIndex, startColumn + column);
                        int srcY = tileRowValue(layer, rowIndex, startColumn + column);
                        if (!(srcY == -1 || srcX == -1)) {
                            int drawX = (this.tileSize * column) + offsetX;
                        }
                    }
                }
                for (int column = columnsToDraw; column < this.cols; column++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcX = tileValue(layer, rowIndex, startColumn + column);
                        int srcY = tileRowValue(layer, rowIndex, startColumn + column);
                        if (!(srcY == -1 || srcX == -1)) {
                            int drawX = (column - columnsToDraw) * this.tileSize;
                        }
                    }
                }
                return;
            case 1:
                for (int column = 0; column < columnsToDraw; column++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        if (tileValue(layer, rowIndex, startColumn + column) != -1) {
                            int drawX = (this.tileSize * column) + offsetX;
                        }
                    }
                }
                for (int column = columnsToDraw; column < this.cols; column++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        if (tileValue(layer, rowIndex, startColumn + column) != -1) {
                            int drawX = (column - columnsToDraw) * this.tileSize;
                        }
                    }
                }
                return;
            case 2:
                for (int column = 0; column < columnsToDraw; column++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcX = tileValue(layer, rowIndex, startColumn + column);
                        int srcY = tileRowValue(layer, rowIndex, startColumn + column);
                        if (!(srcY == -1 || srcX == -1)) {
                            int drawX = (this.tileSize * column) + offsetX;
                        }
                    }
                }
                for (int column = columnsToDraw; column < this.cols; column++) {
                    for (int layer = 0; layer < this.layers; layer++) {
                        int srcX = tileValue(layer, rowIndex, startColumn + column);
                        int srcY = tileRowValue(layer, rowIndex, startColumn + column);
                        if (!(srcY == -1 || srcX == -1)) {
                            int drawX = (column - columnsToDraw) * this.tileSize;
                        }
                    }
                }
                return;
            default:
                return;
        }
    }

    private void reset() {
        this.loadedY = 0;
        this.loadedX = 0;
        this.mapY = 0;
        this.mapX = 0;
        // Copies the static defaultSpeed as it stands at this call.
        this.speed = defaultSpeed;
        this.moving = false;
        this.targetX = 0;
        this.targetY = 0;
    }

    /**
     * Each axis moves its loaded edge by at most one tile per call, so callers must step no more
     * than one tile at a time. Example with defaults and loadedX 0: x 81 exceeds 0 + 80, so column
     * (0 + 880) / 80 = 11 is loaded and loadedX becomes 80; going back to x 79 drops loadedX to 0
     * and reloads column 0.
     */
    private void updateView(int x, int y) {
        this.mapX = x;
        this.mapY = y;
        if (x > this.loadedX + this.margin) {
            int nextColumn = getNextColumn();
            // Past the last map column nothing is loaded and loadedX does not advance.
            if (nextColumn < this.tileCountX) {
                redrawColumn(nextColumn, getTileY(), getRowsToDraw(), getOffsetX(), getOffsetY());
                this.loadedX += this.tileSize;
            }
        }
        // When moving back, the edge steps first so that the reloaded column is the new leftmost
        // one.
        if (x < this.loadedX) {
            this.loadedX -= this.tileSize;
            redrawColumn(getTileX(), getTileY(), getRowsToDraw(), getOffsetX(), getOffsetY());
        }
        if (y > this.loadedY + this.margin) {
            int nextRow = getNextRow();
            if (nextRow < this.tileCountY) {
                redrawRow(getTileX(), nextRow, getColumnsToDraw(), getOffsetX(), getOffsetY());
                this.loadedY += this.tileSize;
            }
        }
        if (y < this.loadedY) {
            this.loadedY -= this.tileSize;
            redrawRow(getTileX(), getTileY(), getColumnsToDraw(), getOffsetX(), getOffsetY());
        }
    }

    /**
     * Walks the first rows by cols tiles of every layer, placing each at tileSize * column,
     * tileSize * row, before any scrolling. A map smaller than the buffer throws out of range
     * here, which load ignores.
     */
    private void computeBlocks() {
        for (int row = 0; row < this.rows; row++) {
            for (int column = 0; column < this.cols; column++) {
                switch (this.mode) {
                    case 0:
                        for (int layer = 0; layer < this.layers; layer++) {
                            int srcX = tileValue(layer, row, column);
                            int srcY = tileRowValue(layer, row, column);
                            if (srcX != -1 && srcY != -1) {
                                int pixelX = this.tileSize * column;
                                int pixelY = this.tileSize * row;
                            }
                        }
                        break;
                    case 1:
                        for (int layer = 0; layer < this.layers; layer++) {
                            if (tileValue(layer, row, column) != -1) {
                                int pixelX = this.tileSize * column;
                                int pixelY = this.tileSize * row;
                            }
                        }
                        break;
                    case 2:
                        for (int layer = 0; layer < this.layers; layer++) {
                            int srcX = tileValue(layer, row, column);
                            int srcY = tileRowValue(layer, row, column);
                            if (srcX != -1 && srcY != -1) {
                                int pixelX = this.tileSize * column;
                                int pixelY = this.tileSize * row;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes one step of speed toward the target each call while moving is set, and clears moving
     * once both differences reach zero. Example: targetX 3 with tile row 1 gives dx 2, which steps
     * down by speed.
     */
    private void autoMove() {
        if (this.moving) {
            int dx = this.targetX - getTileRow();
            int dy = this.targetY - getTileColumn();
            if (dx == 0 && dy == 0) {
                this.moving = false;
            } else {
                switch (this.moveMode) {
                    // Mode 4 closes the column gap with horizontal steps first, and steps
                    // vertically only once dy is zero.
                    case 4:
                        if (dy > 0) {
                            move(this.speed, 0);
                            return;
                        } else if (dy < 0) {
                            move(-this.speed, 0);
                            return;
                        } else if (dx > 0) {
                            move(0, this.speed);
                            return;
                        } else if (dx < 0) {
                            move(0, -this.speed);
                            return;
                        } else {
                            return;
                        }
                    // Mode 5 reverses the priority: vertical steps first, horizontal only once dx
                    // is zero.
                    case 5:
                        if (dx > 0) {
                            move(0, this.speed);
                            return;
                        } else if (dx < 0) {
                            move(0, -this.speed);
                            return;
                        } else if (dy > 0) {
                            move(this.speed, 0);
                            return;
                        } else if (dy < 0) {
                            move(-this.speed, 0);
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    private int getTileX() {
        return this.loadedX / this.tileSize;
    }

    private int getTileY() {
        return this.loadedY / this.tileSize;
    }

    /**
     * Where the loaded edge sits inside the wrap buffer; loadedX 960 in an 880 buffer gives 80.
     */
    private int getOffsetX() {
        return this.loadedX % this.wrapWidth;
    }

    private int getOffsetY() {
        return this.loadedY % this.wrapHeight;
    }

    /**
     * First map column just beyond the loaded buffer; with loadedX 80 and the defaults it is (80 +
     * 880) / 80 = 12.
     */
    private int getNextColumn() {
        return (this.loadedX + this.wrapWidth) / this.tileSize;
    }

    private int getNextRow() {
        return (this.loadedY + this.wrapHeight) / this.tileSize;
    }

    /**
     * Rows from the wrap offset to the buffer's bottom; it ranges from 1 to rows because loadedY
     * is a multiple of tileSize.
     */
    private int getRowsToDraw() {
        return (this.wrapHeight - (this.loadedY % this.wrapHeight)) / this.tileSize;
    }

    private int getColumnsToDraw() {
        return (this.wrapWidth - (this.loadedX % this.wrapWidth)) / this.tileSize;
    }

    public int getMapX() {
        return this.mapX;
    }

    /**
     * Bounds are tested in the order left, top, right, bottom, and only the first that fails is
     * handled. Below 0 the whole step is refused with no clamp; above maxX or maxY that coordinate
     * is set straight to the limit without updateView. Example: mapX 1590, maxX 1600 and move(20,
     * 0) leave mapX at 1600.
     */
    public void move(int deltaX, int deltaY) {
        // An ArrayIndexOutOfBoundsException from the tile loops is swallowed; by then updateView
        // has already written mapX and mapY.
        try {
            int newMapX = this.mapX + deltaX;
            int newMapY = this.mapY + deltaY;
            if (newMapX < 0) {
                this.hitLeft = true;
            } else if (newMapY < 0) {
                this.hitLeft = false;
                this.hitTop = true;
            } else if (newMapX > this.maxX) {
                this.hitLeft = false;
                this.hitTop = false;
                this.mapX = this.maxX;
                this.hitRight = true;
            } else if (newMapY > this.maxY) {
                this.hitLeft = false;
                this.hitTop = false;
                this.hitRight = false;
                this.mapY = this.maxY;
                this.hitBottom = true;
            } else {
                this.hitLeft = false;
                this.hitTop = false;
                this.hitRight = false;
                this.hitBottom = false;
                // Only in-range positions reach updateView.
                updateView(newMapX, newMapY);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }

    /**
     * Order matters. reset zeroes the loaded edges before load steps through them. layers and
     * tilesPerRow are read by the tile loops inside load. tilesPerRow comes from the sheet width;
     * stepsDown and stepsRight are only the starting step counts.
     * defaultSpeed is static, so it is shared by every TileMap.
     */
    public void setup(Bitmap tilesImage, short[][][] tiles, int stepsDown, int stepsRight, int moveStep) {
        reset();
        this.layers = (short) tiles.length;
        defaultSpeed = moveStep;
        this.mapImage = tilesImage;
        // Example: a 640 px wide sheet with 80 px tiles gives 8 tiles per row.
        this.tilesPerRow = tilesImage.getWidth() / this.tileSize;
        load(tiles, stepsDown, stepsRight);
    }

    public void draw(Canvas canvas, RenderContext context, Paint paint, int offsetX, int offsetY) {
        // Advances any pending automatic move once per draw call, before the position is read.
        autoMove();
        int wrappedX = this.mapX % this.wrapWidth;
        int wrappedY = this.mapY % this.wrapHeight;
        int remainingX = this.wrapWidth - wrappedX;
        int remainingY = this.wrapHeight - wrappedY;
        // The bitmap given to setup is drawn whole, shifted left and up by the scroll position
        // plus MapController's view offsets; mapX 400 with zero offsets draws it at x -400.
        canvas.drawBitmap(this.mapImage, -this.mapX - MapController.viewOffsetX, -this.mapY - MapController.viewOffsetY, paint);
    }

    public int getMapY() {
        return this.mapY;
    }

    /**
     * Steps in whole tiles so that each move stays within updateView's one-tile limit. Example:
     * from mapX 100 to x 310, deltaX is 210, giving two 80 px steps and a 50 px remainder; to x
     * -110 it is -210, giving two steps left and -50. All horizontal movement finishes before
     * vertical, and a step refused at an edge is not retried.
     */
    public void moveTo(int x, int y) {
        int deltaX = x - this.mapX;
        int deltaY = y - this.mapY;
        int horizontalSteps = Math.abs(deltaX / this.tileSize);
        int verticalSteps = Math.abs(deltaY / this.tileSize);
        // Whole tiles first, then the remainder
        for (int i = 0; i < horizontalSteps; i++) {
            if (deltaX < 0) {
                move(-this.tileSize, 0);
            } else {
                move(this.tileSize, 0);
            }
        }
        if (Math.abs(deltaX) % this.tileSize != 0) {
            if (deltaX < 0) {
                move(-(Math.abs(deltaX) % this.tileSize), 0);
            } else {
                move(Math.abs(deltaX) % this.tileSize, 0);
            }
        }
        for (int i = 0; i < verticalSteps; i++) {
            if (deltaY < 0) {
                move(0, -this.tileSize);
            } else {
                move(0, this.tileSize);
            }
        }
        if (Math.abs(deltaY) % this.tileSize != 0) {
            if (deltaY < 0) {
                move(0, -(Math.abs(deltaY) % this.tileSize));
            } else {
                move(0, Math.abs(deltaY) % this.tileSize);
            }
        }
    }

    public int getTileRow() {
        // Row under the view's top edge: mapY 250 with 80 px tiles gives 3.
        return getMapY() / this.tileSize;
    }

    /**
     * Bypasses the bounds and updateView, so the loaded edges do not follow the new position.
     */
    public void setPosition(int x, int y) {
        this.mapX = x;
        this.mapY = y;
    }

    public int getTileColumn() {
        // Column under the view's left edge: mapX 500 with 80 px tiles gives 6.
        return getMapX() / this.tileSize;
    }

    /**
     * x - mapX is the point's position on screen. Each axis steps toward the screen centre, by 80
     * px when more than 80 off and otherwise by defaultSpeed; the second test on an axis reads
     * mapX after the first may have moved it. Example on an 800 px screen: x 1000 and mapX 500 put
     * the point at 500, 100 past 400, so the view moves 80; at 420 it moves defaultSpeed. A point
     * exactly at the centre causes no move.
     */
    public void centerOn(int x, int y) {
        if (x - this.mapX < this.screenWidth / 2) {
            if (Math.abs((this.screenWidth / 2) - (x - this.mapX)) > 80) {
                move(-80, 0);
            } else {
                move(-defaultSpeed, 0);
            }
        }
        if (x - this.mapX > this.screenWidth / 2) {
            if (Math.abs((this.screenWidth / 2) - (x - this.mapX)) > 80) {
                move(80, 0);
            } else {
                move(defaultSpeed, 0);
            }
        }
        if (y - this.mapY < this.screenHeight / 2) {
            if (Math.abs((this.screenHeight / 2) - (y - this.mapY)) > 80) {
                move(0, -80);
            } else {
                move(0, -defaultSpeed);
            }
        }
        if (y - this.mapY > this.screenHeight / 2) {
            if (Math.abs((this.screenHeight / 2) - (y - this.mapY)) > 80) {
                move(0, 80);
            } else {
                move(0, defaultSpeed);
            }
        }
    }
}
