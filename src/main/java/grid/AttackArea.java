/*
 * Precomputes diamond-shaped target patterns on an 11-by-11 cell grid, then places one over the
 * map to draw it or hit-test points. The constructor builds diamonds of radius 1 to 5 through
 * buildShape. placeAt selects one and sets the grid's corner, and draw and contains read that
 * choice, so placeAt must run before either of them.
 */
package grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.script.MapController;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

public class AttackArea {

    /**
     * Map-pixel position of the grid's top-left corner, set by placeAt and measured from by draw
     * and contains.
     */
    int offsetX;
    int offsetY;
    private byte[][] shape1;
    private byte[][] shape2;
    private byte[][] shape3;
    private byte[][] shape4;
    private byte[][] shape5;
    /**
     * 0 marks a covered cell and -1 an uncovered one.
     */
    private byte[][] currentShape;
    private final int gridSize = 11;
    public boolean visible;
    private Bitmap image;
    private Sprite sprite;

    public AttackArea() {
        this.visible = true;

        initShapes();
        image = BitmapLoader.loadAssetBitmap("mp/mp_1.png");
        sprite = new Sprite("/mp/mp_gj.sprite", "/mp/mp_gj.png");
    }

    // Diamond of the given radius around the centre cell; the centre itself is excluded (-1)
    private byte[][] buildShape(int radius, int rows, int cols) {
        byte[][] shape = new byte[rows][cols];
        // Half-width of the covered run, which grows by one per row above the centre and shrinks
        // by one from the centre row down. For radius 2 and centre 5, rows 3 to 7 cover 1, 3, 5, 3
        // and 1 cells, with the centre cell itself left at -1.
        int width = 0;
        for (int row = 0; row < shape.length; ++row) {
            for (int col = 0; col < shape[row].length; ++col) {
                if (row >= shape.length / 2 - radius && row <= shape.length / 2 + radius) {
                    if (col >= shape.length / 2 - width && col <= shape.length / 2 + width) {
                        if (row == shape.length / 2 && col == shape.length / 2) {
                            shape[row][col] = -1;
                            continue;
                        }
                        shape[row][col] = 0;
                        continue;
                    }
                    shape[row][col] = -1;
                    continue;
                }
                shape[row][col] = -1;
            }
            if (row >= shape.length / 2 - radius && row < shape.length / 2) {
                ++width;
                continue;
            }
            if (row > shape.length / 2 + radius || row < shape.length / 2) {
                continue;
            }
            --width;
        }

        return shape;
    }

    public void initShapes() {
        this.shape1 = this.buildShape(1, gridSize, gridSize);
        this.shape2 = this.buildShape(2, gridSize, gridSize);
        this.shape3 = this.buildShape(3, gridSize, gridSize);
        this.shape4 = this.buildShape(4, gridSize, gridSize);
        this.shape5 = this.buildShape(5, gridSize, gridSize);
    }

    public void placeAt(int x, int y, int shapeId) {
        // Ids outside 1 to 5 fall back to the radius-1 shape.
        switch (shapeId < 1 || shapeId > 5 ? 1 : shapeId) {
            case 1: {
                this.currentShape = this.shape1;
                break;
            }
            case 2: {
                this.currentShape = this.shape2;
                break;
            }
            case 3: {
                this.currentShape = this.shape3;
                break;
            }
            case 4: {
                this.currentShape = this.shape4;
                break;
            }
            case 5: {
                this.currentShape = this.shape5;
                break;
            }
        }
        // Subtracting 400, which is five 80-pixel cells, puts shape cell (5, 5) on tile (x, y), so
        // tile 7 gives a corner at pixel 160.
        this.offsetX = x * 80 - 400;
        this.offsetY = y * 80 - 400;
    }

    public void draw(Canvas g, RenderContext renderContext) {
        if (!this.visible) {
            return;
        }
        int x = this.offsetX - MapController.mapOffsetX - MapController.viewOffsetX;
        int y = this.offsetY - MapController.mapOffsetY - MapController.viewOffsetY;
        for (int row = 0; row < gridSize; ++row) {
            for (int col = 0; col < gridSize; ++col) {
                if (this.currentShape[row][col] == -1) {
                    continue;
                }
                // Adding 40, half a cell, centres the sprite in its cell.
                sprite.draw(renderContext, col * 80 + x + 40, row * 80 + y + 40);
            }
        }
        sprite.flush();
    }

    public boolean contains(int x, int y) {
		// The y < offsetY and x < offsetX tests are needed because division truncates toward zero,
		// which would map up to 79 pixels before the grid to row or column 0. After placeAt(7, 7,
		// 2), point (640, 600) is row 5, column 6, a covered cell, so the result is true. Point
		// (560, 600) is the excluded centre, so the result is false.
		int row = (y - this.offsetY) / 80;
		int col = (x - this.offsetX) / 80;
        if (y < this.offsetY || row > this.currentShape.length - 1 || x < this.offsetX || col > this.currentShape[0].length - 1 || this.currentShape[row][col] == -1) {
            return false;
        }
        return true;
    }
}
