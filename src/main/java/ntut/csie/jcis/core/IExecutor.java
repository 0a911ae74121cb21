package ntut.csie.jcis.core;

import java.util.Map;

import ntut.csie.jcis.core.exception.ExecutorException;

/**
 * A runnable command with arguments, working folder and captured output and error text.
 */
public interface IExecutor {
	
	/**
	 * get arguments
	 * @return arguments
	 */
	public Map getArguments();
	
	/**
	 * get executor name
	 * @return executor name
	 */
	public String getExecutorName();
	
	/**
	 * set arguments
	 * @param arguments
	 */
	public void setArguments(Map arguments);
	
	/**
	 * set executor name
	 * @param executorName
	 */
	public void setExecutorName(String executorName);
	
	/**
	 * Failures while running are reported as ExecutorException rather than unchecked errors.
	 */
	public void run() throws ExecutorException;
	
	public void setErrorString(String aErrorString);
	
	public String getErrorString();
	
	public void setOutputString(String aOutputString);
	
	public String getOutputString();
	
	public void setWorkingFolder(String aWorkingFolder);
	
	public String getWorkingFolder();
	
	public void setRedirFilePath(String aRedirFilePath);

	/**
	 * Adds a path-based environment entry for the executed process.
	 */
	public void addEnvironmentVariable(String aRelativePath);
	
}
