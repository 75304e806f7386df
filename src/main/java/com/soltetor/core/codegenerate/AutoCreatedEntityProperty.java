/*
 * Generates a Java source file, R.java, that maps each model's table and columns to string
 * constants. created reads each model class's table name through JFinal's TableMapping and loads
 * its columns with the MySQL statement SHOW FULL FIELDS. CreatedRFile then wraps one nested
 * interface per model, built by getEntity, inside a final class R. The result is written under the
 * given source directory. A single shared instance is reached through me().
 */
package com.soltetor.core.codegenerate;

import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.TableMapping;

import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AutoCreatedEntityProperty {
    private static final Logger log = Logger.getLogger(AutoCreatedEntityProperty.class);


    /**
     * Built eagerly when the class loads, so me() returns the same instance on every call.
     */
    private static AutoCreatedEntityProperty autoCreatedEntityProperty = new AutoCreatedEntityProperty();//new SingletonClass
    private AutoCreatedEntityProperty() {

    }



    public static AutoCreatedEntityProperty me() {
        return autoCreatedEntityProperty;
    }


    /**
     * For table user with column user_name commented Name, the interface gets tableName="user", a
     * Javadoc line reading Name, String userName="user_name", an all array listing userName, and
     * fieldSize=1.
     */
    private  String getEntity(String modelName, String tableName, List<Record> recordList) {
        String ln = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append(ln + "\t/**\t\r\n\t*表名：" + tableName + "\t\r\n\t*/");
        sb.append(ln + "\tpublic interface " + modelName + "{" + ln);
        sb.append("\t\tString tableName=\"" + tableName + "\";" + ln);
        for (Record record : recordList) {
            String s = record.<String>get("field");
            String comment = record.getStr("comment");
            if (StrKit.notBlank(comment)) {
                sb.append("\t\t/** ").append(comment).append(" */").append(ln);
            }
            sb.append("\t\tString ").append(camelCase(s.split("_")))
                    .append("=\"").append(s).append("\";").append(ln);
        }
        sb.append("\t\tString[] all={");
        for (Record record : recordList) {
            String s = record.<String>get("field");
            sb.append("\r\n\t\t\t");
            sb.append(camelCase(s.split("_")));
            sb.append(",");
        }
        // Removes the comma after the last entry so the array literal compiles.
        sb.deleteCharAt(sb.length() - 1);
        sb.append("\r\n\t\t};\r\n");
        sb.append("\t\tInteger fieldSize=")
                .append(recordList.size()).append(";")
                .append(ln);
        sb.append("\t}").append(ln);
        return sb.toString();
    }

    private  String CreatedRFile(Map<String, List<Record>> map,
                                      Map<String, String> tableModelMapping, String packagename) {
        final String ln = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append(ln + "package " + packagename + ";" + ln + "/**" + ln
                + " * 表字段文件<br>" + ln + " * 该文件系统自动生成!请勿修改<br>" + ln
                + " * 操作数据库字段名请使用该类常量!严禁直接写字符串!<br>" + ln + " * @author Alex Sample"
                + ln + " *" + ln + " */" + ln + "public final class R {" + ln);
        // HashMap iteration, so the order of the nested interfaces may vary between runs.
        Iterator<Map.Entry<String, List<Record>>> i = map.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, List<Record>> e = i.next();
            // The table name is looked up by the model's simple name, the same key created uses
            // for both maps; two models with the same simple name overwrite each other.
            sb.append(getEntity(e.getKey(), tableModelMapping
                    .get(e.getKey()), e.getValue()));
        }
        sb.append(ln).append("}");
        return sb.toString();
    }
    public  void created(
            Collection<Class<? extends Model<?>>> models, String directory,
            String packagename) {
        log.info("begin generate R.java");
        Map<String, List<Record>> all = new HashMap<String, List<Record>>();
        Map<String, String> tableModelMapping = new HashMap<String, String>();
        try {
            for (Class<? extends Model<?>> modelClazz : models) {
                String modelName = modelClazz.getSimpleName();
                String tableName = TableMapping.me().getTable(modelClazz)
                        .getName();
                tableModelMapping.put(modelName, tableName);
                // The table name is spliced into the MySQL statement text; each returned row
                // carries the column name and comment that getEntity reads.
                List<Record> recordList = Db
                        .find("SHOW FULL FIELDS FROM " + tableName);
                all.put(modelName, recordList);
            }
            // The path is built from the web root's parent. directory is joined to the package
            // path with no separator added, so it must end with a slash: src/main/java/ plus com/x
            // gives src/main/java/com/x. The folder must already exist, since FileWriter does not
            // create directories.
            File dirFile=new File(PathKit.getWebRootPath(),"../"+directory+packagename.replace(".", "/"));
            File file=new File(dirFile,"R.java");
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(CreatedRFile(all, tableModelMapping, packagename));
            fileWriter.flush();
            fileWriter.close();
            log.info("Generate R.java finish");
        } catch (Exception e) {
            // Any failure, from the queries or the file write, is only logged; the caller gets no
            // error and R.java may be left unwritten.
            log.error(e.getMessage(), e);
        }
    }

    private static String camelCase(String... names) {
        // The first piece gets a lowercase first letter and later pieces an uppercase one: user_id
        // gives userId and USER_ID gives uSERID. An empty first piece, as from _id, leaves the
        // buffer empty, so id is treated as the first piece and stays lowercase.
        if (names == null || names.length == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        for (String s : names) {
            if (sb.length() == 0) {
                sb.append(StringUtils.uncapitalize(s));
            } else {
                sb.append(StringUtils.capitalize(s));
            }
        }
        return sb.toString();
    }
}
