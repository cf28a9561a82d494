/*
 * Shows a save-slot screen over the menu banner. Each of the three slots from
 * GameSaveManager.menuArchive shows an empty icon or a portrait, three numbers and a delete icon,
 * and there are back and yes/no buttons. load fetches the bitmaps once, builds the buttons and hit
 * rectangles, and always enters the slot state. onTouch only starts a button's press animation or
 * opens the confirm dialog. onBack then checks each button's finished flag, clears it and acts: it
 * returns to the menu, closes the dialog or loads the chosen slot. unload drops the bitmaps,
 * buttons and rectangles, and draw paints nothing until load runs again.
 */
package com.game.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import app.dialog.GameOptions;
import com.a.a.a.loading.LoadingScreen;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;
import com.braridor.HudOverlay;
import game.npc.GameSaveManager;
import hud.Screen;

public class SaveMenu {
  private RectF[] deleteRects;
  private Bitmap deleteIcon;
  private Bitmap emptyIcon;
  public boolean enabled = true;
  private Bitmap[] slotThumbs;
  private Bitmap saveBanner;
  private Bitmap[] saveIcons;
  private Bitmap banIcon;
  private RectF[] slotRects;
  private Bitmap backBitmap;
  private ScaleButton backButton;
  private ScaleButton yesButton;
  private ScaleButton noButton;
  private Bitmap yesBitmap;
  /**
   * Picks the saveIcons entry the confirm dialog shows. A slot tap sets 0 and a delete tap sets 2
   * in the main state, and a slot tap sets 1 in the slot state; -1 shows none.
   */
  private int dialogIcon = -1;
  /**
   * Holds 0 (STATE_MAIN) or 1 (STATE_SLOT); load sets 1, and no method here sets it back to 0.
   */
  private int state;
  private final int STATE_MAIN = 0;
  private final int STATE_SLOT = 1;
  private int subState;
  private final int SUB_MAIN = 0;
  private final int SUB_CONFIRM = 1;
  private final int SUB_CANCEL = 2;

  /**
   * Draws one slot 145 pixels wide. A null row draws nothing, a first field of -1 shows the empty
   * icon, and otherwise fields 1 to 3 are printed and field 4 picks a portrait, with -1
   * meaning none.
   */
  private void drawSlot(Paint paint, Canvas canvas, int x, int y, int[] slotData) {




    if (slotData != null)
    {


        if (slotData[0] == -1)
        {
            canvas.drawBitmap(  emptyIcon, x+(145-emptyIcon.getWidth())/2  , y+40,paint);
        }
        

      else
      {
            if ( slotData[4] !=-1)
            {
              // Portraits are cached in the shared Screen array and loaded only on first
              // use. The file number is the index plus one, so index 0 loads zhu1.png.
              if(   Screen.slotPortraits[slotData[4]] == null ){
                Screen.slotPortraits[slotData[4]]=BitmapLoader.loadAssetBitmap("menu/save/zhu"+(slotData[4]+1)+".png");
                }
              canvas.drawBitmap(  Screen.slotPortraits[slotData[4]], x+(145-Screen.slotPortraits[slotData[4]].getWidth())/2  , y+30,paint);
            }
        // Fields 1 to 3 are joined with slashes, so a row {0, 3, 12, 7, -1} prints 3/12/7 and
        // draws no portrait.
        String timestamp = new StringBuilder(String.valueOf(slotData[1])).append("/").append(slotData[2]).append("/").append(slotData[3]).toString();
          paint.setTextSize(22);
          paint.setColor(Color.WHITE);
          // Text and icons are centred in the 145-pixel column with x + (145 - width) / 2, so an
          // 85-pixel-wide string starts at x + 30.
          canvas.drawText(timestamp,x+(145 - paint.measureText(timestamp)) / 2 , y+76, paint);
          canvas.drawBitmap(  deleteIcon, x+(145-deleteIcon.getWidth())/2  , y+96,paint);
      }
    }
  }

  /**
   * Hands the chosen slot to the save manager before the loading screen starts.
   */
  private void leaveSaveMenu()
  {
    GameCore.instance.saveManager.loadGame(GameSaveManager.currentSlot);
    LoadingScreen.start2(5,-1);
  }

  public void load() {
    if (this.saveBanner == null)
    {
      this.saveBanner = BitmapLoader.loadAssetBitmap("menu/save/saveBan.png");
      this.banIcon = BitmapLoader.loadAssetBitmap("sysIcon/ban2.png");
    }
    if (backBitmap == null)
    { this.backBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
      this.yesBitmap = BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
     // Back sits in the bottom-right corner of the 800 by 480 layout. Yes and no are centred on x
     // 150 and x 650 with their bottoms at y 400, and the no button reuses the back bitmap.
     this.backButton =new ScaleButton( this.backBitmap  ,    800 - this.backBitmap.getWidth(),  480 - this.backBitmap.getHeight());
     this.backButton.setPressSound(0);
     this.yesButton =new ScaleButton( this.yesBitmap  ,   150 - this.yesBitmap.getWidth()/2 , 400 - this.yesBitmap.getHeight() );
     this.yesButton.setPressSound(0);
      this.noButton =new ScaleButton(  this.backBitmap  ,    650 - this.backBitmap.getWidth()/2, 400 - this.backBitmap.getHeight() );
     this.noButton.setPressSound(0);

    }
    // Slot j is hit from x 170 + 157j to 315 + 157j and y 167 to 243, so slot 1 spans 327 to 472.
    // Its delete area is the 52-pixel square from x 218 + 157j, y 255 to 307.
    if (slotRects == null) {
      this.slotRects = new RectF[3];
      this.deleteRects = new RectF[3];
      for (int j = 0; j < 3; j+=1) {
        this.slotRects[j] = new RectF(170 + j * 157, 167, 315 + j * 157, 243);
        this.deleteRects[j] = new RectF(218 + j * 157, 255, 270 + j * 157, 307);
      }
    }
    if (saveIcons == null)
    {
      this.saveIcons = new Bitmap[3];
      for (int k = 0; k < 3; k+=1) {
        this.saveIcons[k] = BitmapLoader.loadAssetBitmap("menu/save/save_" + k + ".png");
      }
      this.deleteIcon = BitmapLoader.loadAssetBitmap("menu/save/del.png");
      this.emptyIcon=BitmapLoader.loadAssetBitmap("menu/save/null.png");
    }
    if (slotThumbs ==null) {
      this.slotThumbs = new Bitmap[10];
    }
    // Every load opens in the slot state with no dialog, even when the bitmaps are already cached.
    this.state = this.STATE_SLOT;
    this.subState = this.SUB_MAIN;
      dialogIcon=-1;

  }

  public synchronized void onTouch(MotionEvent evt)
  {
    // The touch point is divided by the screen scale so it can be compared with the 800 by 480
    // layout.
    float x = evt.getX() / GameOptions.scaleX;
    float y = evt.getY() / GameOptions.scaleY;
    switch (this.state)
    {
    default:
      break;
    case 0:
      switch (this.subState)
      {
      case 0:
        if (this.backButton.containsPoint(x, y))
        {
          this.backButton.start();
          SoundManager.playSound(0);
        }
        else {
          // In the main state a tap on a slot or its delete area only opens the confirm dialog. No
          // slot is recorded, and yes or no just closes the dialog in onBack.
          for (int i = 0; i < 3; i+=1) {
            if (this.slotRects[i].contains(x, y))
            {
              this.subState = this.SUB_CONFIRM;
              this.dialogIcon = 0;
            }
            else if (this.deleteRects[i].contains(x, y))
            {
              this.subState = this.SUB_CONFIRM;
              this.dialogIcon = 2;
            }
          }
        }
        break;
      case 1:
        if (this.yesButton.containsPoint(x, y))
        {
          this.yesButton.start();
          SoundManager.playSound(0);

        }
        else if (this.noButton.containsPoint(x, y))
        {

          this.noButton.start();
          SoundManager.playSound(0);
        }
        break;
      }

      break;
    case 1:
      switch (this.subState)
      {
        default:
          break;
        case 0:
            if (this.backButton.containsPoint(x, y))
            {
            this.backButton.start();
            }else{
                for (int i = 0; i < 3; i+=1) {
                if (this.slotRects[i].contains(x, y))
                {
                // A slot whose first field is -1 is empty and ends the search without a dialog.
                // Otherwise its index becomes GameSaveManager.currentSlot, which leaveSaveMenu
                // loads if yes is confirmed.
                if (GameSaveManager.menuArchive[i][0] ==-1){                                            break;}
                GameSaveManager.currentSlot = i;
                this.subState = this.SUB_CONFIRM;
                this.dialogIcon =1;
                }
            }
            }

              break;
        case 1:
          if (this.yesButton.containsPoint(x, y))
          {
            this.yesButton.start();

          }
          else if (this.noButton.containsPoint(x, y))
          {

            this.noButton.start();
          }
          break;
      }
      break;
    }
  }


  /**
   * Shares the object's lock with onTouch and onBack, so drawing never runs at the same time as a
   * state change from either of them.
   */
  public synchronized void draw(RenderContext g, Paint paint, Canvas can, int dx, int dy)
  {
    if (this.saveBanner != null)
    {
            if (g ==null)System.out.println("g\\========null");
            if (paint ==null)System.out.println("p======null");
            if (can ==null)System.out.println("can====null");
            if (this.saveBanner ==null)System.out.println("bm_saveBan=====null");

      can.drawBitmap( MenuScreen.menuBanner,   (  800- MenuScreen.menuBanner.getWidth()) / 2+ dx, (  480 -   MenuScreen.menuBanner.getHeight()) / 2 + dy,paint);

      can.drawBitmap( this.saveBanner, (  800 -   this.saveBanner.getWidth()) / 2+ dx, (  480 -  this.saveBanner.getHeight()) / 2 + dy,paint);




      this.drawSlot( paint,can, dx +  0+170  , dy + 167, GameSaveManager.menuArchive[0]);
      this.drawSlot(  paint,can, dx + 155+170,   dy + 167, GameSaveManager.menuArchive[1]);
      this.drawSlot(   paint, can, dx + 310+170  , dy + 167, GameSaveManager.menuArchive[2]);




      this.backButton.draw( can );
      switch (this.subState) {
          default:
              break;
          case 0:
              this.backButton.draw(can);
              break;
          case 1:
              // The dialog dims the whole screen first, then stacks the centred frame, the two
              // buttons and the chosen icon on top.
              HudOverlay.drawDimOverlay(can);
              can.drawBitmap( this.banIcon, (  800 -   this.banIcon.getWidth()) / 2+ dx, (  480 -  this.banIcon.getHeight()) / 2 + dy,paint);

              this.yesButton.draw( can );
              this.noButton.draw( can );
              // dialogIcon picks the saveIcons entry the dialog shows, and -1 draws none.
              switch (this.dialogIcon) {
                  default:
                      break;
                  case 0:
                      can.drawBitmap( this.saveIcons[0], (  800 -   this.saveIcons[0].getWidth()) / 2+ dx, (  480 -  this.saveIcons[0].getHeight()) / 2 + dy,paint);
                      break;
                  case 1:
                      can.drawBitmap( this.saveIcons[1], (  800 -   this.saveIcons[1].getWidth()) / 2+ dx, (  480 -  this.saveIcons[1].getHeight()) / 2 + dy,paint);
                      break;
                  case 2:
                      can.drawBitmap( this.saveIcons[2], (  800 -   this.saveIcons[2].getWidth()) / 2+ dx, (  480 -  this.saveIcons[2].getHeight()) / 2 + dy,paint);
                      break;
              }
              break;
      }
    }
  }

  /**
   * State and sub-state are kept, and load sets them again on the next entry.
   */
  public void unload()
  {
    this.saveBanner = null;
    this.banIcon = null;
    this.slotThumbs = null;
    this.saveIcons = null;
    this.deleteIcon = null;
          emptyIcon=null;
    this.backBitmap = null;
    this.backButton = null;
    this.yesBitmap = null;
    this.yesButton = null;
    this.noButton = null;
    this.slotRects = null;
    this.deleteRects = null;
  }

  public synchronized void onBack()
  {
    switch (this.state)
    {
    default:
      break;
    case 0:
      switch (this.subState)
      {
      case 0:
        // Actions run here only after a button's press animation has finished; the flag is cleared
        // first so one tap acts only once.
        if (this.backButton.finished)
        {
          this.backButton.finished = false;


          GameCore.instance.menuScreen.returnToMenu();
        }
        break;
      case 1:
        if (this.yesButton.finished)
        {
          this.yesButton.finished = false;
          this.subState = this.SUB_MAIN;
        }
        else if (this.noButton.finished)
        {
          this.noButton.finished = false;
          this.subState = this.SUB_MAIN;
        }
        break;
      }

      break;
    case 1:
      switch (this.subState)
      {
        default:
          break;
        case 0:
            if (this.backButton.finished)
            {
            this.backButton.finished = false;
            GameCore.instance.menuScreen.returnToMenu();
            }
            break;
        case 1:
            // Yes closes the dialog before leaveSaveMenu, so the menu is back in its main
            // sub-state when the chosen save loads.
            if (yesButton.finished)
            {
            yesButton.finished = false;
            subState = 0;
            leaveSaveMenu();
            break;
            }
            else
            {
            if (noButton.finished)
            {
            noButton.finished = false;

            subState = 0;
            }

            }

              break;
      }

      break;
    }
  }
}
