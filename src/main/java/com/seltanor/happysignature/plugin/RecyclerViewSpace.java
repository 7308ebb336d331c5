package com.seltanor.happysignature.plugin;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around list items. Each item gets the horizontal space on its left and right, so two
 * columns sit twice that apart, and the vertical space below it.
 */
public class RecyclerViewSpace extends RecyclerView.ItemDecoration {

    private int horizontal;
    private int vertical;

    public RecyclerViewSpace(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(horizontal, 0, horizontal, vertical);
    }
}
