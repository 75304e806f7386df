/*
 * Reformats Java source files in place with the Jalopy formatter, using the style rules loaded
 * from /META-INF/convention.xml on the classpath. The shared instance from me() is created on
 * first use. If setup fails, the formatter field stays null and both format methods return without
 * doing anything.
 */
package com.soltetor.core.codegenerate;

import de.hunsicker.jalopy.Jalopy;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

import org.apache.log4j.Logger;

public class CodeFormat {
    private static Logger logger = Logger.getLogger(CodeFormat.class);

    private static CodeFormat _me;

    private CodeFormat() {
        // Any setup exception, including a missing Jalopy class, is caught and only logged as a
        // warning.
        try{
            Class clz= Class.forName("de.hunsicker.jalopy.Jalopy");
            URL convention =CodeFormat.class.getResource("/META-INF/convention.xml");
            Jalopy.setConvention(convention);
            jalopy=clz.newInstance();
        }catch (Exception e){
            logger.warn("当前运行环境不支持代码格式化。");
        }

    }

    public static CodeFormat me() {
        if (_me == null) {
            _me = new CodeFormat();
        }
        return _me;
    }

    /**
     * Held as Object and cast at each use; null marks formatting as unavailable.
     */
    private Object jalopy = null;


    public void format(File file) {
        if (jalopy == null)
            return;
        if (!file.exists()) {
            return;
        }
        try {
            String name = file.getName();
            // Input and output are the same file, so the source is overwritten with the formatted
            // text; files not ending in .java are skipped.
            if (name.endsWith(".java")) {
                ((Jalopy) jalopy).setInput(file);
                ((Jalopy) jalopy).setOutput(file);
                ((Jalopy) jalopy).format();
            }
        } catch (FileNotFoundException e) {
            new RuntimeException(e.getMessage());
        }
    }

    public void format(String fileName) {
        if (jalopy == null)
            return;
        if (fileName == null)
            return;
        // The suffix is checked before building the File; format(File) checks it again, along with
        // whether the file exists.
        if (!fileName.endsWith(".java")) {
            return;
        }
        File file = new File(fileName);
        format(file);


    }
}
