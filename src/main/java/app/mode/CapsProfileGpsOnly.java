/*
 * Reports audio as supported and inherits every other check from DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileGpsOnly extends DefaultCapabilities {
    @Override
    public boolean isAudioSupported() {
        return true;
    }
}
