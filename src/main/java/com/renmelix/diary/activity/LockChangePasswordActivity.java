/*
 * Shows a single page for setting a new PIN or, when the "isPinMode" extra is false, a new
 * pattern, using the viewPager and tabLayout it inherits from LockTabActivity. PIN mode is the
 * default when the extra is missing. The tab strip is hidden since there is only one page, and CMS
 * is resumed and paused with the activity.
 */
package com.renmelix.diary.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cms.CMSMain;
import com.renmelix.diary.adapters.LockModePagerAdapter;
import com.renmelix.diary.fragments.PatternSetNewFragment;
import com.renmelix.diary.fragments.PinSetNewFragment;

import rose.goldiary.R;

public class LockChangePasswordActivity extends LockTabActivity {

    boolean isPinMode = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey("isPinMode")) {
            isPinMode = b.getBoolean("isPinMode");
        }

        setupViewPager(viewPager);
    }

    /**
     * The message above the pager names which kind of new lock is being set.
     */
    void setupViewPager(ViewPager viewPager) {
        LockModePagerAdapter adapter = new LockModePagerAdapter(getSupportFragmentManager());

        if (isPinMode) {
            adapter.addFragment(new PinSetNewFragment(), "");
            setMessage(getString(R.string.lock_new_password));

        } else {
            adapter.addFragment(new PatternSetNewFragment(), "");
            setMessage(getString(R.string.lock_new_pattern));
        }

        tabLayout.setVisibility(View.INVISIBLE);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        CMSMain.resume(LockChangePasswordActivity.this, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CMSMain.pause(LockChangePasswordActivity.this);
    }
}
