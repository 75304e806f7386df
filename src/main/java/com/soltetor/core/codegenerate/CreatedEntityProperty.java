/*
 * Generates, for each given JFinal model class, an abstract Base<Model> Java source from the MySQL
 * columns of its mapped table, then rewrites the model's own source so that it extends that Base
 * class. created reads every table's column rows with SHOW FULL FIELDS into maps keyed by model
 * class. CreatedBaseModelFile then walks those maps, skips ignored tables, builds each source text
 * with getEntity and writes it. getEntity maps column types through MySqlTableFieldTypeEnum and
 * column names through camelCase. Use the instance from me(), because the constructor is private.
 */
package com.soltetor.core.codegenerate;

import com.soltetor.core.model.BaseModel;
import com.soltetor.core.util.FileUtils;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Model;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.TableMapping;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 根据db字段注释生成属性和getter和setter方法
 */
public class CreatedEntityProperty {

    private static final Logger log = Logger.getLogger(CreatedEntityProperty.class);
    /**
     * Single shared instance returned by me(); it keeps no state between calls.
     */
    private static CreatedEntityProperty createdEntityProperty = new CreatedEntityProperty();

    private CreatedEntityProperty() {
    }

    public static CreatedEntityProperty me() {
        return createdEntityProperty;
    }


    /**
     * Builds the whole Base class source as one string. It holds a header importing Model and the
     * chosen base class, a TB_NAME constant, a getter and a chainable setter per column, and a
     * nested FIELD interface of column-name constants. Rows keep the order the query returned them
     * in every section, and lines end with CRLF.
     */
    private String getEntity(Class<? extends Model<?>> modelClass, String packagename, String tableName, List<Record> recordList, Class baseModel) {
        final String ln = "\r\n";
        StringBuffer sb = new StringBuffer();
        sb.append("package " + packagename + ";" + ln + ln + "import " + Model.class.getCanonicalName() + ";" + ln + "import " + baseModel.getCanonicalName() + ";" + ln + ln + "/**" + ln + " * 表名：" + tableName + " <br>" + ln + " *" + ln + " * 该文件系统自动生成!请勿修改<br>" + ln + " * Model请继承该表模型!<br>" + ln + " * @author Alex Sample" + ln + " *" + ln + " */");
        // The generated class passes its M and PK type parameters straight on to the chosen base
        // class.
        sb.append(ln + "public abstract class Base" + modelClass.getSimpleName() + "<M extends Model<M>,PK> extends " + baseModel.getSimpleName() + "<M,PK>{" + ln);
        //加入表名常量 TB_NAME
        sb.append("\t" + "public static final String TB_NAME=\"" + tableName + "\";" + ln);
        for (Record record : recordList) {
            String s = record.get("field");//字段名称
            String comment = record.getStr("comment");//注释
            String type = record.getStr("type");//数据库字段类型
            // The id column gets no getter or setter, but it still gets a FIELD constant further
            // down.
            if (s.equals("id")) {
                continue;//id字段不生成getter和setter
            }
            // A type with no mapping is logged and gets no accessors, but it still appears in
            // FIELD and is counted in fieldSize.
            String typeName = MySqlTableFieldTypeEnum.getFieldType(type);
            if (typeName == null) {
                log.error("unknown field type : " + type);
                continue;
            }
            if (StrKit.notBlank(comment)) {
                sb.append("\r\n\t/** 获取 ").append(comment).append(" */");
            }
            // For example the column user_name splits into user and name, which gives the
            // parameter userName and the method suffix UserName.
            String fieldName = camelCase(s.split("_"));
            String methodName = StringUtils.capitalize(fieldName);
            // The getter reads by the raw column name through getT, so the Java name only shapes
            // the method name.
            sb.append("\r\n\t" + "public ").append(typeName).append(" get").append(methodName).append("(){\r\n")//public String getAbc();
                    .append("\t\t").append("return getT(\"").append(s).append("\");\r\n")
                    .append("\t}");

            if (StrKit.notBlank(comment)) {
                sb.append("\r\n\r\n\t/** 设置 ").append(comment).append(" */");
            }
            // The setter writes under the column name and returns the Base type, so that calls can
            // be chained.
            sb.append("\r\n\t" + "public Base").append(modelClass.getSimpleName()).append(" set").append(methodName).append("(").append(typeName).append(" ")
                    .append(fieldName).append("){\r\n")
                    .append("\t\t").append("set(\"").append(s).append("\",").append(fieldName).append(");\r\n")
                    .append("\t\t").append("return this;\r\n")
                    .append("\t}\r\n");
        }
        //生成字段常量接口
        sb.append("\t/**" + ln + "\t * 表名：" + tableName + " 常量接口 <br>" + ln + "\t *" + ln + "\t */");
        sb.append(ln + "\t" + "public interface FIELD {" + ln);
        // Every column, id included, becomes a String constant named by its camel-case form and
        // holding the column name.
        for (Record record : recordList) {
            String s = record.get("field");//字段名称
            String comment = record.getStr("comment");//注释
            if (StrKit.notBlank(comment)) {
                sb.append("\t\t").append("/**").append(comment).append(" */\r\n");
            }
            String fieldName = camelCase(s.split("_"));
            sb.append("\t\t").append("String ").append(fieldName).append(" = \"").append(s).append("\";\r\n\r\n");
        }

        // all lists the constant names, not quoted strings, so it refers to the constants declared
        // just above; isFirst puts commas only between entries.
        sb.append("\t\t" + "String[] all={\r\n");
        boolean isFirst = true;//是否是第一个
        for (Record record : recordList) {
            String s = record.get("field");//字段名称
            if (!isFirst) {
                sb.append(",\r\n");
            }
            sb.append("\t\t\t").append(camelCase(s.split("_")));
            isFirst = false;
        }
        sb.append("\r\n\t\t};\r\n");


        // fieldSize is the count of all rows, so it also counts id and any column whose type had
        // no mapping.
        sb.append("\t\t" + "Integer fieldSize=").append(recordList.size()).append(";").append(ln);
        sb.append("\t}\r\n");
        sb.append("}").append(ln);
        return sb.toString();
    }

    /**
     * Writes one Base file per model and then edits that model's source. Both paths are the web
     * root's parent joined with directory and the package path, so directory must end with a
     * separator. An IOException from one model stops the loop, and earlier models stay written.
     */
    private void CreatedBaseModelFile(Map<Class<? extends Model<?>>, List<Record>> allModelFieldMap, Map<Class<? extends Model<?>>, String> tableModelMapping, String directory, String packagename, Map<Class<? extends Model<?>>, Class<? extends BaseModel>> baseModelMap, String[] ignoreTables) throws IOException {
        Iterator i = allModelFieldMap.entrySet().iterator();//得到迭代器
        while (i.hasNext()) {
            Map.Entry<Class<? extends Model<?>>, List<Record>> e = (Map.Entry<Class<? extends Model<?>>, List<Record>>) i.next();
            // A table named in ignoreTables is skipped entirely: it gets no Base file and its
            // model source is not touched.
            if (ignoreTables != null) {
                Class<? extends Model<?>> modelClass = e.getKey();
                String tableName = TableMapping.me().getTable(modelClass).getName();
                if (ArrayUtils.contains(ignoreTables, tableName)) {
                    continue;
                }
            }
            // A model missing from baseModelMap falls back to BaseModel as the parent of its
            // generated class.
            Class baseModel = baseModelMap.get(e.getKey());
            if (baseModel == null) {
                baseModel = BaseModel.class;
            }

            String classFiles = getEntity(e.getKey(), packagename, tableModelMapping.get(e.getKey()), e.getValue(), baseModel);
            // The target directory has to exist already, because FileWriter does not create it; an
            // existing file is overwritten.
            File dirFile = new File(PathKit.getWebRootPath(), "../" + directory + packagename.replace(".", "/"));
            String javaFileName = String.format("Base%s.java", e.getKey().getSimpleName());
            File file = new File(dirFile, javaFileName);
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(classFiles);
            fileWriter.flush();
            fileWriter.close();
            //去修改 Model继承Base类
            File modelFile = new File(PathKit.getWebRootPath(), "../" + directory + e.getKey().getCanonicalName().replace(".", "/") + ".java");
            String cnt = FileUtils.getInstance().readFileToString(modelFile);
            // Case-insensitively swaps only the first "extends Model" or "extends BaseModel"
            // declaration of this class for "extends Base<Model>"; a model already extending its
            // Base class is left unchanged.
            cnt = cnt.replaceFirst("(?i)public\\s+class\\s+" + e.getKey().getSimpleName() + "\\s+extends\\s+(Base)?Model", "public class " + e.getKey().getSimpleName() + " extends Base" + e.getKey().getSimpleName());
            String willImportStr = "import " + packagename + ".Base" + e.getKey().getSimpleName() + ";";
            // Dots are escaped so that the package name matches literally in the regex.
            String willImportP = ("import\\s+" + packagename + ".Base" + e.getKey().getSimpleName() + ";").replaceAll("\\.", "\\\\.");

            Pattern willImport = Pattern.compile(willImportP);//正则
            Matcher willImportMatcher = willImport.matcher(cnt);
            String willDelImportStr = "import\\s+com\\.soltetor\\.core\\.model\\.BaseModel\\s*;";
            Pattern willDelImport = Pattern.compile(willDelImportStr);
            // find() advances this matcher, so the conditions below use find(0) to search again
            // from the start.
            Matcher willDelImportMatcher = willDelImport.matcher(cnt);
            // 调整 Base 类与 BaseModel 的 import
            if (willImportMatcher.find()) {

                //删除 import com.soltetor.core.model.BaseModel;
                if ((!willDelImportMatcher.find() || cnt.split("BaseModel").length < 3) && willDelImportMatcher.find(0)) {
                    // Reached only when the Base import exists, BaseModel is imported and the text
                    // mentions BaseModel at most once, that is only in its own import, which is
                    // then removed.
                    cnt = cnt.replaceFirst(willDelImportStr, "");
                }
            } else {
                // Without the Base import: if BaseModel is imported and still mentioned elsewhere,
                // the Base import goes in before the first "import" word and the BaseModel import
                // stays.
                if (willDelImportMatcher.find() && cnt.split("BaseModel").length >= 3) {
                    cnt = cnt.replaceFirst("import", willImportStr + "\r\n" + "import");
                } else if (willDelImportMatcher.find(0)) {
                    // Otherwise a BaseModel import that is its only mention is replaced by the
                    // Base import; with no BaseModel import, nothing is added.
                    cnt = cnt.replaceFirst(willDelImportStr, willImportStr);
                }
            }

            // The model file is written back even when no substitution changed it.
            FileUtils.getInstance().writeFile(modelFile, cnt);
            log.info(String.format("Generate %s finish", javaFileName));
        }
    }

    /**
     * Collects the column rows of every model first and then generates. Any exception is logged
     * and ends the run without being rethrown, so a failed query means no file is written at all.
     */
    public void created(Collection<Class<? extends Model<?>>> models, String directory, String packagename, Map<Class<? extends Model<?>>, Class<? extends BaseModel>> baseModelMap, String[] ignoreTables) {

        log.info("begin generate M.java");
        Map<Class<? extends Model<?>>, List<Record>> allModelFieldMap = new HashMap<Class<? extends Model<?>>, List<Record>>();//存储所有字段属性的MAP
        Map<Class<? extends Model<?>>, String> tableModelMapping = new HashMap<Class<? extends Model<?>>, String>();//表名对应modelClass的映射
        try {
            for (Class<? extends Model<?>> modelClazz : models) {
                String tableName = TableMapping.me().getTable(modelClazz).getName();
                tableModelMapping.put(modelClazz, tableName);
                // The table name is put between backticks; the result supplies the field, type and
                // comment values that getEntity reads.
                List<Record> recordList = Db.find(String.format("SHOW FULL FIELDS FROM `%s`", tableName));
                allModelFieldMap.put(modelClazz, recordList);
            }
            //通过modelMap生成Base类文件
            CreatedBaseModelFile(allModelFieldMap, tableModelMapping, directory, packagename, baseModelMap, ignoreTables);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * @param names 单词集合
     * @return 返回驼峰命名字符串 如果集合为空 返回“”
     * @功能描述 驼峰命名 例如 abc_bcd 转为 abcBcd
     */

    private static String camelCase(String... names) {
        // Callers pass the result of split, which always has at least one element, so this branch
        // is not reached from this class.
        if (names == null || names.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (String name : names) {
            // The first non-empty part gets a lower-case first letter and the later parts are
            // capitalised, so Order_ITEM_no gives orderITEMNo; empty parts from doubled
            // underscores add nothing.
            if (sb.length() == 0) {
                sb.append(StringUtils.uncapitalize(name));
            } else {
                sb.append(StringUtils.capitalize(name));
            }
        }
        return sb.toString();
    }

}
