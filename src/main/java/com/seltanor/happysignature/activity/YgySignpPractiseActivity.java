/*
 * Practice screen shown after a signature is generated: the image from the "imgUrl" extra sits
 * above a NewDrawPenView where the user traces it. A seek bar sets the pen width, which is always
 * the slider value times eight. The value is kept in pen_size so setPenStyle can apply it again
 * after the clear button resets the canvas. Sharing screenshots only the drawing view, saves it to
 * internal storage and offers it through a FileProvider URI.
 */
package com.seltanor.happysignature.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.seltanor.happysignature.R;
import com.seltanor.happysignature.base.BaseActivity;
import com.seltanor.happysignature.pen.NewDrawPenView;
import com.seltanor.happysignature.utils.FileUtils;
import com.seltanor.happysignature.utils.ImageShowUtil;
import com.seltanor.happysignature.utils.ImageUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 生成签名后的试练
 */
@ContentView( R.layout.activity_ygysign_practise )
public class YgySignpPractiseActivity extends BaseActivity {

    private String imgUrl;

    @ViewInject(R.id.back)
    private ImageView back;

    @ViewInject(R.id.signview_fontimage)
    private ImageView signview_fontimage ;

    @ViewInject(R.id.signview_demo_view)
    private CardView signview_demo_view ;

    @ViewInject(R.id.draw_size_fontsize_size)
    private SeekBar draw_size_fontsize_size ;

    @ViewInject(R.id.draw_size_number)
    private TextView draw_size_number ;

    @ViewInject(R.id.draw_pen_view)
    private NewDrawPenView draw_pen_view ;

    @ViewInject(R.id.signview_clear)
    private Button signview_clear ;

    @ViewInject(R.id.signview_share)
    private Button signview_share ;

    /**
     * Slider units, not pixels; the default 6 gives a pen size of 48.
     */
    private int pen_size = 6 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first so imgUrl is set before init displays it. An empty extra leaves
        // imgUrl null.
        initData();
        init();
    }

    public void initData(){
        if(StringUtils.isNotEmpty(getIntent().getStringExtra("imgUrl"))) {
            imgUrl = getIntent().getStringExtra("imgUrl") ;
        }
    }

    public void init(){
        ImageShowUtil.show(this,signview_fontimage,imgUrl);
        setPenStyle() ;
        draw_size_number.setText(String.valueOf(pen_size));
        draw_size_fontsize_size.setProgress(pen_size);
        draw_size_fontsize_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                draw_size_number.setText(String.valueOf(progress));
                // The view gets eight times the slider value, for example progress 3 gives 24,
                // while the label shows the raw value.
                draw_pen_view.setPenSize(progress*8);
                // Stored so that clear can restore the chosen width after the reset.
                pen_size = progress ;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    /**
     * 清除画板上的字
     */
    @Event(R.id.signview_clear)
    private void clear(View view){
        draw_pen_view.reset();
        // The style is applied again after reset, so the canvas code and the current width stay as
        // the user chose them.
        setPenStyle() ;
    }

    /**
     * 设置画笔
     */
    public void setPenStyle(){
        draw_pen_view.setCanvasCode(6);
        draw_pen_view.setPenSize(pen_size*8);
    }



    /**
     * 生成分享图片
     */
    public void share(View view){
        // A fixed file name in the app's private files directory, overwritten on every share.
        File file = new File(getFilesDir(), "share.jpg");
        FileUtils.saveBitmap(ImageUtil.takeScreenShot(draw_pen_view), file.getPath());
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, null));
    }

    /**
     * 返回
     */
    @Event(R.id.back)
    private void back(View view){
        finish();
    }
}
