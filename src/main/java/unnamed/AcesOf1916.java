package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.ui.TextItem;
import app.ui.TextSource;
import app.ui.UiManager;

/**
 * The MIDlet: a timed title screen, then the game screen, where the player's plane flies up the
 * scrolling map and must not hit the other planes.
 */
public class AcesOf1916
extends MIDlet
{
  // [0] sound on; kept in the record store
  public static boolean[] settings = new boolean[] { true };

  public boolean paused;
  // Set to 0 by GameCanvas when the game screen is shown again during a game.
  public int pauseTicks;
  // The state that the running ResetTask will enter, or -1.
  public int pendingState = -1;
  public boolean changingState;
  // Set by StartupThread one second after a new game starts; until then the world stands still.
  public boolean startupDone;

  // 0 title, 1 flying, 6 game over
  int state;
  Display display;
  // The screen shown: the title, then the game screen
  GameCanvas canvas;
  SoundPlayer sound;
  TileMap map;
  // Steering from the arrow keys: -1, 0 or 1 on each axis
  int moveX;
  int moveY;
  TextItem titleText, readyText, pausedText, overText, soundOnText, soundOffText;

  static final String STORE = "settings";
  // Pixels per tick: the scroll, and the steering on top of it
  static final int SPEED = 3;
  static final int STEP = 4;
  // The view drawn by TileMap
  static final int VIEW_WIDTH = 176;
  static final int VIEW_HEIGHT = 182;

  // {id, , tiled, , sheet_cols, sheet_rows, row_major, cell_width, cell_height, stage}
  static final int[][] SPRITES = new int[][] {
    { 0, 0, 1, 0, 2, 1, 1, 16, 16, 0 },   // tiles: grass, field
    { 1, 0, 0, 0, 4, 1, 1, 16, 16, 0 },   // the player's plane: two flying cells, two crash cells
    { 2, 0, 0, 0, 2, 1, 1, 16, 16, 0 },   // the other planes: two flying cells
  };

  // {{id, sprite_id, complete, play_mode, frame_delay}, {frames...}}
  static final int[][][] ANIMS = new int[][][] {
    { { 0, 1, 0, 1, 150 }, { 0, 1 } },   // the player flying, looped
    { { 1, 1, 0, 3, 300 }, { 2, 3 } },   // the player crashing, stays on the last frame
    { { 2, 2, 0, 1, 200 }, { 0, 1 } },   // the other planes flying
  };

  // {id, anim_id, sprite, anim, frame, x, y, depth, visible, loaded, collis_x, collis_y,
  //  collis_width, collis_height, last_time_high, last_time_low}; the player is object 0
  static final int[][] OBJECTS = new int[][] {
    { 0, 0, 0, 0, 0,  80, 760, 2, 0, 0, 2, 2, 12, 12, 0, 0 },
    { 1, 2, 0, 0, 0,  40, 560, 1, 0, 0, 2, 2, 12, 12, 0, 0 },
    { 2, 2, 0, 0, 0, 120, 470, 1, 0, 0, 2, 2, 12, 12, 0, 0 },
    { 3, 2, 0, 0, 0,  70, 360, 1, 0, 0, 2, 2, 12, 12, 0, 0 },
    { 4, 2, 0, 0, 0,  20, 250, 1, 0, 0, 2, 2, 12, 12, 0, 0 },
    { 5, 2, 0, 0, 0, 140, 250, 1, 0, 0, 2, 2, 12, 12, 0, 0 },
    { 6, 2, 0, 0, 0,  90, 130, 1, 0, 0, 2, 2, 12, 12, 0, 0 },
  };

  // Tile cells of sprite 0, 11 columns fill the view's width
  static final byte[][] MAP = new byte[][] {
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0 },
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
    { 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1 },
  };

  protected void startApp()
  {
    // The host calls startApp again after pauseApp; a paused game then waits for a key.
    if (this.display != null) {
      // Display is set only here, so a second call keeps the running game, its map and its paused
      // flag.
      return;
    }
    this.display = Display.getDisplay(this);
    UiManager.textSource = new TextSource();
    loadSettings();
    this.sound = new SoundPlayer();

    // The sound texts sit at y 182, just below the 182-pixel map view; the title fills the view.
    this.titleText = makeText("TAKE OFF\n\nPRESS A KEY", 0, VIEW_HEIGHT);
    this.readyText = makeText("GET READY", 80, 0);
    this.pausedText = makeText("PAUSED\nPRESS A KEY", 74, 0);
    this.overText = makeText("GAME OVER\nPRESS A KEY", 74, 0);
    this.soundOnText = makeText("0: SOUND ON", VIEW_HEIGHT, 20);
    this.soundOffText = makeText("0: SOUND OFF", VIEW_HEIGHT, 20);

    openScreen(0, false);
  }

  public void pauseApp()
  {
    this.paused = true;
    this.sound.stopAll();
  }

  protected void destroyApp(boolean unconditional)
  {
    if (this.canvas != null) {
      // canvas and map stay null until a screen or a game has been opened.
      this.canvas.stop();
    }
    this.sound.stopAll();
    if (this.map != null) {
      this.map.clearLoaded();
    }
  }

  // A text across the view's width at y, at least height tall, its text centred
  private static TextItem makeText(String text, int y, int height)
  {
    // setText puts the text through UiManager.textSource
    TextItem item = new TextItem(text).setText(text);
    item.itemY = y;
    item.setSize(height, VIEW_WIDTH, VIEW_WIDTH);
    item.initContent();
    return item;
  }

  /**
   * Without flag 0x400, opens a timed screen with these flags: the title. With it, the timed
   * screen has ended, and the game screen opens with a new game. 'shown' is handed to start.
   */
  public void openScreen(int flags, boolean shown)
  {
    GameCanvas c;
    if ((flags & 0x400) == 0) {
      // The title lasts 3000 ms unless a key ends it first.
      c = new GameCanvas(this, 3000, flags);
    } else {
      c = new GameCanvas(this, 0, 0x1000);
      // The map must exist before the game screen is started and shown, since paintScreen draws it
      // in every state but 0.
      enterState(1);
    }
    this.canvas = c;
    c.setFullScreenMode(true);
    // Started before it is made current, so that showNotify marks it shown.
    c.start(true, shown);
    this.display.setCurrent(c);
  }

  public boolean isGameActive()
  {
    return this.state == 1;
  }

  public void resumeGame()
  {
    this.paused = false;
    this.sound.play(0);
  }

  // Asks for a state: ResetTask enters it, after a second for state 6.
  void changeState(int s)
  {
    // A request made while ResetTask runs is dropped; the flag is cleared once the new state is
    // entered.
    if (this.changingState) {
      return;
    }
    this.changingState = true;
    this.pendingState = s;
    new ResetTask(this).start();
  }

  public synchronized void enterState(int s)
  {
    switch (s) {
      case 1:
        // Each game gets fresh object rows, so positions and animations from the last game never
        // carry over.
        TileMap m = new TileMap(SPRITES, copyObjects(), ANIMS);
        m.setMapData(MAP);
        m.setStage(0);
        m.initTileLayer(0);
        // The camera starts at the bottom of the map; 50 rows of 16-pixel cells give 800, so it
        // starts at 800 - 182 = 618.
        m.scrollTo(0, m.getMapPixelHeight() - VIEW_HEIGHT);
        this.map = m;
        this.moveX = 0;
        this.moveY = 0;
        this.paused = false;
        this.startupDone = false;
        new StartupThread(this).start();
        this.sound.play(0);
        break;
      case 6:
        this.sound.stopAll();
        // Lets go of the stage images; a new game loads them again.
        this.map.releaseStage(0);
        break;
    }
    // Set after the switch, so paintScreen, which is synchronized too, never sees state 1 without
    // its map.
    this.state = s;
  }

  private static int[][] copyObjects()
  {
    // Copies each row, not just the outer array: update changes object rows, and OBJECTS must stay
    // as built.
    int[][] objects = new int[OBJECTS.length][];
    for (int o = 0; o < OBJECTS.length; o++) {
      objects[o] = new int[OBJECTS[o].length];
      System.arraycopy(OBJECTS[o], 0, objects[o], 0, OBJECTS[o].length);
    }
    return objects;
  }

  // One tick of the game screen: scroll, steer, and look for a crash or the end of the map
  public synchronized void update()
  {
    if (!isGameActive() || this.paused || !this.startupDone || this.changingState) {
      return;
    }
    TileMap m = this.map;
    // The camera moves up by SPEED each tick and the player moves with it, so without steering the
    // plane keeps its place on screen.
    int cameraY = m.cameraY - SPEED;
    int x = m.objects[0][5] + this.moveX * STEP;
    int y = m.objects[0][6] - SPEED + this.moveY * STEP;
    // Keeps the plane inside the view's width: with a 16-pixel sprite, x stays in 0..160.
    x = Math.max(0, Math.min(VIEW_WIDTH - m.getSpriteWidth(0), x));
    // Keeps the plane inside the view's height as the camera moves.
    y = Math.max(cameraY, Math.min(cameraY + VIEW_HEIGHT - m.getSpriteHeight(0), y));
    m.setPosition(0, x, y);
    m.scrollTo(0, cameraY);

    for (int o = 1; o < m.objects.length; o++) {
      if (m.overlaps(0, o)) {
        m.assignAnimation(0, 1);
        // Frame 0, so the crash plays from its first cell; the return skips the end-of-map check.
        m.objects[0][4] = 0;
        changeState(6);
        return;
      }
    }
    // The camera has reached the top of the map: the flight is over.
    if (cameraY <= 0) {
      changeState(6);
    }
  }

  public synchronized void paintScreen(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
    if (this.state == 0) {
      this.titleText.paint(g);
    } else {
      this.map.paintBackground(g);
      this.map.paintObjects(g);
      // Opens the clip to the whole canvas again, as the sound text lies below the map view.
      g.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      if (this.state == 6) {
        this.overText.paint(g);
      } else if (this.paused) {
        this.pausedText.paint(g);
      } else if (!this.startupDone) {
        this.readyText.paint(g);
      }
    }
    (settings[0] ? this.soundOnText : this.soundOffText).paint(g);
  }

  public void handleKeyPressed(int keyCode)
  {
    // Key 0 switches the sound in any state and is saved at once.
    if (keyCode == Canvas.KEY_NUM0) {
      settings[0] = !settings[0];
      if (!settings[0]) {
        this.sound.stopAll();
      } else if (isGameActive() && !this.paused) {
        this.sound.play(0);
      }
      saveSettings();
    } else if (this.state == 6) {
      changeState(1);
    } else if (this.paused) {
      // While paused a key only resumes; it does not steer.
      resumeGame();
    } else {
      switch (this.canvas.getGameAction(keyCode)) {
        case Canvas.LEFT: this.moveX = -1; break;
        case Canvas.RIGHT: this.moveX = 1; break;
        case Canvas.UP: this.moveY = -1; break;
        case Canvas.DOWN: this.moveY = 1; break;
      }
    }
  }

  public void handleKeyReleased(int keyCode)
  {
    // A release clears the whole axis: pressing LEFT, then RIGHT, then releasing LEFT stops the
    // plane.
    switch (this.canvas.getGameAction(keyCode)) {
      case Canvas.LEFT:
      case Canvas.RIGHT:
        this.moveX = 0;
        break;
      case Canvas.UP:
      case Canvas.DOWN:
        this.moveY = 0;
        break;
    }
  }

  // The sound setting, as a SaveRecord in record 1 of the store
  void saveSettings()
  {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      new SaveRecord("sound", System.currentTimeMillis(), settings[0] ? "1" : "0").writeTo(new DataOutputStream(bytes));
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE, true);
      // The first save adds record 1; later saves overwrite it, so the store holds one record.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      } else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  void loadSettings()
  {
    try {
      RecordStore store = RecordStore.openRecordStore(STORE, false);
      SaveRecord record = new SaveRecord();
      // A missing store throws and is caught, as is a record that fails to read; the sound setting
      // then stays as it was.
      if (store.getNumRecords() > 0 && record.readFrom(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))))) {
        settings[0] = "1".equals(record.value);
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }
}
