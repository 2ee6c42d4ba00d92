package com.zalrelor.uac.android.api.ws;

import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.ZipUtils;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知API包装类
 * 
 * 将API消息构建逻辑封装的通用的Requester,调用者只需要调用具体的构建请求方法和执行请求即可
 * 
 */
public class RequestBuilder 
{
	private static final String TAG = "RequestBuilder";
	
	private String deviceId = null;
	private String deviceModel = null;
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	/**
	 * 工厂方法：创建通知API构建类实例
	 * 
	 * @return 返回 {@code RequestBuilder} 对象
	 */
	public static RequestBuilder createInstance()
	{
		return new RequestBuilder();
	}
	
	/**
	 * 构建登录请求
	 * 
	 * 登录方式通过账号的NickName、Mobile、Email类型来判断
	 * 
	 * @param userName String:用户名
	 * @param password String:密码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildLoginRequest(String userName, String password, String appKey) 
	{
		String request = 
				ProtocolBuilder.buildLoginRequest(userName, password, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建登录请求，触屏第三方帐号登录
	 * 
	 * 登录方式通过账号的NickName、Mobile、Email类型来判断
	 * 
	 * @param userName String:用户名
	 * @param password String:密码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildLoginThirdRequest(String userName, String password, String appKey) 
	{
		String request = 
				ProtocolBuilder.buildLoginThirdRequest(userName, password, appKey, deviceId, deviceModel);
		return new Requester(request);
	}	
	
	
	/**
	 *  触屏第三方登陆，首次进入客户端需要绑定cooluc帐号
	 * @param userName   cooluc登陆帐号
	 * @param password   cooluc登陆密码
	 * @param appKey      cooluc应用信息
	 * @return
	 */
	public Requester buildBindThirdRequest(String userName, String password, String appKey)
	{
		String request = 
				ProtocolBuilder.buildBindThirdRequest(userName, password, appKey, deviceId, deviceModel);
		return new Requester(request);
	}
	


	/**
	 * 构建是否绑定用户请求
	 * 
	 * 判断登录用户是否已绑定记住密码功能
	 * 
	 * @param user String:用户名
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildCheckUserBindedRequest(String user) 
	{
		String request = ProtocolBuilder.buildCheckUserBindedRequest(user, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建登出请求
	 * 
	 * @param userName String:用户名
	 * @param token String:登出所需Token
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildLogoutRequest(String userName, String token) 
	{
		String request = 
				ProtocolBuilder.buildLogoutRequest(userName, token, deviceId, deviceModel);
		
		return new Requester(request);
	}

	/**
	 * 构建获取App应用信息请求
	 * 
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildGetAppInfoRequest(String appKey) 
	{
		String request = ProtocolBuilder.buildGetAppInfoRequest(appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建获取用户信息请求
	 * 
	 * @param userName String:用户名
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildGetUserInfoRequest(String userName) 
	{
		String request = ProtocolBuilder.buildGetUserInfoRequest(userName, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建修改密码请求
	 * 
	 * @param userName String:用户名
	 * @param oldPassword String:用户旧密码
	 * @param newPassword String:用户新密码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildChangePasswordRequest(String userName, String oldPassword, String newPassword, String appKey) 
	{
		String request = ProtocolBuilder.buildChangePasswordRequest(userName, oldPassword, newPassword, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}

	/**
	 * 构建修改用户信息请求
	 * 
	 * @param userName String:用户名
	 * @param info String:修改的用户信息
	 * @param appKey String:AppKey
	 * @param optType int:修改信息的类型
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildChangeUserInfoRequest(String userName, String info, String appKey, int optType) 
	{
		String request = ProtocolBuilder.buildChangeUserInfoRequest(userName, info, appKey, deviceId, deviceModel, optType);
		
		return new Requester(request);
	}
	
	/**
	 * 验证App应用的登录权限请求
	 * 
	 * @param userName String:用户名
	 * @param token String:Token
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildCheckAuthRequest(String userName, String token, String appKey) 
	{
		String request = ProtocolBuilder.buildCheckAuthRequest(userName, token, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}

	/**
	 * 授权提交请求
	 * 
	 * @param userName String:用户名
	 * @param appKey String:AppKey
	 * @param redirectUrl String:
	 * @param isDefaultScope String:
	 * @param state String:
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildRequestTokenRequest(String userName, String appKey,
			String redirectUrl, String isDefaultScope, String state)
	{
		String request = ProtocolBuilder.buildRequestTokenRequest(userName, appKey, 
				redirectUrl, isDefaultScope, state, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 直接授权请求
	 * 
	 * @param userName String:用户名
	 * @param appKey String:AppKey
	 * @param redirectUri String:
	 * @param isDefaultScope String:
	 * @param state String:
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildRequestTokenDirectlyRequest(String userName, String appKey,
			String redirectUri, String isDefaultScope, String state)
	{
		String request = ProtocolBuilder.buildRequestTokenDirectlyRequest(userName, appKey, 
				redirectUri, isDefaultScope, state, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 获取AccessToken请求
	 * 
	 * @param userName String:用户名
	 * @param appKey String:AppKey
	 * @param clientSecret String:
	 * @param code String:
	 * @param redirectUri String:
	 * @param state String:
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildAccessTokenRequest(String userName, String appKey, String clientSecret,
			String code, String redirectUri, String state)
	{
		String request = ProtocolBuilder.buildAccessTokenRequest(userName, appKey, clientSecret, 
				code, redirectUri, state, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 刷新AccessToken允许请求
	 * 
	 * @param userName String:用户名
	 * @param appKey String:AppKey
	 * @param refreshToken String:
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildRefreshTokenRequest(String userName, String appKey, String refreshToken)
	{
		String request = ProtocolBuilder.buildRefreshTokenRequest(userName, appKey, refreshToken, 
				deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 验证AccessToken允许请求
	 * 
	 * @param userName String:用户名
	 * @param appKey String:AppKey
	 * @param accessToken String:
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildValidateTokenRequest(String userName, String appKey, String accessToken)
	{
		String request = ProtocolBuilder.buildValidateTokenRequest(userName, appKey, accessToken, 
				deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 获取OpenID请求
	 * 
	 * @param accessToken String:AccessToken
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildGetOpenIdRequest(String accessToken)
	{
		String request = ProtocolBuilder.buildGetOpenIdRequest(accessToken, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 获取注册验证码请求
	 * 
	 * @param userName String:用户名
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildRequestAuthCodeRequest(String userName)
	{
		String request = ProtocolBuilder.buildRequestAuthCodeRequest(userName, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 获取找回密码验证码请求
	 * 
	 * @param userName String:用户名
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildFindPwdAuthCodeRequest(String userName)
	{
		String request = ProtocolBuilder.buildFindPwdAuthCodeRequest(userName, deviceId, deviceModel);
		
		return new Requester(request);
	}

	/**
	 * 验证验证码允许请求
	 * 
	 * @param userName String:用户名
	 * @param authCode String:验证码
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildValidateAuthCodeRequest(String userName, String authCode) 
	{
		String request = ProtocolBuilder.buildValidateAuthCodeRequest(userName, authCode, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建极简注册请求
	 * 
	 * 极简注册方式通过账号NickName类型来判断
	 * 
	 * @param userName String:用户名
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildLightRegisterRequest(String userName)
	{
		String request = ProtocolBuilder.buildLightRegisterRequest(userName, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 设置设备注册请求
	 * @param name
	 * @param pwd
	 * @param appKey
	 * @return
	 */
	public Requester buildRegisterByDeviceRequest(String name,String pwd,String appKey)
	{
		String request = ProtocolBuilder.buildDeviceRegisterRequest(name,pwd,deviceModel,appKey);
		
		return new Requester(request);
	}
	/**
	 * 构建注册请求
	 * 
	 * 注册方式通过账号的NickName、Mobile、Email类型来判断
	 * 
	 * @param userName String:用户名
	 * @param password String:密码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildRegisterRequest(String userName, String password, String appKey)
	{
		String request = 
				ProtocolBuilder.buildRegisterRequest(userName, password, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建绑定手机号码请求验证码请
	 * 
	 * @param userName String:用户名
	 * @param phoneNo String:手机号码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildBindPhoneNoRequestAuthCodeRequest(String userName, String token, String phoneNo, String appKey)
	{
		String request = ProtocolBuilder.buildBindPhoneNoRequestAuthCodeRequest(userName, token, phoneNo, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建绑定手机号码验证验证码请求
	 * 
	 * @param userName String:用户名
	 * @param phoneNo String:手机号码
	 * @param authValue String:手机验证码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildBindPhoneNoValidateAuthCodeRequest(String userName, String token, String phoneNo, String authValue, String appKey)
	{
		String request = ProtocolBuilder.buildBindPhoneNoValidateAuthCodeRequest(userName, token, phoneNo, authValue, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建绑定手机号码请求验证码请求
	 * 
	 * @param userName String:用户名
	 * @param phoneNo String:手机号码
	 * @param authValue String:验证码
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildBindPhoneNoRequest(String userName, String token, String phoneNo, String authValue,
			String appKey)
	{
		String request = ProtocolBuilder.buildBindPhoneNoRequest(userName, token, phoneNo, authValue, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建发送绑定Email请求
	 * 
	 * @param userName String:用户名
	 * @param mail String:Email邮箱
	 * @param isKey boolean:
	 * @param appKey String:AppKey
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildBindEmailRequest(String userName, String token, String mail, boolean isKey, String appKey)
	{
		String request = ProtocolBuilder.buildBindEmailRequest(userName, token, mail, isKey, appKey, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	/**
	 * 构建用户名重置密码请求
	 * 
	 * @param userName String:用户名
	 * @param code String:验证码
	 * @param password String:新密码
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildResetPwdRequest(String userName, String code, String password)
	{
		String request = ProtocolBuilder.buildResetPwdRequest(userName, code, password, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	
	/**
	 * 构建用户修改头像请求
	 * 
	 * @param userName String:用户名
	 * @param appKey String:AppKey
	 * @param photo String:头像
	 * @return 返回 {@code Requester} 对象
	 */
	public Requester buildModifyPhotoRequest(String userName, String appKey, String photo)
	{
		String request = ProtocolBuilder.buildModifyPhotoRequest(userName, appKey, photo, deviceId, deviceModel);
		
		return new Requester(request);
	}
	
	public Requester buildCheckSessionRequest()
	{
		return new Requester("");
	}
	
	/**
	 * 通用的API HTTP请求执行类。请求API消息的拼装和执行返回均在此处逻辑操作。
	 */
	public static class Requester
	{
		private String request = null;
		int rcode = 0;
		String response = null;
		
		public Requester(String request)
		{
			this.request = request;
		}
		/**
		 * 检查会话，响应体按UTF-8文本读取
		 */
		public void checkSession(final String url)
		{
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "text/plain");
			
			boolean success = transporter.checkSession(url, headers, new HTTPTransporter.OnRequestListener()
			{
				@Override
				public void onRequest(int rcode, byte[] outputBytes)
				{
					Requester.this.rcode = rcode;
					
					if (rcode == 0) 
					{
						try 
						{
							response = new String(outputBytes, "UTF-8");
						} 
						catch (UnsupportedEncodingException e)
						{
							LOG.e(TAG, "[url:" + url + "] checkSession error!", e);
						}
					}
				}
			});
			
			if (!success)
			{
				rcode = 3000;
			}
		}
		
		public void execute(final String url,byte[] fill)
		{
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			Map<String, String> headers = new HashMap<String, String>();	
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			if(fill == null){
				LOG.e(TAG, "fill is null");
				rcode = 3004;
				return;
			}
			boolean success = transporter.post(url, headers, fill, new HTTPTransporter.OnRequestListener()
			{
				@Override
				public void onRequest(int rcode, byte[] outputBytes)
				{
					Requester.this.rcode = rcode;
					
					if (Requester.this.rcode == 0) 
					{
						try 
						{
							response = new String(outputBytes, "UTF-8");
						} 
						catch (UnsupportedEncodingException e)
						{
							LOG.e(TAG, "byte to string error!" + e.getMessage());
						}
					}
				}
			});
			
			if (!success)
			{
				rcode = 3000;
			}
		}
		
		public void execute()
		{
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");

			byte[] buffer = zipEncode(request);
			if (null == buffer)
			{
				LOG.e(TAG, "[request] zip and encode failed");
				
				rcode = 3004;
				return;
			}

			
			boolean success = transporter.post(
					"http://usermgr.service.example/UserManage/usermgrnewprofilter/", headers, buffer, new HTTPTransporter.OnRequestListener()
			{
				@Override
				public void onRequest(int rcode, byte[] outputBytes)
				{
					Requester.this.rcode = rcode;
					
					if (Requester.this.rcode == 0) 
					{
						response = decodeUnzip(outputBytes);
					}
				}
			});
			
			if (!success)
			{
				rcode = 3000;
			}
		}
		public void execute(final String url)
		{
			HTTPTransporter transporter = HTTPTransporter.createTransporter();
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Accept-Encoding", "gzip");
			headers.put("Content-Type", "application/octet-stream");
			headers.put("Charset", "UTF-8");
			
			byte[] buffer = zipEncode(request);
			if (null == buffer)
			{
				LOG.e(TAG, "[request] zip and encode failed");
				
				rcode = 3004;
				return;
			}
			
			boolean success = transporter.post(
					url, headers, buffer, new HTTPTransporter.OnRequestListener()
			{
				@Override
				public void onRequest(int rcode, byte[] outputBytes)
				{
					Requester.this.rcode = rcode;
					
					if (Requester.this.rcode == 0) 
					{
						response = decodeUnzip(outputBytes);
					}
				}
			});
			
			if (!success)
			{
				rcode = 3000;
			}
		}
		
		public boolean isOK()
		{
			return rcode == 0 && response != null && 
					getInt("RtnCode", 0) == 0;
		}
		
		public int getRcode()
		{
			return rcode != 0 ? rcode : getInt("RtnCode", 0);
		}
		
		public int getRtnCode()
		{
			return rcode;
		}
		
		public int getInt(String key, int defaultValue)
		{
			String value = getString(key);
			try
			{
				defaultValue = Integer.valueOf(value);
			}
			catch (Exception e)
			{
				LOG.e(TAG, "[key:" + key + "][value:" + value + "] get int failed(Exception)", e);
			}
			
			return defaultValue;
		}
		
		public long getLong(String key, long defaultValue)
		{
			String value = getString(key);
			try
			{
				defaultValue = Long.valueOf(value);
			}
			catch (Exception e)
			{
				LOG.e(TAG, "[key:" + key + "][value:" + value + "] get long failed(Exception)", e);
			}
			
			return defaultValue;
		}
		public String getResponse()
		{
			return response;
		}
		
		public String getString(String key)
		{
			String value = null;
			if (response == null)
			{
				return value;
			}
			String lk = "<" + key + ">";
			String rk = "</" + key + ">";
			String ldk = "<" + key + "><![CDATA[";
			String rdk = "]]></" + key + ">";
			
			// 检测值是否为CDATA
			int s = response.indexOf(ldk);
			if (s >= 0)
			{
				int e = response.indexOf(rdk);
				value = response.substring(s + ldk.length(), e);
			}
			else
			{
				int st = response.indexOf(lk);
				if (st >= 0)
				{
					int end = response.indexOf(rk);
					value = response.substring(st + lk.length(), end);
				}
			}
			
			return value;
		}
		
		/**
		 * 请求消息体计算Base64编码和GZIP压缩
		 * 
		 * @param value String
		 * @return 计算失败时返回null
		 */
		private byte[] zipEncode(String value)
		{
			try
			{
				return Base64.encodeBase64(ZipUtils.gz(value.getBytes("UTF-8")));
			}
			catch (UnsupportedEncodingException e)
			{
				LOG.e(TAG, "[value] gzip and encode failed"
						+ "(UnsupportedEncodingException)", e);
			}
			catch (Exception e)
			{
				LOG.e(TAG, "[value] gzip and encode failed(Exception)", e);
			}
			
			return null;
		}
		
		/**
		 * 回应消息体计算Base64解码和GZIP解压缩
		 * 
		 * @param bytes byte[]
		 * @return 计算失败时返回null
		 */
		final String decodeUnzip(byte[] bytes)
		{
			try
			{
				byte[] buffer = ZipUtils.ungz(Base64.decodeBase64(bytes));
				return new String(buffer, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				LOG.e(TAG, "[value:" + bytes + "] decode and ungzip failed"
						+ "(UnsupportedEncodingException)", e);
			} 
			catch (Exception e)
			{
				LOG.e(TAG, "[value:" + bytes + "] decode and ungzip failed(Exception)", e);
			}
			
			rcode = 3004;
			return null;
		}
	}
}
