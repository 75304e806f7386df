/*
 * Collects the parts of a SQL query as strings, together with positional parameters. It joins them
 * into a full query, a query without the select part, or a count query. Parameters given with the
 * select part are kept apart from where parameters, and getParams returns the select ones first,
 * matching their order in the text. The where clause is set whole through setWhere or built piece
 * by piece through addWhereCondition, which also appends each condition's parameters.
 */
package com.soltetor.core.bean;

import com.soltetor.core.util.SqlUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlBean {
    private String select;
    private String from;
    /**
     * Kept as a buffer so addWhereCondition can append conditions in place; null means there is no
     * where clause.
     */
    private StringBuffer where;
    private String orderBy;
    private String groupBy;
    private String countSql;

    private List<Object> selectParams;
    private List<Object> whereParams;
    /**
     * Merged select and where parameters, built once by getParams and reused after that.
     */
    private List<Object> params;

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public void setSelect(String select, Object[] params) {
        this.select = select;
        addParam(params, true);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getWhere() {
        if (where == null) {
            return "";
        }
        return where.toString();
    }

    public void setWhere(String where) {
        // Replaces any earlier conditions but keeps parameters already added, so those must still
        // match the new text.
        this.where = new StringBuffer();
        this.where.append(" ").append(where);
    }

    public String getOrderBy() {
        if (orderBy == null) {
            return "";
        }
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getGroupBy() {
        if (groupBy == null) {
            return "";
        }
        return groupBy;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    private SqlBean addParam(Object param, boolean isSelectParam) {
        // whereParams is created on every call, so once any parameter has been added,
        // getWhereParams returns an array rather than null.
        if (whereParams == null)
            whereParams = new ArrayList<Object>();
        if (isSelectParam && selectParams == null)
            selectParams = new ArrayList<Object>();
        if (isSelectParam)
            selectParams.add(param);
        else
            whereParams.add(param);
        return this;
    }

    public SqlBean addParam(Object param) {
        return addParam(param, false);
    }

    /**
     * An array argument selects this overload, so each element becomes a where parameter; a null
     * or empty array adds nothing.
     */
    public SqlBean addParam(Object[] params) {
        return addParam(params, false);
    }

    private SqlBean addParam(Object[] params, boolean isSelectParam) {
        if (params != null && params.length > 0) {
            for (Object param : params) {
                addParam(param, isSelectParam);
            }
        }
        return this;
    }

    public void addWhereCondition(String condition, String relationalSymbol) {
        // A bare null matches the more specific Object[] overload, so no parameter is added.
        addWhereCondition(condition, relationalSymbol, null);
    }

    public void addWhereCondition(String condition, String relationalSymbol, Object[] params) {
        if (where == null)
            where = new StringBuffer();
        // The first condition gets the where keyword (any case counts), later ones are joined
        // with relationalSymbol such as and/or.
        SqlUtils.addSqlCondition(where, condition, relationalSymbol);
        if (params != null && params.length > 0) {
            for (Object param : params) {
                addParam(param, false);
            }
        }
    }

    public void addWhereCondition(String condition, String relationalSymbol, Object params) {
        // Wraps one value in an array; a null variable typed Object still adds a single null
        // parameter.
        addWhereCondition(condition, relationalSymbol, new Object[]{params});
    }

    public Object[] getParams() {
        if (selectParams == null) {
            // Without select parameters, each call returns a fresh array of the where parameters.
            if (whereParams == null)
                return new Object[0];
            return whereParams.toArray();
        }
        // Merged only once, so where parameters added after the first call here are not seen by
        // later calls.
        if (params == null) {
            params = new ArrayList<Object>();
            params.addAll(selectParams);
            if (whereParams != null) {
                params.addAll(whereParams);
            }
        }
        return params.toArray();
    }

    public Object[] getSelectParams() {
        if (selectParams == null)
            return null;
        return selectParams.toArray();
    }

    public Object[] getWhereParams() {
        if (whereParams == null)
            return null;
        return whereParams.toArray();
    }

    public String getSql() {
        StringBuffer sb = new StringBuffer();
        // Parts are joined with single spaces even when empty. getSelect and getFrom have no empty
        // default, so an unset one appears as the text null.
        sb.append(getSelect()).append(" ").append(getFrom()).append(" ")
                .append(getWhere()).append(" ").append(getGroupBy())
                .append(" ").append(getOrderBy());
        return sb.toString();
    }

    public String getSqlExceptSelect() {
        StringBuffer sb = new StringBuffer();
        sb.append(getFrom()).append(" ").append(getWhere()).append(" ")
                .append(getGroupBy()).append(" ").append(getOrderBy());
        return sb.toString();
    }

    public String getCountSql() {
        // Built on first request from the bean's own from part, without the grouping wrapper, then
        // cached. Later where changes are not reflected unless setCountSql is called again.
        if (countSql == null)
            setCountSql(null, false);
        return countSql;
    }

    public void setCountSql(String from, boolean isGroupSelect) {
        StringBuffer sb = new StringBuffer();
        // With grouping, the query is wrapped so groups are counted rather than rows: "from t
        // group by a" gives "select count(1) as allcount from (select 1 from t group by a) a".
        // Order by is left out in both forms.
        if (isGroupSelect) {
            sb.append(String
                    .format(
                            "select count(1) as allcount from (select 1 %s %s %s) a",
                            from == null ? getFrom() : from, getWhere(),
                            getGroupBy()));
        } else {
            sb
                    .append("select count(1) as allcount ")
                    .append(from == null ? getFrom() : from).append(" ")
                    .append(getWhere()).append(" ").append(getGroupBy());
        }
        this.countSql = sb.toString();
    }
}
