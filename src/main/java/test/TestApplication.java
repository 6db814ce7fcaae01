/*
 * Applies test configuration at startup, then creates the shared network and image-loader
 * singletons.
 */
package test;

import android.app.Application;

/***
 * 测试用的application。
 *
 */
public class TestApplication extends Application{

	@Override
	public void onCreate(){
		super.onCreate();
		TestConf.applyDefaults();
		TestReqInternet.getInstance();
		TestLoadImage.getInstance(this);
	}

}
