/*
 * Fills a com.youth Banner with a list of image entries and starts it, with an optional loop
 * interval, rounded corners and page transition. Every show overload funnels into the six-argument
 * show. That method configures the banner, attaches an ImageAdapter built from the list plus a
 * CircleIndicator, and then starts it. ImageAdapter is an inner class, so its click handlers read
 * this object's bannerClickListener at click time, and a listener set after show still takes
 * effect. getPageTransformer turns the integer constants into transformer instances.
 */
package com.seltanor.happysignature.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AlphaPageTransformer;
import com.youth.banner.transformer.DepthPageTransformer;
import com.youth.banner.transformer.RotateDownPageTransformer;
import com.youth.banner.transformer.RotateUpPageTransformer;
import com.youth.banner.transformer.RotateYTransformer;
import com.youth.banner.transformer.ScaleInTransformer;
import com.youth.banner.transformer.ZoomOutPageTransformer;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * @Description: banner
 */
public class BannerUtil implements OnBannerListener {
    /**
     * Integer keys for getPageTransformer. They share names with the imported transformer classes:
     * in an expression such as a case label the simple name resolves to this int field, while
     * after new it names the class.
     */
    public static final int AlphaPageTransformer = 1;
    public static final int DepthPageTransformer = 2;
    public static final int RotateDownPageTransformer = 3;
    public static final int RotateUpPageTransformer = 4;
    public static final int RotateYTransformer = 5;
    public static final int ScaleInTransformer = 6;
    public static final int ZoomOutPageTransformer = 7;
    private static BannerUtil bannerUtil;
    /**
     * Receives the position of a tapped slide, and null means taps are ignored. OnBannerClick and
     * every ImageAdapter created by this object share it.
     */
    private BannerClickListener bannerClickListener;

    /**
     * A loop time and radius of zero keep the Banner's own settings, because the full overload
     * only applies values above zero.
     */
    public void show(Activity context, Banner banner, List<Object> bannerList) {
        show(context, banner, bannerList, 0, 0, null);
    }

    public void show(Activity context, Banner banner, List<Object> bannerList
            , int radius) {
        show(context, banner, bannerList, 0, radius, null);
    }

    public void show(Activity context, Banner banner, List<Object> bannerList, long loopTime) {
        show(context, banner, bannerList, loopTime, 0, null);
    }

    public void show(Activity context, Banner banner, List<Object> bannerList, long loopTime, int radius) {
        show(context, banner, bannerList, loopTime, radius, null);
    }

    public void show(Activity context, Banner banner, List<Object> bannerList, ViewPager2.PageTransformer pageTransformer) {
        show(context, banner, bannerList, 0, 0, pageTransformer);
    }

    public void show(Activity context, Banner banner, List<Object> bannerList
            , int radius, ViewPager2.PageTransformer pageTransformer) {
        show(context, banner, bannerList, 0, radius, pageTransformer);
    }

    public void show(Activity context, Banner banner, List<Object> bannerList, long loopTime
            , int radius, ViewPager2.PageTransformer pageTransformer) {
        // A null list or activity makes the call a no-op and leaves the banner untouched. The
        // banner itself is not checked, so it must be non-null.
        if (bannerList == null || context == null) {
            return;
        }
        //设置循环时间
        if (loopTime > 0) {
            banner.setLoopTime(loopTime);
        }
        //设置圆角
        if (radius > 0) {
            // The caller's radius in dp is converted to pixels, which setBannerRound takes.
            banner.setBannerRound(UIUtils.dp2px(context, radius));
        }
        //设置切换效果
        if (pageTransformer != null)
            banner.setPageTransformer(pageTransformer);
        // context must also be a LifecycleOwner, for example an AppCompatActivity, or this cast
        // throws ClassCastException. Loop time, radius and transformer are applied before the
        // adapter is set and start is called.
        banner.addBannerLifecycleObserver((LifecycleOwner) context)//添加生命周期观察者
                .setAdapter(new ImageAdapter(context, bannerList))
                .setIndicator(new CircleIndicator(context));
        banner.start();
    }

    @Override
    public void OnBannerClick(Object data, int position) {
        if (bannerClickListener != null) {
            bannerClickListener.onClick(position);
        }
    }

    public void setBannerClickListener(BannerUtil.BannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }

    public interface BannerClickListener {
        public void onClick(int position);
    }

    public class ImageAdapter extends BannerAdapter<Object, ImageAdapter.BannerViewHolder> {
        private Activity context;

        public ImageAdapter(Activity context, List<Object> mDatas) {
            super(mDatas);
            this.context = context;
        }

        //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
        @Override
        public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            // The view is created in code rather than inflated. MATCH_PARENT in both directions
            // plus CENTER_CROP fills the whole slide and crops any overflow.
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new BannerViewHolder(imageView);
        }


        //绑定数据
        @Override
        public void onBindView(BannerViewHolder holder, Object data, int position, int size) {
            // Entries that are neither String nor Integer get no new image but still get the click
            // handler below. Because RecyclerView reuses holders, such a slot can keep the image a
            // reused holder last showed.
            if (data instanceof String) {
                ImageShowUtil.show(context,holder.imageView,data.toString());
            }
            if (data instanceof Integer) {
                // The Integer is treated as a drawable resource id. Round-tripping it through
                // toString and NumberUtils.toInt gives back the same value.
                holder.imageView.setImageResource(NumberUtils.toInt(data.toString()));
            }
            // Each bind installs a fresh listener that replaces the one left by the holder's
            // previous item, so the captured position is always the one passed to this bind.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onClick(position);
                    }
                }
            });
        }

        class BannerViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public BannerViewHolder(ImageView imageView) {
                super(imageView);
                this.imageView = imageView;
            }
        }
    }

    /**
     * Follows ContextWrapper base contexts until it reaches an Activity. It returns null for a
     * null context or for a chain that ends without one.
     */
    private static Activity scanForActivity(Context context) {
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /**
     * Values 1 through 7 pick the matching transformer, and any other value, such as 0 or 8, falls
     * back to AlphaPageTransformer. A new instance is returned on each call.
     */
    public static ViewPager2.PageTransformer getPageTransformer(int pageTransformer) {
        switch (pageTransformer) {
            case AlphaPageTransformer:
                return new AlphaPageTransformer();
            case DepthPageTransformer:
                return new DepthPageTransformer();
            case RotateDownPageTransformer:
                return new RotateDownPageTransformer();
            case RotateUpPageTransformer:
                return new RotateUpPageTransformer();
            case RotateYTransformer:
                return new RotateYTransformer();
            case ScaleInTransformer:
                return new ScaleInTransformer();
            case ZoomOutPageTransformer:
                return new ZoomOutPageTransformer();
            default:
                return new AlphaPageTransformer();
        }
    }
}
