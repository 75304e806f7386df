package ${package};

import com.jfinal.plugin.activerecord.Model;

import java.math.BigDecimal;
import java.util.Date;

/**
 * ${classDescription}
 */
public class ${className} extends Model<${className}> {

//todo:
}
