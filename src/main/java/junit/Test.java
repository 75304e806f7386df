/*
 * Prints "endFile" minus its last four characters: its length is 7, so substring(0, 3) gives
 * "end".
 */
package junit;

public class Test {
	public static void main(String[] args) {
		String str = "endFile";
		
		String s = str.substring(0, str.length() - 4);
		System.out.println(s);
	}
}
