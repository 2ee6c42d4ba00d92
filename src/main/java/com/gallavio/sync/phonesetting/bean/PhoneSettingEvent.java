/*
 * Mutable message carried on the default EventBus; type says which fields a receiver reads: the
 * progress fields, result, or fileSize.
 */
package com.gallavio.sync.phonesetting.bean;

public class PhoneSettingEvent {
    
    public int progress;
    
    public String dataType;
    
    public int result;
    
    public int operationType;
    
    /*
     * 0 progress
     * 1 result
     * 2 file size
     */
    public int type;
    
    public static final int ONPROGRESS = 0 ;
    
    public static final int ONRESULT = 1 ;

    public static final int ONFILESIZE = 2 ;
    
    public String fileSize;
}
