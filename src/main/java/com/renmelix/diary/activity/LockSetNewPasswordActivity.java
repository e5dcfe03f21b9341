/*
 * Shows two fixed pages for setting a new lock, a pattern page at position 0 and a PIN page at
 * position 1, and keeps the prompt text matched to the selected page. The adapter is built once in
 * onCreate and is never rebuilt on resume.
 */
package com.renmelix.diary.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.renmelix.diary.adapters.LockModePagerAdapter;
import com.renmelix.diary.fragments.PatternSetNewFragment;
import com.renmelix.diary.fragments.PinSetNewFragment;
import com.renmelix.diary.helpers.LoadingManagerNEW;

import rose.goldiary.R;

public class LockSetNewPasswordActivity extends LockTabActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoadingManagerNEW.getInstance().onCreate(this);

        setupViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Positions map straight to prompts because setupViewPager below always adds the
                // pattern page first and the PIN page second.
                switch (position)
                {
                    case 0:
                        setMessage(getString(R.string.lock_new_pattern));
                        break;
                    case 1:
                        setMessage(getString(R.string.lock_new_password));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Sets the prompt for page 0 here, so the first page has its text from the start.
        messageT.setText(getString(R.string.lock_new_pattern));


    }


    /**
     * Overloads the base class's no-argument setupViewPager; it does not override it, so it runs
     * only through the call in onCreate.
     */
    void setupViewPager(ViewPager viewPager) {
        LockModePagerAdapter adapter = new LockModePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new PatternSetNewFragment(), "");
        adapter.addFragment(new PinSetNewFragment(), "");
        viewPager.setAdapter(adapter);

        viewPager.setOffscreenPageLimit(3);
    }



}
