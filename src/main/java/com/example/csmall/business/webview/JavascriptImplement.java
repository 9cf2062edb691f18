/*
 * Declares an empty public class with no fields or methods.
 */
package com.example.csmall.business.webview;

public class JavascriptImplement {
}
