/*
 * Treats a null list and a list with no elements as empty.
 */
package com.example.csmall.Util;

import java.util.List;

public class ListUtil {
	
	public static boolean isEmpty(List l){
		if(l == null || l.isEmpty()){
			return true;
		}
		return false;
	}
}
