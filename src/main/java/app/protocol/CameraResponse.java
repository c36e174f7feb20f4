package app.protocol;

import com.dalterex.libs.transport.model.ApiResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

/**
 * A JieLi device's answer to a topic: the notify that carried it (its params), or only a code
 * when none came (-1 not connected or refused, 4120 timed out).
 */
public class CameraResponse extends ApiResponse {

    public String topic;

    /**
     * Sequence of the command this answers.
     */
    public int sequence;

    public NotifyInfo info;
}
