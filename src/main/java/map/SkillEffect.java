/*
 * Runs one pooled battle skill effect from start to reset. It can be a tile animation (types 0–5,
 * where type 3 is a rock falling onto the tile) or a projectile flying to a target tile (types 6–9
 * and 20). SkillManager starts an idle effect through start or startAt. Each draw call then runs
 * render, which draws the current frame and advances it, followed by update, which applies the
 * game result once the effect reaches its trigger. Sprites, bitmap and drawing context live on the
 * owning manager, so every slot of one manager draws the same Sprite objects. Hits read power and
 * hit percent from SkillConfig by skillId and report kills and survivals through the manager's
 * tryStrike.
 */
package map;

import android.graphics.Canvas;

import com.selnorex.BitmapHolder;
import com.selnorex.RenderContext;
import com.selnorex.Sprite;

import hud.Screen;

import npc.NpcActor;

import app.dialog.GameUtils;

class SkillEffect {

    /**
     * Target tile row, taken from the target's tile when there is one and from the caller's
     * coordinates otherwise; drawing multiplies it by the 80-pixel tile size.
     */
    int row;
    int column;
    /**
     * Render calls since the start. render increments it before update runs, and update in types
     * 0–5 acts when it equals 6.
     */
    int frame;
    /**
     * Extra damage added to the skill's power; for type 20 it is the whole damage.
     */
    int bonus;
    /**
     * True from start or startAt until reset. Idle slots draw and update nothing and are the ones
     * spawn reuses.
     */
    boolean active;
    /**
     * Which side the effect acts for: render and update compare it with 0 and 1, and reset sets it
     * to -1.
     */
    int side;
    int skillId;
    NpcActor target;
    NpcActor caster;
    /**
     * Selects the branch in render, update and start. It is -1 until the first start, and reset
     * leaves it set.
     */
    int type;
    /**
     * For type 3, the falling rock's position at the tile corner; for projectiles, the start
     * tile's centre.
     */
    int pixelX;
    int pixelY;
    final SkillManager owner;
    // projectile state: [0] x, [1] y, [2] speed, [3] progress, [4] direction
    int[] coords;
    /**
     * Pixel centre of the target tile: projectiles aim at it and place their end-of-flight mark
     * there.
     */
    int centerX;
    int centerY;

    /**
     * A new slot starts inactive with no type or skill, and keeps the same owner for its whole
     * life.
     */
    SkillEffect(SkillManager manager) {
        this.owner = manager;
        this.type = -1;
        this.skillId = -1;
    }

    /**
     * Returns the slot to the pool. type, coords, row, column and the pixel fields keep their
     * values, but render and update skip an inactive slot, and start or startAt sets the fields
     * each type reads.
     */
    public void reset() {
        this.target = null;
        this.caster = null;
        this.frame = 0;
        this.active = false;
        this.bonus = 0;
        this.side = -1;
        this.skillId = -1;
    }

    public void render(Canvas g, int offsetX, int offsetY) {
        // A fresh wrapper of the canvas is made on every call, even for idle slots, and stored in
        // the owner's shared field that all draws below use.
        owner.g2 = new RenderContext(g, g.getWidth(), g.getHeight());
        if (!this.active) {
            return;
        }
        // Types 0–5 draw at tile coordinates plus the scroll offset, while their hit marks are
        // placed without the offset.
        switch (this.type) {
            case 0: {
                this.owner.spriteSlot0.setFrame(this.frame);
                this.owner.spriteSlot0.draw(this.owner.g2, this.column * 80 + offsetX + 40, this.row * 80 + offsetY + 40);
                // The frame advances after drawing, and the effect ends when it reaches the
                // sprite's frame count. A sprite with six or fewer frames therefore ends before
                // update sees frame 6, so its hit never lands.
                if (++this.frame != this.owner.spriteSlot0.getFrameCount()) {
                    break;
                }
                // The closing mark of kind 0 at the tile centre shows only when side is not 1.
                if (side != 1) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                this.reset();
                break;
            }
            // Same flow as type 0, using its own sprite slot.
            case 1: {
                this.owner.spriteSlot1.setFrame(this.frame);
                this.owner.spriteSlot1.draw(this.owner.g2, this.column * 80 + offsetX + 40, this.row * 80 + offsetY + 40);
                if (++this.frame != this.owner.spriteSlot1.getFrameCount()) {
                    break;
                }
                if (side != 1) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                this.reset();
                break;
            }
            case 2: {
                this.owner.spriteSlot2.setFrame(this.frame);
                this.owner.spriteSlot2.draw(this.owner.g2, this.column * 80 + offsetX + 40, this.row * 80 + offsetY + 40);
                if (++this.frame != this.owner.spriteSlot2.getFrameCount()) {
                    break;
                }
                if (side != 1) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                this.reset();
                break;
            }
            case 3: {
                this.owner.spriteSlot3.setFrame(this.frame);
                // Drawn at the moving pixel position instead of the tile, and only pixelY changes
                // between frames.
                this.owner.spriteSlot3.draw(this.owner.g2, this.pixelX + offsetX + 40, this.pixelY + offsetY + 40);
                ++this.frame;
                // the rock falls until it reaches the target tile
                if (this.pixelY < this.row * 80) {
                    // Starting 160 px above, the drawn y relative to the tile top goes -160, -130,
                    // -100, -70, -40, -10, then +20, after which the else branch holds it at the
                    // tile top.
                    this.pixelY += 30;
                } else {
                    this.pixelY = this.row * 80;
                }
                if (this.frame != this.owner.spriteSlot3.getFrameCount()) {
                    break;
                }
                if (side != 1) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                this.reset();
                break;
            }
            case 4: {
                this.owner.spriteSlot4.setFrame(this.frame);
                // Types 4 and 5 are drawn 40 px lower than types 0–3 (offset +80 instead of +40).
                this.owner.spriteSlot4.draw(this.owner.g2, this.column * 80 + offsetX + 40, this.row * 80 + offsetY + 80);
                if (++this.frame != this.owner.spriteSlot4.getFrameCount()) {
                    break;
                }
                // Type 4 shows the closing mark for side 1 always, and for side 0 only when no
                // target was given; type 5 swaps the two sides.
                if (side == 1) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                if (side == 0 && this.target == null) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                this.reset();
                break;
            }
            case 5: {
                this.owner.spriteSlot5.setFrame(this.frame);
                this.owner.spriteSlot5.draw(this.owner.g2, this.column * 80 + offsetX + 40, this.row * 80 + offsetY + 80);
                if (++this.frame != this.owner.spriteSlot5.getFrameCount()) {
                    break;
                }
                if (side == 0) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                if (side == 1 && this.target == null) {
                    Screen.addHitEffect(0, this.column * 80 + 40, this.row * 80 + 40);
                }
                this.reset();
                break;
            }

            case 6: {
                // The array returned by moveByDirection is kept as the new state. Once the
                // progress in coords[3] is above 60, the flight ends with a mark at the target
                // centre. This end runs only if update has not already reset the slot on contact.
                coords = GameUtils.instance.moveByDirection(coords);
                this.owner.spriteSlot6.draw(this.owner.g2, coords[0] + offsetX, coords[1] + offsetY);
                if (coords[3] > 60) {
                    Screen.addHitEffect(0, centerX, centerY);
                    this.reset();
                }
                break;
            }
            // Type 20 shares the type 7 sprite and its drawing, 10 px above the path.
            case 20:
            case 7: {
                coords = GameUtils.instance.moveByDirection(coords);
                this.owner.spriteSlot7.draw(this.owner.g2, coords[0] + offsetX, coords[1] + offsetY - 10);
                
                if (coords[3] > 60) {
                    Screen.addHitEffect(0, centerX, centerY);
                    this.reset();
                }
                break;
            }
            case 8: {
                coords = GameUtils.instance.moveByDirection(coords);
                this.owner.spriteSlot8.draw(this.owner.g2, coords[0] + offsetX, coords[1] + offsetY - 10);
                // Types 8 and 9 also call update on their sprite each frame; type 7 does not.
                this.owner.spriteSlot8.update();
                if (coords[3] > 60) {
                    Screen.addHitEffect(0, centerX, centerY);
                    this.reset();
                }
                break;
            }
            case 9: {
                coords = GameUtils.instance.moveByDirection(coords);
                this.owner.spriteSlot9.draw(this.owner.g2, coords[0] + offsetX, coords[1] + offsetY - 10);
                this.owner.spriteSlot9.update();
                if (coords[3] > 60) {
                    Screen.addHitEffect(0, centerX, centerY);
                    this.reset();
                }
                break;
            }
        }

    }

    /**
     * Applies the effect's result once. An effect without a target only draws, so an area effect
     * started at a bare tile never reaches the switch.
     */
    public void update() {
        if (!this.active) {
            return;
        }
        if (this.target == null) {
            return;
        }
        switch (this.type) {
            case 0: {
                // The hit lands only on the sixth render, only for side 1, and only on an enabled
                // target that is not pressed. The roll passes when a number below 100 is under the
                // hit percent: with 75, rolls 0–74 hit. A capped target always takes the miss
                // branch.
                if (this.frame == 6 && this.target.enabled && !this.target.pressed && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        // Damage is passed negated: power 30, bonus 5 and a caster skill bonus of
                        // 10 give takeDamage(-45). The caster must be non-null here, and tryStrike
                        // gets false, so no counter-attack starts.
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        this.owner.tryStrike(this.caster, this.target, false);
                        break;
                    } else {
                        // A miss shows mark kind 1 above the target, and the animation still plays
                        // to its last frame.
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                    }
                }
                break;
            }
            case 1: {
                // Types 1–3 repeat type 0's hit rule with the same timing.
                if (this.frame == 6 && this.target.enabled && !this.target.pressed && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        this.owner.tryStrike(this.caster, this.target, false);
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                    }
                }
                break;
            }
            case 2: {
                if (this.frame == 6 && this.target.enabled && !this.target.pressed && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        this.owner.tryStrike(this.caster, this.target, false);
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                    }
                }
                break;
            }
            case 3: {
                if (this.frame == 6 && this.target.enabled && !this.target.pressed && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        this.owner.tryStrike(this.caster, this.target, false);
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                    }
                }
                break;
            }
            case 4: {
                // No hit roll and no damage: an enabled, unpressed target gets applySkillEffect
                // once, at frame 6.
                if (this.frame == 6 && this.target.enabled && !this.target.pressed && side == 0) {
                    // Type 4 applies for side 0 and type 5 for side 1, with skillId as the skill
                    // argument.
                    this.target.applySkillEffect(skillId);
                }
                break;
            }
            case 5: {
                if (this.frame == 6 && this.target.enabled && !this.target.pressed && side == 1) {
                    this.target.applySkillEffect(skillId);
                }
                break;
            }
            case 6: {
                // Projectiles test contact every frame, checking the current point in the state
                // array against the target's 80 by 80 box at getX, getY. This happens only for
                // side 1; other sides fly on until render ends them.
                if (GameUtils.isInRect(coords[0], coords[1],
                    this.target.getX(),
                        this.target.getY(), 80, 80) && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        // Type 6 deals no damage; a hit starts buff 3 on the target instead. Hit
                        // or miss, the slot resets at first contact, so it affects the target at
                        // most once.
                        this.target.startCast();
                        this.target.startBuff(3);
                        this.reset();
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                        this.reset();
                    }
                }
                break;
            }
            case 7: {
                // Type 7 applies type 0's damage rule on contact instead of at frame 6.
                if (GameUtils.isInRect(coords[0], coords[1],
                    this.target.getX(),
                        this.target.getY(), 80, 80) && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        this.owner.tryStrike(this.caster, this.target, false);
                        this.reset();
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                        this.reset();
                    }
                }
                break;
            }
            case 8: {
                if (GameUtils.isInRect(coords[0], coords[1],
                    this.target.getX(),
                        this.target.getY(), 80, 80) && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        // The skill's extra effect applies only if the target survived the damage;
                        // tryStrike then handles the kill or the survival.
                        if (this.target.stats.getHp() > 0) {
                            this.target.applySkillEffect(skillId);
                        }
                        this.owner.tryStrike(this.caster, this.target, false);
                        this.reset();
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                        this.reset();
                    }
                }
                break;
            }
            case 9: {
                // Type 9 follows type 8, using its own sprite.
                if (GameUtils.isInRect(coords[0], coords[1],
                    this.target.getX(),
                        this.target.getY(), 80, 80) && side == 1) {
                    if (GameUtils.randomBelow(100) < SkillConfig.getStat10(skillId)
                            && !this.target.stats.capped) {
                        this.target.startCast();
                        this.target.takeDamage(
                                -(SkillConfig.getStat8(skillId) + bonus + this.caster.stats.getSkillDamageBonus()));
                        if (this.target.stats.getHp() > 0) {
                            this.target.applySkillEffect(skillId);
                        }
                        this.owner.tryStrike(this.caster, this.target, false);
                        this.reset();
                        break;
                    } else {
                        Screen.addHitEffect(1, this.target.left + 40, this.target.top - 20);
                        this.reset();
                    }
                }
                break;
            }
            case 20: {
                if (GameUtils.isInRect(coords[0], coords[1],
                    this.target.getX(),
                        this.target.getY(), 80, 80) && side == 1) {
                    System.out.println("攻击Num="+ target.height+" Miss=="+target.stats.getFinalHit());
                    // The hit rule here is inverted and uses the target's value, not SkillConfig:
                    // the roll must exceed getFinalHit, so with 30 the rolls 31–99 hit, 69 in 100.
                    // Damage is the bonus alone, and tryStrike gets true, so a surviving target
                    // may counter-attack.
                    if (GameUtils.randomBelow(100) > target.stats.getFinalHit() && !this.target.stats.capped) {
                        target.startCast();
                        target.takeDamage(-bonus);
                        owner.tryStrike(this.caster, this.target, true);
                        reset();
                    } else {
                        // A miss shakes the target and places mark kind 1 five pixels higher than
                        // the other misses.
                        target.startShake();
                        Screen.addHitEffect(1, target.left + 40, this.target.top - 25);
                        reset();
                    }
                }
                break;
            }
        }
    }

    /**
     * Starts a tile effect. displayY and displayX are used only when target is null; with a
     * target, the effect takes the target's current tile. Sprites for types 0–5 are loaded the
     * first time any slot needs them and are then kept by the manager.
     */
    public void start(NpcActor attacker, NpcActor target, int displayY, int displayX, int linkType, int baseDamage, int side,
            int skillId) {
        this.active = true;
        // The frame restarts at 0, so the sixth-render hit in update and the frame-count end in
        // render both count from this call.
        this.frame = 0;
        this.caster = attacker;
        this.target = target;
        this.bonus = baseDamage;
        this.side = side;
        this.skillId = skillId;
        if (this.target == null) {
            this.row =displayY;
            this.column =displayX;
        } else {
            this.row = this.target.getTileY();
            this.column = this.target.getTileX();
        }
        this.type = linkType;

        // Types outside 0–5 load no sprite here.
        switch (linkType) {
            case 0: {
                if (owner.spriteSlot0 == null) {
                    owner.spriteSlot0 = new Sprite("/sk/spx_sk_0.sprite","/sk/spx_sk_0.png");
                }
                break;
            }
            case 1: {
                if (owner.spriteSlot1 == null) {
                    owner.spriteSlot1 = new Sprite("/sk/spx_sk_1.sprite","/sk/spx_sk_1.png");
                }
                break;
            }
            case 2: {
                if (owner.spriteSlot2 == null) {
                    owner.spriteSlot2 = new Sprite("/sk/spx_sk_2.sprite","/sk/spx_sk_2.png");
                }
                break;
            }
            case 3: {
                if (owner.spriteSlot3 == null) {
                    owner.spriteSlot3 = new Sprite("/sk/spx_sk_3.sprite","/sk/spx_sk_3.png");
                }
                // the rock starts two tiles above the target
                this.pixelX = this.column * 80;
                this.pixelY = this.row * 80 - 160;
                System.out.println("落石技能释放: x=" + this.pixelX + " y=" + this.pixelY + " row=" + this.row + " col=" + this.column);
                break;
            }
            case 4: {
                if (owner.spriteSlot4 == null) {
                    owner.spriteSlot4 = new Sprite("/sk/spx_sk_4.sprite","/sk/spx_sk_4.png");
                }
                break;
            }
            case 5: {
                if (owner.spriteSlot5 == null) {
                    owner.spriteSlot5 = new Sprite("/sk/spx_sk_5.sprite","/sk/spx_sk_5.png");
                }
                break;
            }
        }
    }

    /**
     * Set-up for projectiles. Tile coordinates become pixel centres, e.g. column 2 gives 2*80+40 =
     * 200. The flight goes from the fromRow/fromColumn tile to the target tile.
     */
    public void startAt(NpcActor attacker, NpcActor target, int fromRow, int fromColumn, int row,
            int column, int type, int baseDamage, int side,
            int skillId) {
        this.active = true;
        this.frame = 0;
        this.caster = attacker;
        this.target = target;
        this.bonus = baseDamage;
        this.side = side;
        this.skillId = skillId;
        // As in start, a present target overrides the given row and column, so the flight aims at
        // the tile where the target stands now.
        if (this.target == null) {
            this.row =row;
            this.column =column;
        } else {
            this.row = this.target.getTileY();
            this.column = this.target.getTileX();
        }
        
        this.centerX = this.column * 80 + 80 / 2;
        this.centerY = this.row * 80 + 80 / 2;
        this.pixelX = fromColumn * 80 + 80 / 2;
        this.pixelY = fromRow * 80 + 80 / 2;
        this.type = type;
        
        switch (type) {
            case 6: {
                // Each start makes a fresh array, so progress in coords[3] begins at 0 and nothing
                // carries over from an earlier flight.
                this.coords = new int[5];
                this.coords[0] = this.pixelX;
                this.coords[1] = this.pixelY;
                // Type 6 stores the direction but selects no animation.
                this.coords[4] = GameUtils.directionIndex(this.pixelX, this.pixelY,
                        this.centerX, this.centerY);
                this.coords[2] = 12;
                if (owner.spriteSlot6 == null) {
                    owner.spriteSlot6 = new Sprite("/sk/spx_sk_6.sprite","/sk/spx_sk_6.png");
                }
                break;
            }
            case 7:
            case 8:
            case 9:
            case 20: {
                this.coords = new int[5];
                this.coords[0] = this.pixelX;
                this.coords[1] = this.pixelY;
                this.coords[2] = 12;
                // Types 7, 8, 9 and 20 share one bitmap and create all three sprites together on
                // first use, so the bitmap holder is made once per manager.
                if (owner.image == null) {
                    owner.image = new BitmapHolder("/sk/spx_sk_7.png");
                }
                // The animation chosen below is set on the sprite shared by all slots, so the
                // latest projectile of a type sets the facing of every projectile of that type
                // still in flight.
                int direction = GameUtils.directionIndex(this.pixelX, this.pixelY,
                        this.centerX, this.centerY);
                this.coords[4] = direction;
                if (owner.spriteSlot7 == null) {
                    owner.spriteSlot7 = new Sprite("/sk/spx_sk_7.sprite", owner.image);
                }
                if (owner.spriteSlot8 == null) {
                    owner.spriteSlot8 = new Sprite("/sk/spx_sk_8.sprite", owner.image);
                }
                if (owner.spriteSlot9 == null) {
                    owner.spriteSlot9 = new Sprite("/sk/spx_sk_9.sprite", owner.image);
                }
                // pick one of eight facing animations from the direction index
                switch (direction) {
                    // Indices 1–4 and 36 give animation 0, 5–8 give 1, 9–12 give 2, 13–17 give 3,
                    // 18–21 give 4, 22–26 give 5, 27–30 give 6 and 31–35 give 7. Any other index
                    // leaves the sprite's animation as it was.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 36: {
                        // Type 20 falls to the default branch and so sets sprite 7, the one it
                        // draws with.
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(0);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(0);
                                break;
                            }
                            default:
                                owner.spriteSlot7.setAnimation(0);
                                break;
                        }
                        break;
                    }
                    case 5:
                    case 6:
                    case 7:
                    case 8: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(1);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(1);
                                break;
                            }
                            default: {
                                owner.spriteSlot7.setAnimation(1);
                                break;
                            }
                        }
                        break;
                    }
                    case 9:
                    case 10:
                    case 11:
                    case 12: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(2);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(2);
                                break;
                            }
                            default: {
                                owner.spriteSlot7.setAnimation(2);
                                break;
                            }
                        }
                        break;
                    }
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(3);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(3);
                                break;
                            }
                            default:
                                owner.spriteSlot7.setAnimation(3);
                                break;
                        }
                        break;
                    }
                    case 18:
                    case 19:
                    case 20:
                    case 21: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(4);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(4);
                                break;
                            }
                            default: {
                                owner.spriteSlot7.setAnimation(4);
                                break;
                            }
                        }
                        break;
                    }
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(5);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(5);
                                break;
                            }
                            default:
                                owner.spriteSlot7.setAnimation(5);
                                break;
                        }
                        break;
                    }
                    case 27:
                    case 28:
                    case 29:
                    case 30: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(6);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(6);
                                break;
                            }
                            default:
                                owner.spriteSlot7.setAnimation(6);
                                break;
                        }
                        break;
                    }
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35: {
                        switch (type) {
                            case 8: {
                                owner.spriteSlot8.setAnimation(7);
                                break;
                            }
                            case 9: {
                                owner.spriteSlot9.setAnimation(7);
                                break;
                            }
                            default:
                                owner.spriteSlot7.setAnimation(7);
                                break;
                        }
                        break;
                    }
                }
                break;
            }
        }
    }

}
