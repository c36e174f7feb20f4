// Host side, not the app: the phone's media metadata, which Robolectric gives only when told.
package host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MediaMetadataRetriever as a phone gives it for a local MP4 file: its length, read from the
 * movie header ('moov' / 'mvhd'), as METADATA_KEY_DURATION in ms. Registered in
 * robolectric.properties; other files keep Robolectric's answers (none unless a test adds them).
 */
@Implements(MediaMetadataRetriever.class)
public class HostMediaMetadata extends ShadowMediaMetadataRetriever {

    @Implementation
    @Override
    protected void setDataSource(String path) {
        try (InputStream in = new FileInputStream(path)) {
            addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(length(in)));
        } catch (IOException | ArithmeticException ignored) {
            // not an MP4 file the header can be read from
        }
        super.setDataSource(path);
    }

    /** The length in ms an MP4 clip's movie header tells; IOException when the clip has none. */
    static long length(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        while (true) {
            long size = in.readInt() & 0xFFFFFFFFL;
            int type = in.readInt();
            if (type == 0x6d6f6f76) { // moov: look inside
                continue;
            }
            if (type == 0x6d766864) { // mvhd
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                return duration * 1000 / timescale;
            }
            if (size < 8) {
                throw new IOException("no movie header");
            }
            in.skipNBytes(size - 8);
        }
    }
}
