/*
 * Turns an SmsMessage into a single-line XML string made of a UTF-8 declaration and a Message
 * element. The Message element has one child per field and a nested ItemInfo element for the
 * SmsItemInfo values. format appends one composeField piece per field, each ending in CR LF, then
 * removes every CR LF. Text values pass through escapeXml, and numbers are written as decimal
 * text. SmsMessage.setXml reads back the same element names.
 */
package com.gallavio.sync.source.pim.sms;

import java.util.Locale;

/**
 * Formats the content of a SmsMessage to a Xml string.
 */
public class SmsXmlFormatter {

    public String format(SmsMessage smsMessage) {

        StringBuffer result = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        result.append("\r\n");
        result.append("<Message>").append("\r\n");

        // String fields are left out when null but written as an empty element when "", the value
        // SmsMessage fields start with; int fields are always written, 0 included.
        if (smsMessage.getAddress() != null) {
            result.append(composeFieldAddress(smsMessage.getAddress()));
        }

        if (smsMessage.getDate() != null && smsMessage.getDate().length() > 0) {
            // Date must be a decimal long. The empty string SmsMessage starts with is left out,
            // like null.
            result.append(composeFieldDate(Long.parseLong(smsMessage.getDate())));
        }

        if (smsMessage.getReceiveDate() != null) {
            result.append(composeFieldReceiveDate(smsMessage.getReceiveDate()));
        }

        result.append(composeFieldProtocol(smsMessage.getProtocol()));
        result.append(composeFieldIsRead(smsMessage.getIsRead()));
        result.append(composeFieldStatus(smsMessage.getStatus()));
        result.append(composeFieldType(smsMessage.getType()));

        if (smsMessage.getSubject() != null) {
            result.append(composeFieldSubject(smsMessage.getSubject()));
        }

        if (smsMessage.getBodyData() != null) {
            result.append(composeFieldBody(smsMessage.getBodyData()));
        }

        if (smsMessage.getName() != null) {
            result.append(composeFieldName(smsMessage.getName()));
        }
        // Assumes getItemInfoData is non-null; the snippet is the only optional child inside
        // ItemInfo.
        result.append("<ItemInfo>").append("\r\n");
        result.append(composeFieldCardType(smsMessage.getItemInfoData().getCardType()));
        result.append(composeFieldNetWorkType(smsMessage.getItemInfoData().getNetworkType()));

        if (smsMessage.getItemInfoData().getSnippet() != null) {
            result.append(composeFieldSnippet(smsMessage.getItemInfoData().getSnippet()));
        }

        result.append(composeFieldSnippetCs(smsMessage.getItemInfoData().getSnippetCs()));
        result.append(composeFieldPrivateMode(smsMessage.getItemInfoData().getPrivateMode()));
        result.append(composeFieldImportFlag(smsMessage.getItemInfoData().getImportFlag()));
        result.append(composeFieldLockedFlag(smsMessage.getItemInfoData().getLockFlag()));
        result.append(composeFieldMessageType(smsMessage.getItemInfoData().getMessageType()));
        result.append(composeFieldSize(smsMessage.getItemInfoData().getSize()));
        result.append(composeFieldOperId(smsMessage.getItemInfoData().getOperId()));
        result.append("</ItemInfo>").append("\r\n");

        result.append("</Message>"); // end of the xml file

        // The strip runs over the whole text, values included, so a CR LF inside a body is lost
        // too. For example, "a\r\nb" is written as "ab", while a lone LF stays.
        String xmlResult = result.toString().replaceAll("\r\n", "");

        return xmlResult;
    }

    public String composeFieldAddress(String address) {
        // Text fields use String.format without a Locale because %s with a String is not
        // locale-sensitive; escapeXml stops markup characters in the value from ending the element
        // early.
        return String.format("<Address>%s</Address>\r\n", escapeXml(address));
    }

    public String composeFieldDate(long date) {
        // Long.toString ignores locale, so no Locale is passed here; for example, 1234567 is
        // written as "1234567" with no grouping.
        return String.format("<Date>%s</Date>\r\n", Long.toString(date));
    }

    public String composeFieldReceiveDate(String date) {
        // The receive date is written as escaped text, unlike Date, which is parsed as a number
        // first.
        return String.format("<Receive_Date>%s</Receive_Date>\r\n", escapeXml(date));
    }

    public String composeFieldProtocol(int protocol) {
        // Locale.US keeps %d output in ASCII digits whatever the device locale, for this and every
        // other int field.
        return String.format(Locale.US, "<Protocol>%d</Protocol>\r\n", protocol);
    }

    public String composeFieldIsRead(int isRead) {
        return String.format(Locale.US, "<IsRead>%d</IsRead>\r\n", isRead);
    }

    public String composeFieldStatus(int status) {
        return String.format(Locale.US, "<Status>%d</Status>\r\n", status);
    }

    public String composeFieldType(int type) {
        return String.format(Locale.US, "<Type>%d</Type>\r\n", type);
    }

    public String composeFieldSubject(String subject) {
        return String.format("<Subject>%s</Subject>\r\n", escapeXml(subject));
    }

    public String composeFieldBody(String body) {
        return String.format("<Body>%s</Body>\r\n", escapeXml(body));
    }

    public String composeFieldName(String name) {
        return String.format("<Name>%s</Name>\r\n", escapeXml(name));
    }
    
    /**
     * The ItemInfo int fields follow the same pattern; a negative value prints with a leading
     * minus, so -1 is written as "-1".
     */
    public String composeFieldCardType(int cardType) {
        return String.format(Locale.US, "<Card_Type>%d</Card_Type>\r\n", cardType);
    }

    public String composeFieldNetWorkType(int networkType) {
        return String.format(Locale.US, "<Network_Type>%d</Network_Type>\r\n", networkType);
    }

    public String composeFieldSnippet(String snippet) {
        return String.format("<Snippet>%s</Snippet>\r\n", escapeXml(snippet));
    }

    public String composeFieldSnippetCs(int snippetCs) {
        return String.format(Locale.US, "<Snippet_Cs>%d</Snippet_Cs>\r\n", snippetCs);
    }

    public String composeFieldPrivateMode(int privateMode) {
        return String.format(Locale.US, "<PrivateFlag>%d</PrivateFlag>\r\n", privateMode);
    }

    public String composeFieldImportFlag(int importFlag) {
        return String.format(Locale.US, "<ImportFlag>%d</ImportFlag>\r\n", importFlag);
    }

    public String composeFieldLockedFlag(int lockedFlag) {
        return String.format(Locale.US, "<LockedFlag>%d</LockedFlag>\r\n", lockedFlag);
    }

    public String composeFieldMessageType(int messageType) {
        return String.format(Locale.US, "<Message_Type>%d</Message_Type>\r\n", messageType);
    }

    public String composeFieldSize(int size) {
        return String.format(Locale.US, "<M_Size>%d</M_Size>\r\n", size);
    }

    public String composeFieldOperId(int operId) {
        return String.format(Locale.US, "<Oper_ID>%d</Oper_ID>\r\n", operId);
    }

    /**
     * Escapes the five XML special characters, for example "a<b & c" becomes "a&lt;b &amp; c".
     * Null is returned as null, and String.format would print it as "null"; format only passes
     * non-null values.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Capacity starts at the input length and grows as entities are added; for example, "a&b"
        // (3 chars) becomes "a&amp;b" (7).
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
