/*
 * Computes and draws the set of map cells a unit can reach with a movement budget. setTerrain
 * sizes the reach grid from the terrain map and must come before computeRange, which resets that
 * grid and flood-fills it through expand. draw and isReachable then read the stored values, where
 * -1 means unreached and 0 or more is the best budget left on arrival.
 */
package grid;

import android.graphics.Canvas;

import app.script.MapController;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

public class MoveRange {

    private short[][] terrain;

    public boolean enabled;
    private byte[][] reach;

    /**
     * Each entry is {row, col} of an occupied cell, and entering one costs an extra 10, except for
     * the entry at skipIndex.
     */
    private int[][] blockers;
    private int skipIndex;
    private int width;
    private int height;
    private int costColumn;
    /**
     * Rows are indexed by terrain value, so terrain values must lie in 0 to 3, and entering a cell
     * costs 1 or 10.
     */
    private byte[][] costTable;
    private Sprite rangeSprite;

    public MoveRange() {
        this.enabled = true;
        this.width = 15;
        this.height = 15;
        this.costColumn = 0;
        this.costTable = new byte[][] {{1, 1},
            {10, 10},
            {1, 1},
            {10, 10}};
        this.rangeSprite = new Sprite("/mp/mp_yd.sprite", "/mp/mp_yd.png");
    }

    private void clearReach() {
        for (int row = 0; row < this.height; ++row) {
            for (int col = 0; col < this.width; ++col) {
                this.reach[row][col] = -1;
            }
        }
    }

    // Flood fill: each cell stores the highest movement points left on reaching it
    private void expand(int x, int y, int cost) {
        int k = 0;
        if (x < 0 || y < 0 || x > this.width - 1 || y > this.height - 1) {
            return;
        }
        // The start cell's own terrain is charged too. A budget of 3 on cost-1 ground leaves 2 at
        // the start, 1 and 0 on the next two rings, and stops at the third ring.
        cost -= this.costTable[this.terrain[y][x]][this.costColumn];
        while (k < this.blockers.length) {
            if (k != this.skipIndex && this.blockers[k][0] == y && this.blockers[k][1] == x) {
                cost -= 10;
                break;
            }
            ++k;
        }
        if (cost < 0) {
            return;
        }
        if (this.reach[y][x] == -1) {
            this.reach[y][x] = (byte) cost;
        }
        else if (this.reach[y][x] < cost) {
            this.reach[y][x] = (byte) cost;
        }
        // These guards let calls one past the far edge through, and the bounds check at the top of
        // expand returns on them.
        if (x + 1 <= this.width) {
            this.expand(x + 1, y, cost);
        }
        if (x - 1 >= 0) {
            this.expand(x - 1, y, cost);
        }
        if (y + 1 <= this.height) {
            this.expand(x, y + 1, cost);
        }
        if (y - 1 >= 0) {
            this.expand(x, y - 1, cost);
        }
    }

    public void computeRange(int startX, int startY, int startCost, int[][] blockerList, int skip) {
        this.clearReach();
        this.blockers = blockerList;
        this.skipIndex = skip;
        this.expand(startX, startY, startCost);
    }

    public void draw(Canvas g, RenderContext renderContext, int param) {
        if (!this.enabled) {
            return;
        }
        for (int row = 0; row < this.height; ++row) {
            for (int col = 0; col < this.width; ++col) {
                if (this.reach[row][col] <= -1) {
                    continue;
                }
                rangeSprite.draw(renderContext, col * 80 - MapController.mapOffsetX - MapController.viewOffsetX + 40, row * 80 - MapController.mapOffsetY - MapController.viewOffsetY + 40);
            }
        }
        rangeSprite.flush();
    }

    public void setTerrain(short[][] terrainMap) {
        this.terrain = terrainMap;
        this.height = terrainMap.length;
        this.width = terrainMap[0].length;
        this.reach = new byte[this.height][this.width];
        this.clearReach();
    }

    public boolean isReachable(int x, int y) {
        // Takes map pixels, and a cell is 80 pixels square.
        int row = y / 80;
        int col = x / 80;
        if (y < 0 || row > this.reach.length - 1 || x < 0 || col > this.reach[0].length - 1 || this.reach[row][col] == -1) {
            return false;
        }
        return true;
    }
}
