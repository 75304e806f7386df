/*
 * Wraps StAX event writing and reading for building and parsing XML streams. A writer comes from
 * getEventWriter, and the append methods then add document and element events to it through one
 * shared XMLEventFactory. close releases the writer, the reader and both streams. The methods
 * catch XMLStreamException and only log it, so a failure shows up as a missing event or a null
 * writer or reader instead of an exception.
 */
package com.soltetor.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLEventWriter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaxUtils {

    private static final Logger log = LoggerFactory.getLogger(StaxUtils.class);

    private static XMLEventFactory eventFactory = null;

    /**
     * Created on the first call and reused by all later append calls.
     */
    private static XMLEventFactory getEventFactory() {
        if (eventFactory == null) {
            eventFactory = XMLEventFactory.newInstance();
        }
        return eventFactory;
    }

    /**
     * 填充XML标记与内容
     * @param elemName
     * @param content
     * @param writer
     * @param attributes 标记的属性，长度必须是2的倍数（或者为null）例如：[key1, value1, key2, value2]
     */
    public static void appendElement(String elemName, String content, XMLEventWriter writer, String[] attributes) {
        try {
            // Start tag, text and end tag are added in that order. A failed start or end tag is
            // only logged inside its own method, so the next events are still added. If adding the
            // text fails, the end tag is skipped.
            appendStartElement(elemName, writer, attributes);
            writer.add(getEventFactory().createCharacters(content));
            appendEndElement(elemName, writer);
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 填充XML标记与内容
     * @param elemName
     * @param content
     * @param writer
     */
    public static void appendElement(String elemName, String content, XMLEventWriter writer) {
        // Null attributes give a start tag with no attributes.
        appendElement(elemName, content, writer, null);
    }

    /**
     * 填充XML起始标记
     * @param elemName
     * @param writer
     * @param attributes 标记的属性，长度必须是2的倍数（或者为null）例如：[key1, value1, key2, value2]
     */
    public static void appendStartElement(String elemName, XMLEventWriter writer, String[] attributes) {
        try {
            // Empty prefix and namespace URI, so the element carries only its local name.
            writer.add(getEventFactory().createStartElement("", "", elemName));
            // Null or empty attributes stop here, after the start element is already added.
            if (attributes == null || attributes.length <= 0) return;

            // Attributes are read as name and value pairs: {"id", "7", "lang", "zh"} adds id="7"
            // and lang="zh". They are added right after the start element so the writer attaches
            // them to it. An odd length adds none of them, only logs, and leaves the start element
            // bare.
            if(attributes.length % 2 == 0) {
                for(int i = 0; i < attributes.length; i += 2) {
                    writer.add(getEventFactory().createAttribute(attributes[i], attributes[i + 1]));
                }
            } else {
                log.error("attributes 数组长度必须是2的倍数");
                return;
            }
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 填充XML起始标记
     * @param elemName
     * @param writer
     */
    public static void appendStartElement(String elemName, XMLEventWriter writer) {
        appendStartElement(elemName, writer, null);
    }

    /**
     * 填充XML结束标记
     * @param elemName
     * @param writer
     */
    public static void appendEndElement(String elemName, XMLEventWriter writer) {
        try {
            // Uses the same empty prefix and namespace as the start element. The name must match
            // the latest open start element for the output to be well-formed XML.
            writer.add(getEventFactory().createEndElement("", "", elemName));
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 填充XML头文件
     * @param writer
     * @param charset 字符集
     * @param version
     */
    public static void appendStartDocument(XMLEventWriter writer, String charset, String version) {
        try {
            // The XML declaration with the given encoding and version. Under the XML standard it
            // has to be the first event added to the writer.
            writer.add(getEventFactory().createStartDocument(charset, version));
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 填充XML尾文件
     * @param writer
     */
    public static void appendEndDocument(XMLEventWriter writer) {
        try {
            // Ends the document. The writer still needs close or flush for buffered events to
            // reach the underlying stream.
            writer.add(getEventFactory().createEndDocument());
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * 得到XML文档输出流
     * @param os
     * @param charset 字符集
     * @return
     */
    public static XMLEventWriter getEventWriter(OutputStream os, String charset) {
        try {
            // A new output factory is made on each call, and charset names the encoding of the
            // bytes written to os. On failure the error is logged and null is returned, so callers
            // must check for null.
            return XMLOutputFactory.newInstance().createXMLEventWriter(os, charset);
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        } catch (FactoryConfigurationError e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 得到XML文档输入流
     * @param is
     * @return
     */
    public static XMLEventReader getEventReader(InputStream is) {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // 禁止解析DTD与外部实体
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            // Both properties are set before the reader is created, so the reader is built with
            // them in place.
            return factory.createXMLEventReader(is);
        } catch (XMLStreamException e) {
            log.error(e.getMessage(), e);
        } catch (FactoryConfigurationError e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 关闭所有流
     * @param writer
     * @param reader
     * @param os
     * @param is
     */
    public static void close(XMLEventWriter writer, XMLEventReader reader,
            OutputStream os, InputStream is) {
        // Each resource is closed in its own try block, so a failure on one does not stop the
        // rest. The writer and reader are closed before the streams they use.
        if (writer != null) {
            try {
                writer.close();
            } catch (XMLStreamException e) {
                log.error(e.getMessage(), e);
            }
            writer = null;
        }

        if (reader != null) {
            try {
                reader.close();
            } catch (XMLStreamException e) {
                log.error(e.getMessage(), e);
            }
            reader = null;
        }

        // XMLEventWriter and XMLEventReader close calls do not close the streams under them, so
        // the streams are closed here as well.
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            os = null;
        }

        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                log.error(e.getMessage(), e);
            }
            is = null;
        }
    }

}
