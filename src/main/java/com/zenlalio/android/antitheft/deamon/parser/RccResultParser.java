/*
 * Copies fields from JSON reply text into bean objects. Single-object methods parse one JSON
 * object and fill a bean that the caller supplies. Array methods parse a JSON array and append one
 * new bean per object element to the caller's list, without clearing it first. Each field is
 * copied only when its key is present, so absent keys leave the bean's existing or default value.
 * JSONExceptions are caught and logged or printed, and the class keeps no per-call state.
 */
package com.zenlalio.android.antitheft.deamon.parser;

import android.text.TextUtils;

import com.zenlalio.android.antitheft.deamon.log.Log;
import com.zenlalio.android.antitheft.deamon.rcc.bean.BindDeviceBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.OperationRecordBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.PhotoListHistoryResponseBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.RccResultBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.TraceLocationBean;
import com.zenlalio.android.antitheft.deamon.rcc.bean.UpLoadPhotoBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RccResultParser {

    private static String TAG = "RccResultParser";

    /**
     * Returns a new instance on each call; since instances hold no state, any one of them can be
     * reused.
     */
    public static RccResultParser createRccResultParser() {

        return new RccResultParser();
    }

    /**
     * Parses content, not resp; resp only appears in the error log. Nothing happens when content
     * is null or empty, is not a JSON object, or the bean is null. Present keys overwrite the
     * bean's fields in the order below, and if one getString throws, the fields after it keep
     * their old values while the earlier ones stay set.
     */
    public void parserCommonResult(String resp,RccResultBean rccResultBean,String content) {
        if (content == null || TextUtils.isEmpty(content)) {
            return;
        }
       
        JSONObject jSonObj = null;
        try {
            jSonObj = new JSONObject(content);
        } catch (JSONException e1) {
            Log.e(TAG, "parserCommonResult error" + e1);
            e1.printStackTrace();
        }
        if (jSonObj == null||rccResultBean == null) {
            return;
        } else {
            try {
            	// Each key is checked with has() first, so a missing key is never an error and the
            	// bean's prior value survives.
            	if(jSonObj.has("rtncode")){
            		rccResultBean.rtncode = jSonObj
                     .getString("rtncode");
            	}
            	if(jSonObj.has("rtnmsg")){
            		rccResultBean.rtnmsg = jSonObj
                     .getString("rtnmsg");
            	}
            	if(jSonObj.has("secureid")){
            		rccResultBean.secureid = jSonObj
                     .getString("secureid");
            	}
            	if(jSonObj.has("cmds")){
            		rccResultBean.cmds = jSonObj
                     .getString("cmds");
            	}
            	if(jSonObj.has("cmdid")){
            		rccResultBean.cmdid = jSonObj
                     .getString("cmdid");
            	}
            	if(jSonObj.has("devices")){
            		rccResultBean.devices = jSonObj
                     .getString("devices");
            	}
            	if(jSonObj.has("count")){
            		rccResultBean.count = jSonObj
                     .getString("count");
            	}
            	if(jSonObj.has("photos")){
            		rccResultBean.photos = jSonObj
                     .getString("photos");
            	}
            	if(jSonObj.has("locations")){
            		rccResultBean.locations = jSonObj
                     .getString("locations");
            	}
            	 if(jSonObj.has("is_stolen")){
                		rccResultBean.is_stolen = jSonObj
                         .getString("is_stolen");
                	}
                
            } catch (JSONException e) {

                Log.e(TAG, "[String:" +resp + "] parserCommonResult error" + e);
            }
        }
    }

    /**
     * Same pattern as parserCommonResult, but the object is parsed from resp itself, and a parse
     * failure is only printed, not logged.
     */
    public void parserPushResult(RccResultBean rccResultBean,String resp) {
      
        JSONObject jSonObj = null;
        try {
            jSonObj = new JSONObject(resp);
        } catch (JSONException e1) {
        	// A malformed resp leaves jSonObj null, so the check below returns without touching
        	// the bean.
        	e1.printStackTrace();
        }
        if (jSonObj == null||rccResultBean == null) {
            return;
        } else {
            try {
            	if(jSonObj.has("rcc")){
            		rccResultBean.rcc = jSonObj
                     .getString("rcc");
            	}
            	if(jSonObj.has("content")){
            		rccResultBean.content = jSonObj
                     .getString("content");
            	}
            	if(jSonObj.has("cmdtype")){
            		rccResultBean.cmdtype = jSonObj
                     .getString("cmdtype");
            	}
            	if(jSonObj.has("cmdid")){
            		rccResultBean.cmdid = jSonObj
                     .getString("cmdid");
            	}
            	if(jSonObj.has("result")){
            		rccResultBean.result = jSonObj
                     .getString("result");
            	}
            } catch (JSONException e) {

                Log.e(TAG, "parserCommonResult error" + e);

            }
        }
		
    }
    
    /**
     * Fills the caller's upload bean from the object in resp; fields whose keys are absent keep
     * the values the bean already held.
     */
    public void parserUploadPhoto(UpLoadPhotoBean uploadPhotoBean,String resp) {
	      
        JSONObject jSonObj = null;
        try {
            jSonObj = new JSONObject(resp);
        } catch (JSONException e1) {
        	e1.printStackTrace();
        }
        if (jSonObj == null||uploadPhotoBean == null) {
            return;
        } else {
            try {
            	if(jSonObj.has("code")){
            		uploadPhotoBean.code = jSonObj
                     .getString("code");
            	}
            	if(jSonObj.has("msg")){
            		uploadPhotoBean.msg = jSonObj
                     .getString("msg");
            	}
            	if(jSonObj.has("sver")){
            		uploadPhotoBean.sver = jSonObj
                     .getString("sver");
            	}
            	if(jSonObj.has("detail")){
            		uploadPhotoBean.detail = jSonObj
                     .getString("detail");
            	}
            } catch (JSONException e) {

                Log.e(TAG, "parserCommonResult error" + e);

            }
        }
	
}
 

	/**
	 * Appends one bean per JSON object element, in array order, without clearing the list first. An
	 * empty or unparseable array leaves the list unchanged.
	 */
	public void parserUploadPhotoArrayResult(List<UpLoadPhotoBean> list,
			String resp) {
		JSONArray jSonArray = null;
		try {
			jSonArray = new JSONArray(resp);
			if (jSonArray == null)
				return;
		} catch (JSONException e) {
			Log.e(TAG, "parserUploadPhotoArrayResult jSonArray error" + e + "the content is " + resp);
			return;
		}

		// Reused across iterations, but each pass either assigns it or continues, so a bean never
		// reads the previous element's object.
		JSONObject jSonObj = null;

		for (int nIndex = 0; nIndex < jSonArray.length(); nIndex++) {
			UpLoadPhotoBean  uploadPhotoBean = new UpLoadPhotoBean();
			try {
				// An element that is not an object is logged and skipped, so the list can grow by
				// fewer items than the array length; for example, [{...}, 5, {...}] adds two
				// beans.
				jSonObj = jSonArray.getJSONObject(nIndex);
			} catch (JSONException e) {
				Log.e(TAG, "parserJsonArrayResult error jSonObj" + e + "the content is " + resp);
				continue;
			}

			try {
				if(jSonObj.has("path")){
					uploadPhotoBean.path = jSonObj
                     .getString("path");
				}
				
				if(jSonObj.has("downurl")){
					uploadPhotoBean.downurl = jSonObj
                     .getString("downurl");
				}
				if(jSonObj.has("md5")){
					uploadPhotoBean.md5 = jSonObj
                     .getString("md5");
				}
				if(jSonObj.has("crc32")){
					uploadPhotoBean.crc32 = jSonObj
                     .getString("crc32");
				}
				if(jSonObj.has("size")){
					uploadPhotoBean.size = jSonObj
                     .getString("size");
				}
			} catch (JSONException e) {
				Log.e(TAG, "parserCommonResult error" + e);
			}
			// Added even when a field copy threw, holding whatever fields were set before the
			// failure.
			list.add(uploadPhotoBean);
		}

	}
	
    /**
     * Turns each object in the resp array into a new RccResultBean appended to list. The list is
     * not cleared, and unparseable resp returns before anything is added.
     */
    public void parserJsonArrayResult(List<RccResultBean> list,String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null) return;
        } catch (JSONException e) {
            Log.e(TAG, "parserJsonArrayResult jSonArray error" +e +"the content is "+resp);
            return ;
        }

        JSONObject jSonObj = null;

        for (int nIndex = 0; nIndex < jSonArray.length(); nIndex++) {
            RccResultBean  rccResultBean = new RccResultBean();
            try {
                // Elements that are not objects are logged and skipped, not added as empty beans.
                jSonObj = jSonArray.getJSONObject(nIndex);
            } catch (JSONException e) {
                Log.e(TAG, "parserJsonArrayResult error jSonObj" +e +"the content is "+resp);
                continue;
            }

            try {
            	if(jSonObj.has("cmdid")){
            		rccResultBean.cmdid = jSonObj
                     .getString("cmdid");
            	}
            	if(jSonObj.has("dataid")){
            		rccResultBean.dataid = jSonObj
                     .getString("dataid");
            	}
            	
            	if(jSonObj.has("cmdtype")){
            		rccResultBean.cmdtype = jSonObj
                     .getString("cmdtype");
            	}
            	if(jSonObj.has("content")){
            		rccResultBean.content = jSonObj
                     .getString("content");
            	}
            	if(jSonObj.has("uid")){
            		rccResultBean.uid = jSonObj
                     .getString("uid");
            	}
            	if(jSonObj.has("token")){
            		rccResultBean.token = jSonObj
                     .getString("token");
            	}
            } catch (JSONException e) {
                Log.e(TAG, "parserCommonResult error" +e);
            }
            
            // Added even if a copy above failed partway, so the later fields of that bean stay
            // unset.
            list.add(rccResultBean);
        }
    }
    
    /**
     * Same loop as parserJsonArrayResult, but values go through BindDeviceBean's setters: devid to
     * setDeviceId, devname to setDeviceName, secureid to setSecureId.
     */
    public void parserBindDeviceListResponse(List<BindDeviceBean> devlist,String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null) return;
        } catch (JSONException e) {
            Log.e(TAG, "parserBindDeviceListResponse jSonArray error" +e +"the content is "+resp);
            return ;
        }

        JSONObject jSonObj = null;

        for (int nIndex = 0; nIndex < jSonArray.length(); nIndex++) {
        	BindDeviceBean  bindDeviceBean = new BindDeviceBean();
            try {
                jSonObj = jSonArray.getJSONObject(nIndex);
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse error jSonObj" +e +"the content is "+resp);
                continue;
            }

            try {
            	if(jSonObj.has("devid")){
            		bindDeviceBean.setDeviceId(jSonObj
                     .getString("devid"));
            	}
            	if(jSonObj.has("devname")){
            		bindDeviceBean.setDeviceName(jSonObj
                     .getString("devname"));
            	}
            	if(jSonObj.has("secureid")){
            		bindDeviceBean.setSecureId(jSonObj
                     .getString("secureid"));
            	}
            	
            } catch (JSONException e) {
                Log.e(TAG, "parserCommonResult error" +e);
            }
            
            // Appended for every object element, even one that has none of the three keys.
            devlist.add(bindDeviceBean);
        }
    }
    
    /**
     * Appends one history bean per object element of resp. Keys are matched case-sensitively, so
     * originalUrl and thumbUrl must arrive in exactly that camel case, while create_date uses an
     * underscore.
     */
    public void parserPhotoListResponse(List<PhotoListHistoryResponseBean> photoHistorylist,String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null) return;
        } catch (JSONException e) {
            Log.e(TAG, "parserPhotoListResponse jSonArray error" +e +"the content is "+resp);
            return ;
        }

        JSONObject jSonObj = null;

        for (int nIndex = 0; nIndex < jSonArray.length(); nIndex++) {
            PhotoListHistoryResponseBean  photoListHistoryResponseBean = new PhotoListHistoryResponseBean();
            try {
                jSonObj = jSonArray.getJSONObject(nIndex);
            } catch (JSONException e) {
                Log.e(TAG, "parserPhotoListResponse error jSonObj" +e +"the content is "+resp);
                continue;
            }

            try {
            	if(jSonObj.has("photoid")){
            		photoListHistoryResponseBean.photoid = jSonObj
                     .getString("photoid");
            	}
            	if(jSonObj.has("originalUrl")){
            		photoListHistoryResponseBean.originalUrl = jSonObj
                     .getString("originalUrl");
            	}
            	if(jSonObj.has("thumbUrl")){
            		photoListHistoryResponseBean.thumbUrl = jSonObj
                     .getString("thumbUrl");
            	}
            	if(jSonObj.has("create_date")){
            		photoListHistoryResponseBean.create_date = jSonObj
                     .getString("create_date");
            	}
            	
            } catch (JSONException e) {
                Log.e(TAG, "parserCommonResult error" +e);
            }
            
            photoHistorylist.add(photoListHistoryResponseBean);
        }
    }
    

    
    /**
     * Unlike the other array methods, an empty array also returns early, and an unparseable resp
     * is only printed, leaving the list untouched. Elements that cannot be read as objects leave
     * jSonObj null and are skipped.
     */
    public void parserTraceLocationResponse(List<TraceLocationBean> list,String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
        } catch (JSONException e) {
        	e.printStackTrace();
        }
        if(jSonArray==null||jSonArray.length()<=0)
        	return;
        for (int nIndex = 0; nIndex < jSonArray.length(); nIndex++) {
        	TraceLocationBean traceLocationBean = new TraceLocationBean();
        	// Declared inside the loop, so a failed read gives null here instead of the previous
        	// element's object; the catch does not continue, and the null check below depends on
        	// this.
        	JSONObject jSonObj = null;
        	try {
        		jSonObj = jSonArray.getJSONObject(nIndex);
            } catch (JSONException e) {
                Log.e(TAG, "jsonObject exception"+e);
            }

        	if(jSonObj == null)
        		continue;
            try {
            	 if(jSonObj.has("locationid")){
            		 traceLocationBean.locationid = jSonObj
                      .getString("locationid");
            	 }
            	 if(jSonObj.has("date")){
            		 traceLocationBean.date = jSonObj
                      .getString("date");
            	 }
            	 if(jSonObj.has("longitude")){
            		 // Coordinates arrive as text and are parsed; for example, "113.95" gives
            		 // 113.95. Non-numeric text throws NumberFormatException, caught below.
            		 traceLocationBean.longitude = Double.parseDouble(jSonObj
                      .getString("longitude"));
            	 }
            	 // Parsed the same way as longitude. A bad latitude stops the copy, so address,
            	 // secureid and mapapi stay unset, while a longitude that parsed is kept.
            	 if(jSonObj.has("latitude")){
            		 traceLocationBean.latitude = Double.parseDouble(jSonObj
                     .getString("latitude"));
            	 }
            	 if(jSonObj.has("address")){
            		 traceLocationBean.address = jSonObj
                     .getString("address");
            	 }
            	 if(jSonObj.has("secureid")){
            		 traceLocationBean.secureid = jSonObj
                     .getString("secureid");
            	 }
            	 if(jSonObj.has("mapapi")){
            		 traceLocationBean.mapapi = jSonObj
                     .getString("mapapi");
            	 }
            } catch (JSONException | NumberFormatException e) {
                Log.e(TAG, "parserCommonResult error" +e);
            }
            
            // Added even after a NumberFormatException. For example, longitude "abc" leaves
            // longitude at its default and skips every later field, yet the bean still goes into
            // the list.
            list.add(traceLocationBean);
        }
    }
    
    
    /**
     * Appends one operation record per object element of resp, with the same rules as the other
     * array parsers: unparseable resp is logged and adds nothing, non-object elements are logged,
     * printed and skipped, and a field failure keeps the partly filled bean.
     */
    public void parserOperationRecordResponse(List<OperationRecordBean> list,String resp) {
        JSONArray jSonArray = null;
        try {
            jSonArray = new JSONArray(resp);
            if (jSonArray == null) return;
        } catch (JSONException e) {
            Log.e(TAG, "parserOperationRecordResponse exception e = "+e+"resp="+resp);
            return ;
        }

        JSONObject jSonObj = null;

        for (int nIndex = 0; nIndex < jSonArray.length(); nIndex++) {
        	OperationRecordBean  operationRecordBean = new OperationRecordBean();
            try {
                jSonObj = jSonArray.getJSONObject(nIndex);
            } catch (JSONException e) {
                Log.e(TAG, "parserOperationRecordResponse exception e = "+e+"resp="+resp);
                e.printStackTrace();
                continue;
            }

            try {
            	if(jSonObj.has("cmdid")){
            		operationRecordBean.cmdid = jSonObj
                     .getString("cmdid");
            	}
            	if(jSonObj.has("cmdtype")){
            		operationRecordBean.cmdtype = jSonObj
                     .getString("cmdtype");
            	}
            	if(jSonObj.has("exec_date")){
            		operationRecordBean.exec_date = jSonObj
                     .getString("exec_date");
            	}
            	if(jSonObj.has("create_date")){
            		operationRecordBean.create_date = jSonObj
                     .getString("create_date");
            	}
            	if(jSonObj.has("content")){
            		operationRecordBean.content = jSonObj
                     .getString("content");
            	}
            	
            	if(jSonObj.has("result")){
            		operationRecordBean.result = jSonObj
                     .getString("result");
            	}
            } catch (JSONException e) {
                Log.e(TAG, "parserCommonResult error" +e);
            }
            
            // Appended even when a getString above threw, so the fields after the failing key keep
            // their defaults.
            list.add(operationRecordBean);
        }
    }
    
    
}
