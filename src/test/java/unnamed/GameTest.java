/*
 * Drives the whole MIDlet on the headless device: title, game loop, crash, map end, pausing, sound
 * and the saved setting. Tests either let GameCanvas's own loop run and wait for its effects with
 * await, or stop it with takeOver and call update themselves. This makes each tick exact.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.await;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.ui.UiManager;

public class GameTest
{
  AcesOf1916 game;

  @Before
  public void start() throws Exception
  {
    Host.setUp();
    try {
      // Record stores live in memory for the whole run, so a setting saved by an earlier test
      // would otherwise be read back by startApp.
      RecordStore.deleteRecordStore(AcesOf1916.STORE);
    } catch (Exception e) {
    }
    // settings is static and shared by every MIDlet instance, so it is reset before each test.
    AcesOf1916.settings[0] = true;
    this.game = new AcesOf1916();
    this.game.startApp();
  }

  @After
  public void stop()
  {
    this.game.destroyApp(true);
  }

  // Ends the title with a key, as a player does, and waits for the game screen
  void play() throws Exception
  {
    GameCanvas title = this.game.canvas;
    await(() -> title.shown);
    Thread.sleep(100);
    title.keyReleased(title.getKeyCode(Canvas.FIRE));
    // The key opens a new GameCanvas and enters state 1, so the test waits for both.
    await(() -> this.game.state == 1 && this.game.canvas.shown);
  }

  // Stops the game loop so that the test runs the ticks itself
  void takeOver() throws Exception
  {
    this.game.canvas.stop();
    Thread.sleep(250);
    // update returns at once until startupDone is set, so it is set here instead of waiting a
    // second for StartupThread.
    this.game.startupDone = true;
  }

  Image screen()
  {
    Image image = Image.createImage(176, 220);
    this.game.paintScreen(image.getGraphics());
    return image;
  }

  // Whether any text is drawn, white, between these rows
  boolean anyWhite(int top, int bottom)
  {
    Image image = screen();
    for (int y = top; y < bottom; y++) {
      for (int x = 0; x < 176; x++) {
        if (Host.pixel(image, x, y) == 0xFFFFFF) return true;
      }
    }
    return false;
  }

  @Test
  public void theTitleIsTimedAndAKeyOrItsTimeOpensTheGameScreen() throws Exception
  {
    assertEquals(0, this.game.state);
    assertNotNull(UiManager.textSource);
    // The title text spans the 182-pixel view height, so its centred lines fall in this band.
    assertTrue(anyWhite(60, 120));
    GameCanvas title = this.game.canvas;
    play();
    assertNotSame(title, this.game.canvas);
    await(() -> this.game.display.getCurrent() == this.game.canvas);

    AcesOf1916 second = new AcesOf1916();
    second.startApp();
    long started = System.currentTimeMillis();
    await(() -> second.state == 1);
    // Without a key, the title's 3000 ms timer opens the game screen; the bound leaves slack for
    // the timing of the loop.
    assertTrue(System.currentTimeMillis() - started >= 2500);
    second.destroyApp(true);
  }

  @Test
  public void theLoopScrollsTheMapAndTheArrowKeysSteer() throws Exception
  {
    play();
    this.game.startupDone = true;
    int cameraY = this.game.map.cameraY;
    // Each tick of the loop lowers cameraY by SPEED, 3 pixels.
    await(() -> this.game.map.cameraY < cameraY);
    int x = this.game.map.objects[0][5];
    this.game.canvas.keyPressed(this.game.canvas.getKeyCode(Canvas.LEFT));
    // LEFT sets moveX to -1, moving the plane 4 pixels left per tick from x 80.
    await(() -> this.game.map.objects[0][5] < x);
    this.game.canvas.keyReleased(this.game.canvas.getKeyCode(Canvas.LEFT));
    takeOver();
    int[] player = this.game.map.objects[0];
    // Screen y is world y minus cameraY; adding 8 samples the middle of the 16-pixel cell.
    int colour = Host.pixel(screen(), player[5] + 8, player[6] - this.game.map.cameraY + 8);
    assertTrue(colour == 0x2060FF || colour == 0x80A0FF);
    assertEquals(0, this.game.moveX);
  }

  @Test
  public void aNewGameStandsStillForItsFirstSecond() throws Exception
  {
    play();
    int cameraY = this.game.map.cameraY;
    Thread.sleep(500);
    // Half a second in, StartupThread has not yet fired, so the camera has not moved.
    assertFalse(this.game.startupDone);
    assertEquals(cameraY, this.game.map.cameraY);
    await(() -> this.game.startupDone);
    await(() -> this.game.map.cameraY < cameraY);
  }

  @Test
  public void aCrashShowsForASecondThenTheGameIsOverAndAKeyStartsAgain() throws Exception
  {
    play();
    takeOver();
    TileMap map = this.game.map;
    // Four pixels right of the player, so plane 1's box overlaps the player's box: 2 to 14 against
    // 6 to 18. After the 3-pixel rise in the update, their rows still overlap.
    map.setPosition(1, map.objects[0][5] + 4, map.objects[0][6]);
    long crashed = System.currentTimeMillis();
    this.game.update();
    // Field 1 is the player's animation id; 1 is the crash animation.
    assertEquals(1, map.objects[0][1]);
    assertTrue(this.game.changingState);
    this.game.update();
    // While changingState is set, update returns at once, and state 1 holds until ResetTask enters
    // state 6.
    assertEquals(1, this.game.state);
    await(() -> this.game.state == 6);
    assertTrue(System.currentTimeMillis() - crashed >= 1000);
    assertEquals(-1, this.game.pendingState);
    assertFalse(this.game.isGameActive());
    // overText is drawn at y 74.
    assertTrue(anyWhite(74, 100));

    this.game.handleKeyPressed(this.game.canvas.getKeyCode(Canvas.FIRE));
    await(() -> this.game.state == 1);
    // A new game builds a new TileMap from fresh copies of OBJECTS, so the crash animation is
    // gone.
    assertNotSame(map, this.game.map);
    assertEquals(0, this.game.map.objects[0][1]);
    assertFalse(this.game.changingState);
  }

  @Test
  public void theEndOfTheMapEndsTheFlight() throws Exception
  {
    play();
    takeOver();
    // The next tick takes cameraY from 3 to 0, which ends the flight.
    this.game.map.scrollTo(0, AcesOf1916.SPEED);
    // At x 0, y 100, the player's box is clear of every plane, so animation 0 shows that no crash
    // caused the end.
    this.game.map.setPosition(0, 0, 100);
    this.game.update();
    assertEquals(6, this.game.pendingState);
    assertEquals(0, this.game.map.objects[0][1]);
    await(() -> this.game.state == 6);
  }

  @Test
  public void hidingPausesAndShowingResumes() throws Exception
  {
    play();
    takeOver();
    this.game.canvas.hideNotify();
    assertTrue(this.game.paused);
    int cameraY = this.game.map.cameraY;
    this.game.update();
    assertEquals(cameraY, this.game.map.cameraY);
    this.game.pauseTicks = 5;
    // During a game, showing clears both paused and pauseTicks.
    this.game.canvas.showNotify();
    assertFalse(this.game.paused);
    assertEquals(0, this.game.pauseTicks);
    this.game.update();
    assertEquals(cameraY - AcesOf1916.SPEED, this.game.map.cameraY);

    // the host pauses and starts the MIDlet again: the game waits for a key
    this.game.pauseApp();
    // startApp returns early once display is set, so the game stays paused until a key.
    this.game.startApp();
    assertTrue(this.game.paused);
    this.game.handleKeyPressed(this.game.canvas.getKeyCode(Canvas.FIRE));
    assertFalse(this.game.paused);

    // after the game, showing only clears the flag
    this.game.enterState(6);
    this.game.pauseApp();
    this.game.pauseTicks = 5;
    this.game.canvas.showNotify();
    assertFalse(this.game.paused);
    // Outside a game, showNotify leaves pauseTicks untouched.
    assertEquals(5, this.game.pauseTicks);
  }

  @Test
  public void aNewGamePlaysTheMusicUnlessTheKeySwitchedSoundOff() throws Exception
  {
    play();
    takeOver();
    this.game.sound.currentIndex = -1;
    this.game.enterState(1);
    assertEquals(0, this.game.sound.currentIndex);

    // KEY_NUM0 is passed as the key code itself and turns sound off, so play(0) is skipped.
    this.game.handleKeyPressed(Canvas.KEY_NUM0);
    assertFalse(AcesOf1916.settings[0]);
    this.game.sound.currentIndex = -1;
    this.game.enterState(1);
    assertEquals(-1, this.game.sound.currentIndex);
  }

  @Test
  public void theSoundSettingIsKeptInTheRecordStore() throws Exception
  {
    play();
    this.game.handleKeyPressed(Canvas.KEY_NUM0);
    this.game.handleKeyPressed(Canvas.KEY_NUM0);
    // Three toggles go on, off, on, off, ending at "0"; setRecord keeps record 1 the only record.
    this.game.handleKeyPressed(Canvas.KEY_NUM0);
    RecordStore store = RecordStore.openRecordStore(AcesOf1916.STORE, false);
    assertEquals(1, store.getNumRecords());
    SaveRecord record = new SaveRecord();
    assertTrue(record.readFrom(new DataInputStream(new ByteArrayInputStream(store.getRecord(1)))));
    store.closeRecordStore();
    assertEquals("sound", record.name);
    assertEquals("0", record.value);

    AcesOf1916.settings[0] = true;
    AcesOf1916 again = new AcesOf1916();
    again.startApp();
    // A new instance's startApp reads the stored "0" back into the static setting.
    assertFalse(AcesOf1916.settings[0]);
    again.destroyApp(true);
  }

  @Test
  public void aRecordCutShortReadsAsFailed() throws Exception
  {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    assertTrue(new SaveRecord("sound", 42L, "1").writeTo(new java.io.DataOutputStream(bytes)));
    byte[] data = bytes.toByteArray();
    SaveRecord record = new SaveRecord();
    assertFalse(record.readFrom(new DataInputStream(new ByteArrayInputStream(data, 0, data.length - 1))));
    assertEquals("sound", record.name);
    assertEquals(42L, record.timestamp);
    // Name and timestamp are read before the cut byte and keep their values, while value is left
    // "".
    assertEquals("", record.value);
  }

  @Test
  public void theStageImagesAreLoadedForAGameAndLetGoAfter() throws Exception
  {
    play();
    takeOver();
    TileMap map = this.game.map;
    for (int s = 0; s < map.sheetImages.length; s++) assertNotNull(map.sheetImages[s]);
    // Field 9 of an object is its loaded flag.
    assertEquals(1, map.objects[0][9]);
    this.game.enterState(6);
    for (int s = 0; s < map.sheetImages.length; s++) assertNull(map.sheetImages[s]);
    assertEquals(0, map.objects[0][9]);
    this.game.enterState(1);
    this.game.destroyApp(true);
    assertNull(this.game.map.sheetImages[0]);
    // enterState(1) built a new map, and destroyApp lets its images go as well.
    assertEquals(0, this.game.map.objects[0][9]);
  }
}
