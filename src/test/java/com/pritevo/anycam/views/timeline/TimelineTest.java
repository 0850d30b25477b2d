/*
 * Pins down the parsing, ordering and time lookup behind the timeline. TestSplit turns search,
 * cloud and alarm file names into TVideoFile entries, and TVideoFile's sort order and time checks
 * are tested next. Data's comparisons are tested together with get_min_max and TL.getTIME.
 * Expected times are built with at(), so both sides use the JVM's default time zone.
 */
package com.pritevo.anycam.views.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pritevo.anycam.views.timeline.bean.Data;
import com.pritevo.anycam.views.timeline.utilsforTL.TL;
import com.pritevo.anycam.views.timeline.utilsforTL.TestSplit;
import com.pritevo.anycam.views.timeline.utilsforTL.get_min_max;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/** The rules of the timeline's file lists and times that the playback screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

	private static ArrayList<HashMap<String, Object>> names(String... names) {
		// Each entry is a map holding its fileName plus a fixed gid.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String n : names) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("fileName", n);
			m.put("gid", "tt01c60b7b");
			list.add(m);
		}
		return list;
	}

	private static long at(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		// clear() first zeroes the milliseconds and every other field, so the results compare
		// exactly; mo is 1-based and is shifted to Calendar's 0-based months.
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis();
	}

	private static TVideoFile only(ArrayList<TVideoFile> files, String name) {
		for (TVideoFile f : files) {
			if (f.fileName.equals(name)) {
				return f;
			}
		}
		// No match fails the test, and the message names the list's size.
		throw new AssertionError("no " + name + " in " + files.size() + " files");
	}

	@Test
	public void searchItemsOfTheCameraBecomeFilesOnce() {
		// as the SD-card search writes them: name, type, then start and end without zero padding
		ArrayList<TVideoFile> files = TestSplit.getTimeVideo_File(names("0_a.mp4,1,2026-12-7 9:5:3,2026-12-7 9:15:3",
				"0_a.mp4,1,2026-12-7 9:5:3,2026-12-7 9:15:3", "0_b.mp4,0,2026-12-7 23:59:50,2026-12-8 0:0:10",
				"0_c.mp4,0,yesterday,today"), "_");
		// The repeated 0_a entry counts once, and 0_c, which has yesterday and today in place of
		// times, is dropped, leaving 2.
		assertEquals(2, files.size());
		TVideoFile a = only(files, "0_a.mp4");
		assertEquals("1", a.recordType);
		assertEquals(at(2026, 12, 7, 9, 5, 3), a.getStartTimeInMills());
		assertEquals(at(2026, 12, 7, 9, 15, 3), a.getEndTimeTnMills());
		// 0_b runs across midnight, so its end falls on the 8th.
		assertEquals(at(2026, 12, 8, 0, 0, 10), only(files, "0_b.mp4").getEndTimeTnMills());
	}

	@Test
	public void cloudAndAlarmNamesGiveTheirTimes() {
		// cloud list: gid/start/end/type/...; every name counts, too short ones are dropped
		String cloud = "tt01c60b7b/20261217001500/20261217001530/ALARM/20261217001500.owsp";
		ArrayList<TVideoFile> files = TestSplit.getTimeVideo_CloudFile(names(cloud, cloud, "tt01c60b7b/20261217"), "-");
		// The repeated cloud name gives two files and the short name gives none, so the count is
		// 2.
		assertEquals(2, files.size());
		assertEquals("ALARM", files.get(0).recordType);
		assertEquals(at(2026, 12, 17, 0, 15, 0), files.get(0).getStartTimeInMills());
		assertEquals(at(2026, 12, 17, 0, 15, 30), files.get(0).getEndTimeTnMills());

		// alarm clips: an SD-card name ends its duration after its start, a cloud one 30 s after it, keeping its name
		String sd = "0_20261217235930_1_0_45.mp4", inCloud = "20261217|08:00:00--20261217|08:00:20_NORMAL_00858_1.owsp";
		files = TestSplit.getTimeVideo_FileBothLocalAndCloud(names(sd, inCloud, "0_20261217080000_1.mp4"), "_");
		// The third name, which is shorter than the SD-card form, yields no file, so the count is
		// 2.
		assertEquals(2, files.size());
		assertEquals("1", only(files, sd).recordType);
		// For 0_20261217235930_1_0_45, the start 23:59:30 plus 45 s ends at 00:00:15 the next day.
		assertEquals(at(2026, 12, 18, 0, 0, 15), only(files, sd).getEndTimeTnMills());
		// The cloud clip ends at 08:00:00 + 30 s = 08:00:30, not at the 08:00:20 its name carries.
		assertEquals(at(2026, 12, 17, 8, 0, 30), only(files, inCloud).getEndTimeTnMills());

		assertEquals("20150702203253", TestSplit.getEndTime("20150702203235", "18"));
		// Adding 20 s to 23:59:50 on the last day of the year rolls over the day, the month and
		// the year.
		assertEquals("20160101000010", TestSplit.getEndTime("20151231235950", "20"));
		assertEquals("a.b", TestSplit.getFileNameNoEx("a.b.c"));
		assertEquals("c", TestSplit.getExtensionName("a.b.c"));
		// A name without a dot comes back whole.
		assertEquals("name", TestSplit.getExtensionName("name"));
	}

	@Test
	public void filesSortByStartAndHoldTheirEnds() {
		TVideoFile early = new TVideoFile(), late = new TVideoFile();
		early.setStartTimeInMills(1000);
		early.setEndTimeTnMills(2000);
		late.setStartTimeInMills(5000);
		late.setEndTimeTnMills(6000);
		ArrayList<TVideoFile> files = new ArrayList<TVideoFile>(Arrays.asList(late, early));
		// Sorting orders the files by start time, so early comes first although late was added
		// first.
		Collections.sort(files);
		assertSame(early, files.get(0));

		Calendar c = Calendar.getInstance();
		for (long t : new long[] { 999, 1000, 2000, 2001 }) {
			c.setTimeInMillis(t);
			int holds = (early.isWithinTime(c) ? 1 : 0) + (early.isTimeBeforeVideoFile(c) ? 1 : 0)
					+ (early.isTimeAfterVideoFile(c) ? 1 : 0);
			// For 999, 1000, 2000 and 2001 exactly one of within, before and after holds, and
			// within includes both 1000 and 2000.
			assertEquals("at " + t, 1, holds);
			assertEquals("at " + t, t >= 1000 && t <= 2000, early.isWithinTime(c));
		}
	}

	@Test
	public void aMomentFindsItsSegmentOrTheNextOne() {
		Data t10 = new Data(2015, 7, 2, 10, 0, 0), t20 = new Data(2015, 7, 2, 20, 0, 0);
		Data t30 = new Data(2015, 7, 2, 20, 30, 0), t40 = new Data(2015, 7, 2, 20, 40, 0);
		assertEquals("20150702200000", t20.toString());
		assertTrue(t20.BigerThan1(t10));
		// BigerThan1 is strict: an equal moment is not bigger.
		assertFalse(t20.BigerThan1(new Data(2015, 7, 2, 20, 0, 0)));
		assertTrue(t20.equals(new Data(2015, 7, 2, 20, 0, 0)));
		// From 23:59:50 to 00:00:10 the next day is 20 seconds.
		assertEquals(20, new Data(2015, 7, 2, 23, 59, 50).getMuch(new Data(2015, 7, 3, 0, 0, 10)));

		ArrayList<Data> starts = new ArrayList<Data>(Arrays.asList(t30, t10)), ends = new ArrayList<Data>(Arrays.asList(t40, t20));
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("second", "first"));
		// starts and ends are given out of order, and getMin and getMax return the very same
		// instances.
		assertSame(t10, get_min_max.getMin(starts));
		assertSame(t40, get_min_max.getMax(ends));

		TL tl = new TL();
		// Here 9:00, before every start, is expected to give the 10:00 start; 21:00, after every
		// end, the 20:40 end; 15:00, inside the first segment, its start; and t30 itself 20:30.
		assertEquals("20150702100000", tl.getTIME(starts, ends, new Data(2015, 7, 2, 9, 0, 0), "g", names).getStartTime());
		assertEquals("20150702204000", tl.getTIME(starts, ends, new Data(2015, 7, 2, 21, 0, 0), "g", names).getEndTime());
		assertEquals("20150702100000", tl.getTIME(starts, ends, new Data(2015, 7, 2, 15, 0, 0), "g", names).getStartTime());
		assertEquals("20150702203000", tl.getTIME(starts, ends, t30, "g", names).getStartTime());
		// between two recordings: the one after
		assertEquals("20150702203000", tl.getTIME(starts, ends, new Data(2015, 7, 2, 20, 10, 0), "g", names).getStartTime());
		// A single segment asked for at its own start is expected to give null.
		assertNull(tl.getTIME(new ArrayList<Data>(Arrays.asList(t10)), new ArrayList<Data>(Arrays.asList(t20)), t10, "g",
				names));
	}
}
