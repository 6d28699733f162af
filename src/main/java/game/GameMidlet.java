/*
 * Builds the game screen and starts its thread at construction, shows it on the first startApp,
 * and passes pause and destroy on as flags.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public Display display;
    public GameScreen screen;
  
    /**
     * State 1 means not yet shown, 2 means shown, and 0 means destroyed.
     */
    public byte state = 1;
    public GameMidlet(){
      this.display = Display.getDisplay(this);
    if(this.state == 1){
        this.screen = new GameScreen(this);
        this.screen.init();
        new Thread(this.screen).start();
      }
    } public void startApp(){
      if(this.state == 1){
          this.display.setCurrent(this.screen);
          // Leaving state 1 makes any later startApp call skip setCurrent.
          this.state = 2;
            }
          } public void pauseApp(){
            this.screen.paused = true;
      } public void destroyApp(boolean force){
          this.state = 0;
        }
      }
