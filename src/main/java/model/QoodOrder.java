/*
 * Model mapped to qood_order in SystemConfig; it has no members of its own, so all behaviour is
 * inherited from BaseModel.
 */
package model;

import com.soltetor.core.model.BaseModel;

public class QoodOrder extends BaseModel<QoodOrder, Long> {

}
