/*
 * Renders one date as a two-line button label and marks the button selected when the date is the
 * chosen one. The format depends on the app locale, and the epoch date is shown as "All".
 */
package com.syvito.clients;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.syvito.android.DAB;
import com.syvito.android.R;
import com.syvito.helper.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HICellDateHolder 
{
	Button uiDateButton;

	public HICellDateHolder(){super();}

	public void configure(Context _context,View _view)
	{
		this.uiDateButton=(Button)_view.findViewById(R.id.uiDateButton);
	}
	
	/**
	 * A null date leaves the button's text and selected state as they were.
	 */
	public void update(Context _context,Date _date,boolean _isSelectedDate)
	{
		if(_date!=null)
		{
			Locale locale=DAB.localeLocale();
			// The epoch date works as the "All" entry and is checked before any locale formatting.
			if(DateHelper.isEpoch(_date)){this.uiDateButton.setText("All");}
			else if(locale==Locale.CHINA)
			{
				SimpleDateFormat formatter=new SimpleDateFormat("EEE\nMMM d日",locale);
				this.uiDateButton.setText(formatter.format(_date));
			}
			else if(locale==Locale.JAPAN)
			{
				SimpleDateFormat formatter=new SimpleDateFormat("EEE\nMMM d",locale);
				this.uiDateButton.setText(formatter.format(_date));
			}
			else if(locale==Locale.CANADA_FRENCH)
			{
				SimpleDateFormat formatter=new SimpleDateFormat("EEE\nMMM d",locale);
				this.uiDateButton.setText(formatter.format(_date));
			}
			else
			{
				// The default label is the three-letter weekday, a line break, then the day number
				// and the three-letter month, both localized through DateHelper.
				this.uiDateButton.setText(String.format("%s\n%d %s",DateHelper.formatWeekday3(_date,locale),DateHelper.getDayOfMonth(_date),DateHelper.formatMonth3(_date,locale)));
			}
			this.uiDateButton.setSelected(_isSelectedDate);
		}
	}
}
