package app.protocol;

/**
 * How to open a JieLi device's live stream: which camera (1 front, 2 rear), the picture size,
 * the stream type and the data format.
 */
public class PreviewInfo {

    public int cameraIndex;

    public int width;

    public int height;

    public int payloadType;

    public int dataFormat;
}
