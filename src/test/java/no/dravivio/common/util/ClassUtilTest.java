/*
 * Builds small jars in a temporary folder, each with a manifest and one-byte entries named after
 * classes. It points java.class.path at them and checks what ClassUtil reports. The first test
 * chains a root jar to lib/b-axx.jar through the manifest Class-Path and expects the effective
 * path, the filtered path, the Runnable implementors and the expanded class path to follow that
 * chain. The second test puts a text file named like a jar first and expects it to be passed over.
 * The class path property is restored after each test.
 */
package no.dravivio.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The class utilities read the class path with the jars that jar manifests name, and find the
 * classes in the matching jars that implement an interface; classes that do not load, folders and
 * jars that cannot be read are passed over.
 */
public class ClassUtilTest
{
	/** Implements the interface searched for. */
	public static class Found implements Runnable
	{
		/** Does nothing. */
		public void run()
		{
		}
	}

	/** Does not implement it. */
	public static class NotFound
	{
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Read when the test instance is created, before either test changes the property.
	 */
	private final String savedPath = System.getProperty("java.class.path");

	@After
	public void restoreClassPath()
	{
		System.setProperty("java.class.path", savedPath);
	}

	private static void jar(File f, String classPath, String... classes) throws Exception
	{
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		if (classPath != null)
		{
			mf.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
		}
		JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf);
		for (String c : classes)
		{
			out.putNextEntry(new JarEntry(c.replace('.', '/') + ".class"));
			// Only the entry names count in the search. The single byte is no class file, and
			// no.such.Gone names no loadable class, so it is left out of the results.
			out.write(new byte[] { 0 });
			out.closeEntry();
		}
		out.close();
	}

	@Test
	public void findsImplementorsInJarsNamedByTheClassPathAndManifests() throws Exception
	{
		File lib = tmp.newFolder("lib");
		File a = new File(tmp.getRoot(), "a-axx.jar");
		File b = new File(lib, "b-axx.jar");
		jar(a, "lib/b-axx.jar", NotFound.class.getName());
		jar(b, null, Found.class.getName(), NotFound.class.getName(), "no.such.Gone");
		// The path names jar a and the lib folder. Jar b is reached only through a's manifest
		// Class-Path, which is resolved against a's folder.
		System.setProperty("java.class.path", a.getPath() + File.pathSeparator + lib.getPath());

		assertEquals(new HashSet<File>(Arrays.asList(a, b, lib)), new HashSet<Object>(ClassUtil.getEffectiveClasspath()));
		// Only b matches the lib pattern, and it is returned as an absolute path.
		assertEquals(Arrays.asList(b.getAbsolutePath()), ClassUtil.getClassPath(".*/lib/.*axx.*jar"));
		assertEquals(Arrays.asList(Found.class.getName()),
			ClassUtil.getImplementorsInClasspath(".*axx.*jar", Runnable.class.getName()));
		// With a null pattern the search still finds only Found, the one entry that loads and
		// implements Runnable.
		assertEquals(Arrays.asList(Found.class.getName()), ClassUtil.getImplementorsInClasspath(null, Runnable.class));

		ClassUtil.expandClasspath();
		assertTrue(System.getProperty("java.class.path").contains(b.getAbsolutePath()));
	}

	@Test
	public void passesOverAJarThatCannotBeRead() throws Exception
	{
		File bad = new File(tmp.getRoot(), "bad-axx.jar");
		FileWriter w = new FileWriter(bad);
		w.write("not a jar");
		w.close();
		File good = new File(tmp.getRoot(), "good-axx.jar");
		jar(good, null, Found.class.getName());
		System.setProperty("java.class.path", bad.getPath() + File.pathSeparator + good.getPath());

		List found = ClassUtil.getImplementorsInClasspath(".*axx.*jar", Runnable.class);
		assertEquals(Arrays.asList(Found.class.getName()), found);
	}
}
