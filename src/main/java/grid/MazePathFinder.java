/*
 * Finds a four-direction path across a grid of cells with an A*-style search. Callers set the map
 * with setGrid and then call findPath with pixel coordinates. findPath divides them by the
 * 80-pixel cell size and builds cost from the grid plus cells occupied by NPCs. It then runs the
 * search and follows each cell's parent direction back from the goal to fill path in start-to-goal
 * order. Per-cell search state lives in nodes (open flag, G, H, F, direction) and visited (the
 * closed set). search recurses once per expanded cell and gives up after 100 calls, after which
 * hasPath reports false.
 */
package grid;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Vector;

import com.app.ui.cg.GameScene;

public class MazePathFinder {

	// 定义出属性---全局变量
	private byte path[][]; // 路径
	/**
	 * Indexed [row][column]; nonzero values are copied into cost and make a cell impassable.
	 */
	private short grid[][]; // 地图格子数据
	private boolean showPath = false; // 是否显示路径
	/**
	 * Reset to 0 by findPath; each call to search adds one.
	 */
	int searchCount = 0; // 多少次递归后还没找到就判定为无解
	int spare = 0; // 闲置的开关

	// ------Alstar需要的全局变量------
	// 缓存变量
	public int columns; // 列
	public int rows; // 行
	private int startCol = 0; // 开始列
	private int startRow = 0; // 开始行
	private int endCol = 0; // 结束列
	private int endRow = 0; // 结束行
	/**
	 * Indexed [row][column] and rebuilt on every findPath call.
	 */
	private int cost[][]; // 每格的代价 非0视为阻塞
	// false未关闭 true已关闭
	private boolean visited[][];
	// nodes[i][j][0]是否在开启列表中
	// nodes[i][j][1]G值
	// nodes[i][j][2]H值
	// nodes[i][j][3]F值
	// nodes[i][j][4]追踪方向
	private short nodes[][][];
	private int openCount = 0; // 开启列表中的格子数 大于0继续,等于0说明搜索完毕或有问题
	private int closedCount = 0; // 关闭格子的数量
	private int cellWidth = 80; // 每格的宽度 单位像素
	private int cellHeight = 80; // 每格的高度 单位像素
	// 记录路径 从终点沿追踪方向到起点的格子
	private Vector pathSteps = new Vector();

	// 标记为关闭状态
	private void markClosed(int i, int j) {
		// The arrays are indexed [row][column], so the (i, j) = (column, row) arguments are
		// swapped here.
		visited[j][i] = true;
		closedCount++;
	}

	// j是row代表行 i是column代表列
	private void setDirection(int i, int j, int dir) {
		// Direction codes point back to the parent cell: 1 above (row-1), 2 below, 3 left, 4
		// right, 0 none. parentCost and buildPath read them.
		nodes[j][i][4] = (short) dir;
	}

	// 标记为开启状态
	private void markOpen(int i, int j) {
		nodes[j][i][0] = 1;
		openCount++;
	}

	// 更新该格子的g h f值
	private void updateNode(int i, int j, int toi, int toj) {
		// parentCost reads the direction, so setDirection must run before this call. Passable
		// cells cost 0, so G stays 0 and F equals H. For cell (3,2) with goal (5,5), F = 2+3 = 5.
		nodes[j][i][1] = (short) parentCost(i, j);
		nodes[j][i][2] = (short) heuristic(i, j, toi, toj);
		nodes[j][i][3] = (short) (nodes[j][i][1] + nodes[j][i][2]);
	}

	private int heuristic(int fromx, int fromy, int tox, int toy) {
		// Manhattan distance, which matches movement in four directions: (1,1) to (4,3) gives 3+2
		// = 5.
		return Math.abs(fromx - tox) + Math.abs(fromy - toy);
	}

	// 将grid的信息全部导入cost中
	private void loadCosts() {
		// 重新写入cost数组
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				// Copying the whole grid on every call removes NPC marks left over from the
				// previous search.
				cost[i][j] = grid[i][j];
			}
		}
		// 取得阻塞格子的信息
		int[][] obs = GameScene.instance.world.entityManager.getNpcGrid();
		// Each entry is {row, column}; entries outside the grid are skipped, and the rest are set
		// to 1, which isBlocked treats as a wall.
		for (int i = 0; i < obs.length; i++) {
			if (obs[i][0] >= 0 && obs[i][1] >= 0 && obs[i][0] <= rows - 1
					&& obs[i][1] <= columns - 1)
				cost[obs[i][0]][obs[i][1]] = 1;
		}
	}

	// 移出开启列表
	private void unmarkOpen(int i, int j) {
		nodes[j][i][0] = 0;
		openCount--;
	}

	private void search(int fromx, int fromy, int tox, int toy) {

		// 加入搜索一次 当达到规定范围时便判定无解
		searchCount++;
		// Clearing the goal's direction makes hasPath return false, even if the goal had already
		// been opened.
		if (searchCount > 100) {
			nodes[toy][tox][4] = 0;
			return;
		}
		// 终点不是改点并且开启列表不等于0
		if (fromx != tox || fromy != toy) {
			// Recursion stops once the chosen cell is the goal; the goal's direction was set when
			// it was opened.
			if (openCount != 0) {
				// 将该格标记为关闭状态
				unmarkOpen(fromx, fromy);
				markClosed(fromx, fromy);

				// 判断行走方向
				if (isBlocked(fromx + 1, fromy)) {
					// 判断该格子是否是障碍物
				} else if (nodes[fromy][fromx + 1][0] == 0) {
					// 格子存在 状态为0 标记为开启状态
					markOpen(fromx + 1, fromy);
					// 追踪方向为向左一格 值为3
					setDirection(fromx + 1, fromy, 3);
					// 更新该格子的g h f值并加上左边格子的g值
					updateNode(fromx + 1, fromy, tox, toy);
				} else if (nodes[fromy][fromx + 1][0] == 1
						&& (nodes[fromy][fromx][1] + cost[fromy][fromx + 1] < nodes[fromy][fromx + 1][1])) {
					// 格子存在 状态为1 开启列表中存在 该点g值小于开启列表中该点g值
					setDirection(fromx + 1, fromy, 3);
					updateNode(fromx + 1, fromy, tox, toy);
				}
				// Left neighbour: same three cases as the right one, with direction 4 (parent to
				// the right).
				if (isBlocked(fromx - 1, fromy)) {
					// 判断该格子是否是障碍物
				} else if (nodes[fromy][fromx - 1][0] == 0) {
					markOpen(fromx - 1, fromy);
					setDirection(fromx - 1, fromy, 4);
					updateNode(fromx - 1, fromy, tox, toy);
				} else if (nodes[fromy][fromx - 1][0] == 1
						&& (nodes[fromy][fromx][1] + cost[fromy][fromx - 1] < nodes[fromy][fromx - 1][1])) {
					setDirection(fromx - 1, fromy, 4);
					updateNode(fromx - 1, fromy, tox, toy);
				}
				// Lower neighbour, direction 1 (parent above).
				if (isBlocked(fromx, fromy + 1)) {
				} else if (nodes[fromy + 1][fromx][0] == 0) {
					markOpen(fromx, fromy + 1);
					setDirection(fromx, fromy + 1, 1);
					updateNode(fromx, fromy + 1, tox, toy);
				} else if (nodes[fromy + 1][fromx][0] == 1
						&& (nodes[fromy][fromx][1] + cost[fromy + 1][fromx] < nodes[fromy + 1][fromx][1])) {
					setDirection(fromx, fromy + 1, 1);
					updateNode(fromx, fromy + 1, tox, toy);
				}
				// Upper neighbour, direction 2 (parent below).
				if (isBlocked(fromx, fromy - 1)) {
				} else if (nodes[fromy - 1][fromx][0] == 0) {
					markOpen(fromx, fromy - 1);
					setDirection(fromx, fromy - 1, 2);
					updateNode(fromx, fromy - 1, tox, toy);
				} else if (nodes[fromy - 1][fromx][0] == 1
						&& (nodes[fromy][fromx][1] + cost[fromy - 1][fromx] < nodes[fromy - 1][fromx][1])) {
					setDirection(fromx, fromy - 1, 2);
					updateNode(fromx, fromy - 1, tox, toy);
				}

				// 在开启列表中找出想着终点代价最低的格子
				short value = 255;
				// Picks the open cell with the lowest F. A cell wins only with F below 255, and
				// ties go to the first cell in row-major order.
				for (int i = 0; i < rows; i++) {
					for (int j = 0; j < columns; j++) {
						if (nodes[i][j][0] == 1) {
							if (value > nodes[i][j][3]) {
								value = nodes[i][j][3];
								fromy = i;
								fromx = j;
							}
						}
					}
				}
				// 循环调用搜素方法
				search(fromx, fromy, tox, toy);
			}
		}
	}

	/**
	 * Bounds are checked before the array reads so they stay in range; closed cells also count as
	 * blocked, so they are never reopened.
	 */
	private boolean isBlocked(int x, int y) {
		if (x < 0 || x > columns - 1 || y < 0 || y > rows - 1
				|| visited[y][x] || cost[y][x] != 0) {
			return true;
		}
		return false;
	}

	private int parentCost(int i, int j) {
		// Adds this cell's cost to the G of the parent that the direction code points to; a cell
		// with no direction gets just its own cost.
		switch (nodes[j][i][4]) {
		case 1: {
			return nodes[j - 1][i][1] + cost[j][i];
		}
		case 2: {
			return nodes[j + 1][i][1] + cost[j][i];
		}
		case 3: {
			return nodes[j][i - 1][1] + cost[j][i];
		}
		case 4: {
			return nodes[j][i + 1][1] + cost[j][i];
		}
		default: {
			return cost[j][i];
		}
		}
	}

	/**
	 * Fresh arrays on each run. G starts as the cell's cost and H as the Manhattan distance to the
	 * goal, and the start is expanded here rather than in search.
	 */
	private void runSearch(int sx, int sy, int dx, int dy) {
		visited = null;
		nodes = null;
		visited = new boolean[rows][columns];
		nodes = new short[rows][columns][5];

		closedCount = 0;
		openCount = 0;
		// 初始化格子的信息
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				nodes[i][j][0] = 0; // 0表示不在开启列表 1表示在开启列表
				nodes[i][j][1] = (short) cost[i][j]; // G值
				nodes[i][j][2] = (short) (Math.abs(i - dy) + Math.abs(j - dx)); // H值
				nodes[i][j][3] = (short) (nodes[i][j][1] + nodes[i][j][2]); // F值(G
																			// +
																			// H)
				nodes[i][j][4] = 0;
			}
		}
		// 搜索整个路径
		markOpen(sx, sy);
		// The start's neighbours are all fresh, so each unblocked one is opened without checking
		// whether it is already in the open list.
		if (isBlocked(sx + 1, sy)) {
		} else {
			markOpen(sx + 1, sy);
			setDirection(sx + 1, sy, 3);
			updateNode(sx + 1, sy, dx, dy);
		}
		if (isBlocked(sx - 1, sy)) {
		} else {
			markOpen(sx - 1, sy);
			setDirection(sx - 1, sy, 4);
			updateNode(sx - 1, sy, dx, dy);
		}
		if (isBlocked(sx, sy + 1)) {
		} else {
			markOpen(sx, sy + 1);
			setDirection(sx, sy + 1, 1);
			updateNode(sx, sy + 1, dx, dy);
		}
		if (isBlocked(sx, sy - 1)) {
		} else {
			markOpen(sx, sy - 1);
			setDirection(sx, sy - 1, 2);
			updateNode(sx, sy - 1, dx, dy);
		}
		// 将起点移出开启列表
		unmarkOpen(sx, sy);
		// 关闭列表装入起点
		markClosed(sx, sy);

		// 在开启列表中找出F值最低的格子
		short value = 255;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				if (nodes[i][j][0] == 1) {
					if (value > nodes[i][j][3]) {
						value = nodes[i][j][3];
						sy = i;
						sx = j;
					}
				}
			}
		}
		// Continues from the lowest-F neighbour. If the start has no open neighbour, openCount is
		// 0 and search returns at once.
		search(sx, sy, dx, dy);
	}

	// 从最后的格子依次向前(象起点方向)追踪格子的方向,记录下来
	private void buildPath(int i, int j) {
		// 追踪到起点时结束
		if (i != startCol || j != startRow) {
			// 向前追踪 向下 向上 向左 向右 如果存在则一直追踪
			// 重头开始看,最后是1-4方向
			pathSteps.addElement(new byte[] { (byte) j, (byte) i });
			switch (nodes[j][i][4]) {
			case 1:
				buildPath(i, j - 1);
				break;
			case 2:
				buildPath(i, j + 1);
				break;
			case 3:
				buildPath(i - 1, j);
				break;
			case 4:
				buildPath(i + 1, j);
				break;
			}
		}
	}

	public void findPath(int startX, int startY, int endX, int endY) {

		// 1.转换格子坐标
		startCol = startX / cellWidth;
		startRow = startY / cellHeight;
		endCol = endX / cellWidth;
		endRow = endY / cellHeight;

		// 2.初始化变量
		pathSteps.removeAllElements();
		searchCount = 0;
		this.loadCosts();

		try {
			// 3.调用搜索的方法
			runSearch(startCol, startRow, endCol, endRow);
		} catch (Exception e) {
			// If the search throws, clearing the goal's direction makes hasPath false.
			nodes[endRow][endCol][4] = 0;
		}
		System.out.println("判断次数 i======" + searchCount);

		// 4.如果存在路径 依次往前追踪找
		if (this.hasPath()) {
			// buildPath adds every cell from the goal back to, but not including, the start. The
			// start is then appended, so pathSteps runs goal to start, with each step stored as
			// {row, column}.
			buildPath(endCol, endRow);
			pathSteps.addElement(new byte[] { (byte) startRow, (byte) startCol });
		}

		// 5.将格子按从起点到终点的顺序记录下来
		path = new byte[pathSteps.size()][2];
		// Reverses pathSteps so path[0] is the start. If start equals goal, the goal's direction
		// stays 0 and path ends up empty.
		for (int i = 0, j = pathSteps.size() - 1; j >= 0; i++, j--) {
			path[i] = (byte[]) pathSteps.elementAt(j);
		}
	}

	public void draw(Canvas g, int x, int y) {
		Paint p = new Paint();
		if (showPath) {
			for (int i = 0; i < pathSteps.size(); i++) {
				byte[] step = (byte[]) pathSteps.elementAt(i);
				p.setColor(0xffff0000);
				// Outlines each cell inset 5 pixels from its 80-pixel bounds, offset by x and y.
				g.drawRect(step[1] * cellWidth + 5 + x, step[0] * cellHeight
						+ 5 + y, step[1] * cellWidth + 75 + x, step[0] * cellHeight + 75 + y, p);
			}
		}
	}

	public void setShowPath(boolean value) {
		showPath = value;
	}

	/**
	 * Must be called before findPath; columns comes from row 0, so the grid must be non-empty.
	 */
	public void setGrid(short[][] value) {
		grid = value;
		columns = grid[0].length;
		rows = grid.length;
		cost = new int[rows][columns];
	}

	public boolean hasPath() {
		if (nodes[endRow][endCol][4] == 0) {
			return false;
		} else {
			return true;
		}
	}

	public byte[][] takePath(int num) {

		byte[][] temp;

		// Returns path itself when it is shorter than num. Otherwise it copies the first num
		// steps: with a 5-step path and num 3, steps 0 to 2.
		if (path.length < num) {
			temp = path;
		} else {
			// 1.new一个传入num长度的新数组 移动路径头就是更新路径
			temp = new byte[num][2];

			// 2.重新将path移动到新数组里
			for (int i = 0; i < num; i++) {
				temp[i][0] = path[i][0];
				temp[i][1] = path[i][1];
			}
		}
		return temp;

	}

	public byte[][] getPath() {
		// Returns the internal array rather than a copy.
		return path;
	}
}
