/*
 * Builds zip archives from files, folders or a single stream, and extracts an archive into a
 * folder. The createZip overloads for path arrays, lists, and a single file or folder turn their
 * input into a File array. They end in the File[] version, which walks folders and writes each
 * file through writeZip. Entry names are encoded as gb2312 when writing and when unZip reads them
 * back. Failures are logged and reported as false instead of thrown, except for the
 * RuntimeException on an unrecognized list.
 */
package com.soltetor.core.util;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 压缩帮助类
 */
public abstract class ZipUtils {

    /** 缓冲区大小 */
    private static final int BUFFER_SIZE = 1024;
    private final static Logger log = Logger.getLogger(ZipUtils.class);
    /** Entity名称编码方式 */
    private static final String ENTRY_NAME_ENCODE = "gb2312";

    /**
     * 创建压缩包
     * @param zipPath 创建的压缩包路径
     * @param files 文件路径数据
     * @return
     */
    public static boolean createZip(String zipPath, String[] files) {
        if (files == null || files.length == 0) return false;

        // Each path becomes a File without any check here; the File[] version returns false at the
        // first path that does not exist.
        int len = files.length;
        File[] allFile = new File[len];
        for (int i = 0; i < len; i++) {
            allFile[i] = new File(files[i]);
        }
        return createZip(zipPath, allFile);
    }

    /**
     * 创建压缩包
     * @param zipPath 创建的压缩包路径
     * @param files 文件路径(要求集合内所有数据类型一致)
     * @return
     */
    public static boolean createZip(String zipPath, List files) {
        if (files == null || files.size() == 0) return false;

        // Only the first element decides the conversion. In the String branch every later element
        // becomes its toString path. In the File branch a non-File element makes toArray throw
        // ArrayStoreException, which this method does not catch.
        Object first = files.get(0);
        if (first instanceof String) {
            String[] strFiles = null;
            int len = files.size();
            strFiles = new String[len];
            strFiles[0] = first.toString();
            for (int i = 1; i < len; i++) {
                strFiles[i] = files.get(i).toString();
            }
            return createZip(zipPath, strFiles);
        } else if (first instanceof File) {
            File[] aryFiles = (File[]) files.toArray(new File[0]);
            return createZip(zipPath, aryFiles);
        }
        // Any other first-element type, null included, ends in this exception.
        throw new RuntimeException("无法识别文件列表.");
    }

    /**
     * 创建压缩包
     * @param zipPath 压缩的绝对路径
     * @param fileOrFolder 文件或目录
     * @return
     */
    public static boolean createZip(String zipPath, String fileOrFolder) {
        // Only the direct children of a folder are passed on, each stored under its bare name; the
        // files of a subfolder are stored under its name, such as "sub/b.txt".
        File fold = new File(fileOrFolder);
        // A missing path gives false before any archive file is created.
        if (!fold.exists()) return false;
        if (fold.isDirectory()) {
            // An empty folder gives an empty array, and the File[] version then returns false
            // without creating the zip.
            File[] files = fold.listFiles();
            return createZip(zipPath, files);
        } else {
            return createZip(zipPath, new File[]{fold});
        }
    }

    /**
     * 创建压缩包
     * @param zipPath 压缩的绝对路径
     * @param files 文件
     * @return
     */
    public static boolean createZip(String zipPath, File[] files) {
        if (files == null || files.length == 0) return false;

        // Both checks come before the output file is opened, so these cases leave nothing at
        // zipPath.
        if (StringUtils.isBlank(zipPath)) return false;

        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            // Any existing file at zipPath is overwritten.
            dest = new FileOutputStream(zipPath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            out.setEncoding(ENTRY_NAME_ENCODE);
            boolean result;
            // 子目录里的文件接在后面压缩，条目名带上目录名（如 sub/b.txt），unZip 会建出目录
            List<File> all = new ArrayList<File>(Arrays.asList(files));
            // names runs parallel to all: index i holds the entry name for all.get(i), so the two
            // lists always grow together.
            List<String> names = new ArrayList<String>();
            for (File f : files) names.add(f.getName());
            //压缩
            for (int i = 0; i < all.size(); i++) {
                File file = all.get(i);
                // A missing file stops the walk with false; entries already written stay in the
                // archive, which finally still closes.
                if (!file.exists()) return false;
                if (file.isDirectory()) {
                    for (File child : file.listFiles()) {
                        all.add(child);
                        names.add(names.get(i) + "/" + child.getName());
                    }
                    continue;
                }

                // No close here: writeZip closes the stream in its finally block.
                FileInputStream fi = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fi);
                result = writeZip(out, names.get(i), bis);
                // A failed entry is only logged; the walk goes on and the method still returns
                // true.
                if (!result) log.error(file.getName() + "压缩失败");
            }
            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } finally {
            // out is closed first so the archive's closing records are written before dest is
            // closed.
            closeIO(out);
            closeIO(dest);
        }
    }

    /**
     * 创建压缩包
     * @param zipPath 压缩的绝对路径
     * @param filename 文件名称
     * @param is 输入流
     * @return
     */
    public static boolean createZip(String zipPath, String filename, InputStream is) {
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(zipPath);
            out = new ZipOutputStream(new BufferedOutputStream(dest));
            out.setEncoding(ENTRY_NAME_ENCODE);

            // The result of writeZip is returned, and the finally block still closes out and dest.
            return writeZip(out, filename, is);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } finally {
            closeIO(out);
            closeIO(dest);
        }
    }

    /**
     * 写文件到压缩包
     * @param zos
     * @param filename 文件名称
     * @param is
     * @return
     */
    private static boolean writeZip(ZipOutputStream zos, String filename, InputStream is) {
        try {
            //创建ZipEntity
            ZipEntry entry = new ZipEntry(filename);
            zos.putNextEntry(entry);

            byte[] buff = new byte[BUFFER_SIZE];
            // Copies in chunks of up to BUFFER_SIZE bytes until read returns -1.
            int len = is.read(buff);
            while (len != -1) {
                zos.write(buff, 0, len);
                len = is.read(buff);
            }
            return true;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            return false;
        } finally {
            // is is closed on success and failure alike, so callers hand the stream over to this
            // method.
            closeIO(is);
        }
    }

    /**
     * 解压zip包
     * @param zipPath 需要解压的zip路径
     * @param targetPath 目标文件夹路径
     * @return
     */
    public static boolean unZip(String zipPath, String targetPath) {

        // Null or empty paths give false before anything on disk is touched.
        if (zipPath == null || zipPath.equals("")
                || targetPath == null || targetPath.equals("")) return false;

        File file = new File(zipPath);
        if (!file.exists()) return false;

        File targetFold = new File(targetPath);
        if (!targetFold.exists()) {
            // A missing target folder is created with its parents. If the path is an existing file
            // or cannot be made a folder, the next check returns false.
            targetFold.mkdirs();
        }
        if (!targetFold.isDirectory()) return false;

        ZipFile zipFile = null;
        try {
            // Entry names are read as gb2312, the same encoding createZip writes them in.
            zipFile = new ZipFile(file, ENTRY_NAME_ENCODE);
            // Resolved once here; each entry's resolved file is compared against it.
            String targetCanonicalPath = targetFold.getCanonicalPath();

            Enumeration emu = zipFile.getEntries();

            int i = 0;
            while (emu.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) emu.nextElement();

                //创建目标文件
                File extFile = new File(targetFold, entry.getName());
                // An entry whose resolved path leads out of the target is logged and skipped. For
                // example, "../x.txt" under target /data/out resolves to /data/x.txt.
                if (!isInsideFolder(targetCanonicalPath, extFile)) {
                    log.error("文件“" + zipPath + "”中的条目“" + entry.getName() + "”不在目标文件夹内，已跳过");
                    continue;
                }
                if (entry.isDirectory()) {
                    extFile.mkdirs();
                    continue;
                }

                BufferedInputStream bis = null;
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                InputStream is = null;
                try {
                    is = zipFile.getInputStream(entry);
                    bis = new BufferedInputStream(is);

                    //建立父目录
                    File parentFile = extFile.getParentFile();
                    // Parents are made here because archives from createZip carry no folder
                    // entries, only names such as "docs/sub/b.txt".
                    if (parentFile != null && !parentFile.exists())
                        parentFile.mkdirs();


                    fos = new FileOutputStream(extFile);
                    bos = new BufferedOutputStream(fos);
                    byte[] data = new byte[BUFFER_SIZE];
                    int count;
                    while ((count = bis.read(data)) != -1) {
                        bos.write(data, 0, count);
                    }
                } catch (Exception ex) {
                    // A failure on one entry is logged and the loop moves on, so unZip can return
                    // true with some files missing or partly written.
                    log.error("文件“" + zipPath + "”解压失败", ex);
                } finally {
                    closeIO(bis);
                    closeIO(is);
                    closeIO(bos);
                    closeIO(fos);
                }
            }
            return true;
        } catch (Exception ex) {
            log.error("文件“" + zipPath + "”解压失败", ex);
            return false;
        } finally {
            // Errors while closing the zip file are ignored, so they cannot change the returned
            // result.
            if (zipFile != null) {
                try {
                    zipFile.close();
                    zipFile = null;
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * 判断文件是否位于指定文件夹内
     * @param folderCanonicalPath 文件夹的规范路径
     * @param file 文件
     * @return
     */
    private static boolean isInsideFolder(String folderCanonicalPath, File file) throws IOException {
        // The canonical form resolves "." and ".." and symbolic links, so the check sees the real
        // location.
        String path = file.getCanonicalPath();
        // The separator is appended so a sibling such as /data/out2/a does not pass for /data/out.
        // The folder's own path also counts as inside.
        String prefix = folderCanonicalPath.endsWith(File.separator)
                ? folderCanonicalPath : folderCanonicalPath + File.separator;
        return path.equals(folderCanonicalPath) || path.startsWith(prefix);
    }

    /**
     * 关闭流
     * @param is
     */
    private static void closeIO(InputStream is) {
        // Close errors are swallowed so this can run in finally blocks without throwing.
        if (is != null) {
            try {
                is.close();
                is = null;
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * 关闭流
     * @param os
     */
    private static void closeIO(OutputStream os) {
        // Close errors are swallowed so this can run in finally blocks without throwing.
        if (os != null) {
            try {
                os.close();
                os = null;
            } catch (Exception ignore) {
            }
        }
    }

}
