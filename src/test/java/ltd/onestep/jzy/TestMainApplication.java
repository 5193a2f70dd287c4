package ltd.onestep.jzy;

import ltd.onestep.jzy.server.AppServer;

/**
 * The application Robolectric creates in place of MainApplication ("Test" + its name): it starts
 * the server stand-ins first, so that Constants reads their settings when it loads.
 */
public class TestMainApplication extends MainApplication {
    static {
        try {
            AppServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
