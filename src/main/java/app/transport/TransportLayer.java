package app.transport;

import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportConfig;

import download.DownloadListener;
import app.error.ClientException;

import java.io.File;

/**
 * A channel to a device: sends commands and fetches files.
 */
public interface TransportLayer {

    /**
     * Points the channel at the address in config; called again when the address changes.
     */
    void applyConfig(TransportConfig config) throws ClientException;

    TransportConfig getConfig();

    /**
     * Sends req and returns the parsed reply, or null when it could not be sent or parsed.
     */
    ApiResponse request(ApiRequest req);

    /**
     * Fetches filePath (a path on the device) into dest, reporting to l when it is not null.
     */
    void downloadFile(String filePath, File dest, DownloadListener l, boolean bg);
}
