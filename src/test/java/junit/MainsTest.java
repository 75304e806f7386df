/*
 * Runs two console main methods with System.out swapped for a buffer and checks what each prints.
 */
package junit;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalTime;

import org.junit.Test;

public class MainsTest {

	/** 运行 main 并取其输出 */
	private static String out(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			main.run();
		} finally {
			// Restored in finally so that a failing main does not leave later tests writing into
			// the buffer.
			System.setOut(old);
		}
		return buf.toString().trim();
	}

	@Test
	public void testPrintsEnd() {
		// junit.Test is spelled out because Test alone names the imported JUnit annotation.
		assertEquals("end", out(() -> junit.Test.main(new String[0])));
	}

	@Test
	public void tudouPrintsTheSecondsOfNow() {
		int before = LocalTime.now().getSecond();
		String printed = out(() -> {
			try {
				Tudou.main(new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		int after = LocalTime.now().getSecond();
		// Either the second read before or the one read after the call is accepted, in case the
		// clock ticks over while main runs.
		assertTrue(printed, printed.equals("" + before) || printed.equals("" + after));
	}
}
