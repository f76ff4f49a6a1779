package unnamed;

public class ResetTask extends Thread
{
  private final AcesOf1916 game;

  public ResetTask (AcesOf1916 g)
  {
    this.game = g;
  }

  public void run()
  {
    // State 6 is entered only after a one second delay.
    switch (this.game.pendingState)
    {
    case 6:
      try
      {
        Thread.sleep(1000L);
      }
      catch (Exception e)
      {
      }
    }

    // The pending state and the flag are cleared before enterState so that the new state may
    // start another change.
    int state = this.game.pendingState;
    this.game.pendingState = -1;
    this.game.changingState = false;
    this.game.enterState( state );
  }
}
