/*
 * Exposes cloud-drive operations on top of BaiduPCSClientBase. Most calls build a new helper
 * object (downloader, file-link, meta or token-login), copy the inherited mbAccessToken into it,
 * delegate the work and hand back the helper's response unchanged. The MP4 downloads instead pass
 * a fixed quality string to downloadFileAsSpecificCodecType. Each constructor fills the
 * BaiduSDKIdentityManager singleton's identity map, so identity state is shared process-wide. So
 * are the retry limit, held statically in BaiduPCSActionBase, and the BaiduPCSFileClient
 * singleton, which initializeAndGetBaiduPCSFileClient creates and destroyBaiduPCSFileClient tears
 * down.
 */
package com.baidu.pcs;

import android.content.Context;

import com.baidu.pcs.BaiduPCSActionInfo.PCSFileLinkResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSMetaResponse;
import com.baidu.pcs.BaiduPCSActionInfo.PCSSimplefiedResponse;
import com.baidu.pcs.common.BaiduSDKIdentityManager;

import java.util.ArrayList;
import java.util.List;

class BaiduPCSClientBaseForEnterprise extends BaiduPCSClientBase {

    /**
     * Log tag used by the error messages in initializeAndGetBaiduPCSFileClient and
     * setMaxRequestRetriesNumber.
     */
    private static final String TAG = "BaiduPCSClient";
    
    /**
     * 网盘支持下载的2个流媒体文件清晰度。
     */
    public final static String Type_Media_MP4_360P = "MP4_360P";
    /**
     * These two strings are the codec-type values that the MP4 download methods pass on.
     */
    public final static String Type_Media_MP4_480P = "MP4_480P";

    /**
     * With no Context available, identity setup is called with null.
     */
    public BaiduPCSClientBaseForEnterprise() {
        super();
        setEquipmentInfo(null);
    }
    
    /**
     * Only the token is stored here; the identity map is still filled, with a null context.
     */
    public BaiduPCSClientBaseForEnterprise(String accessToken) {
        super(accessToken);
        setEquipmentInfo(null);
    }

    /**
     * 构造方法
     * @param context
     * @param accessToken
     */
    public BaiduPCSClientBaseForEnterprise(Context context, String accessToken) {
        super(context, accessToken);
        // The manager gets the context first, and then setEquipmentInfo builds the identity map
        // from the same context.
        BaiduSDKIdentityManager.getInstance().setContext(context);
        setEquipmentInfo(context);
    }

    /**
     * Single entry point for filling the shared identity map, used by the constructors and by
     * file-client initialization.
     */
    private void setEquipmentInfo(Context context) {
        BaiduSDKIdentityManager.getInstance().setIdentityMap(context);
    }


    /**
     * 下载网盘某个路径下的文件。
     * @param path 网盘文件路径
     * @param localFolderPath 下载文件保存在本地的文件夹路径
     * 
     * @deprecated 不建议使用.
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFile(String path, String localFolderPath){
    	// Same as the listener overload, but with no progress callbacks.
    	return batchDownloadFile(path, localFolderPath, null);
    }
    
    /**
     * 下载网盘某个路径下的文件。
     * @param path 网盘文件路径
     * @param localFolderPath 下载文件保存在本地的文件夹路径
     * @param listener 下载过程的状态监听
     * 
     * @deprecated 不建议使用.
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFile(String path, String localFolderPath,
    		                                       BaiduPCSStatusListener listener){
        // The single path is wrapped in a one-element list so that it takes the same batch route
        // as batchDownloadFiles.
        List<String> sourcePaths = new ArrayList<String>();
        sourcePaths.add(path);
        return batchDownloadFiles(sourcePaths, localFolderPath, listener);
    }   

    
    /**
     * 批量下载网盘多个文件。
     * @param paths 网盘要下载的文件路径列表
     * @param localFolderPath 下载文件保存在本地的文件夹路径
     * 
     * @deprecated 不建议使用.
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFiles(List<String> paths,
            String localFolderPath) {
        return batchDownloadFiles(paths, localFolderPath, null);
    }
    
    /**
     * 批量下载网盘多个文件。
     * @param paths 网盘要下载的文件路径列表
     * @param localFolderPath 下载文件保存在本地的文件夹路径
     * @param listener 下载过程的状态监听
     * 
     * @deprecated 不建议使用.
     */
    @Deprecated
    public PCSSimplefiedResponse batchDownloadFiles(List<String> paths,
            String localFolderPath, BaiduPCSStatusListener listener) {
        // A fresh downloader is made per call, and the token is read at call time, so a token
        // changed later only affects later calls.
        BaiduPCSDownloader batchdownloader = new BaiduPCSDownloader();
        batchdownloader.setAccessToken(this.mbAccessToken);
        return batchdownloader.batchDownloadFiles(paths, localFolderPath, listener);
    }

    /**
     * @param sourcePath 目标文件路径
     * @return PCSFileLinkResponse
     */
    public PCSFileLinkResponse createFileLink(String sourcePath) {
        // Same per-call pattern as the other link methods: new BaiduPCSFileLink, current token,
        // one delegated request.
        BaiduPCSFileLink fileLinkUtil = new BaiduPCSFileLink();
        fileLinkUtil.setAccessToken(this.mbAccessToken);
        PCSFileLinkResponse returnVal = fileLinkUtil.createFileLink(sourcePath);
        return returnVal;
    }
    
    /**
     * 创建普通web引用链接。
     * @param sourcePath 目标文件路径
     * @return PCSFileLinkResponse
     */
    public PCSFileLinkResponse createWebFileLink(String sourcePath) {
        BaiduPCSFileLink fileLinkUtil = new BaiduPCSFileLink();
        fileLinkUtil.setAccessToken(this.mbAccessToken);
        // Delegates to createwebFileLink, spelled with a lower-case w on the helper.
        PCSFileLinkResponse returnVal = fileLinkUtil.createwebFileLink(sourcePath);
        return returnVal;
    }
    
    /**
     * Overload for several paths at once; the parameter type is ArrayList, so a plain List must be
     * copied into one first.
     */
    public PCSFileLinkResponse createWebFileLink(ArrayList<String> sourcePaths){
        BaiduPCSFileLink fileLinkUtil = new BaiduPCSFileLink();
        fileLinkUtil.setAccessToken(this.mbAccessToken);
        PCSFileLinkResponse returnVal = fileLinkUtil.createwebFileLink(sourcePaths);
        return returnVal;
    }
    
    /**
     * 删除应用下已存在的引用创建请求，并不会删除源文件。
     * @param filePath 所要删除的引用创建请求
     * @return PCSSimplefiedResponse
     */
    public PCSSimplefiedResponse deleteFileLink(String filePath) {
        BaiduPCSFileLink fileLinkUtil = new BaiduPCSFileLink();
        fileLinkUtil.setAccessToken(this.mbAccessToken);
        PCSSimplefiedResponse returnVal = fileLinkUtil.deleteFileLink(filePath);
        return returnVal;
    }
    
    /**
     * 销毁BaiduPCSFileClient对象.
     * 在实例化BaiduPCSFileClient之后，根据业务场景，及时调用销毁.
     */
    public void destroyBaiduPCSFileClient(){
    	// The null check lets this be called when no file client was ever obtained.
    	BaiduPCSFileClient pcsFileClient = BaiduPCSFileClient.getInstance();
    	if (pcsFileClient != null) {
    		pcsFileClient.destroy();
    	}
    }
    
    /**
     * 下载网盘文件指定等级的视频转码文件。
     * 
     * @param remoteFilePath    下载的网盘上文件的绝对路径
     * @param localFilePath     下载后保存到本地的文件绝对路径，需要包含保存的本地文件名
     */
    public PCSSimplefiedResponse downloadFileAsMP4360P(String remoteFilePath, String localFilePath) {
    	// For example, "/a.avi" saved to "/sdcard/a.mp4" is requested with codec type "MP4_360P"
    	// and no listener.
    	return downloadFileAsSpecificCodecType(remoteFilePath, localFilePath, Type_Media_MP4_360P, null);
    }
    
    /**
     * 下载网盘文件指定等级的视频转码文件。
     * 
     * @param remoteFilePath    下载的网盘上文件的绝对路径
     * @param localFilePath     下载后保存到本地的文件绝对路径，需要包含保存的本地文件名
     * @param listener 下载过程的状态监听
     */
    public PCSSimplefiedResponse downloadFileAsMP4360P(String remoteFilePath, String localFilePath,
    		BaiduPCSStatusListener listener) {
    	return downloadFileAsSpecificCodecType(remoteFilePath, localFilePath, Type_Media_MP4_360P, listener);
    }
    
    /**
     * 下载网盘文件指定等级的视频转码文件。
     * 
     * @param remoteFilePath    下载的网盘上文件的绝对路径
     * @param localFilePath     下载后保存到本地的文件绝对路径，需要包含保存的本地文件名
     */
    public PCSSimplefiedResponse downloadFileAsMP4480P(String remoteFilePath, String localFilePath) {
    	return downloadFileAsSpecificCodecType(remoteFilePath, localFilePath, Type_Media_MP4_480P, null);
    }
    
    /**
     * 下载网盘文件指定等级的视频转码文件。
     * 
     * @param remoteFilePath    下载的网盘上文件的绝对路径
     * @param localFilePath     下载后保存到本地的文件绝对路径，需要包含保存的本地文件名
     * @param listener 下载过程的状态监听
     */
    public PCSSimplefiedResponse downloadFileAsMP4480P(String remoteFilePath, String localFilePath,
    		BaiduPCSStatusListener listener) {
    	// Same as the 360P form, but with type "MP4_480P" and the given listener.
    	return downloadFileAsSpecificCodecType(remoteFilePath, localFilePath, Type_Media_MP4_480P, listener);
    }
    
    /**
     * 获取设置请求网盘服务器最大重试次数
     * @return maxRequestRetriesNumber
     */
    public int getMaxRequestRetriesNumber(){
    	// Reads a static value, so every client instance sees the same limit.
    	return BaiduPCSActionBase.getMaxRequestRetriesNumber();
    }
    
    /**
     * 获取扫码授权登录的URL .
     * 
     * @param redirectUri, 可选的重定向URI. 
     * @return tokenLoginUrl - 授权URL; 出错时返回空字符串.
     */
    public String getTokenLoginUrl(String redirectUri) {
        // An empty scope is sent, and any exception is printed and swallowed, so callers get "" on
        // failure instead of an exception.
        String scope = "";
    	BaiduPCSTokenLogin tokenLogin = new BaiduPCSTokenLogin();
    	tokenLogin.setAccessToken(this.mbAccessToken);
    	String tokenLoginUrl = "";
    	try {
    		tokenLoginUrl = tokenLogin.getTokenLoginUrl(redirectUri, scope);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return tokenLoginUrl;
    }
    
    /**
     * 获取扫码授权登录的URL .
     * 
     * @param redirectUri, 可选的重定向URI.
     * @param scope, 所申请的权限列表, 设置多个scope时用,隔开. 
     * @return tokenLoginUrl - 授权URL
     */
    public String getTokenLoginUrl(String redirectUri, String scope) throws Exception {
    	
    	// Unlike the one-argument form, failures propagate to the caller.
    	BaiduPCSTokenLogin tokenLogin = new BaiduPCSTokenLogin();
    	tokenLogin.setAccessToken(this.mbAccessToken);
    	return tokenLogin.getTokenLoginUrl(redirectUri, scope);
    }
    
    /**
     * 获取基础的网盘操作客户端对象.
     * 客户端对象包含了网盘常见的基本操作.
     * @param context
     * @param baiduAppId, app id
     * @param appType, app type
     * @param appKey, app key
     * @param appName, 注册的百度开发者应用的名字
     * @return 网盘基础操作客户端对象, 参数为空时返回null
     */
    public BaiduPCSFileClient initializeAndGetBaiduPCSFileClient(Context context, int baiduAppId, int appType,
                                                                    String appKey, String appName) {
    	
    	BaiduPCSFileClient pcsFileClient = null;
    	// appName is checked before context; either being null logs an error and returns null.
    	// appKey and the ids are passed through unchecked.
    	if (appName == null) {
			BaiduPCSLog.e(TAG, "userName is null");
		} else if (context == null) {
			BaiduPCSLog.e(TAG, "context is null");
		} else {
			// The identity map is rebuilt with this context before the singleton file client is
			// fetched or created.
			setEquipmentInfo(context);
			pcsFileClient = BaiduPCSFileClient.getInstance(context, baiduAppId, appType, appKey, appName);
		}  
    	return pcsFileClient;
    }
    
    /**
     * 获取指定路径文件的元信息
     * @param sourcePath 文件路径
     * @param needContentList 是否获取文件夹内容，ture:若所获取的是文件夹，则文件夹内直接子文件列表信息
     * @return PCSMetaResponse
     */
    public PCSMetaResponse meta(String sourcePath, boolean needContentList) {
        // With needContentList true and a folder path, the response also carries the folder's
        // direct children.
        BaiduPCSMeta metaUtil = new BaiduPCSMeta();
        metaUtil.setAccessToken(this.mbAccessToken);
        PCSMetaResponse returnVal = metaUtil.meta(sourcePath, needContentList);
        return returnVal;
    }
    
    /**
     * 设置请求网盘服务器最大重试次数。
     * @param retriesNumber 重试次数
     */
    public void setMaxRequestRetriesNumber(int retriesNumber){
    	// For example, 0 or -3 only logs an error and keeps the previous limit, while 5 replaces
    	// the shared static limit for all clients.
    	if(retriesNumber <= 0) {
			BaiduPCSLog.e(TAG, "maxRequestRetriesNumber must >0");
		}else {
			BaiduPCSActionBase.setMaxRequestRetriesNumber(retriesNumber);
		}
    }

}
