/*
 * Task categories carrying the numeric codes sent as taskType. fromCode maps 1 to 6 back to their
 * constants and sends any other value to DC_Other.
 */
package com.dataeye;

/**
 * 任务类型枚举
 *
 */
public enum TaskType {
	
	/**
	 * 新手
	 */
	DC_GuideLine(1, "新手任务"),
	/**
	 * 主线
	 */
	DC_MainLine(2, "主线任务"),
	/**
	 * 支线
	 */
	DC_BranchLine(3, "支线任务"),
	/**
	 * 日常
	 */
	DC_Daily(4, "日常任务"),
	/**
	 * 活动
	 */
	DC_Activity(5, "活动任务"),
	/**
	 * 其他
	 */
	DC_Other(6, "其他任务");
	
	public static TaskType fromCode(int code) {
		switch (code) {
		case 1:
			return DC_GuideLine;
		case 2:
			return DC_MainLine;
		case 3:
			return DC_BranchLine;
		case 4:
			return DC_Daily;
		case 5:
			return DC_Activity;
		case 6:
			return DC_Other;
		default:
			return DC_Other;
		}
	}
	
	/**
	 * desc is accepted but not stored; only code is kept.
	 */
	private TaskType(int code, String desc) {
		this.code = code;
	}
	
	int code;
	
	public int getCode() {
		return this.code;
	}

}
