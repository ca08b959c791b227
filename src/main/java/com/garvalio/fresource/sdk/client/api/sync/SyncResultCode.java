/*
 * String constants for three synchronization outcome codes, plus two key names, result and msg.
 */
package com.garvalio.fresource.sdk.client.api.sync;

/**
 * 同步后异常码
 * @ClassName: SyncResultCode 
 */
public class SyncResultCode {
	//同步成功
	public static final String SYNC_SUCCUSS="10000";
	//同步失败
	public static final String SYNC_ERROR="10001";
	//无需同步
	public static final String SYNC_NO="10002";
	
	public static final String RESULT="result";
	public static final String MSG="msg";
	
}
