package app.socket;

/**
 * Takes what a device pushes over a socket (the NVT and Allwinner mail sockets, the HiSilicon
 * event server, the MStar UDP listener): each chunk as read, and the socket's errors.
 */
public interface SocketDataCallback {

    /**
     * The first len bytes of data are the chunk just read; the array is reused for the next read.
     */
    void onDataReceived(byte[] data, int len);

    /**
     * The socket failed; -1 for a read or accept error.
     */
    void onError(int error);
}
