/*
 * Wraps a favorite check: BaseModel fields plus a Data holding the boolean has.
 */
package com.example.csmall.model;

public class IsFavoriteResult extends BaseModel{
    public Data data;

    public static class Data {
        public boolean has;
    }
}
