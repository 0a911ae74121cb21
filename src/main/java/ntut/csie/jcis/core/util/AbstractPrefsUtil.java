/*
 * Writes java.util.prefs nodes to exported XML files, imports them back, and answers dotted-key
 * prefix queries over them. Saving puts map entries into the system node at m_package, or the user
 * node m_package/child, and then exports that node. Loading imports a file into the JVM-wide
 * preference store. getPrefs imports the system file, then the user file if it exists, and returns
 * matching keys in a LinkedHashMap, with user values overriding system values. Every node path is
 * built from m_package, which defaults to the empty string.
 */
package ntut.csie.jcis.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import ntut.csie.jcis.core.IPrefsUtil;
import ntut.csie.jcis.core.exception.PrefsUtilException;

public class AbstractPrefsUtil implements IPrefsUtil {
	/**
	 * Default for Preferences.get; the merge query also treats it as "absent from the user node",
	 * so a user value literally equal to "N/A" yields the system value.
	 */
	private static final String UNDEFINED = "N/A";
	
	// export system-defined variables setting in this package
	public static final String BUILDER_SYS_PACKAGE = "/jcis/builder";
	public static final String SCHEDULER_SYS_PACKAGE = "/jcis/scheduler";
	public static final String ITS_PROJECT_PACKAGE = "/jcis/its/project";
	
	// this package name should be given by its extenders
	protected String m_package = "";

	/**
	 * save preference to the storage
	 * 
	 * @param aPrefs
	 *            preference
	 * @param aOutputFileName
	 *            output file path
	 * @throws PrefsUtilException
	 *             if the preference cannot be written to the file
	 */
	protected void save(Preferences aPrefs, String aOutputFileName) throws PrefsUtilException {
		OutputStream stream = null;
		
		try {
			stream = new FileOutputStream(aOutputFileName);			
			// exportNode writes only this node's own keys, not its children, in the preferences
			// XML format.
			aPrefs.exportNode(stream);
			
			stream.close();
		} catch (Exception e) {
			// Any failure, including a missing directory, is rethrown as PrefsUtilException.
			throw new PrefsUtilException(e);
		} finally {
			CloseStreamUtil.close(stream);
		}
	}

	public void saveSysDefined(Map aSysMap, String aOutputFileName) 
			throws PrefsUtilException {

		Preferences sysPrefs = Preferences.systemRoot().node(m_package);
		
		putPrefs(aSysMap, sysPrefs);
		save(sysPrefs, aOutputFileName);
	}

	public void saveUsrDefined(String aChildPackage, Map aUsrMap, String aOutputFileName) 
			throws PrefsUtilException {
		
		// For example, "/jcis/builder" and child "proj1" give "/jcis/builder/proj1"; an empty
		// child leaves a trailing slash, which Preferences.node rejects with
		// IllegalArgumentException.
		Preferences usrPrefs = Preferences.userRoot().node(m_package + "/"
				+ aChildPackage);
				
		putPrefs(aUsrMap, usrPrefs);
		save(usrPrefs, aOutputFileName);
	}

	/**
	 * load preference from the storage
	 * 
	 * @param aInputFileName
	 *            input file path
	 * @throws PrefsUtilException
	 *             if the file cannot be read or imported
	 */
	protected Preferences load(Preferences aPrefs, String aInputFileName) 
			throws PrefsUtilException {
		
		InputStream stream = null;

		try {			
			stream = new FileInputStream(aInputFileName);			
			// importPreferences writes into whichever nodes the file itself names, not into
			// aPrefs, so aPrefs is only handed back to the caller.
			Preferences.importPreferences(stream);
			
		} catch (Exception e) {
			throw new PrefsUtilException(e);
		} finally {
			CloseStreamUtil.close(stream);
		}
		
		return aPrefs;
	}
	
	public Preferences loadSysDefined(String aInputFileName) 
			throws PrefsUtilException {
		
		Preferences sysPrefs = Preferences.systemRoot().node(m_package);
		load(sysPrefs, aInputFileName);
		
		return sysPrefs;
	}

	public Preferences loadUsrDefined(String aChildPackage, String aInputFileName) 
			throws PrefsUtilException {
		
		Preferences usrPrefs = Preferences.userRoot().node(m_package + "/"
				+ aChildPackage);
		load(usrPrefs, aInputFileName);
		
		return usrPrefs;
	}
	
	protected Map queryPrefsByEntry(Preferences aPrefs, String aQueryEntry) 
			throws PrefsUtilException {
		// LinkedHashMap keeps the order in which keys() returned the keys.
		Map hm = new LinkedHashMap();
		
		try {
			String keys[] = aPrefs.keys();
				
			for (int i = 0; i < keys.length; i++) {
				if (isValidPrefs(keys[i], aQueryEntry)) {
					hm.put(keys[i], aPrefs.get(keys[i], UNDEFINED));
				}
			}
		} catch (BackingStoreException bse) {
			throw new PrefsUtilException(bse);
		} 
		
		return hm;				
	}
	
	/**
	 * A key matches when the query's dot-separated segments are a prefix of its own segments; an
	 * empty query matches every key. For key "build.ant.target": "build.ant" matches, "build.an"
	 * fails on segment "ant", and "build.ant.target.x" fails on length.
	 */
	protected boolean isValidPrefs(String key, String aQueryEntry) {
		if (aQueryEntry.isEmpty()) {
			return true;
		} 
		
		// The regex "[.]" splits on a literal dot, and String.split drops trailing empty segments.
		String keySplit[] = key.split("[.]");
		String queryEntrySplit[] = aQueryEntry.split("[.]");
		
		if (queryEntrySplit.length > keySplit.length) {
			return false;
		}
		
		for (int i = 0; i < keySplit.length; i++) {
			// Every query segment has matched, so the remaining key segments are irrelevant.
			if (queryEntrySplit.length <= i) {
				return true;
			}
			
			if (!keySplit[i].equals(queryEntrySplit[i])) {
				return false;
			}				
		}
		
		return true;
	}
	
	// user-defined values take precedence over system-defined ones
	protected Map queryPrefsByEntry(Preferences aUsrPrefs, Preferences aSysPrefs, String aQueryEntry) 
			throws PrefsUtilException {
		Map hm = new LinkedHashMap();
		// Because split drops the trailing empty segment, "build." matches exactly what "build"
		// would match.
		aQueryEntry += ".";
		try {
			// Only system keys are iterated, so a user key with no system counterpart never
			// appears in the result.
			String sysKeys[] = aSysPrefs.keys();
			
			for (int i = 0; i < sysKeys.length; i++) {
				if (isValidPrefs(sysKeys[i], aQueryEntry)) {
					// The user node has no value here, so the system value is used.
					if (aUsrPrefs.get(sysKeys[i], UNDEFINED).equals(UNDEFINED)) {
						hm.put(sysKeys[i], aSysPrefs.get(sysKeys[i], UNDEFINED));					
					} else {
						hm.put(sysKeys[i], aUsrPrefs.get(sysKeys[i], aSysPrefs.get(sysKeys[i], UNDEFINED)));
					}
				}
			}
			
		} catch (BackingStoreException bse) {
			throw new PrefsUtilException(bse);
		} 
		
		return hm;
	}
	
	public Map getPrefs(String aChildPackage, String aSysInputFileName, String aUsrInputFileName, String aQueryEntry) 
			throws PrefsUtilException {
		Map hm = null;
		// Both nodes are looked up before the imports, which then fill them.
		Preferences sysPrefs = Preferences.systemRoot().node(m_package);
		Preferences usrPrefs = Preferences.userRoot().node(m_package + "/"
				+ aChildPackage);
		
		InputStream sysStream = null, usrStream = null;
		
		try {
			// The system file is required here; if it is missing, FileNotFoundException surfaces
			// as PrefsUtilException.
			sysStream = new FileInputStream(aSysInputFileName);
			Preferences.importPreferences(sysStream);
			
			File f = new File(aUsrInputFileName);
			
			if (!f.exists()) {
				// Without a user file, only the system node is queried, and the entry is not
				// suffixed with a dot.
				hm = queryPrefsByEntry(sysPrefs, aQueryEntry);
				
			} else {				
				usrStream = new FileInputStream(aUsrInputFileName);
				Preferences.importPreferences(usrStream);	
				hm = queryPrefsByEntry(usrPrefs, sysPrefs, aQueryEntry);
			}
			
		} catch (Exception e) {
			throw new PrefsUtilException(e);
		} finally {
			CloseStreamUtil.close(sysStream);
			CloseStreamUtil.close(usrStream);
		}
		
		return hm;
	}
	
	public Map getPrefs(String aChildPackage, String aSysInputFileName, String aUsrInputFileName, String aQueryEntry, String aEntryId) 
			throws PrefsUtilException {
		Map hm = null;
		Preferences sysPrefs = Preferences.systemRoot().node(m_package);
		Preferences usrPrefs = Preferences.userRoot().node(m_package + "/"
				+ aChildPackage);
		
		InputStream sysStream = null, usrStream = null;
		File f = null;
		
		try {
			f = new File(aSysInputFileName);
			
			// Unlike the four-argument overload, a missing system file is tolerated; the query
			// then sees whatever the system node already holds in this JVM.
			if (f.exists()) {
				sysStream = new FileInputStream(aSysInputFileName);
				Preferences.importPreferences(sysStream);	
			}

			f = new File(aUsrInputFileName);
			
			if (!f.exists()) {
				hm = queryPrefsByEntry(sysPrefs, aQueryEntry);
				
			} else {				
				usrStream = new FileInputStream(aUsrInputFileName);
				Preferences.importPreferences(usrStream);	
				hm = queryPrefsByEntry(usrPrefs, sysPrefs, aQueryEntry);
			}
			
		} catch (Exception e) {
			throw new PrefsUtilException(e);
		} finally {
			CloseStreamUtil.close(sysStream);
			CloseStreamUtil.close(usrStream);
		}
		
		return hm;
	}
	
	/**
	 * get system-defined preferences
	 * @param aSysInputFileName
	 * @param aQueryEntry
	 * @return preferences matching the query entry
	 * @throws PrefsUtilException
	 */
	public Map getPrefs(String aSysInputFileName, String aQueryEntry) 
			throws PrefsUtilException {
		
		Map hm = null;
		Preferences sysPrefs = Preferences.systemRoot().node(m_package);
		InputStream sysStream = null;
		
		try {
			sysStream = new FileInputStream(aSysInputFileName);
			Preferences.importPreferences(sysStream);	
			hm = queryPrefsByEntry(sysPrefs, aQueryEntry);
			
		} catch (Exception e) {
			// This overload alone prints the stack trace before wrapping the exception.
			e.printStackTrace();
			throw new PrefsUtilException(e);
		} finally {
			CloseStreamUtil.close(sysStream);
		}
		
		return hm;
	}
	
	/**
	 * Each value is cast to String, so a non-String value throws ClassCastException; a null value
	 * makes Preferences.put throw NullPointerException, and existing keys are overwritten.
	 */
	protected void putPrefs(Map aUserMap, Preferences prefs) {
		Iterator iter = aUserMap.keySet().iterator();
		
		while (iter.hasNext()) {
			String key = (String) iter.next();
			
			prefs.put(key, (String) aUserMap.get(key));
		}
	}
}
