// Host side, not the app: the phone's media player, which Robolectric plays only for sources a test describes.
package host;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * MediaPlayer as a phone plays a clip, a local file or a URL it streams: the clip is read when set
 * and plays, on Robolectric's clock, for the length its MP4 movie header tells (read as
 * {@link HostMediaMetadata} reads it). A source that can't be opened or read throws IOException.
 * Registered in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class HostMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        try (InputStream in = path.contains("://") ? new URL(path).openStream() : new FileInputStream(path)) {
            addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) HostMediaMetadata.length(in), 0));
        } catch (ArithmeticException e) {
            throw new IOException("no length in " + path, e);
        }
        super.setDataSource(path);
    }
}
