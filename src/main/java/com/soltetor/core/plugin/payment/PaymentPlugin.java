/*
 * JFinal plugin that reads a properties file on start. Each key has the form
 * productId.platform.field, and its value is injected into the matching PaymentConfig in
 * PaymentConfigFactory. The config for a product/platform pair is created and registered the first
 * time that pair appears. Values are converted by field name: BigDecimal for paymentFee, Integer
 * for paymentFeeType, Boolean for isShow and jsonCallback, file contents for keys ending in
 * "File", and plain strings for the rest. Errors inside the per-key try are logged and skipped.
 */
package com.soltetor.core.plugin.payment;

import com.soltetor.core.util.FileUtils;
import com.soltetor.core.util.PropertiesUtils;
import com.jfinal.kit.PathKit;
import com.jfinal.kit.StrKit;
import com.jfinal.log.Log;
import com.jfinal.plugin.IPlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

/**
 * 本地支付配置插件
 */
public class PaymentPlugin implements IPlugin {

	private static final Log log = Log.getLog(PaymentPlugin.class);

	//读配置文件时， 后缀为File的，将加载文件内容
	private static final String loadFileEndsWith = "File";
	
	private String configFile = null;
	
	public PaymentPlugin(String configFile) {
		this.configFile = configFile;
	}

	@Override
	public boolean start() {
		PaymentConfigFactory paymentConfigFactory = PaymentConfigFactory.me();
		Map<String, String> map = PropertiesUtils.getPropertyMap(this.configFile);

		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		for(Map.Entry<String, String> entry : entrySet) {
			String firstKey = entry.getKey();
			String value = entry.getValue();
			
			// A key with no dot fails at sp[1] below, outside the try, and aborts start. A key
			// with only two parts fails at sp[2] inside the try and is just logged. Parts after
			// the third are ignored.
			String[] sp = firstKey.split("\\.");
			//获取支付信息
			PaymentConfig paymentConfig  = paymentConfigFactory.getPaymentConfig(sp[0], sp[1]);
			if(paymentConfig == null) {
				paymentConfig = new PaymentConfig();
				paymentConfig.setPaymentProductId(sp[0]);
				paymentConfig.setPlatform(sp[1]);
				paymentConfigFactory.addPaymentConfig(paymentConfig);
			}
			
			//paymentConfig参数配套注入
			Field field = null;
			try {
				//paymentConfig名称
				String configFieldName = sp[2];
				// Strips the suffix, e.g. "p1.web.certFile" targets field "cert", which then
				// receives the file's contents rather than its path.
				if(sp[2].endsWith(loadFileEndsWith)) {
					configFieldName = sp[2].substring(0, sp[2].length() - loadFileEndsWith.length());
				}

				field = PaymentConfig.class.getDeclaredField(configFieldName);
				field.setAccessible(true);

				if(sp[2].equals("paymentFee")) {
					field.set(paymentConfig, new BigDecimal(value));
					
				} else if(sp[2].equals("paymentFeeType")) {
					field.set(paymentConfig, Integer.valueOf(value));
					
				} else if(sp[2].endsWith(loadFileEndsWith)) {
					if(StrKit.notBlank(value)) {
						try {
							// The path is resolved under the classpath root. A missing file leaves
							// the field unchanged without logging, and read errors log only the
							// file name.
							File file = new File(PathKit.getRootClassPath(), value);
							if(file.exists()) {
								field.set(paymentConfig, FileUtils.readFileToString(file, "utf-8"));
							}
						} catch (Exception e) {
							log.error(String.format("\"%s\" is loading failure.", value));
						}
					}
					
				} else if(sp[2].equals("isShow") || sp[2].equals("jsonCallback")) {
					//配置的不区分大小写			
					field.set(paymentConfig, Boolean.valueOf(value));
					
				} else { 
					field.set(paymentConfig, value); 
				}
				
				field.setAccessible(false);

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			} 
		}

		// Returns true even when individual keys failed, since those failures are only logged.
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}
}
