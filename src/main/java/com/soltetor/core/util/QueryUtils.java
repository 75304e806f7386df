/*
 * Pulls text out of a string in three ways. Forward and reverse scans take the text between a
 * begin marker and an end marker, and a regular-expression scan takes one group from each match.
 * Each method either collects every result or returns only the result at a chosen position,
 * returning an empty list when nothing matches.
 */
package com.soltetor.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>信息拦截工具类</p>
 */
public class QueryUtils {

    /** 日志处理实例 */
    private static final Logger log = LoggerFactory.getLogger(QueryUtils.class);

    /**
     * <p>正向字符串拦截方法,该方法返回按顺序匹配到的关键信息</p>
     * @param content 操作的原字串
     * @param beginStr 起始查询关键字符串
     * @param endStr 结束查询关键字符串
     * @param resultIndex 目标结果序列索引</br>
     *            -1:返回所有结果;<br/>0:返回第一个结果;<br/>1:返回第二组插叙结果依次类推
     * @return 截取到的信息
     */
    public static List<String> forwardStringCapture(String content, String beginStr, String endStr, int resultIndex){

        List<String> resultLst = new ArrayList<String>();

        if (StringUtils.isBlank(content)) {
            return resultLst;
        }

        String lastStr;
        int beginidx, endidx, count=0;

        // Each pass cuts content down to the text after the last end marker, so matches never
        // overlap. For "a[1]b[2]" with "[" and "]", the first pass adds "1" and leaves "b[2]", the
        // second adds "2" and leaves "", and the scan ends with ["1", "2"].
        for(;;) {
            //获取起始索引值
            beginidx = content.indexOf(beginStr);

            //若没有找到则返回结果
            if (beginidx == -1) {
                return resultLst;
            } else {
                beginidx += beginStr.length();
            }

            lastStr = content.substring(beginidx);

            endidx = lastStr.indexOf(endStr);

            if (endidx == -1) {
                // A begin marker with no end marker after it ends the scan, keeping the results
                // found so far.
                break;
            }

            //若只要求返回指定序列的结果则返回
            if (resultIndex != -1) {
                // With resultIndex 1, the example gives ["2"]. An index past the last match gives
                // an empty list.
                if (count == resultIndex) {
                    resultLst.add(content.substring(beginidx, beginidx + endidx));
                    return resultLst;
                }
            } else {
                //若没有指定插叙结果索引则添加到结果列表
                resultLst.add(content.substring(beginidx, beginidx + endidx));
            }

            //为下一个连续查询做准备
            content = lastStr.substring(endidx + endStr.length());

            //计数
            count++;
        }

        return resultLst;
    }

    /**
     * <p>反向字符串拦截方法,该方法返回按顺序匹配到的关键信息</p>
     * @param content 操作的原字串
     * @param beginStr 起始查询关键字符串
     * @param endStr 结束查询关键字符串
     * @param resultIndex 目标结果序列索引</br>
     *            -1:返回所有结果;<br/>0:返回第一个结果;<br/>1:返回第二组插叙结果依次类推
     * @return 截取到的信息
     */
    public static List<String> reverseStringCapture(String content, String beginStr, String endStr, int resultIndex) {

        List<String> resultLst = new ArrayList<String>();

        if (StringUtils.isBlank(content)) {
            return resultLst;
        }

        String firstStr;
        int beginidx, endidx, count=0;

        // The scan runs from the end, so results come out in reverse order. For "a[1]b[2]", the
        // end marker at 7 and the begin marker at 5 yield "2" and leave "a[1]b"; the next pass
        // yields "1", giving ["2", "1"].
        for(;;) {
            endidx = content.lastIndexOf(endStr);

            if (endidx == -1) {
                break;
            }

            //若没有找到则返回结果
            firstStr = content.substring(0, endidx);

            // The begin marker is searched only before the chosen end marker, so the text taken is
            // what lies between the nearest such pair.
            beginidx = firstStr.lastIndexOf(beginStr);

            if (beginidx == -1) {
                break;
            }

            //若只要求返回指定序列的结果则返回
            if (resultIndex != -1) {
                if (count == resultIndex) {
                    resultLst.add(firstStr.substring(beginidx + beginStr.length()));
                    return resultLst;
                }
            } else {
                //若没有指定插叙结果索引则添加到结果列表
                resultLst.add(firstStr.substring(beginidx + beginStr.length()));
            }

            //为下一个连续查询做准备
            content = firstStr.substring(0, beginidx);

            //计数
            count++;
        }

        return resultLst;
    }

    /**
     * <p>正则字符串拦截器,该方法返回一附有满足正则表达式的结果的List信息</p>
     * <p>注意下列匹配前后符号，若正则表达式中含有 ^ 或 $，如果按照顺序查找，在匹配第一个字符串正则只对整个字符串的起始或终止符生效。</p>
     * @param content 操作的原字串
     * @param regularStr 表达式
     * @param regularGroup 正则群组的匹配组
     * @param resultIndex 结果查询位置</br>
     *            -1:返回所有结果;<br/>0:返回第一个结果;<br/>1:返回第二组插叙结果依次类推
     * @return 截取到的信息
     */
    public static List<String> regularCapture(String content, String regularStr, int regularGroup, int resultIndex) {

        List<String> resultLst = new ArrayList<String>();

        try {
            if (StringUtils.isBlank(content)) {
                return resultLst;
            }

            // Matching ignores case, and "." also matches line breaks. For "id=1,ID=2" with
            // "id=(\\d)" and group 1, the result is ["1", "2"].
            Pattern pattern = Pattern.compile(regularStr, Pattern.CASE_INSENSITIVE+Pattern.DOTALL);
            Matcher matcher = pattern.matcher(content);

            int idx = 0;

            while(matcher.find()) {

                // The group count is fixed by the pattern, so a group number that is too high
                // returns an empty list on the first match. Group 0 takes the whole match.
                if (regularGroup > matcher.groupCount()) {
                    return resultLst;
                }

                if (resultIndex == -1) {
                    // A group that did not take part in the match adds null.
                    resultLst.add(matcher.group(regularGroup));
                } else {
                    if (idx == resultIndex) {
                        resultLst.add(matcher.group(regularGroup));
                        return resultLst;
                    }
                }

                idx++;
            }
         } catch(PatternSyntaxException ex) {
             // An invalid expression is only logged, and the list comes back empty.
             log.error("正则书写错误：{}", ex.getLocalizedMessage());
         }

        return resultLst;
    }

}
