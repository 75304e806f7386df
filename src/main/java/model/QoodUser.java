package model;

import com.jfinal.plugin.activerecord.Model;

/**
 * Plain ActiveRecord model mapped to qood_user, with no members of its own; columns are accessed
 * by name through get and set.
 */
public class QoodUser extends Model<QoodUser> {

}
