package app.camera.capability;

/**
 * What the app offers for a camera when no device tells it otherwise.
 */
public interface CapabilitySet {

    boolean isPreviewSupported();

    boolean isRecordingEnabled();

    boolean isZoomSupported();

    boolean isPlaybackEnabled();

    boolean isSnapshotSupported();

    boolean isTimelapseSupported();

    boolean isAudioSupported();

    boolean isGSensorSupported();

    boolean isCaptureSupported();
}
