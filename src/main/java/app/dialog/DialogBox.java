/*
 * Shows a paged dialog box on a Canvas. show lays out a character grid inside the box, loads a
 * face portrait and may make an NPC act, then update and draw run each frame. In state 0, update
 * decides how many characters of the current page are pending, and draw lays them out cell by cell
 * and counts what it printed. update reads that count back to mark the page done, so draw must run
 * between updates. A key or touch turns to the next page or, after the last one, resets everything
 * into state 5, which draws nothing; states 1 to 4 slide the box in or out by MOVE_STEP offsets.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.app.ui.cg.GameScene;
import com.selnorex.BitmapLoader;
import com.selnorex.Sprite;

public class DialogBox {
   private final byte SUB_IDLE = 0;
   private final byte SUB_TEXT_HIDE = 1;
   private final byte SUB_TEXT_SHOW = 2;
   private final byte SUB_OUT = 3;
   private final byte SUB_IN = 4;
   private byte subState = 0;
   private byte frame = 0;
   /**
    * Pixel offsets of the box indexed by frame, shrinking from 145 to 0, so frame 15 (the last
    * index) leaves the box at rest and frame 0 puts it 145 pixels away.
    */
   private int[] MOVE_STEP = new int[]{145, 80, 50, 40, 31, 23, 15, 10, 8, 6, 4, 3, 2, 1, 1, 0};
   private String text = null;
   private int textX;
   private int textY;
   private int gridWidth;
   private int gridHeight;
   private int charSpacing = 0;
   private int paddingX = 0;
   private int paddingY = 2;
   private int columns;
   private int rows;
   private int cursor = 0;
   private int textLength = 0;
   private int visibleCount = 0;
   private int revealedCount = 0;
   /**
    * Characters that fit on one page (columns times rows), set by layoutGrid.
    */
   private int threshold = 0;
   /**
    * Characters of the current page that draw shows; revealedCount holds those on pages already
    * passed, and printed is what draw actually drew on its last call.
    */
   private int pending = 0;
   private int printed = 0;
   private boolean pageDone = false;
   private byte timer = 0;
   private byte marginX = 80;
   private byte marginY = 50;
   private int textColor = 16777215;
   private int targetColor = 16777215;
   private int faceId = -1;
   private int faceIdle = 0;
   private Bitmap faceBitmap;
   private int faceX = 0;
   private int faceY = 0;
   private int faceWidth;
   private int shakeX = 0;
   private int shakeY = 0;
   /**
    * Shared by all instances and loaded only by the first constructor.
    */
   private static Bitmap talkIcon = null;
   private int boxWidth;
   private int boxHeight;
   private int spacingSetting;
   private Sprite keySprite;
   private RectF touchBounds;
   private int boxLeft;
   private int boxTop;
   private boolean paused = false;
   private byte state = 0;
   Paint paint = new Paint();

   public DialogBox() {
      this.keySprite = new Sprite("/ui/key5.sprite", "/ui/key5.png");
      if (talkIcon == null) {
         talkIcon = BitmapLoader.loadAssetBitmap("ui/talk_k.png");
      }

   }

   /**
    * Needs charSpacing set first, since it divides by charSpacing + paddingX. Example: charSpacing
    * 30 and a 480 by 120 area give columns 480/30 = 16 and rows 120/32 = 3, so threshold is 48
    * characters per page.
    */
   private void layoutGrid(int x, int y, int width, int height) {
      this.textX = x;
      this.textY = y;
      this.gridWidth = width;
      this.gridHeight = height;
      this.columns = this.gridWidth / (this.charSpacing + this.paddingX);
      this.gridWidth %= this.charSpacing + this.paddingX;
      this.textX += this.gridWidth / 2;
      this.textX += this.paddingX;
      this.rows = this.gridHeight / (this.charSpacing + this.paddingY);
      this.gridWidth = this.columns * (this.charSpacing + this.paddingY) - this.paddingX;
      this.gridHeight = this.rows * (this.charSpacing + this.paddingY) - this.paddingY;
      // Centres the rows vertically: with height 120 and gridHeight 3*32-2 = 94, the text moves
      // down 13 pixels.
      this.textY += (height - this.gridHeight) / 2;
      this.threshold = this.columns * this.rows;
   }

   private void setFace(int faceId, int eventId, int x, int y, int width, int height) {
      // The portrait is reloaded only when the id changes, so repeating the same id keeps the
      // current bitmap and position.
      if (this.faceId != faceId) {
         this.faceId = faceId;
         if (faceId == -1) {
            this.faceBitmap = null;
            this.faceWidth = 0;
            this.faceX = 100;
            this.faceY = y;
         } else {
            this.faceBitmap = BitmapLoader.loadAssetBitmap("face/head_l_" + faceId + ".png");
            this.faceWidth = this.faceBitmap.getWidth();
            // A negative offset of one portrait width, used by drawState in the sliding states.
            this.faceX = -this.faceBitmap.getWidth();
            this.faceY = y - this.faceBitmap.getHeight();
         }
      }

      // Splits eventId into the NPC id (low two decimal digits) and the action (the rest), so 1203
      // makes NPC 3 play action 12, as script opcode 61 does. The action fits a byte only below 12800.
      if (eventId >= 0) {
         GameScene.instance.world.entityManager.actNpc(eventId % 100, (byte)(eventId / 100));
      }

      // Cleared on every call, even when the face stays the same.
      this.faceIdle = -1;
      this.shakeX = 0;
      this.shakeY = 0;
   }

   /**
    * An unknown code leaves textColor as it was, so the paint keeps the previous colour.
    */
   private final void setTextColor(Canvas g, char code) {
      switch(code) {
      case 'a':
         this.textColor = -256;
         break;
      case 'b':
         this.textColor = 6744112;
         break;
      case 'c':
         this.textColor = -1;
         break;
      case 'd':
         this.textColor = 16715775;
         break;
      case 'e':
         this.textColor = 16773375;
         break;
      case 'f':
         this.textColor = 16777200;
         break;
      case 'g':
         this.textColor = 16711695;
      }

      // The colour values carry no alpha byte, so the text is drawn opaque.
      this.paint.setColor(this.textColor | 0xFF000000);
   }

   private void drawFace(Canvas g, int x, int y) {
      Paint bitmapPaint = new Paint();
      if (this.faceBitmap != null) {
         g.drawBitmap(this.faceBitmap, x - this.faceBitmap.getWidth(), y - this.faceBitmap.getHeight() + 13, bitmapPaint);
      }

   }

   private void drawTalkIcon(Canvas g, int x, int y, int width, int height) {
      this.drawIcon(g, x, y, width, height);
   }

   /**
    * Every '$' and the colour code right after it are left out of visibleCount, as draw skips
    * them; every other character counts.
    */
   private final void setText(String text) {
      this.text = text;
      this.textLength = this.text.length();
      int count = 0;

      // For "$ahi", the '$' and 'a' are skipped and the count is 2.
      for(int i = 0; i < this.textLength; ++i) {
         if (text.charAt(i) == '$') {
            ++i;
         } else {
            ++count;
         }
      }

      this.visibleCount = count;
   }

   private final boolean isColorCode(char ch) {
      boolean result;
      switch(ch) {
      case 'a':
      case 'b':
      case 'c':
      case 'd':
      case 'e':
      case 'f':
      case 'g':
      case '$':
         result = true;
         break;
      default:
         result = false;
         break;
      }

      return result;
   }

   /**
    * State 5 has no case in drawState, draw or update, so the box stays hidden and inert until
    * show sets state 0 again.
    */
   private final void resetState() {
      this.cursor = 0;
      this.pageStart = 0;
      this.pending = 0;
      this.threshold = 0;
      this.visibleCount = 0;
      this.revealedCount = 0;
      this.textLength = 0;
      this.timer = 0;
      this.textColor = 16777215;
      this.targetColor = 16777215;
      this.text = null;
      this.pageDone = false;
      this.printed = 0;
      this.state = 5;
   }

   /**
    * State 0 draws at rest; states 1 and 2 shift the face and icon down by MOVE_STEP[frame],
    * states 3 and 4 shift them up.
    */
   private void drawState(Canvas g) {
      switch(this.state) {
      case 0:
         this.drawFace(g, this.boxLeft + this.boxWidth, this.boxTop);
         this.drawTalkIcon(g, this.boxLeft, this.boxTop, this.boxWidth, this.boxHeight);
         break;
      case 1:
         this.drawFace(g, this.boxLeft + this.boxWidth + this.faceX, this.boxTop + this.MOVE_STEP[this.frame]);
         this.drawTalkIcon(g, this.boxLeft, this.boxTop + this.MOVE_STEP[this.frame], this.boxWidth, this.boxHeight);
         break;
      case 2:
         this.drawFace(g, this.boxLeft + this.boxWidth + this.faceX, this.boxTop + this.MOVE_STEP[this.frame]);
         this.drawTalkIcon(g, this.boxLeft, this.boxTop + this.MOVE_STEP[this.frame], this.boxWidth, this.boxHeight);
         break;
      case 3:
      case 4:
         this.drawFace(g, this.boxLeft + this.faceX, this.boxTop - this.MOVE_STEP[this.frame]);
         this.drawTalkIcon(g, this.boxLeft, this.boxTop - this.MOVE_STEP[this.frame], this.boxWidth, this.boxHeight);
      }

   }

   private void drawIcon(Canvas g, int x, int y, int width, int height) {
      Paint bitmapPaint = new Paint();
      g.drawBitmap(talkIcon, x + 0, y + 0, bitmapPaint);
   }

   private int pageStart = 0;

   /**
    * Turns the page: draw left cursor just past the last character it drew, so the next page
    * starts there, and the colour in effect at that point carries over through targetColor.
    */
   private final void finishReveal() {
      this.revealedCount += this.pending;
      this.pending = 0;
      this.pageStart = this.cursor;
      this.timer = 0;
      this.pageDone = false;
      this.targetColor = this.textColor;
   }

   private void setCharSpacing(int itemHeight) {
      this.spacingSetting = itemHeight;
      this.charSpacing = this.spacingSetting;
   }

   public final int getState() {
      return this.state;
   }

   /**
    * Keys -5 and 45 both act as confirm.
    */
   public final void onKey(int key) {
      switch(key) {
      case -5:
      case 45:
         switch(this.state) {
         case 0:
            // On a finished page, the last page closes the box and any other page turns to the
            // next.
            if (this.pageDone) {
               if (this.pending + this.revealedCount == this.visibleCount) {
                  this.resetState();
               } else {
                  this.finishReveal();
               }
            } else if (this.threshold < this.visibleCount) {
               if (this.pending < this.threshold) {
                  if (this.revealedCount + this.threshold < this.visibleCount) {
                     this.pending = this.threshold;
                  } else {
                     this.pending = this.visibleCount - this.revealedCount;
                  }
               }
            } else {
               this.pending = this.visibleCount;
            }
            break;
         case 1:
            // Skips to the end of the slide-in; the next update then passes the last index and
            // switches to state 0.
            this.frame = (byte)(this.MOVE_STEP.length - 1);
            break;
         case 2:
            // Skips to the end of the slide-out; the next update takes frame below 0 and enters
            // state 5.
            this.frame = 0;
         }
      }

   }

   /**
    * setCharSpacing must run before layoutGrid, and setText before the first draw.
    */
   public void show(int charSize, String text, int id, int eventId, int x, int y, int width, int height) {
      this.boxLeft = x;
      this.boxTop = y;
      this.boxWidth = width;
      this.boxHeight = height;
      // Touches are tested in an 800 by 480 space, so any touch inside the screen counts.
      this.touchBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
      this.setCharSpacing(charSize);
      this.setText(text);
      this.setFace(id, eventId, x, y, width, height);
      // The text area leaves marginX on both sides, marginY on top and 30 pixels at the bottom.
      this.layoutGrid(x + this.marginX, y + this.marginY, width - this.marginX * 2, height - this.marginY - 30);
      this.state = 0;
   }

   /**
    * Each call redraws the page from pageStart, starting with targetColor, so colour codes seen
    * mid-page change the paint only from that point on.
    */
   public void draw(Canvas g) {
      this.paint.setTextSize(30.0f);
      this.drawState(g);
      if (this.state == 0) {
         this.paint.setColor(this.targetColor | 0xFF000000);
         this.printed = 0;
         this.cursor = this.pageStart;
         int column = 0;
         int row = 0;

         // The loop counts only drawn characters against pending, while cursor also moves past
         // every '$' and its code.
         for(int count = 0; count < this.pending; ++this.cursor) {
            char ch = this.text.charAt(this.cursor);
            // '$' is followed by a colour code character
            if (ch == '$') {
               ++this.cursor;
               this.setTextColor(g, this.text.charAt(this.cursor));
            } else {
               g.drawText(String.valueOf(ch), (float)(this.textX + (this.charSpacing + this.paddingX) * column), (float)(this.textY + (this.charSpacing + this.paddingY) * row), this.paint);
               ++count;
               ++this.printed;
               // Fills a row left to right and wraps to the next row after the last column.
               if (column < this.columns - 1) {
                  ++column;
               } else {
                  ++row;
                  column = 0;
               }
            }
         }

      }
   }

   /**
    * Screen pixels are divided by the scale factors to map them into the box's coordinate space
    * before the bounds test.
    */
   public final void onTouch(MotionEvent event) {
      float scaledX = event.getX() / GameOptions.scaleX;
      float scaledY = event.getY() / GameOptions.scaleY;
      if (this.touchBounds != null && this.touchBounds.contains(scaledX, scaledY)) {
         this.onKey(45);
         return;
      }
   }

   /**
    * speedDelay is the number of extra frames to wait between steps.
    */
   public void update(int speedDelay) {
      switch(this.state) {
      case 0:
         // timer is a byte and wraps after 127, so a speedDelay of 127 or more is never exceeded.
         if (this.timer++ > speedDelay) {
            // The page is done once draw has printed a full page or every remaining character.
            if (this.printed >= this.threshold) {
               this.pageDone = true;
            }

            if (this.printed + this.revealedCount >= this.visibleCount) {
               this.pageDone = true;
            }

            if (!this.pageDone) {
               // With threshold 30 and visibleCount 70, pending becomes 30 on pages one and two,
               // then 70 - 60 = 10 on the third, since revealedCount + 30 is no longer below 70.
               if (this.threshold < this.visibleCount) {
                  if (this.pending < this.threshold) {
                     if (this.revealedCount + this.threshold < this.visibleCount) {
                        this.pending = this.threshold;
                     } else {
                        this.pending = this.visibleCount - this.revealedCount;
                     }
                  }
               } else {
                  this.pending = this.visibleCount;
               }

               if (this.threshold < this.visibleCount) {
                  if (this.pending < this.threshold && this.revealedCount + this.pending < this.visibleCount) {
                     ++this.pending;
                  }
               } else if (this.pending < this.visibleCount) {
                  ++this.pending;
               }

               this.timer = 0;
            }
         }
         break;
      // Slide-in: frame climbs until MOVE_STEP reaches 0, then the first page's pending count is
      // set and the box enters state 0.
      case 1:
         ++this.frame;
         if (this.frame > this.MOVE_STEP.length - 1) {
            this.frame = (byte)(this.MOVE_STEP.length - 1);
            this.state = 0;
            if (this.threshold < this.visibleCount) {
               if (this.pending < this.threshold) {
                  if (this.revealedCount + this.threshold < this.visibleCount) {
                     this.pending = this.threshold;
                  } else {
                     this.pending = this.visibleCount - this.revealedCount;
                  }
               }
            } else {
               this.pending = this.visibleCount;
            }
         }
         break;
      // Slide-out: frame falls until the offset is 145, then the box enters state 5.
      case 2:
         --this.frame;
         if (this.frame < 0) {
            this.frame = 0;
            this.state = 5;
         }
         break;
      case 3:
         ++this.frame;
         if (this.frame > this.MOVE_STEP.length - 1) {
            this.frame = (byte)(this.MOVE_STEP.length - 1);
            this.state = 0;
            if (this.threshold < this.visibleCount) {
               if (this.pending < this.threshold) {
                  if (this.revealedCount + this.threshold < this.visibleCount) {
                     this.pending = this.threshold;
                  } else {
                     this.pending = this.visibleCount - this.revealedCount;
                  }
               }
            } else {
               this.pending = this.visibleCount;
            }
         }
         break;
      case 4:
         --this.frame;
         if (this.frame < 0) {
            this.frame = 0;
            this.state = 5;
         }
      }

   }
}
