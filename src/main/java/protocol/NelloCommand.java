package protocol;

import java.nio.charset.StandardCharsets;

/**
 * One command to a Nello camera over its TCP socket (port 10080). On the wire it is a 12-byte
 * header and the data: 0xFF 0xF0, the sequence number (16 bit), 0 (16 bit), the command id
 * (32 bit), the data length (16 bit), all big-endian; the camera answers in the same frame with
 * the response id in place of the command id. responseId -1 means the command gets no answer.
 */
public class NelloCommand {
    public static final int HEADER_SIZE = 12;

    public long commandId;
    public long responseId = -1;
    public byte[] data = new byte[0];
    public int seqNum;
    public String label;

    public NelloCommand(long commandId, long responseId, byte[] data) {
        this.commandId = commandId;
        this.responseId = responseId;
        if (data != null) {
            this.data = data;
        }
        this.label = NelloCommandCodes.nameOf(commandId);
    }

    public static NelloCommand create(int commandId) {
        return new NelloCommand(commandId, -1, null);
    }

    public static NelloCommand create(int commandId, int responseId) {
        return new NelloCommand(commandId, responseId, null);
    }

    public static NelloCommand create(int commandId, byte[] data) {
        return new NelloCommand(commandId, -1, data);
    }

    public static NelloCommand create(int commandId, String value, int numeric) {
        return new NelloCommand(commandId, -1, encode(value, numeric));
    }

    public static NelloCommand create(int commandId, int responseId, String value, int numeric) {
        return new NelloCommand(commandId, responseId, encode(value, numeric));
    }

    /**
     * numeric 1: the value is a number ("1", "0", an option value) sent as a 32-bit big-endian
     * integer; 0: the value is text (a file name) sent as its UTF-8 bytes.
     */
    private static byte[] encode(String value, int numeric) {
        if (value == null) {
            return null;
        }
        if (numeric == 1) {
            int v = Integer.parseInt(value.trim());
            return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
        }
        return value.getBytes(StandardCharsets.UTF_8);
    }

    public byte[] toBytes() {
        byte[] out = new byte[HEADER_SIZE + data.length];
        out[0] = (byte) 0xff;
        out[1] = (byte) 0xf0;
        out[2] = (byte) (seqNum >> 8);
        out[3] = (byte) seqNum;
        out[6] = (byte) (commandId >> 24);
        out[7] = (byte) (commandId >> 16);
        out[8] = (byte) (commandId >> 8);
        out[9] = (byte) commandId;
        out[10] = (byte) (data.length >> 8);
        out[11] = (byte) data.length;
        System.arraycopy(data, 0, out, HEADER_SIZE, data.length);
        return out;
    }

    @Override
    public String toString() {
        return label + " seq:" + seqNum + " rsp:" + NelloCommandCodes.nameOf(responseId) + " len:" + data.length;
    }
}
