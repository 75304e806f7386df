package com.soltetor.core.common.kit;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * JAXB 工具类
 */
public class JaxbKit {

	/**
	 * 将 xml 文件转换为对象
	 * @param file xml 文件
	 * @param clazz 根元素对应的类
	 */
	@SuppressWarnings("unchecked")
	public static <T> T unmarshal(File file, Class<T> clazz) {
		try {
			JAXBContext context = JAXBContext.newInstance(clazz);
			return (T) context.createUnmarshaller().unmarshal(file);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
}
