package com.zalrelor.android.sync.rcc.thirdparty;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 消息收集器
 */
public class MessageCollector {

	/**
	 * 最大缓存
	 */
	private static final int MAX_MESSAGES = 65536;
	
	/**
	 * 消息队列
	 */
	private LinkedBlockingQueue<LocationMessage> msgQueue = new LinkedBlockingQueue <LocationMessage> (MAX_MESSAGES);
	
	/**
	 * Returns the next item in the queue if available. Or null if not available.
     * @return
     */
    public LocationMessage pollMessage() {
        return msgQueue.poll();
    }
	
    /** Returns the next item in the queue, blocking until it becomes available. */
    public LocationMessage nextResult() {
      while(true) {
        try {
          // Interrupts are swallowed, so this returns only when a message arrives.
          return msgQueue.take();
        } catch (InterruptedException e) {
          // keep waiting
        }
      }
    }
    
    /** Returns the next item in the queue if it is available within the provided timeout,
     * or null otherwise.
     * @param timeoutMs timeout value in Milliseconds
     */
	public LocationMessage nextResult(long timeoutMs) {
      long nowMs = System.currentTimeMillis();
      long stopTimeMs = (nowMs + timeoutMs);

      while(true) {
        LocationMessage result;
        try {
          // After an interrupt before the deadline, the poll resumes with only the time left until
          // the deadline, so the total wait stays within timeoutMs.
          result = msgQueue.poll(stopTimeMs - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
          // interrupted before the deadline: wait again
          if (System.currentTimeMillis() < stopTimeMs) {
            continue;
          }
          result = null;
        }
        return result;
      }
    }
    
    /**
     * Enque posted results
     * @param message the result
     */
    protected synchronized void processMessage( LocationMessage message ) {
        if (message != null) {
          // When the queue holds 65536 messages, the oldest are removed until the new one fits.
          while (!msgQueue.offer( message )) {
            // Have to dispose one of them :-(
            msgQueue.poll();
          }
        }
    }
}
