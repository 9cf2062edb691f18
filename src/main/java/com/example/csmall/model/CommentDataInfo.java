/*
 * Holds one comment for display: author name, a date stored as a long, the text and up to four
 * picture URLs, all set once by the constructor.
 */
package com.example.csmall.model;

public class CommentDataInfo {

    public String mName;
    public long mDate;
    public String mContent;
    public String mPicUrl1;
    public String mPicUrl2;
    public String mPicUrl3;
    public String mPicUrl4;

    public CommentDataInfo(String name, long date, String content, String picUrl1, String picUrl2, String picUrl3,
                       String picUrl4) {
        mName = name;
        mDate = date;
        mContent = content;
        mPicUrl1 = picUrl1;
        mPicUrl2 = picUrl2;
        mPicUrl3 = picUrl3;
        mPicUrl4 = picUrl4;
    }
}
