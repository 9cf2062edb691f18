/*
 * Plain holder of a code, an id and a duration, with no behaviour.
 */
package com.example.csmall.component;

public class ServerFaceInfo {
    public int mCode;
    public String mId;
    public long mDuration;
}
