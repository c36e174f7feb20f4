/*
 * Runs a background thread that keeps a TCP connection open to the device's mail socket port and
 * passes each read to NvtMailDataPhraser. start configures the socket and launches the thread. The
 * thread connects with a 10 s timeout, records that the device supports the mail socket, then
 * reads until it is stopped or the peer closes, waiting while paused. stop sets the flag,
 * interrupts the thread and closes the socket. When the thread ends it reports 0 to the listener
 * if it was stopped and -1 otherwise.
 */
package app.nvt;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.detect.ShakeHandler;
import app.socket.SocketDataCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import app.net.AddressUtil;

public class NvtMailSocketHandler implements ShakeHandler
{
	/**
	 * The read buffer is 2 KB; the socket's own send and receive buffers are set to eight times
	 * that, 16 KB.
	 */
	public final static int SOCKET_BUFFER = 1024 * 2;
	public boolean stopped = false;
	public boolean paused = false;
	public boolean connected = false;
	public Socket socket;

	public SocketDataCallback phraser;
	public ShakeCallback listener;

	public Thread thread;
	public Device device;

	@Override
	public void stop()
	{
		stopped = true;
		if(null != thread){
			thread.interrupt();
		}
		// Closing the socket makes a blocked read throw, so the thread leaves through its finally
		// block.
		IoUtils.close(socket);
	}

	@Override
	public boolean start(final Device device, ShakeCallback listener)
	{
		this.device = device;
		this.phraser = new NvtMailDataPhraser(device); //Tcp bytes to json String
		this.listener = listener;

		socket = new Socket();

		try
		{
			// 设置socket大小
			socket.setSendBufferSize(SOCKET_BUFFER * 8);
			socket.setReceiveBufferSize(SOCKET_BUFFER * 8);

			// Timeout 0 makes reads block without limit; only the socket being closed or the peer
			// closing ends a wait.
			socket.setSoTimeout(0);
			socket.setTcpNoDelay(false);
			socket.setKeepAlive(true);
		}
		catch (Exception e)
		{
			Logger.logException("TcpSocketShakeHandler", e);
			return false;
		}

		stopped = false;
		thread = new Thread(new Runnable()
		{
			InputStream input;

			@Override
			public void run()
			{
				connected = true;
				byte[] bs = new byte[SOCKET_BUFFER];

				try
				{
					// supportMailSocket is forced to 0 unless it is already 1, then set to 1 and
					// saved after a successful connect, so it is persisted only when it changes.
					if(1 != device.supportMailSocket){
						device.supportMailSocket = 0;
					}
					InetSocketAddress isa = AddressUtil.route(device.ipAddrStr, device.mailSocketPort);

					// Connect waits up to 10000 ms; a failure goes to the catch, and the listener
					// then gets -1.
					socket.connect(isa, 10000);
					input = socket.getInputStream();
					if(1 != device.supportMailSocket){
						device.supportMailSocket = 1;
						((CameraService) DalterexSDK.getModule("module_camera")).devDao.save(device);
					}
					Logger.info("TcpSocketShakeHandler","start nvt mail from:" + device.ipAddrStr);
					while (!stopped )
					{
						// Waits on this NvtMailSocketHandler, so resuming needs a notify on it.
						// The loop then rechecks stopped.
						if(paused){
							synchronized (NvtMailSocketHandler.this) {
								NvtMailSocketHandler.this.wait();
							}
							continue;
						}

						int l = input.read(bs, 0, bs.length);

						// A read of -1 means the peer closed; returning still runs the finally
						// block, which reports -1 unless stop was called.
						if (-1 == l){
							Logger.info("TcpSocketShakeHandler", "pear socket closed exception.");
							return ;
						}

						 phraser.onDataReceived(bs, l);
					}

					Logger.info("TcpSocketShakeHandler", "nvt mail thread is stoped");
				}
				catch (Exception e)
				{
					Logger.logException("TcpSocketShakeHandler", e);
				}
				finally
				{
					connected = false;
					IoUtils.closeQuietly(input);

					if(socket != null){
						try
						{
							socket.close();
							socket = null;
						}
						catch (IOException e)
						{
							Logger.logException("TcpSocketShakeHandler", e);
						}
					}
					if( stopped ){
						listener.socketStopped(0);
					}else {
						listener.socketStopped(-1) ;
					}
				}
			}
		}, "mail_tcp_socket");
		thread.start();
		return true;

	}
}
