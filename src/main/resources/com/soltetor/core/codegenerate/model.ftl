package ${package};

import com.jfinal.plugin.activerecord.Model;

/**
 * ${classDescription}
 */
public class ${className} extends Model<${className}> {

//todo:
}
