/*
 * Inflates, inside a Robolectric-built activity, every layout in R.layout that has its own XML
 * file under src/main/res/layout. It fails with the name of the first layout that throws.
 */
package com.pritevo.anycam;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	@Test
	public void everyLayoutOfTheAppInflates() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		LayoutInflater inflater = activity.getLayoutInflater();
		for (Field f : R.layout.class.getFields()) {
			// R.layout also holds layouts from libraries. The path is relative to the working
			// directory, so if the test runs elsewhere every layout is skipped.
			if (!new File("src/main/res/layout/" + f.getName() + ".xml").exists()) {
				continue; // a library's own layout
			}
			try {
				inflater.inflate(f.getInt(null), new FrameLayout(activity), true);
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + f.getName(), e);
			}
		}
	}
}
