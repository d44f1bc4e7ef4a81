/*
 * Full-screen photo pager. onCreate reads the image and caption arrays from the Intent, creates a
 * Volley queue and builds the pager, whose adapter makes one ImageView per page and fills it
 * through loadImage. The page indicator calls showDescription on every page change. The first page
 * fires no change event, so initView calls showDescription(0) itself. The queue lives as long as
 * the activity and is stopped in onDestroy.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.ToastUtils;
import cn.com.teltalix.zeyi.widget.gallery.HackyViewPager;
import cn.com.teltalix.zeyi.widget.gallery.PageIndicator;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Pages through a task's photos full screen. Extra "images" (String[]) holds http URLs, loaded in
 * the background, or local file paths; the optional "descriptions" (String[]) gives a caption per
 * photo, shown where one is given.
 */
public class ImagePagerActivity extends Activity {
    private Context mContext;
    private String[] images, descriptions;
    private TextView tvDescription;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        mContext = this;
        images = getIntent().getStringArrayExtra("images");
        // A missing extra becomes an empty array, so getCount returns 0 instead of throwing.
        if (images == null) {
            images = new String[0];
        }
        descriptions = getIntent().getStringArrayExtra("descriptions");
        mQueue = Volley.newRequestQueue(mContext);
        initView();
    }

    private void initView() {
        tvDescription = (TextView) findViewById(R.id.tv_description);
        HackyViewPager pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter());
        PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDescription(position);
            }
        });
        showDescription(0);
    }

    private void showDescription(int position) {
        // No caption is shown when the array is missing or shorter than the photo list. For
        // example, 3 photos with 2 captions leave index 2 without text.
        String text = descriptions != null && position < descriptions.length ? descriptions[position] : null;
        tvDescription.setText(text);
        // Null or empty text hides the view so it takes up no space.
        tvDescription.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private void loadImage(final ImageView imageView, String path) {
        // A null entry leaves that page blank.
        if (path == null) {
            return;
        }
        // Both http and https URLs start with "http" and go to the network. Anything else is
        // decoded as a local file, synchronously and at full size.
        if (!path.startsWith("http")) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
            return;
        }
        // Scaled down to the screen while decoding, so a large photo does not use too much memory.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The listener sets the bitmap on the ImageView this page created, even if the pager has
        // removed that view by the time the response arrives.
        mQueue.add(new ImageRequest(path, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, dm.widthPixels, dm.heightPixels, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only a toast appears, and the page stays empty.
                ToastUtils.show(mContext, "图片加载失败");
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are no longer processed
        // after the activity is gone.
        mQueue.stop();
    }

    /**
     * Pages are created on demand and removed when the pager drops them, so only the pages the
     * ViewPager keeps hold an ImageView.
     */
    class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            loadImage(imageView, images[position]);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so comparing identity is
            // enough.
            return view == object;
        }
    }
}
