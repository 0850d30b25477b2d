/*
 * Pager page that shows one drawable as the background of a full-size LinearLayout. newInstance
 * puts the resource id in the arguments and in the static drawableId. onCreate builds the layout
 * and applies the id, and onCreateView only sizes and returns that same layout, so onCreate must
 * run first. mContent is a static string saved and restored through the instance state.
 */
package com.pritevo.anycam.activity.welcome;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class TestFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_DRAWABLE = "TestFragment:Drawable";
    private int color;
    private static String mContent = "什么鬼???";
    LinearLayout layout;
    /**
     * Static: holds whatever the most recent newInstance call set; onCreate reads the id bound to
     * the instance from its arguments when present.
     */
    static int drawableId;

    public static TestFragment newInstance(int content) {
        TestFragment fragment = new TestFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DRAWABLE, content);
        fragment.setArguments(args);
        drawableId = content;
        return fragment;
    }


    /**
     * Picks a random color with each channel from 0 to 254, because the cast truncates
     * Math.random() * 255.
     */
    public TestFragment() {
        color = Color.rgb((int) (Math.random() * 255), (int) (Math.random() * 255),
                (int) (Math.random() * 255));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        layout = new LinearLayout(getActivity());
        Bundle args = getArguments();
        // The id in the arguments wins, and the static id is only a fallback when no arguments are
        // set.
        layout.setBackgroundResource(args != null ? args.getInt(KEY_DRAWABLE, drawableId) : drawableId);

        if (savedInstanceState != null
                && savedInstanceState.containsKey(KEY_CONTENT)) {
            // Because the field is static, a restored value is shared by every instance.
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
