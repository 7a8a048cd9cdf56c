package no.dravivio.common.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;

/** Utility class that assists in locating specific class names wrapped as jar files.
 * 
 * <p>Example: (find all classes within the classpath that implements interface no.dravivio.common.IDump)
 * <pre>
 * List clazzes = ClassUtil.getImplementorsInClasspath(".*axx.*jar", "no.dravivio.common.IDump");
 * </pre>
 * 
 */
public class ClassUtil {


	/** Has expandClasspath() been called? */
	private static boolean classpathExpanded = false;

	private static final char DOT = '.';

	private static final char SLASH = '/';

	private static final char BACKSLASH = '\\';
	
	/** Cached effective classpath; computed anew while null */
	private static List effectiveClasspath = null;
	
	/** Explores the java classpath to find classnames matching a pattern, and returning
	 * a list of objects (unique when comparing absolute filenames).
	 */
	public static List getClassPath(String match) {
		// match is a regex that must cover the whole absolute path, not a substring, e.g.
		// ".*axx.*jar". A null match returns every entry.
		List retval = new ArrayList();
		
		// Method uncovered classpath entries from JAR Manifest files
		// effectiveCp could also be retrieved by java.class.path
		List effectiveCp = getEffectiveClasspath();
		Iterator it = effectiveCp.iterator();
		while (it.hasNext()) {			
			File f = (File)it.next();

			// All paths in Axxess are bash-ish, this is to ease comparison..
			String s = f.getAbsolutePath();
			// Backslashes become slashes so one pattern works for both Windows and Unix paths.
			s = s.replace(BACKSLASH, SLASH);
			if (match == null) {
				retval.add(s);
			} else {
				if (Pattern.matches(match, s)){
					retval.add(s);
				}
			}
		}
		
		return retval;
	}
	
	/** Returns the complete class names of all components in the specified jar file
	* 
	* @param jarfile path of the jar file
	* @return list of class names, or null if the jar could not be read
	*/
	public static List getClasses(String jarfile) {
		
		try {
			JarFile jarFile = new JarFile(jarfile);
			Enumeration e = jarFile.entries();
            
            List retvalue = new ArrayList();
			
            while(e.hasMoreElements()) {
                String entryName = ((JarEntry)e.nextElement()).getName();

                if (entryName.endsWith(".class"))
                {
                    // Strips the six characters of ".class". For example a/b/C$D.class becomes
                    // a.b.C$D, so nested classes are listed too.
                    entryName = entryName.substring(0, entryName.length() - 6);
                    String name = entryName.replace('/', '.');
                    retvalue.add(name);
                }
            }

            jarFile.close();
            return retvalue;
		} catch (IOException e) {
			e.printStackTrace();
			// Callers receive null, not an empty list, when the jar cannot be read.
			return null;
		}
	}
	
	/*** Returns a list of class names implementing a specific interface
	* 
	* @param classnames	List of classnames to search
	* @param interfaze	The interface we're looking for..
	* @return list of matching class names
	*/
	public static List getImplementors(List classnames, Class interfaze) {
		
		List retvalue = new ArrayList();
		Iterator iter = classnames.iterator();
		
		while (iter.hasNext()) {
			String className = (String)iter.next();
            try {
                // Class.forName initializes each class and runs its static initializers. Any
                // failure, including linkage errors, just leaves that class out.
                Class clazz=Class.forName(className);
                if (interfaze.isAssignableFrom(clazz)) {
                	retvalue.add(className);
                }
            } catch (Throwable e) {
            }
		}
		
		return retvalue;
	}
	
	/** Returns the class names of a specific interface implemented by classes
	 * in the classpath.
	 * 
	 * @param cpMatch classpath pattern to search within
	 * @param iface interface to locate implementations for
	 * @return list of classnames.
	 */
	public static List getImplementorsInClasspath(String cpMatch, Class iface) {
		List rc = new ArrayList();
		
		List cp = getClassPath(cpMatch);
		Iterator iter = cp.iterator();
		while (iter.hasNext()) {
			String s = (String) iter.next();
			File f = new File(s);
			// Directory entries are reported and skipped; only jar files are scanned.
			if (f.isDirectory()) {
				System.err.println("DIRECTORY: cannot search " + f);
				continue;
			}
			List classes = getClasses(f.getAbsolutePath());
			// A jar that cannot be read is skipped like a directory.
			if (classes == null) {
				continue;
			}
			List tmp = getImplementors(classes, iface);
			rc.addAll(tmp);
		}
		
		return rc;
	}
	
	/** Find the effective classpath, including any entries embedded inside jar Manifest
	 * files from the real classpath.
	 * 
	 * @return effective classpath
	 */
	public static List getEffectiveClasspath()
	{
		List rc = effectiveClasspath;
		
		if (null == rc) {
		
			String p = System.getProperty("java.class.path");
			// Relative entries resolve against user.dir. The result is not stored in
			// effectiveClasspath, so every call rescans the jars.
			rc = getExpandedClasspath(new File(System.getProperty("user.dir")), p, new ArrayList());
		}
		
		return rc;
	}
	
	/** Make sure local Manifest.mf-embedded class paths are profiled/readable by other
	 * services, by appending them to the java.class.path property.
	 */
	public static synchronized void expandClasspath()
	{
		// Runs at most once per JVM; the flag is guarded by the method's lock.
		if (!classpathExpanded) {
			List l = getEffectiveClasspath();
			
			StringBuffer sb = new StringBuffer();
			Iterator it = l.iterator();
			while (it.hasNext()) {
				File f = (File) it.next();
				sb.append(f.getAbsolutePath());
				sb.append(File.pathSeparator);
			}
			
			String current = System.getProperty("java.class.path");
			// Appends all effective entries, originals included, so those appear twice and the
			// value ends with a separator.
			System.setProperty("java.class.path", 
					current + File.pathSeparator + sb.toString());
					
			
			classpathExpanded = true;
		}
	}
		
	/** Traverses a classpath variable and returns a List of files of interests.
	 * 
	 * @param cwd directory to use as entry-point.
	 * @param p classpath variable contents (one item per file/dir)
	 * @param treated previously profiled entries not meant to be traversed again
	 * @return files of interest
	 */
	private static List getExpandedClasspath(File cwd, String p, List treated) {
		List rc = new ArrayList();
		StringTokenizer st = new StringTokenizer(p, File.pathSeparator);
		while (st.hasMoreTokens()) {
			String fn = st.nextToken();
			File f = new File(fn);
			// Relative entries resolve against cwd: user.dir at the top level, or the jar's own
			// directory for manifest entries.
			if (!f.isAbsolute()) {
				f = new File(cwd.getAbsolutePath(), fn);
			}
			if (!f.exists()) {
				continue;
			}
			// treated holds bare file names and is shared across the recursion. A second jar with
			// the same name in another directory is skipped, and manifest cycles terminate.
			if (!rc.contains(f) && !treated.contains(f.getName())) {
				rc.add(f);
				treated.add(f.getName());
				if (!f.isDirectory()) {
					// ...and if we're a jar - check for embedded classpath
					try {
						JarFile jf = new JarFile(f);
						try {
						Manifest mf = jf.getManifest();
						if (null != mf) {
							Attributes atts = mf.getMainAttributes();
							String embeddedCp = atts.getValue("Class-Path");
							if (null != embeddedCp) {
								// Traverse all items found in the Manifest Class-Path,
								// resolved relative to the directory of the jar entry,
								// and merge the result into rc.
								embeddedCp = embeddedCp.replace(' ', File.pathSeparatorChar);
								File relativeDir = f.getParentFile();
								List addendum = getExpandedClasspath(relativeDir, embeddedCp, treated);
								if (!addendum.isEmpty()) {
									// disjunction keeps elements found in only one list. Since
									// treated keeps addendum entries out of rc, this amounts to a
									// union.
									Collection dis = CollectionUtils.disjunction(rc, addendum);
									rc.clear();
									rc.addAll(dis);
								}
							}
						}
						} finally {
							jf.close();
						}
					} catch (IOException e) {
						// A jar that cannot be opened stays in rc; only its manifest is skipped.
						System.err.println("Failed to open JAR file '" + f + "': " + e.getMessage());
					}
				}
			}

		}
		return rc;
	}
	
	
	public static List getImplementorsInClasspath(String cpMatch, String clazzName) throws ClassNotFoundException {
		List rc = null;
		
		Class cls = Class.forName(clazzName);
		rc = getImplementorsInClasspath(cpMatch, cls);
		
		return rc;
	}
	

}
