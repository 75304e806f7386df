/*
 * JAXB binding for one SQL entry: the id attribute, and the element text as value.
 */
package com.soltetor.core.plugin.sqlinxml;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
class SqlItem {
	@XmlAttribute
	String id;
	@XmlValue
	String value;
}
