import java.io.File;
import java.util.HashMap;
import java.util.Map;

import ntut.csie.jcis.core.util.AbstractPrefsUtil;

/**
 * Saves a system map and a user map for a child package into the folder given, then prints the
 * entries that getPrefs merges for the query given.
 * Run after the build: java -cp target/classes example/PrefsExample.java <folder> <query>
 */
public class PrefsExample extends AbstractPrefsUtil {

	public PrefsExample() {
		// Nodes are kept under the builder system package that the base class names.
		m_package = BUILDER_SYS_PACKAGE;
	}

	public static void main(String[] args) throws Exception {
		String sysFile = new File(args[0], "sys.xml").getPath();
		String usrFile = new File(args[0], "usr.xml").getPath();
		PrefsExample prefs = new PrefsExample();

		Map sysMap = new HashMap();
		sysMap.put("build.ant.target", "all");
		sysMap.put("build.ant.file", "build.xml");
		sysMap.put("build.timeout", "600");
		sysMap.put("report.format", "html");
		prefs.saveSysDefined(sysMap, sysFile);

		Map usrMap = new HashMap();
		usrMap.put("build.ant.target", "test");
		usrMap.put("build.timeout", "N/A");
		prefs.saveUsrDefined("demo", usrMap, usrFile);

		// For query "build": target is "test" from the user, file is build.xml, and timeout stays
		// 600 because the user's "N/A" falls back.
		System.out.println(prefs.getPrefs("demo", sysFile, usrFile, args[1]));
	}
}
