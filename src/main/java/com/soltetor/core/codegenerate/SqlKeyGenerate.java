/*
 * Builds the constants class Q from the SQL loaded by SqlInXmlPlugin: a key such as a.b.c becomes
 * a String constant c, holding the SQL text, inside interface b inside interface a. A first pass
 * groups the keys by their dotted prefixes into Cls entries in clsMap. A second pass grows the
 * class text by replacing seed comments, one per prefix plus //## for the top level, with nested
 * interface bodies. The seeds are then stripped and the file is written and formatted; errors, a
 * missing plugin included, are logged and not thrown.
 */
package com.soltetor.core.codegenerate;

import com.soltetor.core.common.kit.JFinalKit;
import com.soltetor.core.plugin.sqlinxml.SqlInXmlPlugin;
import com.soltetor.core.plugin.sqlinxml.SqlKit;
import com.soltetor.core.util.DateUtils;
import com.jfinal.config.Plugins;
import com.jfinal.kit.PathKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.IPlugin;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * sqlkey 代码自动生成
 */
public class SqlKeyGenerate{

    private static final Log log = Log.getLog(SqlKeyGenerate.class);

    private SqlKeyGenerate(){}

    private static SqlKeyGenerate sqlKeyGenerate = new SqlKeyGenerate();

    public static SqlKeyGenerate me(){
        return sqlKeyGenerate;
    }

    /**
     * This belongs to the shared instance and is emptied at the start of each call.
     */
    private Map<String,Cls> clsMap = new HashMap<String, Cls>();

    public void generateSql(String directory,String pkg){

        try {

            // The plugin has to be registered with JFinal; its presence is the only check made
            // before the SQL map is read.
            IPlugin sqlInXmlPlugin = null;
            Plugins plugins = JFinalKit.getPlugins();
            for(IPlugin plugin:plugins.getPluginList()){
                if(plugin instanceof SqlInXmlPlugin){
                    sqlInXmlPlugin=plugin;
                    break;
                }
            }

            if(sqlInXmlPlugin==null){
                throw new RuntimeException("未使用SqlInXmlPlugin插件，不能生成SQL KEY");
            }


            StringBuffer cls = new StringBuffer();
            cls.append("package ").append(pkg).append(";").append("\r\n");
            cls.append("/**").append("\r\n");
            cls.append(" * SQL常量<br>").append("\r\n");
            cls.append(" * 代码由 SqlKeyGenerate 自动生成<br>").append("\r\n");
            cls.append(" * 请勿进行编辑<br>").append("\r\n");
            cls.append(" * Created by Alex Sample on ").append(DateUtils.formatyyyyMMddHHmmss(new Date())).append(".").append("\r\n");
            cls.append("*/").append("\r\n");
            // The class body starts as just the top-level seed, which the loops below expand.
            cls.append("public final class Q{").append("\r\n")
               .append(getSeed(null)).append("\r\n")
               .append("}").append("\r\n")
            ;

            // sqlMap is a private static field of SqlKit, read through reflection as a map from
            // key to SQL text; access is switched off again right after the read.
            Field field = SqlKit.class.getDeclaredField("sqlMap");
            field.setAccessible(true);

            Map<String,String> sqlMap = (Map<String,String>)field.get(null);

            field.setAccessible(false);


            Set<Map.Entry<String,String>> entrySet = sqlMap.entrySet();
            clsMap.clear();

            for(Map.Entry<String,String> entry : entrySet){
                String key = entry.getKey();

                // A key without a dot gives a single part, skips the loop and produces no
                // constant.
                String[] sp = key.split("\\.");

                StringBuffer sb = new StringBuffer();

                for(int i=0;i<sp.length-1;i++){
                    String s = sp[i];
                    if(sb.length()>0){
                        sb.append(".");
                    }
                    sb.append(s);

                    Cls clsObj = clsMap.get(sb.toString());
                    if(clsObj==null){
                        clsObj = new Cls(sb.toString());
                        clsMap.put(sb.toString(),clsObj);
                    }

                    // Only the last prefix gets the field: for user.find.byId, Cls user.find gets
                    // byId and Cls user gets none.
                    if(i==sp.length-2){
                        clsObj.addField(sp[i+1]);
                    }
                }


            }


            for(Map.Entry<String,String> entry : entrySet){
                String key = entry.getKey();

                String[] sp = key.split("\\.");

                StringBuffer sb = new StringBuffer();

                Cls parentCls = null;
                List<Cls> clsLst = new ArrayList<Cls>();

                for(int i=0;i<sp.length-1;i++){
                    String s = sp[i];
                    if(sb.length()>0){
                        sb.append(".");
                    }
                    sb.append(s);
                    Cls clsObj = clsMap.get(sb.toString());

                    // The parent is the Cls of the previous prefix, or null at the first level,
                    // and its seed marks where this interface goes.
                    parentCls=clsLst.size()==0?null:clsLst.get(clsLst.size()-1);

                    // Each prefix is emitted once: after its body is inserted its own seed is in
                    // the text, so later keys sharing it only record it as a parent.
                    if(!hasSeed(cls,clsObj)){
                        StringBuffer subCls = new StringBuffer();
                        subCls.append("\tpublic interface ").append(s).append("{").append("\r\n");
                        generateField(subCls,clsObj,sqlMap);
                        subCls.append("\t}").append("\r\n");
                        // Re-adding the parent seed after the new body keeps a slot for later
                        // interfaces at the same level.
                        subCls.append("\t").append(getSeed(parentCls)).append("\r\n");
                        // For example the root seed //## becomes "interface user{ ...constants...
                        // //user# }" followed by //## again.
                        String newCls = cls.toString().replace(getSeed(parentCls),subCls);
                        cls.delete(0,cls.length());
                        cls.append(newCls);
                        clsLst.add(clsObj);

                    }else{
                        clsLst.add(clsObj);
                    }
                }
            }

            //去除多余的注释
            String clsStr = cls.toString().replace(getSeed(null),"");
            // Child seeds of every prefix that no nested interface used are removed as well.
            for(Cls c:clsMap.values()){
                clsStr = clsStr.replace(getSeed(c),"");
            }


            // Same location rule as the Base model generator: the web root's parent plus directory
            // plus the package path; Q.java is overwritten.
            File dirFile = new File(PathKit.getWebRootPath(), "../" + directory + pkg.replace(".", "/"));
            File file = new File(dirFile, "Q.java");
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(clsStr);
            fileWriter.flush();
            fileWriter.close();

            //格式化代码
            CodeFormat.me().format(file);

        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

    }

    /**
     * Appends one constant per field of clsObj, looking up its SQL under prefix.field, then
     * clsObj's own seed, where its child interfaces will be inserted.
     */
    private void generateField(StringBuffer cls, Cls clsObj,Map<String,String> sqlMap) {
        List<String> fields = clsObj.getFields();
        for(String s:fields){
            String value = clsObj.toString()+"."+s;
            // Backslashes and quotes are escaped. Each line break in the SQL becomes a space and
            // "+CRLF", so select *\nfrom t turns into "select * "+ then "from t" on the next line.
            cls.append("\t\tfinal String ").append(s).append(" = \"")
               .append(sqlMap.get(value).replace("\\","\\\\").replace("\"","\\\"")
                       .replaceAll("\\n|\\r"," \"+\r\n\"")).append("\";\r\n");
        }
        cls.append("\t").append(getSeed(clsObj)).append("\r\n");
    }

    /**
     * Seeds are comment lines, so the text stays valid Java; a prefix seed is // plus the prefix
     * plus #, for example //user.find#.
     */
    private String getSeed(Cls clsObj){
        if(clsObj==null){
            return "//##";
        }
        return "//".concat(clsObj.toString()).concat("#");
    }

    private boolean hasSeed(StringBuffer cls,Cls clsObj){
        int idx=cls.toString().indexOf(getSeed(clsObj));
        return idx!=-1;
    }

    /**
     * One dotted key prefix, with the last segments of the keys directly under it; equals and
     * toString both use the prefix string.
     */
    class Cls{
        private String pkgName;

        public Cls(String pkgName){
            this.pkgName=pkgName;
        }

        private List<String> fields = new ArrayList<String>();

        public String toString(){
            return this.pkgName;
        }

        public boolean equals(Object o){
            return this.pkgName.equals(o.toString());
        }

        void addField(String field){
            fields.add(field);
        }

        List<String> getFields(){
            return this.fields;
        }

    }
}
