package com.garvalio.fresource.sdk.client.api.test;

/**
 * 测试连续调用服务
 * @ClassName: TestService 
 */
public class TestService {

	public static void main(String[] args){
		multiRequestsTest();
		
	}
	
	public static void multiRequestsTest(){
	}
}
