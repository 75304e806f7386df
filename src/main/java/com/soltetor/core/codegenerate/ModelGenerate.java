/*
 * Fills classpath templates found next to this class to print or write a model source. model.ftl
 * supplies the class frame, and field.ftl and method.ftl are repeated once for each non-static
 * field that the given model class declares. Seed markers in the frame mark where each copy goes
 * and are removed at the end. When modelSrc is null, the result goes to standard output instead of
 * a file.
 */
package com.soltetor.core.codegenerate;

import com.jfinal.plugin.activerecord.Model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 生成model代码
 */

@Deprecated
public class ModelGenerate implements Serializable{

    /**
     * These markers stay in the text while fields are added, and each copy goes just before its
     * marker, so the copies keep declaration order.
     */
    private static final String FIELD_SEED = "//todo:"+ "FIELD_SEED";
    private static final String METHOD_SEED = "//todo:"+ "METHOD_SEED";

    public void generate(String modelSrc,String clazzDesc,Class<? extends Model> modelClazz) throws IOException {

        String modelTemplate = inputStream2String(ModelGenerate.class.getResourceAsStream("model.ftl"));
        modelTemplate = modelTemplate.replace(String.format("${%s}", "package"), modelClazz.getPackage().getName());
        modelTemplate = modelTemplate.replace("//todo:","//todo:FIELD_SEED\n//todo:METHOD_SEED");

        String fieldTemplate = inputStream2String(ModelGenerate.class.getResourceAsStream("field.ftl"));
        String methodTemplate = inputStream2String(ModelGenerate.class.getResourceAsStream("method.ftl"));

        modelTemplate = modelTemplate.replace(String.format("${%s}", "classDescription"), clazzDesc);
        modelTemplate = modelTemplate.replace(String.format("${%s}", "className"), modelClazz.getSimpleName());

        // These keys and the values built for each field are matched by position.
        String[] keys = new String[]{"typeName","fieldName","U_fieldName"};

        Field[] fields = modelClazz.getDeclaredFields();
        for(Field field:fields){
            // 静态字段（如共享的 dao）不是列
            if(Modifier.isStatic(field.getModifiers())) continue;

            String type = field.getType().getSimpleName();
            String fieldName = field.getName();
            String uFieldName = StringUtils.capitalize(fieldName);

            // A fresh copy of the field and method templates is inserted before the seeds for each
            // declared non-static field. Inherited fields are not included. Copies made for earlier
            // fields already have their placeholders replaced, so the replace below only fills the
            // new copy.
            modelTemplate = modelTemplate.replace(FIELD_SEED,fieldTemplate+"\n"+FIELD_SEED);
            modelTemplate = modelTemplate.replace(METHOD_SEED,methodTemplate+"\n"+METHOD_SEED);

            String[] values = new String[]{type,fieldName,uFieldName};


            for(int i=0;i<keys.length;i++){
                String key = keys[i];
                String value = values[i];
                modelTemplate = modelTemplate.replace(String.format("${%s}", key), value);
            }

        }

        modelTemplate = modelTemplate.replace(FIELD_SEED,"");
        modelTemplate = modelTemplate.replace(METHOD_SEED,"");

        if(modelSrc==null){
            System.out.println(modelTemplate);
            return ;
        }

        // Writes ClassName.java as UTF-8 under modelSrc and replaces any existing file.
        File file = new File(modelSrc,modelClazz.getSimpleName()+".java");
        FileUtils.write(file,modelTemplate,"utf-8");
        System.out.println("generate finish.");
    }

    /**
     * Reads the stream as UTF-8 one line at a time, and every line, the last included, ends with
     * \n, so templates with CRLF come out with LF only.
     */
    public  String inputStream2String(InputStream is) throws IOException{
        BufferedReader bf = new BufferedReader(new InputStreamReader(is,"UTF-8"));
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ((line = bf.readLine()) != null) {
            buffer.append(line).append("\n");
        }
        bf.close();
        return buffer.toString();
    }
}
