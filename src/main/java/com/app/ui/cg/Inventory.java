/*
 * Keeps item lists and a gold total that is shared by every instance. Consumables and materials
 * are Vectors of int pairs {item id, quantity}. The add methods keep each list ordered by id,
 * merge a repeated id into its entry and cap a merged stack at 99. The remove methods lower a
 * stack and drop it at zero. Weapons and armors start empty, and nothing here fills them.
 */
package com.app.ui.cg;

import java.util.Vector;

public class Inventory
{
  public Vector weapons;
  public Vector armors;
  public Vector consumables;
  public Vector materials;
  /**
   * This is static, so all Inventory objects share one total; addGold caps it at 999999 but sets
   * no lower bound.
   */
  public static int gold = 0;

  public Inventory()
  {
    this.weapons = new Vector();

    this.armors = new Vector();

    this.consumables = new Vector();

    this.materials = new Vector();
  }

  public static void addGold(int amount)
  {
    gold += amount;
    if (gold > 999999) gold = 999999;
  }

  /**
   * Walks the id-ordered list. The first entry with a larger id gets the new pair inserted before
   * it, an equal id has its count raised, and an id past all others is appended. For example, with
   * {2,1},{5,98},{9,1}, adding 3 of id 5 gives 101, stored as {5,99}.
   */
  public void addConsumable(int itemId, int quantity)
  {
    for (int i = 0; i < this.consumables.size(); i+=1)
    {
      int[] currentItem = (int[])this.consumables.elementAt(i);
      if (currentItem[0] > itemId)
      {
        this.consumables.insertElementAt(new int[] { itemId, quantity }, i);
        return;
      }
      if (currentItem[0] == itemId)
      {
        if (currentItem[1] + quantity > 99) {
          this.consumables.setElementAt(new int[] { itemId, 99 }, i);
        } else {
          this.consumables.setElementAt(new int[] { itemId, currentItem[1] + quantity }, i);
        }
        return;
      }
    }
    this.consumables.addElement(new int[] { itemId, quantity });
  }
  public boolean hasMaterialZero () {
    boolean has = false;
    if(materials.size()>0)
    {
      for (int i = 0; i < this.materials.size(); i++)
      {
        if (((int[])this.materials.elementAt(i))[0] == 0) {
          has=true;
          break;
        }

      }
    }
    return has;
  }
  public void addMaterial(int itemId, int quantity) {
    for (int i = 0; i < this.materials.size(); i++)
    {
      int[] currentItem = (int[])this.materials.elementAt(i);
      if (currentItem[0] > itemId)
      {
        this.materials.insertElementAt(new int[] { itemId, quantity }, i);
        return;
      }
      if (currentItem[0] == itemId)
      {
        if (currentItem[1] + quantity > 99) {
          this.materials.setElementAt(new int[] { itemId, 99 }, i);
        } else {
          this.materials.setElementAt(new int[] { itemId, currentItem[1] + quantity }, i);
        }
        return;
      }
    }
    this.materials.addElement(new int[] { itemId, quantity });
  }

  /**
   * An index past the last entry returns null instead of throwing; the array returned is the
   * stored element, so writing to it changes the list.
   */
  public int[] getMaterial(int index) {
    if (index > this.materials.size() - 1) return null;
    return (int[])this.materials.elementAt(index);
  }

  /**
   * A result of zero or below removes the entry, so {7,4} minus 4 is dropped while {7,4} minus 1
   * becomes {7,3}; an empty list is left alone.
   */
  public void removeMaterialAt(int index, int quantity)
  {
    if (this.materials.size() > 0)
    {
      int[] currentItem = (int[])this.materials.elementAt(index);
      if (currentItem[1] - quantity <= 0) {
        this.materials.removeElementAt(index);
      } else {
        this.materials.setElementAt(new int[] { currentItem[0], currentItem[1] - quantity }, index);
      }
    }
  }

  /**
   * Finds the entry by id instead of by position; an id that is not held leaves the list
   * unchanged.
   */
  public void removeMaterial(int itemId, int quantity) { if (this.materials.size() <= 0) return; for (int i = 0; i < this.materials.size(); i++)
    {
      int[] currentItem = (int[])this.materials.elementAt(i);
      if (itemId == currentItem[0])
      {
        if (currentItem[1] - quantity <= 0) {
          this.materials.removeElementAt(i);
        } else {
          this.materials.setElementAt(new int[] { currentItem[0], currentItem[1] - quantity }, i);
        }
        return;
      }
    }
  }
}
