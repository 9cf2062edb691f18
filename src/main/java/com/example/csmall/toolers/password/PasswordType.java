package com.example.csmall.toolers.password;

/**
 * 输入类型
 */
public enum PasswordType {
    // 数字输入
    NUMBER,
    // 文本输入
    TEXT,
    // 文本密码可见
    TEXTVISIBLE,
    // 网址输入
    TEXTWEB;
}
