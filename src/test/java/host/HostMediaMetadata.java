// Host side, not the app: the phone's media metadata, which Robolectric gives only when told.
package host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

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
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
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
                    addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                            String.valueOf(duration * 1000 / timescale));
                    break;
                }
                if (size < 8 || in.skip(size - 8) < size - 8) {
                    break;
                }
            }
        } catch (IOException | ArithmeticException ignored) {
            // not an MP4 file the header can be read from
        }
        super.setDataSource(path);
    }
}
