/*
 * Process-wide counters of inbound, outbound and heartbeat bytes plus the time counting began; add
 * methods accumulate, getters read, and clear() zeroes all three and restarts the clock.
 */
package org.jivesoftware.smack;

/**
 * 各类流量累加计
 */
public final class Netstat {

	/** 接收流量 */
	private static long inboundBytes = 0;
	
	/** 发送流量 */
	private static long outboundBytes = 0;
	
	/** 心跳流量 */
	private static long heartbeatBytes = 0;
	
	/** 开始时间 */
	private static long startTime = System.currentTimeMillis();
	
	/**
	 * 清除数据
	 */
	public static void clear() {
		inboundBytes = 0;
		outboundBytes = 0;
		heartbeatBytes = 0;
		// Counters and start time are reset together, so 6000 inbound bytes after 3000 ms since
		// getStarttime() means 2 bytes per ms.
		startTime = System.currentTimeMillis();
	}
	
	public static void addInBytes(long bytes) {
		inboundBytes += bytes;
	}
	
	public static void addOutBytes(long bytes) {
		outboundBytes += bytes;
	}
	
	public static void addHeartbeatBytes(long bytes) {
		heartbeatBytes += bytes;
	}
	
	public static long getInBytes() {
		return inboundBytes;
	}
	
	public static long getOutBytes() {
		return outboundBytes;
	}
	
	public static long getHeartbeatBytes() {
		return heartbeatBytes;
	}
	
	public static long getStarttime() {
		return startTime;
	}
}
