/*
 * Contract for storing preference maps in exported files and reading them back, split into one
 * system-defined node and per-child user-defined nodes; the getPrefs overloads return the entries
 * that match a dotted query entry, and AbstractPrefsUtil implements all of them.
 */
package ntut.csie.jcis.core;

import java.util.Map;
import java.util.prefs.Preferences;

import ntut.csie.jcis.core.exception.PrefsUtilException;

public interface IPrefsUtil {

	public void saveSysDefined(Map aSysMap, String aOutputFileName) 
			throws PrefsUtilException ;
	
	public void saveUsrDefined(String aChildPackage, Map aUsrMap, String aOutputFileName) 
			throws PrefsUtilException ;

	public Preferences loadSysDefined(String aInputFileName) 
			throws PrefsUtilException ;
	
	public Preferences loadUsrDefined(String aChildPackage, String aInputFileName) 
			throws PrefsUtilException;	
	
	public Map getPrefs(String aChildPackage, String aSysInputFileName, String aUsrInputFileName, String aQueryEntry)
			throws PrefsUtilException;
	
	public Map getPrefs(String aChildPackage, String aSysInputFileName, String aUsrInputFileName, String aQueryEntry, String aEntryId) 
			throws PrefsUtilException ;

	
	/**
	 * System-only lookup: no child package or user file is involved.
	 */
	public Map getPrefs(String aSysInputFileName, String aQueryEntry) 
			throws PrefsUtilException;
	
}
