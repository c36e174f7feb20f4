/*
 * Reports zoom, timelapse and G-sensor as supported, overriding the default capability answers.
 */
package app.features;

import app.camera.capability.DefaultCapabilities;

public class FeatureSupport extends DefaultCapabilities {
  @Override
  public boolean isZoomSupported() {
    return true;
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
