package host;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.w3c.dom.Node;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

/**
 * The host's part for android-gif-drawable (pl.droidsonroids.gif): its native GIF decoder is an
 * Android library that this host cannot load, so the decoder's calls that a GifDrawable opened from
 * a file makes are answered here with the JDK's GIF reader. Registered in robolectric.properties.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    /** A decoded GIF: its frames drawn over each other on the logical screen, and their delays. */
    private static final class Gif {
        BufferedImage[] frames;
        int[] delays;
        int next;
    }

    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong HANDLES = new AtomicLong();
    private static final String GIF_IMAGE = "javax_imageio_gif_image_1.0";

    /** No native library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String path) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
            ImageReader reader = readers.next();
            reader.setInput(in);
            Gif gif = new Gif();
            int count = reader.getNumImages(true);
            gif.frames = new BufferedImage[count];
            gif.delays = new int[count];
            Node size = find(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0", "LogicalScreenDescriptor");
            BufferedImage screen = new BufferedImage(attr(size, "logicalScreenWidth"),
                    attr(size, "logicalScreenHeight"), BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < count; i++) {
                BufferedImage frame = reader.read(i);
                Node gce = find(reader.getImageMetadata(i), GIF_IMAGE, "GraphicControlExtension");
                Node desc = find(reader.getImageMetadata(i), GIF_IMAGE, "ImageDescriptor");
                Graphics2D g = screen.createGraphics();
                g.drawImage(frame, attr(desc, "imageLeftPosition"), attr(desc, "imageTopPosition"), null);
                g.dispose();
                gif.frames[i] = new BufferedImage(screen.getColorModel(), screen.copyData(null), false, null);
                gif.delays[i] = attr(gce, "delayTime") * 10;
            }
            reader.dispose();
            long handle = HANDLES.incrementAndGet();
            GIFS.put(handle, gif);
            return handle;
        } catch (RuntimeException e) { // not a GIF: the decoder's open error
            throw new IOException("not a GIF file: " + path, e);
        }
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).frames[0].getWidth();
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).frames[0].getHeight();
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return GIFS.get(handle).frames.length;
    }

    /** Draws the next frame into the bitmap; returns the time until the one after, or -1 when there is none. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        Gif gif = GIFS.get(handle);
        BufferedImage frame = gif.frames[gif.next];
        int w = frame.getWidth();
        int h = frame.getHeight();
        bitmap.setPixels(frame.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
        int delay = gif.delays[gif.next];
        gif.next = (gif.next + 1) % gif.frames.length;
        return gif.frames.length > 1 ? delay : -1;
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }

    private static Node find(IIOMetadata metadata, String format, String name) {
        Node node = metadata.getAsTree(format).getFirstChild();
        while (node != null && !name.equals(node.getNodeName())) {
            node = node.getNextSibling();
        }
        return node;
    }

    private static int attr(Node node, String name) {
        Node value = node == null ? null : node.getAttributes().getNamedItem(name);
        return value == null ? 0 : Integer.parseInt(value.getNodeValue());
    }
}
