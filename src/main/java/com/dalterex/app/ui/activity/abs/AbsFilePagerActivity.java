/*
 * Base screen for paging through a list of files full screen, with a horizontal thumbnail strip
 * that follows the pager. Subclasses supply filePaths and currentIndex in initData, the page
 * adapter, and the share, filter, delete and page-change actions. A page selection updates the
 * title and smooth-scrolls the strip, then alignThumbs widens the current thumbnail to 16:9, makes
 * the others square and shifts the strip so the wide one sits in the centre. Tapping a thumbnail
 * jumps the pager there, and pendingThumbScroll reports the change at once instead of waiting for
 * the scroll to settle.
 */
package com.dalterex.app.ui.activity.abs;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager.EdgeState;

import anim.ThumbAnimation;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.util.StringUtils;

import decoration.ThumbSpacingDecoration;

import app.share.ScreenUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 大图查看界面
 */
public abstract class AbsFilePagerActivity extends AbsActionbarActivity implements View.OnClickListener,
		PhotoViewPager.PagerEdgeListener {

	/**
	 * Values for sourceMode, which starts as LOCAL_ALBUM.
	 */
	public static final int		LOCAL_ALBUM				= 0;
	public static final int		CAMERA_ALBUM			= 1;

	/**
	 * Intent extra key whose values are the INTENT_FROM_ constants below.
	 */
	public static final String		INTENT_FROM_FLAG		= "from";
	/** 从首页普通进入 */
	public static final int			INTENT_FROM_MAIN_NORAMAL= 1;
	/** 从首页的告警进入 */
	public static final int			INTENT_FROM_MAIN_WARN	= 2;
	public static final int			INTENT_FROM_CAMERA	= 3;
	public ViewGroup titleBar;
	public ImageView backButton;
	public TextView titleText;
	public ImageView deleteButton;
	public ViewGroup filterBtnLayout;
	public ViewGroup shareBtnLayout;
	public ViewGroup mp4BtnLayout;
	public ViewGroup deleteBtnLayout;
	public ViewGroup downloadBtnLayout;
	public ViewGroup snapshotBtnLayout;
	public ImageView landscapeFilter, landscapeSnapshot;
	public ImageView landscapeShare;
	public ImageView landscapeDownload;

	public ViewGroup portraitMenu;
	public ViewGroup landscapeMenu;

	public PagerAdapter pagerAdapter;
	public PhotoViewPager pager;
	/**
	 * Filled by initData. Every index-based method assumes currentIndex is a valid position in
	 * this list.
	 */
	public List<String> filePaths;
	public int currentIndex;
	/**
	 * Last index passed to onPageChanged, so the same page is never reported twice in a row.
	 */
	public int lastIndex;
	public RecyclerView thumbList;
	public ThumbAdapter	thumbAdapter;
	public ThumbSpacingDecoration thumbDecoration;
	public Set<Integer> selectedPositions;
	public AdapterView.OnItemClickListener itemClickListener;

	public ThumbAnimation thumbAnimation;
	/**
	 * Its tag must be a PhotoView for edgeStateAt; null makes that method report NONE.
	 */
	public View currentView = null;
	public int sourceMode = LOCAL_ALBUM;
	public AlbumService albumService;
	public LocalResService localResService;
	public DisplayMetrics displayMetrics;

	public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int index) {
			// The parameter is the scroll state despite its name. Example: a swipe from 2 to 3
			// sets currentIndex to 3 in onPageSelected; when the scroll goes idle, lastIndex 2
			// differs, so onPageChanged(3) runs and lastIndex becomes 3.
			if (index == ViewPager.SCROLL_STATE_IDLE
				&& lastIndex != currentIndex) {
				lastIndex = currentIndex;
				onPageChanged(currentIndex);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			currentIndex = index;
			setCurrentPage(AbsFilePagerActivity.this, currentIndex);

			// Set by a thumbnail tap, so the new page is reported here at once rather than when
			// scrolling goes idle.
			if(pendingThumbScroll) {
				pendingThumbScroll = false;
				lastIndex = currentIndex;
				onPageChanged(currentIndex);
			}
		}
	};

	/**
	 * While true, onBindViewHolder leaves thumbnail widths alone; onThumbScrollDone clears it
	 * after aligning.
	 */
	public boolean thumbsLocked;
	/**
	 * Width of a square thumbnail, measured from the first visible child on the first alignment; 0
	 * means not yet measured.
	 */
	public int thumbWidth = 0;
    public boolean pendingThumbScroll;

	/**
	 * Must set filePaths and currentIndex, since initViews uses both right after this returns.
	 */
	public abstract void initData();

	public abstract void onShareClick();

	public abstract void onFilterClick();

	public abstract void onDeleteClick();

	public abstract void onPageChanged(int currentIndex);
	
	public abstract PagerAdapter createPagerAdapter();

	/**
	 * Needs at least one file, because updateTitle reads filePaths at currentIndex. A single file
	 * hides the strip.
	 */
	public void initViews() {
		titleBar = (ViewGroup)findViewById(R.id.activity_title_bar);
		backButton = (ImageView)findViewById(R.id.btn_album_page_back);
		titleText = (TextView)findViewById(R.id.tv_album_title);
		deleteButton = (ImageView)findViewById(R.id.btn_title_album_delete);
		pager = (PhotoViewPager) findViewById(R.id.pager);
		pagerAdapter = createPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(pageChangeListener);

		portraitMenu = (ViewGroup)findViewById(R.id.protrait_ctrl_menu);
		filterBtnLayout = (ViewGroup)findViewById(R.id.file_filter_btn_lay);
		shareBtnLayout = (ViewGroup)findViewById(R.id.file_share_btn_lay);
		mp4BtnLayout = (ViewGroup)findViewById(R.id.file_tomp4_lay);
		deleteBtnLayout = (ViewGroup)findViewById(R.id.file_delete_btn_lay);
		downloadBtnLayout  = (ViewGroup)findViewById(R.id.file_download_btn_lay);
		snapshotBtnLayout = (ViewGroup)findViewById(R.id.file_snapshot_btn_lay);

		landscapeMenu = (ViewGroup)findViewById(R.id.landscape_ctrl_menu);
		landscapeFilter = (ImageView)findViewById(R.id.landscape_file_filter);
		landscapeShare= (ImageView)findViewById(R.id.landscape_file_share);
		landscapeDownload = (ImageView)findViewById(R.id.landscape_file_download);
		landscapeSnapshot = (ImageView)findViewById(R.id.landscape_file_snapshot);

		thumbList = (RecyclerView)findViewById(R.id.image_hor_listview);
		thumbLayoutManager = new LinearLayoutManager(this);
		thumbLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		thumbList.setLayoutManager(thumbLayoutManager);
		thumbList.setAdapter(thumbAdapter = new ThumbAdapter());

		thumbList.scrollToPosition(currentIndex);
		// Starts with half the screen width as edge spacing and the item count; alignThumbs later
		// replaces the spacing with a measured value.
		thumbDecoration = new ThumbSpacingDecoration(displayMetrics.widthPixels / 2, filePaths.size());
		thumbList.addItemDecoration(thumbDecoration);
		pager.setCurrentItem(currentIndex);

		if(filePaths.size() < 2) {
			thumbList.setVisibility(View.GONE);
		}

		updateTitle(currentIndex);
	}

	public LinearLayoutManager thumbLayoutManager;

	private static void setCurrentPage(AbsFilePagerActivity activity, int index) {
		activity.scrollThumbsTo(index);
	}

	/**
	 * Clamps the index to the last item (index 7 with 5 files becomes 4) and does nothing for an
	 * empty list. Alignment runs through onThumbScrollDone, 50 ms after the smooth scroll starts.
	 */
	public final void scrollThumbsTo(int index) {
		if(filePaths.size() == 0) return;

		index = index >= filePaths.size() ? filePaths.size()-1 : index;
		updateTitle(index);
		if (thumbList != null) {
			thumbList.smoothScrollToPosition(index);
			Logger.verbose(className, "recycler scroll to position:"+index);
			postDelayed2(AbsFilePagerActivity.this::onThumbScrollDone, 50);
		}
	}

	private void onThumbClick(AdapterView<?> parent, View view, int position, long id) {
        pendingThumbScroll = true;
		pager.setCurrentItem(position, false);
	}

	private void onThumbScrollDone() {
		alignThumbs();
		thumbsLocked = false;
	}

	/**
	 * Shifts the strip by distance pixels, then runs a 200 ms ThumbAnimation on the thumbnail. The
	 * animation is built once from that image's height times 16/9 and its height, and later calls
	 * only change its target.
	 */
	private void animateThumbScroll(int distance, ImageView imageView) {
		thumbList.scrollBy(distance, 0);
		if(thumbAnimation == null) {
            thumbAnimation = new ThumbAnimation(imageView, imageView.getHeight()*16/9, imageView.getHeight());
			thumbAnimation.setDuration(200);
		}
		else {
			thumbAnimation.setTarget(imageView);
		}
		imageView.startAnimation(thumbAnimation);
	}

	/**
	 * Child tags are adapter positions set in onBindViewHolder. If the current position is not
	 * among the attached children, alignment is posted again on the application handler until the
	 * scroll brings it on screen.
	 */
	public void alignThumbs() {

		int childCount = thumbList.getLayoutManager().getChildCount();
		if(childCount > 0) {
			FrameLayout first = (FrameLayout)thumbList.getLayoutManager().getChildAt(0);
			FrameLayout last = (FrameLayout)thumbList.getLayoutManager().getChildAt(childCount-1);
			if(currentIndex < (Integer)first.getTag() || currentIndex > (Integer)last.getTag()) {
				MyApplication.getInstance().handler.post(AbsFilePagerActivity.this::alignThumbsDeferred);
				return;
			}

			for (int i = 0; i < childCount; i++) {
				FrameLayout child = (FrameLayout)thumbList.getLayoutManager().getChildAt(i);
				ImageView imageView = (ImageView)child.getChildAt(0);
				if((Integer)child.getTag() == currentIndex) {
					int firstPos = (Integer)first.getTag();
					if(thumbWidth == 0) {
						thumbWidth = first.getMeasuredWidth();
					}

					Rect rect = new Rect();
					thumbList.getGlobalVisibleRect(rect);
					double listViewWidth = rect.right - rect.left;
					// Integer math for the extra width of the 16:9 thumbnail: a 90 px thumbnail
					// gives 90*16/9 - 90 = 70.
					double delta = thumbWidth*16/9-thumbWidth;
					// With a 1080 px strip: (1080 - 90 - 70) / 2 = 460 px on each side, and 460 +
					// 160 + 460 = 1080, so an end thumbnail widened to 160 px can sit in the
					// centre.
					int px = (int)((listViewWidth - thumbWidth-delta)/2.0);
					thumbDecoration.setEdgeSpacing(px);
					//滚动距离为(可见区域-方框尺寸-额外空间)/2
					double a = (double)(thumbList.getChildAt(currentIndex-firstPos).getLeft()-(listViewWidth-thumbWidth)/2.0);
					int b = (int)(a >= 0 ? a - delta/2.0 : a + delta/2.0);
					MyApplication.getInstance().handler.postDelayed(()->animateThumbScroll(b,imageView), 30);
				}
				else {
					// Every thumbnail except the current one is forced square, width equal to
					// height.
					ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
					if(layoutParams.width != layoutParams.height) {
						layoutParams.width = layoutParams.height;
						imageView.setLayoutParams(layoutParams);
					}
				}
			}
		}
	}

	private void alignThumbsDeferred() {
		alignThumbs();
	}

	public String getThumbnailPath(int position) {
		return localResService.getFileThumbnail(filePaths.get(position), 1);
	}

	/**
	 * Defaults to no duration, which hides the duration label; the same holds for the download
	 * marker below.
	 */
	public String getDurationText(int position) {
		return null;
	}

	public boolean isItemDownloading(int position) {
		return false;
	}

	/**
	 * Example: index 2 of five files shows "name.jpg(3/5)".
	 */
	public void updateTitle(int index) {
		String names = FileUtils.getFileName(filePaths.get(index));
		String number = "(" + (index+1) + "/" + filePaths.size() + ")";
		titleText.setText(names + number);
	}

	/**
	 * Asks the current PhotoView whether the touch point is at its left or right edge: both gives
	 * BOTH, one gives LEFT or RIGHT, and neither or no current view gives NONE.
	 */
	@Override
	public EdgeState edgeStateAt(float x, float y) {

		boolean left = false;
		boolean right = false;
		if (currentView != null) {
			left = ((PhotoView) currentView.getTag()).isLeftEdge(x, y);
			right = ((PhotoView) currentView.getTag()).isRightEdge(x, y);
		}

		if (left) {
			return right ? EdgeState.BOTH : EdgeState.LEFT;
		}
		else if (right) {
			return EdgeState.RIGHT;
		}
		else {
			return EdgeState.NONE;
		}
	}

	@Override
	public void onClick(View v) {
		// The portrait and landscape buttons for each action share one handler; other ids do
		// nothing here.
		switch (v.getId()) {
			case R.id.btn_title_album_delete:
			case R.id.file_delete_btn_lay:
				onDeleteClick();
				break;
			case R.id.file_share_btn_lay:
			case R.id.landscape_file_share:
				onShareClick();
				break;
			case R.id.file_filter_btn_lay:
			case R.id.landscape_file_filter:
				onFilterClick();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStatusBarStyle(0, isPortrait());

		setContentView(R.layout.activity_file_pager_layout);

        // The services are set before initData, so subclasses can use localResService there;
        // displayMetrics must be set before initViews, which sizes the thumbnail decoration from
        // it.
        localResService = (albumService = DalterexSDK.getModule(AlbumService.class)).localResService;

		initData();
		displayMetrics = ScreenUtils.getDisplayMetrics(this);
		selectedPositions = new HashSet<>();
		initViews();
		bindClickListeners();
	}

	@Override
	public void onResume() {
		super.onResume();

		// make the thumbnail list follow ViewPager's selected position
		postDelayed2(new Runnable() {

			@Override
			public void run() {
				setCurrentPage(AbsFilePagerActivity.this, currentIndex);
			}
		}, 100);
	}

	public final void bindClickListeners() {
		// A thumbnail tap goes through this listener, so it must be set before a tap; it is
		// assigned here, after the views exist.
		itemClickListener = this::onThumbClick;

		shareBtnLayout.setOnClickListener(this);
		filterBtnLayout.setOnClickListener(this);
		snapshotBtnLayout.setOnClickListener(this);
		mp4BtnLayout.setOnClickListener(this);
		deleteBtnLayout.setOnClickListener(this);

		landscapeFilter.setOnClickListener(this);
		landscapeShare.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {

		@Override
		public ThumbHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_recycle_item, viewGroup, false);
			return new ThumbHolder(itemView);
		}

		/**
		 * The position tag is what alignThumbs reads. Unless thumbsLocked is set, the current item
		 * gets height*16/9 (90 gives 160) and the other items are made square.
		 */
		@Override
		public void onBindViewHolder(ThumbHolder holder, int position) {
			String thumbFilePath = getThumbnailPath(position);
			Glide.with(getBaseContext())
				.load(thumbFilePath)
				.placeholder(R.drawable.album_file_thumb_default)
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(holder.thumbImage);

			String duration = getDurationText(position);
			if(StringUtils.isEmpty(duration)) {
				holder.durationText.setVisibility(View.GONE);
			}
			else {
				holder.durationText.setVisibility(View.VISIBLE);
				holder.durationText.setText(duration);
			}

			holder.downloadText.setVisibility(isItemDownloading(position) ? View.VISIBLE : View.GONE);

			holder.itemView.setTag(position);
			if(!thumbsLocked) {
				if (position != currentIndex) {
					ViewGroup.LayoutParams layoutParams = holder.thumbImage.getLayoutParams();
					if(holder.thumbImage.getWidth() != holder.thumbImage.getHeight()) {
						layoutParams.width = holder.thumbImage.getHeight();
					}
				} else {
					holder.thumbImage.getLayoutParams().width = holder.thumbImage.getHeight()*16/9;
				}
			}
		}

		@Override
		public int getItemCount() {
			return filePaths.size();
		}

		/**
		 * A tap on the image is passed to itemClickListener with the holder's current adapter
		 * position and no parent view.
		 */
		public class ThumbHolder extends RecyclerView.ViewHolder {

			public View itemView;
			public ImageView thumbImage;
			public TextView durationText;
			public TextView downloadText;

			public ThumbHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				thumbImage = (ImageView) itemView.findViewById(R.id.recycler_image);
				durationText = (TextView) itemView.findViewById(R.id.video_thumb_duration_text);
				downloadText = (TextView) itemView.findViewById(R.id.tv_file_item_download);
				thumbImage.setOnClickListener((v)-> onThumbClicked(itemView, v));
			}

			private void onThumbClicked(View thumb, View imageView) {
				itemClickListener.onItemClick(null, thumb, getAdapterPosition(), 0);
			}
		}
	}
}
