/*
 * Turns an integer result code from the account and authorization layer into a message a user can
 * read, in two steps. getResId maps each recognised code to an R.string resource ID. getString
 * then resolves that ID through a Context. Both methods are static and keep no shared state, so
 * they can be called in any order and from any thread. getResId is pure; getString only adds the
 * resource lookup.
 */
package com.zalrelor.uac.android.view;

import android.content.Context;

import com.android.coolwind.R;

/**
 * Holds no instances or fields; it only groups the two static lookups. The table of
 * code-to-message pairs lives entirely in the switch inside getResId, so adding a message means
 * adding one case there.
 */
public class PromptResource {
    /**
     * Returns a resource ID, not text, so callers that already hold their own Resources can
     * resolve it. Every int input yields a valid ID: known codes get their own message and
     * everything else gets the failure message. For example, getResId(3001) returns
     * R.string.umgr_rcode_http_req_failure, while getResId(-1) or getResId(9999) returns
     * R.string.umgr_rcode_fail.
     */
    public static int getResId(int code) {
        // The fallback is assigned before the switch so that the empty default branch needs no
        // statement of its own. If this initial value were removed, the compiler would reject the
        // read in the return, because resId would not be definitely assigned on the default path.
        int resId = R.string.umgr_rcode_fail;
        
        // Each case label is a distinct int constant, so the order of the cases does not affect
        // which one matches. Java rejects a repeated label at compile time, which means each code
        // can map to only one message. A new code can be placed anywhere in the list. Every case
        // ends in break, so one match sets resId exactly once and never falls through into the
        // next case.
        switch(code) {
        // Code 0 is treated as success and still gets a message (umgr_rcode_ok), so callers can
        // show a result string without first checking whether the code was zero.
        case 0:
            resId = R.string.umgr_rcode_ok;
            break;
        case 1:
            resId = R.string.umgr_rcode_illigel_request;
            break;
        case 4001:
            resId = R.string.umgr_rcode_json_parse_failure;
            break;
        case 3001:
            resId = R.string.umgr_rcode_http_req_failure;
            break;
        case 3002:
            resId = R.string.umgr_rcode_http_res_failure;
            break;
        case 3003:
            resId = R.string.umgr_rcode_http_recv_failure;
            break;
        case 3004:
            resId = R.string.umgr_rcode_http_client_protocol_failure;
            break;
        case 3005:
            resId = R.string.umgr_rcode_http_ioexception;
            break;
        case 4003:
            resId = R.string.umgr_rcode_server_startup_failure;
            break;
        case 4004:
            resId = R.string.umgr_rcode_illigel_appid_configuration;
            break;
        case 1101:
            resId = R.string.umgr_rcode_username_used;
            break;
        case 1109:
            resId = R.string.umgr_rcode_modification_failure;
            break;
        case 1107:
            resId = R.string.umgr_rcode_user_unlogined;
            break;
        case 1116:
            resId = R.string.umgr_rcode_userinfo_modification_failure;
            break;
        case 1128:
            resId = R.string.umgr_rcode_phoneno_binded;
            break;
        case 1111:
            resId = R.string.umgr_rcode_get_password_failure;
            break;
        case 1147:
            resId = R.string.umgr_rcode_user_unactivited;
            break;
        case 1108:
            resId = R.string.umgr_rcode_register_failure;
            break;
        case 1155:
            resId = R.string.umgr_rcode_user_unauthed;
            break;
        case 1167:
            resId = R.string.umgr_rcode_deviceid_absent;
            break;
        case 1146:
            resId = R.string.umgr_rcode_illigel_device;
            break;
        case 4002:
            resId = R.string.umgr_rcode_server_uninstalled;
            break;
        case 1138:
            resId = R.string.umgr_rcode_password_modification_failure;
            break;
        case 1119:
            resId = R.string.umgr_rcode_private_password_modification_failure;
            break;
        case 1140:
            resId = R.string.umgr_rcode_illigel_private_password;
            break;
        case 1163:
            resId = R.string.umgr_rcode_session_expired;
            break;
        case 4009:
            resId = R.string.umgr_rcode_userid_required;
            break;
        case 1130:
            resId = R.string.umgr_rcode_device_disabled;
            break;
        case 2010:
            resId = R.string.umgr_rcode_illigel_redirect_url;
            break;
        case 4010:
            resId = R.string.umgr_rcode_get_local_logininfo_failed;
            break;
        case 1186:
            resId = R.string.umgr_rcode_third_binded;
            break;
        case 1139:
            resId = R.string.umgr_rcode_phoneno_register_required;
            break;
        case 2025:
            resId = R.string.umgr_rcode_get_api_failure;
            break;
        case 1156:
            resId = R.string.umgr_rcode_authcode_sent_beyond_maximum;
            break;
        // From 5000 to 5003 the targets come from the umgr_error_ resource group rather than
        // umgr_rcode_. Codes 5005 and 5006 go back to umgr_rcode_ names, and no case covers 5004,
        // so 5004 falls to the default failure message.
        case 5000:
            resId = R.string.umgr_error_illigel_username;
            break;
        case 5001:
            resId = R.string.umgr_error_illigel_authcode;
            break;
        case 5002:
            resId = R.string.umgr_error_illigel_pwd;
            break;
        case 5003:
            resId = R.string.umgr_error_illigel_confirm_pwd;
            break;
        case 5005:
            resId = R.string.umgr_rcode_illigel_phone;
            break;
        case 5006:
            resId = R.string.umgr_rcode_illigel_mail;
            break;
        case 1105:
            resId = R.string.umgr_rcode_user_probation_expired;
            break;
        case 1122:
            resId = R.string.umgr_rcode_database_failure;
            break;
        case 1136:
            resId = R.string.umgr_rcode_user_unbind_phoneno;
            break;
        case 1112:
            resId = R.string.umgr_rcode_incorrect_original_password;
            break;
        case 1149:
            resId = R.string.umgr_rcode_user_password_empty;
            break;
        case 1118:
            resId = R.string.umgr_rcode_logout_failure;
            break;
        case 1129:
            resId = R.string.umgr_rcode_link_failure;
            break;
        case 1115:
            resId = R.string.umgr_rcode_activate_link_failure;
            break;
        case 1114:
            resId = R.string.umgr_rcode_user_activated;
            break;
        case 1151:
            resId = R.string.umgr_rcode_network_failure;
            break;
        case 1133:
            resId = R.string.umgr_rcode_authcode_failure;
            break;
        case 1134:
            resId = R.string.umgr_rcode_authcode_expired;
            break;
        case 1106:
            resId = R.string.umgr_rcode_device_register_user_too_much;
            break;
        case 1110:
            resId = R.string.umgr_rcode_device_login_user_too_much;
            break;
        case 4006:
            resId = R.string.umgr_rcode_rpc_failure;
            break;
        case 1103:
            resId = R.string.umgr_rcode_password_mismatch;
            break;
        case 1104:
            resId = R.string.umgr_rcode_user_disabled;
            break;
        case 1113:
            resId = R.string.umgr_rcode_get_userinfo_failure;
            break;
        case 1102:
            resId = R.string.umgr_rcode_user_absent;
            break;
        case 1157:
            resId = R.string.umgr_rcode_nickname_existed;
            break;
        case 4005:
            resId = R.string.umgr_rcode_response_mismatch;
            break;
        case 1158:
            resId = R.string.umgr_rcode_user_forbidden;
            break;
        case 4000:
            resId = R.string.umgr_rcode_input_appid_mismatch;
            break;
        case 2001:
            resId = R.string.umgr_rcode_appid_required;
            break;
        case 2011:
            resId = R.string.umgr_rcode_app_offline;
            break;
        case 2008:
            resId = R.string.umgr_rcode_appid_absent;
            break;
        case 2028:
            resId = R.string.umgr_rcode_api_unauthorized;
            break;
        case 2009:
            resId = R.string.umgr_rcode_illigel_appkey;
            break;
        case 2002:
            resId = R.string.umgr_rcode_appkey_required;
            break;
        case 2026:
            resId = R.string.umgr_rcode_authorize_scope_failure;
            break;
        case 2013:
            resId = R.string.umgr_rcode_illigel_access_token;
            break;
        case 2016:
            resId = R.string.umgr_rcode_validate_access_token_failure;
            break;
        case 2015:
            resId = R.string.umgr_rcode_access_token_abolished;
            break;
        case 2014:
            resId = R.string.umgr_rcode_access_token_expired;
            break;
        case 2007:
            resId = R.string.umgr_rcode_access_token_required;
            break;
        case 2018:
            resId = R.string.umgr_rcode_get_code_failure;
            break;
        case 2017:
            resId = R.string.umgr_rcode_get_appid_failure;
            break;
        case 2023:
            resId = R.string.umgr_rcode_get_app_scope_failure;
            break;
        case 2024:
            resId = R.string.umgr_rcode_get_app_scope_on_user_failure;
            break;
        case 2012:
            resId = R.string.umgr_rcode_http_post_required;
            break;
        case 2004:
            resId = R.string.umgr_rcode_illigel_grant_type;
            break;
        case 2005:
            resId = R.string.umgr_rcode_code_required;
            break;
        case 2006:
            resId = R.string.umgr_rcode_refresh_token_required;
            break;
        case 2021:
            resId = R.string.umgr_rcode_get_access_token_failure;
            break;
        case 2019:
            resId = R.string.umgr_rcode_get_access_token_by_code_failure;
            break;
        case 2003:
            resId = R.string.umgr_rcode_illigel_http_authorization;
            break;
        case 2000:
            resId = R.string.umgr_rcode_illigel_response_type;
            break;
        case 2022:
            resId = R.string.umgr_rcode_get_refresh_token_failure;
            break;
        case 4007:
            resId = R.string.umgr_rcode_zip_failure;
            break;
        case 4008:
            resId = R.string.umgr_rcode_unzip_failure;
            break;
        case 2020:
            resId = R.string.umgr_rcode_code_reused;
            break;
        case 2034:
            resId = R.string.umgr_rcode_app_apply_permissions_required;
            break;
        case 2027:
            resId = R.string.umgr_rcode_authorize_expiretime_failure;
            break;
        case 2035:
            resId = R.string.umgr_rcode_illigel_uid;
            break;
        // Code 3000 is matched on its own, separately from 3001–3005, which each have a more
        // specific message. A code in that range with no case of its own, such as 3006, gets the
        // generic failure string rather than the umgr_rcode_http_failure one.
        case 3000:
            resId = R.string.umgr_rcode_http_failure;
            break;
        // This branch is empty on purpose. Unlisted codes, negative values and any large int keep
        // the fallback assigned before the switch, so the method never throws for an unknown code.
        default:

        }
        // The value reached here is either the ID set by exactly one matching case or the initial
        // fallback. No other path changes resId.
        return resId;
    }
    
    
    /**
     * Resolves the ID from getResId against the given Context, so the text follows that Context's
     * configuration, including its locale. A null context causes a NullPointerException on the
     * call below. Because getResId always returns an ID, this method returns a string for any
     * code, including codes it does not recognise.
     */
    public static String getString(Context context, int code) {
        return context.getString(getResId(code));
    }
}
