/*
 * Holds string result codes for user-account operations: "0" for success, a 11xx range of codes,
 * and a few locally defined codes. Callers compare them with equals against response strings.
 */
package com.zalrelor.android.usermgr.model;

public final class UserManagerCode {

	/**
	 * The codes are strings, so "0" and "0001" are different values and must be compared as text,
	 * not parsed as numbers.
	 */
	public static final String SUCCESS_CODE = "0";// 成功
	public static final String USER_NAME_REP_CODE = "1101";// 用户名重复
	public static final String USER_IS_NOT_EXSIT_CODE = "1102";// 用户不存在
	public static final String LOGIN_ERROR_CODE = "1103";// 登陆密码错误
	public static final String USER_HAS_DELETE_CODE = "1104";// 用户已被删除
	public static final String USER_NEED_ACTIVITY_CODE = "1105";// 用户未激活
	public static final String USER_REG_LIMIT_CODE = "1106";// 用户注册超出限制
	public static final String USER_COMMON_ERROR_CODE = "1107";// 用户注册请求异常
	public static final String USER_REG_ERROR_CODE = "1108";// 用户注册失败
	public static final String USER_ALTER_ERROR_CODE = "1109";// 用户修改信息失败
	public static final String USER_LOGIN_ESN_ERROR_CODE = "1110";// 登陆ESN错误
	public static final String USER_GET_PWD_ERROR_CODE = "1111";// 用户获取验证码
	public static final String USER_ALTER_PWD_ERROR_CODE = "1112";// 用户修改密码失败
	public static final String USER_GET_INFO_ERROR_CODE = "1113";// 获取用户信息失败

	/**
	 * The 1114 to 1124 block mixes success states such as 1114 and 1124 with failures, so a code
	 * outside "0" is not always an error.
	 */
	public static final String USER_ACTIVITY_HAS_CODE = "1114";// 用户激活已成功
	public static final String USER_ACTIVITY_ERROR_CODE = "1115";// 用户激活失败
	public static final String USER_ALTER_INFO_ERROR_CODE = "1116";// 用户修改信息失败
	public static final String DELETE_USER_ERROR_CODE = "1117";// 删除用户未激活（删除未激活用户）
	public static final String USER_CANCEL_ERROR_CODE = "1118";// 用户注销失败
	public static final String USER_ALTER_PRIVATE_PWD_ERROR_CODE = "1119";// 用户修改私密空间密码失败
	public static final String USER_ALTER_PROTECT_PWD_ERROR_CODE = "1120";// 用户修改安全密码失败
	public static final String USER_PUSH_ERROR_CODE = "1121";// 获取PUSH服务失败
	public static final String DB_ERROR_CODE = "1122";// 数据库操作失败

	public static final String USER_ACTIVITY_AGAIN_ERROR_CODE = "1123";// 自动登陆时激活账号
	public static final String USER_ACTIVITYED_CODE = "1124";// 用户已激活

	public static final String USERID_OR_PASSWORD_ERROR_CODE = "1125";// user_id或密码为空

	public static final String ADD_FUNPOWER_ERROR_CODE = "1126";// 添加关注好友时，提示对方是否同意失败

	public static final String DELETE_FUNPOWER_ERROR_CODE = "1127";// 删除好友权限失败

	public static final String ALREADY_FRIEND_ERROR_CODE = "1128";// 已经是好友
	public static final String USER_LINK_ERROR_CODE = "1129";// 该好友尚未口令验证通过

	public static final String DEVICE_ALREADY_STOPPED_CODE = "1130";// 设备已经停用

	/**
	 * 1131 and 1132 share the same comment but are distinct values, and each must be matched by
	 * its own constant.
	 */
	public static final String HAVANO_FUNCTION_POWER_CODE = "1131";// 没有权限进行互动

	public static final String HAVANO_BUSINESS_POWER_CODE = "1132";// 没有权限进行互动

	public static final String INSPECT_CODE_ERROR_CODE = "1133";// 校验码错误

	public static final String INSPECT_CODE_TIME_OUT_CODE = "1134";// 校验码已过期

	public static final String OLD_PHONE_NUM_ERROR_CODE = "1135";// 原手机号码错误

	public static final String NERVER_BIND_PHONE_ERROR_CODE = "1136";// 未绑定手机

	public static final String ALREADY_BIND_ERROR_CODE = "1137";// 此邮箱已绑定

	public static final String PHONE_MODIF_PASSWORDERROR_CODE = "1138";// 密码错误

	public static final String FIND_PHONENUMBER_NOTEXIT_CODE = "1139";// 用户不存在

	public static final String PRIVATE_PASSWORD_NOTNULL_CODE = "1140";// 密码不为空

	/**
	 * 1141 sits next to 1140, whose comment says the password is not empty.
	 */
	public static final String PRIVATE_PASSWORD_NULL_CODE = "1141";

	public static final String ONLY_ONE_ACCOUNT_NAME_CODE = "1142";// 3或7开头的邮箱会为11位，点云
	// ＃和点信任，同一个帐号的邮箱和手机

	public static final String ACCOUNT_NOT_AUTH_CODE = "1143";// 帐号未认证

	public static final String THIRDACCOUNT_REP_CODE = "1144";// 第三方帐号重复

	public static final String OTHER_ACCOUNT_UNACTIVATE_CODE = "1145";// 三方帐号非激活情况下，忘记或者修改密码时，提示其他方式激活

	public static final String DEVICE_NOLAW_CODE = "1146";// 设备非法

	public static final String NO_ACTIVATE_UNBIND_CODE = "1147";// 非激活用户不能解除绑定

	public static final String USER_HAVE_PASSWORD = "1148";// 用户设置了密码

	public static final String USER_NOT_SET_PASSWORD_CODE = "1149";// 官方账号用户没有设置密码

	/**
	 * 1150 to 1152 carry no description here, so their meaning has to come from where they are
	 * compared.
	 */
	public static final String USER_ONEKEY_ACTIVATE_CODE = "1150";

	public static final String USER_NET_WRONG_CODE = "1151";

	public static final String USER_USER_NOT_EXIET_CODE = "1152";

	public static final String USER_SINA_PASSWORD_ERROR_CODE = "1153";// :sina密码不一致，不在生效

	public static final String USER_IS_LOGING_NOT_DELETE_CODE = "1154";// :移动电信用户没有设置密码不可以删除

	public static final String USER_NOT_AUTH_CODE = "1155";// 官方用户没有验证

	public static final String USER_NOT_SEND_SMS_CODE = "1156";

	public static final String USER_NICKNAME_EXIST_CODE = "1157";// 用户名存在

	public static final String USER_HAS_FORBIDDEN_CODE = "1158";// 用户已被禁用

	/**
	 * The numbering jumps from 1158 to 1164, and no constant in this class uses 1159 to 1163.
	 */
	public static final String USER_DEVICEID_EMPTY_CODE = "1164";// 未登录情况下deviceid为空
	
	public static final String SINA_SERVICE_ERROR_CODE = "1168";// 访问新浪好友服务失败

	public static final String NOT_HAS_SCORE_CODE = "1175";// 指定用户没有积分

	public static final String NOT_HAS_COMPANY_CODE = "1176";// 没有企业名称

	/**
	 * 1173 is declared after 1176, so the declaration order is not numeric; searching by value is
	 * safer than reading down the list.
	 */
	public static final String USER_NOT_BIND_COMPANY_EMAIL_CODE = "1173";// 用户未绑定企业邮箱

	/**
	 * 1182 is returned when the client finds that the user name already exists, according to its
	 * comment.
	 */
	public static final String EDIT_NICK_NAME_ERROR_CODE = "1182";// 用户修改用户名称，返回错误码（客户端判断用户名存在）

	public static final String EDIT_SIGNATURE_ERROR_CODE = "1183";

	// 本地定义的错误码
	public static final String USER_REQ_ERROR_CODE = "0001";// 请求失败业务错误码

	/**
	 * Marks an upload image that is too large.
	 */
	public static final String IMAGE_TO_BIG_ERROR_CODE = "9997";// 上传图片太大

	/**
	 * Used as the general business error code.
	 */
	public static final String BUSINESS_CODE_ERROR_CODE = "9999";// 业务错误码
}
