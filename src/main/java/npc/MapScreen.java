/*
 * Runs the turn-based battle map: a tile cursor, an action menu (move, attack, skill, item, wait,
 * system) for side -1 units, and a frame-driven AI for side 1 units. Keys arrive through onPress
 * and touches through onTouch. Both go to handlers chosen first by the static state (0 free
 * cursor, 1 unit menu, 2 to 5 end-of-action wrap-ups), then by actionMode and the skill or item
 * sub-state. updateFrame advances the wrap-up states, the phase banners in screenMode, the turn
 * counter and the enemy AI, and slides the cursor toward the direction key handlers queue in
 * offsets. draw renders menus and ranges and also completes actions: it fires touched buttons and
 * notices, through hidden range flags, when an attack, skill or item has played out. Positions are
 * pixels in 80 px tiles, with row = top / 80 and column = left / 80.
 */
package npc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.script.MapController;
import app.script2.ScriptRunner;
import bag.PlacementGrid;
import com.app.ui.cg.CgResultView;
import com.app.ui.cg.GameScene;
import com.game.config.ConfigTables;
import com.lanlavo.RestScreen;
import com.game.ui.widget.ButtonPanel;
import com.game.ui.widget.ResultListener;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import app.dialog.GameOptions;
import app.dialog.GameUtils;
import app.dialog.Widget;
import game.npc.RoleConfig;
import grid.AttackArea;
import grid.MazePathFinder;
import grid.MoveRange;
import hud.Screen;
import map.SkillConfig;
import map.TileMap;

/**
 * systemDialog reports its button results back through onResult.
 */
public class MapScreen extends Widget implements ResultListener {

	/**
	 * Input state shared by every handler. 0 is the free cursor, 1 the action menu for
	 * selectedUnit, 2 an action finished and waiting for idle, 3 the treasure message, 4 a wait
	 * after poison damage, 5 a 30-frame pause before the treasure check. Being static, it is one
	 * value for all instances and survives until init resets it to 0.
	 */
	public static int state = 0;

	private Sprite mapPoint;
	/**
	 * moveRange marks the tiles the unit can reach in move mode. attackRange is the target area in
	 * item mode. pathFinder turns a chosen tile into the step list handed to a unit.
	 */
	private MoveRange moveRange;
	private PlacementGrid attackRange;
	private MazePathFinder pathFinder;
	private SkillPanel skillMenu;
	/**
	 * Cursor pixel position when the current mode opened; resetCursor returns the cursor here
	 * whenever a mode is cancelled.
	 */
	private int startLeft;
	private int startTop;
	/**
	 * Six menu buttons (move, attack, skill, item, wait, system) set 80 px apart from x 160.
	 * buttonBitmaps holds the image drawn in place of a disabled entry. buttonArea spans all six,
	 * so a tap between buttons is not read as leaving the menu.
	 */
	private ScaleButton[] buttons;
	private Bitmap[] buttonBitmaps;
	private RectF buttonArea;
	/**
	 * Rebuilt on every draw call; drawSkillState and the range drawers read it during the same
	 * pass.
	 */
	RenderContext drawCanvas;
	/**
	 * Pixel target of the last skill cast, set by setTouchPos and read by drawRangeOverlay to
	 * centre the effect grid.
	 */
	private int touchX;
	private int touchY;
	Paint paint;
	public ButtonPanel systemDialog;
	/**
	 * Attack shape shown in attack mode. Its visible flag is set false while an attack plays, and
	 * draw uses that flag to detect the end of the attack.
	 */
	public AttackArea highlight;
	/**
	 * Skill range grid. Its visible flag marks a cast in progress in the same way as highlight.
	 */
	public TileMap skillRange;
	/**
	 * Set when a path is handed to selectedUnit. While true, menu keys and touches are ignored,
	 * and updateFrame clears it once the unit stops following its path.
	 */
	public boolean moved;
	public NpcActor selectedUnit;
	/**
	 * The bag list. Its visible flag is set false while an item is being handed over, and
	 * drawMapState reads that flag.
	 */
	public BagPanel itemMenu;
	public CgResultView hud;
	/**
	 * Touch positions in design units (raw coordinates divided by GameOptions.scaleX or scaleY).
	 * down* is where the finger went down, last* the previous move point, and drag* the step of
	 * the latest move.
	 */
	float lastX;
	float lastY;
	float downX;
	float downY;
	float dragX;
	float dragY;

	/**
	 * For both: 0 while the list is open, 1 while a target is being picked on the map.
	 */
	private int skillState = 0;
	private int itemState = 0;

	// screen modes
	private final int modePlayerTurn = 0;
	private final int modeEnemyTurn = 1;
	private final int modeEnemyBanner = 2;
	private final int modePlayerBanner = 3;
	private final int modeIntro = 4;
	private final int modeHalted = 5;
	private final int modeFailed = 6;
	private final int modeTurnsWarning = 7;
	private final int modeTurnsOut = 8;

	/**
	 * Walks 4 → 0 → 2 → 1 → 3 → 0 over a battle, with 7 or 8 inserted before 3 on turn warnings
	 * and 6 on failure. The switches below compare literal numbers that match the constants above.
	 */
	private int screenMode = 0;

	// action menu entries
	private final int menuNone = -1;
	private final int menuMove = 0;
	private final int menuAttack = 1;
	private final int menuSkill = 2;
	private final int menuItem = 3;
	private final int menuWait = 4;
	private final int menuSystem = 5;

	/**
	 * -1 shows the menu; 0 to 3 are move, attack, skill and item mode. menuIndex is the
	 * highlighted entry; the keys cycle it over 0 to 4 only, so the system entry is reached only
	 * by touch.
	 */
	private int actionMode = -1;
	private int menuIndex = 0;
	/**
	 * confirmPending is flipped by the side keys and turns a confirm press into ending the turn of
	 * the whole side. confirmArmed records the first such press, so a second press is needed, and
	 * -7 disarms it.
	 */
	private boolean confirmPending = false;
	private boolean confirmArmed = false;
	/**
	 * Counts idle frames in state 2 before the next unit is picked.
	 */
	private int idleFrames = 0;
	/**
	 * Enemy phases left before failure; decremented once at the end of each enemy phase.
	 */
	private int turnsLeft = 10;
	private int maxTurns = turnsLeft;
	/**
	 * Frame counter for states 3 and 5, reset whenever either finishes.
	 */
	private int modeFrames = 0;
	/**
	 * showTag and tagIndex hold the skill-name badge that drawUnitTag draws over the unit.
	 */
	private boolean showTag = false;
	private int tagIndex = -1;
	/**
	 * Frame counter for the banner modes 2, 3, 4, 7 and 8.
	 */
	private int phaseFrames = 0;
	/**
	 * autoPhase is the AI step, autoFrames the pause before the AI decides, and autoTarget the
	 * chosen unit's height value, which findNpcById is later given.
	 */
	private int autoPhase = 0;
	private int autoFrames = 0;
	private int autoTarget = -1;
	private byte targetSkillType = -1;
	private byte targetSkill = -1;

	long touchTime = 0L;

	/**
	 * Draws item mode. itemState 0 shows the bag list. itemState 1 shows the target area and the
	 * cursor overlay, but not while the unit is still handing an item over.
	 */
	private void drawMapState(Canvas canvas, RenderContext canvas2D, int width, int height) {
		switch (itemState) {
		case 0:
			this.itemMenu.draw(canvas, canvas2D, 0, 0);
			break;
		case 1:
			if (!selectedUnit.isGivingItem()) {
				// Same handshake for items: onItemKey hides itemMenu when an item is used. Once
				// the unit is no longer giving it, the hidden menu is restored and item mode is
				// cancelled.
				if (!this.itemMenu.visible) {
					this.itemMenu.visible = true;
					if (selectedUnit.isWaiting()) {
						menuIndex = 4;
					}
					this.cancelItemMode();
					return;
				}
				this.attackRange.draw(canvas, canvas2D);
				this.attackRange.drawAt(canvas, left, top);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shortens an AI path whose last tile is taken. It counts units (skipping null and pressed
	 * entries) standing on the last entry, read as row then column, and drops that many entries
	 * from the end. For example, a 4-entry path ending on one occupied tile keeps its first 3
	 * entries. When the count reaches the path length, as with a 1-entry path onto an occupied
	 * tile, it returns null and callers do not move the unit.
	 */
	private byte[][] trimBlockedPath(byte[][] ps) {
		int blockCount = 0;
		for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
			if (GameScene.instance.world.entityManager.npcs[i] == null || GameScene.instance.world.entityManager.npcs[i].pressed == true) {
				continue;
			}
			if (ps[ps.length - 1][0] == GameScene.instance.world.entityManager.npcs[i].getTileY()
					&& ps[ps.length - 1][1] == GameScene.instance.world.entityManager.npcs[i].getTileX()) {
				blockCount++;
			}
		}
		byte[][] realPathes = null;
		if (blockCount >= ps.length) {
			return null;
		} else {
			realPathes = new byte[ps.length - blockCount][2];
			for (int i = 0; i < realPathes.length; i++) {
				realPathes[i][0] = ps[i][0];
				realPathes[i][1] = ps[i][1];
			}
		}

		return realPathes;
	}

	/**
	 * Key input in screenMode 0. In state 0, a confirm key (-6, -5 or 45) tries to select a unit
	 * under the cursor, and direction keys only queue a direction. A horizontal direction is taken
	 * only when top is a multiple of 80, and a vertical one only when left is, so the cursor never
	 * turns between tiles. In state 1 every key goes to onActionKey.
	 */
	private void onKeyCommand(int key) {
		switch (state) {
		case 0:
			switch (key) {
			case -6:
			case -5:
			case 45:
				// The cursor must sit exactly on a tile (both coordinates multiples of 80), and
				// tryTriggerAt takes row then column. selectedUnit is read only after that call
				// returns true, and the menu opens only for a side -1 unit.
				if (this.top % 80 == 0
						&& this.left % 80 == 0
						&& GameScene.instance.world.entityManager.tryTriggerAt(this.top / 80, this.left / 80)
						&& selectedUnit.getSide() == -1) {

					// In the tutorial (GameScene.mode 7), selecting a unit at one of these steps
					// opens that step's dialog and advances the step by one.
					if (GameScene.mode == 7) {
						switch (GameScene.tutorialStep) {
						case 205:
							GameScene.instance.world.dialogBox.startDialog(4);
							GameScene.mode = 7;
							GameScene.tutorialStep = 206;
							break;
						case 304:
							GameScene.instance.world.dialogBox.startDialog(3);
							GameScene.mode = 7;
							GameScene.tutorialStep = 305;
							break;
						case 403:
							GameScene.instance.world.dialogBox.startDialog(2);
							GameScene.mode = 7;
							GameScene.tutorialStep = 404;
							break;
						case 505:
							GameScene.instance.world.dialogBox.startDialog(4);
							GameScene.mode = 7;
							GameScene.tutorialStep = 506;
							break;
						}
					}

					// Items are switched off while the bag is empty. This block also
					// appears in onActionKey and handleButton, so keep all three copies alike.
					if (GameCore.instance.inventory.materials.size() == 0) {
						// 关闭其他菜单
						this.selectedUnit.stats.canUseItem = false;
					}
					// While an abnormal status lasts, type 1 (immobile) cannot move, and type 2
					// (stun) keeps only the wait and system entries.
					if (this.selectedUnit.stats.abnormalType == 1 && this.selectedUnit.stats.abnormalTurns > 0) {
						this.selectedUnit.stats.canMove = false;
					}
					if (this.selectedUnit.stats.abnormalType == 2 && this.selectedUnit.stats.abnormalTurns > 0) {
						this.selectedUnit.stats.canMove = false;
						this.selectedUnit.stats.canAttack = false;
						this.selectedUnit.stats.canUseSkill = false;
						this.selectedUnit.stats.canUseItem = false;
					}
					// Clearing offsets stops a queued slide, so the cursor stays on the unit. The
					// current spot becomes the position every cancel returns to.
					this.clearCursor();
					this.setStartPos(this.left, this.top);
					this.actionMode = -1;
					state = 1;
					this.menuIndex = 0;
					this.confirmPending = false;
				}
				break;
			// cursor directions: 0 up, 1 down, 2 left, 3 right
			case -4:
			case 46:
				if (this.top % 80 == 0) {
					// offsets[0] is the direction moveCursorByDir follows each frame; offsets[1]
					// keeps the previous one.
					this.offsets[1] = this.offsets[0];
					this.offsets[0] = 3;
				}
				break;
			case -3:
			case 44:
				if (this.top % 80 == 0) {
					this.offsets[1] = this.offsets[0];
					this.offsets[0] = 2;
				}
				break;
			case -2:
			case 48:
				if (this.left % 80 == 0) {
					this.offsets[1] = this.offsets[0];
					this.offsets[0] = 1;
				}
				break;
			case -1:
			case 42:
				if (this.left % 80 == 0) {
					this.offsets[1] = this.offsets[0];
					this.offsets[0] = 0;
				}
				break;
			}
			break;
		case 1:
			this.onActionKey(key);
			break;
		}
	}

	/**
	 * Free-cursor touch. An up event within 10 units of the down point on both axes counts as a
	 * tap. A tap folds the drag offset into MapController.mapOffset, passes it to the world and
	 * snaps the cursor to the tapped tile. For example, x 175 with mapOffsetX 240 gives left 415,
	 * snapped to 400 (column 5). Whether or not the tile changed, the tap is then sent on as
	 * confirm key -5.
	 */
	private void onMapTouch(MotionEvent event) {
		float x = event.getX() / GameOptions.scaleX;
		float y = event.getY() / GameOptions.scaleY;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			downX = x;
			downY = y;
			touchTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(downX - x) < 10
					&& Math.abs(downY - y) < 10) {

				MapController.mapOffsetX += MapController.viewOffsetX;
				MapController.mapOffsetY += MapController.viewOffsetY;
				GameScene.instance.world.setMapOffset(MapController.mapOffsetX, MapController.mapOffsetY);
				MapController.viewOffsetX = 0;
				MapController.viewOffsetY = 0;

				int nextX = left;
				int nextY = top;
				left = (int) x + MapController.mapOffsetX;
				top = (int) y + MapController.mapOffsetY;
				left -= left % 80;
				top -= top % 80;

				if (nextX == left && nextY == top) {
					this.onPress(-5);
				} else {
					this.onPress(-5);
				}

				SoundManager.playSound(1);
			}
			break;
		// A drag changes only the temporary view offset. It is clamped so mapOffset + viewOffset
		// stays within 0 to mapWidth - 800, and vertically within 0 to mapHeight - 480. For
		// example, with mapWidth 1600, mapOffsetX 700 and viewOffsetX 150 the sum 850 exceeds 800,
		// so viewOffsetX becomes 100. The lower bound is applied last, so a map narrower than the
		// view pins the sum at 0.
		case MotionEvent.ACTION_MOVE:
			this.dragX = lastX - x;
			this.dragY = lastY - y;
			lastX = x;
			lastY = y;
			MapController.viewOffsetX += this.dragX;
			MapController.viewOffsetY += this.dragY;
			if (MapController.viewOffsetX + MapController.mapOffsetX >= MapController.mapWidth - 800) {
				MapController.viewOffsetX = MapController.mapWidth - 800 - MapController.mapOffsetX;
			}
			if (MapController.viewOffsetY + MapController.mapOffsetY >= MapController.mapHeight - 480) {
				MapController.viewOffsetY = MapController.mapHeight - 480 - MapController.mapOffsetY;
			}
			if (MapController.viewOffsetX + MapController.mapOffsetX <= 0) {
				MapController.viewOffsetX = -MapController.mapOffsetX;
			}
			if (MapController.viewOffsetY + MapController.mapOffsetY <= 0) {
				MapController.viewOffsetY = -MapController.mapOffsetY;
			}
			break;
		default:
		}
	}

	/**
	 * Only poisoned units (abnormal type 0 with turns left) and hp above 0 take part, and only
	 * once while skillLocked stays set. state becomes 4 so updateFrame waits for the effect before
	 * ending the turn.
	 */
	private void applyPoison(NpcActor unit) {
		if (unit.stats.getHp() == 0 || unit.stats.abnormalTurns <= 0) {
			return;
		}
		switch (unit.stats.abnormalType) {
		case 0:
			if (unit.skillLocked == false) {
				unit.startCast();
				// Integer 15 percent of max hp, but the last point is never taken. Max hp 250
				// gives 37; with 30 hp left it is cut to 29, leaving 1. The amount goes to
				// takeDamage negated, the opposite sign to the heal passed on wait.
				int damage = unit.stats.getMaxHp() * 15 / 100;
				int hp = unit.stats.getHp();
				if (damage >= hp) {
					damage = hp - 1;
				}
				unit.takeDamage(-damage);
				unit.skillLocked = true;
				state = 4;
			}
			break;
		}
	}

	/**
	 * Key input while the action menu is up (state 1). With no mode open: -7 backs out, confirm
	 * opens the highlighted entry, -4/46 and -3/44 cycle the highlight, and -2/48 and -1/42 toggle
	 * confirmPending. With a mode open, keys go to that mode's handler. Nothing is accepted while
	 * the unit is walking a path or retreating.
	 */
	private void onActionKey(int key) {
		if (this.moved || this.selectedUnit.isRetreating()) {
			return;
		}
		switch (this.actionMode) {
		case -1:
			switch (key) {
			case -7:
				// At these tutorial steps, cancelling moves the step back by one and replays its
				// dialog instead of leaving the menu.
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 209:
						GameScene.instance.world.dialogBox.startDialog(6);
						GameScene.mode = 7;
						GameScene.tutorialStep = 208;
						return;
					case 306:
						GameScene.instance.world.dialogBox.startDialog(3);
						GameScene.mode = 7;
						GameScene.tutorialStep = 305;
						return;
					case 405:
						GameScene.instance.world.dialogBox.startDialog(2);
						GameScene.mode = 7;
						GameScene.tutorialStep = 404;
						return;
					case 507:
						GameScene.instance.world.dialogBox.startDialog(4);
						GameScene.mode = 7;
						GameScene.tutorialStep = 506;
						return;
					}
				}

				// -7 first disarms a pending end-of-turn. Only a later -7 deselects the unit and
				// returns the cursor to where the menu opened.
				if (this.confirmArmed) {
					this.confirmArmed = false;
				} else {
					state = 0;
					this.resetCursor();
				}
				break;
			case -6:
			case -5:
			case 45:
				// At each listed step, the expected entry (with confirmPending off) advances the
				// step by one. Any other choice moves the step back one, replays the dialog and
				// ends the key press here.
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					// Level 22 teaches moving: the move item (0) is the right choice here.
					case 209:
						if (this.confirmPending || this.menuIndex != 0) {
							GameScene.instance.world.dialogBox.startDialog(6);
							GameScene.mode = 7;
							GameScene.tutorialStep = 208;
							return;
						}
						GameScene.instance.world.dialogBox.startDialog(7);
						GameScene.mode = 7;
						GameScene.tutorialStep = 210;
						break;
					case 306:
						if (this.confirmPending) {
							GameScene.instance.world.dialogBox.startDialog(3);
							GameScene.mode = 7;
							GameScene.tutorialStep = 305;
							return;
						} else if (this.menuIndex == 1) {
							GameScene.instance.world.dialogBox.startDialog(4);
							GameScene.mode = 7;
							GameScene.tutorialStep = 307;
							break;
						} else {
							GameScene.instance.world.dialogBox.startDialog(3);
							GameScene.mode = 7;
							GameScene.tutorialStep = 305;
							return;
						}
					case 405:
						if (this.confirmPending) {
							GameScene.instance.world.dialogBox.startDialog(2);
							GameScene.mode = 7;
							GameScene.tutorialStep = 404;
							return;
						} else if (this.menuIndex == 2) {
							GameScene.instance.world.dialogBox.startDialog(3);
							GameScene.mode = 7;
							GameScene.tutorialStep = 406;
							break;
						} else {
							GameScene.instance.world.dialogBox.startDialog(2);
							GameScene.mode = 7;
							GameScene.tutorialStep = 404;
							return;
						}
					case 507:
						if (this.confirmPending) {
							GameScene.instance.world.dialogBox.startDialog(4);
							GameScene.mode = 7;
							GameScene.tutorialStep = 506;
							return;
						} else if (this.menuIndex == 3) {
							GameCore.instance.inventory.addMaterial(0, 1);
							GameScene.instance.world.dialogBox.startDialog(5);
							GameScene.mode = 7;
							GameScene.tutorialStep = 508;
							break;
						} else {
							GameScene.instance.world.dialogBox.startDialog(4);
							GameScene.mode = 7;
							GameScene.tutorialStep = 506;
							return;
						}
					}
				}

				// With confirmPending on, the first confirm only arms; the second ends the turn of
				// every side -1 unit. The wrap-up state is chosen before endTurnCleanup runs. If
				// cleanup poisons a unit, the state becomes 4, and updateFrame makes the choice
				// again once effects end.
				if (this.confirmPending) {
					if (!this.confirmArmed) {
						this.confirmArmed = true;
						return;
					}
					// State 5 needs a type-4 unit, material zero in the bag and hp under half of
					// max. With max hp 301 the bound is 150, so 149 qualifies and 150 does not.
					// Otherwise an opened box gives state 3, and anything else gives 2.
					if (this.selectedUnit.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()
							&& this.selectedUnit.stats.getHp() < this.selectedUnit.stats.getMaxHp() / 2) {
						state = 5;
					} else if (GameScene.instance.world.treasureBoxes.tryOpenBox(this.selectedUnit)) {
						state = 3;
					} else {
						state = 2;
					}
					this.endTurnCleanup();
					this.resetCursor();
					GameScene.instance.world.scriptController.checkTriggers();
					this.confirmArmed = false;
					return;
				}
				// Each entry opens only when its capability flag is set, and it stores the cursor
				// so cancelling returns here. A disabled entry leaves the menu unchanged.
				switch (this.menuIndex) {
				case 0:
					if (this.selectedUnit.stats.canMove) {
						this.actionMode = 0;
						this.setStartPos(left, top);
						// computeRange takes column, row, move allowance, the unit grid and this
						// unit's index, looked up by its height value. Setting enabled makes draw
						// paint the range.
						this.moveRange.computeRange(
								this.left / 80, this.top / 80,
								selectedUnit.stats.getMoveRange(),
								GameScene.instance.world.entityManager.getNpcGrid(),
								GameScene.instance.world.entityManager.findNpcIndex(selectedUnit.height));
						this.moveRange.enabled = true;
					}
					break;
				case 1:
					if (this.selectedUnit.stats.canAttack) {
						this.actionMode = 1;
						this.setStartPos(left, top);
						// placeAt takes column then row, plus the shape index from getSkillIndex.
						this.highlight.placeAt(this.left / 80, this.top / 80,
								selectedUnit.stats.getSkillIndex());
					}
					break;
				case 2:
					if (this.selectedUnit.stats.canUseSkill) {
						this.skillState = 0;
						this.actionMode = 2;
						this.setStartPos(left, top);
						// The list opens with active false, so draw hides the map cursor until a
						// skill is confirmed and active becomes true.
						this.skillMenu.setSkills(selectedUnit.getSkillList(), selectedUnit.startX);
						this.skillMenu.showDescription(this.skillMenu.getSelectedSkill());
						this.skillMenu.active = false;
					}
					break;
				case 3:
					if (this.selectedUnit.stats.canUseItem) {
						this.itemState = 0;
						this.actionMode = 3;
						this.setStartPos(left, top);
						this.itemMenu.selectItem(this.itemMenu.getSelectedItemId());
						this.itemMenu.resetSelection();
					}
					break;
				case 4:
					if (this.selectedUnit.isTurnOver()) {
						break;
					}
					// A unit with more than one action per turn that is not paused gets another
					// action instead of ending its turn. The highlight returns to move, and after
					// resetAll and startFreeze the bag and abnormal-status limits are applied
					// again, as at selection.
					if (this.selectedUnit.stats.getActionCount() > 1 && this.selectedUnit.paused == false) {
						this.menuIndex = 0;
						this.selectedUnit.resetAll();
						this.selectedUnit.startFreeze();
						// 关闭其他菜单
						if (GameCore.instance.inventory.materials.size() == 0) {
							this.selectedUnit.stats.canUseItem = false;
						}
						if (this.selectedUnit.stats.abnormalType == 1 && this.selectedUnit.stats.abnormalTurns > 0) {
							this.selectedUnit.stats.canMove = false;
						}
						if (this.selectedUnit.stats.abnormalType == 2 && this.selectedUnit.stats.abnormalTurns > 0) {
							this.selectedUnit.stats.canMove = false;
							this.selectedUnit.stats.canAttack = false;
							this.selectedUnit.stats.canUseSkill = false;
							this.selectedUnit.stats.canUseItem = false;
						}
					} else {
						// Waiting restores a share of max hp, or, when the heal rate is 0, a share
						// of max MP. Max hp 300 at rate 10 gives 30. Only one of the two applies.
						if (this.selectedUnit.stats.getHealRate() > 0) {
							this.selectedUnit.playHealEffect();
							this.selectedUnit.takeDamage(this.selectedUnit.stats.getMaxHp() * this.selectedUnit.stats.getHealRate() / 100);
						} else if (this.selectedUnit.stats.getEnergyRate() > 0) {
							this.selectedUnit.playHealEffect();
							this.selectedUnit.stats.changeMp(this.selectedUnit.stats.getMaxMp() * this.selectedUnit.stats.getEnergyRate() / 100);
						}
						this.selectedUnit.finishTurn();
						this.resetCursor();
						// applyPoison may set state 4, which hands the wrap-up to updateFrame, so the
						// state choice below is skipped then.
						applyPoison(this.selectedUnit);
						if (state != 4) {
							if (this.selectedUnit.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()
									&& this.selectedUnit.stats.getHp() < this.selectedUnit.stats.getMaxHp() / 2) {
								state = 5;
							} else if (GameScene.instance.world.treasureBoxes.tryOpenBox(this.selectedUnit)) {
								state = 3;
							} else {
								state = 2;
							}
						}
						GameScene.instance.world.scriptController.checkTriggers();
					}
					break;
				default:
					break;
				}
				break;
			case -4:
			case 46:
				if (!this.confirmPending) {
					// The highlight moves only while confirmPending is off, skipping disabled
					// entries.
					this.menuIndex = this.nextButton(this.menuIndex, 0);
				}
				break;
			case -3:
			case 44:
				if (!this.confirmPending) {
					this.menuIndex = this.prevButton(this.menuIndex, 0);
				}
				break;
			case -2:
			case 48:
				// confirmPending cannot change while armed, so an armed end-of-turn stays armed
				// until it is confirmed or cancelled with -7.
				if (!this.confirmArmed) {
					this.confirmPending = !this.confirmPending;
				}
				break;
			case -1:
			case 42:
				if (!this.confirmArmed) {
					this.confirmPending = !this.confirmPending;
				}
				break;
			}
			break;
		case 0:
			this.onMoveKey(key);
			break;
		case 1:
			this.onSelectKey(key);
			break;
		case 2:
			this.onSkillKey(key);
			break;
		case 3:
			this.onItemKey(key);
			break;
		case 4:
			this.onDefaultKey(key);
			break;
		}
	}

	/**
	 * Stores the position resetCursor goes back to.
	 */
	private void setStartPos(int left, int top) {
		startLeft = left;
		startTop = top;
	}

	/**
	 * A touch on the menu only starts a button's press animation, and only on ACTION_UP over an
	 * enabled entry. The action itself runs later, when drawButtons sees the button finished and
	 * calls handleButton. An up event outside all six buttons and outside buttonArea sets state 0
	 * without moving the cursor back.
	 */
	private void onActionTouch(MotionEvent event) {
		float x = event.getX() / GameOptions.scaleX;
		float y = event.getY() / GameOptions.scaleY;
		if (this.moved || this.selectedUnit.isRetreating()) {
			return;
		}
		switch (this.actionMode) {
		case -1:
			if (buttons[0].containsPoint(x, y)) {
				if (this.selectedUnit.stats.canMove && event.getAction() == MotionEvent.ACTION_UP) {
					buttons[0].start();
				}
			} else if (buttons[1].containsPoint(x, y)) {
				if (this.selectedUnit.stats.canAttack && event.getAction() == MotionEvent.ACTION_UP) {
					buttons[1].start();
				}
			} else if (buttons[2].containsPoint(x, y)) {
				if (this.selectedUnit.stats.canUseSkill && event.getAction() == MotionEvent.ACTION_UP) {
					buttons[2].start();
				}
			} else if (buttons[3].containsPoint(x, y)) {
				if (this.selectedUnit.stats.canUseItem && event.getAction() == MotionEvent.ACTION_UP) {
					buttons[3].start();
				}
			} else if (buttons[4].containsPoint(x, y)) {
				if (this.selectedUnit.stats.canStandby && event.getAction() == MotionEvent.ACTION_UP) {
					buttons[4].start();
				}
			} else if (buttons[5].containsPoint(x, y)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					buttons[5].start();
				}
			} else {
				if (event.getAction() != MotionEvent.ACTION_UP)
					break;
				if (buttonArea.contains(x, y) == false) {
					state = 0;
				}
			}
			break;
		case 0:
			this.onMoveTouch(event);
			break;
		case 1:
			this.onSelectTouch(event);
			break;
		case 2:
			this.onSkillTouch(event);
			break;
		case 3:
			this.onItemTouch(event);
			break;
		case 4:
			this.onIgnoredTouch(event);
			break;
		}
	}

	/**
	 * Move mode keys. -7 leaves the mode, hides the range and path and puts the cursor back.
	 * Confirm on a reachable tile other than the unit's own searches a path in pixels from the
	 * stored start to the cursor and gives it to the unit.
	 */
	private void onMoveKey(int key) {
		switch (key) {
		case -7:
			if (GameScene.mode == 7) {
				switch (GameScene.tutorialStep) {
				case 212:
					GameScene.instance.world.dialogBox.startDialog(8);
					GameScene.mode = 7;
					GameScene.tutorialStep = 211;
					return;
				}
			}

			this.actionMode = -1;
			this.moveRange.enabled = false;
			this.resetCursor();
			this.pathFinder.setShowPath(false);
			break;
		case -5:
		case 45:
			if (this.moveRange.isReachable(this.left, this.top)
					&& (this.left / 80 != selectedUnit.getTileX() || this.top / 80 != selectedUnit.getTileY())) {
				this.pathFinder.findPath(startLeft, startTop, this.left, this.top);
				// MoveRange and the path search can disagree (terrain 2 is open to the one and a
				// wall to the other; a search cut short); with no path the move is cancelled as
				// for an unreachable tile.
				if (!this.pathFinder.hasPath()) {
					this.onMoveKey(-7);
					break;
				}
				this.selectedUnit.setPath(this.pathFinder.getPath());
				// moved blocks menu input until updateFrame sees the path finished. updateFrame
				// then stores the new spot as the start and reopens the menu on attack (1), or on
				// wait (4) for a waiting unit.
				this.moveRange.enabled = false;
				this.moved = true;
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 212:
						GameScene.mode = 7;
						GameScene.tutorialStep = 2120;
						break;
					}
				}
			} else {
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 212:
						GameScene.instance.world.dialogBox.startDialog(8);
						GameScene.mode = 7;
						GameScene.tutorialStep = 211;
						break;
					}
				}
			}
			break;
		case -4:
		case 46:
			if (this.top % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 3;
			}
			break;
		case -3:
		case 44:
			if (this.top % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 2;
			}
			break;
		case -2:
		case 48:
			if (this.left % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 1;
			}
			break;
		case -1:
		case 42:
			if (this.left % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 0;
			}
			break;
		}
	}

	/**
	 * Records the pixel target for drawRangeOverlay; both player casts and AI casts set it.
	 */
	private void setTouchPos(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * Draws the six buttons only in state 1 with no mode open. A disabled entry draws its
	 * buttonBitmaps image and skips handleButton, so a press started earlier cannot fire through
	 * it. Entry 5 has no capability test. Because handleButton runs from here, touched actions are
	 * carried out during the draw pass.
	 */
	private void drawButtons(Canvas canvas, int width, int height) {
		// 绘制移动，攻击等图片
		this.drawCanvas = new RenderContext(canvas, canvas.getWidth(), canvas.getHeight());
		if (this.actionMode != -1 || state != 1) {
			return;
		}
		for (int i = 0; i < 6; i++) {
			switch (i) {
			case 0:
				if (this.selectedUnit.stats.canMove == false) {
					// x is 160 + 80 × i and the image bottom sits 10 px above y 480; entry 2, for
					// example, is at x 320.
					canvas.drawBitmap(buttonBitmaps[i], i * 80 + 160, 480 - buttonBitmaps[i].getHeight() - 10, null);
					continue;
				}
				break;
			case 1:
				if (this.selectedUnit.stats.canAttack == false) {
					canvas.drawBitmap(buttonBitmaps[i], i * 80 + 160, 480 - buttonBitmaps[i].getHeight() - 10, null);
					continue;
				}
				break;
			case 2:
				if (this.selectedUnit.stats.canUseSkill == false) {
					canvas.drawBitmap(buttonBitmaps[i], i * 80 + 160, 480 - buttonBitmaps[i].getHeight() - 10, null);
					continue;
				}
				break;
			case 3:
				if (this.selectedUnit.stats.canUseItem == false) {
					canvas.drawBitmap(buttonBitmaps[i], i * 80 + 160, 480 - buttonBitmaps[i].getHeight() - 10, null);
					continue;
				}
				break;
			case 4:
				if (this.selectedUnit.stats.canStandby == false) {
					canvas.drawBitmap(buttonBitmaps[i], i * 80 + 160, 480 - buttonBitmaps[i].getHeight() - 10, null);
					continue;
				}
				break;
			}
			buttons[i].draw(canvas);
			handleButton(i);
		}
	}

	/**
	 * Tap and drag logic as for the free cursor. A tap on a new tile outside the move range sends
	 * -7 to leave move mode, while tapping the current tile again confirms it.
	 */
	private void onMoveTouch(MotionEvent event) {
		float x = event.getX() / GameOptions.scaleX;
		float y = event.getY() / GameOptions.scaleY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			downX = x;
			downY = y;
			touchTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(downX - x) < 10
					&& Math.abs(downY - y) < 10) {

				MapController.mapOffsetX += MapController.viewOffsetX;
				MapController.mapOffsetY += MapController.viewOffsetY;
				MapController.viewOffsetX = 0;
				MapController.viewOffsetY = 0;

				int nextX = left;
				int nextY = top;
				left = (int) x + MapController.mapOffsetX;
				top = (int) y + MapController.mapOffsetY;
				left -= left % 80;
				top -= top % 80;

				if (nextX == left && nextY == top) {
					this.onPress(-5);
				} else {
					if (this.moveRange.isReachable(this.left, this.top)) {
						this.onPress(-5);
					} else {
						this.onPress(-7);
					}
				}

				SoundManager.playSound(1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			this.dragX = lastX - x;
			this.dragY = lastY - y;
			lastX = x;
			lastY = y;
			MapController.viewOffsetX += this.dragX;
			MapController.viewOffsetY += this.dragY;
			if (MapController.viewOffsetX + MapController.mapOffsetX >= MapController.mapWidth - 800) {
				MapController.viewOffsetX = MapController.mapWidth - 800 - MapController.mapOffsetX;
			}
			if (MapController.viewOffsetY + MapController.mapOffsetY >= MapController.mapHeight - 480) {
				MapController.viewOffsetY = MapController.mapHeight - 480 - MapController.mapOffsetY;
			}
			if (MapController.viewOffsetX + MapController.mapOffsetX <= 0) {
				MapController.viewOffsetX = -MapController.mapOffsetX;
			}
			if (MapController.viewOffsetY + MapController.mapOffsetY <= 0) {
				MapController.viewOffsetY = -MapController.mapOffsetY;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Steps the highlight back over entries 0 to 4, wrapping from 0 to 4 and recursing past
	 * disabled entries. count ends the recursion after 11 further calls when nothing is enabled,
	 * and the index reached is returned. For example, from 3 with skill disabled and attack
	 * enabled, 2 is skipped and 1 is returned.
	 */
	private int prevButton(int index, int count) {
		if (count++ > 10) {
			return index;
		}
		if (--index < 0) {
			index = 4;
		}
		switch (index) {
		case 0:
			if (this.selectedUnit.stats.canMove == false) {
				index = prevButton(index, count);
			}
			break;
		case 1:
			if (this.selectedUnit.stats.canAttack == false) {
				index = prevButton(index, count);
			}
			break;
		case 2:
			if (this.selectedUnit.stats.canUseSkill == false) {
				index = prevButton(index, count);
			}
			break;
		case 3:
			if (this.selectedUnit.stats.canUseItem == false) {
				index = prevButton(index, count);
			}
			break;
		case 4:
			if (this.selectedUnit.stats.canStandby == false) {
				index = prevButton(index, count);
			}
			break;
		}
		return index;
	}

	/**
	 * Attack-target keys. Input waits while the unit casts or attacks or any message or effect
	 * runs. Confirm inside the visible highlight on a tile holding a unit makes that unit the
	 * target. Only an opposing unit is approached, and the highlight is then hidden, which draw
	 * later reads as the attack having finished.
	 */
	private void onSelectKey(int key) {
		if (this.selectedUnit.isCasting() || this.selectedUnit.isAttacking()
				|| Screen.isIdle() == false
				|| GameScene.instance.world.entityManager.overlay.isIdle() == false) {
			return;
		}
		switch (key) {
		case -7:
			if (GameScene.mode == 7) {
				switch (GameScene.tutorialStep) {
				case 310:
					GameScene.instance.world.dialogBox.startDialog(6);
					GameScene.mode = 7;
					GameScene.tutorialStep = 309;
					return;
				}
			}
			this.resetCursor();
			this.actionMode = -1;
			this.moveRange.enabled = false;
			break;
		case -5:
		case 45:
			if (this.highlight.contains(this.left, this.top) && highlight.visible) {
				NpcActor targetUnit = GameScene.instance.world.entityManager.findNpcAt(
						this.top / 80,
						this.left / 80);
				if (targetUnit == null) {
					if (GameScene.mode == 7) {
						switch (GameScene.tutorialStep) {
						case 310:
							GameScene.instance.world.dialogBox.startDialog(6);
							GameScene.mode = 7;
							GameScene.tutorialStep = 309;
							break;
						}
					}
					break;
				}
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 310:
						GameScene.mode = 7;
						GameScene.tutorialStep = 311;
						break;
					}
				}
				this.selectedUnit.setTarget(targetUnit);
				// A same-side unit is only recorded as the target, and attack mode stays open.
				if (this.selectedUnit.getSide() != targetUnit.getSide()) {
					this.selectedUnit.approachTarget();
					this.highlight.visible = false;
				}
			}
			break;
		case -4:
		case 46:
			if (this.top % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 3;
			}
			break;
		case -3:
		case 44:
			if (this.top % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 2;
			}
			break;
		case -2:
		case 48:
			if (this.left % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 1;
			}
			break;
		case -1:
		case 42:
			if (this.left % 80 == 0) {
				this.offsets[1] = this.offsets[0];
				this.offsets[0] = 0;
			}
			break;
		}
	}

	/**
	 * Draws the skill list while skillState is 0. In state 1, once knockback and all effects are
	 * over, it draws the range and the overlay at the cursor. A hidden skillRange marks a cast in
	 * progress: on seeing it, this method shows the range again, closes skill mode, and moves the
	 * menu to wait for a waiting unit.
	 */
	private void drawSkillState(Canvas canvas, int width, int height) {
		switch (this.skillState) {
		case 0:
			this.skillMenu.draw(canvas, this.drawCanvas, null, width, height);
			break;
		case 1:
			if (!this.selectedUnit.isKnockedBack()
					&& GameScene.instance.world.entityManager.overlay.isIdle()
					&& Screen.isIdle()) {
				if (!this.skillRange.visible) {
					this.skillRange.visible = true;
					if (selectedUnit.isWaiting()) {
						menuIndex = 4;
					}
					this.cancelSkillMode();
					return;
				}
				this.skillRange.draw(canvas, this.drawCanvas);
				this.skillRange.drawOverlay(canvas, left, top);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared tap and drag handling. A tap on a new tile outside the attack highlight cancels
	 * attack mode, and a tap inside confirms.
	 */
	private void onSelectTouch(MotionEvent event) {
		float x = event.getX() / GameOptions.scaleX;
		float y = event.getY() / GameOptions.scaleY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			downX = x;
			downY = y;
			touchTime = System.currentTimeMillis();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(downX - x) < 10
					&& Math.abs(downY - y) < 10) {

				MapController.mapOffsetX += MapController.viewOffsetX;
				MapController.mapOffsetY += MapController.viewOffsetY;
				MapController.viewOffsetX = 0;
				MapController.viewOffsetY = 0;

				int nextX = left;
				int nextY = top;
				left = (int) x + MapController.mapOffsetX;
				top = (int) y + MapController.mapOffsetY;
				left -= left % 80;
				top -= top % 80;

				if (nextX == left && nextY == top) {
					this.onPress(-5);
				} else {
					if (!this.highlight.contains(this.left, this.top)) {
						this.onPress(-7);
					} else {
						this.onPress(-5);
					}
				}

				SoundManager.playSound(1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			this.dragX = lastX - x;
			this.dragY = lastY - y;
			lastX = x;
			lastY = y;
			MapController.viewOffsetX += this.dragX;
			MapController.viewOffsetY += this.dragY;
			if (MapController.viewOffsetX + MapController.mapOffsetX >= MapController.mapWidth - 800) {
				MapController.viewOffsetX = MapController.mapWidth - 800 - MapController.mapOffsetX;
			}
			if (MapController.viewOffsetY + MapController.mapOffsetY >= MapController.mapHeight - 480) {
				MapController.viewOffsetY = MapController.mapHeight - 480 - MapController.mapOffsetY;
			}
			if (MapController.viewOffsetX + MapController.mapOffsetX <= 0) {
				MapController.viewOffsetX = -MapController.mapOffsetX;
			}
			if (MapController.viewOffsetY + MapController.mapOffsetY <= 0) {
				MapController.viewOffsetY = -MapController.mapOffsetY;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Forward counterpart of prevButton, wrapping from 4 to 0. For example, from 0 with attack
	 * disabled and skill enabled it returns 2.
	 */
	private int nextButton(int index, int count) {
		if (count++ > 10) {
			return index;
		}
		if (++index > 4) {
			index = 0;
		}
		switch (index) {
		case 0:
			if (this.selectedUnit.stats.canMove == false) {
				index = nextButton(index, count);
			}
			break;
		case 1:
			if (this.selectedUnit.stats.canAttack == false) {
				index = nextButton(index, count);
			}
			break;
		case 2:
			if (this.selectedUnit.stats.canUseSkill == false) {
				index = nextButton(index, count);
			}
			break;
		case 3:
			if (this.selectedUnit.stats.canUseItem == false) {
				index = nextButton(index, count);
			}
			break;
		case 4:
			if (this.selectedUnit.stats.canStandby == false) {
				index = nextButton(index, count);
			}
			break;
		}
		return index;
	}

	/**
	 * Skill mode keys, ignored during knockback, effects, messages or retreat. In list state every
	 * key first scrolls the list and refreshes the description, then -7 closes the mode and
	 * confirm checks the choice. In map state, confirm inside the range casts.
	 */
	private void onSkillKey(int key) {
		if (this.selectedUnit.isKnockedBack() || GameScene.instance.world.entityManager.overlay.isIdle() == false
				|| Screen.isIdle() == false || this.selectedUnit.isRetreating()) {
			return;
		}
		switch (this.skillState) {
		case 0:
			this.skillMenu.scrollByKey(key);
			byte skillId = this.skillMenu.getSelectedSkill();
			this.skillMenu.showDescription(skillId);
			switch (key) {
			case -7:
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 407:
						GameScene.instance.world.dialogBox.startDialog(3);
						GameScene.mode = 7;
						GameScene.tutorialStep = 406;
						return;
					}
				}

				this.skillMenu.active = true;
				this.actionMode = -1;
				this.resetCursor();
				break;
			case -5:
			case 45:
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 407:
						if (skillId == 30) {
							GameScene.instance.world.dialogBox.startDialog(4);
							GameScene.mode = 7;
							GameScene.tutorialStep = 408;
							break;
						} else {
							GameScene.instance.world.dialogBox.startDialog(3);
							GameScene.mode = 7;
							GameScene.tutorialStep = 406;
							return;
						}
					}
				}

				// A locked skill ignores confirm. When MP is below the cost, a message is shown
				// and the list stays open. Otherwise the range shape is laid out from the skill's
				// table values around the cursor.
				if (this.skillMenu.isUnlocked()) {
					if (this.skillMenu.getSelectedMpCost() > this.selectedUnit.stats.getMp()) {
						Screen.startMessage("气力不足", true);
					} else {
						this.skillMenu.active = true;
						this.skillRange.setLayout(SkillConfig.getStat4(skillId), SkillConfig.getStat6(skillId), left, top);
						this.skillState = 1;
					}
				}
				break;
			}
			break;
		case 1:
			switch (key) {
			case -7:
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 410:
						GameScene.instance.world.dialogBox.startDialog(5);
						GameScene.mode = 7;
						GameScene.tutorialStep = 409;
						return;
					}
				}
				this.actionMode = -1;
				this.moveRange.enabled = false;
				this.skillState = 0;
				this.resetCursor();
				break;
			case -5:
			case 45:
				if (this.skillRange.isInRangeAt(left, top)) {
					if (this.skillRange.visible) {
						if (GameScene.mode == 7) {
							switch (GameScene.tutorialStep) {
							case 410:
								// Step 410 accepts only a cast aimed at the unit's own tile.
								if (this.selectedUnit.left == this.left && this.selectedUnit.top == this.top) {
									GameScene.mode = 7;
									GameScene.tutorialStep = 411;
									break;
								}
								GameScene.instance.world.dialogBox.startDialog(5);
								GameScene.mode = 7;
								GameScene.tutorialStep = 409;
								return;
							}
						}
						// Cast order: MP is paid, the skill event set, the unit turned toward the
						// cursor by startKnockback, the range hidden as the in-progress marker,
						// the target pixel stored for drawRangeOverlay, and the name badge shown.
						this.selectedUnit.stats.changeMp(-this.skillMenu.getSelectedMpCost());
						this.selectedUnit.setEvent(this.skillMenu.getSelectedSkill());
						this.selectedUnit.startKnockback(this.computeFacing());
						this.skillRange.visible = false;
						this.setTouchPos(left, top);
						this.showSkillTag(this.skillMenu.getSelectedSkill());
					}
					break;
				}
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 410:
						GameScene.instance.world.dialogBox.startDialog(5);
						GameScene.mode = 7;
						GameScene.tutorialStep = 409;
						break;
					}
				}
				break;
			case -4:
			case 46:
				if (top % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 3;
				}
				break;
			case -3:
			case 44:
				if (top % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 2;
				}
				break;
			case -2:
			case 48:
				if (left % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 1;
				}
				break;
			case -1:
			case 42:
				if (left % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 0;
				}
				break;
			}
			break;
		}
	}

	/**
	 * In list state the event goes to the skill panel. In map state the shared tap and drag logic
	 * runs, where a tap on a new tile outside the range cancels skill mode.
	 */
	private void onSkillTouch(MotionEvent event) {
		if (this.selectedUnit.isKnockedBack() || GameScene.instance.world.entityManager.overlay.isIdle() == false
				|| Screen.isIdle() == false || this.selectedUnit.isRetreating()) {
			return;
		}
		switch (this.skillState) {
		case 0:
			this.skillMenu.handleTouch(event);
			break;
		case 1:
			float x = event.getX() / GameOptions.scaleX;
			float y = event.getY() / GameOptions.scaleY;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				downX = x;
				downY = y;
				touchTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.abs(downX - x) < 10
						&& Math.abs(downY - y) < 10) {

					MapController.mapOffsetX += MapController.viewOffsetX;
					MapController.mapOffsetY += MapController.viewOffsetY;
					MapController.viewOffsetX = 0;
					MapController.viewOffsetY = 0;

					int nextX = left;
					int nextY = top;
					left = (int) x + MapController.mapOffsetX;
					top = (int) y + MapController.mapOffsetY;
					left -= left % 80;
					top -= top % 80;

					if (nextX == left && nextY == top) {
						this.onPress(-5);
					} else if (!this.skillRange.isInRangeAt(left, top)) {
						this.onPress(-7);
					} else {
						this.onPress(-5);
					}

					SoundManager.playSound(1);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				this.dragX = lastX - x;
				this.dragY = lastY - y;
				lastX = x;
				lastY = y;
				MapController.viewOffsetX += this.dragX;
				MapController.viewOffsetY += this.dragY;
				if (MapController.viewOffsetX + MapController.mapOffsetX >= MapController.mapWidth - 800) {
					MapController.viewOffsetX = MapController.mapWidth - 800 - MapController.mapOffsetX;
				}
				if (MapController.viewOffsetY + MapController.mapOffsetY >= MapController.mapHeight - 480) {
					MapController.viewOffsetY = MapController.mapHeight - 480 - MapController.mapOffsetY;
				}
				if (MapController.viewOffsetX + MapController.mapOffsetX <= 0) {
					MapController.viewOffsetX = -MapController.mapOffsetX;
				}
				if (MapController.viewOffsetY + MapController.mapOffsetY <= 0) {
					MapController.viewOffsetY = -MapController.mapOffsetY;
				}
				break;
			default:
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Item mode: state 0 picks the item from the list; state 1 picks a target inside the area
	 * centred on the cursor. Input is ignored while the unit isGivingItem.
	 */
	private void onItemKey(int key) {
		if (this.selectedUnit.isGivingItem()) {
			return;
		}
		switch (this.itemState) {
		case 0:
			this.itemMenu.scrollByKey(key);
			this.itemMenu.selectItem(this.itemMenu.getSelectedItemId());
			switch (key) {
			case -7:
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 510:
						GameScene.instance.world.dialogBox.startDialog(6);
						GameScene.mode = 7;
						GameScene.tutorialStep = 509;
						return;
					}
				}

				this.actionMode = -1;
				this.resetCursor();
				break;
			case -5:
			case 45:
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 510:
						if (this.itemMenu.getSelectedItemId() == 0) {
							GameScene.instance.world.dialogBox.startDialog(7);
							GameScene.mode = 7;
							GameScene.tutorialStep = 511;
							break;
						} else {
							GameScene.instance.world.dialogBox.startDialog(6);
							GameScene.mode = 7;
							GameScene.tutorialStep = 509;
							return;
						}
					}
				}

				// The target area is laid out around the cursor, which is still on the item user.
				this.attackRange.setOrigin(left, top);
				this.itemState = 1;
				break;
			}
			break;
		case 1:
			switch (key) {
			case -7:
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 512:
						GameScene.instance.world.dialogBox.startDialog(7);
						GameScene.mode = 7;
						GameScene.tutorialStep = 511;
						return;
					}
				}

				this.actionMode = -1;
				this.moveRange.enabled = false;
				this.itemState = 0;
				this.resetCursor();
				break;
			case -5:
			case 45:
				// An item goes only to a unit in a filled cell of the area on the same side.
				// Giving it removes it from the bag and hides itemMenu, which drawMapState reads
				// as the hand-over being in progress. An opposing unit only becomes the target.
				if (this.attackRange.isCellFilled(left, top)) {
					if (this.itemMenu.visible) {
						NpcActor target = GameScene.instance.world.entityManager.findNpcAt(top / 80, left / 80);
						if (target == null) {
							if (GameScene.mode == 7) {
								switch (GameScene.tutorialStep) {
								case 512:
									GameScene.instance.world.dialogBox.startDialog(7);
									GameScene.mode = 7;
									GameScene.tutorialStep = 511;
									break;
								}
							}
						} else {
							this.selectedUnit.setTarget(target);
							if (this.selectedUnit.getSide() == target.getSide()) {
								if (GameScene.mode == 7) {
									switch (GameScene.tutorialStep) {
									case 512:
										GameScene.mode = 7;
										GameScene.tutorialStep = 513;
										break;
									}
								}
								this.selectedUnit.giveItem(this.itemMenu.getSelectedItemId());
								this.itemMenu.deleteSelectedItem();
								this.itemMenu.visible = false;
							}
						}
					}
					break;
				}
				if (GameScene.mode == 7) {
					switch (GameScene.tutorialStep) {
					case 512:
						GameScene.instance.world.dialogBox.startDialog(7);
						GameScene.mode = 7;
						GameScene.tutorialStep = 511;
						break;
					}
				}
				break;
			case -4:
			case 46:
				if (top % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 3;
				}
				break;
			case -3:
			case 44:
				if (top % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 2;
				}
				break;
			case -2:
			case 48:
				if (left % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 1;
				}
				break;
			case -1:
			case 42:
				if (left % 80 == 0) {
					offsets[1] = offsets[0];
					offsets[0] = 0;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Adds a pixel step and clamps the cursor so a whole 80 px tile stays on the map; with
	 * mapWidth 1200, left stays within 0 to 1120.
	 */
	private void moveCursor(int x, int y) {
		this.left += x;
		this.top += y;

		if (this.left < 0) {
			this.left = 0;
		} else if (this.left > MapController.mapWidth - 80) {
			this.left = MapController.mapWidth - 80;
		}
		if (this.top < 0) {
			this.top = 0;
		} else if (this.top > MapController.mapHeight - 80) {
			this.top = MapController.mapHeight - 80;
		}
	}

	/**
	 * In list state the event goes to the bag panel. In map state, a tap on a new tile outside the
	 * filled cells cancels item mode.
	 */
	private void onItemTouch(MotionEvent event) {
		if (this.selectedUnit.isGivingItem()) {
			return;
		}
		switch (this.itemState) {
		case 0:
			this.itemMenu.handleTouch(event);
			break;
		case 1:
			float x = event.getX() / GameOptions.scaleX;
			float y = event.getY() / GameOptions.scaleY;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = x;
				lastY = y;
				downX = x;
				downY = y;
				touchTime = System.currentTimeMillis();
				break;
			case MotionEvent.ACTION_UP:
				if (Math.abs(downX - x) < 10
						&& Math.abs(downY - y) < 10) {

					MapController.mapOffsetX += MapController.viewOffsetX;
					MapController.mapOffsetY += MapController.viewOffsetY;
					MapController.viewOffsetX = 0;
					MapController.viewOffsetY = 0;

					int nextX = left;
					int nextY = top;
					left = (int) x + MapController.mapOffsetX;
					top = (int) y + MapController.mapOffsetY;
					left -= left % 80;
					top -= top % 80;

					if (nextX == left && nextY == top) {
						this.onPress(-5);
					} else if (!this.attackRange.isCellFilled(left, top)) {
						this.onPress(-7);
					} else {
						this.onPress(-5);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				this.dragX = lastX - x;
				this.dragY = lastY - y;
				lastX = x;
				lastY = y;
				MapController.viewOffsetX += this.dragX;
				MapController.viewOffsetY += this.dragY;
				if (MapController.viewOffsetX + MapController.mapOffsetX >= MapController.mapWidth - 800) {
					MapController.viewOffsetX = MapController.mapWidth - 800 - MapController.mapOffsetX;
				}
				if (MapController.viewOffsetY + MapController.mapOffsetY >= MapController.mapHeight - 480) {
					MapController.viewOffsetY = MapController.mapHeight - 480 - MapController.mapOffsetY;
				}
				if (MapController.viewOffsetX + MapController.mapOffsetX <= 0) {
					MapController.viewOffsetX = -MapController.mapOffsetX;
				}
				if (MapController.viewOffsetY + MapController.mapOffsetY <= 0) {
					MapController.viewOffsetY = -MapController.mapOffsetY;
				}
				break;
			default:
			}
			break;

		default:
			break;
		}
	}

	/**
	 * -7 returns to the menu and the direction keys queue cursor moves; there is no confirm
	 * handling in this mode.
	 */
	private void onDefaultKey(int keyCode) {
		switch (keyCode) {
		case -7:
			this.actionMode = -1;
			this.moveRange.enabled = false;
			break;
		case -4:
		case 46:
			if (top % 80 == 0) {
				offsets[1] = offsets[0];
				offsets[0] = 3;
			}
			break;
		case -3:
		case 44:
			if (top % 80 == 0) {
				offsets[1] = offsets[0];
				offsets[0] = 2;
			}
			break;
		case -2:
		case 48:
			if (left % 80 == 0) {
				offsets[1] = offsets[0];
				offsets[0] = 1;
			}
			break;
		case -1:
		case 42:
			if (left % 80 == 0) {
				offsets[1] = offsets[0];
				offsets[0] = 0;
			}
			break;
		}
	}

	private void onIgnoredTouch(MotionEvent event) {}

	/**
	 * Maps a skill type to a sound id; types outside 0 to 9 play nothing.
	 */
	private void playSkillSound(int skillType) {
		switch (skillType) {
		case 0: SoundManager.playSound(11); break;
		case 1: SoundManager.playSound(9); break;
		case 2: SoundManager.playSound(12); break;
		case 3: SoundManager.playSound(10); break;
		case 4: case 5: SoundManager.playSound(15); break;
		case 6: SoundManager.playSound(15); break;
		case 7: case 8: case 9: SoundManager.playSound(12); break;
		}
	}

	private void showSkillTag(int skillId) {
		this.showTag = true;
		this.tagIndex = skillId;
	}

	/**
	 * Runs a button's action once its press animation has finished. The flag is cleared first, so
	 * each press acts once. Entries 0 to 3 go through onActionKey(-5) with menuIndex set, reusing
	 * its tutorial and capability checks; while confirmPending is on, that call arms or ends the
	 * side's turn instead. Entry 4 repeats the wait logic, and entry 5 opens the system dialog.
	 */
	private void handleButton(int index) {
		if (buttons[index].finished == false) {
			return;
		}
		buttons[index].finished = false;
		switch (index) {
		case 0:
			// 移动
			this.menuIndex = 0;
			this.onActionKey(-5);
			break;
		case 1:
			// 攻击
			this.menuIndex = 1;
			this.onActionKey(-5);
			break;
		case 2:
			// 技能
			this.menuIndex = 2;
			this.onActionKey(-5);
			break;
		case 3:
			// 物品
			this.menuIndex = 3;
			this.onActionKey(-5);
			break;
		case 4:
			// 结束
			if (this.selectedUnit.isTurnOver()) {
				return;
			}
			if (this.selectedUnit.stats.getActionCount() > 1 && selectedUnit.paused == false) {
				this.menuIndex = 0;
				this.selectedUnit.resetAll();
				this.selectedUnit.startFreeze();
				// 关闭其他菜单
				if (GameCore.instance.inventory.materials.size() == 0) {
					this.selectedUnit.stats.canUseItem = false;
				}
				if (this.selectedUnit.stats.abnormalType == 1 && this.selectedUnit.stats.abnormalTurns > 0) {
					this.selectedUnit.stats.canMove = false;
				}
				if (this.selectedUnit.stats.abnormalType == 2 && this.selectedUnit.stats.abnormalTurns > 0) {
					this.selectedUnit.stats.canMove = false;
					this.selectedUnit.stats.canAttack = false;
					this.selectedUnit.stats.canUseSkill = false;
					this.selectedUnit.stats.canUseItem = false;
				}
				return;
			} else {
				if (this.selectedUnit.stats.getHealRate() > 0) {
					this.selectedUnit.playHealEffect();
					this.selectedUnit.takeDamage(this.selectedUnit.stats.getMaxHp() * this.selectedUnit.stats.getHealRate() / 100);
				} else if (this.selectedUnit.stats.getEnergyRate() > 0) {
					this.selectedUnit.playHealEffect();
					this.selectedUnit.stats.changeMp(this.selectedUnit.stats.getMaxMp() * this.selectedUnit.stats.getEnergyRate() / 100);
				}
				this.selectedUnit.finishTurn();
			}
			this.resetCursor();
			applyPoison(this.selectedUnit);
			if (state != 4) {
				if (this.selectedUnit.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()
						&& this.selectedUnit.stats.getHp() < this.selectedUnit.stats.getMaxHp() / 2) {
					state = 5;
				} else {
					if (GameScene.instance.world.treasureBoxes.tryOpenBox(this.selectedUnit)) {
						state = 3;
					} else {
						state = 2;
					}
				}
			}
			GameScene.instance.world.scriptController.checkTriggers();
			break;
		case 5:
			// While the dialog is visible, draw and onTouch route everything to it, so it is shown
			// only when hidden.
			if (!systemDialog.visible) {
				this.systemDialog.show();
			}
			break;
		}
	}

	/**
	 * -1 matches no case in moveCursorByDir, so the cursor stops sliding.
	 */
	private void clearCursor() {
		this.offsets[0] = -1;
		this.offsets[1] = -1;
	}

	private void resetCursor() {
		this.left = startLeft;
		this.top = startTop;
	}

	/**
	 * Direction from the unit to the cursor tile, rows first. Cursor below gives 1, above gives 0,
	 * same row to the right gives 3, to the left gives 2, and the same tile gives 1. For example,
	 * a unit at row 4 with the cursor further left on row 4 gives 2. The codes match the cursor
	 * direction codes.
	 */
	private int computeFacing() {
		// 面向
		int result = 1;
		if (this.selectedUnit.getTileY() < this.top / 80) {
			// keep result = 1
		} else if (this.selectedUnit.getTileY() > this.top / 80) {
			result = 0;
		} else if (this.selectedUnit.getTileX() < this.left / 80) {
			result = 3;
		} else if (this.selectedUnit.getTileX() > this.left / 80) {
			result = 2;
		}
		return result;
	}

	/**
	 * Leaves skill mode for the menu after a cast has played out, with the cursor back at the
	 * start.
	 */
	private void cancelSkillMode() {
		this.actionMode = -1;
		this.moveRange.enabled = false;
		this.skillState = 0;
		this.resetCursor();
	}

	/**
	 * The item-mode counterpart of cancelSkillMode, called once a hand-over has finished.
	 */
	private void cancelItemMode() {
		this.actionMode = -1;
		this.moveRange.enabled = false;
		this.itemState = 0;
		this.resetCursor();
	}

	/**
	 * Restarts the AI at phase 0 with its 10-frame pause for a newly selected enemy.
	 */
	private void resetAutoPhase() {
		this.autoFrames = 0;
		this.autoPhase = 0;
	}

	// enemy unit AI: 0 decide, 100 attacking, 200 casting, 300/301 moving
	private void runEnemyAi() {
		int noMove = 0;
		// Preference each turn is attack, then skill, then move, then ending the turn. After a
		// move (phase 300), the unit waits for updateFrame to clear moved at the path's end. Phase
		// 301 then tries attack and skill once more without moving again.
		switch (this.autoPhase) {
		case 0:
			// The decision waits until the camera move is done, then 10 more frames, so each enemy
			// pauses briefly before acting.
			if (MapController.isMoveDone()) {
				if (this.autoFrames < 10) {
					this.autoFrames++;
					break;
				}
				// A unit whose pixel position lies outside the map is marked with finishTurn and
				// skips its turn.
				if (!GameUtils.isInRect(this.selectedUnit.left, this.selectedUnit.top, 0, 0,
						MapController.mapWidth, MapController.mapHeight)) {
					this.selectedUnit.finishTurn();
					break;
				}
				// While an abnormal status lasts, type 1 may still attack or use a skill but not
				// move, and type 2 ends its turn at once.
				if (this.selectedUnit.stats.abnormalTurns > 0) {
					switch (this.selectedUnit.stats.abnormalType) {
					case 1:
						noMove = 1;
						break;
					case 2:
						this.selectedUnit.finishTurn();
						state = 2;
						applyPoison(this.selectedUnit);
						return;
					default:
						break;
					}
				}
				// chooseAutoTarget sets a default. tryAutoAttack replaces autoTarget with the
				// reachable opponent of highest hp, so the default stands only when every
				// reachable opponent has 0 hp.
				this.chooseAutoTarget();
				if (this.tryAutoAttack()) {
					this.selectedUnit.setTarget(GameScene.instance.world.entityManager.findNpcById(this.autoTarget));
					this.selectedUnit.approachTarget();
					this.autoPhase = 100;
					break;
				}
				if (this.tryAutoSkill()) {
					this.autoPhase = 200;
					break;
				}
				if (noMove == 0 && this.tryAutoMove()) {
					this.autoPhase = 300;
					break;
				}
				this.selectedUnit.finishTurn();
				state = 2;
				applyPoison(this.selectedUnit);
			}
			break;
		// Phases 101, 201 and 302 have no case, so the AI does nothing further until updateFrame
		// sees isTurnOver and selects the next side-1 unit.
		case 100:
			// The attack phase ends when casting, the effect overlay and messages are all idle.
			if (!this.selectedUnit.isCasting() && GameScene.instance.world.entityManager.overlay.isIdle()
					&& Screen.isIdle()) {
				this.autoPhase = 101;
				this.selectedUnit.finishTurn();
				state = 2;
				applyPoison(this.selectedUnit);
			}
			break;
		case 200:
			if (!this.selectedUnit.isKnockedBack() && GameScene.instance.world.entityManager.overlay.isIdle()
					&& Screen.isIdle()) {
				this.selectedUnit.finishTurn();
				this.autoPhase = 201;
				state = 2;
				applyPoison(this.selectedUnit);
			}
			break;
		case 300:
			if (!this.moved) {
				this.autoPhase = 301;
			}
			break;
		case 301:
			if (this.tryAutoAttack()) {
				this.selectedUnit.setTarget(GameScene.instance.world.entityManager.findNpcById(this.autoTarget));
				this.selectedUnit.approachTarget();
				this.autoPhase = 100;
				break;
			}
			if (this.tryAutoSkill()) {
				this.autoPhase = 200;
				break;
			}
			this.selectedUnit.finishTurn();
			this.autoPhase = 302;
			state = 2;
			applyPoison(this.selectedUnit);
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 0 takes the first enabled opponent in npcs order, and mode 4 takes the value in
	 * aiParam. Other modes keep the previous autoTarget.
	 */
	private void chooseAutoTarget() {
		switch (this.selectedUnit.stats.aiMode) {
		case 0:
			for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
				NpcActor unit = GameScene.instance.world.entityManager.npcs[i];
				if (unit != null && unit.enabled && !unit.pressed && this.selectedUnit.getSide() != unit.getSide()) {
					this.autoTarget = unit.height;
					break;
				}
			}
			break;
		case 4:
			this.autoTarget = this.selectedUnit.stats.aiParam;
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the turn of every enabled side -1 unit, applying poison to each one first. Used by the
	 * armed confirmation and by onResult.
	 */
	private void endTurnCleanup() {
		for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
			NpcActor unit = GameScene.instance.world.entityManager.npcs[i];
			if (unit != null && unit.enabled && !unit.pressed && -1 == unit.getSide()) {
				applyPoison(unit);
				unit.finishTurn();
			}
		}
	}

	/**
	 * Lays the attack shape (entry 3 of the unit's stat table) around the cursor position and
	 * picks the opponent inside it with the most hp, skipping units with startX 51. Hp 40 and 75
	 * in reach gives 75, and ties keep the earlier unit. Returns whether any opponent was in
	 * reach.
	 */
	private boolean tryAutoAttack() {
		int bestHp = 0;
		this.highlight.placeAt(this.left / 80, this.top / 80, NpcActor.getStatTable(this.selectedUnit.startX)[3]);
		boolean found = false;
		for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
			NpcActor unit = GameScene.instance.world.entityManager.npcs[i];
			if (unit != null && unit.enabled && !unit.pressed && this.selectedUnit.getSide() != unit.getSide() && unit.startX != 51
					&& this.highlight.contains(unit.left, unit.top)) {
				found = true;
				if (bestHp < unit.stats.getHp()) {
					bestHp = unit.stats.getHp();
					this.autoTarget = unit.height;
				}
			}
		}
		return found;
	}

	/**
	 * Picks a random skill from the unit's list, lays its range around the cursor, and looks for
	 * the opponent with the lowest hp inside it (ties keep the earlier unit). The range grid is
	 * indexed from its centre: in a 5 × 5 grid, a target one row below and two columns left of the
	 * caster is tested at (3, 0). Returns true only when a cast was started.
	 */
	private boolean tryAutoSkill() {
		boolean found = false;
		this.skillMenu.setSkills(this.selectedUnit.getSkillList(), this.selectedUnit.startX);
		// targetSkill and targetSkillType are kept because drawRangeOverlay reads them instead of the
		// skill menu when the caster is on side 1.
		this.targetSkill = this.skillMenu.getRandomSkill();
		this.targetSkillType = (byte) SkillConfig.getSkillType(this.targetSkill);
		int targetKind = SkillConfig.getStat2(this.targetSkill);
		this.skillRange.setLayout(SkillConfig.getStat4(this.targetSkill), SkillConfig.getStat6(this.targetSkill), left, top);
		// Skills of target kind 1, and locked skills (caster below the skill's level), are never
		// cast by the AI.
		if (targetKind != 1 && this.selectedUnit.stats.level >= SkillConfig.getStat5(this.targetSkill)) {
			int lowestHp = 99999999;
			int targetId = -1;
			for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
				if (GameScene.instance.world.entityManager.npcs[i] != null && !GameScene.instance.world.entityManager.npcs[i].pressed
						&& GameScene.instance.world.entityManager.npcs[i].getSide() != this.selectedUnit.getSide()
						&& GameScene.instance.world.entityManager.npcs[i].startX != 51) {
					NpcActor unit = GameScene.instance.world.entityManager.npcs[i];
					if (this.skillRange.isInRange(
							unit.getTileY() - this.selectedUnit.getTileY() + this.skillRange.getMapData().length / 2,
							unit.getTileX() - this.selectedUnit.getTileX() + this.skillRange.getMapData()[0].length / 2)
							&& unit.stats.getHp() < lowestHp) {
						lowestHp = unit.stats.getHp();
						targetId = unit.height;
					}
				}
			}
			if (targetId != -1) {
				NpcActor target = GameScene.instance.world.entityManager.findNpcById(targetId);
				// Even with a target in reach, the skill is cast only when GameUtils.randomBelow(100)
				// is at most 60; otherwise runEnemyAi goes on to moving.
				if (target != null && GameUtils.randomBelow(100) <= 60) {
					this.setTouchPos(target.left, target.top);
					this.selectedUnit.startKnockback(this.computeFacing());
					this.showSkillTag(this.targetSkill);
					return true;
				}
			}
			return found;
		}
		return found;
	}

	/**
	 * Finds a path from the unit's pixel position to a free tile beside a chosen unit. The path,
	 * cut by takePath with the move allowance and trimmed by trimBlockedPath, is handed to the
	 * unit. Candidates come from npcs in order; for each, the left, upper, lower and right
	 * neighbour are tried in that order, each only inside the grid and 0 in the occupancy copy.
	 * The first with a path wins, and the method returns true only when a path was set.
	 */
	private boolean tryAutoMove() {
		boolean moving = false;
		this.moveRange.computeRange(this.selectedUnit.left / 80, this.selectedUnit.top / 80,
				this.selectedUnit.stats.getMoveRange(),
				GameScene.instance.world.entityManager.getNpcGrid(),
				GameScene.instance.world.entityManager.findNpcIndex(this.selectedUnit.height));
		short[][] occupied = this.buildOccupancy();
		// Move modes: 0 approaches an opponent (within the alert square when alertRange > 0), 1
		// approaches only when alertRange <= 0, and 4 heads for units of typeId aiParam first.
		switch (this.selectedUnit.getAiMode()) {
		case 0: {
			// The alert square is (2 × aiParam + 1) tiles wide, centred on the unit. aiParam 2
			// gives 5 × 5 tiles starting 160 px left of and above it. Only units inside it are
			// approached; with none inside, the unit stays put.
			if (this.selectedUnit.getAiParam() > 0) {
				int index = 0;
				while (true) {
					if (index >= GameScene.instance.world.entityManager.npcs.length) {
						index = -1;
						break;
					}
					if (GameScene.instance.world.entityManager.npcs[index] != null && GameScene.instance.world.entityManager.npcs[index].enabled
							&& GameScene.instance.world.entityManager.npcs[index].getSide() != 1
							&& GameUtils.isInRect(GameScene.instance.world.entityManager.npcs[index].left,
									GameScene.instance.world.entityManager.npcs[index].top,
									this.selectedUnit.left - this.selectedUnit.getAiParam() * 80,
									this.selectedUnit.top - this.selectedUnit.getAiParam() * 80,
									(this.selectedUnit.getAiParam() * 2 + 1) * 80,
									(this.selectedUnit.getAiParam() * 2 + 1) * 80)) {
						int row1 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col1 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						boolean found;
						if (col1 - 1 >= 0 && occupied[row1][col1 - 1] == 0) {
							col1--;
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col1 * 80, row1 * 80);
							found = this.pathFinder.hasPath();
						} else {
							found = false;
						}
						if (found) {
							break;
						}
						int row2 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col2 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (row2 - 1 >= 0 && occupied[row2 - 1][col2] == 0) {
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col2 * 80, (row2 - 1) * 80);
							found = this.pathFinder.hasPath();
						}
						if (found) {
							break;
						}
						int row3 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col3 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (row3 + 1 < occupied.length && occupied[row3 + 1][col3] == 0) {
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col3 * 80, (row3 + 1) * 80);
							found = this.pathFinder.hasPath();
						}
						if (found) {
							break;
						}
						int row4 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col4 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (col4 + 1 < occupied[0].length && occupied[row4][col4 + 1] == 0) {
							col4++;
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col4 * 80, row4 * 80);
							found = this.pathFinder.hasPath();
						}
						if (found) {
							break;
						}
						// Reached when all four sides of this unit are blocked or have no path;
						// the scan continues with the next unit.
						System.out.println("rol=" + row4 + " col=" + col4 + "周围都有人");
					}
					index++;
				}
				// index is -1 only when no candidate gave a path; otherwise pathFinder still holds
				// the winning path.
				if (index != -1) {
					byte[][] path = this.trimBlockedPath(this.pathFinder.takePath(this.selectedUnit.stats.getMoveRange()));
					if (path != null) {
						this.selectedUnit.setPath(path);
						this.moveRange.enabled = false;
						this.moved = true;
						moving = true;
					}
				}
				break;
			}
			// Without an alert range, every enabled unit not on side 1 is a candidate.
			int index = 0;
			while (true) {
				if (index >= GameScene.instance.world.entityManager.npcs.length) {
					index = -1;
					break;
				}
				if (GameScene.instance.world.entityManager.npcs[index] != null && GameScene.instance.world.entityManager.npcs[index].enabled
						&& GameScene.instance.world.entityManager.npcs[index].getSide() != 1) {
					int row1 = GameScene.instance.world.entityManager.npcs[index].getTileY();
					int col1 = GameScene.instance.world.entityManager.npcs[index].getTileX();
					boolean found;
					if (col1 - 1 >= 0 && occupied[row1][col1 - 1] == 0) {
						col1--;
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col1 * 80, row1 * 80);
						found = this.pathFinder.hasPath();
					} else {
						found = false;
					}
					if (found) {
						break;
					}
					int row2 = GameScene.instance.world.entityManager.npcs[index].getTileY();
					int col2 = GameScene.instance.world.entityManager.npcs[index].getTileX();
					if (row2 - 1 >= 0 && occupied[row2 - 1][col2] == 0) {
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col2 * 80, (row2 - 1) * 80);
						found = this.pathFinder.hasPath();
					}
					if (found) {
						break;
					}
					int row3 = GameScene.instance.world.entityManager.npcs[index].getTileY();
					int col3 = GameScene.instance.world.entityManager.npcs[index].getTileX();
					if (row3 + 1 < occupied.length && occupied[row3 + 1][col3] == 0) {
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col3 * 80, (row3 + 1) * 80);
						found = this.pathFinder.hasPath();
					}
					if (found) {
						break;
					}
					int row4 = GameScene.instance.world.entityManager.npcs[index].getTileY();
					int col4 = GameScene.instance.world.entityManager.npcs[index].getTileX();
					if (col4 + 1 < occupied[0].length && occupied[row4][col4 + 1] == 0) {
						col4++;
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col4 * 80, row4 * 80);
						found = this.pathFinder.hasPath();
					}
					if (found) {
						break;
					}
					System.out.println("rol=" + row4 + " col=" + col4 + "周围都有人");
				}
				index++;
			}
			if (index != -1) {
				byte[][] path = this.trimBlockedPath(this.pathFinder.takePath(this.selectedUnit.stats.getMoveRange()));
				if (path != null) {
					this.selectedUnit.setPath(path);
					this.moveRange.enabled = false;
					this.moved = true;
					moving = true;
				}
			}
			break;
		}
		case 1:
			if (this.selectedUnit.getAiParam() <= 0) {
				int index = 0;
				while (true) {
					if (index >= GameScene.instance.world.entityManager.npcs.length) {
						index = -1;
						break;
					}
					if (GameScene.instance.world.entityManager.npcs[index] != null && GameScene.instance.world.entityManager.npcs[index].enabled
							&& GameScene.instance.world.entityManager.npcs[index].getSide() != 1) {
						int row1 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col1 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						boolean found;
						if (col1 - 1 >= 0 && occupied[row1][col1 - 1] == 0) {
							col1--;
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col1 * 80, row1 * 80);
							found = this.pathFinder.hasPath();
						} else {
							found = false;
						}
						if (found) {
							break;
						}
						int row2 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col2 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (row2 - 1 >= 0 && occupied[row2 - 1][col2] == 0) {
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col2 * 80, (row2 - 1) * 80);
							found = this.pathFinder.hasPath();
						}
						if (found) {
							break;
						}
						int row3 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col3 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (row3 + 1 < occupied.length && occupied[row3 + 1][col3] == 0) {
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col3 * 80, (row3 + 1) * 80);
							found = this.pathFinder.hasPath();
						}
						if (found) {
							break;
						}
						int row4 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col4 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (col4 + 1 < occupied[0].length && occupied[row4][col4 + 1] == 0) {
							col4++;
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col4 * 80, row4 * 80);
							found = this.pathFinder.hasPath();
						}
						if (found) {
							break;
						}
						System.out.println("rol=" + row4 + " col=" + col4 + "周围都有人");
					}
					index++;
				}
				if (index != -1) {
					byte[][] path = this.trimBlockedPath(this.pathFinder.takePath(this.selectedUnit.stats.getMoveRange()));
					if (path != null) {
						this.selectedUnit.setPath(path);
						this.moveRange.enabled = false;
						this.moved = true;
						moving = true;
					}
				}
			}
			break;
		case 4: {
			// aiParam names a unit type (startX), and only the first enabled unit of that type is
			// tried. If none of its sides has a path, targetType becomes -1. The general opponent
			// scan below also runs when no such unit exists or the trimmed path is null.
			int targetType = this.selectedUnit.stats.aiParam;
			int index = 0;
			int targetPresent = 0;
			while (index < GameScene.instance.world.entityManager.npcs.length) {
				// targetPresent records that a spawned unit of the wanted type exists.
				if (GameScene.instance.world.entityManager.npcs[index] != null && GameScene.instance.world.entityManager.npcs[index].enabled && GameScene.instance.world.entityManager.npcs[index].startX == targetType) {
					targetPresent = 1;
				}
				if (GameScene.instance.world.entityManager.npcs[index] == null || !GameScene.instance.world.entityManager.npcs[index].enabled
						|| GameScene.instance.world.entityManager.npcs[index].startX != targetType) {
					index++;
					continue;
				}
				int row1 = GameScene.instance.world.entityManager.npcs[index].getTileY();
				int col1 = GameScene.instance.world.entityManager.npcs[index].getTileX();
				boolean found;
				if (col1 - 1 >= 0 && occupied[row1][col1 - 1] == 0) {
					col1--;
					this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col1 * 80, row1 * 80);
					found = this.pathFinder.hasPath();
				} else {
					found = false;
				}
				if (!found) {
					int row2 = GameScene.instance.world.entityManager.npcs[index].getTileY();
					int col2 = GameScene.instance.world.entityManager.npcs[index].getTileX();
					if (row2 - 1 >= 0 && occupied[row2 - 1][col2] == 0) {
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col2 * 80, (row2 - 1) * 80);
						found = this.pathFinder.hasPath();
					}
					if (!found) {
						int row3 = GameScene.instance.world.entityManager.npcs[index].getTileY();
						int col3 = GameScene.instance.world.entityManager.npcs[index].getTileX();
						if (row3 + 1 < occupied.length && occupied[row3 + 1][col3] == 0) {
							this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col3 * 80, (row3 + 1) * 80);
							found = this.pathFinder.hasPath();
						}
						if (!found) {
							int row4 = GameScene.instance.world.entityManager.npcs[index].getTileY();
							int col4 = GameScene.instance.world.entityManager.npcs[index].getTileX();
							if (col4 + 1 < occupied[0].length && occupied[row4][col4 + 1] == 0) {
								col4++;
								this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col4 * 80, row4 * 80);
								found = this.pathFinder.hasPath();
							}
							if (!found) {
								targetType = -1;
							}
						}
					}
				}
				break;
			}
			if (targetPresent == 0) {
				targetType = -1;
			}
			if (targetType != -1) {
				byte[][] path = this.trimBlockedPath(this.pathFinder.takePath(this.selectedUnit.stats.getMoveRange()));
				if (path != null) {
					this.selectedUnit.setPath(path);
					this.moveRange.enabled = false;
					this.moved = true;
					moving = true;
					break;
				}
			}
			int next = 0;
			while (true) {
				if (next >= GameScene.instance.world.entityManager.npcs.length) {
					// At the end of the scan, next takes targetType's value, so the take-path step
					// is skipped whenever targetType has been set to -1.
					next = targetType;
					break;
				}
				if (GameScene.instance.world.entityManager.npcs[next] != null && GameScene.instance.world.entityManager.npcs[next].enabled
						&& GameScene.instance.world.entityManager.npcs[next].getSide() != 1) {
					int row5 = GameScene.instance.world.entityManager.npcs[next].getTileY();
					int col5 = GameScene.instance.world.entityManager.npcs[next].getTileX();
					boolean found;
					if (col5 - 1 >= 0 && occupied[row5][col5 - 1] == 0) {
						col5--;
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col5 * 80, row5 * 80);
						found = this.pathFinder.hasPath();
					} else {
						found = false;
					}
					if (found) {
						break;
					}
					int row6 = GameScene.instance.world.entityManager.npcs[next].getTileY();
					int col6 = GameScene.instance.world.entityManager.npcs[next].getTileX();
					if (row6 - 1 >= 0 && occupied[row6 - 1][col6] == 0) {
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col6 * 80, (row6 - 1) * 80);
						found = this.pathFinder.hasPath();
					}
					if (found) {
						break;
					}
					int row7 = GameScene.instance.world.entityManager.npcs[next].getTileY();
					int col7 = GameScene.instance.world.entityManager.npcs[next].getTileX();
					if (row7 + 1 < occupied.length && occupied[row7 + 1][col7] == 0) {
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, col7 * 80, (row7 + 1) * 80);
						found = this.pathFinder.hasPath();
					}
					if (found) {
						break;
					}
					int row8 = GameScene.instance.world.entityManager.npcs[next].getTileY();
					int col8 = GameScene.instance.world.entityManager.npcs[next].getTileX();
					if (col8 + 1 < occupied[0].length && occupied[row8][col8 + 1] == 0) {
						this.pathFinder.findPath(this.selectedUnit.left, this.selectedUnit.top, (col8 + 1) * 80, row8 * 80);
						found = this.pathFinder.hasPath();
					}
					if (found) {
						break;
					}
					targetType = -1;
				}
				next++;
			}
			if (next != -1) {
				byte[][] path = this.trimBlockedPath(this.pathFinder.takePath(this.selectedUnit.stats.getMoveRange()));
				if (path != null) {
					this.selectedUnit.setPath(path);
					this.moveRange.enabled = false;
					this.moved = true;
					moving = true;
				}
			}
			break;
		}
		default:
			break;
		}
		return moving;
	}

	// copy of the terrain grid with every unit on the map marked as blocked
	private short[][] buildOccupancy() {
		// Every row is copied with the length of collisionMap's row 0. Units outside the map
		// rectangle are not marked, so their tile indices are never used. Callers treat only 0 as
		// free, so blocking terrain values copied over count as occupied too.
		short[][] occupied = new short[GameScene.instance.world.entityManager.collisionMap.length][GameScene.instance.world.entityManager.collisionMap[0].length];
		for (int i = 0; i < occupied.length; i++) {
			System.arraycopy(GameScene.instance.world.entityManager.collisionMap[i], 0, occupied[i], 0, occupied[i].length);
		}
		for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
			if (GameScene.instance.world.entityManager.npcs[i] != null && !GameScene.instance.world.entityManager.npcs[i].pressed
					&& GameUtils.isInRect(GameScene.instance.world.entityManager.npcs[i].left,
							GameScene.instance.world.entityManager.npcs[i].top, 0, 0,
							MapController.mapWidth, MapController.mapHeight)) {
				occupied[GameScene.instance.world.entityManager.npcs[i].getTileY()][GameScene.instance.world.entityManager.npcs[i].getTileX()] = 1;
			}
		}
		return occupied;
	}

	/**
	 * Runs once at the end of each enemy phase, before the turn counter drops.
	 */
	private void resetUnitStates() {
		GameScene.instance.world.entityManager.stepNpcs();
	}

	/**
	 * Slides the cursor by this.width pixels each frame in the queued direction. scale receives
	 * the same direction code.
	 */
	private void moveCursorByDir() {
		switch (this.offsets[0]) {
		case 0:
			this.moveCursor(0, -this.width);
			this.scale = 0;
			break;
		case 1:
			this.moveCursor(0, this.width);
			this.scale = 1;
			break;
		case 2:
			this.moveCursor(-this.width, 0);
			this.scale = 2;
			break;
		case 3:
			this.moveCursor(this.width, 0);
			this.scale = 3;
			break;
		}
	}

	/**
	 * Resets the screen for a new battle. The system dialog, cursor sprite and buttons are built
	 * once and kept across calls. Ranges, path finder and menus are rebuilt on every call, so
	 * setBlockMap must be called after init. screenMode starts at 4, the intro, except on the maps
	 * listed at the end.
	 */
	public void init() {
		this.screenMode = 0;
		state = 0;
		this.actionMode = -1;
		this.menuIndex = 0;
		this.left = 0;
		this.top = 0;
		this.paint = new Paint();

		// Levels below 11 take their turn limit from battleTurns, level 26 from RestScreen.fadeStep,
		// and the rest from stageTurns.
		if (RoleConfig.mapId < 11) {
			turnsLeft = ConfigTables.battleTurns[RoleConfig.mapId];
			maxTurns = turnsLeft;
		} else if (RoleConfig.mapId == 26) {
			turnsLeft = RestScreen.fadeStep;
			maxTurns = turnsLeft;
		} else {
			turnsLeft = ConfigTables.stageTurns[RoleConfig.stage];
			maxTurns = turnsLeft;
		}

		if (systemDialog == null) {
			Bitmap systemBackground = BitmapLoader.loadAssetBitmap("sysIcon/ban2.png");
			Bitmap yesButton = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
			Bitmap waitBitmap = BitmapLoader.loadAssetBitmap("sysIcon/daiji.png");
			// With the background centred on (400, 240), each button's bottom edge lands on the
			// background's bottom edge. The centre of "yes" falls on the background's left edge
			// and the centre of "back" on its right edge.
			ScaleButton scaleButton1 = new ScaleButton(yesButton,
					400 - systemBackground.getWidth() / 2 - yesButton.getWidth() / 2,
					systemBackground.getHeight() / 2 + 240 - yesButton.getHeight());
			scaleButton1.setPressSound(0);
			Bitmap backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
			ScaleButton scaleButton2 = new ScaleButton(backBitmap,
					systemBackground.getWidth() / 2 + 400 - backBitmap.getWidth() / 2,
					systemBackground.getHeight() / 2 + 240 - backBitmap.getHeight());
			scaleButton2.setPressSound(0);
			systemDialog = new ButtonPanel(scaleButton1, scaleButton2, systemBackground, waitBitmap, 0, true);
			systemDialog.setListener(this);
		}

		this.phaseFrames = 0;

		if (mapPoint == null) {
			mapPoint = new Sprite("/npc/map_point.sprite", "/npc/map_point.png");
		}

		if (buttons == null) {
			buttons = new ScaleButton[6];
			buttonBitmaps = new Bitmap[6];
			for (int i = 0; i < 6; i++) {
				Bitmap image = BitmapLoader.loadAssetBitmap("mp/ctrl_" + i + ".png");
				if (i == 0) {
					// The area runs from x 160 to 640, the span of six 80 px slots, and from the
					// button top to the screen bottom.
					buttonArea = new RectF(160, 480 - image.getHeight() - 10, 640, 480);
				}
				buttons[i] = new ScaleButton(image, i * 80 + 160, 480 - image.getHeight() - 10);
				buttons[i].setPressSound(1);
				buttonBitmaps[i] = BitmapLoader.loadAssetBitmap("mp/ctrl_k_" + i + ".png");
			}
		}
		this.clearCursor();
		// 8 divides 80, so a slide started on a tile edge reaches the next edge after 10 frames.
		this.width = 8;
		this.moveRange = new MoveRange();
		this.highlight = new AttackArea();
		this.highlight.initShapes();
		this.skillRange = new TileMap();
		this.attackRange = new PlacementGrid();
		this.pathFinder = new MazePathFinder();
		this.skillMenu = new SkillPanel();
		this.itemMenu = new BagPanel();
		this.itemMenu.resetSelection();

		hud = new CgResultView();
		this.hud.loadImages();

		this.screenMode = 4;
		this.hud.setState((byte) 0);
		// Maps 21 to 25 start with a fixed cursor, skip the intro and set the hud state to -1. Map
		// 26 only sets the cursor and keeps the intro.
		switch (RoleConfig.mapId) {
		case 21:
			this.left = 210;
			this.top = 210;
			this.screenMode = 0;
			this.hud.setState((byte) -1);
			break;
		case 22:
			this.left = 210;
			this.top = 210;
			this.screenMode = 0;
			this.hud.setState((byte) -1);
			break;
		case 23:
			this.left = 180;
			this.top = 180;
			this.screenMode = 0;
			this.hud.setState((byte) -1);
			break;
		case 24:
			this.left = 120;
			this.top = 240;
			this.screenMode = 0;
			this.hud.setState((byte) -1);
			break;
		case 25:
			this.left = 90;
			this.top = 210;
			this.screenMode = 0;
			this.hud.setState((byte) -1);
			break;
		case 26:
			this.left = 150;
			this.top = 240;
			break;
		}
	}

	/**
	 * Key entry point: only screenMode 0 takes keys, so banners, the enemy turn and warnings
	 * ignore them. Touch handlers, draw and updateFrame also feed confirm presses through here.
	 */
	@Override
	public void onPress(int key) {
		switch (screenMode) {
		case 0:
			this.onKeyCommand(key);
			break;
		}
	}

	/**
	 * Called by systemDialog, whose listener is set in init. id 0 ends the turn of every side -1
	 * unit, choosing the wrap-up state first as the armed confirmation does. Other ids change
	 * nothing here.
	 */
	@Override
	public void onResult(int mode, int id) {
		if (id == 0) {
			if (this.selectedUnit.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()
					&& this.selectedUnit.stats.getHp() < this.selectedUnit.stats.getMaxHp() / 2) {
				state = 5;
			} else {
				if (GameScene.instance.world.treasureBoxes.tryOpenBox(this.selectedUnit)) {
					state = 3;
				} else {
					state = 2;
				}
			}
			this.endTurnCleanup();
			this.resetCursor();
			GameScene.instance.world.scriptController.checkTriggers();
		}
	}

	/**
	 * Draws nothing during a script or in GameScene.mode 1. In screenMode 1 and 2 only the hud is
	 * drawn, and only when GameScene.mode is 6. Otherwise the order is buttons, then the open
	 * mode's range or list, then the system dialog (which ends the pass when visible), then the
	 * cursor and the hud. The width and height parameters hide the Widget field and act as an
	 * offset for the cursor.
	 */
	public void draw(Canvas canvas, int width, int height) {
		this.drawCanvas = new RenderContext(canvas, canvas.getWidth(), canvas.getHeight());
		if (ScriptRunner.isRunning()) {
			return;
		}
		if (GameScene.mode == 1) {
			return;
		}
		if (screenMode != 1 && screenMode != 2) {

			this.drawButtons(canvas, width, height);

			switch (state) {
			case 1:
				switch (this.actionMode) {
				case 0:
					// 移动中
					this.moveRange.draw(canvas, this.drawCanvas, 65280);
					this.pathFinder.draw(canvas, -MapController.mapOffsetX - MapController.viewOffsetX,
							-MapController.mapOffsetY - MapController.viewOffsetY);
					break;
				case 1:
					// 选择攻击范围
					if (this.selectedUnit.isCasting() == false && this.selectedUnit.isAttacking() == false
							&& Screen.isIdle() && GameScene.instance.world.entityManager.overlay.isIdle()) {
						if (!this.highlight.visible) {
							this.highlight.visible = true;
							this.cancelMove();
							if (selectedUnit.isWaiting()) {
								menuIndex = 4;
							}
							return;
						}
						highlight.draw(canvas, this.drawCanvas);
					}
					break;
				case 2:
					// 技能状态
					drawSkillState(canvas, width, height);
					break;
				case 3:
					// 物品状态
					drawMapState(canvas, this.drawCanvas, width, height);
					break;
				}
				if (systemDialog.visible) {
					this.systemDialog.draw(this.drawCanvas, this.paint, canvas, width, height);
					return;
				}
				break;
			default:
			}

			switch (state) {
			case 0:
				// The point passed is the tile centre, corner plus 40, shifted by the offset
				// parameters.
				this.mapPoint.draw(this.drawCanvas, this.left + width + 40, this.top + height + 40);
				break;
			case 1:
				switch (this.actionMode) {
				case -1:
					// A waiting unit gets a confirm press on each frame the bare menu shows. The
					// handshakes above and updateFrame set menuIndex to 4 for such a unit, and
					// with menuIndex at 4 the press runs the wait entry.
					if (this.selectedUnit.isWaiting()) {
						this.onPress(-5);
					}
					break;
				case 0:
					if (!this.moved) {
						this.mapPoint.draw(this.drawCanvas, this.left + width + 40, this.top + height + 40);
					}
					break;
				case 1:
					if (this.selectedUnit.isCasting() == false && this.selectedUnit.isAttacking() == false
							&& Screen.isIdle()) {
						this.mapPoint.draw(this.drawCanvas, this.left + width + 40, this.top + height + 40);
					}
					break;
				case 2:
					if (this.skillMenu.active && Screen.isIdle() && selectedUnit.isKnockedBack() == false) {
						this.mapPoint.draw(this.drawCanvas, this.left + width + 40, this.top + height + 40);
					}
					break;
				case 3:
					switch (this.itemState) {
					case 1:
						if (!this.selectedUnit.isGivingItem()) {
							this.mapPoint.draw(this.drawCanvas, this.left + width + 40, this.top + height + 40);
						}
						break;
					}
					break;
				}
				break;
			}
			this.mapPoint.update();

			this.hud.draw(this.drawCanvas, canvas, this.paint, width, height);
		} else {
			if (GameScene.mode == 6) {
				this.hud.draw(this.drawCanvas, canvas, this.paint, width, height);
			}
		}
	}

	/**
	 * Touch is taken only in screenMode 0. In state 1 a visible system dialog takes every touch.
	 */
	@Override
	public void onTouch(MotionEvent event) {
		if (this.screenMode != 0) {
			return;
		}

		switch (state) {
		case 0:
			onMapTouch(event);
			break;
		case 1:
			if (systemDialog.visible) {
				systemDialog.onTouch(event);
				return;
			}

			onActionTouch(event);
			break;
		}
	}

	public void setSelectedUnit(NpcActor unit) {
		this.selectedUnit = unit;
	}

	/**
	 * The same step table goes to the range finder and the path search. init replaces both
	 * objects, so this must follow init.
	 */
	public void setBlockMap(short[][] stepTable) {
		this.moveRange.setTerrain(stepTable);
		pathFinder.setGrid(stepTable);
	}

	/**
	 * Tests whether unit2 stands inside unit1's attack shape. It reuses the shared highlight, so
	 * the shape shown in attack mode is replaced.
	 */
	public boolean canReachUnit(NpcActor unit1, NpcActor unit2) {
		this.highlight.placeAt(unit1.getTileX(), unit1.getTileY(),
				NpcActor.getStatTable(unit1.startX)[3]);

		return this.highlight.contains(unit2.left, unit2.top);
	}

	public int getCursorX() {
		return left;
	}

	public void drawHud(Canvas canvas, int x, int y) {
		if (GameScene.mode == 1) {
			return;
		}
		this.hud.draw(this.drawCanvas, canvas, this.paint, x, y);
	}

	public int getCursorY() {
		return top;
	}

	/**
	 * Shows the last skill's name over the unit until the unit's cast burst (actionLocked) ends.
	 * tagIndex must be a valid index into SkillConfig.names.
	 */
	public void drawUnitTag(Canvas canvas, int x, int y) {
		Paint paint1 = new Paint();
		if (this.selectedUnit == null) {
			return;
		}
		if (this.showTag == false) {
			return;
		}
		if (this.selectedUnit.actionLocked == false) {
			this.showTag = false;
			return;
		}
		// A 70 × 24 box centred on x, coloured by side, with a 67 × 21 fill inset by 1 px.
		if (this.selectedUnit.getSide() == -1) {
			paint1.setColor(0xFF000000 | 355515);
			canvas.drawRect(x - 35, y, x - 35 + 70.0F, y + 24.0F, paint1);
			paint1.setColor(0xFF000000 | 1586250);
			canvas.drawRect(x - 35 + 1, y + 1, x - 35 + 1 + 67.0F, y + 1 + 21.0F, paint1);
		} else {
			paint1.setColor(0xFF000000 | 11146240);
			canvas.drawRect(x - 35, y, x - 35 + 70.0F, y + 24.0F, paint1);
			paint1.setColor(0xFF000000 | 5116952);
			canvas.drawRect(x - 35 + 1, y + 1, x - 35 + 1 + 67.0F, y + 1 + 21.0F, paint1);
		}
		paint1.setColor(-1);
		paint1.setTextSize(20.0F);
		canvas.drawText(SkillConfig.names[tagIndex], x, y + 3, paint1);
	}

	public int getTurnsLeft() {
		return this.turnsLeft;
	}

	public boolean isIdle() {
		return state == 0;
	}

	/**
	 * Called by NpcActor.takeDamage when a side -1 unit falls (state then becomes 2): any open
	 * move, attack, skill or item mode is closed, and the ranges and bag hidden while an action
	 * played are shown again, so the next unit starts from the action menu.
	 */
	public void onPlayerDefeated() {
		this.actionMode = -1;
		this.moveRange.enabled = false;
		this.highlight.visible = true;
		this.skillRange.visible = true;
		this.itemMenu.visible = true;
		this.skillState = 0;
		this.itemState = 0;
	}

	/**
	 * False during the intro, the turn warnings and the phase banners, while the skill or item
	 * list itself is open, and while the selected unit is knocked back.
	 */
	public boolean canOpenMenu() {
		return this.screenMode != 4
				&& this.screenMode != 7
				&& this.screenMode != 8
				&& this.screenMode != 2
				&& this.screenMode != 3
				&& !(this.actionMode == 2 && this.skillState == 0)
				&& !(this.actionMode == 3 && this.itemState == 0)
				&& (this.selectedUnit == null || this.selectedUnit.isKnockedBack() == false);
	}

	/**
	 * Spawns the effects of the skill just cast over its range grid, centred on the touch tile,
	 * and skips cells holding -1. An empty tile gets a plain effect there. An opposing unit gets a
	 * hit carrying final attack plus the skill's level bonus. The caster or an ally gets a plain
	 * effect. A side 1 caster uses the skill picked by tryAutoSkill.
	 */
	public void drawRangeOverlay() {
		byte[][] blockData = this.skillRange.getBlockData();
		// Both offsets subtract half the grid's row count. A 5 × 5 grid touched at pixel (480,
		// 320), tile column 6 row 4, starts at row 2, column 4.
		int touchOffsetY = this.touchY / 80 - blockData.length / 2;
		int touchOffsetX = this.touchX / 80 - blockData.length / 2;

		int tileY = this.selectedUnit.getTileY();
		int tileX = this.selectedUnit.getTileX();
		byte skill = this.skillMenu.getSelectedSkill();
		byte type = (byte) SkillConfig.getSkillType(skill);

		if (selectedUnit.getSide() == 1) {
			skill = this.targetSkill;
			type = this.targetSkillType;
		}

		for (int i = 0; i < blockData.length; i++) {
			for (int j = 0; j < blockData[i].length; j++) {
				if (blockData[i][j] == -1) {
					continue;
				}
				NpcActor target = GameScene.instance.world.entityManager.findNpcAt(i + touchOffsetY, j + touchOffsetX);

				if (target == null) {
					GameScene.instance.world.entityManager.overlay.spawn(null, null, tileY, tileX,
							i + touchOffsetY, j + touchOffsetX, type, 0, 0, skill);
				} else if (!target.equals(this.selectedUnit) && target.getSide() != this.selectedUnit.getSide()) {
					GameScene.instance.world.entityManager.overlay.spawn(selectedUnit, target, tileY, tileX,
							0, 0, type, selectedUnit.stats.getFinalAttack() + selectedUnit.stats.getBonusByLevel(skill), 1, skill);
				} else {
					GameScene.instance.world.entityManager.overlay.spawn(null, target, tileY, tileX,
							i + touchOffsetY, j + touchOffsetX, type, 0, 0, skill);
				}
			}
		}
		// One sound per cast, chosen by skill type, after every cell is spawned.
		playSkillSound(type);
	}

	/**
	 * Reads the menu highlight rather than actionMode: true whenever the skill entry is
	 * highlighted, open or not.
	 */
	public boolean isSkillMode() {
		return menuIndex == 2;
	}

	public boolean isItemMode() {
		return menuIndex == 3;
	}

	/**
	 * Returns from any open mode to the menu with the cursor at the stored start; draw calls it
	 * when an attack finishes.
	 */
	public void cancelMove() {
		this.resetCursor();
		this.actionMode = -1;
		this.moveRange.enabled = false;
	}

	/**
	 * Frame step, skipped during a script or in GameScene.mode 6. The wrap-up states 3, 5, 4 and
	 * an idle state 2 take the whole frame. Otherwise screenMode drives the phases, and in modes
	 * 0, 1 and 4 the cursor slide and the end-of-move check follow.
	 */
	public void updateFrame() {
		if (ScriptRunner.isRunning()) {
			return;
		}
		if (GameScene.mode == 6) {
			return;
		}

		// State 3 shows the box message on frame 20 and moves to state 2 on frame 51.
		if (state == 3) {
			this.modeFrames++;
			if (this.modeFrames == 20) {
				Screen.startMessage(GameScene.instance.world.treasureBoxes.message, false);
			}
			if (this.modeFrames > 50) {
				this.modeFrames = 0;
				state = 2;
			}
		} else if (state == 5) {
			this.modeFrames++;
			if (this.modeFrames == 30) {
				this.modeFrames = 0;
				if (GameScene.instance.world.treasureBoxes.tryOpenBox(this.selectedUnit)) {
					state = 3;
				} else {
					state = 2;
				}
			}
		} else if (state == 4) {
			// After applyPoison: waits for all effects, then picks the wrap-up state without the
			// half-hp test.
			if (Screen.isIdle() && GameScene.instance.world.entityManager.overlay.isIdle()) {
				if (this.selectedUnit.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()) {
					state = 5;
				} else if (GameScene.instance.world.treasureBoxes.tryOpenBox(this.selectedUnit)) {
					state = 3;
				} else {
					state = 2;
				}
			}
		} else if (state == 2 && Screen.isIdle() && GameScene.instance.world.entityManager.overlay.isIdle()) {
			this.idleFrames++;
			if (this.idleFrames > 10) {
				this.idleFrames = 0;
				state = 0;
				NpcActor unit = GameScene.instance.world.entityManager.findActiveNpcOfSide(selectedUnit.getSide());
				if (unit != null) {
					this.left = unit.getX();
					this.top = unit.getY();
					if (unit.getSide() == -1) {
						this.onPress(-5);
					}
				}
			}
		} else {
			switch (this.screenMode) {
			case 0:
				// Once every player unit is done, the enemy banner (mode 2) starts. selectedUnit
				// is cleared so mode 2 picks the first enemy.
				if (GameScene.instance.world.entityManager.allPlayerTurnsOver()) {
					this.phaseFrames = 0;
					this.screenMode = 2;
					this.selectedUnit = null;
					this.hud.setState((byte) 2);
				}
				break;
			case 1:
				if (GameScene.instance.world.entityManager.allEnemyTurnsOver()
						&& GameScene.instance.world.entityManager.overlay.isIdle()
						&& Screen.isIdle()) {
					this.phaseFrames = 0;
					this.screenMode = 3;
					this.selectedUnit = null;
					this.resetUnitStates();
					// No own unit left to act: NpcManager.update's defeat rules end the battle.
					if (GameScene.instance.world.entityManager.findActiveNpcOfSide(-1) == null) {
						return;
					}
					// From 10, the warning (mode 7) follows the 6th enemy phase at 4, mode 8 the
					// 10th at 0, and failure (mode 6) the 11th at -1. Each non-failure branch
					// reselects a player unit with a confirm press.
					this.turnsLeft--;
					if (this.getTurnsLeft() == 4) {
						this.screenMode = 7;
						this.hud.setState((byte) 6);
						// The check above makes sure findActiveNpcOfSide(-1) finds a player unit here.
						NpcActor unit = GameScene.instance.world.entityManager.findActiveNpcOfSide(-1);
						state = 0;
						this.left = unit.getX();
						this.top = unit.getY();
						this.onPress(-5);
						return;
					}
					if (this.getTurnsLeft() == 0) {
						this.screenMode = 8;
						this.hud.setState((byte) 7);
						NpcActor unit = GameScene.instance.world.entityManager.findActiveNpcOfSide(-1);
						state = 0;
						this.left = unit.getX();
						this.top = unit.getY();
						this.onPress(-5);
						return;
					}
					if (this.getTurnsLeft() < 0) {
						System.out.println("==================================游戏失败");
						this.screenMode = 6;
						return;
					}
					this.hud.setState((byte) 1);
					NpcActor unit = GameScene.instance.world.entityManager.findActiveNpcOfSide(-1);
					state = 0;
					this.left = unit.getX();
					this.top = unit.getY();
					this.onPress(-5);
					return;
				}
				if (GameScene.instance.world.entityManager.overlay.isIdle() && Screen.isIdle()) {
					// When the current enemy is done, the first live side-1 unit still in its turn on the
					// map is selected; units found outside the map are marked with finishTurn on the
					// way.
					if (this.selectedUnit.isTurnOver()) {
						for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
							if (GameScene.instance.world.entityManager.npcs[i] == null) {
								continue;
							}
							if (GameScene.instance.world.entityManager.npcs[i].getTileY() >= 0
									&& GameScene.instance.world.entityManager.npcs[i].getTileX() >= 0
									&& GameScene.instance.world.entityManager.npcs[i].getX() <= MapController.mapWidth
									&& GameScene.instance.world.entityManager.npcs[i].getY() <= MapController.mapHeight) {
								if (GameScene.instance.world.entityManager.npcs[i].pressed == false
										&& GameScene.instance.world.entityManager.npcs[i].getSide() == 1
										&& GameScene.instance.world.entityManager.npcs[i].isTurnOver() == false) {
									this.selectedUnit = GameScene.instance.world.entityManager.npcs[i];
									this.setPosition(this.selectedUnit.left, this.selectedUnit.top);
									this.setStartPos(this.left, this.top);
									this.resetAutoPhase();
									return;
								}
							} else {
								GameScene.instance.world.entityManager.npcs[i].finishTurn();
							}
						}
					}
					this.runEnemyAi();
					break;
				}
				return;
			case 2:
				if (this.selectedUnit == null) {
					for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; i++) {
						if (GameScene.instance.world.entityManager.npcs[i] != null && GameScene.instance.world.entityManager.npcs[i].pressed == false
								&& GameScene.instance.world.entityManager.npcs[i].getSide() == 1
								&& GameScene.instance.world.entityManager.npcs[i].isTurnOver() == false) {
							this.selectedUnit = GameScene.instance.world.entityManager.npcs[i];
							this.setPosition(this.selectedUnit.left, this.selectedUnit.top);
							this.setStartPos(left, top);
							this.resetAutoPhase();
							return;
						}
					}
				}
				// The banner switches when phaseFrames++ > 50 holds, which is on the 52nd counted
				// frame. A null selectedUnit is filled first, and that frame returns without
				// counting.
				if (this.phaseFrames++ > 50) {
					this.screenMode = 1;
				}
				return;
			case 3:
				if (this.phaseFrames++ > 50) {
					this.screenMode = 0;
				}
				return;
			case 4:
				// The battle-start banner (hud state 0) itself opens the stage menu
				// (GameScene.showSummary) and goes on to the player banner when its slide ends.
				if (this.phaseFrames++ > 50) {
					this.screenMode = 0;
				}
				break;
			case 5:
			case 6:
				return;
			case 7:
				// Warning banners count 32 frames, then the player-turn banner with hud state 1
				// follows.
				if (this.phaseFrames++ > 30) {
					this.phaseFrames = 0;
					this.screenMode = 3;
					this.hud.setState((byte) 1);
				}
				return;
			case 8:
				if (this.phaseFrames++ > 30) {
					this.phaseFrames = 0;
					this.screenMode = 3;
					this.hud.setState((byte) 1);
				}
				return;
			default:
				break;
			}
			this.moveCursorByDir();
			// For an enemy, clearing moved here is what lets AI phase 300 move on to 301.
			if (this.moved && this.selectedUnit.isFollowingPath() == false) {
				this.setStartPos(this.left, this.top);
				this.actionMode = -1;
				state = 1;
				this.moved = false;
				if (selectedUnit.isWaiting()) {
					menuIndex = 4;
				} else {
					menuIndex = 1;
				}
			}
		}
	}
}
