/*
 * Holds msg, success and total strings and a list of letter rows whose fields are all strings.
 */
package com.example.csmall.model;

import java.util.List;

public class StationLetterListModel {

    public String msg;
    public String success;
    public String total;
    public List<data> data;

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
        /**
         * isShow alone has a getter and setter; the other fields are read and written directly.
         */
        public String getIsShow() {
            return isShow;
        }

        public void setIsShow(String isShow) {
            this.isShow = isShow;
        }
    }
}
