/*
 * Loads SQL text from XML files under the sql directory of the root class path into a static map
 * and serves lookups by dotted key. init must run before sql, which throws while the map is null.
 * init builds a new map, so a second run drops the earlier entries. Each key joins the directory
 * path written with dots, the top group name, an optional subgroup name and the item id.
 */
package com.soltetor.core.plugin.sqlinxml;

import com.soltetor.core.common.kit.JaxbKit;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 从 classes/sql 目录下的 xml 文件加载 sql<br>
 * <blockquote>
 * <pre>
 * sql 的存储结构为： sql组 -> 子sql组|sql项
 * 
 * 假如：
 *     classes/sql 目录下，有如下xml文件：
 *     		/sql/sys/user.sql.xml
 *     		/sql/pro/pro.sql.xml
 *     
 * sqlMap 的 key 由 目录包名.组名.子组名.sql项id 组成，参考如下：
 * sqlMap: 
 * {
 *     'sys.groupName.subGroupName.xxx' => ...
 *     'sys.groupName.xxx' => ...
 *     'pro.groupName.xxx' => ...
 * }
 * </pre>
 * </blockquote>
 * 
 */
public class SqlKit {
    protected static final Logger LOG = Logger.getLogger(SqlKit.class);
    private static Map<String, String> sqlMap;

    public static String sql(String groupNameAndsqlId) {
        return sql(null, groupNameAndsqlId);
    }

    /**
     * With a blank prefix the key is used as given. Otherwise prefix and key are joined by a dot,
     * e.g. ("sys", "user.list") looks up "sys.user.list". A key that is not present yields null.
     */
    public static String sql(String sqlPrefix, String groupNameAndsqlId) {
        if (sqlMap == null) {
            throw new NullPointerException("SqlInXmlPlugin not start");
        }

        if (StringUtils.isBlank(sqlPrefix)) {
            return sqlMap.get(groupNameAndsqlId);
        }

        return sqlMap.get(sqlPrefix+"."+groupNameAndsqlId);
    }
    
    static void clearSqlMap() {
    	sqlMap.clear();
    }
    
    /**
     * 系统启动，初始化 SqlMap
     */
    static void init() {
        sqlMap = new HashMap<String, String>();

        File file = new File(PathKit.getRootClassPath(), "sql");
        // A missing sql directory is created and the map stays empty.
        if (!file.exists()) {
            file.mkdirs();
            return ;
        }

        String rootPath = file.getAbsolutePath();
        Collection<File> files = FileUtils.listFiles(file, new String[] {"xml"}, true);
        for (File xmlfile : files) {
            SqlGroup group = JaxbKit.unmarshal(xmlfile, SqlGroup.class);
            String parentName = group.name;
            String packagePath = getSqlXmlPackage(rootPath, xmlfile.getParent());
            StringBuffer sb = new StringBuffer();
            if (StrKit.notBlank(packagePath)) {
                sb.append(packagePath).append(".");
            }
            // sb holds the key prefix shared by the whole file, e.g. sql/sys/user.sql.xml with
            // group name "user" gives "sys.user.".
            sb.append(parentName).append(".");
            for (SqlGroup g : group.groups) {
                String name = g.name;
                // A subgroup without a name falls back to the file name, extension included, e.g.
                // "user.sql.xml".
                if (name == null || name.trim().equals("")) {
                    name = xmlfile.getName();// 得到文件的名称
                }
                for (SqlItem sqlItem : g.sqlItems) {
                    sqlMap.put(new StringBuffer(sb).append(name).append(".").append(sqlItem.id)
                            .toString(), sqlItem.value);
                }
            }
            // Items directly under the top group get the prefix plus their id. A repeated key,
            // here or across files, keeps the value put last.
            for (SqlItem sqlItem : group.sqlItems) {
                sqlMap.put(sb + sqlItem.id, sqlItem.value);
            }
        }

        LOG.debug("sqlMap" + sqlMap);
    }

    /**
     * 将 xml 所在目录相对于 sql 根目录的路径转为包名，如 sql/user/manager -> user.manager
     */
    static String getSqlXmlPackage(String rootPath, String xmlAbsPath) {
        // Strips the root from the parent directory and turns separators into dots, e.g.
        // root/user/manager gives "user.manager". A file directly in the root gives an empty
        // string, so no package part is added.
        String path = xmlAbsPath.replace(rootPath, "");
        if (path.startsWith("\\") || path.startsWith(File.separator))
            path = path.substring(1);
        return path.replace(File.separator, ".");
    }
}
