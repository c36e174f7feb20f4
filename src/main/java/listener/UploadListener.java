package listener;

/**
 * Progress of a firmware upload, with the device's result after the file is sent.
 */
public interface UploadListener extends UploadListener2 {

    /**
     * @param success the device took the update
     * @param done    the update is finished
     */
    void onResult(boolean success, boolean done);
}
