package com.gallavio.sync.source.pim.sms;

/**
 * 短彩信扩展表（itemInfo）中的一条记录
 */
public class SmsItemInfo {

	// 存卡类型
	public int cardType = 0;
	// 网络类型
	public int netWorkType = 0;
	// 标题
	public String snippet = "";
	//标题的字符来源
	public int snippetCs = 0;
	//是否是私密的
	public int privateMode = 0;
	//导入状态
	public int importFlag = 0;
	//是否上锁
	public int lockFlag = 0;
	//短彩信类型
	public int messageType = 0;
	//短彩信大小
	public int mSize = 0;
	//运营id
	public int operId = 0;
	//set card type
	public void setCardType(int cardType){
		// Every field starts at 0, or an empty snippet, so a record that was never set reads as
		// card type 0 with privateMode 0. The setters store values as given, with no range check.
		this.cardType = cardType;
	}
	//get the card type
	public int getCardType(){
		return this.cardType;
	}
	//set network type
	public void setNetworkType(int networkType){
		// The accessors say Network while the field is netWorkType. Both refer to the same value.
		this.netWorkType = networkType;
	}
	//get network type
	public int getNetworkType(){
		return netWorkType;
	}
	//set snippet
	public void setSnippet(String snippet){
		this.snippet = snippet;
	}
	//get snippet
	public String getSnippet(){
		return snippet;
	}
	//set snippet cs
	public void setSnippetCs(int snippetCs){
		this.snippetCs = snippetCs;
	}
	//get snippet cs
	public int getSnippetCs(){
		return snippetCs;
	}
	//set privateMode
	public void setPrivateMode(int privateMode){
		this.privateMode = privateMode;
	}
	//get privateMode
	public int getPrivateMode(){
		return privateMode;
	}
	//set importFlag
	public void setImportFlag(int importFlag){
		this.importFlag = importFlag;
	}
	//get importFlag
	public int getImportFlag(){
		return importFlag;
	}
	//set lockFlag
	public void setLockFlag(int lockFlag){
		this.lockFlag = lockFlag;
	}
	//get lockFlag
	public int getLockFlag(){
		return lockFlag;
	}
	
	//set message type
	public void setMessageType(int type){
		this.messageType = type;
	}
	//get message type
	public int getMessageType(){
		return messageType;
	}
	//set MSG size
	public void setSize(int size){
		this.mSize = size;
	}
	//get MSG size
	public int getSize(){
		return mSize;
	}
	//set operator id
	public void setOperId(int id){
		this.operId = id;
	}
	//get operator id
	public int getOperId(){
		return operId;
	}
}
