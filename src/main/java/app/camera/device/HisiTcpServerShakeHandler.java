/*
 * Runs a TCP listener that receives pushed messages from one camera and passes them to
 * HisiMailDataPhraser. start must be called first, since it sets the device and the parser that
 * the server thread and readers use; it then calls startServer to launch the accept loop. That
 * loop binds a port chosen by device.useType, accepts only connections from the device's own IP
 * and reads each one on its own ClientReader thread. The outer loop rebinds after any exception
 * until stop sets the flag, and stop also closes the server socket to break a blocked accept.
 */
package app.camera.device;

import com.dalterex.app.core.modules.camera.model.Device;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.detect.ShakeHandler;
import app.socket.SocketDataCallback;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class HisiTcpServerShakeHandler implements ShakeHandler{

	public static final String TAG = "HisiTcpSocketServerShakeHandler";

	public Device device;

	public ShakeCallback callback;
	
	/**
	 * Volatile because stop writes it on the caller's thread while the server thread reads it.
	 */
	public volatile boolean stopped = false;

	public boolean busy = false;

	/**
	 * When true, readers still drain and close their connections but discard the bytes.
	 */
	public boolean ignoreData = false;

	public boolean serverRunning = false;

	public Socket clientSocket;
	public OutputStream os;

	public TimerTask timeoutTask;
	
	public SocketDataCallback mailPhraser = null;

	public ServerSocket serverSocket = null;

	public Timer timer = new Timer();

	/**
	 * mailPhraser.onError(-1) is reported on every failure, including the exception thrown when
	 * stop closes the socket during accept.
	 */
	public Thread serverThread =  new Thread("messageServerThread") {
		@Override
		public void run() {
			do {
				serverRunning = true;
				try {
					// 若服务已开启， 先关闭服务
					if (serverSocket != null && !serverSocket.isClosed()) {
						serverSocket.close();
					}

					Logger.debug(TAG, "Current DeviceType  is "  + device.useType);

					// 按设备类型选择监听端口
					int port = device.useType == 1 ? 9000 : 9002;
					serverSocket = new ServerSocket(port);
					serverSocket.setReuseAddress(true);
					while (!stopped) {
						Logger.debug(TAG, "Server begin accept");
						clientSocket = serverSocket.accept();
						Logger.debug(TAG, "new socket coming...");
						if (!isFromDevice(clientSocket)) {
							Logger.debug(TAG, "ignore socket from " + clientSocket.getInetAddress());
							IoUtils.close(clientSocket);
							continue;
						}
						// With a three-second read timeout, a peer that sends fewer than 512 bytes
						// without closing makes the reader throw. Its data is then only logged and
						// never delivered.
						clientSocket.setSoTimeout(3000);
						new ClientReader(clientSocket).start();
					}
				} catch (Exception e) {
					Logger.error(TAG, e);
					mailPhraser.onError(-1);
				}
			} while (!stopped);
			serverRunning = false;
		}
	};

	/**
	 * Keeps the first thread as a Runnable so startServer can wrap its run loop in a fresh Thread
	 * after the old one has terminated.
	 */
	private final Runnable serverLoop = serverThread;


	public class ClientReader extends Thread {

		public Socket s;

		public ClientReader(Socket client) {
			s = client;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[512];
			int c = 0;
			try {
				InputStream is = s.getInputStream();
				// Reads until the 512-byte buffer is full or the stream ends, so a message is
				// delivered only once the peer closes or fills the buffer.
				while (c < buffer.length) {
					int len = is.read(buffer, c, buffer.length - c);
					if (len < 0) {
						break;
					}
					c += len;
				}

				if (c >= 0) {
					if(!ignoreData) {
						mailPhraser.onDataReceived(buffer, c);
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, e);
			} finally {
				IoUtils.close(s);
			}
		}
	}

	@Override
	public void stop() {
		stopped = true;
		if(timeoutTask != null) {
			timeoutTask.cancel();
			timeoutTask = null;
		}

		if(timer != null) {
			timer.purge();
			timer.cancel();
			timer = null;
		}

		if(os != null) {
			IoUtils.close(os);
			os = null;
		}

		if(serverThread.isAlive()) {
			serverThread.interrupt();
		}

		if (serverSocket != null && !serverSocket.isClosed()) {
			IoUtils.close(serverSocket);
		}
	}

	@Override
	public boolean start(Device dev, ShakeHandler.ShakeCallback callback) {
		this.device = dev;
		mailPhraser = new HisiMailDataPhraser(dev);
		this.callback = callback;
		startServer();
		return true;
	}
	
	private boolean isFromDevice(Socket socket) {
		try {
			InetAddress expected = InetAddress.getByName(device.ipAddrStr);
			return expected.equals(socket.getInetAddress());
		} catch (Exception e) {
			Logger.error(TAG, e);
			return false;
		}
	}

	public final void startServer() {
		stopped = false;
		// Does nothing while the thread is alive, so repeated calls never open a second listener.
		if(!serverThread.isAlive()) {
			// A terminated Java thread cannot be started again, so a new one is built around the
			// same loop.
			if (serverThread.getState() == Thread.State.TERMINATED) {
				serverThread = new Thread(serverLoop, "messageServerThread");
			}
			serverThread.start();
		}
	}
}
