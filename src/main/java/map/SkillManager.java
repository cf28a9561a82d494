/*
 * Owns a pool of ten skill effects and the sprites, bitmap and drawing context they share.
 * initSlots must run before draw, spawn or isIdle, since the pool is null until then. Each draw
 * call walks the pool, letting every slot render and then update. spawn fills the first idle slot,
 * and isIdle reports when all slots have finished. Effects call tryStrike after damage to start a
 * counter-attack or to award experience.
 */
package map;

import android.graphics.Canvas;

import com.selnorex.BitmapHolder;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

import hud.Screen;

import npc.NpcActor;
import npc.NpcManager;

import app.dialog.GameUtils;

public class SkillManager {
    
    private SkillEffect[] slots;
    /**
     * Sprites are loaded lazily by the effects and survive initSlots, so a reset pool reuses them.
     */
    Sprite spriteSlot0;
    Sprite spriteSlot1;
    Sprite spriteSlot2;
    Sprite spriteSlot3;
    Sprite spriteSlot4;
    Sprite spriteSlot5;
    Sprite spriteSlot6;
    Sprite spriteSlot8;
    /**
     * Replaced by each slot's render call before it draws.
     */
    RenderContext g2;
    BitmapHolder image;
    Sprite spriteSlot7;

    Sprite spriteSlot9;

    public void initSlots() {
        int i;
        // A second call only resets the ten existing slots, so references to them stay valid.
        if (this.slots == null) {
            this.slots = new SkillEffect[10];
            for (i = 0; i < this.slots.length; ++i) {
                this.slots[i] = new SkillEffect(this);
            }
        } else {
            for (i = 0; i < this.slots.length; ++i) {
                this.slots[i].reset();
            }
        }
    }

    public void draw(Canvas g, int offsetX, int offsetY) {
        // 先渲染 
        for(int i=0;i<slots.length;i++){
            // update runs right after render for the same slot, so it sees the frame already
            // advanced and does nothing for a slot that render just reset.
            slots[i].render(g,offsetX,offsetY);
            slots[i].update();
        }
    }

    void tryStrike(NpcActor attacker, NpcActor target, boolean nextTurnAttack) {
        if (target.stats.getHp() > 0) {
            // A surviving target counters only when the caller allows it (type 20 passes true), a
            // roll below its getFinalSpeed value passes, and the map controller reports that it
            // can reach the attacker.
            if (nextTurnAttack && GameUtils.randomBelow(100) < target.stats.getFinalSpeed()
                    && NpcManager.mapController.canReachUnit(target, attacker)) {
                target.counterAttack = true;
                target.setTarget(attacker);
            }
        } else {
            // On a kill, only an attacker whose getSide is -1 gains experience. Example: a reward
            // of 50 with the double tool becomes 100, then applyLevelGap adjusts it by the
            // target's level before gainExp.
            if (attacker.getSide() == -1) {
                int oldLevel = attacker.stats.level;
                int reward = target.getExpReward();
                if (attacker.stats.hasDoubleExpTool()) {
                    reward *= 2;
                }
                int exp = attacker.stats.applyLevelGap(reward, target.stats.level);
                attacker.stats.gainExp(exp);
                // Comparing with the level saved before gainExp detects a level-up, which shows
                // mark kind 3 over the attacker.
                if (attacker.stats.level > oldLevel) {
                    Screen.addHitEffect(3, attacker.left + 40, attacker.top - 20);
                    attacker.startFreeze();
                }
            }
        }
    }

    /**
     * Uses the first idle slot; if all ten are busy the request is dropped. Only types 6–9 and 20
     * use fromRow/fromColumn as the flight origin.
     */
    public void spawn(NpcActor caster, NpcActor target, int fromRow, int fromColumn, int row, int column, int type, int value,
            int side, int skillId) {
        for (int i = 0; i < this.slots.length; ++i) {
            if (!this.slots[i].active) {
                if (type == 6) {
                    this.slots[i].startAt(caster, target, fromRow, fromColumn, row,
                            column, type, value, side, skillId);
                } else if (type == 7 || type == 8
                        || type == 9) {
                    this.slots[i].startAt(caster, target, fromRow, fromColumn, row,
                            column, type, value, side, skillId);
                } else {
                    if (type == 20) {
                        // Type 20 never reads SkillConfig, so its skillId is passed as -1.
                        this.slots[i].startAt(caster, target, fromRow, fromColumn, row,
                                column, type, value, side, -1);
                    } else {
                        this.slots[i].start(caster, target, row, column, type,
                                value, side, skillId);
                        }
                    }
                return;
            }
        }
        // Reached only when every slot is active; the request is dropped, and the caller gets no
        // return value to detect it.
        System.out.println("列表已满");
    }

    public boolean isIdle() {
        for (int i = 0; i < slots.length; ++i) {
            if (slots[i].active) {
                return false;
            }
        }
        return true;
    }
}
