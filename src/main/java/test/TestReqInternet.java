/*
 * Lazily creates a shared network requester and returns that same object while the field stays
 * non-null.
 */
package test;

import xh.basic.internet.UtilInternet;

public class TestReqInternet extends UtilInternet{
	
	//单例模式
	public static TestReqInternet instance;
	
	/***
	 * 获取该类的实例。如果已有实例，直接返回已有的实例。
	 */
	public static TestReqInternet getInstance(){
	    if (instance ==null)
	    	instance =new TestReqInternet();
	    return instance;
	}
}
