/*
 * Sets the game's startupDone flag one second after the thread starts.
 */
package unnamed;

public class StartupThread extends Thread
{
  public AcesOf1916 game;

  public StartupThread( AcesOf1916 game) {
    this.game = game;
  }

  public void run()
  {
    try {
      Thread.sleep(1000L);
    } catch (Exception e) {
    }
    this.game.startupDone = true;
  }
}
