/*
 * Lets an implementer receive a ResultWindowManager through setResults.
 */
package com.pelvivan.defsim.ui;

//provides a hook which allows to inject the manager
public interface ResultsSink
{
	void setResults(ResultWindowManager manager);
}
