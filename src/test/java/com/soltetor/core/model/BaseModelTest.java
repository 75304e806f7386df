/*
 * Saves a QoodOrder, a CrmUser and a CrmRes, then reads them back through DAO to check typed
 * getters and helper methods. The rows are deleted both in finally and in start, so leftovers from
 * a failed run do not break the next one.
 */
package com.soltetor.core.model;

import static org.junit.Assert.*;

import com.jfinal.plugin.activerecord.Db;
import com.soltetor.core.dao.DAO;

import org.junit.BeforeClass;
import org.junit.Test;

import config.TestServer;
import model.CrmRes;
import model.CrmUser;
import model.QoodOrder;

public class BaseModelTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		Db.update("delete from crm_user where loginname = ?", "b_model");
		Db.update("delete from crm_res where url = ?", "b_model");
	}

	@Test
	public void modelsReadTheirRowsAndTypedFields() {
		QoodOrder order = new QoodOrder();
		order.save();
		CrmUser u = new CrmUser();
		u.setLoginName("b_model");
		u.setPwd("p");
		u.setStatus(UserModel.STATUS.freeze.value());
		u.setCreateTime(new java.util.Date(1500000000000L));
		// setType's result is cast back to CrmRes so url can be set and saved later.
		CrmRes r = (CrmRes) new CrmRes().setType(ResModel.TYPE.func.value());
		try {
			Long id = order.getId();
			assertTrue(DAO.get(QoodOrder.class).findAll().stream().anyMatch(o -> id.equals(o.getId())));
			u.save();
			CrmUser f = DAO.get(CrmUser.class).findByLoginName("b_model");
			assertEquals("b_model", f.getLoginName());
			assertEquals("p", f.getPwd());
			// The freeze status is expected to read back as 2.
			assertEquals(Integer.valueOf(2), f.getStatus());
			assertEquals(1500000000000L, f.getCreateTime().getTime());
			// getT returns the column typed as the assignment target, Long here.
			Long uid = f.getT("id");
			assertEquals(u.getId(), uid);
			assertEquals("crm", f.getModule());
			// The prefix s is inserted before the file name, so /img/a.jpg becomes /img/s.a.jpg.
			assertEquals("/img/s.a.jpg", f.getImageUrl("/img/a.jpg", "s"));
			r.set("url", "b_model").save();
			// The func type is expected to read back as 2.
			assertEquals(Integer.valueOf(2), DAO.get(CrmRes.class).findById(r.getId()).getType());
		} finally {
			order.delete();
			Db.update("delete from crm_user where loginname = ?", "b_model");
			Db.update("delete from crm_res where url = ?", "b_model");
		}
	}
}
