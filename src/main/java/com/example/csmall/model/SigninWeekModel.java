/*
 * Holds weekly sign-in data: a count, a list, a today flag and an integral value, all strings.
 */
package com.example.csmall.model;

public class SigninWeekModel {

    public String msg;
    public String success;
    public  data data;

    public class data{
        public String thisWeekSigninTimes;
        /**
         * Starts as seven null slots until filled or replaced.
         */
        public String[] list=new String[7];
        public String todayIsSignin;
        public String integral;



    }
}
