/*
 * Fragment pager adapter that builds a TestFragment for each position from the CONTENT resource
 * ids, wrapping positions around the array by modulo.
 */
package com.pritevo.anycam.activity.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TestFragmentAdapter extends FragmentPagerAdapter {
    protected static final int[] CONTENT = new int[]{};

    /**
     * Starts at CONTENT.length, which is zero for the empty array, so the pager asks for no items.
     */
    private int mCount = CONTENT.length;

    public TestFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        float i = position % CONTENT.length;
        // With three ids and a count of ten, position 4 uses CONTENT[1].
        TestFragment mFragment = TestFragment.newInstance(CONTENT[position % CONTENT.length]);
        return mFragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return (CONTENT[position % CONTENT.length] + "");
    }

    /**
     * Counts outside 1..10, or any count while there are no resource ids, are ignored and leave
     * the current count in place.
     */
    public void setCount(int count) {
        if (count > 0 && count <= 10 && CONTENT.length > 0) {
            mCount = count;
            notifyDataSetChanged();
        }
    }
}
