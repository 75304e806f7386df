/*
 * User model for the crm_user table, with typed accessors over the record's attribute map. Two
 * lookups turn a login name into its role names and into its user row, each using SQL fetched by
 * key under qoodBusiness.
 */
package model;

import com.soltetor.core.common.kit.ModelKit;
import com.soltetor.core.dao.DAO;
import com.soltetor.core.model.UserModel;
import com.soltetor.core.plugin.sqlinxml.SqlKit;

import java.util.Date;
import java.util.List;

/**
 * 系统用户
 */
public class CrmUser extends UserModel<CrmUser, Long> {

	/** 编号 */
	private Long id;

	/** 描述 */
	private String description;

	/** 状态 */
	private Integer status;

	/** 图标 */
	private String icon;

	/** 邮箱 */
	private String email;

	/** 创建时间 */
	private Date createTime;

	/** 头像宽 */
	public static final int ICON_WIDTH = 150;
	/** 头像高 */
	public static final int ICON_HEIGHT = 150;

	public void setDescription(String description) {
		set("description", description);
	}

	public String getIcon() {
		return getStr("icon");
	}

	public void setIcon(String icon) {
		set("icon", icon);
	}

	public String getEmail() {
		return getStr("email");
	}

	public void setEmail(String email) {
		set("email", email);
	}

	public Date getCreateTime() {
		// createTime matches the column in whatever case it has, because records use
		// case-insensitive keys.
		return getDate("createTime");
	}

	public void setCreateTime(Date createTime) {
		set("createTime", createTime);
	}

	@Override
	public List<String> getRolesName(String userName) {
		// Collects the name column of each row returned for userName.
		return ModelKit.findAttr(SqlKit.sql("qoodBusiness.getRoleNameByUserName"), "name", userName);
	}

	@Override
	public CrmUser findByLoginName(String userName) {
		// findFirst returns null when no user has this login name.
		return DAO.get(CrmUser.class).findFirst(SqlKit.sql("qoodBusiness.findUserByName"), new Object[] { userName });
	}


}
