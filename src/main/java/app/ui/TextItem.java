/*
 * Lays out and paints a block of text, optionally with a short content string centered in a column
 * of width spacing at its left edge, inside the box, colours and alignment inherited from
 * BaseItem. load reads the text, a packed style byte, the spacing and the content from a stream.
 * setSize fixes the width, and initContent then wraps the text, which sets the height and line
 * count, and places the text by its alignment. paint draws each wrapped line from the stored break
 * positions. The wrap result is cached in itemHeight, which setSize resets to 0, so setSize must
 * run before initContent for a new width to take effect.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextItem
extends BaseItem
{

    /**
     * Extra string drawn in the spacing column; only load sets it, and only when contentType is 1.
     */
    private Object content;
  	/**
  	 * 0 draws no content, 1 draws content as a string.
  	 */
  	private int contentType;
  	private int contentX;
  	private int contentY;
  private String text;
  private Font font;
  /**
   * Width left for a line after both margins, spacing and left and right padding; set by wrapText.
   */
  private int maxLineWidth;
  /**
   * Width reserved at the left for content; it also shifts left- and center-aligned text to the
   * right.
   */
  private int spacing;
  /**
   * Indexes in text of the space or newline ending each line but the last; only the first
   * lineCount - 1 entries are used.
   */
  private int[] lineBreaks;
  private int lineCount;
  /**
   * Set from bit 0x08 of the style byte; when false, only newlines break lines.
   */
  private boolean wordWrap;

  /**
   * Builds an item with white text on black, centered both ways, with the default font and no
   * padding, margin or border. The focused colours equal the normal ones, so focus doesn't change
   * the look. The text is stored as given, without the translation setText applies, and word wrap
   * stays off.
   */
  public TextItem( String text)
  {
    super( new String[0] );
    super.minHeight = -100;
    this.padding[0] = 0;
    this.padding[1] = 0;
    this.padding[2] = 0;
    this.padding[3] = 0;
    this.backgroundColor = 0;
    this.fontColor = 0xFFFFFF;
    this.borderColor = this.backgroundColor;
    this.margin = 0;
    this.borderWidth = 0;
    this.focusedBackgroundColor = this.backgroundColor;
    this.focusedFontColor = this.fontColor;
    this.focusedBorderColor = this.borderColor;
    this.focusedBorderWidth = this.borderWidth;
    this.verticalAlign = 1;
    this.horizontalAlign = 1;
    this.label = "";
    this.text = text;
    this.font = Font.getDefaultFont();
    this.spacing = 0;
    this.contentType = 0;
  }

  public TextItem( Object[] params )
  {
    super(params);
  }

  // Reads the text, the font style and the optional content from the stream
  public void load( DataInputStream in)
  throws IOException
  {
    // The base fields come first, and the reads below must keep this order: UTF text, style byte,
    // short spacing, byte contentType, then a UTF content string only when contentType is 1.
    super.load(in);
    setText( in.readUTF() );
    setStyle( in.readByte() );
    this.spacing = in.readShort();
    this.contentType = in.readByte();
    if ( this.contentType == 1 ) {
        this.content = in.readUTF();
    }
  }

  public void setSize( int height, int maxWidth, int width)
  {
    super.minHeight = BaseItem.resolveSize(super.minHeight,height);
    this.spacing = BaseItem.resolveSize(this.spacing,maxWidth);
    // A width below 1 sizes the item to fit the text on one line, capped by maxWidth; any other
    // value is taken as the width.
    if (width < 1)
    {
      // Example: margin 2, left padding 3, spacing 0, text 50 wide and right padding 3 give 4 + 3
      // + 0 + 50 + 3 = 60, cut down to maxWidth if wider.
      this.itemWidth = (this.margin * 2) + this.padding[1] + this.spacing + this.font.stringWidth(this.text) + this.padding[3];
      if (this.itemWidth > maxWidth) this.itemWidth = maxWidth;
    }
    else { this.itemWidth = width; }
    // A height of 0 makes the next wrapText recompute the lines for this width instead of
    // returning the cached height.
    this.itemHeight = 0;
  }

  public void initContent()
  {
    // Wrapping comes first because the vertical placement below uses lineCount and itemHeight.
    this.itemHeight = wrapText();
    this.contentX = (this.itemX + this.margin + this.spacing / 2);
    // 0 is left, 1 center, 2 right; any other value leaves textX and textAnchor as they were.
    switch (this.horizontalAlign)
    {
      case 0:
        this.textX = (this.itemX + this.margin + this.spacing + this.padding[1]);
        this.textAnchor =   Graphics.LEFT | Graphics.TOP;

        break;
      case 1:
        // Middle of the text area, its left edge plus half its width: item at x 0, width 100, no
        // margin or padding, spacing 20 gives 20 + 80 / 2 = 60.
        this.textX = (this.itemX + this.margin + this.spacing + this.padding[1] + (this.itemWidth - (this.margin * 2) - this.spacing - this.padding[1] - this.padding[3]) / 2);
        this.textAnchor =   Graphics.HCENTER | Graphics.TOP;
        break;
      case 2:
        this.textX = (this.itemX + this.itemWidth - this.margin - this.padding[3]);
        this.textAnchor =   Graphics.RIGHT | Graphics.TOP;
    }
    int contentHeight = this.font.getHeight() * this.lineCount;

    switch (this.verticalAlign)
    {
      case 0:
        this.textY = (this.itemY + this.margin + this.padding[0]);
        break;
      case 1:
        // Centers the lines between top and bottom padding: height 50, no margin or padding, 3
        // lines of 10 gives an offset of (50 - 30) / 2 = 10.
        this.textY = (this.itemY + this.margin + this.padding[0] + (this.itemHeight - (this.margin * 2) - this.padding[0] - this.padding[2] - contentHeight) / 2);

        break;
      case 2:
        this.textY = (this.itemY + this.itemHeight - this.margin - this.padding[2] - contentHeight); }
    // The content shares the first line's vertical position.
    this.contentY = this.textY;
  }

  /**
   * Computes the line breaks of this text for the available width.
   * @return the height of this item; the number of lines is stored
   *         in 'lineCount'
   */
  public int wrapText()
  {
    // A positive itemHeight is a cached result; setSize clears it.
    if (this.itemHeight > 0) { return this.itemHeight; }

    this.maxLineWidth = (this.itemWidth - (this.margin * 2) - this.spacing - this.padding[1] - this.padding[3]);

    // lastBreakPos is the index of the last break character, -1 before any; prevSpacePos is the
    // last space at which the line still fitted, with 0 meaning none.
    int lastBreakPos = -1;
    int prevSpacePos = 0;
    int length = this.text.length();
    int lineWidth = 0;

    int lines = 1;

    int[] breaks = new int[5];
    int breakIndex = 0;

    for ( int pos = 0; pos < length; pos++ )
    {
      switch ( this.text.charAt( pos ) )
      {
        case ' ':
          if ( !this.wordWrap ) { break;
          }

          // Measures the current line from just after the last break up to, but not including,
          // this space.
          lineWidth = this.font.substringWidth( this.text, lastBreakPos + 1, pos - lastBreakPos - 1);
          if( lineWidth < this.maxLineWidth)
          {
            prevSpacePos = pos;
          }
          else
          {
            // An exact fit, or no earlier space to fall back on, breaks at this space. Otherwise
            // the break goes at the earlier space, and this one becomes the new candidate. With a
            // max of 100, spaces at index 4 (width 40) and index 9 (width 110) break at 4.
            if ( (lineWidth == this.maxLineWidth) || (prevSpacePos == 0) )
            {
              lastBreakPos = pos;
              prevSpacePos = 0;
            }
            else
            {
              lastBreakPos = prevSpacePos;
              prevSpacePos = pos;
            }

            lines++;
            breaks = addLineBreak( lastBreakPos, breakIndex, breaks);
            breakIndex++;
          }
          break;
        case '\n':
          if ( this.wordWrap )
          {
            lineWidth = this.font.substringWidth(this.text, lastBreakPos + 1, pos - lastBreakPos - 1);
          }
          else
          {
            lineWidth = 0;
          }
          // With word wrap, an overfull line before the newline is first broken at the last
          // fitting space; the newline itself then always ends a line.
          if ( (lineWidth > this.maxLineWidth) && (prevSpacePos != 0) )
          {
            lines++;
            breaks = addLineBreak( prevSpacePos, breakIndex, breaks);
            breakIndex++;
          }
          prevSpacePos = 0;
          lastBreakPos = pos;

          lines++;
          breaks = addLineBreak( lastBreakPos, breakIndex, breaks);
          breakIndex++;
          break;
        default:
          break;
      }
    }
    // Text after the last break gets one more break, at the last fitting space, if it is too wide;
    // only one break is added here, however long that tail is.
    if (  (prevSpacePos != 0) && (prevSpacePos > lastBreakPos) && (this.font.substringWidth(this.text, lastBreakPos + 1, length - lastBreakPos - 1) > this.maxLineWidth) )
    {
      lines++;
      breaks = addLineBreak( prevSpacePos, breakIndex, breaks);
    }

    this.lineCount = lines;
    this.lineBreaks = breaks;
    // For example, 3 lines of 12 with margin 1 and top and bottom padding of 2 give 36 + 2 + 4 =
    // 42, raised to minHeight if that is larger.
    return Math.max( this.font.getHeight() * lines + (this.margin * 2) +this.padding[0] + this.padding[2], super.minHeight);
  }

  public void paint( Graphics g)
  {
    paintBackground(g);
    paintBorder(g);

    g.setColor( this.focused? this.focusedFontColor : this.fontColor);
    g.setFont(this.font);

        // Content is drawn only when a spacing column exists.
        if ( this.spacing > 0 ) {
            drawContent(g);
        }

    // A single line skips the break table and draws the whole string.
    if (this.lineCount == 1) {
      g.drawString( this.text, this.textX, this.textY, this.textAnchor);
    } else {
      int prevLinePos = -1;
      int fontHeight = this.font.getHeight();
      for (int i = 0; i < this.lineCount - 1; i++)
      {
        // Each line runs from just after the previous break to just before its own, so the space
        // or newline at a break is never drawn.
        g.drawSubstring( this.text, prevLinePos + 1, this.lineBreaks[i] - prevLinePos - 1, this.textX, this.textY + i * fontHeight, this.textAnchor);

        prevLinePos = this.lineBreaks[i];
      }
      // A break at the last character, as with text ending in a newline, leaves no last line to
      // draw.
      if (prevLinePos + 1 == this.text.length()) { return;
      }
      g.drawSubstring( this.text, prevLinePos + 1, this.text.length() - prevLinePos - 1, this.textX, this.textY + (this.lineCount - 1) * fontHeight, this.textAnchor);
    }
  }

  /**
   * Adds a line break position to an array.
   * @param position the new line break position
   * @param currentIndex the index at which the line break should be added
   * @param breaks the array of all line breaks
   * @return the current array
   */
  private int[] addLineBreak(int position, int currentIndex, int[] breaks)
  {
    // A full array is copied into one 5 entries longer; callers must keep the returned array.
    if (currentIndex == breaks.length)
    {
      int[] newLineBreaks = new int[breaks.length + 5];
      System.arraycopy( breaks, 0, newLineBreaks, 0, breaks.length);
      newLineBreaks[currentIndex] = position;
      return newLineBreaks;
    }
    breaks[currentIndex] = position;
    return breaks;
  }

    private void drawContent( Graphics g )
    {
        switch ( this.contentType ) {
            case 0:
                break;
            case 1:
                g.drawString( this.content.toString(), this.contentX, this.contentY , Graphics.HCENTER | Graphics.TOP );
            break;
        }
    }
  
    /**
     * Decodes the style byte: bit 0x08 word wrap, bits 0xC0 face (0x80 proportional, 0x40
     * monospace, else system), bits 0x30 size (0x10 medium, 0x20 large, else small), then 0x04
     * bold, 0x02 italic and 0x01 underlined.
     */
    private void setStyle( byte style ) {
        if ( (style & 0x08) == 0x08 ) {
            this.wordWrap = true;
        } else {
            this.wordWrap = false;
        }

        // The masked values are cast back to byte so they match the byte constants below, where
        // 0x80 is negative. For example, 0x98 gives a proportional, medium, plain font with word
        // wrap.
        byte faceByte = (byte) (style & 0xC0);
        byte sizeByte = (byte) (style & 0x30);

        int face;
        int fontStyle = Font.STYLE_PLAIN;
        int sizeCode;

        if ( faceByte == (byte)0x80 ) {
            face = Font.FACE_PROPORTIONAL;
        } else if ( faceByte == (byte)0x40 ) {
            face = Font.FACE_MONOSPACE;
        } else {
            face = Font.FACE_SYSTEM;
        }

        if ( sizeByte == (byte)0x10 ) {
            sizeCode = Font.SIZE_MEDIUM;
        } else if ( sizeByte == (byte)0x20 ) {
            sizeCode = Font.SIZE_LARGE;
        } else {
            sizeCode = Font.SIZE_SMALL;
        }

        if ( (style & 0x04) == 0x04 ) {
            fontStyle |= Font.STYLE_BOLD;
        }
        if ( (style & 0x02) == 0x02 ) {
            fontStyle |= Font.STYLE_ITALIC;
        }
        if ( (style & 0x01) == 0x01 ) {
            fontStyle |= Font.STYLE_UNDERLINED;
        }

        this.font = Font.getFont( face, fontStyle, sizeCode );
    }
  
  public TextItem setText( String text )
  {
    // Stores the translation of the given string with this item's textParams, not the string
    // itself, so UiManager.textSource must be set first; returns this for chaining.
    this.text = UiManager.textSource.translate(text, this.textParams, null);

    return this;
  }
}
