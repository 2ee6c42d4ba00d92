/*
 * Reports task start and outcome. begin sends a _DESelf_TaskBegin event and opens a timed
 * _DESelf_TaskEnd event keyed by the normalized taskId. complete and fail close that timed event
 * through EventTracker.onEventEnd with the same name and label, so a task has to be begun under
 * the same id for the keys to match. result is 1 for completion and 0 for failure, and failure
 * adds a reason.
 */
package com.dataeye;

import android.text.TextUtils;

import com.dataeye.core.AccountInfo;
import com.dataeye.core.ApiCallTracker;
import com.dataeye.core.CommonUtils;
import com.dataeye.core.DCLog;
import com.dataeye.core.SdkConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务相关事件
 */
public class TaskEvents {

	
	private static final String TASK_ID = "taskId";
	private static final String TASK_TYPE = "taskType";
	private static final String RESULT = "result";
	private static final String REASON = "reason";
	private static final String LEVEL = "level";
	

	/**
	 * 依据int型类型编码开始一个任务
	 * @param taskId
	 * @param type
	 */
	public static void beginByCode(String taskId, int type) {
		// Unknown codes fall back to DC_Other through TaskType.fromCode; for example, 9 is sent as
		// 6.
		begin(taskId, TaskType.fromCode(type));
	}

	/**
	 * 枚举型
	 * @param taskId
	 * @param type
	 */
	public static void begin(String taskId, TaskType type) {
		// The guard tests AccountInfo.getInstance() rather than SdkConfig.initialized.
		if (AccountInfo.getInstance() == null) {
			DCLog.warn("Invoke DCTask.begin() fail , DataEye SDK need init first!");
			return;
		} 
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(taskId)) {
			taskId = "-";
		} else {
			taskId = CommonUtils.normalize(taskId);
		}
		// The normalized id, or "-" when empty, serves as both the parameter and the timing label.
		// complete and fail normalize it the same way to reach the same key.
		params.put(TASK_ID, taskId);
		// type must be non-null, because getCode() is called on it directly.
		params.put(TASK_TYPE, type.getCode() + "");
		if (AccountInfo.getInstance() != null) {
			if (AccountInfo.getInstance().level != 0) {
				params.put(LEVEL, AccountInfo.getInstance().level + "");
			}
		}
		// The same params map object is given to both the begin event and the timed record.
		EventTracker.onEvent("_DESelf_TaskBegin", params);
		// 开始 _DESelf_TaskEnd 的计时，由 complete 或 fail 结束
		EventTracker.onEventBegin("_DESelf_TaskEnd", params, taskId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCTask_begin");
		}
	}
	
	
	public static void complete(String taskId) {
		if (AccountInfo.getInstance() == null) {
			DCLog.warn("Invoke DCTask.complete() fail , DataEye SDK need init first!");
			return;
		} 
		if (TextUtils.isEmpty(taskId)) {
			taskId = "-";
		} else {
			taskId = CommonUtils.normalize(taskId);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(TASK_ID, taskId);
		params.put(RESULT, "1");
		if (AccountInfo.getInstance() != null) {
			if (AccountInfo.getInstance().level != 0) {
				params.put(LEVEL, AccountInfo.getInstance().level + "");
			}
		}
		// taskId is the label here, matching the key that begin built.
		EventTracker.onEventEnd("_DESelf_TaskEnd", params, taskId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCTask_complete");
		}
	}
	
	/**
	 * 任务失败
	 * 
	 * @param taskId
	 * @param reason
	 */
	public static void fail(String taskId, String reason) {
		if (AccountInfo.getInstance() == null) {
			DCLog.warn("Invoke DCTask.fail() fail , DataEye SDK need init first!");
			return;
		} 
		if (TextUtils.isEmpty(taskId)) {
			taskId = "-";
		} else {
			taskId = CommonUtils.normalize(taskId);
		}
		
		if (TextUtils.isEmpty(reason)) {
			reason = "-";
		} else {
			reason = CommonUtils.normalize(reason);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(TASK_ID, taskId);
		// 0 marks failure, where complete sends 1.
		params.put(RESULT, "0");
		params.put(REASON, reason);
		if (AccountInfo.getInstance() != null) {
			if (AccountInfo.getInstance().level != 0) {
				params.put(LEVEL, AccountInfo.getInstance().level + "");
			}
		}
		EventTracker.onEventEnd("_DESelf_TaskEnd", params, taskId);
		if (SdkConfig.initialized) {
			ApiCallTracker.track("DCTask_fail");
		}
	}


}
