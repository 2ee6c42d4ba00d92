/*
 * Turns numeric result codes into Android string resource ids and into localized text for display.
 * getResId chooses a resource with one switch over the code and falls back to a generic failure
 * string. getString resolves that id through a Context. Both methods are static and keep no state,
 * so any thread holding a Context can call them in any order.
 */
package com.zalrelor.uac.android.view.basic;

import android.content.Context;

import com.android.coolwind.R;

/**
 * Static helper with no fields: every answer depends only on the code passed in.
 */
public class PromptResource {

	/**
	 * Starts from the failure resource and lets the switch overwrite it when the code has a case.
	 * There is no default branch, so any code without a case keeps the failure resource rather
	 * than throwing. That covers negative numbers, code 1, and the gaps between the listed blocks.
	 */
	public static int getResId(int errorCode){
		// Fallback for unmatched codes; for example getResId(1), getResId(-7) and getResId(6) all
		// return R.string.umgr_rcode_fail.
		int promptResId = R.string.umgr_rcode_fail;
		
		// Each case assigns and then breaks, so there is no fall-through. Dropping a break would
		// let that code take the next case's resource instead of its own.
		switch (errorCode) {
		// Success has its own text, so a caller can pass any result code through here without
		// checking for success first.
		case 0:
			promptResId = R.string.umgr_rcode_ok;
			break;
		// Codes 2 to 5 cover local exceptions and HTTP request problems, going by their resource
		// names. Code 1 has no case and falls back to the failure text.
		case 2:
			promptResId = R.string.umgr_exception;	//程序运行出现异常
			break;
		case 3:
			promptResId = R.string.umgr_http_method_unsupported;	//不支持http请求中的method参数
			break;
		case 4:		
			promptResId = R.string.umgr_http_illegal_request;	//非法http请求
			break;
		case 5:	
			promptResId = R.string.umgr_http_timeout;	//http请求失败（如网络异常、连接失败等原因）
			break;		
		// Start of the 1000 block. It is dense up to 1048, so an unlisted code such as 1049 gets
		// the failure text.
		case 1000:
			promptResId = R.string.umgr_rcode_illigel_phone;	//非法手机号码
			break;
		case 1001:
			promptResId = R.string.umgr_rcode_sms_beyond_maximum;	//短信已达到当日最大次数，请明天再操作
			break;
		case 1002:
			promptResId = R.string.umgr_rcode_username_used;	//用户名已被使用		
			break;
		case 1003:
			promptResId = R.string.umgr_error_illigel_pwd;	//非法的密码
			break;
		case 1004:
			promptResId = R.string.umgr_rcode_illegal_activate_code;	//激活码错误
			break;
		// 1044 and 1045 point at the same resource, so the user sees one message for both codes.
		// Changing that string's text changes both.
		case 1005:
			promptResId = R.string.umgr_rcode_activatecode_error;	//网关 非法激活码	
			break;
		// 1047 and 1048 also share one resource, umgr_rcode_imsi_ccid_registered.
		case 1006:
			promptResId = R.string.umgr_rcode_mail_used;	//邮箱已被使用				
			break;
		case 1007:
			promptResId = R.string.umgr_rumgr_uid_illigel;	//非法的用户ID
			break;
		case 1008:
			promptResId = R.string.umgr_rcode_email_illigel;	//非法的E-mail
			break;
		case 1009:
			promptResId = R.string.umgr_rcode_imei_illigel;	//非法的IMEI
			break;
		case 1010:
			promptResId = R.string.umgr_rcode_ccid_illigel;	//非法的CCID
			break;
		case 1011:
			promptResId = R.string.umgr_rcode_account_illigel;	//非法的帐号，不为手机号码也不为E-mail
			break;
		case 1012:
			promptResId = R.string.umgr_rcode_user_absent;	//用户帐号不存在				
			break;
		case 1013:
			promptResId = R.string.umgr_rcode_password_mismatch;	//密码错误
			break;
		case 1014:
			promptResId = R.string.umgr_rcode_bind_device_error;	//绑定移动设备失败
			break;
		case 1015:
			promptResId = R.string.umgr_rcode_accountid_illigel;	//非法的帐号ID
			break;
		case 1016:
			promptResId = R.string.umgr_rcode_session_illigel;	//非法的会话ID
			break;
		case 1017:
			promptResId = R.string.umgr_rcode_get_uid_by_accountid_error;	//由帐号ID获取用户ID失败
			break;
		case 1018:
			promptResId = R.string.umgr_rcode_logout_failure;	//注销失败
			break;
		case 1019:
			promptResId = R.string.umgr_rcode_retry_beyond_maximum;	//重复次数超过最大限制
			break;
		// The same resource is used again by code 2008, so editing umgr_rcode_appid_absent affects
		// both 1020 and 2008.
		case 1020:
			promptResId = R.string.umgr_rcode_appid_absent;	//应用ID不存在
			break;
		case 1021:
			promptResId = R.string.umgr_rcode_illegal_thirdid;	//第三方登录账号不合法
			break;
		case 1022:
			promptResId = R.string.umgr_rcode_bind_phone_error;	//绑定手机号码失败
			break;
		case 1023:
			promptResId = R.string.umgr_rcode_get_bind_info_failure;	//获取绑定信息失败
			break;
		case 1024:
			promptResId = R.string.umgr_rcode_illegal_nickname;	//昵称非法
			break;
		case 1025:
			promptResId = R.string.umgr_rcode_nickname_present;	//昵称已存在
			break;
		case 1026:
			promptResId = R.string.umgr_rcode_generate_activate_code_failure;	//生产激活码错误
			break;
		case 1027:
			promptResId = R.string.umgr_rcode_tm_invalid;	//时间非法
			break;
		case 1028:
			promptResId = R.string.umgr_rcode_puv_invalid;	//公钥无效
			break;
		case 1029:
			promptResId = R.string.umgr_rcode_ret_invalid;	//注册成功标记非法
			break;
		case 1030:
			promptResId = R.string.umgr_rcode_ret_statu_invalid;	//注册状态标记非法
			break;
		case 1031:
			promptResId = R.string.umgr_rcode_binded_by_zalrelor;	//用户已经使用酷派云帐号登录
			break;
		case 1032:
			promptResId = R.string.umgr_rcode_login_third_server_failure;	//登录第三方模块错误
			break;
		case 1033:
			promptResId = R.string.umgr_rcode_encrypt_failure;	//加密失败
			break;
		case 1034:
			promptResId = R.string.umgr_rcode_cache_failure;	//缓存失败
			break;
		case 1035:
			promptResId = R.string.umgr_rcode_check_session_failure;	//验证会话Session错误
			break;
		case 1036:
			promptResId = R.string.umgr_rcode_illegal_signature;	//非法的sinature
			break;
		case 1037:
			promptResId = R.string.umgr_rcode_activate_code_expired;	//激活码已经过期
			break;
		case 1038:
			promptResId = R.string.umgr_rcode_bind_third_failure;	//绑定第三方帐号失败
			break;
		case 1039:
			promptResId = R.string.umgr_rcode_binded_by_third;	//用户已经绑定过第三方帐号
			break;
		case 1040:
			promptResId = R.string.umgr_rcode_logined_in_bbs;	//用户已经在论坛上登录过
			break;
		// 1041 uses session_overdue while 1163 uses session_expired. They are separate resources,
		// so editing one leaves the other's text unchanged.
		case 1041:
			promptResId = R.string.umgr_rcode_session_overdue;	//请求会话已过期,请重新登录
			break;
		case 1042:
			promptResId = R.string.umgr_rcode_session_absent;	//会话不存在
			break;
		case 1043:
			promptResId = R.string.umgr_error_contains_keywords;	//包含被过滤关键字，导致短信发送失败
			break;
		case 1044:
			promptResId = R.string.umgr_rcode_activate_sms_unarrived;	//激活短信已发送但未送达
			break;
		case 1045:
			promptResId = R.string.umgr_rcode_activate_sms_unarrived;	//激活短信已发送但未送达
			break;
		case 1046:
			promptResId = R.string.umgr_rcode_login_error;	//账号登录已到上限
			break;
		case 1047:
			promptResId = R.string.umgr_rcode_imsi_ccid_registered;	//设备暂时不能注册
			break;
		case 1048:
			promptResId = R.string.umgr_rcode_imsi_ccid_registered;	//设备暂时不能注册
			break;				
		// The block jumps from 1048 to 1104, and the 1100s are sparse. Codes such as 1100, 1117 or
		// 1150 have no case and return the failure resource.
		case 1104:
			promptResId = R.string.umgr_rcode_user_disabled;	//该激活帐号已被屏蔽
			break;
		case 1105:
			promptResId = R.string.umgr_rcode_user_probation_expired;	//帐号试用期已经到期
			break;
		case 1106:
			promptResId = R.string.umgr_rcode_device_register_user_too_much;	//设备上注册用户太多
			break;
		case 1109:
			promptResId = R.string.umgr_rcode_modification_failure;	//更改失败
			break;
		case 1110:
			promptResId = R.string.umgr_rcode_device_login_user_too_much;	//设备上登录用户太多
			break;
		case 1111:
			promptResId = R.string.umgr_rcode_get_password_failure;	//获取密码错误
			break;
		case 1112:
			promptResId = R.string.umgr_rcode_incorrect_original_password;	//输入原密码错误
			break;
		case 1113:
			promptResId = R.string.umgr_rcode_get_userinfo_failure;	//获取用户信息失败
			break;
		case 1114:
			promptResId = R.string.umgr_rcode_user_activated;	//用户帐号已经被激活
			break;
		case 1115:
			promptResId = R.string.umgr_rcode_activate_link_failure;	//用户激活步骤出错
			break;
		case 1116:
			promptResId = R.string.umgr_rcode_userinfo_modification_failure;	//修改用户信息失败
			break;
		case 1119:
			promptResId = R.string.umgr_rcode_private_password_modification_failure;	//修改随身密码错误
			break;
		case 1122:
			promptResId = R.string.umgr_rcode_database_failure;	//数据库操作失败
			break;
		case 1128:
			promptResId = R.string.umgr_rcode_phoneno_binded;	//该手机号码已经被其他帐号使用
			break;
		case 1129:
			promptResId = R.string.umgr_rcode_link_failure;	//用户激活帐号出现错误
			break;
		case 1130:
			promptResId = R.string.umgr_rcode_device_disabled;	//设备已经被禁用
			break;
		case 1133:
			promptResId = R.string.umgr_rcode_authcode_failure;	//短信验证码错误
			break;
		case 1134:
			promptResId = R.string.umgr_rcode_authcode_expired;	//短信验证码已经过期
			break;
		case 1136:
			promptResId = R.string.umgr_rcode_user_unbind_phoneno;	//用户未绑定手机或邮箱
			break;
		case 1138:
			promptResId = R.string.umgr_rcode_password_modification_failure;	//修改密码错误
			break;
		case 1139:
			promptResId = R.string.umgr_rcode_phoneno_register_required;	//绑定手机号码必须先注册该帐号
			break;
		case 1140:
			promptResId = R.string.umgr_rcode_illigel_private_password;	//非法的私密密码
			break;
		case 1146:
			promptResId = R.string.umgr_rcode_illigel_device;	//非法的设备
			break;
		case 1147:
			promptResId = R.string.umgr_rcode_user_unactivited;	//用户帐号未被激活
			break;
		case 1149:
			promptResId = R.string.umgr_rcode_user_password_empty;	//用户密码为空
			break;
		case 1151:
			promptResId = R.string.umgr_rcode_network_failure;	//网络操作错误
			break;
		case 1155:
			promptResId = R.string.umgr_rcode_user_unauthed;	//用户没有授权第三方登录
			break;
		case 1156:
			promptResId = R.string.umgr_rcode_authcode_sent_beyond_maximum;	//短信验证码已达到当日最大次数，请明天再操作
			break;
		// 1157 uses nickname_existed while 1025 uses nickname_present; these are separate
		// resources despite similar wording.
		case 1157:
			promptResId = R.string.umgr_rcode_nickname_existed;	//昵称已经存在
			break;
		case 1158:
			promptResId = R.string.umgr_rcode_user_forbidden;	//账号被禁用
			break;
		case 1163:
			promptResId = R.string.umgr_rcode_session_expired;	//请求会话已过期
			break;
		case 1167:
			promptResId = R.string.umgr_rcode_deviceid_absent;	//设备id不存在
			break;
		case 1186:
			promptResId = R.string.umgr_rcode_third_binded;	//第三方帐号已经被绑定
			break;
		
		// The 2000 block maps failures named after request parameters such as response_type,
		// client_id, grant_type, code, access_token and refresh_token. Code 2033 has no case and
		// falls back to the failure text.
		case 2000:
			promptResId = R.string.umgr_rcode_illigel_response_type;	//非法的response_type参数
			break;
		case 2001:
			promptResId = R.string.umgr_rcode_appid_required;	//缺少client_id参数
			break;
		case 2002:
			promptResId = R.string.umgr_rcode_appkey_required;	//缺少client_key参数
			break;
		case 2003:
			promptResId = R.string.umgr_rcode_illigel_http_authorization;	//非法的http_authorization参数
			break;
		case 2004:
			promptResId = R.string.umgr_rcode_illigel_grant_type;	//非法的grant_type参数
			break;
		case 2005:
			promptResId = R.string.umgr_rcode_code_required;	//缺少code参数
			break;
		case 2006:
			promptResId = R.string.umgr_rcode_refresh_token_required;	//缺少refresh_token参数
			break;
		case 2007:
			promptResId = R.string.umgr_rcode_access_token_required;	//缺少access_token参数
			break;
		case 2008:
			promptResId = R.string.umgr_rcode_appid_absent;	//client_id 参数错误, 不存在该appid
			break;
		case 2009:
			promptResId = R.string.umgr_rcode_illigel_appkey;	//client_id对应的appkey与传递的appkey不匹配
			break;
		case 2010:
			promptResId = R.string.umgr_rcode_illigel_redirect_url;	//非法的redirect_url参数
			break;
		case 2011:
			promptResId = R.string.umgr_rcode_app_offline;	//该应用已经被禁用
			break;
		case 2012:
			promptResId = R.string.umgr_rcode_http_post_required;	//请使用HTTP POST请求
			break;
		case 2013:
			promptResId = R.string.umgr_rcode_illigel_access_token;	//非法的access_token参数
			break;
		case 2014:
			promptResId = R.string.umgr_rcode_access_token_expired;	//access_token参数已经过期
			break;
		case 2015:
			promptResId = R.string.umgr_rcode_access_token_abolished;	//该access_token参数已经被废弃
			break;
		case 2016:
			promptResId = R.string.umgr_rcode_validate_access_token_failure;	//验证access_token参数失败
			break;
		case 2017:
			promptResId = R.string.umgr_rcode_get_appid_failure;	//根据appkey获取appid失败
			break;
		case 2018:
			promptResId = R.string.umgr_rcode_get_code_failure;	//根据constant获取code错误
			break;
		case 2019:
			promptResId = R.string.umgr_rcode_get_access_token_by_code_failure;	//根据code获取access_token错误
			break;
		case 2020:
			promptResId = R.string.umgr_rcode_code_reused;	//code不允许重复使用
			break;
		case 2021:
			promptResId = R.string.umgr_rcode_get_access_token_failure;	//根据refresh_token获取access_token错误
			break;
		case 2022:
			promptResId = R.string.umgr_rcode_get_refresh_token_failure;	//根据access_token获取refresh_token错误
			break;
		case 2023:
			promptResId = R.string.umgr_rcode_get_app_scope_failure;	//获取应用权限失败
			break;
		case 2024:
			promptResId = R.string.umgr_rcode_get_app_scope_on_user_failure;	//获取用户权限失败
			break;
		case 2025:
			promptResId = R.string.umgr_rcode_get_api_failure;	//加载请求API失败
			break;
		case 2026:
			promptResId = R.string.umgr_rcode_authorize_scope_failure;	//验证用户授权失败
			break;
		case 2027:
			promptResId = R.string.umgr_rcode_authorize_expiretime_failure;	//验证用户授权时间失败
			break;
		case 2028:
			promptResId = R.string.umgr_rcode_api_unauthorized;	//API没有经过授权
			break;
		case 2029:
			promptResId = R.string.umgr_rcode_unsupport_request_method;	//不支持当前API请求方法
			break;
		case 2030:
			promptResId = R.string.umgr_rcode_user_do_not_authorize;	//用户未通过授权
			break;
		case 2031:
			promptResId = R.string.umgr_rcode_third_app_not_authorize;	//该第三方用户帐号未向目标应用授权
			break;
		case 2032:
			promptResId = R.string.umgr_rcode_openid_is_null;	//请求openid非法
			break;
		case 2034:
			promptResId = R.string.umgr_rcode_app_apply_permissions_required;	//应用未申请该权限
			break;
		case 2035:
			promptResId = R.string.umgr_rcode_illigel_uid;	//非法的用户ID
			break;

		// Codes 3000 to 3010 and 3100 all map to one umgr_rcode_http_failure resource, so the user
		// sees the same text whatever the underlying network cause. Codes 3011 to 3099 are not
		// listed and get umgr_rcode_fail.
		case 3000:
			promptResId = R.string.umgr_rcode_http_failure;	//http错误
			break;
		case 3001:
			promptResId = R.string.umgr_rcode_http_failure;	//https错误
			break;
		case 3002:
			promptResId = R.string.umgr_rcode_http_failure;	//http错误
			break;
		case 3003:
			promptResId = R.string.umgr_rcode_http_failure;	//httpIo错误
			break;
		case 3004:
			promptResId = R.string.umgr_rcode_http_failure;	//httpSocket错误
			break;
		case 3005:
			promptResId = R.string.umgr_rcode_http_failure;	//httpClientProtocol错误
			break;
		case 3006:
			promptResId = R.string.umgr_rcode_http_failure;	//https证书错误
			break;
		case 3007:
			promptResId = R.string.umgr_rcode_http_failure;	//https初始化错误
			break;
		case 3008:
			promptResId = R.string.umgr_rcode_http_failure;	//https验证错误
			break;
		case 3009:
			promptResId = R.string.umgr_rcode_http_failure;	//httpContent错误
			break;
		case 3010:
			promptResId = R.string.umgr_rcode_http_failure;	//httpOther错误
			break;
		case 3100:
			promptResId = R.string.umgr_rcode_http_failure;	//没有可用的网络
			break;

		// The 4000 block runs without gaps from 4000 to 4019. Going by the resource names, it
		// covers JSON, compression, RPC and local login-state problems.
		case 4000:
			promptResId = R.string.umgr_rcode_input_appid_mismatch;	//输入参数appid不匹配
			break;
		case 4001:
			promptResId = R.string.umgr_rcode_json_parse_failure;	//解析JSON数据错误
			break;
		case 4002:
			promptResId = R.string.umgr_rcode_server_uninstalled;	//服务未安装
			break;
		case 4003:
			promptResId = R.string.umgr_rcode_server_startup_failure;	//服务启动失败
			break;
		case 4004:
			promptResId = R.string.umgr_rcode_illigel_appid_configuration;	//应用appid配置错误或未配置
			break;
		case 4005:
			promptResId = R.string.umgr_rcode_response_mismatch;	//应答消息包不匹配
			break;
		case 4006:
			promptResId = R.string.umgr_rcode_rpc_failure;	//RPC错误
			break;
		case 4007:
			promptResId = R.string.umgr_rcode_zip_failure;	//压缩数据包错误
			break;
		case 4008:
			promptResId = R.string.umgr_rcode_unzip_failure;	//解压数据包错误
			break;
		case 4009:
			promptResId = R.string.umgr_rcode_userid_required;	//获取当前的用户ID为null
			break;
		case 4010:
			promptResId = R.string.umgr_rcode_get_local_logininfo_failed;	//获取本地登录信息失败
			break;
		case 4011:
			promptResId = R.string.umgr_rcode_req_unsupported;	//不支持该参数请求
			break;
		case 4012:
			promptResId = R.string.umgr_rcode_json_encoding_failure;	//Json编码失败
			break;
		case 4013:
			promptResId = R.string.umgr_rcode_invalid_response;	//无效的返回内容
			break;
		case 4014:
			promptResId = R.string.umgr_rcode_rpc_connect_timeout;	//网络连接超时
			break;
		case 4015:
			promptResId = R.string.umgr_rcode_rpc_no_response;	//网络请求，服务器无响应
			break;
		case 4016:
			promptResId = R.string.umgr_rcode_user_unlogined;	//用户未登录
			break;
		case 4017:
			promptResId = R.string.umgr_rcode_illigel_request;	//接口请求非法
			break;
		case 4018:
			promptResId = R.string.umgr_rcode_send_message_failure;	//发送消息失败
			break;
		case 4019:
			promptResId = R.string.umgr_rcode_activate_no_reponse;	//自动激活，发送收不到回执
			break;	

		// Codes 5000 to 5007 are contiguous. Code 5004 uses umgr_rcode_illigel_mail, which is a
		// different resource from the one used by 1008.
		case 5000:
			promptResId = R.string.umgr_error_illigel_username;		//用户名类型非法
			break;
		case 5001:
			promptResId = R.string.umgr_error_illigel_authcode;		//验证码非法
			break;
		case 5002:
			promptResId = R.string.umgr_error_illigel_confirm_pwd;		//重复密码与密码不相同
			break;
		case 5003:
			promptResId = R.string.umgr_error_local_storage_failure;		//本地存储错误
			break;
		case 5004:
			promptResId = R.string.umgr_rcode_illigel_mail;		//非法的E-mail
			break;
		case 5005:
			promptResId = R.string.umgr_rcode_illegal_siminfo;		//sim卡信息非法
			break;
		// 5006 and 5007 take uac_-prefixed resources instead of umgr_ ones; both names must exist
		// in R.string for this class to compile.
		case 5006:
			promptResId = R.string.uac_captcha_error;		//验证码错误
			break;
		case 5007:
			promptResId = R.string.uac_captcha_null;		//验证码不能为空
			break;

		// The last block is 7001 to 7009. Code 7000 and anything above 7009, such as 8000, fall
		// back to the failure text.
		case 7001:
			promptResId = R.string.umgr_rcode_ttoken_invalid;		//第三方用户TToken非法
			break;
		case 7002:
			promptResId = R.string.umgr_rcode_tuid_invalid;		//第三方用户tuid非法
			break;
		case 7003:
			promptResId = R.string.umgr_rcode_tappid_invalid;		//第三方用户tappid非法
			break;
		case 7004:
			promptResId = R.string.umgr_rcode_tuid_not_bind;		//第三方用户tuid没有绑定
			break;
		case 7005:
			promptResId = R.string.umgr_rcode_login_system_error;		//登陆系统发生错误，请稍后再试
			break;
		case 7006:
			promptResId = R.string.umgr_rcode_get_tuid_error;		//获取tuid失败
			break;
		case 7007:
			promptResId = R.string.umgr_rcode_bind_account_failure;		//绑定帐号失败
			break;
		case 7008:
			promptResId = R.string.umgr_rcode_operate_shadow_account_failure;		//操作影子帐号失败
			break;
		case 7009:
			promptResId = R.string.umgr_rcode_update_bindaccount_error;		//更新绑定帐号关系错误
			break;
		}
		
		// Every path assigns an R.string constant, so the result is always a string resource id
		// and never 0.
		return promptResId;
	}
	
	
	
	/**
	 * Resolves the chosen id through Context.getString, so the text follows the context's current
	 * locale. For example, code 1012 yields the umgr_rcode_user_absent text. A null context throws
	 * NullPointerException.
	 */
	public static String getString(Context context, int errorCode){
		return context.getString(getResId(errorCode));
	}

}
