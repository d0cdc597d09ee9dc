package com.ixvara.report;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
