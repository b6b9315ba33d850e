/*
 * Drives five wheel views (year, month, day, hour, minute) as one date-time picker and writes the
 * chosen value into CalendarRange. A shared scroll listener clamps the day to the month's length
 * when a drag ends, records the moved wheel's value and then calls notifyListener. A shared change
 * listener, active only during a drag, carries wrap-arounds into the next larger unit, such as
 * minute 59 to 0 advancing the hour. setUseSecondSlot selects whether the picker edits the start
 * or end time and loads that time onto the wheels; it should be called before the user scrolls,
 * because notifyListener writes all five selected fields together.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.view.View;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.ui.component.wheel.WheelAdapter;
import com.talbemex.hyuvms.ui.component.wheel.WheelChangedListener;
import com.talbemex.hyuvms.ui.component.wheel.WheelScrollListener;
import com.talbemex.hyuvms.ui.component.wheel.WheelView;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerControl
{
	private View rootView;
	
	/**
	 * True makes the picker read slot 0 of CalendarRange.getTimeArrays() and write through
	 * setStartTime; false uses slot 1 and setEndTime.
	 */
	private boolean useSecondSlot = false;
	
	private LinearLayout dateTimeLayout;
	private WheelView yearPicker;
	private WheelView monthPicker;
	private WheelView dayPicker;
	private WheelView hourPicker;
	private WheelView minutePicker;
	
	/**
	 * Year, hour and minute hold real values. The day holds the 1-based day. The month holds the
	 * wheel index, so 0 means January.
	 */
	private int selectedYear = 0;
	private int selectedMonth = 0;
	private int selectedDay = 0;
	private int selectedHour = 0;
	private int selectedMinute = 0;
	private boolean leapYear;
	/**
	 * Set when a drag starts and cleared after onScrollingFinished has notified; the change
	 * listener ignores every change while it is false.
	 */
	private boolean scrolling = false;
	
	private OnDateTimeChangedListener listener;
	/**
	 * Holds 100 consecutive years, from 49 before the current year to 50 after it; a year wheel
	 * index maps to a year through this list.
	 */
	private List<Integer> yearList;
	
	public DateTimePickerControl(View view)
	{
		rootView = view;
		bindViews();
		initWheels();
		bindListeners();
	}
	
	private void bindViews()
	{
		dateTimeLayout = rootView.findViewById(R.id.date_time_picker_layout);
		
		yearPicker = rootView.findViewById(R.id.year_picker_view);
		monthPicker = rootView.findViewById(R.id.month_picker_view);
		dayPicker = rootView.findViewById(R.id.day_picker_view);
		hourPicker = rootView.findViewById(R.id.hour_picker_view);
		minutePicker = rootView.findViewById(R.id.minute_picker_view);
	}
	
	/**
	 * Gregorian rule: years divisible by 4 are leap, except those divisible by 100 and not by 400.
	 */
	private boolean isLeapYear(int year)
	{
		if((year % 400 == 0) || (year % 4 == 0 && year % 100 != 0))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private int plusOne(int value)
	{
		return value + 1;
	}
	
	private void initWheels()
	{
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		
		leapYear = isLeapYear(nowYear);
		
		int startYear = nowYear - 49;
		int endYear = startYear + 99;
		
		yearList = new ArrayList<Integer>();
		for(int i = startYear ; i < endYear + 1 ; ++i)
		{
			yearList.add(i);
		}
		
		yearPicker.setAdapter(new WheelAdapter(yearList));
		
		// Month items 0..11 show 01..12 and day items 0..30 show 01..31. Hour and minute items
		// equal their values. In the branches below, day item 27 is day 28, 28 is 29, 29 is 30 and
		// 30 is 31. Month item 1 is February, and items 3, 5, 8 and 10 are the 30-day months.
		monthPicker.setAdapter(new WheelAdapter(1, 12, "%02d"));
		monthPicker.setCyclic(true);
		
		dayPicker.setAdapter(new WheelAdapter(1, 31, "%02d"));
		dayPicker.setCyclic(true);
		
		hourPicker.setAdapter(new WheelAdapter(0, 23, "%02d"));
		hourPicker.setCyclic(true);
		
		minutePicker.setAdapter(new WheelAdapter(0, 59, "%02d"));
		minutePicker.setCyclic(true);
	}
	
	private void bindListeners()
	{
		WheelScrollListener scrollListener = new WheelScrollListener()
		{
			@Override
			public void onScrollingStarted(WheelView wheel)
			{
				scrolling = true;
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// Leap state is recomputed from the year wheel on every drag end, so a month or
				// day change is checked against the year currently shown.
				leapYear = isLeapYear(yearList.get(yearPicker.getCurrentItem()));
				
				if(wheel.equals(yearPicker))
				{
					// Moving the year only matters for 29 February: in a non-leap year the day
					// wheel is pulled back to item 27 (day 28).
					if((1 == monthPicker.getCurrentItem()) && (28 == dayPicker.getCurrentItem()))
					{
						if(!leapYear)
						{
							dayPicker.setCurrentItem(27, true);
							selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
						}
					}
					
					selectedYear = yearList.get(yearPicker.getCurrentItem());
				}
				else if(wheel.equals(monthPicker))
				{
					switch(monthPicker.getCurrentItem())
					{
					// February: day 30 or 31 goes to day 29 in a leap year and to day 28
					// otherwise; day 29 stays only in a leap year.
					case 1:
						if(30 == dayPicker.getCurrentItem())
						{
							if(leapYear)
							{
								dayPicker.setCurrentItem(28, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 2);
							}
							else
							{
								dayPicker.setCurrentItem(27, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 3);
							}
						}
						else if(29 == dayPicker.getCurrentItem())
						{
							if(leapYear)
							{
								dayPicker.setCurrentItem(28, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
							}
							else
							{
								dayPicker.setCurrentItem(27, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 2);
							}
						}
						else if(28 == dayPicker.getCurrentItem())
						{
							if(leapYear)
							{
								selectedDay = plusOne(dayPicker.getCurrentItem());
							}
							else
							{
								dayPicker.setCurrentItem(27, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
							}
						}
						break;
					// A 30-day month with day 31 selected is pulled back to day 30.
					case 3:
					case 5:
					case 8:
					case 10:
						if(30 == dayPicker.getCurrentItem())
						{
							dayPicker.setCurrentItem(29, true);
							selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
						}
						break;
					default:
						break;
					}
					
					selectedMonth = monthPicker.getCurrentItem();
				}
				else if(wheel.equals(dayPicker))
				{
					// The same clamping as the month branch, applied when the day wheel itself was
					// dragged. For a day that needs no clamping, selectedDay is the item plus one,
					// so item 14 gives day 15.
					if(30 == dayPicker.getCurrentItem())
					{
						if(1 == monthPicker.getCurrentItem())
						{
							if(leapYear)
							{
								dayPicker.setCurrentItem(28, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 2);
							}
							else
							{
								dayPicker.setCurrentItem(27, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 3);
							}
						}
						else if(3 == monthPicker.getCurrentItem() || 5 == monthPicker.getCurrentItem() ||
								8 == monthPicker.getCurrentItem() || 10 == monthPicker.getCurrentItem())
						{
							dayPicker.setCurrentItem(29, true);
							selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
						}
						else
						{
							selectedDay = plusOne(dayPicker.getCurrentItem());
						}
					}
					else if(29 == dayPicker.getCurrentItem())
					{
						if(1 == monthPicker.getCurrentItem())
						{
							if(leapYear)
							{
								dayPicker.setCurrentItem(28, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
							}
							else
							{
								dayPicker.setCurrentItem(27, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 2);
							}
						}
						else
						{
							selectedDay = plusOne(dayPicker.getCurrentItem());
						}
					}
					else if(28 == dayPicker.getCurrentItem())
					{
						if(1 == monthPicker.getCurrentItem())
						{
							if(leapYear)
							{
								selectedDay = plusOne(dayPicker.getCurrentItem());
							}
							else
							{
								dayPicker.setCurrentItem(27, true);
								selectedDay = plusOne(dayPicker.getCurrentItem() - 1);
							}
						}
						else
						{
							selectedDay = plusOne(dayPicker.getCurrentItem());
						}
					}
					else
					{
						selectedDay = plusOne(dayPicker.getCurrentItem());
					}
				}
				else if(wheel.equals(hourPicker))
				{
					selectedHour = hourPicker.getCurrentItem();
				}
				else if(wheel.equals(minutePicker))
				{
					selectedMinute = minutePicker.getCurrentItem();
				}
				
				// notifyListener runs before scrolling is cleared, so any change events fired by
				// the clamping calls above are still handled as part of the drag.
				notifyListener();
				scrolling = false;
			}
		};
		
		yearPicker.addScrollingListener(scrollListener);
		monthPicker.addScrollingListener(scrollListener);
		dayPicker.addScrollingListener(scrollListener);
		hourPicker.addScrollingListener(scrollListener);
		minutePicker.addScrollingListener(scrollListener);
		
		WheelChangedListener onWheelChangedListener = new WheelChangedListener()
		{
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				if(scrolling)
				{
					Logger.d("DateTimePickerControl", "onWheelChangedListener...oldValue =" + oldValue + ";newValue=" + newValue);
					
					// The year branch below does nothing: year changes are only recorded when the
					// drag ends.
					leapYear = isLeapYear(yearList.get(yearPicker.getCurrentItem()));
					
					if(wheel.equals(yearPicker))
					{
						
					}
					else if(wheel.equals(monthPicker))
					{
						// Old and new values are converted to 1-based months. Going from 12 to 1
						// moves the year wheel one item forward, and going from 1 to 12 moves it
						// one item back.
						int plusOldValue = oldValue + 1;
						int plusNewValue = newValue + 1;
						
						if(12 == plusOldValue && 1 == plusNewValue)
						{
							yearPicker.setCurrentItem(yearPicker.getCurrentItem() + 1);
							selectedYear = yearList.get(yearPicker.getCurrentItem());
						}
						else if(1 == plusOldValue && 12 == plusNewValue)
						{
							yearPicker.setCurrentItem(yearPicker.getCurrentItem() - 1);
							selectedYear = yearList.get(yearPicker.getCurrentItem());
						}
					}
					else if(wheel.equals(dayPicker))
					{
						int plusOldValue = oldValue + 1;
						int plusNewValue = newValue + 1;
						
						// A wrap from a month-end day (28 to 31) to day 1 advances the month
						// wheel. A wrap from day 1 to a month-end day moves it back.
						if((28 == plusOldValue || 29 == plusOldValue || 30 == plusOldValue || 31 == plusOldValue) &&
								1 == plusNewValue)
						{
							monthPicker.setCurrentItem(monthPicker.getCurrentItem() + 1);
							selectedMonth = monthPicker.getCurrentItem();
						}
						else if(1 == plusOldValue &&
								(28 == plusNewValue || 29 == plusNewValue || 30 == plusNewValue || 31 == plusNewValue))
						{
							monthPicker.setCurrentItem(monthPicker.getCurrentItem() - 1);
							selectedMonth = monthPicker.getCurrentItem();
						}
					}
					else if(wheel.equals(hourPicker))
					{
						if(23 == oldValue && 0 == newValue)
						{
							// For hour 23 to 0 the day wheel steps forward past the days the month
							// lacks on the 31-item cycle. Examples: leap 28 Feb +1 lands on 29;
							// non-leap 28 Feb +4 skips 29, 30 and 31 to reach 1; 29 Feb +3 and day
							// 30 of a 30-day month +2 also land on 1. Any other day steps +1.
							if(2  == monthPicker.getCurrentItem() + 1 && 28 == dayPicker.getCurrentItem() + 1)
							{
								if(leapYear)
								{
									dayPicker.setCurrentItem(dayPicker.getCurrentItem() + 1);
									selectedDay = plusOne(dayPicker.getCurrentItem());
								}
								else
								{
									dayPicker.setCurrentItem(dayPicker.getCurrentItem() + 4);
									selectedDay = plusOne(dayPicker.getCurrentItem());
								}
							}
							else if(2  == monthPicker.getCurrentItem() + 1 && 29 == dayPicker.getCurrentItem() + 1)
							{
								dayPicker.setCurrentItem(dayPicker.getCurrentItem() + 3);
								selectedDay = plusOne(dayPicker.getCurrentItem());
							}
							else if((3 == monthPicker.getCurrentItem() || 5 == monthPicker.getCurrentItem() ||
									8 == monthPicker.getCurrentItem() || 10 == monthPicker.getCurrentItem()) &&
									29 == dayPicker.getCurrentItem())
							{
								dayPicker.setCurrentItem(dayPicker.getCurrentItem() + 2);
								selectedDay = plusOne(dayPicker.getCurrentItem());
							}
							else
							{
								dayPicker.setCurrentItem(dayPicker.getCurrentItem() + 1);
								selectedDay = plusOne(dayPicker.getCurrentItem());
							}
						}
						else if(0 == oldValue && 23 == newValue)
						{
							// For hour 0 to 23 on 1 March, the day wheel steps back past the
							// missing days. A leap year steps -3, skipping 31 and 30 to reach 29;
							// otherwise it steps -4 to reach 28. Other days step -1.
							if(3 == monthPicker.getCurrentItem() + 1 && 1 == dayPicker.getCurrentItem() + 1)
							{
								if(leapYear)
								{
									dayPicker.setCurrentItem(dayPicker.getCurrentItem() - 3);
									selectedDay = plusOne(dayPicker.getCurrentItem());
								}
								else
								{
									dayPicker.setCurrentItem(dayPicker.getCurrentItem() - 4);
									selectedDay = plusOne(dayPicker.getCurrentItem());
								}
							}
							else
							{
								dayPicker.setCurrentItem(dayPicker.getCurrentItem() - 1);
								selectedDay = plusOne(dayPicker.getCurrentItem());
							}
						}
					}
					else if(wheel.equals(minutePicker))
					{
						if(59 == oldValue && 0 == newValue)
						{
							hourPicker.setCurrentItem(hourPicker.getCurrentItem() + 1);
							selectedHour = hourPicker.getCurrentItem();
						}
						else if(0 == oldValue && 59 == newValue)
						{
							hourPicker.setCurrentItem(hourPicker.getCurrentItem() - 1);
							selectedHour = hourPicker.getCurrentItem();
						}
					}
					
				}
			}
		};
		
		yearPicker.addChangingListener(onWheelChangedListener);
		monthPicker.addChangingListener(onWheelChangedListener);
		dayPicker.addChangingListener(onWheelChangedListener);
		hourPicker.addChangingListener(onWheelChangedListener);
		minutePicker.addChangingListener(onWheelChangedListener);
	}
	
	private void notifyListener()
	{
		// The month is written as the wheel index, not the 1-based value that setUseSecondSlot
		// reads back from CalendarRange.
		int[] data = {selectedYear, (selectedMonth), selectedDay, selectedHour, selectedMinute};
		if(useSecondSlot)
		{
			CalendarRange.setStartTime(data);
		}
		else
		{
			CalendarRange.setEndTime(data);
		}
		
		if(null != listener)
		{
			listener.onChanged();
		}
	}
	
	public void setVisibility(int visibility)
	{
		dateTimeLayout.setVisibility(visibility);
	}
	
	public void setListener(OnDateTimeChangedListener listener)
	{
		this.listener = listener;
	}
	
	public void setUseSecondSlot(boolean useSecondSlot)
	{
		this.useSecondSlot = useSecondSlot;
		
		int[] data;
		if(this.useSecondSlot)
		{
			// Loads the stored time for the chosen slot. The stored month is 1-based and becomes a
			// wheel index by subtracting one, and the day does the same when the day wheel is set.
			data = CalendarRange.getTimeArrays()[0];
		}
		else
		{
			data = CalendarRange.getTimeArrays()[1];
		}
		
		selectedYear = data[0];
		selectedMonth = data[1] - 1;
		selectedDay = data[2];
		selectedHour = data[3];
		selectedMinute = data[4];
		
		// The bound 100 matches yearList's size. If the stored year is outside the list, the year
		// wheel keeps its current position while selectedYear still takes the stored value.
		for(int i = 0 ; i < 100 ; ++i)
		{
			if(yearList.get(i) == selectedYear)
			{
				yearPicker.setCurrentItem(i);
				break;
			}
		}
		
		monthPicker.setCurrentItem(selectedMonth);
		dayPicker.setCurrentItem(selectedDay - 1);
		hourPicker.setCurrentItem(selectedHour);
		minutePicker.setCurrentItem(selectedMinute);
	}

	public boolean isScrolling()
	{
		return scrolling;
	}

	public interface OnDateTimeChangedListener
	{
		void onChanged();
	}
}
