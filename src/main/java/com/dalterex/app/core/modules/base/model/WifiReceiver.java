/*
 * Reacts to Wi-Fi scan, Wi-Fi network-state and connectivity broadcasts. On a Wi-Fi disconnect or
 * connect it asks WifiHandler to recheck internet access and posts a PhoneEventBusMsg on the
 * default EventBus: code 131842 with FALSE on disconnect, and 132097 with the normalized SSID on
 * connect. A connectivity change posts 132098 with FALSE when mobile data is connected and Wi-Fi
 * is not. Scan results are only logged. curWifiState keeps the last detailed Wi-Fi state seen.
 */
package com.dalterex.app.core.modules.base.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.handler.WifiHandler;

import org.greenrobot.eventbus.EventBus;

import app.util.StringUtils;

import app.bytes.Logger;

/**
 * 接收WIFI的消息控件
 */
public class WifiReceiver extends BroadcastReceiver {
	private static final String TAG = "WifiReceiver";
	private ConnectivityManager netConnMgr;
	private WifiManager wifiMgr;
	private NetworkInfo.DetailedState curWifiState;
	private WifiHandler wifiHandler;
	/**
	 * Stores the managers and handler that onReceive relies on; all three must be non-null for the
	 * state-change and connectivity branches.
	 */
	public WifiReceiver(ConnectivityManager manager, WifiManager wifiMgr,
						WifiHandler wifiHandler) {
		this.netConnMgr = manager;
		this.wifiMgr = wifiMgr;
		this.wifiHandler = wifiHandler;
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);  //等同 SCAN_RESULTS
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); //等同 STATE_CHANGE
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.debug(TAG, "BroadcastReceiver intent.getAction():" + intent.getAction());
		if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
			Logger.warn(TAG, "BroadcastReceiver wifiStateRecv action:SCAN_RESULTS_AVAILABLE_ACTION");  //有搜索到周围的wifi热点的信息消息
		} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // 监听wifi的连接状态即是否连上了一个有效无线路由
			// The network info extra can be absent, in which case nothing is recorded or posted.
			NetworkInfo info = intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info == null){
				return;
			}
			curWifiState = info.getDetailedState();
			Logger.info(TAG, "BroadcastReceiver wifiStateRecv action:NETWORK_STATE_CHANGED_ACTION: "+ curWifiState+" isConnected():"+info.isConnected() +" name:"+info.getExtraInfo());
			// Only DISCONNECTED and CONNECTED trigger work; other detailed states such as
			// CONNECTING are logged and stored without further action.
			switch (curWifiState) {
				case DISCONNECTED:
					// The internet recheck is requested before the event is posted, in both
					// branches.
					wifiHandler.checkInteretNetwork();
					EventBus.getDefault().post(new PhoneEventBusMsg<>(131842, Boolean.FALSE));
					break;
				case CONNECTED:
					wifiHandler.checkInteretNetwork();
					// Reads the SSID from WifiManager's current connection rather than from the
					// intent.
					WifiInfo wifi = wifiMgr.getConnectionInfo();
					if(wifi != null) {
						String currentConnSsid = StringUtils.normalize(wifi.getSSID());
						// Skips the post when the SSID is empty or is the placeholder containing
						// "unknown" that Android reports when the real name is not available.
						if(!StringUtils.isEmpty(currentConnSsid) && !currentConnSsid.contains("unknown")){
							EventBus.getDefault().post(new PhoneEventBusMsg<>(132097, currentConnSsid));
						}
					}
					break;
			}
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) { //网络变化状态GPRS或者WIFI
			// getNetworkInfo returns null for a network type the device lacks, hence the null
			// checks below.
			NetworkInfo networkInfoGprs = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo networkInfoWifi = netConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			StringBuilder networkMsg = new StringBuilder();
			networkMsg.append("\n");
			networkMsg.append("REASON:"+intent.getStringExtra(ConnectivityManager.EXTRA_REASON));
			networkMsg.append(" INFO:"+intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO));
			networkMsg.append("\n");
			if (networkInfoGprs != null) {
				networkMsg.append("gprs-Network: isConnected:" + networkInfoGprs.isConnected()
					+ " isAvailable:" + networkInfoGprs.isAvailable()
					+ " getExtraInfo:" + networkInfoGprs.getExtraInfo()
					+ " getDetailedState:" + networkInfoGprs.getDetailedState());
				networkMsg.append("\n");
			}
			if (networkInfoWifi != null) {
				networkMsg.append("wifi-Network: isConnected:" + networkInfoWifi.isConnected()
					+ " isAvailable:" + networkInfoWifi.isAvailable()
					+ " getExtraInfo:" + networkInfoWifi.getExtraInfo()
					+ " getDetailedState:" + networkInfoWifi.getDetailedState());
				networkMsg.append("\n");
			}
			Logger.warn(TAG, "BroadcastReceiver wifiStateRecv action:CONNECTIVITY_ACTION "+networkMsg);
			// Requires both infos to be present. For example, mobile connected with Wi-Fi
			// disconnected posts the event, while both connected or mobile disconnected posts
			// nothing.
			if(networkInfoWifi != null && networkInfoGprs != null && networkInfoGprs.isConnected() && !networkInfoWifi.isConnected()){
				EventBus.getDefault().post(new PhoneEventBusMsg<>(132098, Boolean.FALSE));
			}
		}
	}
}
