package com.soltetor.core.codegenerate;

import com.jfinal.kit.PathKit;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;

/**
 * Helpers of the generator tests.
 */
class GenKit {

	/** The directory argument that the generators (web root + "/../" + directory) resolve to dir. */
	static String dirArg(File dir) throws IOException {
		File base = new File(PathKit.getWebRootPath()).getCanonicalFile().getParentFile();
		return base.toPath().relativize(dir.getCanonicalFile().toPath()) + "/";
	}

	/** Compiles the sources into out on the test class path; a loader for them, or null if javac fails. */
	static ClassLoader compile(File out, File... srcs) throws Exception {
		List<String> args = new ArrayList<String>(Arrays.asList("-nowarn", "-d", out.getPath(), "-cp",
				System.getProperty("java.class.path")));
		for (File f : srcs) {
			args.add(f.getPath());
		}
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0]));
		return rc == 0 ? new URLClassLoader(new URL[] { out.toURI().toURL() }, GenKit.class.getClassLoader()) : null;
	}

	static String read(File f) throws IOException {
		return FileUtils.readFileToString(f, "UTF-8");
	}
}
