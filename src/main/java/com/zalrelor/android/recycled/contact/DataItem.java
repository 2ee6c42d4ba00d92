/*
 * Row model filled by QueryResBean.parse; separator rows carry only delDate and delCount, while
 * contact rows carry the other fields.
 */
package com.zalrelor.android.recycled.contact;

/**
 * 1.表示分隔帖，2.表示内容帖
 */
public class DataItem {
    public String guid = "";
    public String tel = "";
    public String name = "";
    public String delTime="";
    public boolean isSelected = false;
    public String delDate = "";
    public int dataType = 2;
    public String delCount = "";
}
