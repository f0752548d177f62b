/*
 * Shows a three-page swipeable introduction, where each page's image, heading and description are
 * picked by position from the adapter's parallel arrays. Every page change rebuilds the dot
 * indicator, highlights the current dot, and shows the Next button only on the last page. Tapping
 * the button opens FirstScreenActivity and closes this screen, provided the button's text matches
 * the continue1 string.
 */
package com.fenberio.thiefguard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenberio.thiefguard.R;

public class OnBoardingActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager mSlideViewPager;
    private LinearLayout mDotsLayout;
    private TextView[] mDots;
    private  Button buttonNext;
    ViewPagerAdapter viewPagerAdapter;
    private Intent intent;

    /**
     * Starts at 0, so the first dot is highlighted before any page change; it is updated on each
     * page selection.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding);

        mSlideViewPager = findViewById(R.id.slide_ViewPager);
        mDotsLayout = findViewById(R.id.dots_layout);
        buttonNext = findViewById(R.id.btn_Next);

        viewPagerAdapter = new ViewPagerAdapter(this);

        mSlideViewPager.setAdapter(viewPagerAdapter);
        addDotsIndicator(mCurrentPage);
        mSlideViewPager.addOnPageChangeListener(viewListener);

        buttonNext.setOnClickListener(this);

    }

    /**
     * Recreates all three dots on every call and colours the one at position. The count is fixed
     * at 3 to match the adapter's pages, so position must be 0 to 2, and adding a page means
     * changing both places.
     */
    public void addDotsIndicator(int position){

        mDots = new TextView[3];
        mDotsLayout.removeAllViews();

        for(int i = 0;i<mDots.length;i++){
            mDots[i] = new TextView(this);
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            mDotsLayout.addView(mDots[i]);
        }
        if(mDots.length > 0){
            mDots[position].setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    ViewPager.OnPageChangeListener viewListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            addDotsIndicator(i);
            mCurrentPage = i;
            // With three pages, pages 0 and 1 hide and disable the button, and page 2 shows and
            // enables it.
            if(i == 0){
                buttonNext.setEnabled(false);
                buttonNext.setVisibility(View.GONE);
            }else if(i == mDots.length-1){
                buttonNext.setEnabled(true);
                buttonNext.setVisibility(View.VISIBLE);
            }else{
                buttonNext.setEnabled(false);
                buttonNext.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    @Override
    public void onClick(View view) {
        // Acts only when the button's text equals the continue1 string, ignoring case; finish
        // removes this screen from the back stack.
        if(buttonNext.getText().toString().equalsIgnoreCase(getString(R.string.continue1))){
            intent = new Intent(getApplicationContext(), FirstScreenActivity.class);
            startActivity(intent);
            finish();

        }

    }

    /**
     * The three arrays are read at the same position, and getCount uses the length of
     * slideHeadings, so all three must stay the same length.
     */
    public static class ViewPagerAdapter extends PagerAdapter{

        Context context;
        LayoutInflater layoutInflater;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        public int[] slideImages ={
                R.drawable.thiefguard_logo,
                R.drawable.thiefguard_logo,
                R.drawable.thiefguard_logo
        };

        public int[] slideHeadings = {
                R.string.ThiefGuardTitle,
                R.string.AntiTheftTitle,
                R.string.AntiVirusTitle
        };

        public int[] slideDescriptions = {
                R.string.EmptyStr,
                R.string.AntitheftDesc,
                R.string.AntivirusDesc
        };

        @Override
        public int getCount() {
            return slideHeadings.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {

            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The view is inflated without being attached, added to the container by hand, and
            // returned as the page key, which isViewFromObject matches by identity.
            layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.viewpager_layout,container,false);

            ImageView slideImageview = view.findViewById(R.id.iv_image_icon);
            TextView slideHeading = view.findViewById(R.id.tv_heading);
            TextView slideDescription = view.findViewById(R.id.tv_description);

            slideImageview.setImageResource(slideImages[position]);
            slideDescription.setText(context.getResources().getString(slideDescriptions[position]));
            slideHeading.setText(context.getResources().getString(slideHeadings[position]));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The cast requires the root of viewpager_layout to be a LinearLayout.
            container.removeView((LinearLayout)object);
        }
    }


}
