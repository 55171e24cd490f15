/*
 * Holds one permission name, MAPS_RECEIVE, as a string constant.
 */
package com.pelvovan.JankiInternational.PickMeUpPleaseGovt;

public final class Manifest 
{
	public final static class permission 
	{
		public static final String MAPS_RECEIVE = "com.pelvovan.JankiInternational.PickMeUpPleaseGovt.permission.MAPS_RECEIVE"; 
	}
	
}
