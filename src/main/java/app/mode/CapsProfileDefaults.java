package app.mode;

import app.camera.capability.DefaultCapabilities;

/**
 * Default camera features: preview, playback, timelapse and G-sensor are enabled.
 */
public class CapsProfileDefaults extends DefaultCapabilities {

	/**
	 * Sets inherited fields instead of overriding getters; timelapse and G-sensor are fixed by the
	 * overrides below.
	 */
	public CapsProfileDefaults() {
		previewSupported = true;
		playbackEnabled = true;
	}

	@Override
	public boolean isTimelapseSupported() {
		return true;
	}

	@Override
	public boolean isGSensorSupported() {
		return true;
	}
}
