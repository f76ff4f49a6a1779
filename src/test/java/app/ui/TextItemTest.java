/*
 * Tests TextItem sizing, wrapping and painting on the headless device. Items are built from a
 * string, as the game's screen texts are, or from a byte stream written by load. Each is laid out
 * with initContent and painted onto a mutable image, whose white pixels are then scanned.
 */
package app.ui;

import static org.junit.Assert.*;
import static unnamed.Host.pixel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import unnamed.Host;

public class TextItemTest
{
  @Before
  public void setUp() throws Exception
  {
    Host.setUp();
    // setText and stream texts go through UiManager.textSource, so it must be set before any item
    // is built.
    UiManager.textSource = new TextSource();
  }

  // The white columns of a row band: {first, last}
  static int[] inked(Image image, int top, int bottom)
  {
    // Stays {-1, -1} when no pixel in the band is white.
    int[] span = new int[] { -1, -1 };
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = top; y < bottom; y++) {
        if (pixel(image, x, y) == 0xFFFFFF) {
          if (span[0] < 0) span[0] = x;
          span[1] = x;
        }
      }
    }
    return span;
  }

  // A stream item: no padding or margin, white on black, the given text, style, spacing and content
  static TextItem load(Object[] params, String text, int style, int spacing, String content) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The sixteen ints BaseItem.load reads, in its order; only the two font colours are white.
    int[] base = new int[] { 0, 0, 0, 0, 0, 0, 0xFFFFFF, 0, 0, 0, 0, 0xFFFFFF, 0, 0, 0, 0 };
    for (int i = 0; i < base.length; i++) out.writeInt(base[i]);
    out.writeUTF("label");
    // After the label comes the text, a style byte, a spacing short, a flag byte, and then the
    // content only when the flag is 1.
    out.writeUTF(text);
    out.writeByte(style);
    out.writeShort(spacing);
    out.writeByte(content == null ? 0 : 1);
    if (content != null) out.writeUTF(content);
    TextItem item = new TextItem(params);
    item.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    return item;
  }

  @Test
  public void aScreenTextIsDrawnCentredInItsBox()
  {
    TextItem item = new TextItem("GAME OVER").setText("GAME OVER");
    item.itemY = 10;
    item.setSize(40, 176, 176);
    item.initContent();
    assertEquals(40, item.itemHeight);
    Image image = Image.createImage(176, 60);
    item.paint(image.getGraphics());
    // Mutable images start white, so row 5, above the box at y 10, stays white, while row 11
    // inside the box is black.
    assertEquals(0, pixel(image, 1, 11));
    assertEquals(0xFFFFFF, pixel(image, 1, 5));
    int[] span = inked(image, 10, 50);
    assertTrue(span[1] - span[0] > 30);
    // The inked span must be wider than 30 pixels, and its middle must lie within 3 of 88, half of
    // the 176-pixel width.
    assertTrue(Math.abs((span[0] + span[1]) / 2 - 88) <= 3);
  }

  @Test
  public void aStreamItemTakesItsParamsStyleAndContent() throws Exception
  {
    TextItem item = load(new Object[] { "Bob" }, "Hi {0}", 0x04, 20, "7");
    item.setSize(0, 176, 0);
    item.initContent();
    Font bold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    // "Hi {0}" becomes "Hi Bob"; style 0x04 must give the bold font, and the spacing of 20 adds to
    // the width.
    assertEquals(20 + bold.stringWidth("Hi Bob"), item.itemWidth);
    assertEquals(bold.getHeight(), item.itemHeight);
    assertEquals("label", item.label);

    Image image = Image.createImage(item.itemWidth, item.itemHeight);
    item.paint(image.getGraphics());
    int[] content = inked(image, 0, item.itemHeight);
    // The content "7" starts between columns 4 and 10, and something is inked past column 20,
    // where the text begins after the spacing.
    assertTrue(content[0] >= 4 && content[0] < 10);
    assertTrue(content[1] > 20);
  }

  @Test
  public void textWrapsAtSpacesToTheWidthAndAtNewlines() throws Exception
  {
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    // One pixel more than "aaa bbb", so those two words just fit on one line.
    int width = font.stringWidth("aaa bbb") + 1;
    Object[][] cases = new Object[][] {
      { "aaa bbb ccc", 0x08, 2 },        // wraps before ccc
      { "aaa bbb", 0x08, 1 },            // fits
      { "aaa bbb ccc ddd eee", 0x08, 3 },
      { "aaa\nbbb", 0x00, 2 },           // a newline breaks without wrap
      { "aaa bbb ccc", 0x00, 1 },        // no wrap: one long line
    };
    for (int i = 0; i < cases.length; i++) {
      TextItem item = load(new Object[0], (String) cases[i][0], (Integer) cases[i][1], 0, null);
      item.setSize(0, width, width);
      item.initContent();
      // With wrap flag 0x08, "aaa bbb ccc ddd eee" gives "aaa bbb", "ccc ddd" and "eee": three
      // lines, each one font height tall.
      assertEquals("case " + i, font.getHeight() * (Integer) cases[i][2], item.itemHeight);
    }
  }

  @Test
  public void aNegativeSizeIsAPercentage()
  {
    assertEquals(200, BaseItem.resolveSize(-100, 200));
    assertEquals(50, BaseItem.resolveSize(-25, 200));
    assertEquals(30, BaseItem.resolveSize(30, 200));
  }
}
