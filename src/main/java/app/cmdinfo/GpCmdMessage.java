/*
 * An ApiResponse that also carries a MsgObj with its payload size and type, plus a command status.
 */
package app.cmdinfo;

import com.dalterex.libs.transport.model.ApiResponse;

import tortenia.com.GPCamLib.MsgObj;

public class GpCmdMessage extends ApiResponse {
    public int payloadSize;
    public MsgObj msgObj;
    public int payloadType;
    /**
     * Starts at -1, so a status that was never filled in is distinct from 0.
     */
    public int cmdStatus = -1;

    public GpCmdMessage() {}

    public GpCmdMessage(int status) {
        super(status);
    }
}
