/*
 * Rewrites an MP4 so that it plays faster, without re-encoding. Every track format gets its
 * duration and frame rate divided by factor. Each track's samples are then copied in turn with
 * their timestamps divided by the same factor. The finally block releases the muxer and every
 * extractor whether or not the copy succeeded.
 */
package media;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class TimelapseConverter {
  public static void convertTimelapse(String inputFile,String dstFile,float factor) throws IOException {
    ArrayList<MediaExtractor> extractors = new ArrayList<>();
    MediaMuxer muxer = null;
    try {
      muxer = new MediaMuxer(dstFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
      MediaExtractor extractor0 = new MediaExtractor();
      extractors.add(extractor0);

      extractor0.setDataSource(inputFile);

      int trackCount0 = extractor0.getTrackCount();

      for (int i = 0; i < trackCount0; i++) {
        MediaFormat newFormat = extractor0.getTrackFormat(i);
        long durationUs = newFormat.getLong(MediaFormat.KEY_DURATION);
        // For example, 60,000,000 µs with factor 4 becomes 15,000,000 µs.
        newFormat.setLong(MediaFormat.KEY_DURATION, (long) (durationUs / factor));
        // The frame rate is truncated to int, so 30 fps with factor 4 becomes 7, not 7.5.
        newFormat.setInteger(MediaFormat.KEY_FRAME_RATE, (int)( newFormat.getInteger(MediaFormat.KEY_FRAME_RATE)/factor));
        // Tracks are added in extractor order, and the copy loop below passes i as the muxer track
        // index.
        muxer.addTrack(newFormat);
      }

      // The muxer must be started after every addTrack call and before any sample is written.
      muxer.start();

      // A single 2 MiB buffer is reused for every sample, so each sample must fit in it.
      final ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
      MediaCodec.BufferInfo info2 = new MediaCodec.BufferInfo();
      for (int i = 0; i < trackCount0; i++) {
        extractor0.selectTrack(i);
        // Rewinds to the start so the selected track is read from its first sample.
        extractor0.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);

        while (true) {
          int chunkSize = extractor0.readSampleData(buffer, 0);
          if (chunkSize < 0) {
            break;
          } else {
            // Timestamps shrink by factor, e.g. a sample at 2,000,000 µs with factor 2 is written
            // at 1,000,000 µs.
            info2.set(0, chunkSize, (long)(extractor0.getSampleTime() / factor), extractor0.getSampleFlags());
            muxer.writeSampleData(i, buffer, info2);
            extractor0.advance();
          }
        }
        // Deselecting keeps the next pass reading only the next track's samples.
        extractor0.unselectTrack(i);
      }
      // releaseMuxer calls stop again later; that second call's exception is swallowed there.
      muxer.stop();
    } finally {
      releaseMuxer(muxer);
      releaseExtractors(extractors);
    }
  }

  public static void releaseMuxer(MediaMuxer muxer) {
    if (muxer == null) {

    } else {
      // stop and release sit in separate try blocks, so release still runs when stop throws, for
      // example on an already stopped muxer.
      try {
        muxer.stop();
      } catch (Throwable ignore) {

      }
      try {
        muxer.release();
      } catch (Throwable ignore) {

      }
    }
  }

  public static void releaseExtractors(ArrayList<MediaExtractor> extractors) {
    // A null or empty list needs no work.
    if (extractors == null || extractors.isEmpty()) {

      return;
    }
    try {

      for (MediaExtractor extractor : extractors) {
        releaseExtractor(extractor);
      }
    } catch (Throwable ignore) {

    }
  }

  public static void releaseExtractor(MediaExtractor extractor) {
    if (extractor == null) {

    } else {
      try {
        extractor.release();
      } catch (Throwable ignore) {

      }

    }
  }

}
