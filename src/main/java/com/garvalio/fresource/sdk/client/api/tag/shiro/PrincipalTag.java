/*
 * JSP tag that prints one property of the logged-in user to the page. The user comes from
 * Client.getInstance().getUserInfo(). The property named by property is read by reflection through
 * its getter on User, and the value is written to the page output. The tag body is always skipped.
 */
package com.garvalio.fresource.sdk.client.api.tag.shiro;

import com.garvalio.fresource.sdk.client.api.Client;
import com.garvalio.fresource.sdk.client.api.domain.User;
import com.garvalio.fresource.sdk.client.api.util.ReflectUtil;

import java.io.IOException;
import java.lang.reflect.Method;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 将主题中的属性打印出来  作为jsp标签存在
 * @ClassName: PrincipalTag 
 */
public class PrincipalTag extends TagSupport {
	private static final long serialVersionUID = -6217890606703918947L;
    private Logger log = LoggerFactory.getLogger(PrincipalTag.class);


    private String property;

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	@Override
    public int doStartTag() throws JspException {
    	User u = Client.getInstance().getUserInfo();
    	// The getter is looked up on the User class, so property must match a readable User
    	// property name.
    	Method method = ReflectUtil.getReadMethod(User.class, property);
    	Object propValue = ReflectUtil.invokeMethod(method, u, null);
    	JspWriter writer = this.pageContext.getOut();
		try {
			writer.print(propValue);
		} catch (IOException e) {
			log.error("打印页面信息失败！", e);
		}
        return TagSupport.SKIP_BODY; // 不调用标签里面的内容
    }
}
