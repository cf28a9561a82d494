/*
 * Lays a grid of open and blocked 80-pixel cells over the map around a chosen point, draws one
 * animated sprite on each open cell, and tests whether a cell or pixel position is open. setLayout
 * must run first: it picks the active range and area patterns and fixes the range grid's pixel
 * origin, which draw, isInRange and isInRangeAt then read. Before that, draw does nothing, while
 * isInRange, isInRangeAt and drawOverlay would dereference null arrays. Patterns are built once
 * and handed out by reference, so writes through getMapData or getBlockData persist into every
 * later layout that picks the same pattern.
 */
package map;

import android.graphics.Canvas;

import app.script.MapController;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

/**
 * Holds a fixed set of cell patterns. setLayout picks one range pattern and one area pattern
 * and centres them on a scroll point. Every pattern is square with an odd side, so each has a
 * single centre cell.
 */
public class TileMap {
    // Cells are 80 px square; a cell holding -1 is blocked.
    private int originX;
    /**
     * With originX, the map-coordinate pixel of the range grid's top-left corner, set by setLayout
     * and read by draw and isInRangeAt.
     */
    private int originY;
    /**
     * Active range pattern, null until setLayout; it is the same array object as one of the
     * rangePattern fields, not a copy.
     */
    private byte[][] mapData;
    /**
     * Active area pattern, null until setLayout; only drawOverlay and getBlockData read it.
     */
    private byte[][] blockData;
    private byte[][] rangePattern0;
    private byte[][] rangePattern1;
    private byte[][] rangePattern2;
    private byte[][] rangePattern3;
    private byte[][] rangePattern4;
    private byte[][] rangePattern5;
    private byte[][] rangePattern6;
    private byte[][] areaPattern0;
    private byte[][] areaPattern1;
    private byte[][] areaPattern2;
    public boolean visible;
    /**
     * A single sprite is drawn at every open cell, so all cells share its current frame.
     */
    private Sprite sprite;

    /**
     * Range patterns 0–2 are diamonds of side 9, 7 and 5. Pattern 3 is a 3×3 plus and 4 is a
     * single open cell. Patterns 5 and 6 are 7×7 and 9×9 pluses, open only along the centre row and
     * column. Area patterns are a single cell (0), a 3×3 plus (1) and a fully open 3×3 (2).
     */
    public TileMap() {
        // New byte arrays start zero-filled, so every cell is open unless written as -1; only the
        // blocked cells are set below.
        byte[] row = new byte[9];
        row[0] = (byte) -1;
        row[1] = (byte) -1;
        row[2] = (byte) -1;
        row[3] = (byte) -1;
        row[5] = (byte) -1;
        row[6] = (byte) -1;
        row[7] = (byte) -1;
        row[8] = (byte) -1;
        byte[] row2 = new byte[9];
        row2[0] = (byte) -1;
        row2[1] = (byte) -1;
        row2[2] = (byte) -1;
        row2[6] = (byte) -1;
        row2[7] = (byte) -1;
        row2[8] = (byte) -1;
        byte[] row3 = new byte[9];
        row3[0] = (byte) -1;
        row3[1] = (byte) -1;
        row3[7] = (byte) -1;
        row3[8] = (byte) -1;
        byte[] row4 = new byte[9];
        row4[0] = (byte) -1;
        row4[8] = (byte) -1;
        byte[] row5 = new byte[9];
        byte[] row6 = new byte[9];
        row6[0] = (byte) -1;
        row6[8] = (byte) -1;
        byte[] row7 = new byte[9];
        row7[0] = (byte) -1;
        row7[1] = (byte) -1;
        row7[7] = (byte) -1;
        row7[8] = (byte) -1;
        byte[] row8 = new byte[9];
        row8[0] = (byte) -1;
        row8[1] = (byte) -1;
        row8[2] = (byte) -1;
        row8[6] = (byte) -1;
        row8[7] = (byte) -1;
        row8[8] = (byte) -1;
        byte[] row9 = new byte[9];
        row9[0] = (byte) -1;
        row9[1] = (byte) -1;
        row9[2] = (byte) -1;
        row9[3] = (byte) -1;
        row9[5] = (byte) -1;
        row9[6] = (byte) -1;
        row9[7] = (byte) -1;
        row9[8] = (byte) -1;
        this.rangePattern0 = new byte[][]{row, row2, row3, row4, row5, row6, row7, row8, row9};
        // The locals are pointed at fresh arrays before reuse. Writing into a row that is already
        // stored would change the pattern that holds it.
        row = new byte[7];
        row[0] = (byte) -1;
        row[1] = (byte) -1;
        row[2] = (byte) -1;
        row[4] = (byte) -1;
        row[5] = (byte) -1;
        row[6] = (byte) -1;
        row2 = new byte[7];
        row2[0] = (byte) -1;
        row2[1] = (byte) -1;
        row2[5] = (byte) -1;
        row2[6] = (byte) -1;
        row3 = new byte[7];
        row3[0] = (byte) -1;
        row3[6] = (byte) -1;
        row4 = new byte[7];
        row5 = new byte[7];
        row5[0] = (byte) -1;
        row5[6] = (byte) -1;
        byte[] row10 = new byte[7];
        row10[0] = (byte) -1;
        row10[1] = (byte) -1;
        row10[5] = (byte) -1;
        row10[6] = (byte) -1;
        byte[] row11 = new byte[7];
        row11[0] = (byte) -1;
        row11[1] = (byte) -1;
        row11[2] = (byte) -1;
        row11[4] = (byte) -1;
        row11[5] = (byte) -1;
        row11[6] = (byte) -1;
        this.rangePattern1 = new byte[][]{row, row2, row3, row4, row5, row10, row11};
        row = new byte[5];
        row[0] = (byte) -1;
        row[1] = (byte) -1;
        row[3] = (byte) -1;
        row[4] = (byte) -1;
        row2 = new byte[5];
        row2[0] = (byte) -1;
        row2[4] = (byte) -1;
        row3 = new byte[5];
        row4 = new byte[5];
        row4[0] = (byte) -1;
        row4[4] = (byte) -1;
        row5 = new byte[5];
        row5[0] = (byte) -1;
        row5[1] = (byte) -1;
        row5[3] = (byte) -1;
        row5[4] = (byte) -1;
        this.rangePattern2 = new byte[][]{row, row2, row3, row4, row5};
        // The middle row, new byte[3], is all zeros, giving the open horizontal bar of the plus.
        this.rangePattern3 = new byte[][]{new byte[]{(byte) -1, (byte) 0, (byte) -1}, new byte[3], new byte[]{(byte) -1, (byte) 0, (byte) -1}};
        this.rangePattern4 = new byte[][]{new byte[1]};
        row = new byte[7];
        row[0] = (byte) -1;
        row[1] = (byte) -1;
        row[2] = (byte) -1;
        row[4] = (byte) -1;
        row[5] = (byte) -1;
        row[6] = (byte) -1;
        row2 = new byte[7];
        row2[0] = (byte) -1;
        row2[1] = (byte) -1;
        row2[2] = (byte) -1;
        row2[4] = (byte) -1;
        row2[5] = (byte) -1;
        row2[6] = (byte) -1;
        row3 = new byte[7];
        row3[0] = (byte) -1;
        row3[1] = (byte) -1;
        row3[2] = (byte) -1;
        row3[4] = (byte) -1;
        row3[5] = (byte) -1;
        row3[6] = (byte) -1;
        row4 = new byte[7];
        row5 = new byte[7];
        row5[0] = (byte) -1;
        row5[1] = (byte) -1;
        row5[2] = (byte) -1;
        row5[4] = (byte) -1;
        row5[5] = (byte) -1;
        row5[6] = (byte) -1;
        row10 = new byte[7];
        row10[0] = (byte) -1;
        row10[1] = (byte) -1;
        row10[2] = (byte) -1;
        row10[4] = (byte) -1;
        row10[5] = (byte) -1;
        row10[6] = (byte) -1;
        byte[] row12 = new byte[7];
        row12[0] = (byte) -1;
        row12[1] = (byte) -1;
        row12[2] = (byte) -1;
        row12[4] = (byte) -1;
        row12[5] = (byte) -1;
        row12[6] = (byte) -1;
        this.rangePattern5 = new byte[][]{row, row2, row3, row4, row5, row10, row12};
        row = new byte[9];
        row[0] = (byte) -1;
        row[1] = (byte) -1;
        row[2] = (byte) -1;
        row[3] = (byte) -1;
        row[5] = (byte) -1;
        row[6] = (byte) -1;
        row[7] = (byte) -1;
        row[8] = (byte) -1;
        row2 = new byte[9];
        row2[0] = (byte) -1;
        row2[1] = (byte) -1;
        row2[2] = (byte) -1;
        row2[3] = (byte) -1;
        row2[5] = (byte) -1;
        row2[6] = (byte) -1;
        row2[7] = (byte) -1;
        row2[8] = (byte) -1;
        row3 = new byte[9];
        row3[0] = (byte) -1;
        row3[1] = (byte) -1;
        row3[2] = (byte) -1;
        row3[3] = (byte) -1;
        row3[5] = (byte) -1;
        row3[6] = (byte) -1;
        row3[7] = (byte) -1;
        row3[8] = (byte) -1;
        row4 = new byte[9];
        row4[0] = (byte) -1;
        row4[1] = (byte) -1;
        row4[2] = (byte) -1;
        row4[3] = (byte) -1;
        row4[5] = (byte) -1;
        row4[6] = (byte) -1;
        row4[7] = (byte) -1;
        row4[8] = (byte) -1;
        row5 = new byte[9];
        row10 = new byte[9];
        row10[0] = (byte) -1;
        row10[1] = (byte) -1;
        row10[2] = (byte) -1;
        row10[3] = (byte) -1;
        row10[5] = (byte) -1;
        row10[6] = (byte) -1;
        row10[7] = (byte) -1;
        row10[8] = (byte) -1;
        byte[] row13 = new byte[9];
        row13[0] = (byte) -1;
        row13[1] = (byte) -1;
        row13[2] = (byte) -1;
        row13[3] = (byte) -1;
        row13[5] = (byte) -1;
        row13[6] = (byte) -1;
        row13[7] = (byte) -1;
        row13[8] = (byte) -1;
        byte[] row14 = new byte[9];
        row14[0] = (byte) -1;
        row14[1] = (byte) -1;
        row14[2] = (byte) -1;
        row14[3] = (byte) -1;
        row14[5] = (byte) -1;
        row14[6] = (byte) -1;
        row14[7] = (byte) -1;
        row14[8] = (byte) -1;
        byte[] row15 = new byte[9];
        row15[0] = (byte) -1;
        row15[1] = (byte) -1;
        row15[2] = (byte) -1;
        row15[3] = (byte) -1;
        row15[5] = (byte) -1;
        row15[6] = (byte) -1;
        row15[7] = (byte) -1;
        row15[8] = (byte) -1;
        this.rangePattern6 = new byte[][]{row, row2, row3, row4, row5, row10, row13, row14, row15};
        // Same contents as rangePattern4 and rangePattern3 but separate arrays, so changing an
        // area pattern does not change a range pattern.
        this.areaPattern0 = new byte[][]{new byte[1]};
        this.areaPattern1 = new byte[][]{new byte[]{(byte) -1, (byte) 0, (byte) -1}, new byte[3], new byte[]{(byte) -1, (byte) 0, (byte) -1}};
        this.areaPattern2 = new byte[][]{new byte[3], new byte[3], new byte[3]};
        this.visible = true;
        // Loaded once per TileMap and reused for every cell of every layout.
        this.sprite = new Sprite("mp/mp_jn.sprite", "mp/mp_jn.png");
    }

    /**
     * Any index outside 0..6 falls back to pattern 0. After that clamp, the default branch is never
     * reached.
     */
    private byte[][] getRangePattern(int i) {
        if (i < 0 || i > 6) {
            i = 0;
        }
        switch (i) {
            case 0:
                return this.rangePattern0;
            case 1:
                return this.rangePattern1;
            case 2:
                return this.rangePattern2;
            case 3:
                return this.rangePattern3;
            case 4:
                return this.rangePattern4;
            case 5:
                return this.rangePattern5;
            case 6:
                return this.rangePattern6;
            default:
                return this.rangePattern0;
        }
    }

    /**
     * An index of 3 passes the check but has no case, so it lands on the default and returns area
     * pattern 0, like any other out-of-range index.
     */
    private byte[][] getAreaPattern(int i) {
        if (i < 0 || i > 3) {
            i = 0;
        }
        switch (i) {
            case 0:
                return this.areaPattern0;
            case 1:
                return this.areaPattern1;
            case 2:
                return this.areaPattern2;
            default:
                return this.areaPattern0;
        }
    }

    /**
     * Both origins use the row count, which works because each pattern is square. Example:
     * rangeIndex 1 (7×7) at scroll (1000, 600): 7/2 = 3, 3*80 = 240, origin (760, 360); the centre
     * cell (3,3) then starts at 760 + 240 = 1000, so the scroll point is that cell's top-left
     * corner, not its middle. The area pattern gets no stored origin here.
     */
    public void setLayout(int rangeIndex, int areaIndex, int scrollX, int scrollY) {
        this.mapData = getRangePattern(rangeIndex);
        this.blockData = getAreaPattern(areaIndex);
        this.originX = scrollX - ((this.mapData.length / 2) * 80);
        this.originY = scrollY - ((this.mapData.length / 2) * 80);
    }

    public void drawOverlay(Canvas canvas, int scrollX, int scrollY) {
        // Converts the point to screen pixels by subtracting MapController's map and view offsets,
        // as draw does, then shifts by half the area pattern in cells; for a 3×3 pattern that is
        // 1*80 = 80 px left and up.
        int startX = ((scrollX - MapController.mapOffsetX) - MapController.viewOffsetX) - ((this.blockData.length / 2) * 80);
        int startY = ((scrollY - MapController.mapOffsetY) - MapController.viewOffsetY) - ((this.blockData.length / 2) * 80);
        for (int row = 0; row < this.blockData.length; row++) {
            for (int col = 0; col < this.blockData[row].length; col++) {
                if (this.blockData[row][col] == (byte) -1 || row != this.blockData.length / 2 || col != this.blockData.length / 2) {
                }
            }
        }
    }

    /**
     * Skipped entirely while mapData is null, so calling it before setLayout is harmless and does
     * not advance the sprite.
     */
    public void draw(Canvas canvas, RenderContext renderContext) {
        if (this.mapData != null) {
            // The local shadows the field: it is the grid origin moved from map to screen pixels
            // by MapController's offsets.
            int originX = (this.originX - MapController.mapOffsetX) - MapController.viewOffsetX;
            int originY = (this.originY - MapController.mapOffsetY) - MapController.viewOffsetY;
            for (int row = 0; row < this.mapData.length; row++) {
                for (int col = 0; col < this.mapData[row].length; col++) {
                    if (this.mapData[row][col] != (byte) -1) {
                        // Adding 40, half a cell, places the sprite at the cell's centre. Example:
                        // col 2, screen origin 760: 2*80 + 760 + 40 = 960.
                        this.sprite.draw(renderContext, ((col * 80) + originX) + 40, ((row * 80) + originY) + 40);
                    }
                }
            }
            // Advances the animation once per draw call, after all cells are drawn, so every cell
            // shows the same frame.
            this.sprite.nextFrame();
        }
    }

    /**
     * Tests cell indices of the current range pattern: both must be inside the grid before the
     * cell is read, and the cell must not be -1. Example with the 5×5 diamond: (0,2) is true,
     * (0,0) is blocked so false, (5,0) fails the bounds check. Column bounds use row 0's length,
     * which matches every row since patterns are square.
     */
    public boolean isInRange(int row, int col) {
        return row >= 0 && col >= 0 && row <= this.mapData.length + -1 && col <= this.mapData[0].length + -1 && this.mapData[row][col] != (byte) -1;
    }

    /**
     * Returns the live pattern array, not a copy.
     */
    public byte[][] getMapData() {
        return this.mapData;
    }

    /**
     * Takes map-coordinate pixels, without the MapController offsets that draw subtracts, and maps
     * them to a cell by dividing by 80.
     */
    public boolean isInRangeAt(int pixelX, int pixelY) {
        int row = (pixelY - this.originY) / 80;
        int col = (pixelX - this.originX) / 80;
        // The lower bounds compare pixels, not cells, because integer division truncates toward
        // zero: with originX 760, pixelX 700 gives (700 - 760) / 80 = 0, a valid column, and only
        // pixelX >= originX rejects it. The array is read last, after every bounds test has
        // passed.
        return pixelY >= this.originY && row <= this.mapData.length + -1 && pixelX >= this.originX && col <= this.mapData[0].length + -1 && this.mapData[row][col] != (byte) -1;
    }

    /**
     * Returns the live area pattern array, not a copy; null before setLayout.
     */
    public byte[][] getBlockData() {
        return this.blockData;
    }
}
