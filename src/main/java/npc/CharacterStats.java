/*
 * Holds one unit's level-based stats, equipment, timed status effects and action flags, and
 * derives final combat values from them. loadStats takes a per-unit stats row and must be called,
 * with level already set, before the growth and level methods, since they read that row. It fills
 * base and current values, the experience goal and cap, and empties the preview slots. Final
 * values add effects looked up in BagData tables and timed bonuses to the base values. Most
 * getters come in pairs, one reading the worn equipSlots and one the preview buffSlots.
 */
package npc;

import bag.BagData;
import com.app.ui.cg.GameScene;
import map.SkillConfig;

public class CharacterStats {

    /**
     * Indexed by level - 1 for levels 1 to 30. loadStats copies the entry into expCap, using entry
     * 0 for any level outside that range.
     */
    private static int[] expTable = {
        24,
        36,
        48,
        60,
        72,
        84,
        96,
        108,
        120,
        132,
        156,
        180,
        204,
        228,
        252,
        288,
        324,
        360,
        396,
        432,
        480,
        528,
        576,
        624,
        672,
        732,
        792,
        852,
        912,
        972
    };
    public byte[] rawData;
    /**
     * When set, getFinalHit returns 100 regardless of stats.
     */
    public boolean capped;
    /**
     * Per-unit stats row read by the growth formulas: [0] move points, [1] selects the growth
     * rates (0 or non-zero), [2] extra actions, [3] skill index, and [4] to [8] the HP, MP,
     * attack, defense and speed values at level 1.
     */
    private int[] baseStats;
    public int baseHp;
    public int currentHp;
    public int baseMp;
    public int currentMp;
    public int attack;
    public int baseAttack;
    public int baseDefense;
    public int defense;
    public int baseSpeed;
    public int speed;
    public int level;
    public int exp;
    public int expToNext;
    public int expCap;
    /**
     * The timed effects below are on while their *Turns counter is positive. powerValue and
     * reduceValue are percents of attack, boostValue and extraBoostValue are percents of speed,
     * and dodgeValue is a flat amount.
     */
    public int powerTurns = 0;
    public int dodgeTurns = 0;
    public int boostTurns = 0;
    public int abnormalType = 1;
    public int abnormalTurns = 0;
    public int extraBoostTurns = 0;
    public int reduceTurns = 0;
    public int countdownTurns = 0;
    public int powerValue = 0;
    public int dodgeValue = 0;
    public int boostValue = 0;
    public int extraBoostValue = 0;
    public int reduceValue = 0;
    /**
     * Slot 0 indexes BagData.itemStats, slot 1 indexes BagData.gemStats and slot 2 indexes
     * BagData.toolStats, whose rows hold a category at [0], an effect kind at [1] and a magnitude
     * at [2]. -1 means empty. Only one tool fits, so at most one tool effect kind applies at a
     * time.
     */
    public byte[] equipSlots = {-1, -1, -1};
    /**
     * Same layout as equipSlots, for the equipment being previewed; loadStats empties it.
     */
    public byte[] buffSlots = {-1, -1, -1};
    public boolean dead = false;
    public boolean canStandby = true;
    public boolean canAttack = true;
    public boolean canUseSkill = true;
    public boolean canMove = true;
    public boolean canUseItem = true;
    public int aiMode = 0;
    public int aiParam = -1;

    private void refresh() {
        this.currentHp = this.getMaxHp();
        this.currentMp = this.getMaxMp();
    }

    private int attackBonus() {
        int bonus = 0;
        // Example: attack 200 with powerValue 30 and reduceValue 10 both active gives 60 - 20 =
        // 40; with neither active the result is 0.
        if (this.powerTurns > 0) {
            bonus = 0 + this.attack * this.powerValue / 100;
        }
        if (this.reduceTurns > 0) {
            bonus -= this.attack * this.reduceValue / 100;
        }
        return bonus;
    }

    private int defenseBonus() {
        if (this.dodgeTurns > 0) {
            return 0 + this.dodgeValue;
        }
        return 0;
    }

    private int speedBonus() {
        int bonus = 0;
        // Works like attackBonus but on speed: boostValue adds a percentage and extraBoostValue
        // subtracts one.
        if (this.boostTurns > 0) {
            bonus = 0 + this.speed * this.boostValue / 100;
        }
        if (this.extraBoostTurns > 0) {
            bonus -= this.speed * this.extraBoostValue / 100;
        }
        return bonus;
    }

    private int extraActionFromTool() {
        // A kind-12 tool grants one extra action through getActionCount.
        if (this.equipSlots[2] == -1 || BagData.toolStats[this.equipSlots[2]][1] != 12) {
            return 0;
        }
        return 1;
    }

    public int getCritRate() {
        int rate = 0;
        // A kind-11 tool gives the crit rate here, and a kind-13 tool gives the dodge rate in
        // getDodgeRate, both taken as the tool's magnitude. Any other tool or an empty slot gives
        // 0.
        if (this.equipSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.equipSlots[2]];
            if (effect[1] == 11) {
                rate = effect[2];
            }
        }
        return rate;
    }

    public int getDodgeRate() {
        int rate = 0;
        if (this.equipSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.equipSlots[2]];
            if (effect[1] == 13) {
                rate = effect[2];
            }
        }
        return rate;
    }

    /**
     * getCritRate and getDodgeRate for the tool in buffSlots, the equipment being previewed.
     */
    public int getPreviewCritRate() {
        int rate = 0;
        if (this.buffSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.buffSlots[2]];
            if (effect[1] == 11) {
                rate = effect[2];
            }
        }
        return rate;
    }

    public int getPreviewDodgeRate() {
        int rate = 0;
        if (this.buffSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.buffSlots[2]];
            if (effect[1] == 13) {
                rate = effect[2];
            }
        }
        return rate;
    }

    /**
     * Percent of max HP (tool kind 16) or of max MP (tool kind 17) regained when the unit waits.
     */
    public int getHealRate() {
        int rate = 0;
        if (this.equipSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.equipSlots[2]];
            if (effect[1] == 16) {
                rate = effect[2];
            }
        }
        return rate;
    }

    public int getEnergyRate() {
        int rate = 0;
        if (this.equipSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.equipSlots[2]];
            if (effect[1] == 17) {
                rate = effect[2];
            }
        }
        return rate;
    }

    public boolean isType4() {
        // Tests the tool's category column, not its effect kind.
        if (this.equipSlots[2] != -1 && BagData.toolStats[this.equipSlots[2]][0] == 4) {
            return true;
        }
        return false;
    }

    public int getSkillDamageBonus() {
        int value = 0;
        if (this.equipSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.equipSlots[2]];
            // Returns the magnitude of a kind-9 tool, else 0.
            if (effect[1] == 9) {
                value = effect[2];
            }
        }
        return value;
    }

    public int getFinalAttack() {
        // A tenth of max HP is added, so max HP 1000 adds 100 on top of base attack, equipment and
        // the timed bonus.
        return this.baseAttack + this.sumAttackFromEquip() + this.attackBonus() + this.getMaxHp() * 10 / 100;
    }

    public int getFinalDefense() {
        // Built from baseAttack and the preview slots' attack sums, without the timed attackBonus,
        // which makes it the preview counterpart of getFinalAttack.
        return this.baseAttack + this.sumAttackFromBuffs() + this.getMaxHp() * 10 / 100;
    }

    public int getFinalHit() {
        // Built from baseDefense plus the getEquipStatMp sums over equipSlots and the flat
        // dodgeValue.
        if (this.capped) {
            return 100;
        }
        return this.baseDefense + this.sumDefenseFromEquip() + this.defenseBonus();
    }

    public int getFinalDodge() {
        // Preview counterpart of getFinalHit, with no timed bonus and no cap.
        return this.baseDefense + this.sumDefenseFromBuffs();
    }

    public int getFinalSpeed() {
        // Speed equipment comes from getEquipDefense (kinds 6 and 14). getFinalAgility is the
        // preview version, without speedBonus.
        return this.baseSpeed + this.getSpeedEquipBonus() + this.speedBonus();
    }

    public int getFinalAgility() {
        return this.baseSpeed + this.getSpeedBuffBonus();
    }

    public int getFinalHitPower() {
        System.out.println("getFinal_HIT()=" + this.getFinalAttack() + " getHpMax()*10/100=" + this.getMaxHp() * 10 / 100);
        // Adds a further tenth of max HP on top of the tenth that getFinalAttack already includes,
        // so max HP 1000 adds 200 in all.
        return this.getFinalAttack() + this.getMaxHp() * 10 / 100;
    }

    public int calcBaseHp(int level) {
        int levelGain = level - 1;
        // Linear growth from baseStats[4]. Level 5 with baseStats[1] == 0 and a base of 500 gives
        // 4 * 150 + 500 = 1100; other rows grow by 300 per level.
        return (this.baseStats[1] == 0 ? levelGain * 150 : levelGain * 300) + this.baseStats[4];
    }

    public int applyLevelGap(int value, int currentLevel) {
        // Applies only when currentLevel is below this unit's level, and each level of gap removes
        // 10 percent. A gap of 3 turns 100 into 7 * 100 * 10 / 100 = 70, and a gap of 10 or more
        // gives 0.
        if (currentLevel < this.level) {
            int gap = this.level - currentLevel;
            if (gap < 10) {
                value = (10 - gap) * value * 10 / 100;
            } else {
                value = 0;
            }
        }
        return value;
    }

    public int getEquipStat(int statIndex, boolean equipped) {
        int value = 0;
        // true selects buffSlots (the preview set) and false selects the worn equipSlots; the
        // other get*(boolean) helpers follow the same rule.
        byte[] slots = equipped ? this.buffSlots : this.equipSlots;
        switch (statIndex) {
            // Stat 0 is column [1] of the item's itemStats row.
            case 0: {
                if (slots[0] != -1) {
                    value = BagData.itemStats[slots[0]][1];
                }
                return value;
            }
            case 1: {
                // slot 1 adds nothing to this stat
                if (slots[1] == -1) {
                    return value;
                }
                break;
            }
            // Kind 0 is a flat amount and kind 1 is a percent of the unscaled attack, so magnitude
            // 20 with attack 300 gives 60. Any other kind contributes 0.
            case 2: {
                if (slots[2] != -1) {
                    int[] effect = BagData.toolStats[slots[2]];
                    switch (effect[1]) {
                        case 0: {
                            return effect[2];
                        }
                        case 1: {
                            int attackValue = this.attack;
                            return effect[2] * attackValue / 100;
                        }
                    }
                    return 0;
                }
                return value;
            }
        }
        return 0;
    }

    public int getStatusBonusHp(boolean equipped) {
        int bonus = 0;
        byte[] slots = equipped ? this.buffSlots : this.equipSlots;
        if (slots[2] != -1) {
            int[] effect = BagData.toolStats[slots[2]];
            // Kind 20 adds a flat amount and kind 21 adds a percent of baseHp.
            switch (effect[1]) {
                case 20: {
                    bonus = effect[2];
                    break;
                }
                case 21: {
                    int base = this.baseHp;
                    bonus = effect[2] * base / 100;
                    break;
                }
                default: {
                    bonus = 0;
                }
            }
        }
        return bonus;
    }

    public void recalcStats() {
        // Sets current HP and MP to the base values, not to the maxima with equipment, and
        // overwrites attack, defense and speed. baseStats must already be loaded.
        int n = this.calcBaseHp(this.level);
        this.currentHp = n;
        this.baseHp = n;
        n = this.calcBaseMp(this.level);
        this.currentMp = n;
        this.baseMp = n;
        n = this.calcBaseAttack(this.level);
        this.baseAttack = n;
        this.attack = n;
        n = this.calcBaseDefense(this.level);
        this.baseDefense = n;
        this.defense = n;
        n = this.calcBaseSpeed(this.level);
        this.baseSpeed = n;
        this.speed = n;
    }

    public void loadStats(int[] stats) {
        this.baseStats = stats;
        int n = this.calcBaseHp(this.level);
        this.currentHp = n;
        this.baseHp = n;
        n = this.calcBaseMp(this.level);
        this.currentMp = n;
        this.baseMp = n;
        n = this.calcBaseAttack(this.level);
        this.baseAttack = n;
        this.attack = n;
        n = this.calcBaseDefense(this.level);
        this.baseDefense = n;
        this.defense = n;
        n = this.calcBaseSpeed(this.level);
        this.baseSpeed = n;
        this.speed = n;
        this.expToNext = this.expForLevel(this.level);
        if (this.level - 1 >= 0 && this.level - 1 < 30) {
            this.expCap = expTable[this.level - 1];
        } else {
            this.expCap = expTable[0];
        }
        this.clearBuffs();
        // Raises current HP and MP from the base values to the maxima that include worn equipment.
        this.refresh();
    }

    public int calcBaseMp(int level) {
        int levelGain = level - 1;
        // Row type 0 gains 10 MP per level and other rows gain 5, the reverse of the HP growth.
        return (this.baseStats[1] == 0 ? levelGain * 10 : levelGain * 5) + this.baseStats[5];
    }

    public int getEquipStatMp(int statIndex, boolean equipped) {
        int value = 0;
        byte[] slots = equipped ? this.buffSlots : this.equipSlots;
        // Feeds getFinalHit. Slot 0 adds nothing, slot 1 adds the gem's column [1], and a tool
        // adds a flat amount for kind 2 or a percent of defense for kind 3.
        switch (statIndex) {
            case 0: {
                return 0;
            }
            case 1: {
                if (slots[1] != -1) {
                    value = BagData.gemStats[slots[1]][1];
                }
                return value;
            }
            case 2: {
                if (slots[2] != -1) {
                    int[] effect = BagData.toolStats[slots[2]];
                    switch (effect[1]) {
                        case 2: {
                            return effect[2];
                        }
                        case 3: {
                            int defenseValue = this.defense;
                            return effect[2] * defenseValue / 100;
                        }
                    }
                    return 0;
                }
                return value;
            }
        }
        return 0;
    }

    public int getEquipMp(boolean equipped) {
        int value = 0;
        byte[] slots = equipped ? this.buffSlots : this.equipSlots;
        if (slots[2] != -1) {
            int[] effect = BagData.toolStats[slots[2]];
            // Kind 4 adds flat MP and kind 5 adds a percent of baseMp, so magnitude 10 with baseMp
            // 200 gives 20.
            switch (effect[1]) {
                case 4: {
                    value = effect[2];
                    break;
                }
                case 5: {
                    int mpBase = this.baseMp;
                    value = effect[2] * mpBase / 100;
                    break;
                }
                default: {
                    value = 0;
                }
            }
        }
        return value;
    }

    public void clearBuffs() {
        this.buffSlots[0] = -1;
        this.buffSlots[1] = -1;
        this.buffSlots[2] = -1;
    }

    public int calcBaseAttack(int level) {
        int gain = level - 1;
        int value;
        // Two linear pieces meet at 20 levels gained. Row type 0 gives 15 per level up to 300,
        // then 35 per level, so level 25 gives 4 * 35 + 300 = 440 before baseStats[6]. Other rows
        // give 40 per level up to 800, then 60.
        if (this.baseStats[1] == 0) {
            if (gain < 20) {
                value = gain * 15;
            } else {
                gain -= 20;
                value = gain * 35 + 300;
            }
        } else if (gain < 20) {
            value = gain * 40;
        } else {
            gain -= 20;
            value = gain * 60 + 800;
        }
        return value + this.baseStats[6];
    }

    public int getEquipDefense(boolean equipped) {
        int value = 0;
        byte[] slots = equipped ? this.buffSlots : this.equipSlots;
        if (slots[2] != -1) {
            int[] effect = BagData.toolStats[slots[2]];
            // Kind 6 adds its magnitude, while kind 14 adds a fixed 100 whatever its magnitude.
            switch (effect[1]) {
                case 6: {
                    value = effect[2];
                    break;
                }
                case 14: {
                    value = 100;
                    break;
                }
                default: {
                    value = 0;
                }
            }
        }
        return value;
    }

    /**
     * State 1 counts aiParam down and stops at 0. State 2 clears itself once the actor
     * whose script number (height) equals aiParam is defeated. Any other state does nothing.
     */
    public void tickTimer() {
        switch (this.aiMode) {
            case 1: {
                if (this.aiParam <= 0) break;
                --this.aiParam;
                break;
            }
            case 2: {
                for (int i = 0; i < GameScene.instance.world.entityManager.npcs.length; ++i) {
                    if (GameScene.instance.world.entityManager.npcs[i] == null || GameScene.instance.world.entityManager.npcs[i].height != this.aiParam || !GameScene.instance.world.entityManager.npcs[i].pressed) continue;
                    this.aiMode = 0;
                    this.aiParam = -1;
                    break;
                }
                break;
            }
        }
    }

    /**
     * One action plus baseStats[2], plus one more each for a running countdown status and a
     * kind-12 tool. With baseStats[2] = 0 and both extras, this gives 3.
     */
    public int getActionCount() {
        int count = this.baseStats[2] + 1;
        return (this.countdownTurns > 0 ? 1 : 0) + count + this.extraActionFromTool();
    }

    public int calcBaseDefense(int level) {
        int levelGain = level - 1;
        // Both branches give the same value. Integer division yields one point per three levels
        // gained, so level 10 gives 3 plus baseStats[7].
        return (this.baseStats[1] == 0 ? levelGain * 1 / 3 : levelGain * 1 / 3) + this.baseStats[7];
    }

    public int getSkillIndex() {
        return this.baseStats[3];
    }

    /**
     * Move points per turn: baseStats[0], the one column of the stats table the growth formulas
     * do not read.
     */
    public int getMoveRange() {
        return this.baseStats[0];
    }

    public int calcBaseSpeed(int level) {
        int levelGain = level - 1;
        // One point per level gained for either row type.
        return (this.baseStats[1] == 0 ? levelGain * 1 : levelGain * 1) + this.baseStats[8];
    }

    public int expForLevel(int level) {
        // Experience needed to leave the given level: 80 below level 3, then 160, then 240, 320
        // for levels 5 to 9, 400 for 10 to 15, 550 for 16 to 20, 800 for 21 to 25, and 1200 from
        // 26.
        return level < 3 ? 80 : (level < 4 ? 160 : (level < 5 ? 240 : (level < 10 ? 320 : (level < 16 ? 400 : (level < 21 ? 550 : (level < 26 ? 800 : 1200))))));
    }

    public boolean isDead() {
        if (this.currentHp <= 0) {
            return true;
        }
        return false;
    }

    public int getHp() {
        return this.currentHp;
    }

    public void gainExp(int amount) {
        // Leftover experience carries into the next level by recursion, so one large gain can
        // raise several levels. Example: level 2 with exp 70 and expToNext 80 gains 100, reaching
        // level 3 with a leftover of 90 and expToNext 160, and the recursive call leaves exp at
        // 90. Each level-up runs recalcStats, which sets current HP and MP to the new base values.
        if (this.level < 30) {
            if (this.exp + amount >= this.expToNext) {
                ++this.level;
                this.recalcStats();
                amount = this.exp + amount - this.expToNext;
                this.expToNext = this.expForLevel(this.level);
                this.exp = 0;
                this.gainExp(amount);
            } else {
                this.exp += amount;
            }
        } else {
            // At level 30 the bar is held full and the gained amount is dropped.
            this.exp = this.expToNext;
        }
    }

    public int getMaxHp() {
        // Base HP plus the HP tool effect in equipSlots; the skill term is always 0.
        return this.baseHp + this.getHpEquipBonus() + this.getHpSkillBonus();
    }

    public void changeHp(int delta) {
        // Clamps the result to the range 0 to getMaxHp(). Current 90 of max 100 healed by 30 ends
        // at 100, and a loss larger than current HP ends at 0.
        if (this.currentHp + delta > this.getMaxHp()) {
            this.currentHp = this.getMaxHp();
        } else if (this.currentHp + delta < 0) {
            this.currentHp = 0;
        } else {
            this.currentHp += delta;
        }
    }

    public int getMaxHpWithEquip() {
        // Preview counterpart of getMaxHp, using buffSlots.
        return this.baseHp + this.getEquipHpBonusBuff();
    }

    public void changeMp(int delta) {
        if (this.currentMp + delta > this.getMaxMp()) {
            this.currentMp = this.getMaxMp();
        } else if (this.currentMp + delta < 0) {
            this.currentMp = 0;
        } else {
            this.currentMp += delta;
        }
    }

    public int getHpEquipBonus() {
        return this.getStatusBonusHp(false);
    }

    public int getBonusByLevel(int level) {
        int bonus = 0;
        if (this.equipSlots[2] != -1) {
            int[] effect = BagData.toolStats[this.equipSlots[2]];
            // A kind-10 tool gives a percent, set by its magnitude, of SkillConfig.getStat8 for
            // the given level.
            if (effect[1] == 10) {
                bonus = SkillConfig.getStat8(level) * effect[2] / 100;
            }
        }
        return bonus;
    }

    public int getEquipHpBonusBuff() {
        return this.getStatusBonusHp(true);
    }

    public int getHpSkillBonus() {
        return 0;
    }

    public int getMp() {
        return this.currentMp;
    }

    public int getMaxMp() {
        return this.baseMp + this.getMpEquipBonus() + this.getMpSkillBonus();
    }

    public int getMaxMpWithEquip() {
        return this.baseMp + this.getMpBuffBonus();
    }

    public int getMpEquipBonus() {
        return this.getEquipMp(false);
    }

    public int getMpBuffBonus() {
        return this.getEquipMp(true);
    }

    public int getMpSkillBonus() {
        return 0;
    }

    public int sumAttackFromEquip() {
        // Sums all three equipSlots entries, with getEquipStat returning 0 for slot 1.
        return this.getEquipStat(0, false) + this.getEquipStat(1, false) + this.getEquipStat(2, false);
    }

    public int sumAttackFromBuffs() {
        return this.getEquipStat(0, true) + this.getEquipStat(1, true) + this.getEquipStat(2, true);
    }

    public int sumDefenseFromEquip() {
        return this.getEquipStatMp(0, false) + this.getEquipStatMp(1, false) + this.getEquipStatMp(2, false);
    }

    public int sumDefenseFromBuffs() {
        return this.getEquipStatMp(0, true) + this.getEquipStatMp(1, true) + this.getEquipStatMp(2, true);
    }

    public int getSpeedEquipBonus() {
        return this.getEquipDefense(false);
    }

    public int getSpeedBuffBonus() {
        return this.getEquipDefense(true);
    }

    public boolean hasSpecialFlagA() {
        // True only for a kind-15 tool in slot 2; hasDoubleExpTool does the same check for kind 8.
        if (this.equipSlots[2] != -1 && BagData.toolStats[this.equipSlots[2]][1] == 15) {
            return true;
        }
        return false;
    }

    public boolean hasDoubleExpTool() {
        if (this.equipSlots[2] != -1 && BagData.toolStats[this.equipSlots[2]][1] == 8) {
            return true;
        }
        return false;
    }
}
