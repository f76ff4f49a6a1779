/*
 * Drives a game in one of two modes chosen by flag 0x1000 at construction. With the flag set, run
 * loops on its own thread and, while shown, calls the game's update and a synchronous repaint
 * about every 100 ms; key events go to the game, and hiding pauses it. Without the flag, run waits
 * waitMillis or until a key is released, then opens the next screen with the flags plus 0x400.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas
extends Canvas
implements Runnable
{
  private AcesOf1916 game;
  private int waitMillis;
  private int flags;
  public boolean running;
  public boolean shown;
  private long lastFrameTime;

  public GameCanvas (AcesOf1916 g, int millis, int f)
  {
    this.game = g;

    this.waitMillis = millis;

    this.flags = f;
  }

  public void start (boolean running, boolean shown)
  {
    this.running = running;
    this.shown = shown;
    
    // Each call starts a new thread; stop only clears running, so the loop ends after its current
    // pass.
    Thread t = new Thread( this );
    t.start();
  }

  public void stop()
  {
    this.running = false;
  }

  public void paint (Graphics g)
  {
    this.game.paintScreen( g );
  }

  public void keyPressed (int keyCode)
  {
    if ( (this.flags & 0x1000) != 0)
      this.game.handleKeyPressed(keyCode);
  }

  public void keyReleased (int keyCode) {
    if ((this.flags & 0x1000) != 0) {
      this.game.handleKeyReleased(keyCode);
    } else {
      // any key ends the timed screen early
      this.flags = 3;
      synchronized (this)
      {
        notifyAll();
      }
    }
  }

  public void run()
  {
    long time;
    // flag 0x1000: game loop; otherwise a screen shown for waitMillis
    if ( (this.flags & 0x1000) != 0) {
      try {
        do {
          if (this.shown) {
            this.game.update();
            repaint();
            serviceRepaints();
          }

           // Sleeps out the rest of a 100 ms frame, so a pass taking 30 ms sleeps 70.
           // lastFrameTime starts at 0, so the first pass never sleeps.
           time = System.currentTimeMillis() - this.lastFrameTime;
          if ( time < 100L ) {
                try {
                    Thread.sleep( 100L - time );
                } catch (Exception e ) {
                }
          }
           this.lastFrameTime = System.currentTimeMillis();
        } while (this.running);
      } catch ( Exception e ) {
           e.printStackTrace();
      }
    } else {
        synchronized ( this ) {
            try {
                wait( this.waitMillis );
            } catch (Exception e ) {
            }
        }

      this.game.openScreen( (this.flags | 0x400), false );
    }
  }

  public void hideNotify ()
  {
      if ( (this.flags & 0x1000) == 0 ) {
          return;
      }
      if ( !this.shown ) {
          return;
      }
      this.game.pauseApp();
  }

  public void showNotify()
  {
  if ( this.game.isGameActive() ) {
  this.game.resumeGame();
  // Resuming clears pauseTicks, and shown is set so the loop updates again.
  this.game.pauseTicks = 0;
  } else {
  this.game.paused = false;
  }
  this.shown = true;
  }


}
