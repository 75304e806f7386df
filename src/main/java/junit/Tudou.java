/*
 * Prints the value that DateUtils.getSecond returns for the current time.
 */
package junit;

import com.soltetor.core.util.DateUtils;

import java.io.IOException;
import java.util.Date;

public class Tudou {
	
	public static void main(String[] args) throws IOException {
		Date now = new Date();
		
		System.out.println(DateUtils.getSecond(now));
	}
}
