/*
 * Holds the paging state for one query page: the page size, the total row count, the current page
 * and that page's rows. From these it derives the page count, the previous and next pages, the row
 * offset, and a window of page links around the current page, with eight link slots split between
 * the two sides. The page count, the window bounds and the middle size are each cached on first
 * read. Set maxRows, pageSize and currPage before calling any getter that reads them.
 */
package com.soltetor.core.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 分页信息类。
 * <p/>
 * 通过属性 {@link #maxRows}和{@link #pageSize}来处理分页信息，通过{@link #result}
 * 来取记录集合
 */
public class Paging implements Serializable {

    /**
     * 当前页数
     */
    private long currPage = 1;
    /**
     * 每页最多记录数
     */
    private int pageSize = 10;
    /**
     * 总共有多少页
     */
    private int maxPage = -1;
    /**
     * 总共有多少条记录
     */
    private long maxRows = 0;
    /**
     * 一页的记录集合
     */
    private List result;
    /**
     * 页面可见页码范围的左侧边界
     */
    private int left=-1;
    /**
     * 页面可见页码区间的右侧边界
     */
    private int right=-1;
    /**
     * 可见页码区间的最大数量
     */
    private final int SELECT_SIZE=8;
    /**
     * 当前页码位于可见页码区间的位置
     */
    private int middleSize=0;


    public long getMaxRows() {
        return maxRows;
    }

    public void setMaxRows(long maxRows) {
        this.maxRows = maxRows;
    }

    public List getResult() {
        return result;
    }

    public void setResult(List result) {
        this.result = result;
    }

    public long getCurrPage() {
        int mp=getMaxPage();
        // Clamping writes back into currPage, so a too-large page stays at the last page once
        // maxRows is known. With zero rows the page count is 0 and no clamping happens.
        if(mp>0)											// 传入页码超过最大页时返回最大页码的结果
            if(currPage>mp)
                currPage = mp;
        return currPage;
    }

    /**
     * 设置当前页码。
     * <p/>
     * 如果传入页码超过最大页，则返回最大页的结果
     */
    public void setCurrPage(long currPage) {
        this.currPage = currPage;
    }

    public int getMaxPage() {
        // Ceiling division, computed once: 95 rows at 10 per page gives 9 + 1 = 10 pages, and 0
        // rows gives 0. A pageSize of 0 throws ArithmeticException.
        if (maxPage == -1)
            maxPage = (int) ((getMaxRows() / getPageSize()) + (getMaxRows() % getPageSize() > 0 ? 1
                    : 0));
        return maxPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * 是否需要显示跳转到第最左侧
     */
    public boolean getHasMoreLeft(){
        // left is the number of visible links before the current page, so a difference of exactly
        // 1 means the window already starts at page 1.
        if(this.getCurrPage()-this.getLeft()==1){
            return  false;
        }
        return true;
    }

    /**
     * 是否需要显示跳转到第最右侧
     * <p/>
     *如果可根据当前页+右侧最大可选择页码=最大页码则返回false
     */
    public boolean getHasMoreRight(){
        // True unless the window's right end lands exactly on maxPage: page 5 of 10 with right 4
        // ends at 9, so this returns true.
        if(this.getCurrPage()+this.getRight()==this.getMaxPage()){
            return  false;
        }
        return true;
    }

    /**
     * 获取基础最多分页数
     */
    private int getBaseLeft(){
        int m=this.getMiddleSize();
        // Number of pages before the current one, capped at middleSize 4: page 2 gives seat -3 and
        // returns 1, while page 9 returns 4.
        long seat = (this.getCurrPage()-1) - m;
        if(seat > 0){
           return  m;
        }
        return (int) (m+seat);
    }


    /**
     * 左侧边界值
     */
    public int getLeft(){
        // With 10 pages, page 5 gives left 4. Page 10 gives 8, because baseRight is 0 and the 4
        // unused right slots are added. With 3 pages and page 2, rle is 4 and all is -2, which is
        // decremented to -3, so left becomes 1.
        if(left==-1){
            long p=getCurrPage();
            int le=getBaseLeft();
            int r=getMiddleSize()-getBaseRight();
            int rle=le+r;
            int all =(int)(p-rle);
            if(all<1){
                if(all<=0){
                    all--;
                }
                left=rle+all;
            }else{
                 left=rle;
            }
        }

        return left;
    }
    private int getMiddleSize(){
        if(middleSize==0){
            middleSize=SELECT_SIZE/2;
        }
        return middleSize;
    }

    /**
     * 获取基础最多分页数
     */
    private int getBaseRight(){
        int m=this.getMiddleSize();
        long seat = this.getCurrPage() + m;
        if(seat > this.getMaxPage()){
            return m-(int) (seat - this.getMaxPage());
        }
        return m;
    }
    /**
     * 右侧边界值
     */
    public int getRight(){
        if(right==-1){
            // Slots not used on the left go to the right, then are trimmed at the last page. With
            // 10 pages, page 2 gives left 1 and right 7. With 3 pages, page 2 gives r 7 and all 9,
            // so right is 7 - 6 = 1.
            int r=SELECT_SIZE-getLeft();
            long p=getCurrPage();
            int all =(int)(p+r);
            if(all>getMaxPage()){
                right=r-(all-getMaxPage());
            }else {
                right=r;
            }
        }
        return right;
    }

    public long getPrev() {
        long p = getCurrPage();
        long prev = p - 1;
        if (prev < 1)
            return  1;
        return  prev;
    }

    public  long getNext(){
        long p = getCurrPage();
        long n = p + 1;
        // Never goes past maxPage; with zero rows maxPage is 0, so this returns 0.
        if (n > getMaxPage()){
            return  this.getMaxPage();
        }

        return  n;
    }


    public  boolean getHasPrev(){
        long p = getCurrPage();
        long n = p - 1;
        if (n < 1 )
            return false;
        return  true;
    }

    public  boolean getHasNext(){
        long p = getCurrPage();
        long n = p + 1;
        if (n > getMaxPage() )
            return false;
        return  true;
    }


    public long getBeginRow(){
            // Zero-based row offset for the query: page 3 at 10 per page starts at row 20.
            return  (getCurrPage()-1)*getPageSize();
    }

}
