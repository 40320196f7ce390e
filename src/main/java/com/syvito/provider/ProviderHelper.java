package com.syvito.provider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Owns a set of providers for one activity and enables or disables all of them together.
 */
public class ProviderHelper {

	public static boolean IS_DEBUG = false;
	
	/**
	 * Bit flags for the int constructor; combine them, for example ORIENTATION | SPACIAL is 0x05.
	 */
	public final static int ORIENTATION	= 0x01;
	
	public final static int LL			= 0x02;
	
	public final static int SPACIAL		= 0x04;
	
	public interface Provider{
		public abstract void enable();
		public abstract void disable();
		public abstract void notifyListeners();
	}
	
	public interface Listener{
		public abstract void onProviderUpdated(Provider _provider);
	}
	
	private ArrayList<Provider> providers = new ArrayList<Provider>();
	
	/** Instantiates a new provider helper. if you instantiate with no arguments, its only LL Provider
	 * 
	 */
	public ProviderHelper() {
		providers.add(new LLProvider());
	}
	
	/** Instantiates a new provider helper. if you instantiate with arguments, you must define the the bit set for which providers to install.
	 * 
	 * @param _providers the bitset for providers to load
	 */
	public ProviderHelper(final int _providers){
		// Providers are added in the fixed order orientation, LL, spacial, whatever the bit order;
		// a value of 0 gives a helper with no providers.
		if ((_providers & ORIENTATION) != 0){
			providers.add(new OrientationProvider());
		}
		if ((_providers & LL) != 0){
			providers.add(new LLProvider());
		}
		if ((_providers & SPACIAL) != 0){
			providers.add(new SpacialProvider());
		}
	}
	
	/**
	 * to be called from your Activity onCreate method
	 */
	public void onCreate(){
		// Enabling here as well as in onResume relies on each provider ignoring or tolerating a
		// repeated enable.
		enable();
	}
	
	/**
	 * to be called from your Activity onResume method
	 */
	public void onResume(){
		enable();
	}
	
	/**
	 * to be called from your Activity onPause method
	 */
	public void onPause(){
		disable();
	}
	
	/**
	 * this will enable all providers DAB needs
	 */
	private void enable(){
		for (Provider p : providers){
			p.enable();
		}
	}
	
	/**
	 * this will disable all providers DAB needs
	 */
	private void disable(){
		for (Provider p : providers){
			p.disable();
		}
	}
	
	/**
	 * notifies all listeners of the provider update, removing listeners that were collected or that failed
	 * 
	 * @param _aroot the provider that was updated
	 * @param _alisteners the listeners to notify
	 */
	protected static void notifyListeners(final Provider _aroot, final HashSet<WeakReference<Listener>> _alisteners){
        // Dead or failing entries are collected first and removed after the loop, so the set is
        // not changed while it is iterated.
        ArrayList<WeakReference<Listener>> toremoves = new ArrayList<WeakReference<Listener>>();
        for (final Iterator<WeakReference<Listener>> iterator = _alisteners.iterator(); iterator.hasNext();) {
            final WeakReference<Listener> wl = iterator.next();
            try {
                Listener l = wl.get();
                if (l == null) {
                    toremoves.add(wl);
                } else {
                	l.onProviderUpdated(_aroot);
                }
            } catch (final Exception e) {
                toremoves.add(wl);
            }
        }

        for (final Iterator<WeakReference<Listener>> iterator = toremoves.iterator(); iterator.hasNext();) {
            final WeakReference<Listener> wl = iterator.next();
             _alisteners.remove(wl);
        }
    }
}
