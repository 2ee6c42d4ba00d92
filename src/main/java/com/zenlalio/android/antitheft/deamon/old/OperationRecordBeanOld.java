/*
 * Plain mutable holder for one operation record, filled field by field by
 * RccParserOld.parserOperationRecordResponse.
 */
package com.zenlalio.android.antitheft.deamon.old;

public class OperationRecordBeanOld {
	public long cmdId = 0;
	public long dataId = 0;
	public int cmdType = 0;
	public String content = "";
	public String execDate = "";
	public int readStatus = -1;
	public int result = 0;
	public OperationRecordBeanOld() {
		super();
	}
	
}
