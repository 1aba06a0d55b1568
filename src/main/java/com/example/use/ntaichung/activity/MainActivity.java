package com.example.use.ntaichung.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.fragment.BulletinListFragment;
import com.example.use.ntaichung.fragment.HomeFragment;
import com.example.use.ntaichung.fragment.PendListFragment;
import com.example.use.ntaichung.fragment.SearchFragment;

/**
 * The main screen: four tabs (0 home, 1 bulletin, 2 pending list, 3 search) and the footer that
 * switches them. All four fragments are created at once, because the others reach their static
 * members. A screen that returns result 999 with an "index" extra switches to that tab.
 */
public class MainActivity extends BasicActivity {
    /**
     * While true, a click on the pending list's work tab opens the row of OverdueList.
     */
    public static boolean IsPendList = false;
    private static ViewPager viewPager;
    private ImageView[] images;
    private TextView[] texts;
    private static final int[] IMAGES = {R.drawable.home, R.drawable.bulletin, R.drawable.pendlist, R.drawable.search};
    private static final int[] SELECTED_IMAGES = {R.drawable.home2, R.drawable.bulletin2, R.drawable.pendlist2, R.drawable.search2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // BasicActivity's second back starts this screen with EXIT to leave the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
    }

    @Override
    protected void initFindViewById() {
        viewPager = findViewById(R.id.viewPager);
        images = new ImageView[]{findViewById(R.id.imgHome), findViewById(R.id.imgBulletin), findViewById(R.id.imgPendList), findViewById(R.id.imgSearch)};
        texts = new TextView[]{findViewById(R.id.txtHome), findViewById(R.id.txtBulletin), findViewById(R.id.txtPendList), findViewById(R.id.txtSearch)};
    }

    @Override
    protected void initVar() {
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HomeFragment();
                    case 1:
                        return new BulletinListFragment();
                    case 2:
                        return new PendListFragment();
                    default:
                        return new SearchFragment();
                }
            }

            @Override
            public int getCount() {
                return 4;
            }
        });
    }

    @Override
    protected void setListener() {
        for (int i = 0; i < images.length; i++) {
            final int index = i;
            images[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeMainTab(index, false);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                reImgFont(position);
            }
        });
    }

    @Override
    protected void ViewControl() {
        reImgFont(viewPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 999 && data != null && data.hasExtra("index")) {
            ChangeViewPager(data.getStringExtra("index"));
        }
    }

    /**
     * Marks the footer icon and text of the shown tab.
     */
    private void reImgFont(int position) {
        for (int i = 0; i < images.length; i++) {
            images[i].setImageResource(i == position ? SELECTED_IMAGES[i] : IMAGES[i]);
            texts[i].setTextColor(getResources().getColor(i == position ? R.color.colorTabString : R.color.gray));
        }
    }

    public static void changeMainTab(int index, boolean smoothScroll) {
        viewPager.setCurrentItem(index, smoothScroll);
    }

    /**
     * index is "0" to "3", as the other screens pass it.
     */
    public static void ChangeViewPager(String index) {
        changeMainTab(Integer.parseInt(index), false);
    }
}
