/*
 * Mirrors a collected photos response whose photolist reuses PloyDisplayWall.Data entries.
 */
package com.example.csmall.model;

import java.util.List;

public class PloyMyCollction {

	public String code;// : 1,
	public String msg;// : success",
	public String statue;// : 1,
	public List<PloyDisplayWall.Data> photolist;// :

}
