/*
 * Base listener that logs most callbacks at debug level under the subclass's simple name.
 * Subclasses override only the events they need.
 */
package media;

import app.bytes.Logger;

public abstract class ProcessListenerAdapter implements ProcessListener {
  public String tag;

  public ProcessListenerAdapter() {
    // Uses the runtime class, so each concrete subclass logs under its own name.
    tag = getClass().getSimpleName();
  }

  @Override
  public void onInterrupt(String srcFile) {
    Logger.debug(tag, "onInterrupt " + srcFile);
  }

  @Override
  public void onStart(String srcFile) {
    Logger.debug(tag, "onStart " + srcFile);
  }

  @Override
  public void onEncodeEx(String dstFile, String srcFile, String tag) {
    // The tag parameter hides the field, so this.tag names the log source.
    Logger.debug(this.tag, "onEncodeEx=" + dstFile + " sour=" + srcFile + " tag=" + tag);
  }

  /**
   * Ignored by default; nothing is logged per segment.
   */
  @Override
  public void onSegmentDone(String dstFile, int curFileNo, long pts, long Duration, Object tag) {
  }

  @Override
  public void onProgressChanged(String tag, int percent, Object obj) {
    Logger.debug(this.tag, "onProgressChanged " + percent);
  }

  @Override
  public boolean canPause() {
    // Reports pausing as unsupported unless a subclass overrides this.
    return false;
  }

  @Override
  public void onError(String srcFile) {
    Logger.debug(tag, "onError " + srcFile);
  }

  @Override
  public void onFinish(String tag) {
    Logger.debug(this.tag, "onFinish " + tag);
  }
}
