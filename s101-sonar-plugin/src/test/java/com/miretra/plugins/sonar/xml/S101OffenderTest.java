/*
 * Resolves offenders of each type through S101Offender.getResource against the fixture's indexed
 * files. It expects the key of the main-source file or directory, or an IllegalArgumentException
 * when nothing matches.
 */
package com.miretra.plugins.sonar.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import com.miretra.plugins.sonar.SonarFixture;

import org.junit.Test;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.internal.DefaultInputFile;
import org.sonar.api.resources.Resource;

/** Offenders resolve to the project's indexed files and directories. */
public class S101OffenderTest {

	private Resource resolve(SonarFixture f, String type, String name) {
		return new S101Offender(type, name, 1).getResource(f.fs, f.project, f.context);
	}

	@Test
	public void classesPackagesAndMetaPackagesResolve() throws Exception {
		SonarFixture f = new SonarFixture();
		f.source("a/b/C.java");
		// A sibling package whose path also starts with a/b means a match on path prefix alone
		// would pick the wrong file.
		f.source("a/bc/C.java");
		// The usual layout mirrors each package under the test sources; those must not win.
		String test = "src/test/java/a/b/CTest.java";
		f.fs.add(new DefaultInputFile(test).setAbsolutePath(new File(f.base, test).getAbsolutePath()).setType(InputFile.Type.TEST));
		assertEquals("src/main/java/a/b/C.java", resolve(f, "class", "a.b.C").getKey());
		// The inner class name resolves to its outer class's file, with the part from $ dropped.
		assertEquals("src/main/java/a/b/C.java", resolve(f, "class", "a.b.C$Inner").getKey());
		assertEquals("src/main/java/a/b", resolve(f, "package", "a.b").getKey());
		// The meta-package a resolves to the directory of that top package.
		assertEquals("src/main/java/a", resolve(f, "meta-package", "a").getKey());
	}

	@Test
	public void unmatchedOffendersThrow() throws Exception {
		SonarFixture f = new SonarFixture();
		f.source("a/b/C.java");
		// a.C has no file, package a holds no source file directly, x does not exist, and the
		// method type is not resolved at all.
		String[][] misses = { { "class", "a.C" }, { "package", "a" }, { "meta-package", "x" }, { "method", "a.b.C.m()" } };
		for (String[] miss : misses) {
			try {
				resolve(f, miss[0], miss[1]);
				fail(miss[0] + " " + miss[1] + " resolved");
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
