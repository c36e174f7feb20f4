/*
 * Handles album traffic. Snapshot image events go to RemoteImageParser, and successful XML
 * file-list replies go to the RemoteFileListParser held here. A delete request's argument is the
 * remote file's origin URL, which the same parser works out.
 */
package app.handler;

import app.camera.filelist.RemoteFileListParser;
import app.camera.filelist.RemoteImageParser;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

public class AlbumHandler extends AbstractCmdHandler {
    /**
     * The same instance parses file lists in onResponse and resolves delete URLs in getRequestArg.
     */
    public RemoteFileListParser albumParser = new RemoteFileListParser();
    @Override
    public void onEvent(Device srcData, Object event, Object data) {
        // event must be an NvtMailMsg or the cast throws; every message other than
        // SNAPSHOT_IMG_EVENT is ignored.
        NvtMailMsg msg = (NvtMailMsg) event;
        switch (msg) {
            case SNAPSHOT_IMG_EVENT:
                RemoteImageParser.parseImageFromPath((ApiResponse) msg.response);
                break;
        }
    }

    @Override
    public void onResponse(AbsApi api, ApiResponse rsp) {
        // Only a successful XML reply that has a document is parsed; anything else is dropped
        // without notice.
        if (rsp instanceof XmlResponse && rsp.code == 0) {
            XmlResponse docRsp = (XmlResponse) rsp;
            if (docRsp.document == null) {
                return;
            }

            switch (api) {
                case Album_Event_FileList:
                    albumParser.parseFileList(rsp);
                    break;
            }
        }
    }

    @Override
    public String getRequestArg(AbsApi api, ApiRequest request) {
        // Every api other than Album_Event_DeleteFile gets this empty argument.
        String arg = "";
        switch (api) {
            case Album_Event_DeleteFile:
                RemoteFile remoteFile = (RemoteFile) request.arg;
                String orginUrl = albumParser.getRemoteOrginUrl(remoteFile);
                arg = orginUrl;
                break;
        }

        return arg;
    }
}
