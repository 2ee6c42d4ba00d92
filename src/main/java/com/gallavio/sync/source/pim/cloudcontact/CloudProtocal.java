/*
 * String constants for the cloud contact protocol. Most are field names, such as datatype, cursor,
 * psize, status, count, next and the session and anchor fields. The rest are a version code and
 * four scene codes.
 */
package com.gallavio.sync.source.pim.cloudcontact;

public class CloudProtocal {

    public static final String DATATYPE = "datatype";
    
    public static final String CURSOR = "cursor";

    public static final String PSIZE = "psize";
    
    public static final String SYNCTYE = "synctype";
    
    /**
     * Unlike its neighbours, this constant is a value, "2", and not a field name.
     */
    public static final String VERSION_CODE = "2";

    public static final String RESPURL = "respuri";
    
    public static final String STATUS = "status";
    
    public static final String COUNT = "count";
    
    public static final String NEXT = "next";

    public static final String JESSIONID = "jsessionid";
    
    public static final String LAST = "last";
    
    public static final String CLIENTNEXT = "clientnext";
    
    public static final String SERVERNEXT = "servernext";
    
    /**
     * Three-digit scene codes, kept as strings.
     */
    public static final String SENCE_001 = "001";
    public static final String SENCE_101 = "101";
    public static final String SENCE_102 = "102";
    public static final String SENCE_103 = "103";    
}
