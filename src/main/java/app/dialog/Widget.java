/*
 * Holds the position, size, enabled, focus, press and visibility state shared by on-screen
 * controls, with empty select, touch and key hooks that subclasses override to react.
 */
package app.dialog;

import android.view.MotionEvent;

public abstract class Widget {
   public int left;
   public int top;
   public int width;
   public int height;
   public int scale = 1;
   public int focusIndex = -1;
   public boolean enabled = true;
   public boolean pressed = false;
   public boolean hovered = false;
   public int[] offsets = new int[]{-1, -1};
   public boolean selected = false;
   public int repeatDelay = 20;
   public int repeatRate = 12;
   public boolean visible = false;
   public int startX;
   public int startY;

   /**
    * Moves only the top-left corner; width and height stay as they are.
    */
   public void setPosition(int x, int y) {
      this.left = x;
      this.top = y;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public void onSelect(byte id) {
   }

   public void onTouch(MotionEvent event) {
   }

   public void onPress(int key) {
   }
}
