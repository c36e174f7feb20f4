package app.camera.capability;

/**
 * What a connected device can do, as its family reports it.
 */
public interface DeviceCapabilitySet {

    boolean isWdrSupported();

    boolean isAudioEnabled();

    boolean isZoomSupported();

    boolean isRecordingEnabled();

    boolean isSnapshotSupported();

    boolean isTimelapseSupported();

    boolean isGSensorSupported();

    boolean isCaptureSupported();
}
