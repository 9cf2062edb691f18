/*
 * Holds one letter record with the same ten fields as an item in StationLetterListModel, without
 * the isShow accessors.
 */
package com.example.csmall.model;

public class StationLetterModel {
    public String msg;
    public String success;
    public data data;

    public class data{
        public String __order;
        public String type;
        public String time;
        public String title;
        public String text;
        public String memberId;
        public String isShow;
        public String active;
        public String  showTimes;
        public String id;

    }
}
