/*
 * Maps numeric result codes to string-resource keys that callers pass to L10NString, as
 * BaseFragment.showLongToast does. Judged by the keys they return, the 1000s cover account and
 * password outcomes, the 2000s app, scope and token outcomes, the 3000s HTTP failures, the 4000s
 * local processing failures and the 5000s input checks. Any code not listed, including gaps such
 * as 1001, falls to the default and gets the same key as code 1.
 */
package com.zalrelor.uac.android.api.view.basic;

public class StringResource
{
	/**
	 * A lookup with no state, and every case returns, so none falls through; for example, 1163
	 * returns umgr_rcode_session_expired and -1 returns umgr_rcode_fail.
	 */
	public static String getKeyByRcode(int rcode)
	{
		
		switch(rcode)
		{
			// Code 0 is the success value the request callbacks test for, and it still has its own
			// key here.
			case 0: 
			{
				
				return "umgr_rcode_ok";
			}
			
			// AuthenticateActivity shows this code when the intent action matches none of its
			// three requests.
			case 1: 
			{
				
				return "umgr_rcode_fail";
			}
			
			case 1000: 
			{
				
				return "umgr_rcode_illigel_phone";
			}
			
			case 1002: 
			{
				
				return "umgr_rcode_username_used";
			}
			
			// AuthenticateActivity passes 1003 to showPrompt for an empty password; like the
			// 5000s, this key uses the umgr_error_ prefix instead of umgr_rcode_.
			case 1003: 
			{
	
	            return "umgr_error_illigel_pwd";
	        }
			
			case 1012:
			{
				
				return "umgr_rcode_user_absent";
			}
			
			case 1013: 
			{
	
	            return "umgr_rcode_password_mismatch";
	        }
			
			case 1018:
			{
				
				return "umgr_rcode_logout_failure";
			}
			
			case 1104: 
			{
				
				return "umgr_rcode_user_disabled";
			}
			
			case 1105: 
			{
				
				return "umgr_rcode_user_probation_expired";
			}
			
			case 1106: 
			{
				
				return "umgr_rcode_device_register_user_too_much";
			}
			
			case 1109: 
			{
				
				return "umgr_rcode_modification_failure";
			}
			
			case 1110: 
			{
				
				return "umgr_rcode_device_login_user_too_much";
			}
			
			case 1111: 
			{
				
				return "umgr_rcode_get_password_failure";
			}
			
			case 1112: 
			{
				
				return "umgr_rcode_incorrect_original_password";
			}
			
			case 1113: 
			{
				
				return "umgr_rcode_get_userinfo_failure";
			}
			
			case 1114: 
			{
				
				return "umgr_rcode_user_activated";
			}
			
			case 1115: 
			{
				
				return "umgr_rcode_activate_link_failure";
			}
			
			case 1116: 
			{
				
				return "umgr_rcode_userinfo_modification_failure";
			}
			
			case 1119: 
			{
				
				return "umgr_rcode_private_password_modification_failure";
			}
			
			case 1122: 
			{
				
				return "umgr_rcode_database_failure";
			}
			
			case 1128: 
			{
				
				return "umgr_rcode_phoneno_binded";
			}
			
			case 1129: 
			{
	
	            return "umgr_rcode_link_failure";
	        }
			
			case 1130: 
			{
				
				return "umgr_rcode_device_disabled";
			}
			
			case 1133: 
			{
				
				return "umgr_rcode_authcode_failure";
			}
			
			case 1134: 
			{
				
				return "umgr_rcode_authcode_expired";
			}
			
			case 1136: 
			{
				
				return "umgr_rcode_user_unbind_phoneno";
			}
			
			case 1138: 
			{
				
				return "umgr_rcode_password_modification_failure";
			}
			
			case 1139: 
			{
				
				return "umgr_rcode_phoneno_register_required";
			}
			
			case 1140: 
			{
				
				return "umgr_rcode_illigel_private_password";
			}
			
			case 1146: 
			{
				
				return "umgr_rcode_illigel_device";
			}
			
			case 1147: 
			{
				
				return "umgr_rcode_user_unactivited";
			}
			
			case 1149: 
			{
				
				return "umgr_rcode_user_password_empty";
			}
			
			case 1151: 
			{
				
				return "umgr_rcode_network_failure";
			}
			
			case 1155: 
			{
	
	            return "umgr_rcode_user_unauthed";
	        }
			
			case 1156: 
			{
				
				return "umgr_rcode_authcode_sent_beyond_maximum";
			}
			
			case 1157: 
			{
				
				return "umgr_rcode_nickname_existed";
			}
			
			case 1158: 
			{
				
				return "umgr_rcode_user_forbidden";
			}
			
			case 1163: 
			{
	
	            return "umgr_rcode_session_expired";
	        }
			
			case 1167: 
			{
	
	            return "umgr_rcode_deviceid_absent";
	        }
			
			case 1186: 
			{
				
				return "umgr_rcode_third_binded";
			}
			
			// The 2000 block holds the app, code, scope and token keys; 2029 to 2033 are not
			// listed and fall to the default.
			case 2000: 
			{
				
				return "umgr_rcode_illigel_response_type";
			}
			
			case 2001: 
			{
				
				return "umgr_rcode_appid_required";
			}
			
			case 2002: 
			{
				
				return "umgr_rcode_appkey_required";
			}
			
			case 2003: 
			{
				
				return "umgr_rcode_illigel_http_authorization";
			}
			
			case 2004: 
			{
				
				return "umgr_rcode_illigel_grant_type";
			}
			
			case 2005: 
			{
				
				return "umgr_rcode_code_required";
			}
			
			case 2006: 
			{
				
				return "umgr_rcode_refresh_token_required";
			}
			
			case 2007: 
			{
				
				return "umgr_rcode_access_token_required";
			}
			
			case 2008: 
			{
				
				return "umgr_rcode_appid_absent";
			}
			
			case 2009: 
			{
				
				return "umgr_rcode_illigel_appkey";
			}
			
			case 2010: 
			{
				
				return "umgr_rcode_illigel_redirect_url";
			}
			
			case 2011: 
			{
				
				return "umgr_rcode_app_offline";
			}
			
			case 2012: 
			{
				
				return "umgr_rcode_http_post_required";
			}
			
			case 2013: 
			{
				
				return "umgr_rcode_illigel_access_token";
			}
			
			case 2014: 
			{
				
				return "umgr_rcode_access_token_expired";
			}
			
			case 2015: 
			{
				
				return "umgr_rcode_access_token_abolished";
			}
			
			case 2016: 
			{
				
				return "umgr_rcode_validate_access_token_failure";
			}
			
			case 2017: 
			{
				
				return "umgr_rcode_get_appid_failure";
			}
			
			case 2018: 
			{
				
				return "umgr_rcode_get_code_failure";
			}
			
			case 2019: 
			{
				
				return "umgr_rcode_get_access_token_by_code_failure";
			}
			
			case 2020: 
			{
				
				return "umgr_rcode_code_reused";
			}
			
			case 2021: 
			{
				
				return "umgr_rcode_get_access_token_failure";
			}
			
			case 2022: 
			{
				
				return "umgr_rcode_get_refresh_token_failure";
			}
			
			case 2023: 
			{
				
				return "umgr_rcode_get_app_scope_failure";
			}

			case 2024: 
			{
				
				return "umgr_rcode_get_app_scope_on_user_failure";
			}

			case 2025: 
			{
				
				return "umgr_rcode_get_api_failure";
			} 
			
			case 2026: 
			{
				
				return "umgr_rcode_authorize_scope_failure";
			}
			
			case 2027: 
			{
				
				return "umgr_rcode_authorize_expiretime_failure";
			}
			
			case 2028: 
			{
				
				return "umgr_rcode_api_unauthorized";
			}
			
			case 2034: 
			{
				
				return "umgr_rcode_app_apply_permissions_required";
			}
			
			case 2035: 
			{
				
				return "umgr_rcode_illigel_uid";
			}
			
			// The 3000 block keys HTTP-level failures, running without gaps from 3000 to 3005.
			case 3000: 
			{
				
				return "umgr_rcode_http_failure";
			}
			
			case 3001: 
			{
				
				return "umgr_rcode_http_req_failure";
			}
			
			case 3002: 
			{
				
				return "umgr_rcode_http_res_failure";
			}
			
			case 3003: 
			{
				
				return "umgr_rcode_http_recv_failure";
			}
			
			case 3004: 
			{
				
				return "umgr_rcode_http_client_protocol_failure";
			}
			
			case 3005: 
			{
				
				return "umgr_rcode_http_ioexception";
			}
			
			// The 4000 block skips 4011 to 4015, which return the default key.
			case 4000: 
			{
				
				return "umgr_rcode_input_appid_mismatch";
			}
			
			case 4001: 
			{
				
				return "umgr_rcode_json_parse_failure";
			}
			
			case 4002: 
			{
				
				return "umgr_rcode_server_uninstalled";
			}
			
			case 4003: 
			{
				
				return "umgr_rcode_server_startup_failure";
			}
			
			case 4004: 
			{
				
				return "umgr_rcode_illigel_appid_configuration";
			}
			
			case 4005: 
			{
				
				return "umgr_rcode_response_mismatch";
			}
			
			case 4006: 
			{
				
				return "umgr_rcode_rpc_failure";
			}
			
			case 4007: 
			{
				
				return "umgr_rcode_zip_failure";
			}
			
			case 4008: 
			{
				
				return "umgr_rcode_unzip_failure";
			}
			
			case 4009: 
			{
				
				return "umgr_rcode_userid_required";
			}
			
			case 4010: 
			{
				
				return "umgr_rcode_get_local_logininfo_failed";
			}
			
			case 4016: 
			{
				
				return "umgr_rcode_user_unlogined";
			}
			
			case 4017: 
			{
				return "umgr_rcode_illigel_request";
				
			}
			
			// From 5000 on, the keys name input checks on username, authcode, confirm password and
			// mail.
			case 5000: 
			{
				
				return "umgr_error_illigel_username";
			}
			
			case 5001: 
			{
				
				return "umgr_error_illigel_authcode";
			}
			
			case 5002: 
			{
				
				return "umgr_error_illigel_confirm_pwd";
			}
	        	
	        // 5003 is not listed, so it returns the default key.
	        case 5004: 
	        {
	
	            return "umgr_rcode_illigel_mail";
	        } 
			
			// Shares its key with code 1, so from the key alone a caller cannot tell an unlisted
			// code from code 1.
			default:
			{
				
				return "umgr_rcode_fail";
			}
		}
	}	
	
}
