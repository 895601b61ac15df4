// The start (stubs/start): on this machine Robolectric stands in for the device. Run by the
// README's command: starts the backend stand-in, launches the app from its LAUNCHER activity,
// prints every screen it reaches and saves a picture of the last one as target/start.png.
package launcher;

import android.app.Activity;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity last = Device.follow(Device.launch(), Device.WAIT_MS);
        File png = Device.screenshot(last, new File("target/start.png"));
        System.out.println("== last screen saved as " + png.getPath());
    }
}
