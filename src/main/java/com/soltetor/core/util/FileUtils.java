/*
 * Wraps Commons IO text-file reading and writing, plus Java object serialization, behind one
 * shared instance from getInstance. Text is UTF-8 unless a charset is named, and only that
 * named-charset read is static. readObject turns every failure into null and logs all failures
 * except a missing file. writeObject lets IOException reach the caller.
 */
package com.soltetor.core.util;

import com.jfinal.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * 文件工具类
 * </p>
 */
public class FileUtils {

    private static final Log log = Log.getLog(FileUtils.class);

    /**
     * Built eagerly when the class loads; with the constructor private, this is the only instance.
     */
    private static final FileUtils instance = new FileUtils();

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        return instance;
    }

    /**
     * <p>
     * 以UTF-8读取文件内容
     * </p>
     */
    public String readFileToString(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /**
     * <p>
     * 以指定编码读取文件内容
     * </p>
     */
    public static String readFileToString(File file, String charset) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, charset);
    }

    /**
     * <p>
     * 以UTF-8写入文件内容，覆盖原有内容
     * </p>
     */
    public void writeFile(File file, String content) throws IOException {
        org.apache.commons.io.FileUtils.writeStringToFile(file, content, StandardCharsets.UTF_8);
    }

    /**
     * <p>
     * 读取序列化的对象，文件不存在或无法读取时返回null
     * </p>
     */
    public Object readObject(File file) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException | ClassNotFoundException e) {
            // A corrupt stream or a class no longer on the class path also yields null, so callers
            // can't tell these apart from a missing file.
            log.warn("cannot read object from " + file, e);
            return null;
        }
    }

    /**
     * <p>
     * 将对象序列化写入文件，覆盖原有内容
     * </p>
     */
    public void writeObject(String path, Object obj) throws IOException {
        // FileOutputStream truncates an existing file. obj and everything it references must be
        // Serializable, or NotSerializableException is thrown after the file is already truncated.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
            out.writeObject(obj);
        }
    }
}
