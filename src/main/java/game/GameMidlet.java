package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    public Display display;
    public GameScreen loop;
  
    public byte state = 1;
    public GameMidlet(){
      this.display = Display.getDisplay(this);
    if(this.state == 1){
        this.loop = new GameScreen(this);
        this.loop.init();
        new Thread(this.loop).start();
      }
    } public void startApp(){
      if(this.state == 1){
          this.display.setCurrent(this.loop);
          this.state = 2;
            }
          } public void pauseApp(){
            this.loop.paused = true;
      } public void destroyApp(boolean force){
          this.state = 0;
        }
      }
