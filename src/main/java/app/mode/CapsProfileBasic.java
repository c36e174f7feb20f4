/*
 * Reports preview and timelapse as unsupported and zoom as supported; every other capability check
 * comes from DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileBasic extends DefaultCapabilities {

	@Override
	public boolean isPreviewSupported() {
		return false;
	}

	@Override
	public boolean isZoomSupported() {
		return true;
	}

	@Override
	public boolean isTimelapseSupported() {
		return false;
	}
}
