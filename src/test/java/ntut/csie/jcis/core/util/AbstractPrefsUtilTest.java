/*
 * Tests AbstractPrefsUtil against real java.util.prefs nodes and XML files in a temporary folder.
 * Each test saves maps through the util, which writes the files, then often clears the live node
 * so that later loads and getPrefs calls must read the values back from the files. The merge tests
 * fix the rules: user values beat system values, "N/A" falls back to the system value, and only
 * keys in the queried segment are returned.
 */
package ntut.csie.jcis.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

import ntut.csie.jcis.core.exception.PrefsUtilException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each test works on nodes of its own package and removes them, so the machine's preferences store
 * neither feeds nor keeps what a test does.
 */
public class AbstractPrefsUtilTest {
	/**
	 * Name of the user node below the package path; usrNode resolves it as m_package + "/" +
	 * CHILD.
	 */
	private static final String CHILD = "child";

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private AbstractPrefsUtil m_util;
	private String m_sysFile;
	private String m_usrFile;
	private String m_missingFile;

	@Before
	public void setUp() throws Exception {
		m_util = new AbstractPrefsUtil();
		// A random package path keeps runs apart from each other and from real entries; tearDown
		// removes it under both roots.
		m_util.m_package = "/jcis-test-" + UUID.randomUUID();
		m_sysFile = new File(m_folder.getRoot(), "sys.xml").getPath();
		m_usrFile = new File(m_folder.getRoot(), "usr.xml").getPath();
		m_missingFile = new File(m_folder.getRoot(), "missing.xml").getPath();
	}

	@After
	public void tearDown() throws Exception {
		sysNode().removeNode();
		Preferences.userRoot().node(m_util.m_package).removeNode();
	}

	/**
	 * Takes keys and values in alternating order, so map("a", "1", "b", "2") gives {a=1, b=2}; an
	 * odd count throws ArrayIndexOutOfBoundsException at aPairs[i + 1].
	 */
	private static Map map(String... aPairs) {
		Map result = new HashMap();
		for (int i = 0; i < aPairs.length; i += 2) {
			result.put(aPairs[i], aPairs[i + 1]);
		}
		return result;
	}

	private Preferences sysNode() {
		return Preferences.systemRoot().node(m_util.m_package);
	}

	private Preferences usrNode() {
		return Preferences.userRoot().node(m_util.m_package + "/" + CHILD);
	}

	@Test
	public void savedSysDefinedMapLoadsBack() throws Exception {
		m_util.saveSysDefined(map("a.b", "1"), m_sysFile);
		assertTrue(Files.readString(new File(m_sysFile).toPath()).contains("key=\"a.b\" value=\"1\""));
		// Clearing the node proves that the loaded value comes from the file, not from what save
		// left in the node.
		sysNode().clear();

		assertEquals("1", m_util.loadSysDefined(m_sysFile).get("a.b", null));
	}

	@Test
	public void savedUsrDefinedMapLoadsBackUnderChild() throws Exception {
		m_util.saveUsrDefined(CHILD, map("a.b", "2"), m_usrFile);
		assertTrue(Files.readString(new File(m_usrFile).toPath()).contains("key=\"a.b\" value=\"2\""));
		usrNode().clear();

		Preferences loaded = m_util.loadUsrDefined(CHILD, m_usrFile);
		assertEquals(usrNode().absolutePath(), loaded.absolutePath());
		assertEquals("2", loaded.get("a.b", null));
	}

	@Test
	public void userValuesOverrideSystemValues() throws Exception {
		m_util.saveSysDefined(map("a.b", "s1", "a.c", "s2", "a.d", "s3", "x", "s4"), m_sysFile);
		m_util.saveUsrDefined(CHILD, map("a.b", "u1", "a.c", "N/A", "a.e", "u5"), m_usrFile);
		sysNode().clear();
		usrNode().clear();

		// a.b takes the user value u1. a.c keeps s2 because the user value is "N/A". a.d exists
		// only in the system map. a.e exists only in the user map and is dropped. x lies outside
		// query "a".
		assertEquals(map("a.b", "u1", "a.c", "s2", "a.d", "s3"),
				m_util.getPrefs(CHILD, m_sysFile, m_usrFile, "a"));
	}

	@Test
	public void withoutUserFileSystemValuesAloneAndWithoutSystemFileFailure() throws Exception {
		m_util.saveSysDefined(map("a.b", "s1"), m_sysFile);
		m_util.saveUsrDefined(CHILD, map("a.b", "u1"), m_usrFile);

		// A missing user file is tolerated, but a missing system file throws.
		assertEquals(map("a.b", "s1"), m_util.getPrefs(CHILD, m_sysFile, m_missingFile, "a"));
		assertThrows(PrefsUtilException.class, () -> m_util.getPrefs(CHILD, m_missingFile, m_usrFile, "a"));
	}

	@Test
	public void entryIdOverloadToleratesMissingSystemFile() throws Exception {
		m_util.saveSysDefined(map("a.b", "s1", "a.c", "s2"), m_sysFile);
		m_util.saveUsrDefined(CHILD, map("a.b", "u1"), m_usrFile);
		usrNode().clear();

		// sysNode is not cleared here, so a.c can still come from the node that saveSysDefined
		// filled.
		assertEquals(map("a.b", "u1", "a.c", "s2"),
				m_util.getPrefs(CHILD, m_missingFile, m_usrFile, "a", "id"));
	}

	@Test
	public void systemQueryMatchesWholeSegments() throws Exception {
		m_util.saveSysDefined(map("a.b", "1", "a.b.c", "2", "a.bc", "3"), m_sysFile);
		sysNode().clear();

		// "a.b" matches a.b and a.b.c but not a.bc, and an empty query matches every key.
		assertEquals(map("a.b", "1", "a.b.c", "2"), m_util.getPrefs(m_sysFile, "a.b"));
		assertEquals(map("a.b", "1", "a.b.c", "2", "a.bc", "3"), m_util.getPrefs(m_sysFile, ""));
		assertThrows(PrefsUtilException.class, () -> m_util.getPrefs(m_missingFile, "a"));
	}

	@Test
	public void saveToUnwritablePathFails() {
		// The parent folders do not exist, so the write must fail.
		String path = new File(m_folder.getRoot(), "no/such/dir/sys.xml").getPath();

		assertThrows(PrefsUtilException.class, () -> m_util.saveSysDefined(map("a", "1"), path));
	}
}
