package com.zalrelor.android.dao.photo;

/**
 * Entity of one row of the task tables ("taskinfos", "audio_taskinfos") that TaskInfoDao reads and writes.
 */
public class TaskInfos {

	private String local_abs_path;
	private String server_abs_path;
	private String thumbnail_url;
	private String orignal_url;
	private String task_name;
	private String down_time;
	private String task_result;
	private String data_type;
	private String total_size;
	private Integer load_size;

	public TaskInfos() {
	}

	public TaskInfos(String local_abs_path, String server_abs_path, String thumbnail_url, String orignal_url,
			String task_name, String down_time, String task_result, String data_type, String total_size,
			Integer load_size) {
		this.local_abs_path = local_abs_path;
		this.server_abs_path = server_abs_path;
		this.thumbnail_url = thumbnail_url;
		this.orignal_url = orignal_url;
		this.task_name = task_name;
		this.down_time = down_time;
		this.task_result = task_result;
		this.data_type = data_type;
		this.total_size = total_size;
		this.load_size = load_size;
	}

	public String getLocal_abs_path() { return local_abs_path; }
	public void setLocal_abs_path(String local_abs_path) { this.local_abs_path = local_abs_path; }
	public String getServer_abs_path() { return server_abs_path; }
	public void setServer_abs_path(String server_abs_path) { this.server_abs_path = server_abs_path; }
	public String getThumbnail_url() { return thumbnail_url; }
	public void setThumbnail_url(String thumbnail_url) { this.thumbnail_url = thumbnail_url; }
	public String getOrignal_url() { return orignal_url; }
	public void setOrignal_url(String orignal_url) { this.orignal_url = orignal_url; }
	public String getTask_name() { return task_name; }
	public void setTask_name(String task_name) { this.task_name = task_name; }
	public String getDown_time() { return down_time; }
	public void setDown_time(String down_time) { this.down_time = down_time; }
	public String getTask_result() { return task_result; }
	public void setTask_result(String task_result) { this.task_result = task_result; }
	public String getData_type() { return data_type; }
	public void setData_type(String data_type) { this.data_type = data_type; }
	public String getTotal_size() { return total_size; }
	public void setTotal_size(String total_size) { this.total_size = total_size; }
	public Integer getLoad_size() { return load_size; }
	public void setLoad_size(Integer load_size) { this.load_size = load_size; }
}
