package com.privenex.scrolllib.helpers;

import com.privenex.scrolllib.managers.ServicesManager;

/**
 * Static entry point of the scroll library. Its managers read the context from Gtaf.
 */
public class Gscroll {

	public static ServicesManager getServicesManager(){
		return ServicesManager.getInstance();
	}

}
