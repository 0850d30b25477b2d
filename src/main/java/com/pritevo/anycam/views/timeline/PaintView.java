/*
 * Draws a horizontal recording timeline around a current moment held in buleData: hour ticks
 * perHourDis pixels apart, green bars for the recorded intervals in the parallel startTime/endTime
 * lists, and a red centre line. After start(), the handler's ADD message advances the moment one
 * second per second, and dragging shifts it ten seconds per pixel. On release the view passes the
 * TIME chosen by tl, and a percentage through the matching interval, to the IPaintView listener. A
 * thread built by jump_check re-checks the moment every two seconds and can issue jumps too. Most
 * state, including buleData, the calendar, the formatter and the scratch lists, is static and
 * shared by every instance.
 */
package com.pritevo.anycam.views.timeline;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pritevo.anycam.R;
import com.pritevo.anycam.views.timeline.bean.Data;
import com.pritevo.anycam.views.timeline.handle.IPaintView;
import com.pritevo.anycam.views.timeline.utilsforTL.String2Data;
import com.pritevo.anycam.views.timeline.utilsforTL.TIME;
import com.pritevo.anycam.views.timeline.utilsforTL.TL;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PaintView extends View
{
	private static final String TAG = PaintView.class.getSimpleName();
	private IPaintView listener = null;

	public PaintView(Context context)
	{
		this(context, null);
	}

	/**
	 * The attrs constructor sets the screen size, both rects and the green paint; the other
	 * constructors delegate to it.
	 */
	public PaintView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.initScreenSize(context);

		// initScreenSize must already have set screenWidth, because both rects span the full
		// width.
		outRect = new RectF(0, outRectTop, screenWidth, outRectBottom);
		inRectF = new RectF(0, inRectTop, screenWidth, inRectBottom);

		the_paint_green.setColor(this.getResources().getColor(
				R.color.GREEN));

	}

	public void setPaintViewListener(IPaintView listener)
	{
		this.listener = listener;
	}

	RectF outRect;
	RectF inRectF;
	static int screenWidth;
	int screenHeight;
	/**
	 * Geometry in pixels: the outer box spans y 85 to 185 and the inner box is inset 15 on each
	 * side (100 to 170). The red line runs from 82 to 188, ticks start at 185, short ticks end at
	 * 200, and long ticks and hour labels end at 215.
	 */
	static float outRectTop = 85;
	float indicateLineStartY = outRectTop - 3;
	static float outRectBottom = outRectTop + 100;
	float indicateLineStopY = outRectBottom + 3;
	static float inRectTop = outRectTop + 15;
	static float inRectBottom = outRectBottom - 15;
	/**
	 * At 200 pixels per hour, one pixel is 18 seconds of timeline.
	 */
	int perHourDis = 200;

	float lineStart = outRectBottom;
	float shortLineStop = outRectBottom + 15;
	float longLineStop = outRectBottom + 30;
	float textTimeY = longLineStop;
	/**
	 * Static volatile, so the value is shared by all instances and a new reference is seen by the
	 * self-check thread; the tick handler and dragging change this object in place.
	 */
	static volatile Data buleData = new Data();
	static int temp;

	float x_temp01 = 0, y_temp01 = 0;
	float x_temp02 = 0, y_temp02 = 0;
	/**
	 * Reused by getLeftandRightBorderTime on every call; left and right point at these two objects
	 * once getArea has run.
	 */
	Data leftData = new Data();
	Data rightData = new Data();
	Data left;
	Data right;
	float halfScreemSecord;
	static Calendar calendar = Calendar.getInstance();

	private static Paint the_paint = new Paint();
	private static Paint the_paint_green = new Paint();
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss",
			Locale.getDefault());
	static String standard_str;
	/**
	 * Static scratch lists, cleared and refilled on each call, so a list returned earlier changes
	 * on the next call.
	 */
	static List<Data> left_right_list = new ArrayList<Data>();
	static List<Data> getarea_list = new ArrayList<Data>();
	static List<Data> area_list = new ArrayList<Data>();
	static List<Data> get_leftrightList = new ArrayList<Data>();

	static TimerTask task;
	static Timer timer;

	public static Thread selfCheckThread = null;

	public PaintView(Context context, AttributeSet attrs, int defStyle)
	{
		this(context, attrs);
	}

	final int ADD = 23;// 1秒加1
	public boolean startflag = false;
	public boolean selfCheckPending = true;
	/**
	 * Indexed in parallel with endTime and fileName; drawTimeArea reads endTime.get(i) for every
	 * index of startTime, so endTime needs at least as many entries.
	 */
	ArrayList<Data> startTime = new ArrayList<Data>();
	ArrayList<Data> endTime = new ArrayList<Data>();
	ArrayList<String> fileName = new ArrayList<String>();
	String gid = new String();
	TL tl = new TL();
	public volatile boolean selfCHehecked = false;

	/**
	 * Each call builds and starts a new thread; its loop sets selfCHehecked true on entry and
	 * keeps running until stopcheck or stop clears it.
	 */
	public void jump_check()
	{

		selfCheckThread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				selfCHehecked = true;
				is_B_A = false;
				while (selfCHehecked)
				{
					Log.v("test", "i am in the self check");
					if (startTime != null && startTime.size() > 0)
					{
						// An offset of 0 copies buleData's fields into a fresh Data, so tl works
						// on a value the UI thread cannot change mid-check.
						Data snapshot = new Data();
						calcuteCurrentTime(0, buleData, snapshot);
						is_B_A = tl.be_af(startTime, endTime, snapshot);
						if (is_B_A)
						{
							// 谁后面
							TIME myTime = tl.get_first_last(snapshot,
									startTime, endTime, gid, fileName);
							jump(myTime, 0, null);
						}

						// With more than one interval this also runs after a be_af jump, so one
						// pass may call jump twice.
						if (startTime.size() > 1)
						{
							// 有空隙
							TIME myTime = tl.get_time_through_blank(startTime,
									endTime, snapshot, gid, fileName);
							jump(myTime, 0, null);
						}

						try
						{
							Thread.sleep(2000);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}

					} else
					{
						Log.v(TAG, "i am in the self check  error ");
					}
				}
			}

		});

		selfCheckThread.start();
	}

	/**
	 * A null time is ignored; for a non-null time the listener must already be set, since it is
	 * called without a null check.
	 */
	public void jump(TIME time, int percent, Data on_time_bluedata)
	{
		if (time != null)
		{
			listener.jumped(time, percent, on_time_bluedata);
		}
	}

	public void jumpIt()
	{
		TIME myTime = tl.get_time_through_blank(startTime, endTime, buleData,
				gid, fileName);
		jump(myTime, 0, null);
	}

	boolean ifDrawAll = false;

	public void stopcheck()
	{
		selfCHehecked = false;
	}

	public void startcheck()
	{
		selfCHehecked = true;
	}

	public void stop()
	{
		startflag = false;
		stopcheck();
	}

	/**
	 * Thread.start throws on a thread that has already started, so the NEW-state test guards it;
	 * selfCheckPending limits this to one start.
	 */
	public void check()
	{
		if (selfCheckPending && selfCheckThread != null && selfCheckThread.getState() == Thread.State.NEW)
		{
			selfCheckThread.start();
			selfCheckPending = false;
		}
	}

	/**
	 * Removing pending ADD messages first keeps repeated start calls from running several
	 * one-second loops at once.
	 */
	public void start()
	{
		startflag = true;
		handler.removeMessages(ADD);
		handler.sendEmptyMessage(ADD);
		Log.e(TAG, "start "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	/**
	 * Reuses the current lists and gid, so only the moment changes.
	 */
	public void setBlueData(Data buledata)
	{
		buleData = buledata;
		setParams(startTime, endTime, fileName, buleData, gid);
	}

	public Data getBlueData()
	{
		return buleData;
	}

	/**
	 * 别忘了添加BlueData
	 * 
	 * @param starttime
	 * @param endtime
	 * @param filename
	 * @param gid
	 */
	public void setParams(ArrayList<Data> starttime, ArrayList<Data> endtime,
			ArrayList<String> filename, String gid)
	{
		startTime = starttime;
		endTime = endtime;
		fileName = filename;
		this.gid = gid;
	}

	/**
	 * The lists are stored by reference, so later changes the caller makes to them show up in
	 * drawing and in the self-check.
	 */
	public void setParams(ArrayList<Data> starttime, ArrayList<Data> endtime,
			ArrayList<String> filename, Data buledata, String gid)
	{
		startTime = starttime;
		endTime = endtime;
		fileName = filename;
		buleData = buledata;
		this.gid = gid;
		Log.e(TAG, "setParams "
				+ Thread.currentThread().getStackTrace()[2].getLineNumber());
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view. Each ADD
	 * adds one second to buleData in place, redraws, and reschedules itself after 1000 ms; once
	 * stop clears startflag, the next tick doesn't reschedule and the loop ends.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case ADD:
					Log.v("test", "i am in the add");
					if (startflag)
					{
						calcuteCurrentTime(1, buleData, buleData);
						invalidate();
						this.sendEmptyMessageDelayed(ADD, 1000);
					}
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Half the screen width in seconds: with screenWidth 1080, 540 / 200 × 3600 = 9720 s, so the
	 * window runs 2 h 42 min either side of the centre.
	 */
	private List<Data> getLeftandRightBorderTime()
	{
		left_right_list.clear();
		halfScreemSecord = screenWidth / 2.0f / perHourDis * 3600;
		calcuteCurrentTime(-(int) halfScreemSecord, buleData, leftData);
		calcuteCurrentTime((int) halfScreemSecord, buleData, rightData);
		left_right_list.add(leftData);
		left_right_list.add(rightData);

		return left_right_list;
	}

	/**
	 * The time text is drawn only while a finger is down, and the red line is drawn last so it
	 * sits above the ticks and green bars.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (!flag_drawtime)
		{
			drawRect(canvas);
			drawTimeLine(canvas);
			drawTimeArea(canvas);
			indicateLine(canvas);
		} else
		{
			drawRect(canvas);
			drawTimeText(canvas);

			drawTimeLine(canvas);
			drawTimeArea(canvas);
			indicateLine(canvas);
		}
	}

	static Date date = null;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				x_temp01 = x;
				y_temp01 = y;
				flag_drawtime = true;
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				x_temp02 = x;
				y_temp02 = y;
				// A move is skipped while the last x is exactly 0.
				if (x_temp01 != 0)
				{
					// temp is the absolute pixel distance since the previous event. A 12-pixel
					// drag left moves the moment forward 120 s, and a drag right moves it back.
					temp = (int) (x_temp01 - x_temp02 > 0 ? x_temp01
							- x_temp02 : x_temp02 - x_temp01);
					if (x_temp01 > x_temp02)
					{
						calcuteCurrentTime(temp * 10, buleData, buleData);
						invalidate();

					} else if (x_temp01 < x_temp02)
					{

						calcuteCurrentTime(-temp * 10, buleData, buleData);
						invalidate();
					}
					// Updating the reference point means each move counts only the distance added
					// since the last event.
					x_temp01 = x_temp02;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			{
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				// This holds the same object as buleData, so later ticks also change what was
				// handed to the listener.
				the_on_time_buledata = buleData;
				if (startTime != null && startTime.size() > 0)
				{
					TIME time = tl.if_on_time(buleData, startTime, endTime,
							gid, fileName);
					if (time == null)
					{
						Log.v("test", "-----percent   0----->");
						jump(tl.getTIME(startTime, endTime, buleData, gid,
								fileName), 0, null);
					} else
					{
						Log.v("test", "-----percent  not 0----->");
						String start = time.getStartTime();
						// The ratio start.getMuch(current) / start.getMuch(end), scaled by 100 and
						// truncated; if these give 150 and 600, percent is 25.
						int percent = (int) (100.0f
								* String2Data.string2data(start).getMuch(
										the_on_time_buledata)
								/ String2Data.string2data(start).getMuch(
										String2Data.string2data(time.getEndTime())));
						jump(tl.getTIME(startTime, endTime, buleData, gid,
								fileName), percent, the_on_time_buledata);
					}
				}
				flag_drawtime = false;
				break;
			}
			default:
				break;
		}
		return true;
	}

	static String currentTime;

	/**
	 * Formats standarData, parses it with the yyyyMMddHHmmss pattern, adds addSecord seconds in a
	 * lenient calendar and writes the result into changedData. Input and output may be the same
	 * object, because every read happens before the writes. Rollover carries across fields, so
	 * 23:59:50 + 20 gives 00:00:10 on the next day. If parsing fails, the exception is printed and
	 * changedData is left unchanged. Static synchronized, so calls from the UI and self-check
	 * threads don't interleave on the shared calendar and formatter.
	 */
	private static synchronized void calcuteCurrentTime(int addSecord, Data standarData,
			Data changedData)
	{
		if (standarData != null)
		{
			standard_str = standarData.toString();
			if (standard_str != null)
			{
				try
				{
					date = sdf.parse(standard_str);
					calendar.setLenient(true);
					calendar.setTime(date);
					calendar.add(Calendar.SECOND, addSecord);
					changedData.setYear(calendar.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based, so January 0 becomes 1.
					changedData.setMonth(calendar.get(Calendar.MONTH) + 1);
					changedData.setDay(calendar.get(Calendar.DAY_OF_MONTH));
					changedData.setHour(calendar.get(Calendar.HOUR_OF_DAY));
					changedData.setMinute(calendar.get(Calendar.MINUTE));
					changedData.setSecord(calendar.get(Calendar.SECOND));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
			} else
			{
				Log.e("paintView", "standard_str == null");
			}
		} else
		{
			Log.e("paintView", "standarData == null");
		}

	}

	private void drawTimeArea(Canvas canvas)
	{
		leftAreaSecord = 0;
		rightAreaSecord = 0;
		if (startTime != null && startTime.size() > 0)
		{
			for (int i = 0; i < startTime.size(); i++)
			{
				// getArea also refreshes left and right, so it must run before left is read below.
				getarea_list = getArea(startTime.get(i), endTime.get(i));
				if (getarea_list != null)
				{
					Data timeData = getarea_list.get(0);
					int leftTimeSeconds = left.getHour() * 3600
							+ left.getMinute() * 60 + left.getSecord();
					// Offsets are seconds from the window's left edge, with a full day added when
					// the day differs. With left at 08:00:00, a clipped start of 09:30:00 is 5400
					// s.
					if (timeData.getDay() == left.getDay())
					{
						// 说明在同一天
						leftAreaSecord = timeData.getHour() * 3600
								+ timeData.getMinute() * 60 + timeData.getSecord()
								- leftTimeSeconds;
					} else
					{
						leftAreaSecord = (timeData.getHour() + 24) * 3600
								+ timeData.getMinute() * 60 + timeData.getSecord()
								- leftTimeSeconds;
					}

					timeData = getarea_list.get(1);
					if (timeData.getDay() == left.getDay())
					{
						// 说明在同一天
						rightAreaSecord = timeData.getHour() * 3600
								+ timeData.getMinute() * 60 + timeData.getSecord()
								- leftTimeSeconds;
					} else
					{
						rightAreaSecord = (timeData.getHour() + 24) * 3600
								+ timeData.getMinute() * 60 + timeData.getSecord()
								- leftTimeSeconds;
					}

					// Seconds to pixels: 5400 / 3600 × 200 = 300 px from the left edge.
					leftline = leftAreaSecord / 3600 * perHourDis;
					rightline = rightAreaSecord / 3600 * perHourDis;

					canvas.drawRect(leftline, inRectTop, rightline,
							inRectBottom, the_paint_green);
				}
			}

		}

	}

	static boolean is_B_A;

	/**
	 * Clips one interval, checked only when endTime1.BigerThan1(startTime1), to the visible
	 * window. An end inside the window gives [later of start and left, end]. An end past the right
	 * edge gives [left, right] if the start is before the left edge, or [start, right] if the
	 * start is inside. Every other combination, including boundary ties under BigerThan1, returns
	 * null. The list returned is the shared area_list.
	 */
	private List<Data> getArea(Data startTime1, Data endTime1)
	{
		area_list.clear();
		get_leftrightList.clear();
		// buleData 为中间线

		get_leftrightList = getLeftandRightBorderTime();
		left = get_leftrightList.get(0);
		right = get_leftrightList.get(1);
		if (endTime1.BigerThan1(startTime1))
		{
			if (left.BigerThan1(endTime1))
			{
				return null;
			} else
			{
				if (endTime1.BigerThan1(left))
				{
					if (right.BigerThan1(endTime1))
					{
						// 存在 蓝色刻度在内
						if (startTime1.BigerThan1(left))
						{
							area_list.add(startTime1);
							area_list.add(endTime1);
							return area_list;
						} else
						{
							area_list.add(left);
							area_list.add(endTime1);
							return area_list;
						}
					}
				}
				if (endTime1.BigerThan1(right))
				{
					if (left.BigerThan1(startTime1))
					{
						area_list.add(left);
						area_list.add(right);
						return area_list;
					} else
					{
						if (startTime1.BigerThan1(left))
						{
							if (right.BigerThan1(startTime1))
							{
								area_list.add(startTime1);
								area_list.add(right);
								return area_list;
							} else
							{
								return null;
							}

						} else
						{
							return null;
						}

					}
				} else
				{

					if (startTime1.BigerThan1(right))
					{
						return null;
					}

				}

			}

		}

		return null;

	}

	private void drawRect(Canvas canvas)
	{
		// The shared paint's style is set to STROKE here, so later draws with it, including the
		// time text, use STROKE too.
		the_paint.setColor(Color.GRAY);
		the_paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(outRect, the_paint);
		the_paint.setColor(this.getResources().getColor(
				R.color.timebackground));
		canvas.drawRect(inRectF, the_paint);
	}

	private void indicateLine(Canvas canvas)
	{
		the_paint.setColor(Color.RED);
		canvas.drawLine(screenWidth / 2, indicateLineStartY, screenWidth / 2,
				indicateLineStopY, the_paint);
	}

	static float first_all_left;
	static float first_left_add;
	static int time_leftfirst;
	static int time_leftbeside_first;

	static float first_all_right;
	static float first_right_add;
	static int time_rightfirst;
	static int time_rightbeside_first;

	public void drawTimeLine(Canvas canvas)
	{
		the_paint.setColor(Color.GRAY);

		// Pixels from the previous full hour to the centre, from minutes only, so seconds don't
		// move the ticks. At 10:15 this is 50, which puts the 10:00 tick at centre − 50 and the
		// 11:00 tick at centre + 150.
		first_left_add = buleData.getMinute() / 60.0f * perHourDis;
		first_right_add = perHourDis - first_left_add;

		first_all_left = screenWidth / 2 - first_left_add;
		first_all_right = screenWidth / 2 + first_right_add;

		canvas.drawLine(first_all_right, lineStart, first_all_right,
				longLineStop, the_paint);
		canvas.drawLine(first_all_right - perHourDis / 2, lineStart,
				first_all_right - perHourDis / 2, shortLineStop, the_paint);

		time_rightfirst = buleData.getHour() + 1;
		if (time_rightfirst >= 24)
		{
			time_rightfirst = time_rightfirst - 24;
		}
		canvas.drawText(getTimeText(time_rightfirst), first_all_right + 5,
				textTimeY, the_paint);

		canvas.drawLine(first_all_left, lineStart, first_all_left, longLineStop,
				the_paint);
		canvas.drawLine(first_all_left + perHourDis / 2, lineStart,
				first_all_left + perHourDis / 2, shortLineStop, the_paint);
		time_leftfirst = buleData.getHour();
		if (time_leftfirst == 24)
		{
			time_leftfirst = time_leftfirst - 24;
		}
		canvas.drawText(getTimeText(time_leftfirst), first_all_left + 5,
				textTimeY, the_paint);

		// the first hour mark to the right already shows hour + 1
		int i = 1;
		// Labels are hour + i with i starting at 2, wrapped past 23; each pass draws half-hour
		// ticks on both sides of its hour mark.
		while (first_all_right + perHourDis <= screenWidth)
		{
			i++;
			first_all_right = first_all_right + perHourDis;
			canvas.drawLine(first_all_right, lineStart, first_all_right,
					longLineStop, the_paint);
			canvas.drawLine(first_all_right + perHourDis / 2, lineStart,
					first_all_right + perHourDis / 2, shortLineStop, the_paint);
			canvas.drawLine(first_all_right - perHourDis / 2, lineStart,
					first_all_right - perHourDis / 2, shortLineStop, the_paint);
			time_rightbeside_first = buleData.getHour() + i;
			if (time_rightbeside_first >= 24)
			{
				time_rightbeside_first = time_rightbeside_first - 24;
			}
			canvas.drawText(getTimeText(time_rightbeside_first),
					first_all_right + 5, textTimeY, the_paint);

		}

		// j counts down from −1, and labels below 0 wrap by adding 24.
		int j = 0;
		while (first_all_left - perHourDis >= 0)
		{
			j--;
			first_all_left = first_all_left - perHourDis;
			canvas.drawLine(first_all_left, lineStart, first_all_left,
					longLineStop, the_paint);
			canvas.drawLine(first_all_left + perHourDis / 2, lineStart,
					first_all_left + perHourDis / 2, shortLineStop, the_paint);
			canvas.drawLine(first_all_left - perHourDis / 2, lineStart,
					first_all_left - perHourDis / 2, shortLineStop, the_paint);
			time_leftbeside_first = buleData.getHour() + j;
			if (time_leftbeside_first < 0)
			{
				time_leftbeside_first = time_leftbeside_first + 24;
			}
			canvas.drawText(getTimeText(time_leftbeside_first),
					first_all_left + 5, textTimeY, the_paint);
		}
	}

	static float leftAreaSecord = 0;
	static float rightAreaSecord = 0;
	static float leftline;
	static float rightline;

	private boolean is24Format = false;

	/**
	 * In 12-hour mode, hours above 12 get the PM label and h − 12, and all others get the AM
	 * label: 15 gives PM + "3:00", while 12 and 0 give AM + "12:00" and AM + "0:00".
	 */
	private String getTimeText(int time24Format)
	{
		String timeText = String.valueOf(time24Format);

		if (!is24Format)
		{
			if (time24Format > 12)
			{
				timeText = is24Format ? timeText : STR_PM_LABEL
						+ (time24Format - 12) + ":00";
			} else
			{
				timeText = is24Format ? timeText : STR_AM_LABEL + time24Format
						+ ":00";
			}
		}

		return timeText;
	}

	/**
	 * Fields are joined without zero padding, so 9:05:07 shows as 9:5:7; the AM/PM split is the
	 * same as in getTimeText.
	 */
	private String getCurrentTime()
	{
		currentTime = buleData.getHour() + ":" + buleData.getMinute() + ":"
				+ buleData.getSecord();
		String s = currentTime;

		if (!is24Format)
		{
			int time24Format = buleData.getHour();
			if (time24Format > 12)
			{
				s = STR_PM_LABEL + (time24Format - 12) + ":"
						+ buleData.getMinute() + ":" + buleData.getSecord();
			} else
			{
				s = STR_AM_LABEL + time24Format + ":"
						+ buleData.getMinute() + ":" + buleData.getSecord();
			}
		}
		return s;
	}

	/**
	 * Instance initializers run right after the View super constructor returns, so getResources()
	 * already has the context here.
	 */
	private final String STR_AM_LABEL = this.getResources().getString(R.string.label_am);
	private final String STR_PM_LABEL = this.getResources().getString(R.string.label_pm);

	private void drawTimeText(Canvas canvas)
	{
		// The text size set on the shared paint stays in effect for the hour labels that
		// drawTimeLine draws next. y = 77 places the text just above the outer box top at 85.
		the_paint.setTextSize(23);
		the_paint.setColor(Color.BLACK);
		canvas.drawText(getCurrentTime(), screenWidth / 2 - 30, 77, the_paint);
	}

	private void initScreenSize(Context context)
	{
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		// screenWidth is static, so the last view constructed sets the width used by every
		// instance.
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Set on touch down and cleared on up; onDraw shows the current-time text only while it is
	 * true.
	 */
	static boolean flag_drawtime = false;
	static Data the_on_time_buledata = null;

}
