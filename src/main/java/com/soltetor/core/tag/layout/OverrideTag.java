package com.soltetor.core.tag.layout;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * 重写jsp的模板页面的Override区域，处理函数.<br />
 * 可以在JSP页面设置对区内的内容进行处理。<br />
 * 如：<br />
 *  	<jj:override name="title">编辑用户</jj:override><br />
 *  <br />
 *  设置该标签之后，可以在其模板JSP中获得请求属性名"__jsp_override__"加name属性值的内容<br />用于设置页面标题<br />
 *  <br />
 *  如：<br />
 *  <pre>&lt;title&gt;&lt;c:out escapeXml="false" value="${requestScope.__jsp_override__title}"/&gt;&lt;/title&gt;</pre><br />
 *  <br />
 *  or<br />
 *  <pre>&lt;child name="title"/&gt;</pre><br />
 *  或<br />
 *  <pre>&lt;jj:child name="title"/&gt;</pre><br />
 *  
 *  这样，就可以拿到jj:override中name的值
 * 
 */
public class OverrideTag extends BodyTagSupport {
	private static final long serialVersionUID = -8379959647039117369L;

	private String name;
	private String overrideVariableName;

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int doStartTag() throws JspException {
		// Must be set before isOverrided, which reads this name.
		this.overrideVariableName = Utils.getOverrideVariableName(this.name);
		// If a value for this name is already in the request, the body is skipped, so the first
		// override rendered for a name wins.
		return this.isOverrided() ? SKIP_BODY : EVAL_BODY_BUFFERED;
	}

	@Override
	public int doEndTag() throws JspException {
		// Must be checked again here: a skipped body leaves no buffered content to store.
		if(this.isOverrided()) {
			return EVAL_PAGE;
		}
		BodyContent b = this.getBodyContent();
		// 处理之; an empty body gets no BodyContent and is stored as ""
		this.pageContext.getRequest().setAttribute(this.overrideVariableName, b == null ? "" : b.getString());
		return EVAL_PAGE;
	}

	/**
	 * 是否将课其进行覆盖
	 */
	private boolean isOverrided() {
		return this.pageContext.getRequest()
				.getAttribute(overrideVariableName) != null;
	}

}
