/*
 * Tests SoundPlayer on a two-entry table, where entry 1 creates its player on its own thread. The
 * setting is reset after each test because it is static.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import javax.microedition.media.Player;

public class SoundPlayerTest
{
  SoundPlayer sound;

  @Before
  public void build() throws Exception
  {
    Host.setUp();
    this.sound = new SoundPlayer();
    // sound 1: /sounds/0.mid, not preloaded, started on its own thread
    this.sound.table = new byte[][] { this.sound.table[0], new byte[] { 1, 0, 0, 1, 6, 0, 0, 1, 0 } };
    // Slot 1 starts empty, so a non-null player shows that play(1) created it.
    this.sound.players = new Player[] { this.sound.players[0], null };
  }

  @After
  public void restore()
  {
    AcesOf1916.settings[0] = true;
  }

  @Test
  public void aThreadedSoundIsPreparedOnItsOwnThreadAndReleased() throws Exception
  {
    AcesOf1916.settings[0] = true;
    this.sound.play(1);
    // The player is made on another thread, so the test polls for it.
    Host.await(() -> this.sound.players[1] != null);
    this.sound.release(1);
    assertNull(this.sound.players[1]);
    // release must drop the player and set that table byte to 0.
    assertEquals(0, this.sound.table[1][3]);
  }

  @Test
  public void soundOffSkipsEverySound() throws Exception
  {
    AcesOf1916.settings[0] = false;
    this.sound.play(1);
    // Gives a thread time to start, had one been started.
    Thread.sleep(300);
    assertNull(this.sound.players[1]);
  }
}
