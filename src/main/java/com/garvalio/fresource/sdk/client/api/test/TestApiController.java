/*
 * REST endpoint at POST /test that dispatches to IFresourceService by matching a method-signature
 * string. The request body carries method, which must equal a case label exactly, and param, a
 * JSON object whose entries become the call's arguments. String results are returned as UTF-8
 * bytes. Void calls return the bytes of "void". Other results are returned as they are, for Spring
 * to serialize.
 */
package com.garvalio.fresource.sdk.client.api.test;

import com.garvalio.framework.container.AppContainer;
import com.garvalio.framework.util.JsonUtils;
import com.garvalio.fresource.sdk.client.api.Client;
import com.garvalio.fresource.sdk.client.api.domain.Resourcetree;
import com.garvalio.fresource.sdk.client.api.domain.User2;
import com.garvalio.fresource.sdk.client.api.service.IFresourceService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/test")
public class TestApiController {

	/**
	 * Fetched from AppContainer when the controller is created, so the IFresourceService bean must
	 * already be registered there.
	 */
	IFresourceService fresourceService = AppContainer.getBean(IFresourceService.class);
	
	@RequestMapping(method = RequestMethod.POST)
	@SuppressWarnings({ "unchecked"})
	public Object testMethod(@RequestBody Map<String, String> params) throws UnsupportedEncodingException {
		// method must match a case label exactly, spaces included. A null method makes the string
		// switch throw NullPointerException.
		String method = params.get("method");
		String param = params.get("param");
		
		Map<String, String> map = null;
		// With no param, map stays null. Only the no-argument cases can then run; any other case
		// throws NullPointerException at map.get.
		if (!(param == null || param.isEmpty())) {
			// Entries are read as strings, so list and array arguments such as roleIds or content
			// must themselves be JSON text inside param, for example
			// {"roleIds":"[\"r1\",\"r2\"]"}.
			map = JsonUtils.toObject(param, Map.class);
		}
		// Holds the single Resourcetree built by the three resource-tree cases.
		List<Resourcetree> list = new ArrayList<>();
		Object o = null;
		switch (method) {
		case "getAllUser()":
			o = fresourceService.getAllUser();
			break;
		case "getUsersByRoleCode(roleCode)":
			// Each argument is looked up by key, and a missing key passes null to the service.
			o = fresourceService.getUsersByRoleCode(map.get("roleCode"));
			break;
		case "getUserInfo()":
			o = fresourceService.getUserInfo();
			break;
		case "getUserInfo(userId)":
			o = fresourceService.getUserInfo(map.get("userId"));
			break;
		case "getUserInfoByLoginName(loginName)":
			o = fresourceService.getUserInfoByLoginName(map.get("loginName"));
			break;
		case "getAllRole()":
			o = fresourceService.getAllRole();
			break;
		case "getAppInfo()":
			o = fresourceService.getAppInfo();
			break;
		case "getUser(userId)":
			o = fresourceService.getUser(map.get("userId"));
			break;
		case "saveUser(userId,loginName,userName,password)":
			o = fresourceService
					.saveUser(map.get("userId"), map.get("loginName"), map.get("userName"), map.get("password"));
			break;
		case "saveUserOnly(userId,loginName,userName,password)":
			o = fresourceService.saveUserOnly(map.get("userId"), map.get("loginName"), map.get("userName"),
					map.get("password"));
			break;
		case "saveUser(id,loginName,userName,sex,mobile,email,idcard)":
			// The whole param map is converted to a User2, so its keys must match User2 property
			// names.
			o = fresourceService.saveUser(JsonUtils.covertValue(map, User2.class));
			break;
		case "updatePassword(userId,newPass,oldPass)":
			fresourceService.updatePassword(map.get("userId"), map.get("newPass"), map.get("oldPass"));
			// Void calls return at once, skipping the String-to-bytes step at the end.
			return "void".getBytes("utf-8");
		case "restPassword(resetPwd,userId)":
			fresourceService.restPassword(map.get("resetPwd"), map.get("userId"));
			return "void".getBytes("utf-8");
		case "setUserInfo(needUpdatePwd,disabled,resetPwd,userId)":
			fresourceService.setUserInfo(map.get("needUpdatePwd"), map.get("disabled"), map.get("resetPwd"),
					map.get("userId"));
			return "void".getBytes("utf-8");
		case "deleteUser(userId)":
			fresourceService.deleteUser(map.get("userId"));
			return "void".getBytes("utf-8");
		case "grantRole4User(userId,roleIds,isUpdate)":
			fresourceService.grantRole4User(map.get("userId"), map.get("roleIds"),
					Boolean.valueOf(map.get("isUpdate")));
			return "void".getBytes("utf-8");
		// The spaces after the commas in this label are part of it and must be sent exactly as
		// written.
		case "registerDivece(deviceId, app, appName,userId,type,version,deviceToken)":
			fresourceService.registerDivece(map);
			return "void".getBytes("utf-8");
		case "unregisterDivece(app,deviceId)":
			fresourceService.unregisterDivece(map);
			return "void".getBytes("utf-8");
		case "sendSMS(mobile,smsTemplateId,content)":
			// content is a JSON array string, for example "[\"1234\",\"5\"]", which is parsed into
			// a two-element String[].
			o = fresourceService.sendSMS(map.get("mobile"), map.get("smsTemplateId"),
					JsonUtils.toObject(map.get("content"), String[].class));
			break;
		case "sendSMSCode(mobile,smsTemplateId)":
			o = fresourceService.sendSMSCode(map.get("mobile"), map.get("smsTemplateId"));
			break;
		case "validSMSCode(mobile,code)":
			o = fresourceService.validSMSCode(map.get("mobile"), map.get("code"));
			break;
		case "sendEmail(email,emailTemplateCode,content)":
			o = fresourceService.sendEmail(map.get("email"), map.get("emailTemplateCode"),
				JsonUtils.toObject(map.get("content"), String[].class));
			break;
		case "sendEmailCode(email,emailTemplateCode)":
			o = fresourceService.sendEmailCode(map.get("email"), map.get("emailTemplateCode"));
			break;
		case "validEmailCode(email,code)":
			o = fresourceService.validEmailCode(map.get("email"), map.get("code"));
			break;
		case "getResourcesByType(resourceType)":
			o = fresourceService.getResourcesByType(map.get("resourceType"));
			break;
		case "getResources(resourceType,parentCode)":
			o = fresourceService.getResources(map.get("resourceType"), map.get("parentCode"));
			break;
		case "getResourceByRole(resourceType,parentCode,roleCode)":
			o = fresourceService.getResourceByRole(map.get("resourceType"),map.get("parentCode"),map.get("roleCode"));
			break;
		case "getResources(resourceType,parentCode,roleIds)":
			// Only this case clears Client's resource authorization cache before its query.
			Client.getInstance().clearResAuthCache();
			o = fresourceService
					.getResources(map.get("resourceType"), map.get("parentCode"), JsonUtils.toObject(map.get("roleIds"), List.class));
			break;
		case "getAllResources()":
			o = fresourceService.getAllResources();
			break;
		case "getResourcesByParentCode(parentCode)":
			o = fresourceService.getResourcesByParentCode(map.get("parentCode"));
			break;
		case "isExistUserRoleId(userId,roleIds)":
			o = fresourceService
					.isExistUserRoleId(map.get("userId"), JsonUtils.toObject(map.get("roleIds"), List.class));
			break;
		case "deleteUserRoleId(userId,roleIds)":
			o = fresourceService
					.deleteUserRoleId(map.get("userId"), JsonUtils.toObject(map.get("roleIds"), List.class));
			break;
		case "isExistUserRoleCode(userId,roleCodes)":
			o = fresourceService
					.isExistUserRoleCode(map.get("userId"), JsonUtils.toObject(map.get("roleCodes"), List.class));
			break;
		case "deleteUserRoleCode(userId,roleCodes)":
			o = fresourceService
					.deleteUserRoleCode(map.get("userId"), JsonUtils.toObject(map.get("roleCodes"), List.class));
			break;
		case "saveResTree(name,namePath)":
			Resourcetree resourceTree = new Resourcetree();
			resourceTree.setName(map.get("name"));
			resourceTree.setNamePath(map.get("namePath"));
			list.add(resourceTree);
			// The name and namePath from param form a one-element list.
			o = fresourceService.saveResTree(list);
			break;
		case "updateResTree(name,namePath)":
			Resourcetree resourceTree2 = new Resourcetree();
			resourceTree2.setName(map.get("name"));
			resourceTree2.setNamePath(map.get("namePath"));
			list.add(resourceTree2);
			o = fresourceService.updateResTree(list);
			break;
		case "delResTree(name,namePath)":
			Resourcetree resourceTree3 = new Resourcetree();
			resourceTree3.setName(map.get("name"));
			resourceTree3.setNamePath(map.get("namePath"));
			list.add(resourceTree3);
			// Deletion is keyed by namePath alone, sent as a one-element list.
			o = fresourceService.delResTree(Collections.singletonList(resourceTree3.getNamePath()));
			break;
		case "validatePassword(userId,password)":
			o = fresourceService.validatePassword(map.get("userId"), map.get("password"));
			break;

		case "getProduct(productCode)":
			o = fresourceService.getProduct(map.get("productCode"));
			break;
		case "getAuthorizationInfo()":
			o = fresourceService.getAuthorizationInfo();
			break;
		// An unknown method leaves o null, and null is returned as the response.
		default:
			break;
		}
		
		// For example, a result of "ok" is returned as the two bytes 0x6F 0x6B.
		if (o instanceof String) {
			o = ((String)o).getBytes("utf-8");
		}
		
		return o;
	}

}
