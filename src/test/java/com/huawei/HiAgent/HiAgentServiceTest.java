/*
 * Robolectric tests that drive HiAgentService through IServiceInterface. Each call crosses a real
 * Parcel, so Stub, Proxy and Message marshalling all run. Two Client stubs serve as the
 * confirmation and indication callbacks, and they queue what they receive so tests can wait for
 * replies made on other threads. The static JniUtil status fields are reset before each test and
 * set directly to put the service in the state a test needs. Setup registers both callbacks, and
 * teardown unregisters them and uninits the service so no state leaks into the next test.
 */
package com.huawei.HiAgent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.huawei.HiAgent.threads.CnfProcessThread;
import com.huawei.HiAgent.utils.JniUtil;
import com.huawei.HiAgent.utils.MsgProcess;
import com.huawei.HiAgent.utils.SystemUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.security.Permission;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HiAgentServiceTest {
    /** A client app's callback; it answers every message with 5. */
    static class Client extends IClientInterface.Stub {
        /**
         * A blocking queue lets await wait with a timeout while deliveries arrive from the
         * service's worker.
         */
        final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<>();

        @Override
        public int SendToClient(Message msg) {
            received.add(msg);
            // messageCrossesClientInterfaceIntact checks that this 5 comes back through the Proxy.
            return 5;
        }

        /** Waits for the next message with this id, skipping others. */
        Message await(int msgId) throws InterruptedException {
            // Each poll waits up to 5 seconds, and messages with other ids are thrown away. A poll
            // that times out returns null, which ends the loop and fails the test.
            for (Message msg; (msg = received.poll(5, TimeUnit.SECONDS)) != null; ) {
                // Narrowing the argument makes ints above 32767 match the stored short; for
                // example, await(40000) matches an id of -25536.
                if (msg.getMsgId() == (short) msgId) {
                    return msg;
                }
            }
            throw new AssertionError("no message " + msgId);
        }
    }

    /** A binder in another process, as a client sees it: calls cross a Parcel into target. */
    static IBinder remote(IBinder target) {
        // The new Binder has no attached interface, so asInterface cannot find it locally and
        // builds a Proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Binder.transact calls the target's onTransact on this thread, so the call
                // returns only after the target has run.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * The payload and msgLen are set separately, so tests can build mismatches such as 4 bytes
     * with length 5.
     */
    static Message message(int msgId, byte[] data, int len) {
        Message msg = new Message();
        msg.setMsgId((short) msgId);
        msg.setMsgData(data, 0, data.length);
        msg.setMsgLen(len);
        return msg;
    }

    private ServiceController<HiAgentService> controller;
    private IServiceInterface service;
    private final Client cnf = new Client();
    private final Client ind = new Client();

    @Before
    public void bindAndRegister() throws RemoteException {
        // These statuses are static and would otherwise carry over from the previous test.
        JniUtil.serviceStatus = 0;
        JniUtil.modemlogStatus = 0;
        controller = Robolectric.buildService(HiAgentService.class).create();
        service = IServiceInterface.Stub.asInterface(remote(controller.get().onBind(new Intent())));
        // The first registration of a fresh pair returns 0.
        assertEquals(0, service.RegisterCallbacks(cnf, ind));
    }

    @After
    public void unregister() throws RemoteException {
        service.UnregisterCallbacks(cnf, ind);
        JniUtil.UninitModemService();
    }

    @Test
    public void startsBindsAndGivesUserTerms() throws RemoteException {
        assertEquals(new Agreement().getPrivacyStatement().trim(), service.GetUserTermsText());
        // onUnbind returns false.
        assertFalse(controller.get().onUnbind(new Intent()));
    }

    @Test
    public void registersAndUnregistersCallbacks() throws RemoteException {
        // Calls with only one callback of the pair return 1 and leave the registration in place,
        // since the full pair still unregisters with 0.
        assertEquals(1, service.RegisterCallbacks(cnf, null));
        assertEquals(1, service.UnregisterCallbacks(null, ind));
        assertEquals(0, service.UnregisterCallbacks(cnf, ind));
        assertEquals(0, HiAgentService.mCnfCallback.getRegisteredCallbackCount());
        assertEquals(0, service.RegisterCallbacks(cnf, ind));
        assertEquals(1, HiAgentService.mCnfCallback.getRegisteredCallbackCount());
    }

    @Test
    public void initChecksTermsThenTheRefusingAuthorisation() throws RemoteException {
        Agreement agreed = new Agreement();
        agreed.setSignedResult("AGREE");
        // An empty appId or a null token gives 13, before the terms are compared.
        assertEquals(13, service.InitModemlogService(agreed, "", "token"));
        assertEquals(13, service.InitModemlogService(agreed, "app", null));
        Agreement other = new Agreement();
        other.setPrivacyStatement("other terms");
        other.setSignedResult("AGREE");
        // A privacy statement that differs from the default gives 11, and an agreement with no
        // signed result gives 12.
        assertEquals(11, service.InitModemlogService(other, "app", "token"));
        assertEquals(12, service.InitModemlogService(new Agreement(), "app", "token"));

        int ret = service.InitModemlogService(agreed, "app", "token");
        // Any result except 0 or 2 is accepted here, as long as serviceStatus stays 0, so capture
        // is still refused with 10.
        assertTrue(ret != 0 && ret != 2);
        assertEquals(0, JniUtil.serviceStatus);
        assertEquals(10, service.StartModemlogCat());
    }

    @Test
    public void stopsServiceOnceInitReportsBothDaemonsStopped() throws RemoteException {
        JniUtil.serviceStatus = 1;
        SystemProperties.set(HiAgentProp.modemlogServiceBetaProp, "stopped");
        SystemProperties.set(HiAgentProp.modemlogServicePhuProp, "running");
        // With one daemon still running, stopping returns 3, keeps serviceStatus at 1 and writes
        // that daemon's name to ctl.terminate.
        assertEquals(3, service.StopModemlogService());
        assertEquals(1, JniUtil.serviceStatus);
        assertEquals(HiAgentProp.modemlogServicePhu, SystemProperties.get("ctl.terminate"));

        SystemProperties.set(HiAgentProp.modemlogServicePhuProp, "stopped");
        assertEquals(0, service.StopModemlogService());
        assertEquals(0, JniUtil.serviceStatus);
    }

    @Test
    public void startsAndStopsCaptureOnlyWhileServiceIsUp() throws RemoteException {
        // With serviceStatus 0, both calls give 10; with 1, start sets modemlogStatus to 1 and
        // stop sets it back to 0.
        assertEquals(10, service.StartModemlogCat());
        assertEquals(10, service.StopModemlogCat());

        JniUtil.serviceStatus = 1;
        assertEquals(0, service.StartModemlogCat());
        assertEquals(1, JniUtil.modemlogStatus);
        assertEquals(0, service.StopModemlogCat());
        assertEquals(0, JniUtil.modemlogStatus);
    }

    @Test
    public void sendsCommandsAndDeliversTheirConfirmations() throws Exception {
        byte[] data = {1, 2, 3, 4};
        assertEquals(10, service.SendToService(message(6, data, 4)));

        JniUtil.serviceStatus = 1;
        // Each of these ids returns 0 and yields a confirmation. With msgLen 3 and 4 bytes sent,
        // the confirmation carries length 3 and only bytes {1, 2, 3}.
        for (int msgId : new int[] {6, 60, 201, 303}) {
            assertEquals(0, service.SendToService(message(msgId, data, 3)));
            Message cnfMsg = cnf.await(msgId);
            assertEquals(3, cnfMsg.getMsgLen());
            assertArrayEquals(new byte[] {1, 2, 3}, cnfMsg.getMsgData());
        }
        // A null message, a msgLen above the payload size or a negative msgLen each give 1; id 99
        // gives 7, and id 201 with length 0 gives 8.
        assertEquals(1, service.SendToService(null));
        assertEquals(1, service.SendToService(message(6, data, 5)));
        assertEquals(1, service.SendToService(message(6, data, -1)));
        assertEquals(7, service.SendToService(message(99, data, 4)));
        assertEquals(8, service.SendToService(message(201, data, 0)));
    }

    @Test
    public void deliversIndicationsWhileCapturingAndKeepsStatusRepliesOut() throws Exception {
        JniUtil.serviceStatus = 1;
        assertEquals(0, service.StartModemlogCat());
        assertEquals(0, service.SendToService(message(6, new byte[] {5, 6, 7}, 3)));
        Message indMsg;
        do {
            // await drops other ids, and the loop also passes over 0x0137 messages whose length is
            // not 3.
            indMsg = ind.await(0x0137); // capture start's own query comes first
        } while (indMsg.getMsgLen() != 3);
        assertArrayEquals(new byte[] {5, 6, 7}, indMsg.getMsgData());

        // These calls inject confirmations as if from the native side; int2Byte turns the values 0
        // and 7 into 4 little-endian bytes each.
        JniUtil.callProcessCnfMethod((short) 32513, MsgProcess.int2Byte(0), 4);
        JniUtil.callProcessCnfMethod((short) 106, MsgProcess.int2Byte(7), 4);
        JniUtil.callProcessCnfMethod((short) 5, new byte[0], 0);
        assertEquals(0, JniUtil.serviceStatus);
        assertEquals(7, JniUtil.modemlogStatus);
        // Id 5 serves as a marker: any earlier confirmation would arrive before it, so none of
        // them may carry either status id.
        for (Message msg = cnf.received.poll(5, TimeUnit.SECONDS); msg.getMsgId() != 5;
                msg = cnf.received.poll(5, TimeUnit.SECONDS)) {
            assertTrue(msg.getMsgId() != 32513 && msg.getMsgId() != 106);
        }
    }

    @Test
    public void confirmationQueueHoldsWhilePausedAndDropsPastItsCap() throws Exception {
        // One delivery makes sure the worker singleton is running and idle before it is paused.
        JniUtil.callProcessCnfMethod((short) 5, new byte[0], 0);
        cnf.await(5);
        Thread.sleep(100); // the worker removes a message just after delivering it
        CnfProcessThread worker = CnfProcessThread.getInstance();
        worker.setPause();
        // The worker is paused while 10000 messages of id 1 fill the queue, and a 10001st message
        // with id 2 is added after them.
        for (int i = 0; i < 10000; i++) {
            worker.addNewMsg(message(1, new byte[0], 0));
        }
        worker.addNewMsg(message(2, new byte[0], 0));
        worker.resumeThread();
        for (int i = 0; i < 10000; i++) {
            cnf.await(1);
        }
        // Id 3 arriving next, with no id 2 before it, shows the message past the cap was dropped.
        worker.addNewMsg(message(3, new byte[0], 0));
        assertEquals(3, cnf.received.poll(5, TimeUnit.SECONDS).getMsgId());
    }

    @Test
    public void destroyUninitsTerminatesDaemonAndExits() {
        // checkPermission allows everything, so only exit is intercepted. checkExit records the
        // status and throws, which stops the JVM from exiting.
        class NoExit extends SecurityManager {
            Integer status;

            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status = code;
                throw new SecurityException("exit " + code);
            }
        }
        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            // Destroying the service calls exit, which surfaces here as the expected
            // SecurityException.
            controller.destroy();
        } catch (SecurityException expected) {
        } finally {
            // The security manager is JVM-wide, so it is removed even when destroy fails in
            // another way.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), noExit.status);
        assertEquals(HiAgentProp.modemlogServicePhu, SystemProperties.get("ctl.terminate"));
    }

    @Test
    public void messageCrossesClientInterfaceIntact() throws RemoteException {
        // Wrapping cnf in remote runs IClientInterface's own Stub and Proxy with Message
        // parceling. A plain poll is enough because the forwarded call has finished by the time it
        // returns.
        IClientInterface client = IClientInterface.Stub.asInterface(remote(cnf));
        assertEquals(5, client.SendToClient(message(206, new byte[] {9, 8, 7}, 2)));
        Message got = cnf.received.poll();
        assertNotNull(got);
        // A msgLen of 2 with 3 payload bytes crosses unchanged, so this path does not check the
        // two against each other.
        assertEquals(206, got.getMsgId());
        assertEquals(2, got.getMsgLen());
        assertArrayEquals(new byte[] {9, 8, 7}, got.getMsgData());
    }

    @Test
    public void readsImeiOfSlotZero() {
        Context context = controller.get().getApplicationContext();
        // Slot 0 reads as an empty string until the shadow TelephonyManager is given an IMEI.
        assertEquals("", SystemUtils.getImei0(context));
        shadowOf(context.getSystemService(TelephonyManager.class)).setImei(0, "861234567890123");
        assertEquals("861234567890123", SystemUtils.getImei0(context));
    }

    @Test
    public void roundsDoublesUnderACommaLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, yet formatDouble still returns the
        // rounded double: 1.23456789 becomes 1.234568 by default, and 2.71828 becomes 2.718 with 3
        // places.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(1.234568, SystemUtils.formatDouble(1.23456789), 0);
            assertEquals(2.718, SystemUtils.formatDouble(2.71828, 3), 0);
        } finally {
            // The default locale is JVM-wide, so it is restored for later tests.
            Locale.setDefault(locale);
        }
    }
}
