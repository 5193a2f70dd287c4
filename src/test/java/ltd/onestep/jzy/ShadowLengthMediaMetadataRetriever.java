package ltd.onestep.jzy;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * The device's media framework reads a file's length, as its player does (Device.duration):
 * Robolectric's retriever knows only the metadata a test adds. Set in Device's config.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowLengthMediaMetadataRetriever extends ShadowMediaMetadataRetriever {
    @Implementation
    protected void setDataSource(String path) {
        addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Device.duration(path)));
        super.setDataSource(path);
    }
}
