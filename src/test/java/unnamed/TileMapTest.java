/*
 * Tests a tile map that keeps each game object as a row of ints and draws background tiles and
 * objects onto a 176 by 182 image, whose pixels are read back with Host.pixel. Before each test,
 * build makes a new map from the AcesOf1916 sprites, animations and map data, with stage 0 and
 * tile layer 0 prepared.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Host.pixel;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class TileMapTest
{
  /**
   * RGB values that pixel reads back for grass tiles, field tiles and the player sprite.
   */
  static final int GRASS = 0x3A7D2C, FIELD = 0x8B6B3A, PLAYER = 0x2060FF;
  TileMap map;

  @Before
  public void build() throws Exception
  {
    Host.setUp();
    // The object rows are cloned, so a test that writes into map.objects leaves AcesOf1916.OBJECTS
    // unchanged for the next test.
    int[][] objects = new int[][] {
      AcesOf1916.OBJECTS[0].clone(), AcesOf1916.OBJECTS[1].clone(), AcesOf1916.OBJECTS[2].clone()
    };
    this.map = new TileMap(AcesOf1916.SPRITES, objects, AcesOf1916.ANIMS);
    this.map.setMapData(AcesOf1916.MAP);
    this.map.setStage(0);
    this.map.initTileLayer(0);
  }

  int tile(int row, int col)
  {
    // Expected tile colour: a map cell of 1 draws as field, any other value as grass.
    return AcesOf1916.MAP[row][col] == 1 ? FIELD : GRASS;
  }

  @Test
  public void theOtherCallsFindAnimateMoveAndDrawObjects()
  {
    assertEquals(2, this.map.findSprite(2, 0));
    assertEquals(-1, this.map.findSprite(2, 1));
    assertEquals(2, this.map.findObjectIndex(2));
    assertEquals(-1, this.map.findObjectIndex(9));
    assertEquals(16, this.map.getSpriteWidth(0));
    assertEquals(16, this.map.getSpriteHeight(0));

    this.map.assignAnimation(0, 1);
    assertEquals(2, this.map.getFrameCount(0));
    this.map.nextFrame(0);
    this.map.nextFrame(0);
    // Slot 4 holds the frame. Two nextFrame steps on a two-frame animation end on frame 1 instead
    // of wrapping, while cycleFrame wraps 1 back to 0.
    assertEquals(1, this.map.objects[0][4]);
    this.map.cycleFrame(0);
    assertEquals(0, this.map.objects[0][4]);

    this.map.setPosition(0, 30, 40);
    this.map.scrollTo(0, 0);
    Image image = Image.createImage(176, 182);
    this.map.paintObject(image.getGraphics(), 0);
    // The sprite at (30,40) colours (38,48), 8 pixels inside it, but (28,48) lies left of it and
    // keeps the new image's white.
    assertEquals(0xFF8000, pixel(image, 38, 48));
    assertEquals(0xFFFFFF, pixel(image, 28, 48));

    this.map.assignAnimation(0, 9);
    // Animation 9 gives slot 3 the value -1 and a frame count of 0, and frame steps then keep the
    // frame at 0.
    assertEquals(-1, this.map.objects[0][3]);
    assertEquals(0, this.map.getFrameCount(0));
    this.map.nextFrame(0);
    this.map.cycleFrame(0);
    assertEquals(0, this.map.objects[0][4]);

    this.map.clearTileLayer();
    assertEquals(-1, this.map.tileSpriteIndex);
    assertNull(this.map.tileCache);
  }

  @Test
  public void anObjectIsVisibleWhileAnyPartOfItIsInTheView()
  {
    this.map.scrollTo(0, 100);
    // Each case is x, y and the expected flag in slot 8, with the view at (0,100). A 16-pixel
    // sprite at x = -16 ends exactly at the view's left edge and still counts. At y = 84 its
    // bottom meets the top edge at 100, and y = 281 is the last row before 100 + 182.
    int[][] cases = new int[][] { { 175, 100, 1 }, { 176, 100, 0 }, { -16, 100, 1 }, { -17, 100, 0 },
        { 0, 281, 1 }, { 0, 282, 0 }, { 0, 84, 1 }, { 0, 83, 0 } };
    for (int i = 0; i < cases.length; i++) {
      this.map.setPosition(0, cases[i][0], cases[i][1]);
      this.map.updateVisibility(0);
      assertEquals("case " + i, cases[i][2], this.map.objects[0][8]);
    }
  }

  @Test
  public void objectsDrawInDepthOrderTheHigherIndexFirstOnATie()
  {
    this.map.objects[0][7] = 3;
    this.map.objects[1][7] = 0;
    this.map.objects[2][7] = 0;
    // Slot 7 is depth. drawOrder lists lower depth first and, on a tie, the higher index first, so
    // depths 3, 0, 0 give 2, 1, 0.
    this.map.sortDrawOrder();
    assertArrayEquals(new int[] { 2, 1, 0 }, this.map.drawOrder);

    this.map.objects[0][7] = 0;
    this.map.objects[2][7] = 5;
    this.map.sortDrawOrder();
    assertArrayEquals(new int[] { 1, 0, 2 }, this.map.drawOrder);

    // the deeper object is drawn over the other
    this.map.setPosition(0, 50, 50);
    this.map.setPosition(2, 54, 54);
    this.map.scrollTo(0, 0);
    Image image = Image.createImage(176, 182);
    this.map.paintObjects(image.getGraphics());
    // (60,60) lies inside both sprites and shows the one drawn last. (52,52) lies only inside
    // object 0.
    assertEquals(0xC00000 , pixel(image, 60, 60));
    assertEquals(PLAYER, pixel(image, 52, 52));
  }

  @Test
  public void scrollingRedrawsTheTilesThatComeIntoView()
  {
    Image image = Image.createImage(176, 182);
    int y = 320;
    for (int step = 0; step < 4; step++) {
      this.map.scrollTo(0, y);
      this.map.paintBackground(image.getGraphics());
      for (int col = 0; col < 11; col++) {
        assertEquals(tile(y / 16, col), pixel(image, col * 16 + 8, 0));
        assertEquals(tile((y + 181) / 16, col), pixel(image, col * 16 + 8, 181));
        assertEquals(tile((y + 90) / 16, col), pixel(image, col * 16 + 8, 90));
      }
      // y takes the values 320, 307, 107 and 94. The 13-pixel steps bring in one strip of tiles,
      // while the 200-pixel jump is larger than the 182-pixel view. The columns checked are the
      // centres of 11 tiles, which span 176 pixels.
      y -= (step == 1) ? 200 : 13;
    }

    // outside the map is black
    this.map.scrollTo(-8, -10);
    this.map.paintBackground(image.getGraphics());
    assertEquals(0, pixel(image, 7, 50));
    assertEquals(0, pixel(image, 50, 9));
    assertEquals(tile(0, 0), pixel(image, 8, 10));

    // a map smaller than the view, seen from above and left of it
    this.map.setMapData(new byte[][] { { 1, 0, 1 }, { 0, 1, 0 } });
    this.map.initTileLayer(0);
    this.map.scrollTo(-16, -16);
    this.map.paintBackground(image.getGraphics());
    // The map starts at pixel 16. Cells (0,0), (0,1) and (1,1) hold 1, 0 and 1, and x = 72 lies
    // past the third column, which ends at 64.
    assertEquals(FIELD, pixel(image, 24, 24));
    assertEquals(GRASS, pixel(image, 40, 24));
    assertEquals(FIELD, pixel(image, 40, 40));
    assertEquals(0, pixel(image, 72, 56));
  }

  @Test
  public void overlapsCountsBoxesThatTouch()
  {
    // boxes start 2 pixels into the object and are 12 wide, 12 high
    int[][] cases = new int[][] { { 12, 0, 1 }, { 13, 0, 0 }, { 0, 12, 1 }, { 0, 13, 0 }, { -12, -12, 1 }, { -13, 5, 0 } };
    for (int i = 0; i < cases.length; i++) {
      this.map.setPosition(0, 100, 100);
      this.map.setPosition(1, 100 + cases[i][0], 100 + cases[i][1]);
      // Both argument orders are asserted. An offset of 12 counts as touching, and 13 leaves a
      // gap.
      assertEquals("case " + i, cases[i][2] == 1, this.map.overlaps(0, 1));
      assertEquals("case " + i, cases[i][2] == 1, this.map.overlaps(1, 0));
    }
  }
}
