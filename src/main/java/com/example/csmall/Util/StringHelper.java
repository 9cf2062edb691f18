/*
 * Joins a list of strings with a separator in two layouts. A null or empty list gives "".
 */
package com.example.csmall.Util;

import java.util.List;

public class StringHelper {
	
	/***
	 * 根据一定的规则将一系列的数据转成一个字符串
	 * 
	 * @param content
	 * @param seperator 分隔符
	 * @return 
	 */
	public static String contentToString(List<String> content,String seperator){
		String s;
		if (content == null || content.isEmpty()) {
			s = "";
		}else{
			// Separators go only between items; for example, ["a","b"] with "," gives "a,b".
			StringBuilder sb=new StringBuilder(content.get(0));
			for (int i = 1; i < content.size(); i++) {
				sb.append(seperator);
				sb.append(content.get(i));
			}
			s=sb.toString();
		}
		return s;
	}
	
	public static String contentToParagraph(List<String> content,String seperator){
		String s;
		if (content == null || content.isEmpty()) {
			s = "";
		}
		else {
			// Appends the separator after every item, including the last; for example, ["a","b"]
			// with "," gives "a,b,".
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < content.size(); i++) {
				sb.append(content.get(i));
				sb.append(seperator);
			}
			s = sb.toString();
		}
		return s;
	}
	
}
