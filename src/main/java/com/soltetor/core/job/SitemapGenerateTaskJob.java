/*
 * Builds sitemap entries from the subclass's bean list and base site URL by calling
 * SitemapGenerator.appendSitemapRecord, logging start and end around it.
 */
package com.soltetor.core.job;

import com.soltetor.core.sitemap.SitemapBean;
import com.soltetor.core.sitemap.SitemapGenerator;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * @description Sitemap生成task job
 */
public abstract class SitemapGenerateTaskJob implements Runnable {
    private final static Logger log = Logger.getLogger(SitemapGenerateTaskJob.class);

    public SitemapGenerateTaskJob(){
    }

    @Override
    public void run() {
        try {
            log.info("SitemapGenerateTaskJob.class job starting");
            List<SitemapBean> sitemapBeanList = getSitemapBeanList();
            boolean result = SitemapGenerator.appendSitemapRecord(sitemapBeanList, getWebSiteUrl());
            // A false result is logged as an error, but the run still carries on to log the end
            // message.
            if(!result){
                log.error("Generate Sitemap error!");
            }
            log.info("SitemapGenerateTaskJob.class job ended");
        }catch (Exception ex){
            // Exceptions are caught and logged here, so run() never propagates them to its
            // scheduler.
            log.info("SitemapGenerateTaskJob execute fail.", ex);
        }

    }

    /**
     * 获取网站的主URL全路径
     */
    public abstract String getWebSiteUrl();


    /**
     * 获取sitemap bean 对象的集合
     */
    public abstract List<SitemapBean> getSitemapBeanList();
}
