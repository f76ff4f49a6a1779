package app.ui;

/**
 * Holds what the UI items share.
 */
public class UiManager
{
  // Turns a text and its parameters into the text shown; set at the start.
  public static TextSource textSource;
}
