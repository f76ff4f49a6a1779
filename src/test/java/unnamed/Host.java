/*
 * Sets up a headless MicroEmulator device that every test class shares. It also provides a pixel
 * reader and a polling wait for work done on other threads. setUp runs only once per JVM: the
 * ready flag makes later calls return, and synchronized stops two calls racing.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** A headless MicroEmulator device, set up once, as org.microemu.app.Headless does. */
public class Host
{
  private static boolean ready;

  public static synchronized void setUp() throws Exception
  {
    if (ready) {
      return;
    }
    // Gives the device a display with no window, plus J2SE input, display and fonts. Resources
    // load from the test classpath, and platform requests are refused.
    EmulatorContext context = new EmulatorContext() {
      private final DisplayComponent displayComponent = new NoUiDisplayComponent();
      private final InputMethod inputMethod = new J2SEInputMethod();
      private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
      private final FontManager fontManager = new J2SEFontManager();

      public DisplayComponent getDisplayComponent() { return displayComponent; }
      public InputMethod getDeviceInputMethod() { return inputMethod; }
      public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
      public FontManager getDeviceFontManager() { return fontManager; }
      public InputStream getResourceAsStream(String name) { return Host.class.getResourceAsStream(name); }
      public boolean platformRequest(String url) { return false; }
    };
    DeviceFactory.setDevice(DeviceImpl.create(context, Host.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
    // Record stores are kept in memory, so they persist across tests in the same run.
    new Common(context).setRecordStoreManager(new MemoryRecordStoreManager());
    // The device loads images through the class of the current MIDlet.
    MIDletBridge.setCurrentMIDlet(new AcesOf1916());
    ready = true;
  }

  // The colour of one pixel, without alpha
  public static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB, so the mask drops alpha to compare plain RGB values such as 0xFFFFFF.
    return rgb[0] & 0xFFFFFF;
  }

  // Waits up to five seconds for what another thread does
  public static void await(BooleanSupplier done) throws InterruptedException
  {
    // 100 polls of 50 ms give the limit; the assert after the loop fails the test if the condition
    // still does not hold.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(done.getAsBoolean());
  }
}
