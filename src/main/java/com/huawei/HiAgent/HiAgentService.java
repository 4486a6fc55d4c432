/*
 * A bound service whose binder, mServiceManager, lets a client register callback pairs, pass an
 * agreement and native authentication, start the modem log daemon, toggle log capture and forward
 * command messages to native code through JniUtil. InitModemlogService must succeed first, because
 * it sets JniUtil.serviceStatus to 1; StartModemlogCat, StopModemlogCat and SendToService return
 * 10 while that flag is 0. A successful StopModemlogService sets the flag back to 0. Daemons are
 * started and stopped by writing init control properties and are confirmed by polling their status
 * properties. The capture toggles wait on JniUtil.modemlogStatus, which these methods clear or
 * poll but never set to the awaited value themselves.
 */
package com.huawei.HiAgent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.SystemProperties;

import com.huawei.HiAgent.utils.JniUtil;
import com.huawei.HiAgent.utils.LogUtil;
import com.huawei.HiAgent.utils.MsgProcess;
import com.huawei.HiAgent.utils.StringUtil;
import com.huawei.HiAgent.utils.SystemUtils;

public class HiAgentService extends Service {

    /**
     * Static lists, so they outlive any one binding and can be reached without the service
     * instance. RemoteCallbackList drops a callback when its client process dies.
     */
    public static RemoteCallbackList<IClientInterface> mCnfCallback = new RemoteCallbackList<IClientInterface>();
    public static RemoteCallbackList<IClientInterface> mIndCallback = new RemoteCallbackList<IClientInterface>();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("onCreate begin");
        // Native class setup runs once per process, before any binder call can reach JniUtil.
        JniUtil.NativeClassInit();
        LogUtil.i("onCreate end");
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("Aidl Service--->onBind");
        return mServiceManager;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i("Aidl Service--->onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogUtil.i("Aidl Service--->onDestroy");
        super.onDestroy();

        JniUtil.UninitModemService();
        SystemProperties.set("ctl.terminate", HiAgentProp.modemlogServicePhu);
        // Polls 40 times at 50 ms, about 2 s in all. On timeout the loop simply ends and teardown
        // continues.
        for (int retryTime = 40; retryTime > 0; retryTime--) {
            SystemUtils.sleepTime(50);
            String svcStatus = SystemProperties.get(HiAgentProp.modemlogServicePhuProp);
            if (svcStatus.equals("stopped")) {
                LogUtil.i("StopModemlogService succeed");
                break;
            }
        }
        // Ends the process, discarding the static callback lists and JniUtil state, so a later
        // start runs onCreate's native setup again.
        System.exit(0);
        LogUtil.i("Aidl Service--->onDestroy success");
    }


    // 实现了aidl中创建的binder接口
    public final IServiceInterface.Stub mServiceManager = new IServiceInterface.Stub() {
        // 提供给客户端的方法，用于注册客户端对象(回调接口)
        @Override
        public int RegisterCallbacks(IClientInterface cnfClientCallback,
                                     IClientInterface indClientCallback) {
            // Both callbacks are required; a single missing one rejects the call with 1 and
            // registers neither.
            if ((cnfClientCallback == null) || (indClientCallback == null)) {
                LogUtil.e("RegisterCallbacks failed");
                return 1;
            }
            // Unregistering first means a repeat call with the same binders leaves one fresh
            // registration in each list.
            mCnfCallback.unregister(cnfClientCallback);
            mIndCallback.unregister(indClientCallback);
            mCnfCallback.register(cnfClientCallback);
            mIndCallback.register(indClientCallback);
            LogUtil.i("RegisterCallbacks succeed");
            return 0;
        }

        // 提供给客户端的方法，用于注销客户端对象(回调接口)
        @Override
        public int UnregisterCallbacks(IClientInterface cnfClientCallback,
                                       IClientInterface indClientCallback) {
            if ((cnfClientCallback == null) || (indClientCallback == null)) {
                LogUtil.e("UnregisterCallbacks failed");
                return 1;
            }
            mCnfCallback.unregister(cnfClientCallback);
            mIndCallback.unregister(indClientCallback);
            LogUtil.i("UnregisterCallbacks succeed");
            return 0;
        }

        @Override
        public int InitModemlogService(Agreement agreement, String appId, String token) {
            // Checked before the agreement; an empty appId or token gives 13.
            if (StringUtil.isEmpty(appId) || StringUtil.isEmpty(token)) {
                LogUtil.e("Verify params failed, appId or token is null");
                return 13;
            }
            // A blank statement skips both agreement checks with only a warning. A non-blank one
            // must pass both of them.
            if (!agreement.getPrivacyStatement().trim().equals("")) {
                // The fresh default instance supplies the reference statement, and its signed
                // result is set to the expected "AGREE".
                Agreement dstInfo = new Agreement();
                dstInfo.setSignedResult("AGREE");
                // Containment, not equality: the trimmed default text followed by extra lines
                // passes, while a shortened copy returns 11.
                if (!agreement.getPrivacyStatement().trim().contains(dstInfo.getPrivacyStatement()
                        .trim())) {
                    LogUtil.w("Verify params failed, invalid privacyStatement: " + agreement
                            .getPrivacyStatement());
                    return 11;
                }
                // Compared after trimming, so " AGREE " passes but "agree" returns 12.
                if (!agreement.getSignedResult().trim().equals(dstInfo.getSignedResult().trim())) {
                    LogUtil.w("Verify params failed, signedResult NOT AGREE");
                    return 12;
                }
            } else {
                LogUtil.w("Verify params abnormal, no agreeInfo");
            }
            String deviceImei0 = SystemUtils.getImei0(getApplicationContext());
            String deviceSn = SystemUtils.getSerialNumber();

            // The statement and signed result are concatenated and passed to the native check
            // together with the work path, IMEI, serial number, appId and token.
            String privacyStatement = agreement.getPrivacyStatement() + agreement.getSignedResult();
            // Config files are prepared from assets before the native check, and deleted on both
            // the success and the failure branch below.
            SystemUtils.prepareConfigFiles(getAssets());
            int ret = JniUtil
                    .CheckModemlogAuth(HiAgentProp.hiagentWorkPath, deviceImei0, deviceSn, appId, token,
                            privacyStatement);
            // A nonzero native result is returned to the client unchanged.
            if (ret != 0) {
                LogUtil.e("CheckModemlogAuth failed: " + ret);
                SystemUtils.deleteTempFiles();
                return ret;
            } else {
                SystemUtils.deleteTempFiles();
            }

            boolean initFlag = false;
            // The daemon is started through init, and its status is polled 10 times at 200 ms,
            // about 2 s, for "running"; otherwise the call returns 2.
            SystemProperties.set("ctl.start", HiAgentProp.modemlogServicePhu);
            for (int retryTime = 10; retryTime > 0; retryTime--) {
                SystemUtils.sleepTime(200);
                String svcStatus = SystemProperties.get(HiAgentProp.modemlogServicePhuProp);
                if (svcStatus.equals("running")) {
                    LogUtil.i("StartModemlogService succeed");
                    initFlag = true;
                    break;
                }
            }
            if (!initFlag) {
                LogUtil.e("StartModemlogService failed");
                return 2;
            } else {
                // The flag is set before native init. If init then fails, StopModemlogService
                // resets it to 0 only when both daemons report stopped.
                JniUtil.serviceStatus = 1;
                ret = JniUtil.InitModemlogService(appId, token);
                if (ret != 0) {
                    LogUtil.e("InitModemlogService failed: " + ret);
                    // The client receives the native init code, not the result of the stop.
                    StopModemlogService();
                    return ret;
                }
                LogUtil.i("InitModemlogService succeed");
                return 0;
            }
        }

        @Override
        public int StopModemlogService() {
            // Terminates both daemons and waits up to 25 × 200 ms, about 5 s, for both to read
            // "stopped". A timeout returns 3 and leaves serviceStatus unchanged.
            JniUtil.UninitModemService();
            SystemProperties.set("ctl.terminate", HiAgentProp.modemlogServiceBeta);
            SystemProperties.set("ctl.terminate", HiAgentProp.modemlogServicePhu);
            for (int retryTime = 25; retryTime > 0; retryTime--) {
                SystemUtils.sleepTime(200);
                String svcStatusBeta = SystemProperties
                        .get(HiAgentProp.modemlogServiceBetaProp);
                String svcStatusPhu = SystemProperties.get(HiAgentProp.modemlogServicePhuProp);
                if (svcStatusBeta.equals("stopped") && svcStatusPhu.equals("stopped")) {
                    LogUtil.i("StopModemlogService succeed");
                    JniUtil.serviceStatus = 0;
                    return 0;
                }
            }
            LogUtil.e("StopModemlogService failed");
            return 3;
        }


        @Override
        public int StartModemlogCat() {
            byte[] tmpByte;
            int ret;
            int i;

            // Returns 10 when InitModemlogService has not succeeded, or after a successful stop.
            if (JniUtil.serviceStatus == 0) {
                LogUtil.w("StartModemlogCat failed，servcie not available");
                return 10;
            }

            // A failure of this first message is only logged; the start still proceeds.
            tmpByte = MsgProcess.int2Byte(0);
            ret = JniUtil.SendOmMsg(62, tmpByte, tmpByte.length);
            if (ret != 0) {
                LogUtil.e("Disable lpd storage failed: " + ret);
            }
            // Cleared before the start request, so the poll below only accepts a 1 set after this
            // point.
            JniUtil.modemlogStatus = 0;
            tmpByte = MsgProcess.int2Byte(1);
            ret = JniUtil.SendOmMsg(0x12d, tmpByte, tmpByte.length);
            if (ret != 0) {
                LogUtil.e("StartModemlogCat failed");
                return ret;
            }

            // Ten 200 ms polls. If the status turns 1 on the last pass, i is still 1 at the break
            // and the call succeeds; only i reaching 0 returns 5.
            for (i = 10; i > 0; i--) {
                SystemUtils.sleepTime(200);
                if (JniUtil.modemlogStatus == 1) {
                    LogUtil.i("StartModemlogCat succeed");
                    break;
                }
            }
            if (i == 0) {
                LogUtil.e("StartModemlogCat failed，timeout");
                return 5;
            }
            // A follow-up message whose failure is only logged, so the call still returns 0.
            tmpByte = MsgProcess.int2Byte(1);
            ret = JniUtil.SendOmMsg(  0x02, tmpByte, tmpByte.length);
            if (ret != 0) {
                LogUtil.e("Query ue version failed: " + ret);
            }
            return 0;
        }

        @Override
        public int StopModemlogCat() {
            byte[] tmpByte;
            int ret;
            int i;

            if (JniUtil.serviceStatus == 0) {
                LogUtil.w("StopModemlogCat failed，servcie not available");
                return 10;
            }

            tmpByte = MsgProcess.int2Byte(0);
            // A failure of the stop request is returned at once, before the 0x43 message is sent.
            ret = JniUtil.SendOmMsg(0x12d, tmpByte, tmpByte.length);
            if (ret != 0) {
                LogUtil.e("StopModemlogCat failed: " + ret);
                return ret;
            }
            tmpByte = MsgProcess.int2Byte(0);
            // Sends 0x43 with payload 0. SendToService's case 201 sends the same id with payload 1
            // before forwarding an AT command. A failure here is only logged.
            ret = JniUtil.SendOmMsg(0x43, tmpByte, tmpByte.length);
            if (ret != 0) {
                LogUtil.e("StopModemlogCat, disnable at report failed: " + ret);
            }
            // Waits for 0 with the same 10 × 200 ms budget; a timeout returns 6.
            for (i = 10; i > 0; i--) {
                SystemUtils.sleepTime(200);
                if (0 == JniUtil.modemlogStatus) {
                    LogUtil.i("StopModemlogCat succeed");
                    break;
                }
            }
            if (i == 0) {
                LogUtil.e("StopModemlogCat failed，timeout");
                return 6;
            }
            return 0;
        }

        @Override
        public String GetUserTermsText() {
            // The same trimmed default text that InitModemlogService checks against, so a client
            // can send it back as its statement to pass the contains check.
            return new Agreement().getPrivacyStatement().trim();
        }

        @Override
        public int SendToService(Message msg) {
            int ret = 0;

            // Checks run in this order: service flag (10), null message (1), then length (1).
            if (JniUtil.serviceStatus == 0) {
                LogUtil.w("SendToService failed，servcie not available");
                return 10;
            }
            if (msg == null) {
                LogUtil.e("SendToService failed, invalid msg");
                return 1;
            }
            byte[] msgData = msg.getMsgData();
            // The length must lie between 0 and the data length. With 4 data bytes, a length of 5
            // is rejected and 0 to 4 pass. Null data counts as 0 bytes, so only a length of 0
            // passes.
            int msgDataLen = (msgData == null) ? 0 : msgData.length;
            if (msg.getMsgLen() < 0 || msg.getMsgLen() > msgDataLen) {
                LogUtil.e("SendToService failed, invalid msg len: " + msg.getMsgLen());
                return 1;
            }
            // Locks on the stub, so concurrent SendToService calls on binder threads cannot
            // interleave, for example between the two sends of case 201. The other binder methods
            // do not take this lock.
            synchronized (this) {
                // Only the listed ids are forwarded; any other id returns 7 without sending. Ids
                // 6, 206, 60, 207, 303 and 304 are passed on unchanged and differ only in their
                // log label.
                switch (msg.getMsgId()) {
                    case 6:
                    case 206:
                        LogUtil.i("SendToService, query cmd: " + msg.toString());
                        ret = JniUtil.SendOmMsg(msg.getMsgId(), msg.getMsgData(), msg.getMsgLen());
                        break;
                    case 60:
                    case 207:
                        LogUtil.i("SendToService, set cmd: " + msg.toString());
                        ret = JniUtil.SendOmMsg(msg.getMsgId(), msg.getMsgData(), msg.getMsgLen());
                        break;
                    case 201:
                        byte[] tmpByte;

                        LogUtil.i("SendToService, at cmd: " + msg.toString());
                        tmpByte = MsgProcess.int2Byte(1);
                        // Report enabling is sent first. Its failure is only logged, and ret is
                        // then replaced by the result of the command send.
                        ret = JniUtil.SendOmMsg(0x43, tmpByte, tmpByte.length);
                        if (ret != 0) {
                            LogUtil.e("SendToService, enable at report failed: " + ret);
                        }
                        // An empty AT command returns 8, even though the report enable has already
                        // been sent.
                        if (msg.getMsgLen() != 0) {
                            ret = JniUtil.SendOmMsg(msg.getMsgId(), msg.getMsgData(), msg.getMsgLen());
                        } else {
                            LogUtil.e("SendToService, invalid at cmd: " + MsgProcess.byte2String(msg.getMsgData(), 0,
                                    msg.getMsgLen()));
                            return 8;
                        }
                        break;
                    case 303:
                    case 304:
                        LogUtil.i("SendToService, req cmd: " + msg.toString());
                        ret = JniUtil.SendOmMsg(msg.getMsgId(), msg.getMsgData(), msg.getMsgLen());
                        break;
                    default:
                        LogUtil.w("SendToService, Invalid msg id: " + msg.getMsgId());
                        return 7;
                }
            }

            // ret holds the result of the last send made.
            if (ret != 0) {
                LogUtil.e("SendToService, Send om/at msg failed");
            }
            return ret;
        }
    };
}
