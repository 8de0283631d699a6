package com.miretra.plugins.sonar;

import org.sonar.api.batch.fs.FilePredicate;
import org.sonar.api.batch.fs.InputFile;

/**
 * Matches the source file of a Java class name: "a.b.C" and its inner class "a.b.C$D" both match
 * ".../a/b/C.java".
 */
public class JavaFilePredicate implements FilePredicate {

	private final String path;

	public JavaFilePredicate(String className) {
		// Only the first '$' matters: "a.b.C$D$E" still maps to "/a/b/C.java".
		int inner = className.indexOf('$');
		String outer = inner < 0 ? className : className.substring(0, inner);
		// The leading slash keeps names from matching inside a longer name. "/x/AC.java" does not
		// match "x/BAC.java".
		path = "/" + outer.replace('.', '/') + ".java";
	}

	public boolean apply(InputFile inputFile) {
		// Backslashes are turned into slashes and a slash is added in front, so a file at the root
		// such as "a/b/C.java" matches too.
		return ("/" + inputFile.relativePath().replace('\\', '/')).endsWith(path);
	}
}
