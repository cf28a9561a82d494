/*
 * Models a 3-by-3 block of 80-pixel cells placed on the map. setOrigin positions the block around
 * a map point. draw paints one sprite at the centre of each cell not marked -1, shifted by the map
 * and view scroll offsets. isCellFilled tests a map point against the same layout. All grid cells
 * start at 0, so every cell is drawn and counts as filled.
 */
package bag;

import android.graphics.Canvas;

import app.script.MapController;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

public class PlacementGrid {
	private byte[][] grid;
	private byte[][] shape;
	private int originX, originY;
	private Sprite sprite;

	public PlacementGrid() {
		grid = new byte[][] { new byte[3], new byte[3], new byte[3] };
		shape = new byte[][] { { -1, -1, -1 }, { -1, 0, -1 }, { -1, -1, -1 } };
		originX = 0;
		originY = 0;
		sprite = new Sprite("mp/mp_dj.sprite", "mp/mp_dj.png");
	}

	public void setOrigin(int mx, int my) {
		// grid.length / 2 * 80 is 80, so the origin sits 80 pixels up and left of the point. The
		// given point is therefore the top-left corner of the middle cell.
		originX = mx - grid.length / 2 * 80;
		originY = my - grid.length / 2 * 80;
	}

	public void drawAt(Canvas cas,int mx,int my) {		
		mx = -MapController.mapOffsetX - MapController.viewOffsetX + mx
				- shape.length / 2 * 80;
		my = -MapController.mapOffsetY - MapController.viewOffsetY + my
				- shape.length / 2 * 80;
		
		for (int i = 0 ; i<shape.length ; i++) {
			for (int j =0; j< shape[i].length ;j++){
			   if(shape[i][j]==-1){
			    }
			}
	    }
	}
	public void draw(Canvas canvas ,RenderContext rc) {
		int mx = originX - MapController.mapOffsetX - MapController.viewOffsetX;
		int my = originY - MapController.mapOffsetY - MapController.viewOffsetY;
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid[i].length; j++) {
				if (grid[i][j] == -1) {
					continue;
				}
				// The +40 centres the sprite within its 80-pixel cell.
				sprite.draw(rc, mx + j * 80
						+ 40, my + i * 80
						+ 40);
			}
		}
		// Flushes once, after all cells have been queued.
		sprite.flush();
	}

	public boolean isCellFilled(int x, int y) {
		// Rows come from y and columns from x. Integer division truncates toward zero, so offsets
		// from -79 to -1 would also give index 0: a point left of or above the origin is rejected
		// by its offset.
		int row = (y - originY) / 80;
		int col = (x - originX) / 80;
		if (y < originY || row > (grid.length - 1) || x < originX
				|| col > (grid[0].length - 1)) {
			return false;
		}
		return grid[row][col] != -1;
	}
}
