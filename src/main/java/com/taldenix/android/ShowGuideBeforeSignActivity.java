/*
 * Shows a swipeable guide before sign-in made of two static layout pages followed by a
 * LastBeforeSignFragment. The pages are held in a fixed array that an inner
 * FragmentStatePagerAdapter returns by index. Each page change moves the page indicator, and
 * swiping past the last page asks the last fragment to go to sign-in once. On create, the stored
 * guide version is also rewritten when it differs from the version resource.
 */
package com.taldenix.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.taldenix.android.fragment.LayoutFragment;
import com.taldenix.android.fragment.guides.LastBeforeSignFragment;
import com.taldenix.android.nativeapp.commons.PrefUtil;
import com.taldenix.android.nativeapp.view.PageIndicatorNew;
import com.taldenix.android.nativeapp.view.SplashGuideViewPager;

public class ShowGuideBeforeSignActivity extends FragmentActivity {

    private LastBeforeSignFragment lastFragment;

    private PageIndicatorNew pageIndicator;
    
    private AFragmentStateAdapter fragmentAdapter;
    private SplashGuideViewPager viewPager;
    
    private Fragment[] fragmentArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_guide_before_sign);
        
        // Reset the stored guide version when it doesn't match the current one
        if(!getString(R.string.guide_before_sign_ver).equals(PrefUtil.getShowGuideBeforeSignVersion(this))){
            // The value written is the literal "v1.0", not the string read from the resource on
            // the line above.
            PrefUtil.setShowGuideBeforeSignVersion(this, "v1.0");
        }
        pageIndicator = (PageIndicatorNew) findViewById(R.id.page_indicator);
        
        // Kept in a field so the swipe-out listener can call it directly.
        lastFragment = new LastBeforeSignFragment();
        
        fragmentArray = new Fragment[] {
                new LayoutFragment(R.layout.show_guide_before_sign_fragment1),
                new LayoutFragment(R.layout.show_guide_before_sign_fragment2),
                lastFragment};

        // The adapter reuses these three instances instead of building pages on demand.
        fragmentAdapter = new AFragmentStateAdapter(
                getSupportFragmentManager(), fragmentArray);

        viewPager = (SplashGuideViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(fragmentAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, 0 to 2 for the three pages.
                pageIndicator.setActive(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
        viewPager.setOnSwipeOutListener(new SplashGuideViewPager.OnSwipeOutListener() {

            @Override
            public void onSwipeOutAtStart() {
                
            }
            
            @Override
            public void onSwipeOutAtEnd() {
                lastFragment.toSignPage();
                // Clearing the listener means later swipes past the end do not call toSignPage
                // again.
                viewPager.setOnSwipeOutListener(null);
            }
        });
        
        pageIndicator.setCount(fragmentArray.length+1);

    }
    
    
    /**
     * Serves pages from the array it is given; getCount is the array length, so the pager here has
     * three pages.
     */
    private class AFragmentStateAdapter extends FragmentStatePagerAdapter {

        private Fragment[] fragmentArr;

        public AFragmentStateAdapter(FragmentManager fm,
                Fragment[] fragmentArray) {
            super(fm);

            this.fragmentArr = fragmentArray;
        }

        @Override
        public int getCount() {
            return fragmentArr.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentArr[position];
        }

    }


}
