/*
 * Buffers Message objects on a dedicated thread and forwards each one to the client at index 0 of
 * HiAgentService.mIndCallback, in the order they were added. The enqueue methods append under this
 * object's lock and call notify. The run loop sends, then removes the front element; when the
 * queue is empty or paused it waits. Pausing, resuming and closing all go through the same
 * monitor. The single instance starts itself inside getInstance.
 */
package com.huawei.HiAgent.threads;

import com.huawei.HiAgent.HiAgentService;
import com.huawei.HiAgent.IClientInterface;
import com.huawei.HiAgent.Message;
import com.huawei.HiAgent.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IndProcessThread extends Thread {
	private static IndProcessThread single = null;
    private IndProcessThread() {
    }

    private boolean isClose = false;
    private boolean isPause = false;
    /**
     * Capacity limit. Once reached, incoming messages are not stored; ignoredCnt only counts them.
     */
    private int maxMsgCnt = 10000;
    private int ignoredCnt = 0;
    
	private final List<Message> aidlMsgs = Collections.synchronizedList(new ArrayList<Message>());
	
	public synchronized static IndProcessThread getInstance() {
		if (single == null) {
			single = new IndProcessThread();
			single.start();
		}
		return single;
	}
	
    public synchronized void addNewMsg(Message msg) {
    	// On overflow the single message is discarded. A warning appears once per 100 discards.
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
    	// The whole list is accepted or rejected, and the size is checked only before addAll, so
    	// the queue can end above the cap. The warning needs the total to hit a multiple of 100
    	// exactly: 190 plus 10 warns, 190 plus 15 does not.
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
            	// Testing inside synchronized(this) matches the lock used by the enqueue and
            	// resume methods, so their notify cannot be lost before wait() begins.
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
    		// The interrupt ends a pending wait() with an exception that setThreadWait absorbs;
    		// the loop then stops on isClose.
    		notify();
			setClose();			
			this.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SendIndMsgToCline(Message msg) {
        // Every beginBroadcast must be matched by finishBroadcast, so the finish at the end runs
        // in both branches.
        if (HiAgentService.mIndCallback.beginBroadcast() > 0) {
            IClientInterface cb1 = HiAgentService.mIndCallback.getBroadcastItem(0);
            if (cb1 != null){
                try{
                    cb1.SendToClient(msg);
                }catch(Exception e){
                    e.printStackTrace();
                    LogUtil.e("SendIndMsgToCline, SendToClient failed");
                }
            }
        }else{
            LogUtil.e("SendIndMsgToCline, invalid callbacks");
        }
        HiAgentService.mIndCallback.finishBroadcast();
    }
	
    public void run() {
        while (!isClose && !isInterrupted()) {
        	// Sending before removal keeps the message counted while it is in flight. A failed
        	// send still removes it, so nothing is retried.
        	if (aidlMsgs.size() > 0 && !isPause) {
                SendIndMsgToCline(aidlMsgs.get(0));
                synchronized(aidlMsgs) {
                	aidlMsgs.remove(0);
                }
        	} else {
                setThreadWait();
        	}
        }
    }
}
