/*
 * Copies an activity's field values into a Bundle and back by reflection, so UI state can outlive
 * the activity instance. Saving walks the fields declared on the activity's own class. It stores
 * ints and Strings under the field name, and stores views either through their own save routine or
 * through getters named from sgetters. Restoring walks the same declared fields and reads values
 * back under the same keys. Because the keys are field names, a bundle only restores into a class
 * whose fields have the same names.
 */
package com.syvito.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class UIBundleHelper {
	
	/**
	 * Property names read and written on plain views; each becomes a key suffix, e.g. field
	 * "status" with "text" gives key "status.text", and is turned into getter, is-style and setter
	 * names through StringHelper.
	 */
	private static String[] sgetters = { "text", "selected" };
	
	public static void saveActivityStateToBundle( 
			Activity _activity, 
			Bundle _bundle )
	{
		if (_bundle == null) return;
		// _activity must not be null, since its class is read at once.
		Class<? extends Activity> o_class = _activity.getClass();
		// getDeclaredFields gives only fields declared on the activity's own class, not inherited
		// ones.
		Field[] instance_fields = o_class.getDeclaredFields();
		for (Field instance_field : instance_fields) {
			int int_mode = instance_field.getModifiers();
			// Private, protected, static and final fields are left out, so only public or
			// package-level instance fields are saved.
			if (Modifier.isFinal(int_mode) ||
				Modifier.isPrivate(int_mode) ||
				Modifier.isStatic(int_mode) ||
				Modifier.isProtected(int_mode)) {
				continue ;
			}
			String field_name = instance_field.getName();
			LogHelper.debug(false, _activity, "saveActivityStateToBundle", "field=", field_name) ;
			try {
				// A WebView or EditText is saved here by its own method and then, being a View
				// too, saved again by the separate check below through the property getters under
				// different keys.
				if (WebView.class.isAssignableFrom(instance_field.getType())) {
					// we have a webview
					_save( _activity, _bundle, field_name, (WebView) instance_field.get(_activity) ) ;
				} else if (EditText.class.isAssignableFrom(instance_field.getType())) {
					// we have an edit text
					_save( _activity, _bundle, field_name, (EditText) instance_field.get(_activity) ) ;
				}
				// Any View field, including the two types above, has each sgetters property
				// stored; int and String fields go directly under the field name.
				if (View.class.isAssignableFrom(instance_field.getType())) {
					// we have a view
					_save( _activity, _bundle, field_name, (View) instance_field.get(_activity) ) ;
				} else if (int.class.isAssignableFrom(instance_field.getType())) {
					// we have an int
					_bundle.putInt( field_name, instance_field.getInt(_activity) ) ;
				} else if (String.class.isAssignableFrom(instance_field.getType())) {
					// we have a String
					LogHelper.debug(false, _activity, "saveActivityStateToBundle", "SAVED STRING", "field=", field_name, "value=", instance_field.get(_activity)) ;
					// A null String is stored as a null value, so the key still exists and restore
					// writes null back.
					_bundle.putString( field_name, (String) instance_field.get(_activity) ) ;
				}
			} 
			catch (IllegalAccessException x) {
				// Failures are logged and the loop moves on, so one bad field does not stop the
				// others being saved.
				LogHelper.debug( true, _activity, "saveActivityStateToBundle", "name=", field_name, "reason=", x.toString() ) ;
			}
			catch (Exception x) {
				LogHelper.debug( true, _activity, "saveActivityStateToBundle", "name=", field_name, x ) ;
			}
		}
	}
	
	public static void restoreActivityStateFromBundle( 
			Activity _activity, 
			Bundle _bundle )
	{
		if (_bundle == null) return;
		Class<? extends Activity> o_class = _activity.getClass();
		Field[] instance_fields = o_class.getDeclaredFields();
		// No modifier filter is applied here; a field reflection may not access throws, and the
		// exception is logged and the field skipped.
		for (Field instance_field : instance_fields) {
			String field_name = instance_field.getName();
			LogHelper.debug(false, _activity, "restoreActivityStateFromBundle", "field=", field_name) ;
			try {
				// Unlike saving, these branches are exclusive: a WebView or EditText is restored
				// only by its own method, not through view setters.
				if (WebView.class.isAssignableFrom(instance_field.getType())) {
					// we have a webview
					_restore( _activity, _bundle, field_name, (WebView) instance_field.get(_activity) ) ;
				} else if (EditText.class.isAssignableFrom(instance_field.getType())) {
					// we have an edit text
					_restore( _activity, _bundle, field_name, (EditText) instance_field.get(_activity) ) ;
				} else if (View.class.isAssignableFrom(instance_field.getType())) {
					// we have a view
					_restore( _activity, _bundle, field_name, (View) instance_field.get(_activity) ) ;
				} else if (int.class.isAssignableFrom(instance_field.getType())) {
					// we have an int
					if (_bundle.containsKey(field_name)) {
						// Ints and Strings are written only when their key is present, so a field
						// the bundle never held keeps its current value.
						instance_field.setInt( _activity, _bundle.getInt( field_name ) ) ;
					}
				} else if (String.class.isAssignableFrom(instance_field.getType())) {
					// we have a String
					if (_bundle.containsKey(field_name)) {
						LogHelper.debug(false, _activity, "saveActivityStateToBundle", "RESTORED STRING", "field=", field_name, "value=", _bundle.getString( field_name ) ) ;
						instance_field.set( _activity, _bundle.getString( field_name ) ) ;
					}
				}
			} 
			catch (IllegalAccessException x) {
				LogHelper.debug( true, _activity, "restoreActivityStateFromBundle", "name=", field_name, x ) ;
			}
			catch (Exception x) {
				LogHelper.debug( true, _activity, "restoreActivityStateFromBundle", "name=", field_name, x ) ;
			}
		}
	}
	
	static void _restore( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			View _value )
	{
		// Each property absent from the bundle is skipped inside _restoreUsingSetter.
		for (String sgetter : sgetters) {
			_restoreUsingSetter( _activity, _bundle, _key, _value, sgetter ) ;
		}
	}

	static void _save( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			View _value )
	{
		// saves the value of a default view's properties
		for (String sgetter : sgetters) {
			_saveUsingGetter( _activity, _bundle, _key, _value, sgetter ) ;
		}
	}
	
	static void _restore( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			WebView _value )
	{
		LogHelper.debug( false, null, "RESTORED WebView" ) ;
		// Reads the nested bundle written by the WebView save and passes it to the WebView's
		// restoreState; a missing key or a value that is not a bundle leaves the view unchanged.
		if (_bundle.containsKey(_key)) {
			Bundle b = _bundle.getBundle( _key ) ;
			if (b != null) {
				_value.restoreState( b ) ;
			}
		}
	}
	
	static void _save( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			WebView _value )
	{
		LogHelper.debug( false, null, "SAVED WebView" ) ;
		// The WebView fills a fresh bundle with its own state, which is then nested under the
		// field name.
		Bundle b = new Bundle() ;
		_value.saveState(b) ;
		_bundle.putBundle( _key, b ) ;
	}

	
	
	static void _restore(
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			EditText _value ) 
	{
		LogHelper.debug( true, null, "RESTORED EditText" ) ;
		// A null field or missing key leaves nothing to restore; only the "text" entry of the
		// nested bundle is applied.
		if ((_value == null) || !_bundle.containsKey(_key)) return ;
		Bundle b = _bundle.getBundle( _key ) ;
		if ((b != null) && b.containsKey( "text" )) {
			_value.setText(b.getString("text")) ;
		}
	}
	
	static void _save( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			EditText _value )
	{
		LogHelper.debug( true, null, "SAVED EditText" ) ;
		if (_value == null) return ;
		Bundle b = new Bundle();
		// Only the text is kept, as a String inside a nested bundle keyed by the field name, e.g.
		// status → {text: "hi"}.
		b.putString( "text", _value.getText().toString() ) ;
		_bundle.putBundle( _key, b ) ;
	}
	
	static void _restoreUsingSetter( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			View _value, 
			String _setter )
	{
		// Matches the key _saveUsingGetter wrote, e.g. "status.selected".
		String key = _key + "." + _setter ;
		String setter = StringHelper.makeSetter( _setter ) ;
		LogHelper.debug( false, null, "NOV11:X.1", "key=", key, "_bundle=", _bundle ) ;
		if (_bundle.containsKey(key)) {
			try {
				// Setters are tried in the order boolean, int, String; a type the view has no
				// setter for is skipped and the next one tried.
				try {
					// if we're boolean
					Method method = _value.getClass().getMethod( setter, boolean.class ) ;
					// Every setter type the view has is invoked in turn, so a view with both a
					// boolean and an int setter of this name gets both calls; Bundle getters
					// return a default such as false or 0 when the stored value has another type.
					boolean value = _bundle.getBoolean(key) ;
					method.invoke( _value, value ) ;
					LogHelper.debug( true, null, "RESTORED boolean", "key=", key, "value=", value ) ;
				} catch (NoSuchMethodException x) {
				} catch (IllegalAccessException x) {
					LogHelper.debug( true, _activity, "_restoreUsingSetter(boolean)", "key=", key, x );
				}
				catch (InvocationTargetException x) {
					LogHelper.debug( true, _activity, "_restoreUsingSetter(boolean)", "key=", key, x );
				}
				try {
					// if we're int
					Method method = _value.getClass().getMethod( setter, int.class ) ;
					int value = _bundle.getInt(key) ;
					method.invoke( _value, value ) ;
					LogHelper.debug( true, null, "RESTORED int", "key=", key, "value=", value ) ;
				} catch (NoSuchMethodException x) {
				} catch (IllegalAccessException x) {
					LogHelper.debug( true, _activity, "_restoreUsingSetter(int)", "key=", key, x );
				}
				catch (InvocationTargetException x) {
					LogHelper.debug( true, _activity, "_restoreUsingSetter(int)", "key=", key, x );
				}
				try {
					// if we're String, or text such as a TextView's
					Method method ;
					try {
						method = _value.getClass().getMethod( setter, String.class ) ;
					} catch (NoSuchMethodException x) {
						// Text views take CharSequence, so it is used when no String overload
						// exists; if neither exists the NoSuchMethodException reaches the outer
						// catch and the property is skipped.
						method = _value.getClass().getMethod( setter, CharSequence.class ) ;
					}
					String value = _bundle.getString(key) ;
					method.invoke( _value, value ) ;
					LogHelper.debug( true, null, "RESTORED String", "key=", key, "value=", value ) ;
				} catch (IllegalAccessException x) {
					LogHelper.debug( true, _activity, "_restoreUsingSetter(int)", "key=", key, x );
				}
				catch (InvocationTargetException x) {
					LogHelper.debug( true, _activity, "_restoreUsingSetter(int)", "key=", key, x );
				}
			} catch (NoSuchMethodException x) {
				// the view has no String setter
			}
		}
	}
	
	static void _saveUsingGetter( 
			Activity _activity,
			Bundle _bundle, 
			String _key, 
			View _value, 
			String _getter )
	{
		LogHelper.debug( false, null, "NOV11:X.1", "_key=", _key, "_getter=", _getter ) ;
		if (_value == null) {
			LogHelper.error(true, null, "UIBundleHelper._saveUsingGetter", "_key=", _key, "_value unexpectedly NULL -- ignoring") ;
			return ;
		}
		// The plain getter is tried first and the is-style name only when it is missing, so a
		// property such as "selected" is still read from a view that only offers the is-style
		// accessor.
		Method method = null ;
		try {
			String getter = StringHelper.makeGetter( _getter ) ;
			method = _value.getClass().getMethod( getter ) ;
		} catch (NoSuchMethodException x) {
		}
		if (method == null) {
			try {
				String isser = StringHelper.makeIsser( _getter ) ;
				method = _value.getClass().getMethod( isser ) ;
			} catch (NoSuchMethodException y) {
			}
		}
		if (method != null) {
			try {
				Object result ;
				// Only int, boolean and text (String or other CharSequence, stored as a String)
				// results are stored; a getter with any other return type is found but its value
				// is dropped.
				if (int.class.isAssignableFrom(method.getReturnType())) {
					result = (Integer)method.invoke( _value ) ;
					// putInt unboxes the result; the key is field name, a dot and the property,
					// the same form _restoreUsingSetter looks up.
					_bundle.putInt( _key + "." + _getter, (Integer) result ) ;
				}
				else if (boolean.class.isAssignableFrom(method.getReturnType())) {
					result = (Boolean)method.invoke( _value ) ;
					_bundle.putBoolean( _key + "." + _getter, (Boolean) result ) ;
				}
				else if (CharSequence.class.isAssignableFrom(method.getReturnType())) {
					result = method.invoke( _value ) ;
					// Text such as an Editable is flattened to a String with toString; a null
					// result is stored as null.
					_bundle.putString( _key + "." + _getter, (result == null) ? null : result.toString() ) ;
				}

			} catch (IllegalAccessException x) {
				LogHelper.debug( true, _activity, "_saveUsingGetter", "method_name=", method.getName(), x ) ;
			} catch (InvocationTargetException x) {
				LogHelper.debug( true, _activity, "_saveUsingGetter", "method_name=", method.getName(), x ) ;
			}
		}
	}
	

}
