/*
 * Starts one sound row on its own thread; the row index is taken from the player's currentIndex at
 * construction, then bounds-checked, and the player is prepared first if needed.
 */
package unnamed;

public class SoundTask extends Thread
{
  public int index;
  private final SoundPlayer owner;

  public SoundTask( SoundPlayer owner)
  {
    this.owner = owner;

    this.index = this.owner.currentIndex;
  }

  public void run()
  {
    if (this.index < 0) return;
    if (this.index >= this.owner.table.length) { return;
    }
    if (2 >= this.owner.table[this.index].length) { return;
    }
    if ((this.owner.table[this.index][2] == 1) && (this.owner.players[this.index] != null)) {
      this.owner.startPlayer(index);
    } else {
      this.owner.prepare(index);
      this.owner.startPlayer(index);
    }
  }
}
