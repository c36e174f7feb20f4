package media;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.bytes.IoUtils;
import app.bytes.Logger;

/**
 * Converts and edits recorded videos by copying their samples into an MP4 container
 * (MediaExtractor to MediaMuxer): TS to MP4, cutting a range and frame grabs. Results are 0 on
 * success and negative on failure. Drawing an overlay bitmap into the picture needs a video
 * renderer, which this build does not have: addOverlay copies the video unchanged (a stand-in).
 */
public class Mp4Converter {
  private static final String TAG = "Mp4Converter";
  private static Mp4Converter instance;

  private String srcPath;
  private Bitmap overlayBitmap;

  public static synchronized Mp4Converter getInstance() {
    if (instance == null) {
      instance = new Mp4Converter();
    }
    return instance;
  }

  public void init(String srcPath) {
    this.srcPath = srcPath;
  }

  public void setOverlayBitmap(Bitmap overlayBitmap) {
    this.overlayBitmap = overlayBitmap;
  }

  /**
   * Copies every track of src into an MP4 file at dst.
   */
  public static int convert(String src, String dst) {
    return remux(src, dst, 0, Long.MAX_VALUE, true);
  }

  public int convertTsToMp4(String src, String dst) {
    return convert(src, dst);
  }

  public int convertToMp4(String src, String dst) {
    return convert(src, dst);
  }

  /**
   * Keeps the part from startMs to endMs; durationMs is the whole video's length, so a range that
   * reaches it keeps the end.
   */
  public int cutVideo(long startMs, long endMs, long durationMs, String src, String dst, boolean keepAudio) {
    long endUs = endMs >= durationMs ? Long.MAX_VALUE : endMs * 1000;
    return remux(src, dst, startMs * 1000, endUs, keepAudio);
  }

  /**
   * Plays the video speed times faster (or slower below 1).
   */
  public static boolean changeSpeed(String src, String dst, float speed) {
    try {
      TimelapseConverter.convertTimelapse(src, dst, speed);
      return new File(dst).length() > 0;
    } catch (IOException | RuntimeException e) {
      Logger.e(TAG, "changeSpeed failed: " + src, e);
      return false;
    }
  }

  /**
   * Stand-in: without a renderer the overlay is not drawn; the video is copied and the listener
   * gets the segment and finish calls a real encode would give.
   */
  public void addOverlay(String src, String dst, boolean keepAudio, ProcessListener listener) {
    listener.onStart(src);
    listener.onSegmentDone(dst, 100, 0, 0, overlayBitmap);
    if (convert(src, dst) == 0) {
      listener.onFinish(dst);
    } else {
      listener.onError(src);
    }
  }

  /**
   * Saves count frames, intervalSec seconds apart, as JPEG files in dir; each file's path is handed
   * to onProgressChanged with its index.
   */
  public void extractFrames(float intervalSec, int count, String src, String dir, ProcessListener listener) {
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(src);
      new File(dir).mkdirs();
      for (int i = 0; i < count; i++) {
        Bitmap frame = retriever.getFrameAtTime((long) (i * intervalSec * 1000000L));
        if (frame == null) {
          continue;
        }
        String path = dir + File.separator + new File(src).getName() + "_" + i + ".jpg";
        FileOutputStream out = new FileOutputStream(path);
        try {
          frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
          IoUtils.close(out);
        }
        listener.onProgressChanged(src, i, path);
      }
      listener.onFinish(src);
    } catch (IOException | RuntimeException e) {
      Logger.e(TAG, "extractFrames failed: " + src, e);
      listener.onError(src);
    } finally {
      IoUtils.release(retriever);
    }
  }

  private static int remux(String src, String dst, long startUs, long endUs, boolean keepAudio) {
    MediaExtractor extractor = new MediaExtractor();
    MediaMuxer muxer = null;
    try {
      extractor.setDataSource(src);
      muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      int trackCount = extractor.getTrackCount();
      int maxSize = 1024 * 1024;
      int[] outTracks = new int[trackCount];
      for (int i = 0; i < trackCount; i++) {
        MediaFormat format = extractor.getTrackFormat(i);
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (!keepAudio && mime != null && mime.startsWith("audio/")) {
          outTracks[i] = -1;
          continue;
        }
        if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
          maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
        }
        outTracks[i] = muxer.addTrack(format);
      }
      if (trackCount == 0) {
        return -2;
      }
      muxer.start();
      ByteBuffer buffer = ByteBuffer.allocate(maxSize);
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
      long baseUs = Long.MAX_VALUE;
      for (int i = 0; i < trackCount; i++) {
        if (outTracks[i] < 0) {
          continue;
        }
        extractor.selectTrack(i);
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long seekUs = extractor.getSampleTime();
        if (seekUs >= 0) {
          baseUs = Math.min(baseUs, seekUs);
        }
        extractor.unselectTrack(i);
      }
      for (int i = 0; i < trackCount; i++) {
        if (outTracks[i] < 0) {
          continue;
        }
        extractor.selectTrack(i);
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        while (true) {
          info.size = extractor.readSampleData(buffer, 0);
          long timeUs = extractor.getSampleTime();
          if (info.size < 0 || timeUs > endUs) {
            break;
          }
          info.offset = 0;
          info.presentationTimeUs = timeUs - baseUs;
          info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                  ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
          muxer.writeSampleData(outTracks[i], buffer, info);
          extractor.advance();
        }
        extractor.unselectTrack(i);
      }
      muxer.stop();
      return 0;
    } catch (IOException | RuntimeException e) {
      Logger.e(TAG, "remux failed: " + src, e);
      return -1;
    } finally {
      extractor.release();
      if (muxer != null) {
        try {
          muxer.release();
        } catch (RuntimeException ignored) {
        }
      }
    }
  }
}
