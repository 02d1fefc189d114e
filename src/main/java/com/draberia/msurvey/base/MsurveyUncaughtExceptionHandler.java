package com.draberia.msurvey.base;

/**
 * Hands every uncaught exception to the wrapped handler, passing the throwable along.
 */
public class MsurveyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler{

	public MsurveyUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler){
		mDefaultHandler = defaultHandler;
	}
	
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		mDefaultHandler.uncaughtException(thread, ex);
	}

}
