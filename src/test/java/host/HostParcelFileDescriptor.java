// Host side, not the app: closing a file descriptor under Robolectric on this JDK.
package host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.IOException;
import java.lang.reflect.InaccessibleObjectException;

/**
 * ParcelFileDescriptor.close as a phone runs it. Robolectric closes the file, then moves the
 * descriptor's number by reflection into java.io, which this JDK refuses unless java.io is opened
 * to it (the surefire argLine gives no --add-opens); the close then throws, and a caller such as
 * Glide, which opens a descriptor beside the stream of every local image, fails the load.
 */
@Implements(ParcelFileDescriptor.class)
public class HostParcelFileDescriptor extends ShadowParcelFileDescriptor {

    @Implementation
    @Override
    protected void close() throws IOException {
        try {
            super.close();
        } catch (InaccessibleObjectException e) {
            // the file itself is closed already
        }
    }
}
