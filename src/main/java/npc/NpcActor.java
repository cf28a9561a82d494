/*
 * Drives one actor on a grid map where each tile is 80 pixels. It loads the actor's sprites, holds
 * its stats and status timers, moves it along paths or in a held direction, and each frame draws
 * it with its HP bar, status icons and overlays. The frame loop is draw: it renders the actor,
 * then calls updateActionState and updateAnimation. Separately, update moves the actor. The
 * actionState byte set through onSelect chooses the body animation, and updateActionState moves
 * multi-step actions (attack, counter, hit, defeat, knockback, stun, freeze) to their next state
 * when an animation frame or timer is reached. Attacks change the target actor directly, and
 * sprite sheets are cached in static fields and NpcManager arrays that all actors share.
 */
package npc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.dialog.GameOptions;
import app.dialog.GameUtils;
import app.dialog.Widget;
import app.script.MapController;
import app.script.MapScriptController;
import app.script2.ScriptRunner;
import com.app.ui.cg.GameScene;
import com.app.ui.cg.SceneTransition;
import com.a.a.a.loading.LoadingScreen;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapHolder;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;
import game.npc.RoleConfig;
import hud.Screen;
import map.SkillConfig;

/**
 * Uses fields inherited from Widget. startX is the actor id, which indexes npcNames,
 * npcSpriteIndex and RoleConfig. scale is the facing: 0 up, 1 down, 2 left, 3 right, as update
 * moves it. offsets[0] is the held direction, -1 for none. left and top are the pixel position,
 * and width is the step size in pixels.
 */
public class NpcActor extends Widget {
   /**
    * Per-actor copy of the body sprite. Every state change in onSelect sets one of its actions, so
    * most methods here need initialize to have created it first.
    */
   private Sprite mainAnim;
   /**
    * Per-actor copies of the shared effect sprites, made in loadNpcSprites so that each actor
    * keeps its own frame position while the sheets stay shared.
    */
   private Sprite aidaAnim;
   private Sprite useAnim;
   private Sprite xuanyunAnim;
   private Sprite duAnim;
   private Sprite jingzhiAnim;
   private Sprite zhanliAnim;
   private Sprite missUpAnim;
   private Sprite bufanAnim;
   private Sprite baoqiAnim;
   private Sprite spxSk6Anim;
   private Sprite jiangdiAnim;
   private Sprite bufanEffectAnim;
   /**
    * Attack overlay chosen per actor id by loadSkillSprite; its action 0..3 follows the facing of
    * each attack or counter.
    */
   private Sprite skillAnim;
   /**
    * Rebuilt around the given Canvas at the start of draw, drawEffects and drawOverlay before any
    * sprite is drawn.
    */
   RenderContext drawCanvas;
   private boolean barVisible;
   /**
    * Set by approachTarget and strikeTarget. It is cleared when the attack animation reaches its
    * last frame, and also by startCast, the stun and freeze endings, and both resets; callers read
    * it through isAttacking.
    */
   private boolean attacking = false;
   private boolean casting = false;
   /**
    * While shaking is set, draw pushes offsetX or offsetY 2 pixels per frame in shakeDirection;
    * once it clears, the offset eases back 1 pixel per frame.
    */
   private boolean shaking = false;
   private boolean knockedBack = false;
   /**
    * Set by finishTurn. It freezes idle states on frame 0 and replaces the side marker with the
    * wait marker.
    */
   private boolean turnOver = false;
   private boolean effectPlaying = false;
   private boolean healing = false;
   private boolean givingItem = false;
   /**
    * Held while baoqiAnim plays. draw clears it on that sprite's last frame, which is what
    * releases states 23 and 62.
    */
   public boolean actionLocked = false;
   private boolean skillShowing = false;
   public boolean skillLocked = false;
   /**
    * When set, this actor strikes its target as soon as its own shake or hit effect ends, through
    * strikeTarget.
    */
   public boolean counterAttack = false;
   /**
    * Set by setEvent(26). It makes the knockback sequence play a second time; see states 19..22.
    */
   private boolean retreatPending = false;
   private int eventId = -1;
   private int offsetX = 0;
   private int offsetY = 0;
   private int shakeDirection = 0;
   /**
    * Shows spxSk6Anim over the actor. startBuff sets it and tickEffects clears it when a type-1
    * abnormal status runs out.
    */
   private boolean buffed = false;
   /**
    * Toggled every third frame during the fade-out states 15 and 17 so that the body blinks.
    */
   private boolean visibleFrame = true;
   /**
    * Frames left before the fade-out disables the actor. It is 20 unless startDefeat sets it to
    * 50.
    */
   private int countdown = 20;
   /**
    * Frame counters for stun (state 61) and freeze (state 62), set to 20 and 30 by startStun and
    * startFreeze.
    */
   private int stunTimer = 0;
   private int freezeTimer = 0;
   /**
    * State set only through onSelect. 0..3 are idle and 4..7 are walking, both by facing. 8..11
    * attack, 12..13 taking a hit, 14 and 16 defeat, 15 and 17 fade-out, 18 giving an item, 19..23
    * knockback, 51..54 counter, 61 stun, 62 freeze, and 100..103 scripted steps.
    */
   private byte actionState = 1;
   /**
    * Read only by drawOverlay, which draws the shared overlay only when this is not -1.
    */
   private byte facing = -1;
   public boolean followingPath = false;
   /**
    * Rows of [row, column] tiles. pathIndex is the tile currently being walked to and pathLength
    * the number of rows.
    */
   private byte[][] path;
   private int pathIndex = 0;
   private int pathLength = 0;
   public CharacterStats stats;
   /**
    * 0 until a one-time map script has fired for this actor; initialize sets it back to 0.
    */
   private int taskTriggered = 0;
   public boolean paused = false;
   /**
    * -1 marks the side whose kills earn experience and whose defeat calls onPlayerDefeated. 1
    * draws the other side marker. The default is 1.
    */
   private int side = 1;
   /**
    * The actor hit by attacks and counters and given items. Attack, counter and item states read
    * it every frame, so it must be set before those states start.
    */
   NpcActor target;
   /**
    * Sheets and sprite definitions shared by all actors. Each one is loaded on first use, behind a
    * null check, and reused after that.
    */
   private static Sprite sk3Sprite;
   private static BitmapHolder sk3Image;
   private static Sprite sk4Sprite;
   private static BitmapHolder sk4Image;
   private static Sprite aida0Sprite;
   private static BitmapHolder aida0Image;
   private static Sprite useSprite;
   private static BitmapHolder useImage;
   private static Sprite xuanyunSprite;
   private static BitmapHolder xuanyunImage;
   private static Sprite duSprite;
   private static BitmapHolder duImage;
   private static Sprite jingzhiSprite;
   private static BitmapHolder jingzhiImage;
   private static Sprite zhanliSprite;
   private static BitmapHolder zhanliImage;
   private static Sprite missUpSprite;
   private static BitmapHolder missUpImage;
   private static Sprite bufanSprite;
   private static BitmapHolder bufanImage;
   private static Sprite baoqiSprite;
   private static BitmapHolder baoqiImage;
   private static Sprite spxSk6Sprite;
   private static BitmapHolder spxSk6Image;
   private static Sprite jiangdiSprite;
   private static BitmapHolder jiangdiImage;
   private static Sprite bufanEffectSprite;
   private static BitmapHolder bufanEffectImage;
   /**
    * Marker, HP bar and level bitmaps, loaded once for all actors by initialize and
    * loadNpcSprites.
    */
   private static Bitmap npcWaitBitmap;
   private static Bitmap diBitmap;
   private static Bitmap woBitmap;
   private static Bitmap lvBitmap;
   private static Bitmap tiaoBackBitmap;
   private static Bitmap tiaoBitmap;
   private static Sprite sk0Sprite;
   private static BitmapHolder sk0Image;
   private static Sprite sk1Sprite;
   private static BitmapHolder sk1Image;
   private static Sprite sk2Sprite;
   private static BitmapHolder sk2Image;
   /**
    * The status icon drawEffects is showing, 0..5 in the order power, dodge, boost, abnormal,
    * extra boost, reduce.
    */
   private int effectIndex = 0;
   /**
    * Display names drawn by drawNameBar, indexed by startX. This table and npcSpriteIndex both
    * hold 59 entries, so valid ids run from 0 to 58.
    */
   public static final String[] npcNames = new String[]{"刘邦", "韩信", "彭越", "樊哙", "周勃",
           "吕泽", "夏侯婴", "郦商", "灌婴", "周昌", "纪信", "曹参", "张良", "陈平", "萧何",
           "郦食其", "陆贾", "陈婴", "项羽", "龙且", "曹咎", "季布", "项庄", "共敖", "钟离昧",
           "黥布", "田安", "虞子期", "项声", "范增", "武涉", "周殷", "项伯", "刀盾兵", "骑兵",
           "长弓兵", "长戟兵", "弩兵", "弓骑兵", "谋士", "智囊", "山贼首领", "恶贼首领", "沛县县令",
           "县令谋士", "雍齿", "陈留县令", "梅鋗", "章邯", "司马欣", "虞姬", "粮车", "犯人", "刽子手",
           "粮官", "董翳", "楚国大将", "粮车", "项羽"};
   /**
    * Maps startX to the body sprite set n_<index> that initialize loads. Several ids share a set;
    * ids 4 and 5 both use set 6, for example. Id 0 uses LoadingScreen.sprite instead.
    */
   public static final int[] npcSpriteIndex = new int[]{20, 17, 2, 1, 6, 6, 7, 7, 8, 8, 15, 25, 12, 11, 13, 9, 9, 9, 21, 18, 19, 3, 3, 3, 5, 4, 6, 7, 8, 14, 11, 11, 9, 0, 19, 7, 6, 8, 15, 11, 9, 0, 6, 10, 11, 4, 10, 7, 18, 3, 8, 22, 23, 24, 10, 4, 15, 22, 21};

   /**
    * The switch has only a default branch, so every actor gets a fresh CharacterStats here.
    * initialize fills it in later.
    */
   public NpcActor() {
      switch(this.startX) {
         default:
            this.stats = new CharacterStats();
      }
   }

   /**
    * For each effect, loads the sheet and definition into the static cache if they are still null,
    * then gives this actor its own Sprite copy. Later actors reuse the cached sheets and only make
    * copies.
    */
   private void loadNpcSprites() {
      if (aida0Image == null) {
         aida0Image = new BitmapHolder("/npc/aida_0.png");
      }

      if (aida0Sprite == null) {
         aida0Sprite = new Sprite("/npc/aida_0.sprite", aida0Image);
      }

      if (aidaAnim == null) {
         aidaAnim = new Sprite(aida0Sprite);
      }

      if (useImage == null) {
         useImage = new BitmapHolder("/npc/use.png");
      }

      if (useSprite == null) {
         useSprite = new Sprite("/npc/use.sprite", useImage);
      }

      if (useAnim == null) {
         useAnim = new Sprite(useSprite);
      }

      if (xuanyunImage == null) {
         xuanyunImage = new BitmapHolder("/npc/xuanyun.png");
      }

      if (xuanyunSprite == null) {
         xuanyunSprite = new Sprite("/npc/xuanyun.sprite", xuanyunImage);
      }

      if (xuanyunAnim == null) {
         xuanyunAnim = new Sprite(xuanyunSprite);
      }

      if (duImage == null) {
         duImage = new BitmapHolder("/npc/du.png");
      }

      if (duSprite == null) {
         duSprite = new Sprite("/npc/du.sprite", duImage);
      }

      if (duAnim == null) {
         duAnim = new Sprite(duSprite);
      }

      if (jingzhiImage == null) {
         jingzhiImage = new BitmapHolder("/npc/jingzhi.png");
      }

      if (jingzhiSprite == null) {
         jingzhiSprite = new Sprite("/npc/jingzhi.sprite", jingzhiImage);
      }

      if (jingzhiAnim == null) {
         jingzhiAnim = new Sprite(jingzhiSprite);
      }

      if (zhanliImage == null) {
         zhanliImage = new BitmapHolder("/npc/zhanli.png");
      }

      if (zhanliSprite == null) {
         zhanliSprite = new Sprite("/npc/zhanli.sprite", zhanliImage);
      }

      if (zhanliAnim == null) {
         zhanliAnim = new Sprite(zhanliSprite);
      }

      if (missUpImage == null) {
         missUpImage = new BitmapHolder("/npc/miss_up.png");
      }

      if (missUpSprite == null) {
         missUpSprite = new Sprite("/npc/miss_up.sprite", missUpImage);
      }

      if (missUpAnim == null) {
         missUpAnim = new Sprite(missUpSprite);
      }

      if (bufanImage == null) {
         bufanImage = new BitmapHolder("/npc/bufan.png");
      }

      if (bufanSprite == null) {
         bufanSprite = new Sprite("/npc/bufan.sprite", bufanImage);
      }

      if (bufanAnim == null) {
         bufanAnim = new Sprite(bufanSprite);
      }

      // Loads the same bufan files as bufanAnim, but into separate holders and sprites, so the
      // extra-boost icon animates apart from the boost icon.
      if (bufanEffectImage == null) {
         bufanEffectImage = new BitmapHolder("/npc/bufan.png");
      }

      if (bufanEffectSprite == null) {
         bufanEffectSprite = new Sprite("/npc/bufan.sprite", bufanEffectImage);
      }

      if (bufanEffectAnim == null) {
         bufanEffectAnim = new Sprite(bufanEffectSprite);
      }

      if (jiangdiImage == null) {
         jiangdiImage = new BitmapHolder("/npc/jiangdi.png");
      }

      if (jiangdiSprite == null) {
         jiangdiSprite = new Sprite("/npc/jiangdi.sprite", jiangdiImage);
      }

      if (jiangdiAnim == null) {
         jiangdiAnim = new Sprite(jiangdiSprite);
      }

      if (baoqiImage == null) {
         baoqiImage = new BitmapHolder("/npc/baoqi.png");
      }

      if (baoqiSprite == null) {
         baoqiSprite = new Sprite("/npc/baoqi.sprite", baoqiImage);
      }

      if (baoqiAnim == null) {
         baoqiAnim = new Sprite(baoqiSprite);
      }

      if (spxSk6Image == null) {
         spxSk6Image = new BitmapHolder("/sk/spx_sk_6.png");
      }

      if (spxSk6Sprite == null) {
         spxSk6Sprite = new Sprite("/sk/spx_sk_6.sprite", spxSk6Image);
      }

      if (spxSk6Anim == null) {
         spxSk6Anim = new Sprite(spxSk6Sprite);
      }

      // The two HP bar bitmaps load as a pair, guarded by tiaoBackBitmap alone; drawNameBar needs
      // both.
      if (tiaoBackBitmap == null) {
         tiaoBackBitmap = BitmapLoader.loadAssetBitmap("ui/tiao_K_2.png");
         tiaoBitmap = BitmapLoader.loadAssetBitmap("ui/tiao_2.png");
      }

   }

   /**
    * Zeroes the six status timers that countActiveEffects counts. countdownTurns and abnormalType
    * are left as they are.
    */
   private void resetStats() {
      this.stats.powerTurns = 0;
      this.stats.dodgeTurns = 0;
      this.stats.boostTurns = 0;
      this.stats.abnormalTurns = 0;
      this.stats.extraBoostTurns = 0;
      this.stats.reduceTurns = 0;
   }

   /**
    * Runs from startCast, so the first damaging hit on actor 43 on map 0, or on actor 48 on map 5,
    * starts that map's script. taskTriggered keeps each to once until initialize runs again.
    */
   private void triggerMapTask() {
      switch(RoleConfig.mapId) {
         case 0:
            if (this.startX == 43 && this.taskTriggered == 0) {
               this.taskTriggered = 1;
               GameScene.instance.world.scriptRunner.selectScript(1);
            }
            break;
         case 5:
            if (this.startX == 48 && this.taskTriggered == 0) {
               this.taskTriggered = 1;
               GameScene.instance.world.scriptRunner.selectScript(3);
            }
      }

   }

   /**
    * Runs when a defeat animation ends (states 14 and 16) and starts a map script for certain
    * defeated actors. Maps 9 and 10 use taskTriggered to run only once. The map 1 and map 5
    * branches have no such guard.
    */
   private void checkTaskProgress() {
      switch(RoleConfig.mapId) {
         case 1:
            if (this.startX == 54) {
               GameScene.instance.world.scriptRunner.selectScript(2);
            }
            break;
         case 5:
            if (this.startX == 49) {
               GameScene.instance.world.scriptRunner.selectScript(1);
            }
            break;
         case 6:
            // Map 6 waits until both actor 31 and actor 21 are defeated. startDefeat sets pressed,
            // so the count reaches 2 only after both. MapScriptController.initialized then keeps
            // script 3 from running again.
            if (!MapScriptController.initialized) {
               int count = 0;

               // Every entry of npcs is read; empty slots are skipped.
               for(int i = 0; i < GameScene.instance.world.entityManager.npcs.length; ++i) {
                  if (GameScene.instance.world.entityManager.npcs[i] != null && GameScene.instance.world.entityManager.npcs[i].pressed && (GameScene.instance.world.entityManager.npcs[i].startX == 31 || GameScene.instance.world.entityManager.npcs[i].startX == 21)) {
                     ++count;
                  }
               }

               if (count == 2) {
                  MapScriptController.initialized = true;
                  GameScene.instance.world.scriptRunner.selectScript(3);
               }
            }
            break;
         case 9:
            // On map 9, actor 50 and actor 18 each select their own script once. Actor 18's flag
            // may already be set by its scripted survival in takeDamage.
            if (this.startX == 50 && this.taskTriggered == 0) {
               this.taskTriggered = 1;
               GameScene.instance.world.scriptRunner.selectScript(2);
            } else if (this.startX == 18 && this.taskTriggered == 0) {
               this.taskTriggered = 1;
               GameScene.instance.world.scriptRunner.selectScript(3);
            }
            break;
         case 10:
            if (this.startX == 58 && this.taskTriggered == 0) {
               this.taskTriggered = 1;
               GameScene.instance.world.scriptRunner.selectScript(1);
            }
      }

   }

   /**
    * Counts the status timers above zero, which is how many icons drawEffects cycles through.
    * countdownTurns is not counted, so it never gets an icon.
    */
   private int countActiveEffects() {
      int count = 0;
      if (this.stats.powerTurns > 0) {
         ++count;
      }

      if (this.stats.dodgeTurns > 0) {
         ++count;
      }

      if (this.stats.boostTurns > 0) {
         ++count;
      }

      if (this.stats.abnormalTurns > 0) {
         ++count;
      }

      if (this.stats.extraBoostTurns > 0) {
         ++count;
      }

      if (this.stats.reduceTurns > 0) {
         ++count;
      }

      return count;
   }

   /**
    * Advances every status by one turn and never goes below zero; reset calls it at the start of
    * each turn. startBuff stores its turns as abnormal type 1, so when a type-1 status reaches 0
    * the buff overlay is turned off as well.
    */
   private void tickEffects() {
      if (this.stats.powerTurns > 0) {
         --this.stats.powerTurns;
      }

      if (this.stats.dodgeTurns > 0) {
         --this.stats.dodgeTurns;
      }

      if (this.stats.boostTurns > 0) {
         --this.stats.boostTurns;
      }

      if (this.stats.abnormalTurns > 0) {
         --this.stats.abnormalTurns;
         if (this.stats.abnormalTurns == 0) {
            switch(this.stats.abnormalType) {
               case 1:
                  if (this.buffed) {
                     this.buffed = false;
                  }
               default:
            }
         }
      }

      if (this.stats.extraBoostTurns > 0) {
         --this.stats.extraBoostTurns;
      }

      if (this.stats.reduceTurns > 0) {
         --this.stats.reduceTurns;
      }

      if (this.stats.countdownTurns > 0) {
         --this.stats.countdownTurns;
      }

   }

   /**
    * Used only by onSelect, to decide whether skillAnim plays with an attack or counter. The ids
    * listed here attack without that overlay.
    */
   private boolean canMove() {
      switch(this.startX) {
         case 6:
         case 7:
         case 8:
         case 9:
         case 10:
         case 11:
         case 27:
         case 28:
         case 35:
         case 37:
         case 38:
         case 47:
         case 49:
         case 50:
         case 51:
         case 52:
         case 57:
            return false;
         default:
            return true;
      }
   }

   /**
    * Turns the held direction into a state, but only while idle or walking (0..7), so key input
    * never breaks into an action. With no direction (-1) the idle state matches scale. Otherwise
    * the walk state is 4 plus the direction, so direction 2 gives state 6.
    */
   private void updateFacing() {
      if (this.actionState <= 7) {
         switch(this.offsets[0]) {
            case -1:
               switch(this.scale) {
                  case 0:
                     this.onSelect((byte)0);
                     break;
                  case 1:
                     this.onSelect((byte)1);
                     break;
                  case 2:
                     this.onSelect((byte)2);
                     break;
                  case 3:
                     this.onSelect((byte)3);
               }
               break;
            case 0:
               this.onSelect((byte)4);
               break;
            case 1:
               this.onSelect((byte)5);
               break;
            case 2:
               this.onSelect((byte)6);
               break;
            case 3:
               this.onSelect((byte)7);
         }
      }

   }

   /**
    * Idle states hold frame 0 once the turn is over, so finished actors stand still. All other
    * states keep animating.
    */
   private void updateAnimation() {
      switch(this.actionState) {
         case 0:
         case 1:
         case 2:
         case 3:
            if (!this.turnOver) {
               this.mainAnim.update();
               break;
            }

            this.mainAnim.setFrame(0);
            break;
         default:
            this.mainAnim.update();
      }

   }

   /**
    * Called once per drawn frame while the actor is enabled. Each branch checks the body animation
    * frame or a timer and moves on to the next state, so callers only start an action and then
    * poll flags such as isAttacking.
    */
   private void updateActionState() {
      switch(this.actionState) {
         case 8:
         case 9:
         case 10:
         case 11:
            // Frame 4 of the attack is the moment of impact. Actor 11 does not resolve the hit
            // here; it passes its attack value to the overlay's spawn and plays sound 12.
            if (this.mainAnim.getFrameIndex() == 4 && this.target != null) {
               switch(this.startX) {
                  case 11:
                     GameScene.instance.world.entityManager.overlay.spawn(this, this.target, this.getTileY(), this.getTileX(), 0, 0, 20, this.stats.getFinalAttack(), 1, -1);
                     SoundManager.playSound(12);
                     break;
                  default:
                     // the target turns to face the attacker
                     switch(this.scale) {
                        case 0:
                           this.target.scale = 1;
                           break;
                        case 1:
                           this.target.scale = 0;
                           break;
                        case 2:
                           this.target.scale = 3;
                           break;
                        case 3:
                           this.target.scale = 2;
                     }

                     // When randomBelow(100) comes out below the target's getFinalHit, the target
                     // only shakes and takes no damage; a value of 30 gives that outcome 30 times
                     // in 100. It then counters after the shake if canReachUnit allows.
                     if (GameUtils.randomBelow(100) < this.target.stats.getFinalHit()) {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                        this.target.startShake();
                        if (GameUtils.randomBelow(100) < 100 && NpcManager.mapController.canReachUnit(this.target, this)) {
                           this.target.counterAttack = true;
                           this.target.setTarget(this);
                        }
                        break;
                     }

                     // On a hit, the target plays its hit state and takes the attack as a negative
                     // change. A target that survives counters with a chance of getFinalSpeed in
                     // 100, provided canReachUnit allows.
                     this.target.startCast();
                     this.target.takeDamage(-this.stats.getFinalAttack());
                     if (this.target.stats.getHp() > 0) {
                        if (GameUtils.randomBelow(100) < this.target.stats.getFinalSpeed() && NpcManager.mapController.canReachUnit(this.target, this)) {
                           this.target.counterAttack = true;
                           this.target.setTarget(this);
                        }
                        break;
                     }

                     // Only side -1 earns experience for a kill. The amount is the target's
                     // expCap, doubled when hasDoubleExpTool, then adjusted by applyLevelGap against the
                     // target's level. Example: expCap 50 with hasDoubleExpTool passes 100 before the
                     // adjustment.
                     if (this.getSide() == -1) {
                        int prevLv = this.stats.level;
                        int gained = this.stats.applyLevelGap(this.target.getExpReward() * (this.stats.hasDoubleExpTool() ? 2 : 1), this.target.stats.level);
                        this.stats.gainExp(gained);
                        if (this.stats.level > prevLv) {
                           Screen.addHitEffect(3, this.left + 40, this.top - 20);
                           this.startFreeze();
                        }
                     }
               }
            }

            // On the last frame the attacker returns to the idle state for its facing (scale + 0)
            // and clears attacking.
            if (this.mainAnim.getFrameIndex() == this.mainAnim.getFrameCount() - 1) {
               this.onSelect((byte)(this.scale + 0));
               this.attacking = false;
            }
            break;
         case 12:
         case 13:
            // The hit state ends in the defeat sequence if the hit was lethal, and otherwise in
            // idle.
            if (this.mainAnim.getFrameIndex() == this.mainAnim.getFrameCount() - 1) {
               if (this.stats.isDead()) {
                  this.startDefeat();
                  this.casting = false;
               } else {
                  this.onSelect((byte)(this.scale + 0));
                  this.casting = false;
               }
            }
            break;
         case 14:
         case 16:
            // After the defeat animation, startAfterAttack begins the blinking fade-out (15 or
            // 17), and the map scripts tied to this death are checked.
            if (this.mainAnim.getFrameIndex() == this.mainAnim.getFrameCount() - 1) {
               this.startAfterAttack();
               this.checkTaskProgress();
            }
            break;
         case 15:
         case 17:
            // blink while fading out
            if (this.countdown % 3 == 0) {
               this.visibleFrame = !this.visibleFrame;
            }

            // The post-decrement test lets the value run down to -1. From 50, the test fails for
            // 51 frames and passes on the 52nd. Once enabled is false, draw stops calling this
            // method, so finishTurn runs only once.
            if (this.countdown-- < 0) {
               this.enabled = false;
               this.finishTurn();
            }
            break;
         case 18:
            // State 18 is entered through giveItem. The actor holds it until the target's use
            // animation (healing) ends, so target must not be null.
            if (!this.target.healing) {
               this.givingItem = false;
               this.onSelect((byte)(this.scale + 0));
            }
            break;
         case 19:
         case 20:
         case 21:
         case 22:
            if (this.mainAnim.getFrameIndex() == this.mainAnim.getFrameCount() - 1) {
               // A retreatPending set by event 26 is cleared before startKnockback runs again, so
               // the knockback plays exactly twice. Trace: first end, flag true, so it knocks back
               // again; second end, flag false, so the actor goes idle.
               if (this.retreatPending) {
                  this.retreatPending = false;
                  if (this.eventId == 26) {
                     this.startKnockback(this.scale);
                  } else {
                     this.knockedBack = false;
                     this.onSelect((byte)(this.scale + 0));
                  }
               } else {
                  this.knockedBack = false;
                  this.onSelect((byte)(this.scale + 0));
               }
            }
            break;
         case 23:
            // Waits for baoqiAnim to clear actionLocked. Then it plays the knockback state scale +
            // 19 (scale 2 gives 21), redraws the range overlay and sets SceneTransition.hidden
            // back to false.
            if (!this.actionLocked) {
               this.onSelect((byte)(this.scale + 19));
               NpcManager.mapController.drawRangeOverlay();
               SceneTransition.hidden = false;
            }
            break;
         case 51:
         case 52:
         case 53:
         case 54:
            // Counter states resolve their hit like 8..11, but the target never counters back, so
            // one exchange cannot chain. A kill is checked straight after the damage.
            if (this.mainAnim.getFrameIndex() == 4 && this.target != null) {
               switch(this.startX) {
                  case 11:
                     GameScene.instance.world.entityManager.overlay.spawn(this, this.target, this.getTileY(), this.getTileX(), 0, 0, 20, this.stats.getFinalAttack(), 1, -1);
                     SoundManager.playSound(12);
                     break;
                  default:
                     if (GameUtils.randomBelow(100) < this.target.stats.getFinalHit()) {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                        this.target.startShake();
                     } else {
                        this.target.startCast();
                        this.target.takeDamage(-this.stats.getFinalAttack());
                        if (this.target.stats.getHp() <= 0 && this.getSide() == -1) {
                           int prevLv = this.stats.level;
                           int gained = this.stats.applyLevelGap((this.stats.hasDoubleExpTool() ? 2 : 1) * this.target.getExpReward(), this.target.stats.level);
                           this.stats.gainExp(gained);
                           if (this.stats.level > prevLv) {
                              Screen.addHitEffect(3, this.left + 40, this.top - 20);
                              this.startFreeze();
                           }
                        }
                     }
               }
            }

            if (this.mainAnim.getFrameIndex() == this.mainAnim.getFrameCount() - 1) {
               this.onSelect((byte)(this.scale + 0));
               this.attacking = false;
               // isType4 actors heal 30% of max HP after a counter when the bag holds item 0,
               // which is used up.
               // Integer math rounds down, so a max of 999 heals 299.
               if (this.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()) {
                  // Runs once, on the last frame of the counter, so one counter uses at most one
                  // item 0.
                  int healAmount = this.stats.getMaxHp() * 30 / 100;
                  this.stats.changeHp(healAmount);
                  Screen.addDamageNumber(1, healAmount, this.left + 40, this.top);
                  GameCore.instance.inventory.removeMaterial(0, 1);
               }
            }
            break;
         case 61:
            // A stun holds for the 20 frames set by startStun, then clears the hit flags and
            // releases SceneTransition.hidden.
            if (this.stunTimer > 0) {
               --this.stunTimer;
            } else {
               this.attacking = false;
               this.knockedBack = false;
               this.givingItem = false;
               this.retreatPending = false;
               SceneTransition.hidden = false;
               this.onSelect((byte)(this.scale + 0));
            }
            break;
         case 62:
            // The freeze lasts 30 frames and then also waits for baoqiAnim to clear actionLocked
            // before releasing the scene and returning to idle.
            if (this.freezeTimer > 0) {
               --this.freezeTimer;
            } else if (!this.actionLocked) {
               this.attacking = false;
               this.knockedBack = false;
               this.givingItem = false;
               this.retreatPending = false;
               SceneTransition.hidden = false;
               this.onSelect((byte)(this.scale + 0));
            }
      }

   }

   /**
    * Scripted steps: states 100..103 move one step up, down, left or right on each update call
    * without changing scale.
    */
   private void stepByState() {
      switch(this.actionState) {
         case 100:
            this.move(0, -this.width);
            break;
         case 101:
            this.move(0, this.width);
            break;
         case 102:
            this.move(-this.width, 0);
            break;
         case 103:
            this.move(this.width, 0);
      }

   }

   /**
    * Steps width pixels toward path[pathIndex], whose row and column times 80 give its pixel
    * position. It closes the x gap before the y gap. On reaching a tile it advances pathIndex, and
    * at the last tile it stops following and shows the idle state for its facing. With width 8,
    * one tile takes 10 calls.
    */
   private void followPath() {
      if (this.left == this.path[this.pathIndex][1] * 80 && this.top == this.path[this.pathIndex][0] * 80) {
         ++this.pathIndex;
         if (this.pathIndex == this.pathLength) {
            this.followingPath = false;
         }

         // When pathIndex has just reached pathLength, the actor is on the last tile, so this
         // branch is taken and the lines below never read path[pathLength].
         if (this.left == this.path[this.path.length - 1][1] * 80 && this.top == this.path[this.path.length - 1][0] * 80) {
            switch(this.scale) {
               case 0:
                  this.onSelect((byte)0);
                  break;
               case 1:
                  this.onSelect((byte)1);
                  break;
               case 2:
                  this.onSelect((byte)2);
                  break;
               case 3:
                  this.onSelect((byte)3);
            }
         } else if (this.left < this.path[this.pathIndex][1] * 80) {
            this.move(this.width, 0);
            this.scale = 3;
            this.onSelect((byte)7);
         } else if (this.left > this.path[this.pathIndex][1] * 80) {
            this.move(-this.width, 0);
            this.scale = 2;
            this.onSelect((byte)6);
         } else if (this.top < this.path[this.pathIndex][0] * 80) {
            this.move(0, this.width);
            this.scale = 1;
            this.onSelect((byte)5);
         } else if (this.top > this.path[this.pathIndex][0] * 80) {
            this.move(0, -this.width);
            this.scale = 0;
            this.onSelect((byte)4);
         }
      } else if (this.left < this.path[this.pathIndex][1] * 80) {
         this.move(this.width, 0);
         this.scale = 3;
         this.onSelect((byte)7);
      } else if (this.left > this.path[this.pathIndex][1] * 80) {
         this.move(-this.width, 0);
         this.scale = 2;
         this.onSelect((byte)6);
      } else if (this.top < this.path[this.pathIndex][0] * 80) {
         this.move(0, this.width);
         this.scale = 1;
         this.onSelect((byte)5);
      } else if (this.top > this.path[this.pathIndex][0] * 80) {
         this.move(0, -this.width);
         this.scale = 0;
         this.onSelect((byte)4);
      }

   }

   /**
    * Every position change goes through here, so footsteps follow GameOptions.frameCount: a sound
    * plays on each frame whose count is a multiple of 10. It is sound 23 for the ids listed and 22
    * for the rest.
    */
   private void move(int dx, int dy) {
      this.left += dx;
      this.top += dy;
      // footstep sound every 10 frames
      if (GameOptions.frameCount % 10 == 0) {
         switch(this.startX) {
            case 0:
            case 1:
            case 10:
            case 11:
            case 18:
            case 19:
            case 20:
            case 34:
            case 38:
            case 48:
            case 56:
               SoundManager.playSound(23);
               break;
            default:
               SoundManager.playSound(22);
         }
      }

   }

   /**
    * With x as the center, draws the HP bar filled by hp over max, the hp/max digits, the name
    * from npcNames, and the level icon and level digits at the bar's right end.
    */
   private void drawNameBar(Canvas g, Paint p, int x, int y) {
      GameUtils.drawProgressBitmap(g, tiaoBackBitmap, tiaoBitmap, this.stats.getHp(), this.stats.getMaxHp(), x - tiaoBackBitmap.getWidth() / 2, y);
      GameUtils.drawNumberPair(g, Screen.smallDigitSet, Screen.smallDigitSet[10], this.stats.getHp(), this.stats.getMaxHp(), x - 2, y + 2);
      Screen.drawOutlinedText(g, p, npcNames[this.startX], 13, -1, -16777216, x - tiaoBackBitmap.getWidth() / 2, y);
      g.drawBitmap(lvBitmap, tiaoBackBitmap.getWidth() / 2 + x - Screen.smallDigitSet[0].getWidth() * 3 - lvBitmap.getWidth(), y - lvBitmap.getHeight(), p);
      GameUtils.drawNumber(g, Screen.blueDigits, this.stats.level, tiaoBackBitmap.getWidth() / 2 + x - Screen.smallDigitSet[0].getWidth(), y - Screen.smallDigitSet[0].getHeight() - 2, false);
   }

   /**
    * Each case draws its icon only while its timer is positive. When the timer has run out,
    * nextActiveEffect picks the next live status on the same frame instead.
    */
   private void drawEffects(Canvas g, int x, int y) {
      this.drawCanvas = new RenderContext(g, g.getWidth(), g.getHeight());
      // cycles through the active effect icons, one at a time
      if (this.countActiveEffects() != 0) {
         switch(this.effectIndex) {
            case 0:
               if (this.stats.powerTurns > 0) {
                  this.zhanliAnim.draw(this.drawCanvas, x + 0, y);
                  this.zhanliAnim.update();
                  // The icon advances every 50 values of GameOptions.frameCount. An expired effect is
                  // skipped at once, so no icon is drawn that frame.
                  if (GameOptions.frameCount % 50 == 0) {
                     this.effectIndex = this.nextActiveEffect(this.effectIndex);
                  }
               } else {
                  this.effectIndex = this.nextActiveEffect(this.effectIndex);
               }
               break;
            case 1:
               if (this.stats.dodgeTurns > 0) {
                  this.missUpAnim.draw(this.drawCanvas, x + 0, y);
                  this.missUpAnim.update();
                  if (GameOptions.frameCount % 50 == 0) {
                     this.effectIndex = this.nextActiveEffect(this.effectIndex);
                  }
               } else {
                  this.effectIndex = this.nextActiveEffect(this.effectIndex);
               }
               break;
            case 2:
               if (this.stats.boostTurns > 0) {
                  this.bufanAnim.draw(this.drawCanvas, x + 0, y);
                  this.bufanAnim.update();
                  if (GameOptions.frameCount % 50 == 0) {
                     this.effectIndex = this.nextActiveEffect(this.effectIndex);
                  }
               } else {
                  this.effectIndex = this.nextActiveEffect(this.effectIndex);
               }
               break;
            case 3:
               if (this.stats.abnormalTurns > 0) {
                  // Abnormal types 0, 1 and 2 use du, jingzhi and xuanyun. Any other type draws
                  // nothing here but still takes its turn in the rotation.
                  switch(this.stats.abnormalType) {
                     case 0:
                        this.duAnim.draw(this.drawCanvas, x + 0, y);
                        this.duAnim.update();
                        break;
                     case 1:
                        this.jingzhiAnim.draw(this.drawCanvas, x + 0, y);
                        this.jingzhiAnim.update();
                        break;
                     case 2:
                        this.xuanyunAnim.draw(this.drawCanvas, x + 0, y);
                        this.xuanyunAnim.update();
                  }

                  if (GameOptions.frameCount % 50 == 0) {
                     this.effectIndex = this.nextActiveEffect(this.effectIndex);
                  }
               } else {
                  this.effectIndex = this.nextActiveEffect(this.effectIndex);
               }
               break;
            case 4:
               if (this.stats.extraBoostTurns > 0) {
                  this.bufanEffectAnim.draw(this.drawCanvas, x + 0, y);
                  this.bufanEffectAnim.update();
                  if (GameOptions.frameCount % 50 == 0) {
                     this.effectIndex = this.nextActiveEffect(this.effectIndex);
                  }
               } else {
                  this.effectIndex = this.nextActiveEffect(this.effectIndex);
               }
               break;
            case 5:
               if (this.stats.reduceTurns > 0) {
                  this.jiangdiAnim.draw(this.drawCanvas, x + 0, y);
                  this.jiangdiAnim.update();
                  if (GameOptions.frameCount % 50 == 0) {
                     this.effectIndex = this.nextActiveEffect(this.effectIndex);
                  }
               } else {
                  this.effectIndex = this.nextActiveEffect(this.effectIndex);
               }
         }

      }
   }

   /**
    * Draws MapController's shared sprite above the actor only while the bar is visible, facing is
    * set, no script is running and GameScene.mode is not 2.
    */
   private void drawOverlay(Canvas g, int x, int y) {
      this.drawCanvas = new RenderContext(g, g.getWidth(), g.getHeight());
      if (this.barVisible && this.facing != -1 && !ScriptRunner.isRunning() && GameScene.mode != 2) {
         MapController.sharedSprite.draw(this.drawCanvas, x, y);
         MapController.sharedSprite.update();
      }

   }

   /**
    * Both lookups pass straight through to RoleConfig by actor id; initialize uses them to fill
    * stats.
    */
   public static int[] getStatTable(int role) {
      return RoleConfig.statsOf(role);
   }

   public static byte[] getTypeBytes(int role) {
      return RoleConfig.skillsOf(role);
   }

   /**
    * Picks one of five shared skill sheets by actor id, loading it once for all actors, and gives
    * this actor its own copy. Ids not listed use sk_0. skillAnim is assigned only while it is
    * null, so a second call keeps the first choice.
    */
   private void loadSkillSprite(int role) {
      switch(role) {
         case 0:
         case 1:
         case 19:
         case 20:
         case 34:
         case 48:
            if (sk3Image == null) {
               sk3Image = new BitmapHolder("/npc/sk_3.png");
            }

            if (sk3Sprite == null) {
               sk3Sprite = new Sprite("/npc/sk_3.sprite", sk3Image);
            }

            if (this.skillAnim == null) {
               this.skillAnim = new Sprite(sk3Sprite);
            }
            break;
         case 2:
         case 3:
         case 21:
         case 22:
         case 23:
         case 33:
         case 41:
            if (sk0Image == null) {
               sk0Image = new BitmapHolder("/npc/sk_0.png");
            }

            if (sk0Sprite == null) {
               sk0Sprite = new Sprite("/npc/sk_0.sprite", sk0Image);
            }

            if (this.skillAnim == null) {
               this.skillAnim = new Sprite(sk0Sprite);
            }
            break;
         case 4:
         case 5:
         case 24:
         case 25:
         case 26:
         case 36:
         case 42:
         case 45:
            if (sk1Image == null) {
               sk1Image = new BitmapHolder("/npc/sk_1.png");
            }

            if (sk1Sprite == null) {
               sk1Sprite = new Sprite("/npc/sk_1.sprite", sk1Image);
            }

            if (this.skillAnim == null) {
               this.skillAnim = new Sprite(sk1Sprite);
            }
            break;
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 29:
         case 30:
         case 31:
         case 32:
         case 39:
         case 40:
         case 43:
         case 44:
         case 46:
            if (sk2Image == null) {
               sk2Image = new BitmapHolder("/npc/sk_2.png");
            }

            if (sk2Sprite == null) {
               sk2Sprite = new Sprite("/npc/sk_2.sprite", sk2Image);
            }

            if (this.skillAnim == null) {
               this.skillAnim = new Sprite(sk2Sprite);
            }
            break;
         case 18:
            if (sk4Image == null) {
               sk4Image = new BitmapHolder("/npc/sk_4.png");
            }

            if (sk4Sprite == null) {
               sk4Sprite = new Sprite("/npc/sk_4.sprite", sk4Image);
            }

            if (this.skillAnim == null) {
               this.skillAnim = new Sprite(sk4Sprite);
            }
            break;
         default:
            if (sk0Image == null) {
               sk0Image = new BitmapHolder("/npc/sk_0.png");
            }

            if (sk0Sprite == null) {
               sk0Sprite = new Sprite("/npc/sk_0.sprite", sk0Image);
            }

            if (this.skillAnim == null) {
               this.skillAnim = new Sprite(sk0Sprite);
            }
      }

   }

   /**
    * Items 0 and 1 restore a fixed 900 and 2400 HP, and 2 and 3 a fixed 80 and 200 MP, regardless
    * of max values.
    */
   private void applyItem(int itemId) {
      // Runs on the actor receiving the item, through receiveItem. The HP and MP numbers are shown
      // before the change is applied.
      switch(itemId) {
         case 0:
            Screen.addDamageNumber(0, 900, this.left + 40, this.top + 40);
            this.stats.changeHp(900);
            break;
         case 1:
            Screen.addDamageNumber(0, 2400, this.left + 40, this.top + 40);
            this.stats.changeHp(2400);
            break;
         case 2:
            Screen.addDamageNumber(0, 80, this.left + 40, this.top + 40);
            this.stats.changeMp(80);
            break;
         case 3:
            Screen.addDamageNumber(0, 200, this.left + 40, this.top + 40);
            this.stats.changeMp(200);
            break;
         // Items 4..6 each cure only an abnormal status of a matching type that is still running,
         // by setting its turns to 0. Otherwise hit effect 0 is shown and nothing changes.
         case 4:
            if (this.stats.abnormalType == 0 && this.stats.abnormalTurns > 0) {
               this.setStatus(3, 0, 0);
            } else {
               Screen.addHitEffect(0, this.left + 40, this.top + 40);
            }
            break;
         case 5:
            if (this.stats.abnormalType == 1 && this.stats.abnormalTurns > 0) {
               this.setStatus(5, 0, 0);
            } else {
               Screen.addHitEffect(0, this.left + 40, this.top + 40);
            }
            break;
         case 6:
            if (this.stats.abnormalType == 2 && this.stats.abnormalTurns > 0) {
               this.setStatus(5, 0, 0);
            } else {
               Screen.addHitEffect(0, this.left + 40, this.top + 40);
            }
            break;
         // Item 7 grants 300 experience plus randomRange(-100, 100). A level up plays the same
         // effect and freeze as a kill.
         case 7:
            int prevLv = this.stats.level;
            this.stats.gainExp(GameUtils.randomRange(-100, 100) + 300);
            if (this.stats.level > prevLv) {
               Screen.addHitEffect(3, this.left + 40, this.top - 20);
               this.startFreeze();
            }
      }

   }

   /**
    * Returns the next index after currentEffect whose timer is live, wrapping from 5 to 0. With
    * only power and reduce active, 4 gives 5 and 5 wraps to 0. Because at least one timer is
    * positive, the recursion ends within a full cycle. When none are active it returns 0 at once.
    */
   private int nextActiveEffect(int currentEffect) {
      int nextIndex = 0;
      if (this.countActiveEffects() == 0) {
         return 0;
      } else {
         if (++currentEffect <= 5) {
            nextIndex = currentEffect;
         }

         switch(nextIndex) {
            case 0:
               if (this.stats.powerTurns > 0) {
                  return 0;
               }
               break;
            case 1:
               if (this.stats.dodgeTurns > 0) {
                  return 1;
               }
               break;
            case 2:
               if (this.stats.boostTurns > 0) {
                  return 2;
               }
               break;
            case 3:
               if (this.stats.abnormalTurns > 0) {
                  return 3;
               }
               break;
            case 4:
               if (this.stats.extraBoostTurns > 0) {
                  return 4;
               }
               break;
            case 5:
               if (this.stats.reduceTurns > 0) {
                  return 5;
               }
         }

         return this.nextActiveEffect(nextIndex);
      }
   }

   /**
    * Returns one row per skill id in stats.rawData: the id, then 1 if the level reaches
    * SkillConfig.getStat5 for that id, else 0. Level 5 against a requirement of 7 gives 0.
    */
   public byte[][] getSkillList() {
      byte[][] skills = new byte[this.stats.rawData.length][2];

      for(int i = 0; i < skills.length; ++i) {
         skills[i][0] = this.stats.rawData[i];
         if (this.stats.level >= SkillConfig.getStat5(this.stats.rawData[i])) {
            skills[i][1] = 1;
         } else {
            skills[i][1] = 0;
         }
      }

      return skills;
   }

   public boolean isFollowingPath() {
      return this.followingPath;
   }

   /**
    * Tiles are 80 pixels, so integer division gives the tile: left 170 is column 2.
    */
   public int getTileY() {
      return this.top / 80;
   }

   public int getTileX() {
      return this.left / 80;
   }

   public int getX() {
      return this.left;
   }

   public int getY() {
      return this.top;
   }

   public int getExpReward() {
      return this.stats.expCap;
   }

   /**
    * Must run before draw or update. It loads the body, skill and effect sprites, fills stats from
    * RoleConfig by startX, clears the status timers and held direction, and sets the starting
    * state from scale.
    */
   public void initialize() {
      this.pressed = false;
      this.barVisible = true;
      this.repeatDelay = 20;
      this.repeatRate = 20;
      // startY is reused to hold this id's sprite set number from npcSpriteIndex.
      this.startY = npcSpriteIndex[this.startX];
      this.taskTriggered = 0;

      try {
         // Actor 0 copies LoadingScreen.sprite, and other actors share NpcManager's cached sheet
         // for their set. If creation throws, only a message with the id is logged and mainAnim
         // stays null.
         if (this.mainAnim == null) {
            if (this.startX == 0) {
               this.mainAnim = new Sprite(LoadingScreen.sprite);
            } else {
               if (NpcManager.npcImages[this.startY] == null) {
                  NpcManager.npcImages[this.startY] = new BitmapHolder("/npc/n_" + this.startY + ".png");
               }

               if (NpcManager.sprites[this.startY] == null) {
                  NpcManager.sprites[this.startY] = new Sprite("/npc/n_" + this.startY + ".sprite", NpcManager.npcImages[this.startY]);
               }

               this.mainAnim = new Sprite(NpcManager.sprites[this.startY]);
            }
         }
      } catch (Exception e) {
         System.out.println("创建NPC id=" + this.startX + "出错,检查图与动编");
      }

      if (npcWaitBitmap == null) {
         npcWaitBitmap = BitmapLoader.loadAssetBitmap("npc/npc_wait.png");
      }

      if (diBitmap == null) {
         diBitmap = BitmapLoader.loadAssetBitmap("ui/di.png");
      }

      if (woBitmap == null) {
         woBitmap = BitmapLoader.loadAssetBitmap("ui/wo.png");
      }

      if (lvBitmap == null) {
         lvBitmap = BitmapLoader.loadAssetBitmap("ui/bm_lv.png");
      }

      this.loadSkillSprite(this.startX);
      this.loadNpcSprites();
      // width is the step in pixels per move. Since 8 divides the 80-pixel tile, walking lands
      // exactly on tile positions, which the equality checks in followPath need.
      this.width = 8;
      this.stats.rawData = getTypeBytes(this.startX);
      this.stats.loadStats(getStatTable(this.startX));
      this.resetFacing();
      this.resetStats();
      // Scale 0..3 starts in the matching idle state. Any other value is tried directly as a state
      // number, and scale is then set to 1, facing down.
      switch(this.scale) {
         case 0:
            this.onSelect((byte)0);
            break;
         case 1:
            this.onSelect((byte)1);
            break;
         case 2:
            this.onSelect((byte)2);
            break;
         case 3:
            this.onSelect((byte)3);
            break;
         default:
            this.onSelect((byte)this.scale);
            this.scale = 1;
      }

      // Actor 29 on map 4 has its stats marked capped.
      switch(this.startX) {
         case 29:
            if (RoleConfig.mapId == 4) {
               this.stats.capped = true;
            }
         default:
      }
   }

   @Override
   public void onSelect(byte state) {
      // actionState is stored before the switch, so the default branch reads the new state. Attack
      // and counter states share body actions 8..11 and restart skillAnim at action 0..3. States
      // 23, 61 and 62 share body action 18, and 100..103 reuse the walk actions 4..7.
      this.actionState = state;
      switch(state) {
         case 0:
            this.mainAnim.setAction(0);
            break;
         case 1:
            this.mainAnim.setAction(1);
            break;
         case 2:
            this.mainAnim.setAction(2);
            break;
         case 3:
            this.mainAnim.setAction(3);
            break;
         case 4:
            this.mainAnim.setAction(4);
            break;
         case 5:
            this.mainAnim.setAction(5);
            break;
         case 6:
            this.mainAnim.setAction(6);
            break;
         case 7:
            this.mainAnim.setAction(7);
            break;
         case 8:
         case 51:
            this.mainAnim.setAction(8);
            this.skillAnim.setAction(0);
            this.skillAnim.setFrame(0);
            this.skillShowing = this.canMove();
            break;
         case 9:
         case 52:
            this.mainAnim.setAction(9);
            this.skillAnim.setAction(1);
            this.skillAnim.setFrame(0);
            this.skillShowing = this.canMove();
            break;
         case 10:
         case 53:
            this.mainAnim.setAction(10);
            this.skillAnim.setAction(2);
            this.skillAnim.setFrame(0);
            this.skillShowing = this.canMove();
            break;
         case 11:
         case 54:
            this.mainAnim.setAction(11);
            this.skillAnim.setAction(3);
            this.skillAnim.setFrame(0);
            this.skillShowing = this.canMove();
            break;
         case 23:
            this.mainAnim.setAction(18);
            break;
         case 61:
            this.mainAnim.setAction(18);
            break;
         case 62:
            this.mainAnim.setAction(18);
            break;
         case 100:
            this.mainAnim.setAction(4);
            break;
         case 101:
            this.mainAnim.setAction(5);
            break;
         case 102:
            this.mainAnim.setAction(6);
            break;
         case 103:
            this.mainAnim.setAction(7);
            break;
         default:
            // Any other state uses its own number as the body action, so state 15 plays action 15.
            // A number the sprite lacks logs a message and falls back to state 0.
            if (this.actionState >= 0 && this.actionState < this.mainAnim.getActionCount()) {
               this.mainAnim.setAction(this.actionState);
            } else {
               System.out.println("当前角色没有动作编号为 " + (int)this.actionState + " 的动作");
               this.onSelect((byte)0);
            }
      }

   }

   @Override
   public void onPress(int keyCode) {
      // Keys set the held direction in offsets[0] (0 up, 1 down, 2 left, 3 right) and keep the
      // previous one in offsets[1]. The -5 and 45 codes only set visible. updateFacing then picks
      // the walk state, and update keeps moving the actor until resetFacing sets the direction
      // back to -1.
      switch(keyCode) {
         case -5:
         case 45:
            this.visible = true;
            break;
         case -4:
         case 46:
            this.offsets[1] = this.offsets[0];
            this.offsets[0] = 3;
            break;
         case -3:
         case 44:
            this.offsets[1] = this.offsets[0];
            this.offsets[0] = 2;
            break;
         case -2:
         case 48:
            this.offsets[1] = this.offsets[0];
            this.offsets[0] = 1;
            break;
         case -1:
         case 42:
            this.offsets[1] = this.offsets[0];
            this.offsets[0] = 0;
      }

      this.updateFacing();
   }

   /**
    * Sets a timer and its strength by id: 0 power, 1 dodge, 2 boost, 6 extra boost, 7 reduce and 8
    * countdown, which has no strength. Any other id becomes an abnormal status. A duration of 0
    * clears that status.
    */
   public void setStatus(int id, int duration, int param) {
      switch(id) {
         case 0:
            this.stats.powerTurns = duration;
            this.stats.powerValue = param;
            break;
         case 1:
            this.stats.dodgeTurns = duration;
            this.stats.dodgeValue = param;
            break;
         case 2:
            this.stats.boostTurns = duration;
            this.stats.boostValue = param;
            break;
         case 6:
            this.stats.extraBoostTurns = duration;
            this.stats.extraBoostValue = param;
            break;
         case 7:
            this.stats.reduceTurns = duration;
            this.stats.reduceValue = param;
            break;
         case 8:
            this.stats.countdownTurns = duration;
            break;
         default:
            // ids 3..5 select the abnormal status type 0..2
            this.stats.abnormalType = id - 3;
            this.stats.abnormalTurns = duration;
      }

   }

   /**
    * Renders the actor, then runs its per-frame logic, so a disabled actor neither draws nor
    * advances; only the selection sprite still plays. Positions add 40 to center on the 80-pixel
    * tile and 80 to reach its bottom edge.
    */
   public void draw(Canvas g, int x, int y) {
      Paint paint = new Paint();
      this.drawCanvas = new RenderContext(g, g.getWidth(), g.getHeight());
      if (this.enabled) {
         if (this.visibleFrame) {
            this.mainAnim.draw(this.drawCanvas, this.left + 40 + x + this.offsetX, this.top + 80 - 8 + y + this.offsetY);
         }

         // baoqiAnim plays while actionLocked is set, and its last frame clears the lock, which
         // lets states 23 and 62 continue.
         if (this.actionLocked) {
            this.baoqiAnim.draw(this.drawCanvas, this.left + 40 + x, this.top + 80 + y);
            if (this.baoqiAnim.getFrameIndex() == this.baoqiAnim.getFrameCount() - 1) {
               this.actionLocked = false;
            }

            this.baoqiAnim.update();
         }

         // The offset moves 2 pixels a frame until it passes 6, so 0, -2, -4, -6 and then -8 end
         // the push after four frames; easing back takes eight more. A pending counter starts as
         // soon as the push ends.
         if (this.shaking) {
            switch(this.shakeDirection) {
               case 0:
                  this.offsetY -= 2;
                  if (this.offsetY < -6) {
                     this.shaking = false;
                  }
                  break;
               case 1:
                  this.offsetY += 2;
                  if (this.offsetY > 6) {
                     this.shaking = false;
                  }
                  break;
               case 2:
                  this.offsetX -= 2;
                  if (this.offsetX < -6) {
                     this.shaking = false;
                  }
                  break;
               case 3:
                  this.offsetX += 2;
                  if (this.offsetX > 6) {
                     this.shaking = false;
                  }
            }

            if (!this.shaking && this.counterAttack) {
               this.strikeTarget();
               this.counterAttack = false;
            }
         } else {
            // ease the offset back to zero
            switch(this.shakeDirection) {
               case 0:
                  if (this.offsetY < 0) {
                     ++this.offsetY;
                  }
                  break;
               case 1:
                  if (this.offsetY > 0) {
                     --this.offsetY;
                  }
                  break;
               case 2:
                  if (this.offsetX < 0) {
                     ++this.offsetX;
                  }
                  break;
               case 3:
                  if (this.offsetX > 0) {
                     --this.offsetX;
                  }
            }
         }

         if (this.buffed) {
            this.spxSk6Anim.draw(this.drawCanvas, this.left + 40 + x, this.top + 80 - 8 + y);
         }

         if (this.skillShowing) {
            this.skillAnim.draw(this.drawCanvas, this.left + 40 + x, this.top + 80 + y);
            if (this.skillAnim.getFrameIndex() >= this.skillAnim.getFrameCount() - 1) {
               this.skillShowing = false;
            }

            this.skillAnim.update();
         }

         // aidaAnim is the hit effect started by startCast. When it ends, a pending counter fires;
         // if none is pending, an isType4 actor heals once from item 0, as at the end of states
         // 51..54.
         if (this.effectPlaying) {
            this.aidaAnim.draw(this.drawCanvas, this.left + 40 + x, this.top + 80 + y - 20);
            if (this.aidaAnim.getFrameIndex() == this.aidaAnim.getFrameCount() - 1) {
               this.effectPlaying = false;
               if (this.counterAttack) {
                  this.strikeTarget();
                  this.counterAttack = false;
               } else if (this.stats.isType4() && GameCore.instance.inventory.hasMaterialZero()) {
                  int healAmount = this.stats.getMaxHp() * 30 / 100;
                  this.stats.changeHp(healAmount);
                  Screen.addDamageNumber(1, healAmount, this.left + 40, this.top);
                  GameCore.instance.inventory.removeMaterial(0, 1);
               }
            }

            this.aidaAnim.update();
         }

         // healing stays true until useAnim's last frame, and a giver in state 18 waits for it.
         if (this.healing) {
            this.useAnim.draw(this.drawCanvas, this.left + 40 + x, this.top + 80 + y);
            if (this.useAnim.getFrameIndex() == this.useAnim.getFrameCount() - 1) {
               this.healing = false;
            }

            this.useAnim.update();
         }

         // Actors whose turn is over, with pressed still false, show the wait marker instead of a side
         // marker.
         if (this.turnOver) {
            if (!this.pressed) {
               g.drawBitmap(npcWaitBitmap, this.left + 80 + x - npcWaitBitmap.getWidth(), this.top + 80 + y - npcWaitBitmap.getHeight(), (Paint)null);
            }
         } else if (!ScriptRunner.isRunning()) {
            if (this.getSide() == -1) {
               g.drawBitmap(woBitmap, this.left + 80 + x - woBitmap.getWidth(), this.top + 80 + y - woBitmap.getHeight(), (Paint)null);
            } else if (this.getSide() == 1) {
               g.drawBitmap(diBitmap, this.left + 80 + x - diBitmap.getWidth(), this.top + 80 + y - diBitmap.getHeight(), (Paint)null);
            }
         }

         // Icons and the name bar are hidden while a script runs. Status icons sit 120 pixels
         // above the tile bottom.
         if (!ScriptRunner.isRunning()) {
            this.drawEffects(g, this.left + 40 + x, this.top + 80 + y - 120);
            this.drawNameBar(g, paint, this.left + 40 + x, this.top + y - 20);
         }

         // State logic runs after the frame is drawn, so a last-frame check sees the frame just
         // shown. Errors from updateAnimation are caught and logged with the id.
         this.updateActionState();

         try {
            this.updateAnimation();
         } catch (Exception e) {
            System.out.println("更新帧NPC id=" + this.startX + "出错,动编问题");
         }

         // While GameOptions.paused is set, the tile's square, the startX value and the height
         // value are drawn over the actor.
         if (GameOptions.paused) {
            paint.setColor(983280);
            g.drawRect((float)(this.left + x), (float)(this.top + y), 80.0F, 80.0F, paint);
         }

         this.drawOverlay(g, this.left + x, this.top - 40 + y);
         if (GameOptions.paused) {
            paint.setColor(153);
            g.drawText("id=" + this.startX, (float)(this.left + 40 + x), (float)(this.top + 80 + y - 50), paint);
            g.drawText("Num:" + this.height, (float)(this.left + 40 + x), (float)(this.top + 80 + y - 35), paint);
         }
      }

      // The selection sprite plays once, outside the enabled check, and clears selected on its
      // last frame.
      if (this.selected) {
         NpcManager.uiSprite.draw(this.drawCanvas, this.left + x, this.top + y);
         NpcManager.uiSprite.update();
         if (NpcManager.uiSprite.getFrameIndex() >= NpcManager.uiSprite.getFrameCount() - 1) {
            this.selected = false;
         }
      }

   }

   public void setTarget(NpcActor actor) {
      this.target = actor;
   }

   /**
    * A one-tile path means no movement, so the actor may still move. Otherwise walking starts at
    * path[1], with path[0] taken as the current tile, and canMove is turned off.
    */
   public void setPath(byte[][] pathData) {
      if (pathData.length == 1) {
         this.followingPath = false;
         this.stats.canMove = true;
      } else {
         this.path = pathData;
         this.followingPath = true;
         this.pathIndex = 1;
         this.pathLength = this.path.length;
         this.stats.canMove = false;
      }

   }

   public void resetFacing() {
      this.offsets[0] = -1;
      this.offsets[1] = -1;
   }

   public void setSide(int side) {
      this.side = side;
   }

   /**
    * Starts a new turn for this actor: it clears the action flags, re-enables all five actions and
    * unpauses. Unlike resetAll, it also ticks the stats timer and every status timer once.
    */
   public void reset() {
      this.attacking = false;
      this.casting = false;
      this.knockedBack = false;
      this.turnOver = false;
      this.effectPlaying = false;
      this.healing = false;
      this.givingItem = false;
      this.actionLocked = false;
      this.skillLocked = false;
      this.stats.canMove = true;
      this.stats.canAttack = true;
      this.stats.canUseSkill = true;
      this.stats.canUseItem = true;
      this.stats.canStandby = true;
      this.paused = false;
      this.counterAttack = false;
      this.stats.tickTimer();
      this.tickEffects();
   }

   /**
    * Only event 26 has an effect here: it arms retreatPending, which makes the next knockback play
    * twice. Other ids are just stored.
    */
   public void setEvent(int id) {
      this.eventId = id;
      switch(id) {
         case 26:
            this.retreatPending = true;
         default:
      }
   }

   /**
    * Clears the same flags as reset but pauses the actor and leaves every timer untouched.
    */
   public void resetAll() {
      this.attacking = false;
      this.casting = false;
      this.knockedBack = false;
      this.turnOver = false;
      this.effectPlaying = false;
      this.healing = false;
      this.givingItem = false;
      this.actionLocked = false;
      this.skillLocked = false;
      this.stats.canMove = true;
      this.stats.canAttack = true;
      this.stats.canUseSkill = true;
      this.stats.canUseItem = true;
      this.stats.canStandby = true;
      this.paused = true;
   }

   /**
    * Applies a skill to this actor itself. HP skills heal a share of max HP: 9, 10 and 25 give
    * 20%, and 11 and 31 give 70%, so a max of 1000 gives 200 or 700.
    */
   public void applySkillEffect(int skillId) {
      // statValue is the duration for the status skills; the HP skills ignore it.
      int statValue = SkillConfig.getStat9(skillId);
      switch(skillId) {
         case 8:
            // Skill 8 trades 30% of max HP for 60% of max MP, and only the MP gain is shown.
            // Example: 1000 HP and 200 MP give -300 HP and +120 MP.
            this.stats.changeHp(-this.stats.getMaxHp() * 30 / 100);
            Screen.addDamageNumber(0, this.stats.getMaxMp() * 60 / 100, this.left + 40, this.top + 40);
            this.stats.changeMp(this.stats.getMaxMp() * 60 / 100);
            break;
         case 9: {
            int healAmount = this.stats.getMaxHp() * 20 / 100;
            Screen.addDamageNumber(0, healAmount, this.left + 40, this.top + 40);
            this.stats.changeHp(healAmount);
            break;
         }
         case 10: {
            int healAmount = this.stats.getMaxHp() * 20 / 100;
            Screen.addDamageNumber(0, healAmount, this.left + 40, this.top + 40);
            this.stats.changeHp(healAmount);
            break;
         }
         case 11: {
            int healAmount = this.stats.getMaxHp() * 70 / 100;
            Screen.addDamageNumber(0, healAmount, this.left + 40, this.top + 40);
            this.stats.changeHp(healAmount);
            break;
         }
         case 12:
            // Skills 12 and 13 clear every abnormal status. The last call leaves abnormalType at 2
            // with 0 turns.
            this.setStatus(3, 0, 0);
            this.setStatus(4, 0, 0);
            this.setStatus(5, 0, 0);
            break;
         case 13:
            this.setStatus(3, 0, 0);
            this.setStatus(4, 0, 0);
            this.setStatus(5, 0, 0);
            break;
         case 14:
            this.setStatus(3, statValue, 0);
            break;
         case 15:
            this.setStatus(4, statValue, 0);
            break;
         case 16:
            this.setStatus(5, statValue, 0);
            break;
         // Buff skills pass a fixed strength as param; skill 17 sets power for statValue turns at
         // strength 50.
         case 17:
            this.setStatus(0, statValue, 50);
            break;
         case 18:
            this.setStatus(1, statValue, 80);
            break;
         case 19:
            this.setStatus(2, statValue, 80);
            break;
         case 20:
            this.setStatus(1, statValue, 40);
            break;
         case 21:
            this.setStatus(7, statValue, 70);
            break;
         case 22:
            this.setStatus(5, statValue, 0);
            break;
         case 23:
            this.setStatus(7, statValue, 40);
            break;
         case 24:
            this.setStatus(5, statValue, 0);
            break;
         case 25: {
            int healAmount = this.stats.getMaxHp() * 20 / 100;
            Screen.addDamageNumber(0, healAmount, this.left + 40, this.top + 40);
            this.stats.changeHp(healAmount);
            break;
         }
         case 27:
            this.setStatus(3, statValue, 0);
            break;
         case 28:
            this.setStatus(6, statValue, 0);
            break;
         case 30:
            this.setStatus(0, statValue, 50);
            break;
         case 31: {
            int healAmount = this.stats.getMaxHp() * 70 / 100;
            Screen.addDamageNumber(0, healAmount, this.left + 40, this.top + 40);
            this.stats.changeHp(healAmount);
            break;
         }
         case 32:
            this.setStatus(0, statValue, 40);
            break;
         case 34:
            this.setStatus(5, statValue, 0);
            break;
         case 35:
            // Skill 35 always sets a 3-turn countdown, whatever statValue is.
            this.setStatus(8, 3, 0);
            break;
         default:
            break;
      }

   }

   public int getSide() {
      return this.side;
   }

   /**
    * damage is a signed HP change, and callers pass a negative attack value to hurt. The number is
    * shown first, even when a scripted rescue replaces the change.
    */
   public void takeDamage(int damage) {
      Screen.addDamageNumber(0, damage, this.left + 40, this.top - 10);
      switch(RoleConfig.mapId) {
         case 9:
            // Actor 18 on map 9 and actor 58 on map 10 survive their first lethal hit. With 30 HP
            // and damage -50 the sum is -20, so HP is set to 1 and the map script runs instead.
            if (this.startX == 18 && this.taskTriggered == 0 && this.stats.currentHp + damage <= 0) {
               this.taskTriggered = 1;
               this.stats.currentHp = 1;
               GameScene.instance.world.scriptRunner.selectScript(3);
               return;
            }
            break;
         case 10:
            if (this.startX == 58 && this.taskTriggered == 0 && this.stats.currentHp + damage <= 0) {
               this.taskTriggered = 1;
               this.stats.currentHp = 1;
               GameScene.instance.world.scriptRunner.selectScript(1);
               return;
            }
      }

      this.stats.changeHp(damage);
      // When HP is 0 after the change, the turn ends. An actor on side -1 also reports defeat to
      // the map controller and sets MapScreen.state to 2.
      if (this.stats.currentHp == 0) {
         this.finishTurn();
         if (this.getSide() == -1) {
            NpcManager.mapController.onPlayerDefeated();
            MapScreen.state = 2;
         }
      }

   }

   /**
    * Faces the target and starts the attack state, checking the vertical axis first: a target
    * below picks state 9 even if it is also off to the side. A target on the same tile leaves
    * state and scale unchanged. Damage lands later, at frame 4, in updateActionState.
    */
   public void approachTarget() {
      this.attacking = true;
      if (this.target.getTileY() > this.getTileY()) {
         this.scale = 1;
         this.onSelect((byte)9);
      } else if (this.target.getTileY() < this.getTileY()) {
         this.scale = 0;
         this.onSelect((byte)8);
      } else if (this.target.getTileX() > this.getTileX()) {
         this.scale = 3;
         this.onSelect((byte)11);
      } else if (this.target.getTileX() < this.getTileX()) {
         this.scale = 2;
         this.onSelect((byte)10);
      }

      this.skillAnim.setAction(this.scale);
      this.skillAnim.setFrame(0);
      this.stats.canMove = false;
      this.stats.canAttack = false;
      this.stats.canUseSkill = false;
      this.stats.canUseItem = false;
   }

   /**
    * State 18 stays until the target's healing flag clears, so target must be set before this
    * call.
    */
   public void giveItem(int itemId) {
      this.givingItem = true;
      this.onSelect((byte)18);
      // The target applies itemId to itself through receiveItem, and this actor waits in state 18
      // for the target's animation.
      this.target.receiveItem(itemId);
      this.stats.canMove = false;
      this.stats.canAttack = false;
      this.stats.canUseSkill = false;
      this.stats.canUseItem = false;
      SoundManager.playSound(8);
   }

   /**
    * Entry point for a counter: it makes the same facing choice as approachTarget but uses states
    * 51..54, and it leaves the action flags alone.
    */
   public void strikeTarget() {
      this.attacking = true;
      if (this.target.getTileY() > this.getTileY()) {
         this.scale = 1;
         this.onSelect((byte)52);
      } else if (this.target.getTileY() < this.getTileY()) {
         this.scale = 0;
         this.onSelect((byte)51);
      } else if (this.target.getTileX() > this.getTileX()) {
         this.scale = 3;
         this.onSelect((byte)54);
      } else if (this.target.getTileX() < this.getTileX()) {
         this.scale = 2;
         this.onSelect((byte)53);
      }

      this.skillAnim.setAction(this.scale);
      this.skillAnim.setFrame(0);
   }

   public void receiveItem(int itemId) {
      // The item takes effect at once; the use animation is only visual.
      this.playHealEffect();
      this.applyItem(itemId);
      SoundManager.playSound(4);
   }

   /**
    * Turns all five actions off; isIdle then reports true and draw shows the wait marker.
    */
   public void finishTurn() {
      this.turnOver = true;
      this.stats.canMove = false;
      this.stats.canAttack = false;
      this.stats.canUseSkill = false;
      this.stats.canUseItem = false;
      this.stats.canStandby = false;
   }

   /**
    * Shows the buff overlay and records buffType as the turns of abnormal type 1 (setStatus id 4),
    * so tickEffects ends the overlay when those turns run out.
    */
   public void startBuff(int buffType) {
      this.buffed = true;
      this.spxSk6Anim.setAction(1);
      this.setStatus(4, buffType, 0);
   }

   /**
    * Locks actions and hides SceneTransition until state 23 ends. dir becomes the facing used to
    * pick knockback state 19..22.
    */
   public void startKnockback(int dir) {
      this.knockedBack = true;
      this.actionLocked = true;
      SceneTransition.hidden = true;
      this.onSelect((byte)23);
      this.stats.canMove = false;
      this.stats.canAttack = false;
      this.stats.canUseSkill = false;
      this.stats.canUseItem = false;
      this.scale = dir;
      SoundManager.playSound(8);
   }

   public boolean isAttacking() {
      return this.attacking;
   }

   public boolean isCasting() {
      return this.casting;
   }

   public boolean isGivingItem() {
      return this.givingItem;
   }

   public boolean isKnockedBack() {
      return this.knockedBack;
   }

   /**
    * True only while the level-up freeze timer is running.
    */
   public boolean isRetreating() {
      return this.freezeTimer > 0;
   }

   public boolean isTurnOver() {
      return this.turnOver;
   }

   /**
    * Returns stats.aiMode.
    */
   public int getAiMode() {
      return this.stats.aiMode;
   }

   public int getAiParam() {
      return this.stats.aiParam;
   }

   /**
    * All five flags off, as after finishTurn; isWaiting differs only in keeping standby.
    */
   public boolean isIdle() {
      return !this.stats.canMove && !this.stats.canAttack && !this.stats.canUseSkill && !this.stats.canUseItem && !this.stats.canStandby;
   }

   /**
    * Same as isIdle except that standby is still allowed.
    */
   public boolean isWaiting() {
      return !this.stats.canMove && !this.stats.canAttack && !this.stats.canUseSkill && !this.stats.canUseItem && this.stats.canStandby;
   }

   /**
    * Starts the hit reaction: state 13 when facing down or right, 12 when facing up or left. It
    * plays aidaAnim, shakes the scene 5 pixels each way, and may start a map script.
    */
   public void startCast() {
      this.casting = true;
      this.attacking = false;
      if (this.scale != 0 && this.scale != 2) {
         this.onSelect((byte)13);
      } else {
         this.onSelect((byte)12);
      }

      this.effectPlaying = true;
      this.aidaAnim.setFrame(0);
      this.triggerMapTask();
      SceneTransition.shakeX(5);
      SceneTransition.shakeY(5);
      SoundManager.playSound(16);
   }

   /**
    * Chooses the push direction from the facing: scale 0 pushes left, 1 right, 2 down, and any
    * other value up, following the directions in draw.
    */
   public void startShake() {
      this.shaking = true;
      this.offsetX = 0;
      this.offsetY = 0;
      if (this.scale == 0) {
         this.shakeDirection = 2;
      } else if (this.scale == 1) {
         this.shakeDirection = 3;
      } else if (this.scale == 2) {
         this.shakeDirection = 1;
      } else {
         this.shakeDirection = 0;
      }

   }

   /**
    * Starts the blinking fade-out: 17 when facing down or right, 15 otherwise. updateActionState
    * disables the actor when countdown runs out.
    */
   public void startAfterAttack() {
      if (this.scale != 0 && this.scale != 2) {
         this.onSelect((byte)17);
      } else {
         this.onSelect((byte)15);
      }

      // The sound is 19, 20 or 21 by GameOptions.frameCount % 3; a count of 7 gives 20.
      SoundManager.playSound(GameOptions.frameCount % 3 + 19);
   }

   /**
    * Sets a 50-frame fade, marks the actor pressed (read by checkTaskProgress and the wait
    * marker), and plays defeat state 16 when facing down or right, 14 otherwise.
    */
   public void startDefeat() {
      this.countdown = 50;
      this.pressed = true;
      if (this.scale != 0 && this.scale != 2) {
         this.onSelect((byte)16);
      } else {
         this.onSelect((byte)14);
      }

   }

   /**
    * Unlike startFreeze, this does not set actionLocked, so state 61 ends on its timer alone.
    */
   public void startStun() {
      this.onSelect((byte)61);
      this.stunTimer = 20;
      SoundManager.playSound(4);
   }

   /**
    * Entered on a level up. It locks actions and hides SceneTransition for at least 30 frames, and
    * until baoqiAnim clears actionLocked.
    */
   public void startFreeze() {
      this.freezeTimer = 30;
      this.onSelect((byte)62);
      this.actionLocked = true;
      SceneTransition.hidden = true;
      SoundManager.playSound(3);
   }

   /**
    * Restarts the use animation; draw plays it while healing is set.
    */
   public void playHealEffect() {
      this.healing = true;
      this.useAnim.setFrame(0);
   }

   /**
    * Movement step, kept separate from draw. A path takes priority and passes the current position
    * to the map controller each call. Otherwise a scripted step state and the held direction each
    * move the actor by width, and the held direction also sets scale.
    */
   public void update() {
      if (this.enabled) {
         if (this.followingPath) {
            NpcManager.mapController.setPosition(this.left, this.top);
            this.followPath();
         } else {
            this.stepByState();
            switch(this.offsets[0]) {
               case 0:
                  this.move(0, -this.width);
                  this.scale = 0;
                  break;
               case 1:
                  this.move(0, this.width);
                  this.scale = 1;
                  break;
               case 2:
                  this.move(-this.width, 0);
                  this.scale = 2;
                  break;
               case 3:
                  this.move(this.width, 0);
                  this.scale = 3;
            }
         }
      }

   }
}
