/*
 * JSP tag that includes its body when the current user holds at least one of the comma-separated
 * permission codes in name. Codes are checked in order through PermissionUtil.hasPermission,
 * stopping at the first match.
 */
package com.garvalio.fresource.sdk.client.api.tag.shiro;

import com.garvalio.fresource.sdk.client.api.PermissionUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class HasAnyPermissionTag extends TagSupport {
    
	private static final long serialVersionUID = -3627532915735033750L;
	private String name;

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
    public int doStartTag() throws JspException {
        // Codes are not trimmed, so a name of "a, b" checks " b" with its leading space.
        String[] codes = name.split(",");
        for(String code : codes) {
        	if (PermissionUtil.hasPermission(code)) {
        		return TagSupport.EVAL_BODY_INCLUDE;
        	}
        }
        return TagSupport.SKIP_BODY;
    }

}
