/*
 * Holds one chat comment read from an XML document. The constructor reads author, avatar, text and
 * id through XPath expressions built on a caller-given prefix. It also turns the element's
 * timestamp attribute into an age relative to a reference time. getFormattedTime renders that age
 * as an English phrase such as "5 minutes ago". Each setter changes only its own field, so
 * changing the reference time later does not recompute the stored age.
 */
package com.veltavo.health.util;

import com.veltavo.health.models.parsers.XmlDocument;

public class ChatComment
{
    public static final String CHAT_HOST_NAME = "chat.example";
    public static final String CHAT_STAGING_HOST_NAME = "chat.staging.example";
    
    private static final String AUTHOR_NAME = "/author_name";
    private static final String AVATAR = "/avatar";
    private static final String COMMENT = "/comment";
    private static final String ID = "/@id";
    
    /**
     * Singular unit words; getFormattedTimeForCount adds the plural s.
     */
    private static final String SECOND = "second";
    private static final String MINUTE = "minute";
    private static final String HOUR = "hour";
    private static final String DAY = "day";
    
    private String mAuthor;
    private String mAvatar;
    private String mText;
    /**
     * Not filled by the constructor; it stays null until setType is called.
     */
    private String mType;
    private String mItemID;
    private long mReferenceTimeIntervalInSeconds;
    private long mTimeIntervalInSeconds;
    
    public ChatComment(XmlDocument xml, String prefix,
                       long referenceTimeIntervalInSeconds)
    {
        mAuthor = xml.getStringForXPath(prefix + AUTHOR_NAME);
        mAvatar = xml.getStringForXPath(prefix + AVATAR);
        mText = xml.getStringForXPath(prefix + COMMENT);
        mItemID = xml.getStringForXPath(prefix + ID);
        mReferenceTimeIntervalInSeconds = referenceTimeIntervalInSeconds;
        // Age is the reference seconds minus the timestamp attribute text as converted by
        // Util.zeroLongIfNotValid, so a reference of 1000 and a timestamp of 880 give 120.
        mTimeIntervalInSeconds = mReferenceTimeIntervalInSeconds - Util.zeroLongIfNotValid(xml.getStringForXPath(prefix +
                                                                                                            "/@timestamp"));
    }
    
    public String getFormattedTime() {
        // Each threshold picks the largest unit whose count is at least one, and integer division
        // truncates: 119 gives "1 minute ago", 7200 gives "2 hours ago", and any age of a day or
        // more is counted in days.
        if (mTimeIntervalInSeconds < 60)
            return getFormattedTimeForCount(mTimeIntervalInSeconds, SECOND);
        if (mTimeIntervalInSeconds < 3600)
            return getFormattedTimeForCount(mTimeIntervalInSeconds / 60, MINUTE);
        if (mTimeIntervalInSeconds < 86400)
            return getFormattedTimeForCount(mTimeIntervalInSeconds / 3600, HOUR);
        return getFormattedTimeForCount(mTimeIntervalInSeconds / 86400, DAY);
    }
    
    public String getFormattedTimeForCount(long count, String baseUnit) {
        // A negative age, from a timestamp after the reference, falls into the seconds branch and
        // is shown as "0 seconds ago".
        if (count < 0)
            count = 0;
        return String.format("%d %s%s ago", count, baseUnit, count == 1 ? "" : "s");
    }
    
    public String getAuthor() {
        return mAuthor;
    }
    
    public void setAuthor(String author) {
        mAuthor = author;
    }
    
    public String getAvatar() {
        return mAvatar;
    }
    
    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }
    
    public String getText() {
        return mText;
    }
    
    public void setText(String text) {
        mText = text;
    }
    
    public String getType() {
        return mType;
    }
    
    public void setType(String type) {
        mType = type;
    }
    
    public String getItemID() {
        return mItemID;
    }
    
    public void setItemID(String itemID) {
        mItemID = itemID;
    }
    
    public long getReferenceTimeIntervalInSeconds() {
        return mReferenceTimeIntervalInSeconds;
    }
    
    public void setReferenceTimeIntervalInSeconds(long referenceTimeIntervalInSeconds) {
        mReferenceTimeIntervalInSeconds = referenceTimeIntervalInSeconds;
    }
    
    public long getTimeIntervalInSeconds() {
        return mTimeIntervalInSeconds;
    }
    
    public void setTimeIntervalInSeconds(long timeIntervalInSeconds) {
        mTimeIntervalInSeconds = timeIntervalInSeconds;
    }

}
