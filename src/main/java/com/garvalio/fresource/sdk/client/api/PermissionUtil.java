/*
 * Answers button-permission and role questions for the logged-in user. Every check first asks
 * SessionUtil.isAuthenticated. It then fetches the authorization map through
 * Client.getAuthorizationInfo on each call, rather than reading the map that Client stores in the
 * session, and looks up the "permission_codes" or "roles" list in it. An unauthenticated user, a
 * null map or a missing list all give false. The single-code methods return one boolean, while the
 * varargs and List overloads return an array aligned with their inputs.
 */
package com.garvalio.fresource.sdk.client.api;

import com.garvalio.sso.client.filter.SessionUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class PermissionUtil {
	/**
	 * @title getRoleResUrlCodeAuthority
	 * @description 获取当前登陆用户 资源URL权限（包含 URL、按钮CODE、资源CODE）
	 * @return
	 * @return Map<String,List<String>>
	 */
    public static Map<String,List<String>> getRoleResUrlCodeAuthority(){
            // Client.getInstance creates the Client on first use, and its IFresourceService is
            // taken from AppContainer at that moment, so the container must be ready before the
            // first permission check.
            return Client.getInstance().getAuthorizationInfo();
    }

	/**
	 * @title hasPermission
	 * @description 判断当前登陆用户是否具有指定按钮资源权限
	 * @param permissionCode
	 * @return
	 * @return boolean
	 */
    public static boolean hasPermission(String permissionCode){
        if(SessionUtil.isAuthenticated()){
        	Map<String,List<String>> map = getRoleResUrlCodeAuthority();
            if(map!=null){
                // Membership is an exact, case-sensitive List.contains match against the codes
                // returned for the user.
                List<String> permissionCodeList =  map.get("permission_codes");
                if(permissionCodeList!=null && permissionCodeList.contains(permissionCode)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
	 * @title hasAllPermission
	 * @description 判断当前登陆用户是否具有" 全部 "指定按钮资源权限，即 一个都不能少
	 * @param permissionCodes
	 * @return
	 * @return boolean
	 */
    public static boolean hasAllPermission(String ... permissionCodes){
        if(SessionUtil.isAuthenticated()){
        	Map<String,List<String>> map = getRoleResUrlCodeAuthority();
            if(map!=null){
            	List<String> permissionCodeList =  map.get("permission_codes");
            	if(permissionCodeList!=null){
            		// With no codes passed the loop is skipped, so the result is true whenever the
            		// list exists; hasAllRole instead returns false for an empty collection.
            		for(int i=0;i<permissionCodes.length;i++){
	            		if(!permissionCodeList.contains(permissionCodes[i])){
	            			return false;
	            		}
            		}
            		return true;
            	}
            }
        }
        return false;
    }

    /**
	 * @title hasPermission
	 * @description 判断当前登陆用户是否具有指定的若干按钮资源的权限,  其结果数组是与传参 boolean 对应的
	 * @param permissionCodes
	 * @return
	 * @return boolean[]
	 */
    public static boolean[] hasPermission(String ... permissionCodes){
    	// A call with a single String binds to hasPermission(String), because Java prefers the
    	// fixed-arity overload. The array's slots start false, so the null-map path at the end
    	// returns all false. Example: codes "add" and "del" checked against ["add"] give [true,
    	// false].
    	boolean[] list = new boolean[permissionCodes.length];
        if(!SessionUtil.isAuthenticated()){
        	for(int i=0;i<permissionCodes.length;i++){
        		list[i] = false;
        	}
        	return list;
        }
        Map<String,List<String>> map = getRoleResUrlCodeAuthority();
        if(map!=null){
        	List<String> permissionCodeList =  map.get("permission_codes");
        	if(permissionCodeList==null){
        		for(int i=0;i<permissionCodes.length;i++){
            		list[i] = false;
            	}
            	return list;
        	}
        	for(int i=0;i<permissionCodes.length;i++){
        		if(permissionCodeList.contains(permissionCodes[i])){
        			list[i] = true;
        		}else{
        			list[i] = false;
        		}
        	}
        	return list;
        }
    	return list;
    }

    /**
	 * @title hasRole
	 * @description 判断当前登陆用户是否具有指定角色
	 * @param roleCode
	 * @return
	 * @return boolean
	 */
    public static boolean hasRole(String roleCode){
        if(SessionUtil.isAuthenticated()){
        	Map<String,List<String>> map = getRoleResUrlCodeAuthority();
            if(map!=null){
            	List<String> roleCodeList =  map.get("roles");
                if(roleCodeList!=null && roleCodeList.contains(roleCode)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
	 * @title hasAllRole
	 * @description 判断当前登陆用户是否具有全部的指定角色, 参数个数>=1 , 没有的话一个都不能少
	 * @param roleCodes
	 * @return
	 * @return boolean
	 */
    public static boolean hasAllRole(Collection<String> roleCodes){
        if(SessionUtil.isAuthenticated()){
        	Map<String,List<String>> map = getRoleResUrlCodeAuthority();
            if(map!=null){
            	List<String> roleCodeList =  map.get("roles");
            	if(roleCodeList!=null){
            		// tag turns true only after one matching role, so an empty roleCodes gives
            		// false. For ["admin"] against roles ["admin","audit"] the loop sets tag and
            		// the method returns true, while ["admin","ops"] stops at "ops" and returns
            		// false.
            		boolean tag = false;
            		for(String roleCode : roleCodes){
	            		if(!roleCodeList.contains(roleCode)){
	            			return false;
	            		}else{
	            			tag = true;
	            		}
            		}
            		return tag;
            	}
            }
        }
        return false;
    }

    /**
     * @title hasRole
     * @description 判断当前登陆用户是否具有指定的若干角色,其结果数组是与传参 boolean 对应的
     * @param roleCodes
     * @return
     * @return boolean[]
     */
    public static boolean[] hasRole(List<String> roleCodes){
        // Results follow the order and length of roleCodes, and duplicate entries in roleCodes
        // each get their own slot.
        boolean[] list = new boolean[roleCodes.size()];
        if(!SessionUtil.isAuthenticated()){
            for(int i=0;i<roleCodes.size();i++){
                list[i] = false;
            }
            return list;
        }
        Map<String,List<String>> map = getRoleResUrlCodeAuthority();
        if(map!=null){
            List<String> roleCodeList =  map.get("roles");
            if(roleCodeList==null){
                for(int i=0;i<roleCodes.size();i++){
                    list[i] = false;
                }
                return list;
            }
            for(int i=0;i<roleCodes.size();i++){
                if(roleCodeList.contains(roleCodes.get(i))){
                    list[i] = true;
                }else{
                    list[i] = false;
                }
            }
            return list;
        }
        return list;
    }

}
