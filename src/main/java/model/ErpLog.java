package model;

import com.soltetor.core.model.LogModel;
import com.jfinal.core.Controller;

/**
 * This is the log model keyed by Long ids.
 */
public class ErpLog extends LogModel<ErpLog, Long> {

	@Override
	public void insert(Controller con, int operation) {
		
	}

}
