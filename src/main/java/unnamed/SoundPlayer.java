/*
 * Plays sounds described by rows of a byte table, with one Player slot per row. play finds the row
 * by id, stops every row whose stop level is at most the new one's, then starts the sound
 * directly, after prepare, or on a SoundTask thread. prepare loads and prefetches a player from a
 * resource, and startPlayer sets its loop count and starts it. stopPlayer rewinds a player and
 * closes it unless its row keeps it loaded.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer
{
  /*
   * Sound table rows:
   *  [0] id, [1] file name number, [2] preload, [3] keep loaded,
   *  [4] type (6 = midi, 7 = iMelody, 9 = AMR), [5] loop count,
   *  [7] start in a separate thread, [8] stop level
   */
  public Player[] players;
  byte[][] table = new byte[][] { new byte[] { 0,0,1,1,6,0,0,0,0 } };

  int currentIndex;
  private int activeIndex;
  
  public SoundPlayer ()
  {
    // Rows flagged for preload get a prefetched player at construction.
    this.players = new Player[table.length];

    for (int i = 0; i < table.length; i++) {
      if ( table[i][2] == 1 ) {
        prepare( i );
      }
    }
  }

  public void play (int id)
  {
    // Nothing plays while AcesOf1916.settings[0] is false.
    if ( !AcesOf1916.settings[0] ) return;

    // currentIndex is a field because SoundTask reads it in its constructor, so it must be set
    // before the task is created.
    this.currentIndex = this.findIndex( id );
    if ( this.currentIndex < 0 ) return;

    for (int i = 0; i < table.length; i++) {
      // The played row is itself included, so replaying a sound first stops and rewinds it.
      if ( table[i][8] <= table[this.currentIndex][8] )
        this.stopPlayer( i );
    }
    if ( table[this.currentIndex][7] == 1 ) {
      new SoundTask( this ).start();
    } else if ( (table[this.currentIndex][2] == 1) && (this.players[this.currentIndex] != null) ) {
      startPlayer( this.currentIndex );
    } else {
      prepare( this.currentIndex );
      startPlayer( this.currentIndex );
    }
  }

  public void stopAll ()
  {
    for (int i = 0; i < table.length; i++) {
      stopPlayer( i );
    }
  }

  public void release (int id)
  {
    int i = this.findIndex( id );

    if ( (i < 0) || (this.players[i] == null) ) return;

    // Clearing keep-loaded makes stopPlayer close and drop the player; the flag stays cleared for
    // later plays.
    table[i][3] = 0;
    this.stopPlayer( i );
    this.players[i] = null;
  }

  private void stopPlayer (int i)
  {
    switch ( table[i][4] ) {
      case 6:
      case 7:
      case 9:
        if ( this.players[i] != null )  {
            Player player = this.players[i];
            try {
              player.stop();
              player.setMediaTime( 0 );
              if ( table[i][3] == 0 ) {
                player.deallocate();
                player.close();
                this.players[i] = null;
              }
            } catch (Exception e) {}
          }
        break;
    }
  }

  void prepare (int i)
  {
    // A prefetched player is reused; a player in any other state is also kept, by the check
    // further down.
    if ( (this.players[i] != null) && (this.players[i].getState() == Player.PREFETCHED) ) { return;
    }
    String extension = null;
    String type = null;

    switch ( table[i][4] ) {
      case 6:
        extension = ".mid";
        type = "audio/midi";
        break;
      case 7:
        extension = ".iml";
        type = "audio/imelody";
        break;
      case 9:
        extension = ".amr";
        type = "audio/amr";
        break;
    }

    if ( (this.players[i] != null) || (extension == null) || (type == null) ) return;

    // For example, file number 3 of type 6 loads /sounds/3.mid. The stream is closed here only
    // when creating the player fails.
    InputStream is = getClass().getResourceAsStream( "/sounds/" + table[i][1] + extension );
    try {
      this.players[i] = Manager.createPlayer( is , type );
      if ( this.players[i] != null ) {
        this.players[i].prefetch();
      }
    } catch (Exception e) {
      try {
        is.close(); } catch (Exception x) {}
    }
  }

  void startPlayer (int index)
  {
    switch ( table[index][4] ) {
      case 6:
      case 7:
      case 9:
        if ( this.players[index] != null )
        {
          Player player = this.players[index];
          // do not interrupt a sound that is still playing
          if ( (player.getState() != Player.PREFETCHED) || ((this.players[this.activeIndex] != null) && (this.players[this.activeIndex].getState() == Player.STARTED)) ) { return;
          }

          // A negative count loops forever; otherwise setLoopCount takes the total number of
          // plays, so 0 plays once and 2 plays three times.
          if ( table[index][5] < 0 ) player.setLoopCount( -1 ); else {
            player.setLoopCount( table[index][5] + 1 );
          }
          try
          {
            player.start();
            try {
              player.setMediaTime( 0 ); } catch (Exception e) {}

            // activeIndex changes only when start succeeds.
            this.activeIndex = index;
          } catch (Exception e) {
          }
        }
        break;
    }
  }

  private int findIndex (int idToFind) {

    for (int i = 0; i < table.length; i++) {
        // Ids are compared with byte values, so an id outside -128 to 127 never matches.
        if ( table[i][0] == idToFind ) {
            return i;
        }
    }

    return -1;
    
   }
}
