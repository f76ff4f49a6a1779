package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the UI items: the box, its colours, border and alignment, and the parameters of the
 * item's text.
 */
public class BaseItem
{
  /**
   * Read from the stream by load, in the order of the fields below.
   */
  public int minHeight;
  // top, left, bottom, right
  public int[] padding = new int[4];
  public int backgroundColor;
  public int fontColor;
  public int borderColor;
  public int margin;
  public int borderWidth;
  public int focusedBackgroundColor;
  public int focusedFontColor;
  public int focusedBorderColor;
  public int focusedBorderWidth;
  // 0 top or left, 1 middle or centre, 2 bottom or right
  public int verticalAlign;
  public int horizontalAlign;
  public String label;
  public int itemX;
  public int itemY;
  public int itemWidth;
  public int itemHeight;
  public int textX;
  public int textY;
  public int textAnchor;
  public boolean focused;
  public Object[] textParams;

  public BaseItem( Object[] params)
  {
    this.textParams = params;
  }

  /**
   * A negative value is that percentage of size, e.g. -100 is all of it and -50 half; any other
   * value is returned as it is.
   */
  public static int resolveSize( int value, int size)
  {
    if (value < 0) {
      // Multiplies before dividing, so small percentages survive integer division: -25 of 200 is
      // 200 * 25 / 100 = 50.
      return size * -value / 100;
    }
    return value;
  }

  // Reads the base fields in the order in which TextItem(String) sets them
  public void load( DataInputStream in)
  throws IOException
  {
    this.minHeight = in.readInt();
    for (int i = 0; i < 4; i++) {
      this.padding[i] = in.readInt();
    }
    this.backgroundColor = in.readInt();
    this.fontColor = in.readInt();
    this.borderColor = in.readInt();
    this.margin = in.readInt();
    this.borderWidth = in.readInt();
    this.focusedBackgroundColor = in.readInt();
    this.focusedFontColor = in.readInt();
    this.focusedBorderColor = in.readInt();
    this.focusedBorderWidth = in.readInt();
    this.verticalAlign = in.readInt();
    this.horizontalAlign = in.readInt();
    this.label = in.readUTF();
  }

  // Fills the box inside the margin
  public void paintBackground( Graphics g)
  {
    g.setColor( this.focused ? this.focusedBackgroundColor : this.backgroundColor);
    // The margin is taken off every side, so the fill is 2 * margin narrower and shorter than the
    // item.
    g.fillRect( this.itemX + this.margin, this.itemY + this.margin, this.itemWidth - this.margin * 2, this.itemHeight - this.margin * 2);
  }

  // Draws the border inward from the edge of the box, one rectangle per pixel of width
  public void paintBorder( Graphics g)
  {
    int width = this.focused ? this.focusedBorderWidth : this.borderWidth;
    g.setColor( this.focused ? this.focusedBorderColor : this.borderColor);
    for (int i = 0; i < width; i++) {
      // drawRect covers width + 1 pixels, hence the -1; each ring is one pixel in and two smaller,
      // so the rings nest without gaps. Width 40, margin 2: ring 0 spans 36 pixels.
      g.drawRect( this.itemX + this.margin + i, this.itemY + this.margin + i, this.itemWidth - this.margin * 2 - i * 2 - 1, this.itemHeight - this.margin * 2 - i * 2 - 1);
    }
  }
}
