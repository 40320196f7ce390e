package com.syvito.ui;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class UIMapHelper {
	/**
	 * Remove every overlay that is an instance of the replaceable class
	 * <br>
	 * then add the new item, either at the bottom or at the top
	 * <br>
	 * @param _mapView
	 * @param _item
	 * @param _replaceable
	 * @param _isAtBottom
	 */
	public static void replaceOverlays(MapView _mapView, Overlay _item, Class _replaceable, boolean _isAtBottom) {
		if (_mapView != null) {
			List<Overlay> overlays = _mapView.getOverlays();
			// Locks on the overlay list itself so concurrent edits or drawing that also lock on it
			// see a consistent list.
			synchronized(overlays) {
				
				if (_replaceable != null) {
					ArrayList<Overlay> removes = new ArrayList<Overlay>();
					for (Overlay overlay : overlays) {
						if (_replaceable.isInstance(overlay)) {
							removes.add(overlay);
						}
					}
					
					// Matches are collected first because removing inside the for-each would throw
					// ConcurrentModificationException. Index 0 draws beneath all others.
					overlays.removeAll(removes);
				}
				
				if (_item != null) { 
					if (_isAtBottom) {
						overlays.add(0, _item);
					} else {
						overlays.add(_item);
					}
				}				
			}
		}
	}	

}
