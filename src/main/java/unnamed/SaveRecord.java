/*
 * Holds a named, timestamped string value and writes or reads it in one fixed layout: each string
 * as an int length followed by its chars, with the long timestamp between them. Both methods
 * report failure as false rather than throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SaveRecord
{
  public String name;
  public long timestamp;
  public String value;

  public SaveRecord()
  {
    this.name = null;
    this.timestamp = 0L;
    this.value = null;
  }

  public SaveRecord (String n, long ts, String v)
  {
    this.name = n;
    this.timestamp = ts;
    this.value = v;
  }

  public boolean writeTo (DataOutputStream out)
  {
    try
    {
      out.writeInt( this.name.length() );
      out.writeChars( this.name );

      out.writeLong( this.timestamp);

      out.writeInt( this.value.length() );
      out.writeChars( this.value );
    }
    catch (Exception e)
    {

      return false;
    }

    return true;
  }

  public boolean readFrom (DataInputStream in)
  {
    // Fields start empty, so a failed read leaves only what was read so far.
    this.name = "";
    this.timestamp = 0L;
    this.value = "";

    try {
      int length = in.readInt();

      for (int i = 0; i < length; i++) {
        this.name += in.readChar();
      }

      this.timestamp = in.readLong();

      length = in.readInt();

      for (int i = 0; i < length; i++)
        this.value += in.readChar();
    } catch (Exception e) {

            return false;
        }
    return true;
    
       
  }
}
