/*
 * Lazily creates one shared image loader; each call replaces the stored context, but only the
 * first call's context builds the instance.
 */
package test;

import android.content.Context;

import xh.basic.internet.img.UtilLoadImage;

public class TestLoadImage extends UtilLoadImage{

	public TestLoadImage(Context context) {
		super(context);
	}
	
	public static TestLoadImage instance;
	public static Context context;
	public static TestLoadImage getInstance(Context con){
		context=con;
		if(instance==null){
			instance = new TestLoadImage(context);
		}
		return instance;
	}
}
