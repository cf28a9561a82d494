/*
 * Loads the scene chosen by LoadingScreen's static mode and value on its own thread, then flags
 * the owner as ready.
 */
package com.a.a.a.loading;

import com.core.GameCore;
import game.npc.RoleConfig;

class LoadingThread
  extends Thread
{
  final LoadingScreen owner;
  
  LoadingThread(LoadingScreen m)
  {
    owner = m;
  }
  
  @Override
  public void run()
  {
    // The old scene is released only when the mode changes.
    if (LoadingScreen.loadedMode != LoadingScreen.mode)
    {
      owner.releaseLoadedScene();
    }
    // Mode 4 has no case, so nothing is initialized for it; in mode 5, a value of 0 or less opens
    // the plain rest screen.
    switch (LoadingScreen.mode)
    {
    case 0: 
      GameCore.instance.initSplashScreen();
      break;
    case 1: 
      GameCore.instance.initMenuScreen();
      break;
    case 2: 
      RoleConfig.mapId = LoadingScreen.value;
      
      GameCore.instance.setStage(LoadingScreen.value);
      break;
    case 3: 
      GameCore.instance.setPrologueMode(LoadingScreen.value);
      break;
    case 5: 
      if (LoadingScreen.value > 0) {
        GameCore.instance.enterRestScript(LoadingScreen.value);
      } else {
        GameCore.instance.initRestScreen();
      }
      break;
    }
    if (LoadingScreen.loadedMode != LoadingScreen.mode) {
      LoadingScreen.loadedMode = LoadingScreen.mode;
    }
    System.out.println("载入完毕");
    
    owner.applyMode();
    LoadingScreen.state = 0;
    // This is set last, so update sees ready only after the scene, loadedMode and music are in
    // place.
    owner.ready = true;
  }
}
