package com.syvito.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syvito.android.R;
import com.syvito.helper.LogHelper;
import com.syvito.helper.StringHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UIHelper {
	
	/**
	 * Use the pop-up to show that something has gone wrong
	 * <br>
	 * but not very much since the application can survive!
	 * <br>
	 * and that may not be good
	 * <br>
	 * @param _context
	 * @param _message
	 */
	public static void showInternalIssueToast(Context _context, String _message) {
		if (_context != null) {
			int toast_duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(_context, _message, toast_duration);
			toast.show();			
		}
	}
	
	/**
	 * Use the pop-up to show that something has gone wrong
	 * <br>
	 * but not very much since the application can survive!
	 * <br>
	 * and that may not be good
	 * <br>
	 * @param _context
	 * @param _message
	 */
	public static void showMinorIssueToast(Context _context, String _message) {
		if (_context != null) {
			int toast_duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(_context, _message, toast_duration);
			toast.show();			
		}
	}
		
	
	/**
	 * Show just a simple message  - this is not indicating a problem
	 * @param _context
	 * @param _message
	 */
	public static void showMessageToast(Context _context, String _message) {
		if (_context != null) {
			int toast_duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(_context, _message, toast_duration);
			toast.show();					
		}
	}
	
	/**
	 * Since setting to "NoTitle" doesn't work within the theme on older framework
	 * <br>
	 * just null the titlebar in Java directly
	 * <br>
	 * and this fails for a variety of reasons - sometimes it's OK, sometimes not
	 * <br>
	 * all because a FloatingWindow is likely being used
	 * <br>
	 * @param _activity
	 */
	public static void activityRequestFeatureNoWindow(Activity _activity) {
		try {
			_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception x) {
			// nothing to do...
		}		
	}
	
	/**
	 * Make a GONE in case the text is empty
	 */
	public static void makeGoneIfEmpty(TextView _widget) {
		if (_widget != null) {
			if (StringHelper.isEmpty(_widget.getText().toString())) {
				_widget.setVisibility(View.GONE);
			} else {
				_widget.setVisibility(View.VISIBLE);				
			}
		}
	}
	
	/**
	 * Make a GONE in case the image has no width
	 */
	public static void makeGoneIfEmpty(ImageView _widget) {
		if (_widget != null) {
			int width = _widget.getWidth();
			if (width == 0) {
				_widget.setVisibility(View.GONE);
			} else {
				_widget.setVisibility(View.VISIBLE);				
			}
		}
	}
	
	
	/**
	 * Make a view appear or disappear
	 * @param _view
	 * @param _is_visible
	 */
	public static void makeVisible(View _view, boolean _is_visible) {
		if (_view != null) {
			if (_is_visible) {
				_view.setVisibility(View.VISIBLE);
			} else {
				_view.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * make an image button look disabled (rather than nothing shown!)
	 */
	public static void makeEnabled(ImageButton _imageButton, boolean _is_enabled) {
		if (_imageButton != null) {
			if (_is_enabled) {
				_imageButton.setEnabled(true);
				_imageButton.setAlpha(255);
			} else {
				_imageButton.setEnabled(false);
				_imageButton.setAlpha(128);
			}
		}
	}
	
	
	/**
	 * bind views from an activity and its inherited classes
	 * <br>
	 * uses reflection to set each View field from the R.id entry of the same name
	 * <br>
	 * @param _activity
	 */
	public static void bindViews( Activity _activity ) {
		
		Class<?> clazz = _activity.getClass();
		// Walks from the concrete class up to, but not including, Activity, so View fields
		// declared in intermediate base activities are bound too. If the class is not a subclass
		// of Activity, getSuperclass eventually returns null and getDeclaredFields then throws a
		// NullPointerException.
		while (clazz != Activity.class) {
			Field[] instance_fields = clazz.getDeclaredFields();
			for (Field instance_field : instance_fields) {
				if ( View.class.isAssignableFrom( instance_field.getType() ) ) {
					LogHelper.debug(false, _activity, "field="+instance_field.getName());
					
					try {
						
						// The field name must exactly match an id in R.id. A field without a
						// matching id is logged and left unset, not treated as an error.
						Field id_field = R.id.class.getField( instance_field.getName() );
						int r = id_field.getInt(R.id.class);
						// Only returns a view after setContentView, so call this after the layout
						// is inflated. Otherwise every field logs "not found" and stays null.
						View view = _activity.findViewById(r);
						if (view == null) {
							LogHelper.debug(true, _activity, "Field expected in Layout but not found", "name=",instance_field.getName());
						} else {
							// getDeclaredFields includes private fields, and set is never preceded
							// by setAccessible, so private fields end up in the
							// IllegalAccessException branch.
							instance_field.set(_activity, view);
						}
						
					} catch (NoSuchFieldException x) {
						
						LogHelper.debug(true, _activity, "Field expected in R.id but not found", "name=",instance_field.getName() );
						
					} catch (IllegalAccessException x) {
						
						LogHelper.debug(true, _activity, "Can't set R.id", "name=",instance_field.getName(), x);

					} catch (Exception x) {
						
						LogHelper.debug(true, _activity, "Generic Exception", "name=",instance_field.getName(), x);

					}
				}
			}
			
			clazz = clazz.getSuperclass();
		}
	}

	
	
	/**
	 * hook callback to all ImageButton objects in the classes
	 * <br>
	 * this is rediculously complicated using reflection
	 * <br>
	 * @param _activity
	 */
	public static void hookupImageButtons( final Activity _activity ) {
		
		Class<?> clazz = _activity.getClass();
		while (clazz != Activity.class) {
			Field[] instance_fields = clazz.getDeclaredFields();
			for (final Field instance_field : instance_fields) {
				if ( ImageButton.class.isAssignableFrom( instance_field.getType() ) ) {
					LogHelper.debug(true, _activity, "field="+instance_field.getName());
					
					try {

						// Reads the field value, so bindViews (or manual assignment) must already
						// have run. A field that is still null is logged and skipped.
						final ImageButton button = (ImageButton) instance_field.get(_activity);
						if (button == null) {
							LogHelper.debug(true, _activity, "Button is stil NULL", "field="+instance_field.getName());

						} else {
							// cool!  it worked...  The field _is_a Button
							// let's try to hook it up
							String callback_onClick_name = instance_field.getName()+"_onClick";
							try {
								
								// getMethod searches only public methods, including inherited
								// ones, and the parameter type must be exactly ImageButton. A
								// callback declared with a View parameter, or as non-public, is
								// reported as "no callback".
								final Method callback_onClick = _activity.getClass().getMethod(callback_onClick_name, ImageButton.class);
								button.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										LogHelper.debug(false, _activity, "clicked", "field="+instance_field.getName());
										try {
											callback_onClick.invoke(_activity, button);
										} catch (IllegalAccessException x) {
											// Exceptions thrown inside the callback arrive wrapped
											// in InvocationTargetException and are only logged, so
											// a failing handler never crashes the click.
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onClick, x);
										} catch (InvocationTargetException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onClick, x);
										}										
									}
									
								});
								
							} catch (NoSuchMethodException x) {

								// not sure this case would be valid?
								// no big deal really
								// however at this point if clients can't get it
								// then they should probably not be using this!
								LogHelper.debug(true, _activity, "no callback", "method=", callback_onClick_name);
								
							}
						}
					} catch (IllegalAccessException x) {
						
						LogHelper.debug(true, _activity, "Can't set R.id", "name=",instance_field.getName(), x);

					}
					
				}
			}
			
			clazz = clazz.getSuperclass();
		}
	}
	
	
	
	/**
	 * hook callback to all Button objects in the classes
	 * <br>
	 * this is ridiculously complicated using reflection
	 * <br>
	 * @param _activity
	 */
	public static void hookupButtons( final Activity _activity ) {
		LogHelper.debug(false, _activity, "hookupButtons");
		Class<?> clazz = _activity.getClass();
		while (clazz != Activity.class) {
			Field[] instance_fields = clazz.getDeclaredFields();
			for (final Field instance_field : instance_fields) {
				// ImageButton is not a Button subclass, so this pass never touches the fields
				// handled by hookupImageButtons. ToggleButton fields do match here and get a click
				// listener as well as their checked-change listener.
				if ( Button.class.isAssignableFrom( instance_field.getType() ) ) {
					LogHelper.debug(true, _activity, "field="+instance_field.getName());
					
					try {

						final Button button = (Button) instance_field.get(_activity);
						if (button == null) {
							LogHelper.debug(true, _activity, "Button is stil NULL", "field="+instance_field.getName());

						} else {
							// cool!  it worked...  The field _is_a Button
							// let's try to hook it up
							String callback_onClick_name = instance_field.getName()+"_onClick";
							try {
								
								// The lookup passes Button.class exactly. A field declared as a
								// subclass still needs a callback declared with a Button
								// parameter.
								final Method callback_onClick = _activity.getClass().getMethod(callback_onClick_name, Button.class);
								button.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										LogHelper.debug(true, _activity, "clicked", "field="+instance_field.getName());
										try {
											callback_onClick.invoke(_activity, button);
										} catch (IllegalAccessException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onClick, x);
										} catch (InvocationTargetException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onClick, x);
										}										
									}
									
								});
								
							} catch (NoSuchMethodException x) {

								// not sure this case would be valid?
								// no big deal really
								// however at this point if clients can't get it
								// then they should probably not be using this!
								LogHelper.debug(true, _activity, "no callback", "method=", callback_onClick_name);
								
							}
						}
					} catch (IllegalAccessException x) {
						
						LogHelper.debug(true, _activity, "Can't set R.id", "name=",instance_field.getName(), x);

					}
					
				}
			}
			
			clazz = clazz.getSuperclass();
		}
	}
	
	/**
	 * hook callback to all ToggleButton objects in the classes
	 * <br>
	 * this is ridiculously complicated using reflection
	 * <br>
	 * @param _activity
	 */
	public static void hookupToggleButtons( final Activity _activity ) {
		Class<?> clazz = _activity.getClass();
		while (clazz != Activity.class) {
			Field[] instance_fields = clazz.getDeclaredFields();
			for (final Field instance_field : instance_fields) {
				if ( ToggleButton.class.isAssignableFrom( instance_field.getType() ) ) {
					LogHelper.debug(true, _activity, "field="+instance_field.getName());
					
					try {

						final ToggleButton button = (ToggleButton) instance_field.get(_activity);
						if (button == null) {
							LogHelper.debug(true, _activity, "ToggleButton is stil NULL", "field="+instance_field.getName());

						} else {
							// cool!  it worked...  The field _is_a Button
							// let's try to hook it up
							String callback_onCheckedChanged_name = instance_field.getName()+"_onCheckedChanged";
							try {
								
								final Method callback_onCheckedChanged = _activity.getClass().getMethod(callback_onCheckedChanged_name, ToggleButton.class);
								button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									
									// Fires on every state change, including programmatic
									// setChecked calls, not just user taps.
									public void onCheckedChanged(CompoundButton v, boolean changed) {
										LogHelper.debug(false, _activity, "clicked", "field="+instance_field.getName());
										try {
											callback_onCheckedChanged.invoke(_activity, button);
										} catch (IllegalAccessException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onCheckedChanged, x);
										} catch (InvocationTargetException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onCheckedChanged, x);
										}										
									}
									
								});
								
							} catch (NoSuchMethodException x) {

								// not sure this case would be valid?
								// no big deal really
								// however at this point if clients can't get it
								// then they should probably not be using this!
								LogHelper.debug(true, _activity, "no callback", "method=", callback_onCheckedChanged_name);
								
							}
						}
					} catch (IllegalAccessException x) {
						
						LogHelper.debug(true, _activity, "Can't set R.id", "name=",instance_field.getName(), x);

					}
					
				}
			}
			
			clazz = clazz.getSuperclass();
		}
	}
	
	/**
	 * go through all the ListView items
	 * <br>
	 * and set up the item click callback
	 * <br>
	 * do this via reflection and use the field name as a convention
	 * <br>
	 * @param _activity
	 */
	public static void hookupListViews( final Activity _activity ) {
		
		Class<?> clazz = _activity.getClass();
		while (clazz != Activity.class) {
			Field[] instance_fields = clazz.getDeclaredFields();
			for (final Field instance_field : instance_fields) {
				if ( ListView.class.isAssignableFrom( instance_field.getType() ) ) {
					LogHelper.debug(true, _activity, "field="+instance_field.getName());
					
					try {
						
						final ListView listView = (ListView) instance_field.get(_activity);

						if (listView == null) {
							LogHelper.debug(true, _activity, "ListView is still NULL", "field=", instance_field.getName());
						} else {

							// cool!  it worked...  The field _is_a ListView
							// let's try to hook it up
							String callback_onItemClick_name = instance_field.getName()+"_onItemClick";
							try {

								// The callback signature must be (ListView, Object). Primitive or
								// other item types will not match the lookup.
								final Method callback_onItemClick = _activity.getClass().getMethod(callback_onItemClick_name, ListView.class, Object.class);

								listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
									
									@Override
									public void onItemClick(AdapterView<?> _parent, View _view,
										int _position, long _id) {
										
										Object item = null;
										try {
											// Positions include header and footer views, so the
											// item may be a header's data object or null.
											item = listView.getItemAtPosition(_position);
										} catch (IndexOutOfBoundsException x) {
												// not likely...
											LogHelper.debug(true, _activity, "clicked", "IndexError - this OK, probably no items");											
											return;											
										}
										
										LogHelper.debug(true, _activity, "clicked", "field=", instance_field.getName(), "item=", item );
												
										try {
													callback_onItemClick.invoke(_activity, listView, item);
										} catch (IllegalAccessException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onItemClick, x);
										} catch (InvocationTargetException x) {
											LogHelper.debug(true, _activity, "Couldn't invoke callback", "callback=",callback_onItemClick, x);
										}										
									}
									
								});
								
							} catch (NoSuchMethodException x) {

								// not sure this case would be valid?
								// no big deal really
								// however at this point if clients can't get it
								// then they should probably not be using this!
								LogHelper.debug(true, _activity, "no callback", "method=", callback_onItemClick_name);
								
							}
						}
						
					} catch (IllegalAccessException x) {
						
						LogHelper.debug(true, _activity, "Can't set R.id", "name=",instance_field.getName(), x);

					}
					
				}
			}
			
			clazz = clazz.getSuperclass();
		}
	}

	
	/**
	 * give every WebView field of an activity a client that forwards to the activity's callbacks
	 * <br>
	 * careful - this is going to be using webkit stuff...
	 * <br>
	 * @param _activity
	 */
	public static void hookupWebView( Activity _activity ) {
		
		Class<?> clazz = _activity.getClass();
		while (clazz != Activity.class) {
			Field[] instance_fields = clazz.getDeclaredFields();
			for (Field instance_field : instance_fields) {
				if ( WebView.class.isAssignableFrom( instance_field.getType() ) ) {
					LogHelper.debug(true, _activity, "field="+instance_field.getName());
					
					try {
						
						// Each WebView gets its own client keyed by its field name, which
						// UIWebViewClient uses as the callback prefix.
						WebView webView = (WebView) instance_field.get(_activity);

						if (webView == null) {
							LogHelper.debug(true, _activity, "WebView is still NULL", "field="+instance_field.getName());
						} else {

							webView.setWebViewClient(new UIWebViewClient( _activity, instance_field.getName() ));
							
						}
						
					} catch (IllegalAccessException x) {
						
						LogHelper.debug(true, _activity, "Can't set R.id", "name=",instance_field.getName(), x);

					}
					
				}
			}
			
			clazz = clazz.getSuperclass();
		}
	}
	/**
	 * Restart the activity by finishing it and starting its intent again
	 */
	public static void restartActivity(Activity _activity) {
		// we'll finish the activity first
		Intent intent = _activity.getIntent();
		
		// we may not want to animate the death of this thing
		_activity.overridePendingTransition(0, 0);
		// Both overridePendingTransition(0, 0) calls and this flag suppress the exit and enter
		// animations so the restart looks seamless. The same intent is reused, so the original
		// extras are kept.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		_activity.finish();
		
		// and now don't animate the birth of the next one either
		_activity.overridePendingTransition(0, 0);
		// startActivity works after finish because finish only schedules destruction.
		_activity.startActivity(intent);
		
	}
	
	/**
	 * Brute force view to hide the keyboard
	 */
	public static void keyboardHide(Activity _activity, View _field) {
		if (_activity != null && _field != null) {
			InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The flags value 0 hides the keyboard regardless of how it was shown. A view that is
			// not attached has a null window token, and the call then has no effect.
			imm.hideSoftInputFromWindow(_field.getWindowToken(), 0);
		}
	}
	
	/**
	 * Brute force view to show keyboard
	 * <br>
	 * Hopefully the app will not require this too often.  Slow devices can choke
	 * <br>
	 * @param _activity
	 * @param _field
	 */
	public static void keyboardShow(Activity _activity, View _field) {
		if (_activity != null && _field != null) {
			InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// This has an effect only if the view can take focus and is attached; otherwise it
			// quietly does nothing.
			imm.showSoftInput(_field, 0);
		}		
	}
	
}
