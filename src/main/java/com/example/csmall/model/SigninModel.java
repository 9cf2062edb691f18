/*
 * Holds sign-in status strings and one data object wrapping a single value.
 */
package com.example.csmall.model;

public class SigninModel {

    public String  code;
    public String msg;
    public String success;
    public  data data;

    public class data{
        public String value;


    }
}
