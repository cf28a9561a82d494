/*
 * Shows tutorial pages: five full-screen images appear one at a time. A tap that hits no button
 * fades to black, switches to the next page and fades back. A back button returns to the menu, and
 * on an unlocked page a start button launches that page's level. Taps only start button
 * animations; onBack then acts on the finished flags and clears them.
 */
package com.game.ui.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import app.dialog.GameOptions;
import com.game.ui.widget.ScaleButton;
import com.dalravik.SoundManager;
import com.core.GameCore;
import com.a.a.a.loading.LoadingScreen;
import game.npc.GameSaveManager;
import game.npc.RoleConfig;
import com.selnorex.BitmapLoader;
import com.selnorex.RenderContext;

public class StudyMenu
{
  private Bitmap[] studyPages;
  private Bitmap[] backBitmaps;
  private ScaleButton[] backButtons;
  // Bottom-left on an unlocked page: plays the tutorial level of that page (page i is level 21+i).
  private ScaleButton startButton;
  private boolean touchLocked = false;
  Paint paint = new Paint();
  private int pageIndex = 0;

  /**
   * fadeAlpha is the overlay opacity from 0 to 255; fadeDirection is 1 while darkening, -1 while
   * clearing and 0 when idle.
   */
  int fadeAlpha = 0;
  int fadeDirection = 0;

 private void drawFade(Canvas can)
  {
    // The paint keeps its default black colour, so only the alpha changes the overlay.
    this.paint.setAlpha(this.fadeAlpha);
    can.drawRect(0.0F, 0.0F, 800.0F, 480.0F, this.paint);
    // Alpha moves 20 per call: 0, 20, … 240, then 260 clamps to 255. At that point the page
    // changes under a fully black screen and the fade reverses, reaching 0 after 13 more calls.
    switch (this.fadeDirection)
    {
    default:
      break;
    case -1:
      this.fadeAlpha -= 20;
      if (this.fadeAlpha < 0)
      {
        this.fadeAlpha = 0;
        this.fadeDirection = 0;
      }
      break;
    case 1:
      this.fadeAlpha += 20;
      if (this.fadeAlpha > 255)
      {
        this.fadeAlpha = 255;
        this.fadeDirection = -1;
        advancePage();
      }
      break;
    }
  }

  private void drawPage( RenderContext g, Paint paint, Canvas can,float x,float y, int index)
  {
      can.drawBitmap( this.studyPages[index] , 0.0F, 0.0F, paint);
  }

  private void advancePage()
  {
    this.pageIndex += 1;
    // Pages wrap from the fifth back to the first.
    if (this.pageIndex > 4) {
      this.pageIndex = 0;
    }
  }

  private void startFade()
  {
    this.fadeDirection = 1;
    this.fadeAlpha = 0;
  }

  public void load()
  {
    if (this.studyPages == null)
    {
           this.backBitmaps=new Bitmap[1];
           this.backButtons=new ScaleButton[1];

           this.backBitmaps[0]=BitmapLoader.loadAssetBitmap("sysIcon/sysBack.png");
           this.backButtons[0]=new ScaleButton( this.backBitmaps[0]  ,    800 - this.backBitmaps[0].getWidth(),  480 - this.backBitmaps[0].getHeight());
           Bitmap yes=BitmapLoader.loadAssetBitmap("sysIcon/sysYes.png");
           this.startButton=new ScaleButton(yes, 0, 480 - yes.getHeight());
           this.studyPages =new Bitmap[5];
      for (int i = 0; i < 5; i++) {
        this.studyPages[i] =BitmapLoader.loadAssetBitmap("menu/study/jx_"+i+ ".jpg");


      }
    }
    // Every load starts at the first page, while images load only when studyPages is null.
    this.pageIndex = 0;
  }

  public void onTouch(MotionEvent event)
  {
    float x = event.getX() / GameOptions.scaleX;
    float y = event.getY() / GameOptions.scaleY;
    if (!this.touchLocked) {
      switch (event.getAction())
      {
      default:
        break;
      // Only press-down events count. While a fade runs, taps outside the buttons are ignored, so
      // the page advances once per fade.
      case 0:
        if(this.backButtons[0].containsPoint(x,y))
        {this.backButtons[0].start();
            SoundManager.playSound(0);}
        else if (isUnlocked() && this.startButton.containsPoint(x,y))
        {this.startButton.start();
            SoundManager.playSound(0);}
        else if (this.fadeDirection == 0)
        {
          startFade();
        }
      }

    }
  }


  public void draw( RenderContext g, Paint paint, Canvas canvas, int x, int y)
  {
    drawPage( g,paint,canvas,x,y,this.pageIndex);
    drawFade(canvas);

{        for  (int m=0 ;m<1; m++)this.backButtons[m].draw(canvas);}
    if (isUnlocked())
      this.startButton.draw(canvas);

  }

  public void unload()
  {
    // Only the pages are dropped, so the next load reloads the pages and also rebuilds both
    // buttons.
    this.studyPages = null;
  }

  public void onBack()
  {

      // The null checks let onBack run before the first load without failing.
      if (this.backButtons!=null&&this.backButtons[0].finished)
      {
        this.backButtons[0].finished = false;
        GameCore.instance.menuScreen.returnToMenu();
      }
      if (this.startButton!=null&&this.startButton.finished)
      {
        this.startButton.finished = false;
        // The tutorial maps take their player units from the selection, as every battle does
        // (MapScreen reads one unchecked), and the title leaves it empty: the lead hero plays them.
        RoleConfig.selectedFlags[0] = 1;
        LoadingScreen.start2(2, 21 + this.pageIndex);
      }
    }

  // A tutorial is open once the one before it is done (GameScene's tutorial ends write navArchive).
  private boolean isUnlocked()
  {
    return GameSaveManager.navArchive[this.pageIndex] != -1;
  }

}
