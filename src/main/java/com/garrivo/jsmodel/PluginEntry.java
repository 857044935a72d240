/*
 * Pairs the bridge name a page calls with the plugin class name that loadPluginConfig reads from
 * XML.
 */
package com.garrivo.jsmodel;

public final class PluginEntry {
	  public final String pluginName;
	  public final String pluginHanlder;
	  
	  public PluginEntry(String plubinName, String pluginHandler){
	    this.pluginName = plubinName;
	    this.pluginHanlder = pluginHandler;
	  } 
	}
