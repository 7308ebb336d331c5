// Stand-in for PagerBottomTabStrip (not served): a tab item with an icon over a title.
package me.majiajie.pagerbottomtabstrip.item;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.R;

/**
 * This item only builds an icon and a title in code, unlike the library's item, which inflates a
 * layout and can also show a message badge or count.
 */
public class NormalItemView extends BaseTabItem {

    private final ImageView icon;
    private final TextView title;
    private int drawable;
    private int checkedDrawable;
    private int textDefaultColor = Color.GRAY;
    private int textCheckedColor = Color.BLACK;
    private boolean checked;

    public NormalItemView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        icon = new ImageView(context);
        icon.setId(R.id.icon);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL);
        iconParams.topMargin = Math.round(6 * density);
        addView(icon, iconParams);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        titleParams.bottomMargin = Math.round(4 * density);
        addView(title, titleParams);
    }

    public void initialize(int drawableRes, int checkedDrawableRes, String title) {
        this.drawable = drawableRes;
        this.checkedDrawable = checkedDrawableRes;
        this.title.setText(title);
        refresh();
    }

    public void setTextDefaultColor(int color) {
        textDefaultColor = color;
        refresh();
    }

    public void setTextCheckedColor(int color) {
        textCheckedColor = color;
        refresh();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        refresh();
    }

    private void refresh() {
        icon.setImageResource(checked ? checkedDrawable : drawable);
        title.setTextColor(checked ? textCheckedColor : textDefaultColor);
    }
}
