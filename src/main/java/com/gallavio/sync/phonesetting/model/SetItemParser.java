package com.gallavio.sync.phonesetting.model;

import com.gallavio.sync.phonesetting.bean.SetItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 系统设置解析类.
 */
public class SetItemParser {

    /**  常量deviceid. */
    private static final String DEVICEID = "deviceid";
    /** 常量devicetype. */
    private static final String DEVICETYPE = "devicetype";
    /** 常量fileid. */
    private static final String FILEID = "fileid";
    /** 常量md5. */
    private static final String MD5 = "md5";
    /**常量 date. */
    private static final String DATE = "date";
    /**常量fileurl. */
    private static final String FILEURL = "fileurl";
    /** XML类型. */
    private String xmlType = null;
    /**  字节数组. */
    private byte[] content = null;
    /** 系统设置类. */
    private SetItem items = null;
    /**  列表. */
    private List<SetItem> list = null;
    
    /**
     *【功能】：构造方法
     * @param lists 系统设置信息list
     * @param xmlType XML类型
     */
    public SetItemParser(List<SetItem> lists, String xmlType) {
        // content stays null with this constructor, so parsing applies only to instances built
        // from bytes.
        this.xmlType = xmlType;
        list = lists;
    }

    /**
     * 构造xml解析对象.
     * @param content the xml content bytes.
     */
    public SetItemParser(byte[] content) {
        this.content = content;
        items = new SetItem();
        list = new ArrayList<SetItem>();
    }

    /**
     * content 前数据处理.
     * @param s content 
     * @return 返回数据
     */
    private String getValue(String s) {
        if (s == null) {
            s = "";
        }
        return s;
    }


    /**
     * 【功能】：把事先给予的XML文本数据解析成基本的JAVABEAN对象.
     * @return the list of parsed SetItem beans
     */
    public List<SetItem> praseXML2ListBeans() {
        try {
            final SAXParserFactory spf = SAXParserFactory.newInstance();
            try {
                // External entities are turned off where the parser supports it; if it does not,
                // parsing goes ahead without them.
                spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception e) {
                // the parser does not support these features
            }
            final SAXParser parser = spf.newSAXParser();
            final ParseHandler parseHandler = new ParseHandler();
            parser.parse(new ByteArrayInputStream(content), parseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list is returned even after a parse error and holds the items completed before it.
        return list;
    }

    /**
     * Handler.
     */
    public class ParseHandler extends DefaultHandler {
        /** the xml tag. */
        Stack tags = new Stack();
        /** the text of the element being read. */
        private final StringBuilder text = new StringBuilder();

        /**
         * Remembers the name of the element being read.
         */
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            tags.push(qName);
            text.setLength(0);
        }

        /**
         * Forgets the element that has been closed.
         */
        @Override
        public void endElement(String uri, String localName, String qName) {
            tags.pop();
            // An item is added when a "br" element is closed, empty or not. Fields read after the
            // last such point never reach the list.
            if (qName.equalsIgnoreCase("br")) {
                list.add(items);
                items = new SetItem();
            }
            text.setLength(0);
        }

        /**
         * characters.
         */
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Each call adds this chunk to the text of the current element and sets the field from it.
            text.append(ch, start, length);
            final String value = text.toString();
            final String tag = (String) tags.peek();
            if (tag.equalsIgnoreCase(DEVICEID)) {
                items.setDeviceID(value);
            }
            if (tag.equalsIgnoreCase(DEVICETYPE)) {
                items.setDeviceType(value);
            }

            if (tag.equalsIgnoreCase(FILEID)) {
                items.setFileid(value);
            }

            if (tag.equalsIgnoreCase(MD5)) {
                items.setVerificationcode(value);
            }

            if (tag.equalsIgnoreCase(DATE)) {
                items.setDate(value);
            }

            if (tag.equalsIgnoreCase(FILEURL)) {
                items.setFileurl(value);
            }
        }

    }

}
