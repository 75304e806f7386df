/*
 * Active record for the service_card table, describing one card with text, links, type,
 * coordinates, a parameter list and a sort order. Each getter and setter reads or writes the
 * same-named column in the record's attribute map. TYPE supplies the numbers stored in the type
 * column.
 */
package model;

import com.soltetor.core.constant.ModelConstant;
import com.jfinal.plugin.activerecord.Model;

import java.math.BigDecimal;

public class ServiceCard extends Model<ServiceCard> implements ModelConstant {
	
	/**
	 * nativeCard stores 1 and dynamicCard stores 2. Write with setType(TYPE.dynamicCard.value())
	 * and compare getType() against value(), since the column holds the Integer, not the enum.
	 */
	public enum TYPE {
		nativeCard(1),
		dynamicCard(2);
		private Integer type;
		TYPE(Integer type) {
			this.type = type;
		}
		public Integer value() {
			return type;
		}
	}
	
	public static final String separator = ",";
	
	/** 编号 */
	private Long id;
	
	/** 标题 */
	private String title;
	
	/** 副标题 */
	private String subtitle;
	
	/** 图标URl */
	private String iconUrl;
	
	/** 内容 */
	private String content;
	
	/** 操作按钮URL */
	private String operateUrl;
	
	/** 操作按钮上文本 */
	private String operateLabel;
	
	/** 更多操作URL */
	private String moreOperateUrl;
	
	/** 卡片类型 */
	private Integer type;
	
	/** 经度 */
	private BigDecimal longitude;
	
	/** 纬度 */
	private BigDecimal latitude;
	
	/** 卡片参数列表 */
	private String paramList;
	
	/** 排序 */
	private Integer sort;
	
	public Long getId() {
		// get is an unchecked generic cast. If the driver returns another numeric type for a
		// column, such as Integer for id, the ClassCastException is raised inside this getter.
		return get("id");
	}
	public void setId(Long id) {
		set("id", id);
	}
	public String getTitle() {
		return get("title");
	}
	public void setTitle(String title) {
		set("title", title);
	}
	public String getSubtitle() {
		return get("subtitle");
	}
	public void setSubtitle(String subtitle) {
		set("subtitle", subtitle);
	}
	public String getIconUrl() {
		// Mixed-case keys like iconUrl work because SystemConfig makes record keys
		// case-insensitive.
		return get("iconUrl");
	}
	public void setIconUrl(String iconUrl) {
		set("iconUrl", iconUrl);
	}
	public String getContent() {
		return get("content");
	}
	public void setContent(String content) {
		set("content", content);
	}
	public String getOperateUrl() {
		return get("operateUrl");
	}
	public void setOperateUrl(String operateUrl) {
		set("operateUrl", operateUrl);
	}
	public String getOperateLabel() {
		return get("operateLabel");
	}
	public void setOperateLabel(String operateLabel) {
		set("operateLabel", operateLabel);
	}
	public String getMoreOperateUrl() {
		return get("moreOperateUrl");
	}
	public void setMoreOperateUrl(String moreOperateUrl) {
		set("moreOperateUrl", moreOperateUrl);
	}
	public Integer getType() {
		return get("type");
	}
	public void setType(Integer type) {
		set("type", type);
	}
	public BigDecimal getLongitude() {
		return get("longitude");
	}
	public void setLongitude(BigDecimal longitude) {
		set("longitude", longitude);
	}
	public BigDecimal getLatitude() {
		return get("latitude");
	}
	public void setLatitude(BigDecimal latitude) {
		set("latitude", latitude);
	}
	public String getParamList() {
		return get("paramList");
	}
	public void setParamList(String paramList) {
		set("paramList", paramList);
	}
	public Integer getSort() {
		return get("sort");
	}
	public void setSort(Integer sort) {
		set("sort", sort);
	}
}
