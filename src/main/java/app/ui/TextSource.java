package app.ui;

/**
 * Turns a text and its parameters into the text to show: each "{n}" in the text is replaced by
 * parameter n.
 */
public class TextSource
{
  // The third argument is not read; TextItem passes null.
  public String translate( String text, Object[] params, Object unused)
  {
    if (params == null) {
      return text;
    }
    for (int i = 0; i < params.length; i++) {
      String key = "{" + i + "}";
      String value = String.valueOf(params[i]);
      int at = text.indexOf(key);
      while (at >= 0) {
        text = text.substring(0, at) + value + text.substring(at + key.length());
        // Searches on after the inserted value, so a value that itself holds "{n}" is not replaced
        // again and the loop always ends.
        at = text.indexOf(key, at + value.length());
      }
    }
    return text;
  }
}
