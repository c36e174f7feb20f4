/*
 * Shows a three-page intro in a pager, with a dot per page, a title and summary that follow the
 * selected page, and a start button that is visible only on the last page. The inner adapter
 * builds one WelcomeFragment per background image and caches it in the fragments list, while
 * touches that reach the activity itself also step pages. Tapping start, or stopping the activity
 * before it was tapped, either opens MainActivity in a new task when the intent carried form_where
 * = 1, or simply finishes.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.bytes.Logger;

public class NewUserIntroActivity extends BaseActivity {

	public static final int[] INTRO_TITLES = new int[] { R.string.intro_des_1, R.string.intro_des_2, R.string.intro_des_3 };

	public static final int[] INTRO_SUMMARIES = new int[] { R.string.intro_des_1_small, R.string.intro_des_2_small,
			R.string.intro_des_3_small };

	/**
	 * Must equal the lengths of INTRO_TITLES, INTRO_SUMMARIES and backgroundResIds: getCount uses
	 * the image list, updateIntroText indexes the arrays, and the last-page checks use this count.
	 */
	public int pageCount = 3;

	public int currentPage = 0;

	public float downX;

	/**
	 * Starts empty despite the capacity hint; getItem pads it with nulls up to the requested
	 * position.
	 */
	public List<WelcomeFragment> fragments = new ArrayList<WelcomeFragment>(
			pageCount);

	public View startButton;

	public TextView titleText;

	public TextView summaryText;

	public ViewGroup directorLayout;

	public ViewPager welcomePager;

	public List<Integer> backgroundResIds = null;

	public static final int FORM_SPLASH_VALUE = 1;

	public static final String FORM_WHERE = "form_where";

	/**
	 * Stays -1 when the intent has no extras or no form_where key; only the value 1 leads to
	 * MainActivity.
	 */
	public int fromWhere = -1;

	/**
	 * Set by onStartClick so that onStop does not trigger the start action a second time.
	 */
	public boolean startClicked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			fromWhere = extras.getInt(FORM_WHERE, -1);
			Logger.w("NewUserIntroActivity", "from:" + fromWhere);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_activity_layout);
		directorLayout = (ViewGroup) this
				.findViewById(R.id.director_layout);
		titleText = (TextView) this.findViewById(R.id.tv_intro_des);
		summaryText = (TextView) this.findViewById(R.id.tv_intro_des_small);
		// The image list is built before the adapter is set, since getCount and getItem read it.
		initBackgroundResIds();
		welcomePager = (ViewPager) findViewById(R.id.welcome_pager);
		welcomePager.setAdapter(new IntroPagerAdapter(this
				.getSupportFragmentManager()));
		// The pager selects no page at start: the first page gets its dot and texts here.
		updateIndicator(currentPage);
		updateIntroText(currentPage);
		welcomePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				updateIndicator(position);
				updateIntroText(position);
				// 策略：如果不是最后一页，则将“Start”按钮隐藏起来
				if (position == pageCount - 1) {
					startButton.setVisibility(View.VISIBLE);
				} else {
					startButton.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int ar0, float ar1, int ar2) {
				// Intentionally left blank.

			}

			@Override
			public void onPageScrollStateChanged(int ar0) {
				// Intentionally left blank.

			}

		});
		startButton = this.findViewById(R.id.start_button);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onStartClick(v);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the intro without tapping start runs the same start action, so the activity
		// finishes or hands over to MainActivity.
		if(startClicked==false){
			startButton.performClick();
		}
	}

	public final void initBackgroundResIds() {
		backgroundResIds = new ArrayList<Integer>(pageCount);
		// Placeholder art: one plain image per page.
		Collections.addAll(backgroundResIds, R.drawable.intro_page_1, R.drawable.intro_page_2, R.drawable.intro_page_3);
	}

	/**
	 * Its getCount follows the image list rather than pageCount, so both must stay in step.
	 */
	public class IntroPagerAdapter extends FragmentPagerAdapter {

		public IntroPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the cached fragment for a position when there is one. Pages that the fragment
		 * manager restored after a recreate are not cached; their slots stay null.
		 */
		@Override
		public synchronized Fragment getItem(int position) {
			if (position < fragments.size()
					&& fragments.get(position) != null) {
				return fragments.get(position);
			} else {
				WelcomeFragment fragment = new WelcomeFragment();
				// setBackgroundResId also stores the id in the fragment's arguments.
				fragment.setBackgroundResId(backgroundResIds.get(position));
				// Example: getItem(2) on an empty list adds three nulls, growing the size from 0
				// to 3, then stores the new page at index 2.
				while (fragments.size() <= position) {
					fragments.add(null);
				}
				fragments.set(position, fragment);

				return fragment;
			}
		}

		@Override
		public int getCount() {
			return backgroundResIds.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	public static class WelcomeFragment extends Fragment {

		public View rootView = null;

		public int backgroundResId;

		public ImageView welcomeImage;

		public Bitmap cachedBitmap = null;

		public View adjustView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.intro_fragment_layout, null);
			adjustView = (View) rootView.findViewById(R.id.adjust_weight);
			welcomeImage = (ImageView) rootView.findViewById(R.id.welcome_img);
			// A page that the system restored gets its image from its arguments.
			if (getArguments() != null) {
				backgroundResId = getArguments().getInt("background_res_id");
			}
			welcomeImage.setBackgroundResource(backgroundResId);
			return rootView;
		}

		/**
		 * Keeps the id in the field and in the arguments, so a recreated page can read it back in
		 * onCreateView; it must be called before the fragment is added, as arguments cannot be set
		 * once its state is saved.
		 */
		public void setBackgroundResId(int resId) {
			this.backgroundResId = resId;
			Bundle args = new Bundle();
			args.putInt("background_res_id", resId);
			setArguments(args);
		}
	}

	/**
	 * Example: down at x=300 and up at x=100 gives -200, so the next page shows; any non-negative
	 * difference, a plain tap included, goes back one page. At either end it returns false and the
	 * page stays.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		switch (me.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = me.getX();
			break;
		case MotionEvent.ACTION_UP:
			float currentX = me.getX();
			if (currentX - downX < 0) {// left
				if (currentPage == pageCount - 1) {
					return false;
				}
				// The pre-increment updates currentPage before the pager moves; onPageSelected
				// then writes the same value again.
				welcomePager.setCurrentItem(++currentPage);
			} else {
				if (currentPage == 0)
					return false;
				welcomePager.setCurrentItem(--currentPage);
			}
			break;
		}
		return true;
	}

	/**
	 * Every child of directorLayout is cast to ImageView; the child whose index equals position
	 * gets the selected circle and all others the unselected one.
	 */
	public final void updateIndicator(int position) {
		ImageView imageView = null;
		for (int i = 0; i < directorLayout.getChildCount(); i++) {
			imageView = (ImageView) directorLayout.getChildAt(i);
			if (i == position)
				imageView
						.setImageResource(R.drawable.intro_selected_circle);
			else
				imageView
						.setImageResource(R.drawable.intro_unselected_circle);
		}
	}

	/**
	 * position must be 0 to 2, the range of both string arrays.
	 */
	public final void updateIntroText(int position) {
		titleText.setText(getString(INTRO_TITLES[position]));
		summaryText.setText(getString(INTRO_SUMMARIES[position]));
	}

	private void onStartClick(View v) {
		startClicked = true;
		if(this.fromWhere==FORM_SPLASH_VALUE){
			// Clears forced fullscreen on this window before handing over to the main screen.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			
			Intent homeIntent = new Intent(this,MainActivity.class);
			// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
			// removed; NEW_TASK starts it in its own task.
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(homeIntent);
			finish();
		}else{
			finish();
		}
	
	}
}
