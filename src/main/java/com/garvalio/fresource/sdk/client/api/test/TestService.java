/*
 * Command-line check that builds a FresourceServiceImpl directly and makes five consecutive calls
 * on that one instance, from app info to authorization info, printing each result to standard
 * output.
 */
package com.garvalio.fresource.sdk.client.api.test;

import com.garvalio.fresource.sdk.client.api.service.IFresourceService;
import com.garvalio.fresource.sdk.client.api.service.impl.FresourceServiceImpl;

/**
 * 测试连续调用服务
 * @ClassName: TestService 
 */
public class TestService {

	public static void main(String[] args){
		multiRequestsTest();
		
	}
	
	public static void multiRequestsTest(){
		IFresourceService service = new FresourceServiceImpl();
		System.out.println(service.getAppInfo());
		System.out.println(service.getAllRole());
		System.out.println(service.getAllUser());
		System.out.println(service.getResourcesByType("dir"));
		System.out.println(service.getAuthorizationInfo());
	}
}
