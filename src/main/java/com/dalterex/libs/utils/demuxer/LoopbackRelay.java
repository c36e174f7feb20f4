/*
 * Accepts local connections on a background thread and copies each video frame it is given to all
 * of them. The constructor binds the port and starts the accept thread. onVideo writes on the
 * caller's thread, and close stops accepting and closes the connected streams.
 */
package com.dalterex.libs.utils.demuxer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;

/**
 * The loopback TCP relay a live player reads a pushed stream from (tcp://127.0.0.1:6789): every
 * video frame it is told goes, as it came, to each player connected, one frame after another.
 */
public class LoopbackRelay implements IDemuxer.SimpleDemuxDataListener {
    private static final String TAG = "LoopbackRelay";
    public static final int PORT = 6789;

    private final ServerSocket server = new ServerSocket();
    private final List<OutputStream> players = new CopyOnWriteArrayList<>();

    public LoopbackRelay() throws IOException {
        try {
            server.setReuseAddress(true);
            // Reuse address lets a new relay bind the port soon after an earlier one closed. A
            // failed bind closes the socket and rethrows before the accept thread starts.
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        } catch (IOException e) {
            server.close();
            throw e;
        }
        new NamedThread("relay_accept") {
            @Override
            public void vrun() {
                try {
                    while (true) {
                        // Only the output side of each connection is kept; the loop ends when
                        // close() makes accept throw.
                        players.add(server.accept().getOutputStream());
                    }
                } catch (IOException e) {
                    Logger.info(TAG, "relay closed");
                }
            }
        }.start();
    }

    @Override
    public void onVideo(int format, byte[] data, long timestamp, long svrTimestamp, int frameRate) {
        for (OutputStream out : players) {
            try {
                // Frames are written as received, with no length or header added, so a reader has
                // to find frame boundaries itself.
                out.write(data);
                out.flush();
            } catch (IOException e) {
                // The player has gone.
                players.remove(out);
                // Removing from the copy-on-write list during the loop is allowed; the loop goes
                // on over the old snapshot.
                IoUtils.closeQuietly(out);
            }
        }
    }

    public void close() {
        try {
            server.close();
            for (OutputStream out : players) {
                out.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
        players.clear();
    }
}
