/*
 * Renders a named FreeMarker template with a data map into a string, using the configuration held
 * by JFinal's FreeMarkerRender.
 */
package com.soltetor.core.util;

import com.jfinal.render.FreeMarkerRender;
import com.jfinal.render.RenderException;
import com.jfinal.weixin.sdk.utils.IOUtils;

import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Map;

/**
 * <p>freemarker处理类</p>
 */
public class FreemarkerUtils {

    /**
     * 获取视图显示数据
     * @param view
     * @param data
     * @return
     */
    public static String getViewHtml(String view, Map data) {
        StringWriter writer = null;
        try {
            Template tpl =FreeMarkerRender.getConfiguration().getTemplate(view);
            writer = new StringWriter();
            tpl.process(data, writer);
            return writer.toString();
        } catch (Exception ex) {
            throw new RenderException(ex);
        } finally {
            // The writer is closed quietly, whether rendering succeeded or failed.
            if (writer != null) {
                IOUtils.closeQuietly(writer);
            }
        }
    }
}
