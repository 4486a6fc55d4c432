/*
 * Queues Message objects and hands them, oldest first, to the client registered at index 0 of
 * HiAgentService.mCnfCallback, using its own background thread. Producers call addNewMsg or
 * addNewMsgs, which append under this object's monitor and then notify. run sends the head of the
 * queue, removes it, and otherwise parks in setThreadWait. setPause and resumeThread gate
 * delivery, and closeThread ends the loop. getInstance creates and starts the singleton on first
 * use, so callers never start the thread themselves.
 */
package com.huawei.HiAgent.threads;

import com.huawei.HiAgent.HiAgentService;
import com.huawei.HiAgent.IClientInterface;
import com.huawei.HiAgent.Message;
import com.huawei.HiAgent.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CnfProcessThread extends Thread {
    private static CnfProcessThread single = null;
    private CnfProcessThread() {
    }

    private boolean isClose = false;
    private boolean isPause = false;
    /**
     * Above this many pending messages, new arrivals are dropped and counted in ignoredCnt.
     */
    private int maxMsgCnt = 10000;
    private int ignoredCnt = 0;
	private final List<Message> aidlMsgs = Collections.synchronizedList(new ArrayList<Message>());
	
	public synchronized static CnfProcessThread getInstance() {
		if (single == null) {
			single = new CnfProcessThread();
			single.start();
		}
		return single;
	}

    public synchronized void addNewMsg(Message msg) {
    	// A full queue drops the message, and only every hundredth drop is logged (the 100th, the
    	// 200th, and so on).
    	if (aidlMsgs.size() >= maxMsgCnt) {
    		ignoredCnt ++;
    		if (ignoredCnt % 100 == 0) {
    			LogUtil.w("addNewMsg failed, ignoredCnt: " + ignoredCnt);
    		}
    		return;
    	}
    	aidlMsgs.add(msg);
    	notify();
    }

    public synchronized void addNewMsgs(List<Message> msgs) {
    	// A batch is added or dropped whole, and the cap is checked only before adding, so 9999
    	// queued plus 50 gives 10049. The warning fires only when the running total lands exactly
    	// on a multiple of 100: 95 plus 5 logs, but 95 plus 10 does not.
    	if (aidlMsgs.size() >= maxMsgCnt) {
    		ignoredCnt += msgs.size();
    		if (ignoredCnt % 100 == 0) {
    			LogUtil.w("addNewMsg failed, ignoredCnt: " + ignoredCnt);
    		}
    		return;
    	}
    	
    	aidlMsgs.addAll(msgs);
    	notify();
    }
    
    public synchronized void setPause() {
    	isPause = true;
    }

    public boolean isClose() {
    	return isClose;
    }
    
    private void setClose() {
    	isClose = true;
    }

    private void setThreadWait() {
        try {
            synchronized(this){
            	// The check runs under the same monitor the notifiers hold, so a notify cannot
            	// fall between the test and wait(). One wakeup returns to run, which checks again.
            	if (aidlMsgs.isEmpty() || isPause) {
            		wait();
            	}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void resumeThread() {
    	isPause = false;
    	notify();
    }

    public synchronized void closeThread() {
        try {
        	// interrupt() makes a blocked wait() throw InterruptedException, which setThreadWait
        	// catches. run then sees isClose and exits.
        	notify();
			setClose();			
			this.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SendCnfMsgToCline(Message msg) {

        // RemoteCallbackList needs finishBroadcast after every beginBroadcast, so it is called
        // even when the count is zero.
        if (HiAgentService.mCnfCallback.beginBroadcast() > 0) {
            IClientInterface cb1 = HiAgentService.mCnfCallback.getBroadcastItem(0);
            if (cb1 != null){
                try{
                    cb1.SendToClient(msg);
                }catch(Exception e){
                    e.printStackTrace();
                    LogUtil.e("SendCnfMsgToCline, SendToClient failed");
                }
            }
        }else{
            LogUtil.e("SendCnfMsgToCline, invalid callbacks");
        }
        HiAgentService.mCnfCallback.finishBroadcast();
    }
	
    public void run() {
        while (!isClose && !isInterrupted()) {
        	// The head stays queued while it is being sent and is removed only afterwards. As a
        	// result, the size counts the message in flight, and a failed send still discards it.
        	if (aidlMsgs.size() > 0 && !isPause) {
                SendCnfMsgToCline(aidlMsgs.get(0));
                synchronized(aidlMsgs) {
                	aidlMsgs.remove(0);
                }
        	} else {
                setThreadWait();
        	}
        }
    }
}
