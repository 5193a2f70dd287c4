/*
 * Checks the upgrade path: while the server advertises a higher version, accepting the update
 * dialog must download the APK and start an install view through the app's file provider.
 */
package ltd.onestep.jzy.upgrade;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ltd.onestep.jzy.Launch;
import ltd.onestep.jzy.R;
import ltd.onestep.jzy.activity.MainActivity;
import ltd.onestep.jzy.server.AccountRoutes;
import ltd.onestep.jzy.wxapi.Answers;

@RunWith(RobolectricTestRunner.class)
public class EasyUpgradeTest {
    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Raised for this test only; the finally block restores 1, so later tests see no update.
        AccountRoutes.appVersion = 2;
        try {
            MainActivity a = Launch.start();
            Launch.dialogAction(a.getString(R.string.update));
            Answers.await(() -> shadowOf(a).peekNextStartedActivity() != null);
            Intent install = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("ltd.onestep.jzy.fileProvider", install.getData().getAuthority());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Reading the URI back through the content resolver shows the provider serves bytes
            // identical to the server's APK.
            assertArrayEquals(AccountRoutes.apk(), a.getContentResolver().openInputStream(install.getData()).readAllBytes());
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The progress maximum equals the APK size, and the dialog is closed once the download
            // ends.
            assertEquals(AccountRoutes.apk().length, progress.getMax());
            assertFalse(progress.isShowing());
        } finally {
            AccountRoutes.appVersion = 1;
        }
    }
}
