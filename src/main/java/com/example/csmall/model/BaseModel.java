package com.example.csmall.model;

/**
 * 接口返回的公共部分 {success, msg, data}；data 由各子类自己定义。
 */
public class BaseModel {
    public boolean success;
    public String msg;
}
