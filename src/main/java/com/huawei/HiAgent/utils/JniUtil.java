/*
 * Loads the native library and exposes its entry points as static methods. The two static
 * callbacks turn each incoming byte buffer into a Message. Two status IDs update the static status
 * fields instead of being queued. Other messages go to CnfProcessThread, and indications go to
 * IndProcessThread.
 */
package com.huawei.HiAgent.utils;

import com.huawei.HiAgent.Message;
import com.huawei.HiAgent.threads.CnfProcessThread;
import com.huawei.HiAgent.threads.IndProcessThread;

public class JniUtil {
	public static int serviceStatus;
	public static int modemlogStatus;

	static {
		LogUtil.d("loadLibrary() !!");
		// The library must load before any native method below is called; the static block
		// guarantees this on first use of the class.
		System.loadLibrary("MdmlogJni");
		LogUtil.d("NativeClassInit() end !!");
		serviceStatus = 0;
		modemlogStatus = 0;
	}

	// Native methods
	public static native int NativeClassInit();

	public native static int InitModemlogService(String cfgPath, String authPath);

	public native static int UninitModemService();

	public native static int SendAtMsg(String strAtCmd);

	public native static int SendOmMsg(int module, byte[] byteMsg, int nLen);

	public native static int CheckModemlogAuth(String caCert, String ccCert,
			String apCert, String cpCert, String mdmlogCert, String hiagentCert);

	// Callback methods
	public static void callProcessCnfMethod(short msgId, byte[] msgData,
			int msgLen) {
		Message aidlMsg = new Message();
		aidlMsg.setMsgId(msgId);
		aidlMsg.setMsgLen(msgLen);
		aidlMsg.setMsgData(msgData, 0, msgLen);

		// Status values are decoded little-endian, so data {1,0,0,0} with length 4 sets the field
		// to 1. These two IDs are never queued.
		if (32513 == msgId) { // 0x7F01: service status
			serviceStatus = MsgProcess.byte2Int(msgData, 0, msgLen);
		} else if (106 == msgId) { // 0x6A: modem log status
			modemlogStatus = MsgProcess.byte2Int(msgData, 0, msgLen);
		} else {
			CnfProcessThread.getInstance().addNewMsg(aidlMsg);
		}
	}

	public static void callProcessIndMethod(byte[] msgData, int msgLen) {
		Message aidlMsg = new Message();
		// Every indication gets this fixed ID whatever its content. The first call also creates
		// and starts IndProcessThread.
		aidlMsg.setMsgId((short) 0x0137);
		aidlMsg.setMsgLen(msgLen);
		aidlMsg.setMsgData(msgData, 0, msgLen);
		
		IndProcessThread.getInstance().addNewMsg(aidlMsg);
	}

}
