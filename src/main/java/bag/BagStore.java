/*
 * Keeps the player's inventory as four lists (gems, items, equipment, props) plus one shared money
 * counter. Each list holds int[]{id, count} pairs kept in ascending id order, with at most one
 * entry per id. Adding an id that is already listed merges the counts, capped at 99. Removal works
 * by list position, not by id. Category codes 0 = gems, 1 = items, 2 = equips and 3 = props are
 * shared by addToCategory, removeFromCategory and countOf.
 */
package bag;

import java.util.Vector;

public class BagStore {
	// 对于容量为每一项99的容器
	public Vector items;
	public Vector equips;
	public Vector props;
	public Vector gems;
	
	/**
	 * Static, so it is shared by all instances and not cleared by creating a new store, only by
	 * the constructor and reset().
	 */
	public static int total = 0;

	public static void addTotal(int amount) {
		total += amount ;
		// Clamps only the upper end; for example 999000 + 5000 = 1004000 is stored as 999999.
		if (total > 999999) {
			total = 999999;
		}
	}

	/**
	 * Restores the starting state: money is 0, or 5000 when navArchive[5] is 1. All lists are
	 * cleared and the store is left holding just 3 of gem 2 and 5 of gem 0. It relies on the lists
	 * already built by the constructor.
	 */
	public void reset() {
		total = 0;
		if (game.npc.GameSaveManager.navArchive[5] == 1) {
			total = 5000;
		}
		items.removeAllElements();
		equips.removeAllElements();
		props.removeAllElements();
		gems.removeAllElements();
		addGem(2, 3);
		addGem(0, 5);
	}
	/**
	 * Seeds the lists with starting stock. The out-of-order ids (1 before 0, 3 before 2) still end
	 * up sorted because each add inserts in id order.
	 */
	public BagStore() {
		total = 0;
		items = new Vector();
		equips = new Vector();
		props = new Vector();
		gems = new Vector();
		// Ids 0 to 9 each start with 88.
		addItem(1, 88);
		addItem(0, 88);
		addItem(3, 88);
		addItem(2, 88);
		addItem(4, 88);
		addItem(5, 88);
		addItem(6, 88);
		addItem(7, 88);
		addItem(8, 88);
		addItem(9, 88);
		
		addEquip(3, 99);
		addEquip(0, 99);
		addEquip(1, 99);
		addEquip(2, 99);
		addEquip(4, 99);		
		
		addProp(0, 1);
		
		addGem(2, 3);
		addGem(0, 5);
		
		// Gem 2 already holds 3, so adding 44 merges to 47; gems 3 to 7 are new entries of 44.
		addGem(2, 44);
		addGem(3, 44);
		addGem(4, 44);
		addGem(5, 44);
		addGem(6, 44);
		addGem(7, 44);		
	}

	/**
	 * Walks the sorted list. At the first larger id the new pair is inserted before it; on an
	 * equal id the counts merge; otherwise the pair is appended. For example, ids [0,3] plus id 2
	 * gives [0,2,3], and 88 + 20 merges to 99. Only a merge is capped, so a new entry keeps its
	 * count as given.
	 */
	public void addItem(int id, int count) {
		for (int i = 0; i < items.size(); i++) {
			int[] temp = (int[]) items.elementAt(i);
			if (temp[0] > id) {
				items.insertElementAt((new int[] { id, count }), i);
				return;
			} else if (temp[0] == id) {
				if (temp[1] + count > 99) {
					// Stored pairs are replaced with new arrays rather than changed in place, so
					// an array handed out earlier by getItem or findItem keeps its old count.
					items.setElementAt((new int[] { id, 99 }), i);
				} else {
					items.setElementAt((new int[] { id, temp[1] + count }), i);
				}
				return;
			}
		}
		items.addElement((new int[] { id, count }));
	}
	public void addToCategory(int category, int id, int count){
		switch(category){
		case 0:
			addGem(id, count);
			break;
		case 1:
			addItem(id, count);
			break;
		case 2:
			addEquip(id, count);
			break;
		case 3:
			addProp(id, count);
			break;
		default:
			break;
		}
	}
	/**
	 * Looks up by list position, not by id; a position at or past the end gives null.
	 */
	public int[] getItem(int position) {
		if (items.size() > position) {
			return (int[]) items.elementAt(position);
		} else {
			return null;
		}
	}

	/**
	 * The only guard is a non-empty list, so the position must be valid. Removing at least the
	 * held count drops the entry, which shifts every later position down by one.
	 */
	public void removeItem(int position, int count) {
		if (items.size() > 0) {
			int[] temp = (int[]) items.elementAt(position);
			if (temp[1] - count <= 0) {
				items.removeElementAt(position);
			} else {
				items.setElementAt((new int[] { temp[0], temp[1] - count }), position);
			}
		}
	}
	/**
	 * Takes a list position, unlike addToCategory, which takes an id.
	 */
	public void removeFromCategory(int category, int position, int count){
		switch(category){
		case 0:
			removeGem(position, count);
			break;
		case 1:
			removeItem(position, count);
			break;
		case 2:
			removeEquip(position, count);
			break;
		case 3:
			removeProp(position, count);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Linear scan by id. Returns the stored pair itself, or null when the id is absent.
	 */
	public int[] findItem(int id) {
		int[] result = null;
		if (items.size() != 0) {
			for (int i = 0; i < items.size(); i++) {
				int[] temp = (int[]) items.elementAt(i);
				if (temp[0] == id) {
					result = temp;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Same sorted insert, merge and 99 cap as addItem, applied to equipment.
	 */
	public void addEquip(int id, int count) {
		for (int i = 0; i < equips.size(); i++) {
			int[] temp = (int[]) equips.elementAt(i);
			if (temp[0] > id) {
				equips.insertElementAt((new int[] { id, count }), i);
				return;
			} else if (temp[0] == id) {
				if (temp[1] + count > 99) {
					equips.setElementAt((new int[] { id, 99 }), i);
				} else {
					equips.setElementAt((new int[] { id, temp[1] + count }), i);
				}
				return;
			}
		}
		equips.addElement((new int[] { id, count }));
	}

	public int[] getEquip(int position) {
		if (equips.size() > position) {
			return (int[]) equips.elementAt(position);
		} else {
			return null;
		}
	}

	public void removeEquip(int position, int count) {
		if (equips.size() > 0) {
			int[] temp = (int[]) equips.elementAt(position);
			if (temp[1] - count <= 0) {
				equips.removeElementAt(position);
			} else {
				equips.setElementAt((new int[] { temp[0], temp[1] - count }), position);
			}
		}
	}

	public int[] findEquip(int id) {
		int[] result = null;
		if (equips.size() != 0) {
			for (int i = 0; i < equips.size(); i++) {
				int[] temp = (int[]) equips.elementAt(i);
				if (temp[0] == id) {
					result = temp;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Same sorted insert, merge and 99 cap as addItem, applied to props.
	 */
	public void addProp(int id, int count) {
		for (int i = 0; i < props.size(); i++) {
			int[] temp = (int[]) props.elementAt(i);
			if (temp[0] > id) {
				props.insertElementAt((new int[] { id, count }), i);
				return;
			} else if (temp[0] == id) {
				if (temp[1] + count > 99) {
					props.setElementAt((new int[] { id, 99 }), i);
				} else {
					props.setElementAt((new int[] { id, temp[1] + count }), i);
				}
				return;
			}
		}
		props.addElement((new int[] { id, count }));
	}

	public int[] getProp(int position) {
		if (props.size() > position) {
			return (int[]) props.elementAt(position);
		} else {
			return null;
		}
	}

	public void removeProp(int position, int count) {
		if (props.size() > 0) {
			int[] temp = (int[]) props.elementAt(position);
			if (temp[1] - count <= 0) {
				props.removeElementAt(position);
			} else {
				props.setElementAt((new int[] { temp[0], temp[1] - count }), position);
			}
		}
	}

	public int[] findProp(int id) {
		int[] result = null;
		if (props.size() != 0) {
			for (int i = 0; i < props.size(); i++) {
				int[] temp = (int[]) props.elementAt(i);
				if (temp[0] == id) {
					result = temp;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Same sorted insert, merge and 99 cap as addItem, applied to gems.
	 */
	public void addGem(int id, int count) {
		for (int i = 0; i < gems.size(); i++) {
			int[] temp = (int[]) gems.elementAt(i);
			if (temp[0] > id) {
				gems.insertElementAt((new int[] { id, count }), i);
				return;
			} else if (temp[0] == id) {
				if (temp[1] + count > 99) {
					gems.setElementAt((new int[] { id, 99 }), i);
				} else {
					gems.setElementAt((new int[] { id, temp[1] + count }), i);
				}
				return;
			}
		}
		gems.addElement((new int[] { id, count }));
	}

	public int[] getGem(int position) {
		if (gems.size() > position) {
			return (int[]) gems.elementAt(position);
		} else {
			return null;
		}
	}

	public void removeGem(int position, int count) {
		if (gems.size() > 0) {
			int[] temp = (int[]) gems.elementAt(position);
			if (temp[1] - count <= 0) {
				gems.removeElementAt(position);
			} else {
				gems.setElementAt((new int[] { temp[0], temp[1] - count }), position);
			}
		}
	}

	public int[] findGem(int id) {
		int[] result = null;
		if (gems.size() != 0) {
			for (int i = 0; i < gems.size(); i++) {
				int[] temp = (int[]) gems.elementAt(i);
				if (temp[0] == id) {
					result = temp;
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * An unknown category code gives 0.
	 */
	public int countOf(int category) {
		int result = 0;
		switch(category){
		case 0:
			result = gems.size();
			break;
		case 1:
			result = items.size();
			break;
		case 2:
			result = equips.size();
			break;
		case 3:
			result = props.size();
			break;
		default:
			break;
		}
		return result;
	}
}
