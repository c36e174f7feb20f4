/*
 * Stops the given player on its own thread, then sends the error event with err_type 1 through
 * EventHandler.
 */
package app.rtsp;

import android.os.Bundle;

import com.dalterex.libs.player.EventHandler;

import app.bytes.NamedThread;

public class StopTask extends NamedThread {
	private final RtspDirectMediaPlayer player;

	@Override
	public void vrun() {
		player.stop();
		Bundle b = new Bundle();
		b.putInt("err_type", 1);
		EventHandler.getInstance().callback(266, b);
	}

	public StopTask(RtspDirectMediaPlayer rtspDirectMediaPlayer, String name) {
		super(name);
		player = rtspDirectMediaPlayer;
	}

}
