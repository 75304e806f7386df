package com.soltetor.core.util;

import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.DbKit;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * sql帮助类
 *
 */
public class SqlUtils {

    /**
     * 拼装分页sql
     * <p>
     * 分页sql示例：select * from userinfo limit 10,20
     * </p>
     * @param select 以select或select xxx from开头的语句
     * @param sqlExceptSelect 不包括select查询字段的sql（包括from等其他语句）
     * @param pageNum 第几页数据
     * @param pageSize 分页大小
     * @param isWaterfallPaging 是否是瀑布流的分页方式（true/false，若是分页，结果会多返回一条数据用于判断是否有下一页）
     * @return
     */
    public static String getPaginSql(String select, String sqlExceptSelect, int pageNum, int pageSize, boolean isWaterfallPaging) {
        StringBuilder ret = new StringBuilder();
        ret.append(select).append(" ").append(sqlExceptSelect);
        // The dialect builds the usual paging clause. Waterfall paging asks for one extra row so
        // the caller can tell whether a next page exists. pageNum 3, pageSize 10 gives "limit 20,
        // 11".
        if (!isWaterfallPaging) {
            return DbKit.getConfig().getDialect().forPaginate(pageNum, pageSize, ret);
        } else {  //瀑布流分页
            int offset = pageSize * (pageNum - 1);
            ret.append(" limit ").append(offset).append(", ").append(pageSize + 1);
            return ret.toString();
        }
    }

    /**
     * pageNumber is 1-based: page 1 gives offset 0, page 2 with size 10 gives "limit 10, 10".
     */
    private String forPaginate(int pageNumber, int pageSize, String select, String sqlExceptSelect) {
        int offset = pageSize * (pageNumber - 1);
        StringBuilder ret = new StringBuilder();
        ret.append(select).append(" ").append(sqlExceptSelect);
        ret.append(" limit ").append(offset).append(", ").append(pageSize);
        return ret.toString();
    }

    public static String getPaginSql(String sql, int pageNum, int pageSize, boolean isWaterfallPaging) {
        String selectSql = null, whereSql = null;
        // Everything after the last word "from" (any case) becomes the from part. Earlier pieces
        // are joined back with "from ", so a "from" inside a subquery in the select list stays in
        // the select part.
        String[] sqlSp = sql.split("(?i)\\bfrom\\b");
        if(sqlSp.length == 2) {
            selectSql = sqlSp[0];
            whereSql = "from " + sqlSp[1];
        } else {
            StringBuffer selectSb = new StringBuffer();
            for(int i = 0; i < sqlSp.length; i++) {
                if(i == sqlSp.length - 1) {
                    whereSql = "from " + sqlSp[i];
                } else {
                    if(selectSb.length() != 0) selectSb.append("from ");
                    selectSb.append(sqlSp[i]);
                }
            }
            selectSql = selectSb.toString();
        }

        return getPaginSql(selectSql, whereSql, pageNum, pageSize, isWaterfallPaging);
    }

    /**
     * Plain dialect paging with no extra row.
     */
    public static String getPaginSql(String sql, int pageNum, int pageSize) {
        return getPaginSql(sql, pageNum, pageSize, false);
    }

    /**
     * 拼装分页sql
     * <p>
     * 分页sql示例：select * from userinfo limit 10,20
     * </p>
     * @param select 以select或select xxx from开头的语句
     * @param sqlExceptSelect 不包括select查询字段的sql（包括from等其他语句）
     * @param pageNum 第几页数据
     * @param pageSize 分页大小
     * @return
     */
    public static String getPaginSql(String select, String sqlExceptSelect, int pageNum, int pageSize) {
        return getPaginSql(select, sqlExceptSelect, pageNum, pageSize, false);
    }


    /**
     * 以主键为游标拼出高效分页语句块
     * @param sqlNoOrderBy 不含 order by 子句的sql语句（大小写叠加）
     * @param cursorField 游标字段
     * @param isOrderDesc 是否按游标字段逆序
     * @param isNextPage 是否是下一页(false--上一页)
     * @param firstCursor 第一个游标字段的值
     * @param lastCursor 最后一个游标字段的值
     * @param pageSize
     * @return
     */
    public static String getEfficientPaginSql(String sqlNoOrderBy, String cursorField,
          boolean isOrderDesc, boolean isNextPage, long firstCursor, long lastCursor, int pageSize) {
        // Only the first "where" (any case) is recognized. The original conditions are wrapped in
        // parentheses and ANDed after the cursor condition, so their OR clauses cannot escape it.
        String[] sp = sqlNoOrderBy.split("(?i)where", 2);
        boolean hasWhere = sp.length > 1;

        StringBuilder sql = new StringBuilder();
        String wherePart = null;
        if (!hasWhere) {
            sql.append(sqlNoOrderBy).append(" where ");
        } else {
            sql.append(sp[0]).append(" where ");
            wherePart = sp[1];
        }
        sql.append(cursorField);

        // 下一页取最后一个游标之后的数据，上一页取第一个游标之前的数据
        if (isNextPage) {
            if (isOrderDesc) sql.append("<").append(lastCursor);
            else sql.append(">").append(lastCursor);
        } else {
            if (isOrderDesc) sql.append(">").append(firstCursor);
            else sql.append("<").append(firstCursor);
        }
        if (wherePart != null) sql.append(" and (").append(wherePart).append(")");
        sql.append(" order by ").append(cursorField);
        // The previous page is read in reverse order so that limit keeps the rows nearest
        // firstCursor.
        if (!isNextPage) sql.append(isOrderDesc ? " asc" : " desc");
        else sql.append(isOrderDesc ? " desc" : " asc");
        sql.append(" limit ").append(pageSize);

        // The outer select restores display order. With ascending ids, firstCursor 21 and pageSize
        // 10, the inner query yields 20..11 and the outer one yields 11..20.
        if (!isNextPage) {
            StringBuffer temp = new StringBuffer("select * from (").append(sql).append(") a")
                    .append(" order by ").append(cursorField).append(isOrderDesc ? " desc" : " asc");
            return temp.toString();
        }
        return sql.toString();
    }

    /**
     * 根据字段名和参数个数拼装占位符
     * <p>
     * 占位符示例：id = ?, id = ?, id = ? 或 id in (?, ?, ?) 或 id = ...
     * </p>
     * @param field 字段
     * @param count 字段数量
     * @return
     */
    public static String getPlaceholder(String field, String comparisonOperators, int count) {
        // Gives count copies of field+operator+"?" joined by commas. Empty field and operator give
        // "?,?,?" for an in list, and count 0 gives an empty string.
        StringBuffer sb = new StringBuffer();
        //连续的多个占位符，如：id in (?, ?, ?)
        for(int i = 0; i < count; i++) {
            if(i > 0) sb.append(",");
            sb.append(field).append(comparisonOperators).append("?");
        }
        return sb.toString();
    }

    /**
     * 将sql中占位符（$1, $2）换成相应的字段或者参数
     * @param sql
     * @param params
     * @return
     */
    public static String getParamSql(String sql, Object... params) {
        if (params == null || params.length == 0) {
            return sql;
        }

        // $1 takes params[0]. Collections and arrays expand to one "?" per element, and those
        // values must be bound separately. Any other param is inserted as its toString text and
        // must not be null. Replaced from the last one down, so $1 leaves $10 whole.
        for (int i = params.length; i >= 1; i--) {
            Object param = params[i - 1];
            if (param instanceof Collection) {
                Collection coll = (Collection) param;
                sql = sql.replace("$" + i, getPlaceholder("", "", coll.size()));
            } else if (param instanceof Object[]) {
                Object[] ps = (Object[]) param;
                sql = sql.replace("$" + i, getPlaceholder("", "", ps.length));
            } else {
                sql = sql.replace("$" + i, param.toString());
            }
        }
        return sql;
    }


    public static void addSqlCondition(StringBuffer sql, String condition, String relationalSymbol) {
        // A "where" (any case) anywhere in the buffer counts. The first condition opens the
        // where clause, and later ones are joined with relationalSymbol such as "and".
        if (sql.toString().toLowerCase().indexOf("where") == -1) sql.append(" where ").append(condition);
        else sql.append(" ").append(relationalSymbol).append(" ").append(condition);
    }


    /**
     * 获取查询语句的统计sql
     * @param selectSql 查询语句
     * @return
     */
    public static String getCountSql(String selectSql) {
        // Replaces from the first select to the first word "from" outside parentheses (nested two
        // deep at most), so a subquery in the select list or the where clause stays. Then
        // everything from "order by" or "limit N" to the end is dropped. "select id,name from t
        // where x=1 order by id" becomes "select count(1) as allcount from t where x=1 ".
        return selectSql.replaceFirst("(?i)select(?:[^()]|\\((?:[^()]|\\([^()]*\\))*\\))+?\\bfrom\\b", "select count(1) as allcount from")
            .replaceAll("((?i)order by.+)|((?i)limit\\s+\\d+.+)", "");
    }


    /**
     * 查询出允许角色具有权限的子项目集合
     * @param needSth
     * @param allowSth
     * @return
     */
    public static <T> Set<T> getAllowSthForRole(String needSth, T[] allowSth) {
        // A null or empty allowSth returns null. A blank needSth allows every item. Otherwise it
        // keeps items whose toString equals an untrimmed comma-separated entry: "1,3" against
        // [1,2] gives {1}.
        if (allowSth != null && allowSth.length > 0) {
            Set<T> allowSet = new HashSet<T>();
            if (StrKit.notBlank(needSth)) {
                String[] queryBusinessIds = needSth.split(",");
                for (String qBidStr : queryBusinessIds) {
                    for (T item : allowSth) {
                        String itemStr = item.toString();
                        if(itemStr.equals(qBidStr)) {
                            allowSet.add(item);
                            break;
                        }
                    }
                }
            } else {
                allowSet.addAll(Arrays.asList(allowSth));
            }

            return allowSet;
        }
        return null;
    }
}
