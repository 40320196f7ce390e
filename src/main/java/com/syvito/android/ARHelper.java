/*
 * Decides whether the augmented-reality view may be offered from the current tab, app settings,
 * GPS support and location range, and checks the rotation for AR landscape.
 */
package com.syvito.android;

import android.view.Surface;

import com.syvito.common.Location;
import com.syvito.provider.OrientationProvider;

public class ARHelper {

		public static boolean isARAvailable() {
			AbstractTab currentTab = AbstractTab.getCurrentTab();
			return (currentTab != null
					&& currentTab.isSearch() == false
					&& App.instanceApp.augmentedRealityEnabled()
					&& DABLL.isGPSSupported()
					&& isLocationsInRangeForAR());
		}
		
		/**
		 * Only ROTATION_270 counts, so ROTATION_90 and portrait both give false.
		 */
		public static boolean isValidLandscape() {
				return (OrientationProvider.getRotation() == Surface.ROTATION_270);
		}
		
		public static boolean isLocationsInRangeForAR() {
			boolean b = false;
			AbstractTab currentTab = AbstractTab.getCurrentTab();
			if (currentTab != null) {
				// Returns on the first location within getArRangeMax; no current tab or no
				// locations gives false.
				for (Location dam_location : currentTab.getLocations()) {
					if (DABLL.getDistanceToLocation(dam_location) <= App.instanceApp.getArRangeMax()) {
						b = true;
						break;
					}
				}
			}
			return b;
		}
		
}
