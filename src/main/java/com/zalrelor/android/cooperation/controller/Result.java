/*
 * Defines the callback type that ProxyListener stores and notifies. Result is an abstract base
 * whose methods all have empty bodies. A listener subclasses it, overrides only the events it
 * cares about, and ignores the rest by inheriting the no-op defaults. Of these methods,
 * ProxyListener calls only userDateChangedCallback. Adding a method here does not break any
 * existing subclass, because the new method comes with an empty default.
 */
package com.zalrelor.android.cooperation.controller;

import android.net.Uri;

import com.selrelia.android.usermgr.client.bean.IDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is abstract but declares no abstract methods, so it cannot be created with new
 * Result() directly. An empty anonymous subclass such as new Result() {} is still a valid
 * listener, and it can override any subset of the methods before it is passed to
 * ProxyListener.addResultCallback.
 */
public abstract class Result {
	
	public void uploadCallback(int result,String localid,int index,String fileName){}
	
	public void finishLaunchActivityCallback(){}
	
	public void loadGroupShareListCountCallback(String svrGroupId, int showCount, int newCount){}
	
	public void getAtRelativeCountCallback(String svrGroupId, int newAtCount){}
	
	public void syncFriendListCallback(){}
	
	public void getFriendComplete(int progress){}
	
	public void hasAlreadyFriendCallback(List<String> svrUserIdList){}
	
	public void hasJoinGroupCallback(String svrGroupId){}
	
	public void syncGroupListCallback(){}
	
	public void syncGroupMembersListCallback(String svrGroupId){}
	
	public void syncGroupInfoCallback(String svrGroupId){}
	
	public void syncGroupIsDeletedCallback(String svrGroupId){}
	
	public void syncGroupNewPushShareCallback(int newCount, String svrShareId){}
	
	public void syncShareNewPushReplyCallback(int newCount, String svrShareId, String cmd){}
	
	public void syncShareIsDeletedCallback(int pushReplyCount, String svrShareId){}
	
	public void syncChatIsDeletedCallback(List<String> svrChatIdList){}
	
	public void syncAllChatIsDeletedCallback(String userId){}
	
	public void syncReplyIsDeletedCallback(String svrGroupId, String svrShareId, List<String> svrChatIdList){}
	
	public void syncNewFriendMessageCallback(){}
	
	public void syncNewGroupMessageCallback(){}
	
	public void syncGoodMessageCallback(boolean isGood, String svrShareId){}
	
	public void syncGroupIconCallback(String svrGroupId){}
	
	public void refreshSyncStatus(int mode){}
	
	public void refreshTableStatus(int status, int dataCount){}
	
	public void syncMeInfoCallback(int userId, String tag, String filePath, String name){}
	
	public void autoCompleteValidateCode(int userId, String tag){}
	
	public void syncBindInfoCallback(String tag){}
	
	/**
	 * The parameter is the concrete ArrayList type rather than List. Callers must therefore pass
	 * an ArrayList, and an override has to keep that exact signature to replace this default
	 * instead of overloading it.
	 */
	public void syncDeviceListCallback(ArrayList<IDeviceInfo> dl){}
	
	public void finishActivity(String cmd){}
	
	public void hasBurnedChat(List<String> svrIds){}
	
	public void tabChange(int index){}
	
	public void setSelectionFirstCallback(int tag){}
	
	public void downloadOrignPhotoProgress(String svrGroupId, String svrShareId, int status, int pos){}
	
	public void cancelFavoriteToDismiss(String cmd){}
	
	public void finishFriendListActivity(String str){};
	
	public void syncCoolTVPic(Uri uri){};
	
	public void setNewCommnentVisibleCallback(String cmd, boolean isUpper){}
	
	public void setNewCommentReviewToGroupCallback(String svrGroupId, boolean isAddNewComment){}
	
	public void setNewAtCallback(String svrGroupId,boolean isVisible){}
	
	public void setNewShareProgress(String svrGroupId,boolean isAddShare){}
	
	public void syncGroupListSpnitCallback(String svrGroupId,String mType){}
	
	public void refreshGoodsAndCommentStatusCallback(String cmd,boolean isRefreshGoods,int number,String svrGroupId){}
	
	public void refreshHomeTabFriendMessageCountCallback(){}
	
	public void syncNewChatListMessageCallback(){}
	
	public void reportUserCallback(String cmd,boolean result){}
	
	public void deleteRelationCallback(int type){}

	public void setAssunceTipVisibleCallback(String cmd,int count){}
	
	public void deleteCompanyIdCallback(){}
	
	/**
	 * ProxyListener.userDateChangedProgress calls this on every non-null registered listener. The
	 * call goes to a copy of the list, so a listener that removes itself here still gets this
	 * call, and one added here waits for the next round.
	 */
	public void userDateChangedCallback(){}
	
	public void syncGroupItemRefreshCallback(String svrGroupId,int picNumber,int atNumber,int replyCount,int essenceCount,int topCount){}
	
	public void refreshTabMessageCountCallback(int number,int chatCount,int shareCount){}
	
	public void resumeForTaskCallback(int taskStatus){};
}
