package listener;

/**
 * Progress of one file upload.
 */
public interface UploadListener2 {

    void onStart(long totalSize);

    void onUploadSize(long uploadedSize);

    /**
     * @param filePath the uploaded file
     * @param rsp      the body the server answered
     */
    void onFinish(String filePath, String rsp);

    void onUpError(Exception e);
}
