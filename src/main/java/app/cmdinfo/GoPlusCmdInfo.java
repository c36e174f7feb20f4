/*
 * Holds a mode id and command id pair, made by the constructor or by create; msgId is set by
 * neither, so it stays 0 unless assigned directly.
 */
package app.cmdinfo;

public class GoPlusCmdInfo {
    public int modeId;
    public int cmdId;
    public int msgId;

    public GoPlusCmdInfo(int modeId, int cmdId) {
        this.modeId = modeId;
        this.cmdId = cmdId;
    }

    public static GoPlusCmdInfo create(int modeId, int cmdId) {
        return new GoPlusCmdInfo(modeId, cmdId);
    }

    @Override
    public String toString() {
        return "GoPlusCmdInfo{" +
                "modeId=" + modeId +
                ", cmdId=" + cmdId +
                ", msgId=" + msgId +
                '}';
    }
}
