package com.soltetor.core.plugin.sqlinxml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * One sql xml file: the root sqlGroup element holds nested sqlGroup elements and sql items, e.g.
 * &lt;sqlGroup name="user"&gt;&lt;sqlGroup name="admin"&gt;&lt;sql id="find"&gt;...&lt;/sql&gt;&lt;/sqlGroup&gt;&lt;/sqlGroup&gt;.
 */
@XmlRootElement
class SqlGroup {
	@XmlAttribute
	String name;
	@XmlElement(name = "sqlGroup")
	List<SqlGroup> groups = new ArrayList<SqlGroup>();
	@XmlElement(name = "sql")
	List<SqlItem> sqlItems = new ArrayList<SqlItem>();
}
