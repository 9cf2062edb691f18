/*
 * One-method callback that passes an untyped result back to its caller.
 */
package com.example.csmall.toolers;

public interface IDataCallback {
	public void callback(Object t);

}
