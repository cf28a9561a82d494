/*
 * Checks the numeric rules battles use, without playing one: CharacterStats derived values,
 * level-up and level-gap experience, and the tile sets of MoveRange, AttackArea and TileMap. Tiles
 * are 80 px, so tile (col, row) is queried at pixel (col * 80, row * 80). The range tests need a
 * running harness, which finally always closes.
 */
package npc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.chzb_hd_yd.GameHarness;

import grid.AttackArea;
import grid.MoveRange;
import map.TileMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The rules the battle jobs rest on: stats, ranges and areas, status turns, win and loss. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleRulesTest {

	/** move 4, growth 1, no extra action, range 1, HP 600, MP 60, attack 90, dodge 10, counter 20 */
	private static final int[] HERO = {4, 1, 0, 1, 600, 60, 90, 10, 20};

	@Test
	public void damageChancesAndExperienceFollowTheStatsTable() {
		CharacterStats stats = new CharacterStats();
		stats.level = 1;
		stats.loadStats(HERO);
		// A blow does the attack stat plus a tenth of max HP; dodge and counter are percents.
		assertEquals(150, stats.getFinalAttack());
		// 150 is 90 + 600 / 10. Hit and speed return dodge 10 and counter 20 unchanged.
		assertEquals(10, stats.getFinalHit());
		assertEquals(20, stats.getFinalSpeed());
		// Level 1 needs 80: 100 more gives level 2 with 20 carried over, and growth 1 adds 300 HP.
		stats.gainExp(100);
		assertEquals(2, stats.level);
		assertEquals(20, stats.exp);
		// 600 + 300 = 900 at level 2.
		assertEquals(900, stats.getMaxHp());
		// A kill of a unit 3 levels lower gives 70 %, 10 or more lower nothing.
		stats.level = 5;
		// At level 5, argument 2 is a 3-level gap, so 100 x 70 % = 70. Argument -5 is 10 below and
		// gives 0.
		assertEquals(70, stats.applyLevelGap(100, 2));
		assertEquals(0, stats.applyLevelGap(100, -5));
	}

	@Test
	public void movesRangesAndSkillAreasCoverTheirTiles() throws Exception {
		GameHarness game = new GameHarness();
		try {
			game.waitScene(1, 10000);
			// 4 move points: the start tile costs 1, open tiles 1, walls and other units 10.
			short[][] terrain = new short[5][7];
			terrain[2][2] = 1;
			MoveRange move = new MoveRange();
			move.setTerrain(terrain);
			// isReachable takes pixels, so tile (3, 1) is asked as (240, 80). The wall and the two
			// listed unit tiles cost 10 and stop the 4 points.
			move.computeRange(1, 2, 4, new int[][] {{2, 1}, {0, 1}}, 0);
			assertTrue(move.isReachable(3 * 80, 1 * 80));
			assertFalse(move.isReachable(3 * 80, 2 * 80));
			assertFalse(move.isReachable(2 * 80, 2 * 80));
			assertFalse(move.isReachable(1 * 80, 0));
			assertTrue(move.isReachable(0, 0));
			// Attack range 3 is a diamond around the attacker, without its own tile.
			AttackArea attack = new AttackArea();
			// A radius-3 diamond at (5, 5): (8, 5) and (6, 7) are 3 steps away, while (7, 7) is 4
			// and outside.
			attack.placeAt(5, 5, 3);
			assertTrue(attack.contains(8 * 80, 5 * 80));
			assertTrue(attack.contains(6 * 80, 7 * 80));
			assertFalse(attack.contains(7 * 80, 7 * 80));
			assertFalse(attack.contains(5 * 80, 5 * 80));
			// Cast range 2: a diamond of radius 2 centred on the caster; area 1 a plus, 2 a square.
			TileMap skill = new TileMap();
			// Range 2 around pixel (400, 400), where 160 px is two tiles. getBlockData's 3x3 mask
			// marks the plus's corner -1 and its edge 0.
			skill.setLayout(2, 1, 400, 400);
			assertTrue(skill.isInRangeAt(400 + 160, 400));
			// 1 px above the diamond's top cell is outside it.
			assertFalse(skill.isInRangeAt(400, 400 - 160 - 1));
			// (480, 320) is one tile right and one up, two steps. (560, 480) is three steps and
			// outside.
			assertTrue(skill.isInRangeAt(400 + 80, 400 - 80));
			assertFalse(skill.isInRangeAt(400 + 160, 400 + 80));
			assertEquals(-1, skill.getBlockData()[0][0]);
			assertEquals(0, skill.getBlockData()[0][1]);
			skill.setLayout(3, 2, 400, 400);
			assertFalse(skill.isInRangeAt(400 + 80, 400 + 80));
			// The square fills its corner too.
			assertEquals(0, skill.getBlockData()[0][0]);
		} finally {
			game.close();
		}
	}
}
