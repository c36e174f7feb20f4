/*
 * Wraps MediaExtractor, MediaMetadataRetriever and MediaMuxer in one-shot calls on file paths.
 * getVideoCodecId maps the first video track's MIME type to a codec id. extractImgFromVideo grabs
 * a frame near a time, optionally scales it and writes a JPEG. muteVideo and replaceAudio both go
 * through mux, which copies the samples of the first video track, and optionally the first audio
 * track of a second file, into a new MP4 without re-encoding. Each method releases what it opened
 * in finally and logs failures instead of throwing.
 */
package com.dalterex.libs.video;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import app.bytes.Logger;

/**
 * Video file work done with Android's media framework: the codec of a video, a frame saved as a
 * picture, a copy without sound and a copy with the sound of another file. Methods return 0 on
 * success and a negative code on failure.
 */
public class VideoLib {
    private static final String TAG = "VideoLib";
    /** codec ids, numbered as FFmpeg's AVCodecID */
    public static final int AV_CODEC_ID_NONE = 0;
    public static final int AV_CODEC_ID_MJPEG = 7;
    public static final int AV_CODEC_ID_H264 = 27;
    public static final int AV_CODEC_ID_HEVC = 173;

    public static final int ERR_FAILED = -1;
    /**
     * Returned by mux when the input has no video track or the audio file has no audio track.
     */
    public static final int ERR_NO_TRACK = -2;

    private static VideoLib instance;

    public static synchronized VideoLib getInstance() {
        if (instance == null) {
            instance = new VideoLib();
        }
        return instance;
    }

    /**
     * The codec of the file's video track; AV_CODEC_ID_NONE when unknown or unreadable.
     */
    public int getVideoCodecId(String url) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(url);
            int track = findTrack(extractor, "video/");
            if (track < 0) {
                return AV_CODEC_ID_NONE;
            }
            String mime = extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME);
            // Two MIME spellings are accepted for Motion JPEG; any other video type, such as VP9,
            // gives AV_CODEC_ID_NONE.
            if ("video/mjpeg".equalsIgnoreCase(mime) || "video/x-motion-jpeg".equalsIgnoreCase(mime)) {
                return AV_CODEC_ID_MJPEG;
            }
            if (MediaFormat.MIMETYPE_VIDEO_AVC.equalsIgnoreCase(mime)) {
                return AV_CODEC_ID_H264;
            }
            if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                return AV_CODEC_ID_HEVC;
            }
            return AV_CODEC_ID_NONE;
        } catch (Exception e) {
            Logger.error(TAG, "codec of " + url + ": " + e.getMessage());
            return AV_CODEC_ID_NONE;
        } finally {
            extractor.release();
        }
    }

    /**
     * Saves the frame at timeSec as a JPEG of the given size ("WxH").
     */
    public int extractImgFromVideo(String videoPath, String imgPath, String size, float timeSec) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Seconds to microseconds, so 2.5 s becomes 2500000. OPTION_CLOSEST_SYNC returns the
            // sync frame nearest that time, not the exact frame.
            Bitmap frame = retriever.getFrameAtTime((long) (timeSec * 1000000L),
                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return ERR_FAILED;
            }
            // A size that does not parse leaves the frame at the video's own size.
            int[] wh = parseSize(size);
            if (wh != null) {
                frame = Bitmap.createScaledBitmap(frame, wh[0], wh[1], true);
            }
            File out = new File(imgPath);
            // Creates missing parent folders; a bare file name has no parent and needs none.
            if (out.getParentFile() != null) {
                out.getParentFile().mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(out)) {
                // JPEG quality 90; returns 0 only when compress reports success.
                return frame.compress(Bitmap.CompressFormat.JPEG, 90, fos) ? 0 : ERR_FAILED;
            }
        } catch (Exception e) {
            Logger.error(TAG, "frame of " + videoPath + ": " + e.getMessage());
            return ERR_FAILED;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies the video track only.
     */
    public int muteVideo(String input, String output) {
        return mux(input, null, output, -1);
    }

    /**
     * Copies the video track of input with the audio track of audioPath, both cut at durationSec.
     */
    public int replaceAudio(String input, String audioPath, String output, float durationSec) {
        // For example, 12.5 s becomes a cut at 12500000 µs; muteVideo passes -1 for no cut.
        return mux(input, audioPath, output, (long) (durationSec * 1000000L));
    }

    private int mux(String videoPath, String audioPath, String output, long maxUs) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = audioPath == null ? null : new MediaExtractor();
        MediaMuxer muxer = null;
        boolean started = false;
        try {
            video.setDataSource(videoPath);
            int vTrack = findTrack(video, "video/");
            if (vTrack < 0) {
                return ERR_NO_TRACK;
            }
            int aTrack = -1;
            if (audio != null) {
                audio.setDataSource(audioPath);
                aTrack = findTrack(audio, "audio/");
                if (aTrack < 0) {
                    return ERR_NO_TRACK;
                }
            }
            // All tracks must be added to the muxer before start, and samples can be written only
            // after it, hence this order.
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            video.selectTrack(vTrack);
            int outV = muxer.addTrack(video.getTrackFormat(vTrack));
            int outA = -1;
            if (audio != null) {
                audio.selectTrack(aTrack);
                outA = muxer.addTrack(audio.getTrackFormat(aTrack));
            }
            muxer.start();
            // started records that stop is still owed. It is cleared before the normal stop so
            // finally will not stop a second time, while a failure during the copy leaves it set
            // for finally.
            started = true;
            copy(video, muxer, outV, maxUs);
            if (audio != null) {
                copy(audio, muxer, outA, maxUs);
            }
            started = false;
            muxer.stop();
            return 0;
        } catch (Exception e) {
            Logger.error(TAG, "mux " + videoPath + " -> " + output + ": " + e.getMessage());
            return ERR_FAILED;
        } finally {
            video.release();
            if (audio != null) {
                audio.release();
            }
            if (muxer != null) {
                try {
                    if (started) {
                        muxer.stop();
                    }
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static void copy(MediaExtractor extractor, MediaMuxer muxer, int track, long maxUs) {
        // One 4 MiB buffer is reused for every sample, so each sample has to fit in it.
        ByteBuffer buffer = ByteBuffer.allocate(4 * 1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                break;
            }
            long time = extractor.getSampleTime();
            // A negative maxUs means no limit. Otherwise the first sample past it ends the track,
            // so with a 10 s cut a sample at 10000001 µs is not written.
            if (maxUs >= 0 && time > maxUs) {
                break;
            }
            // The extractor's sync flag becomes the muxer's key-frame flag, so the copy keeps its
            // key frames marked.
            info.set(0, size, time, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(track, buffer, info);
            extractor.advance();
        }
    }

    private static int findTrack(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            // The first track whose MIME type starts with the prefix wins; -1 when none does.
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }

    private static int[] parseSize(String size) {
        if (size == null) {
            return null;
        }
        // "1280X720" is lowercased and split into 1280 and 720. "1280x720x3", "1280x", a
        // non-number or a value of zero or less gives null.
        String[] parts = size.toLowerCase().split("x");
        if (parts.length != 2) {
            return null;
        }
        try {
            int w = Integer.parseInt(parts[0].trim());
            int h = Integer.parseInt(parts[1].trim());
            return w > 0 && h > 0 ? new int[]{w, h} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
