/*
 * Callback contract for a media processing task: start, progress, segment, encode, interrupt,
 * error and finish events, plus a query whether pausing is allowed.
 */
package media;

/**
 * Callbacks reporting the progress of a media processing task.
 */
public interface ProcessListener {
  /**
   * State codes 0 to 3, declared as implicit static final int constants.
   */
  int STATE_IDEL = 0;
  int STATE_INPROCESS = 1;
  int STATE_FINISH = 2;
  int STATE_ERROR = 3;

  boolean canPause();

  void onError(String errorTag);

  void onSegmentDone(String targetFile, int index, long startTime, long duration, Object tag);

  void onEncodeEx(String dstFile, String srcFile, String tag);

  void onInterrupt(String convertList);

  void onStart(String tagFoo);

  void onProgressChanged(String convertList, int percent, Object tag);

  void onFinish(String convertList);
}
