package app.camera.capability;

/**
 * Only preview, recording and playback can change, through the public fields; every other answer
 * is fixed.
 */
public class DefaultCapabilities implements CapabilitySet {

    /**
     * All three start enabled until a caller writes false.
     */
    public boolean recordingEnabled = true;
    public boolean playbackEnabled = true;
    public boolean previewSupported = true;

    @Override
    public boolean isPreviewSupported() {
        return previewSupported;
    }

    @Override
    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    @Override
    public boolean isZoomSupported() {
        return false;
    }

    @Override
    public boolean isPlaybackEnabled() {
        return playbackEnabled;
    }

    @Override
    public boolean isSnapshotSupported() {
        return true;
    }

    @Override
    public boolean isTimelapseSupported() {
        return false;
    }

    @Override
    public boolean isAudioSupported() {
        return true;
    }

    @Override
    public boolean isGSensorSupported() {
        return false;
    }

    @Override
    public boolean isCaptureSupported() {
        return true;
    }
}
