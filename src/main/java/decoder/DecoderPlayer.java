package decoder;

import com.dalterex.libs.utils.decoder.VideoDecoder;

/**
 * A player whose frames come from a VideoDecoder that others may feed or read.
 */
public interface DecoderPlayer {
    VideoDecoder getDecoder();
}
