/*
 * Builds the unlock screen: on every resume it rebuilds a pager with one page for each configured
 * unlock method (fingerprint, pattern, PIN), and it keeps the prompt text matched to the selected
 * page. mPages runs alongside the adapter and holds a mode code for each page position. Both the
 * page listener and setupViewPager turn that code into a message. Failures reported through
 * setError are counted, and the third one opens ResetPasswordActivity. A back press, or the hiding
 * of the exit takeover ad, clears the UIApplication flags and closes the whole task.
 */
package com.renmelix.diary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.cms.CMSMain;
import com.renmelix.diary.UIApplication;
import com.renmelix.diary.adapters.LockModePagerAdapter;
import com.renmelix.diary.fragments.PatternLockMainFragment;
import com.renmelix.diary.fragments.PinLockMainFragment;
import com.renmelix.diary.fragments.TabFingerprintFragment;
import com.renmelix.diary.helpers.FingerPrintHelper;
import com.renmelix.diary.helpers.LoadingManagerNEW;
import com.renmelix.diary.utils.PreferencesManager;

import java.util.ArrayList;

import rose.goldiary.R;

public class LockMainActivity extends LockTabActivity
{


    /**
     * Created once and reused on every resume; setupViewPager empties and refills it instead of
     * building a new adapter.
     */
    LockModePagerAdapter adapter;
    /**
     * Parallel to the adapter's pages: entry i is the mode code of page i, where 0 means pattern,
     * 1 means PIN and 2 means fingerprint.
     */
    ArrayList<Integer> mPages = new ArrayList<>();


    /**
     * Failed unlock attempts since the last reset; it goes back to 0 as soon as it reaches 3.
     */
    int numberOfErrorAtemp = 0;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LoadingManagerNEW.getInstance().onCreate(this);

        adapter = new LockModePagerAdapter(getSupportFragmentManager());

        // The listener is added once, but the pages are rebuilt on each resume, so it looks up
        // mPages when a page is selected instead of keeping a copy.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Ignores a selected position that has no entry in mPages, for example while the
                // list is being cleared and refilled.
                if (mPages.size() > position)
                {
                    switch (mPages.get(position))
                    {
                        case 0:
                            setMessage(getString(R.string.draw_pattern));
                            break;
                        case 1:
                            setMessage(getString(R.string.enter_pin));
                            break;
                        case 2:
                            setMessage(getString(R.string.fingerprint_message));
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });


    }

    /**
     * Rebuilds the pages from the current settings each time onResume runs. The pager is detached
     * and the adapter emptied first, so old fragments are not shown while the lists are refilled.
     */
    @Override
    void setupViewPager()
    {
        viewPager.setAdapter(null);
        adapter.clearAll();
        adapter.notifyDataSetChanged();
        mPages.clear();

        // Any exception from the fingerprint check just leaves the fingerprint page out. The
        // "cfinger" setting defaults to true. The order of the blocks sets the page order:
        // fingerprint, then pattern, then PIN.
        try
        {
            if (FingerPrintHelper.getInstance(this).isFingerprintAuthAvailable(this) && PreferencesManager.getInstance(this).getBooleanValue("cfinger", true))
            {
                adapter.addFragment(new TabFingerprintFragment(), "");
                mPages.add(2);
            }
        }
        catch (Exception e){ }

        // A stored "pattern" or "pin" string of any value is enough to add that page; a missing
        // key returns null and skips it.
        if (PreferencesManager.getInstance(this).getStringValue("pattern", null) != null)
        {
            adapter.addFragment(new PatternLockMainFragment(), "");
            mPages.add(0);
        }

        if (PreferencesManager.getInstance(this).getStringValue("pin", null) != null)
        {
            adapter.addFragment(new PinLockMainFragment(), "");
            mPages.add(1);
        }

        // Sets the first prompt directly from the code of page 0, using the same mapping as the
        // page listener.
        if (mPages.size() > 0)
        {
            switch (mPages.get(0))
            {
                case 0:
                    setMessage(getString(R.string.draw_pattern));
                    break;
                case 1:
                    setMessage(getString(R.string.enter_pin));
                    break;
                case 2:
                    setMessage(getString(R.string.fingerprint_message));
                    break;
            }
        }


        tabLayout.setVisibility(View.VISIBLE);

        // With a single page the tabs are hidden but still take up their space. If that page is
        // fingerprint and the helper now reports it unavailable, a toast asks the user to set it
        // up.
        if (mPages.size() == 1)
        {
            tabLayout.setVisibility(View.INVISIBLE);
            if (mPages.get(0) == 2 && !FingerPrintHelper.getInstance(this).isFingerprintAuthAvailable(this))
            {
                Toast.makeText(this, getString(R.string.please_setup_fingerprint_error), Toast.LENGTH_SHORT).show();
            }

        }

        viewPager.setAdapter(adapter);
        // A limit of 3 covers all three possible pages, so no fragment is dropped while swiping.
        viewPager.setOffscreenPageLimit(3);
    }

    @Override
    public void setError()
    {
        // Attempts one and two are only counted. On the third, the counter resets, isBack is set,
        // and ResetPasswordActivity starts; a fourth failure then counts as one again.
        numberOfErrorAtemp++;

        if (numberOfErrorAtemp == 3)
        {
            numberOfErrorAtemp = 0;
            UIApplication.isBack = true;
            startActivity(new Intent(this, ResetPasswordActivity.class));
        }


    }

    @Override
    public void onResume()
    {
        super.onResume();

        CMSMain.resume(this, this);
        setupViewPager();
    }


    @Override
    public void onPause()
    {
        super.onPause();

        CMSMain.pause(this);
        // Stops fingerprint listening while the screen is not in front; onResume rebuilds the
        // pages afterwards.
        FingerPrintHelper.getInstance(this).stopListening();
    }

    @Override
    public void onBackPressed()
    {
        UIApplication.isBack = true;

        // If CMSMain shows an exit interstitial, isBack stays true and closing waits for
        // takeoverADhiddenForActionID. Otherwise the flags are cleared and finishAffinity ends
        // this activity and the ones below it in the task.
        if (!CMSMain.showExitInterstitialForActionID(this,this.getString(R.string.cms_app_exit)))
        {
            UIApplication.isBack = false;
            UIApplication.shouldLock = false;
            finishAffinity();
        }


    }

    @Override
    public void takeoverADhiddenForActionID(String idForAction)
    {
        super.takeoverADhiddenForActionID(idForAction);

        // Only the hiding of the exit ad ends the task. Other action IDs are handled only by the
        // superclass.
        if (idForAction.equalsIgnoreCase(getString(R.string.cms_app_exit)))
        {
            UIApplication.isBack = false;
            UIApplication.shouldLock = false;
            finishAffinity();
        }
    }


}
