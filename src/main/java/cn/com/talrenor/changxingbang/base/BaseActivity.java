/*
 * Base activity that, when created, tints the status bar with the primary dark colour, registers
 * itself with the application singleton, and keeps a public flag saying whether it has been
 * destroyed. Subclasses get all of this by calling super.onCreate, and may override the protected
 * setViewBar to change the bar styling.
 */
package cn.com.talrenor.changxingbang.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import cn.com.talrenor.changxingbang.R;
import cn.com.talrenor.changxingbang.utils.L;
import cn.com.talrenor.changxingbang.utils.SystemBarTintManager;

public class BaseActivity extends AppCompatActivity {
    /**
     * Reset to false in onCreate and set true in onDestroy, so code holding this activity can test
     * whether it is still alive.
     */
    public boolean isDestroy = false;
    public AppCompatActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*设置沉浸式状态栏*/
        setViewBar();
        isDestroy = false;
        // If the application singleton is not available, the activity is only logged and not
        // registered.
        if (MyApplication.getInstance() == null) {
            L.i(".........................................");
        } else {
            MyApplication.getInstance().addActivity(this);
        }

        mContext=this;
    }

    protected void setViewBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setTranslucentStatus(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏
        tintManager.setStatusBarTintEnabled(true);

        // 设置颜色
        tintManager.setStatusBarTintResource(R.color.colorPrimaryDark);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        final WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit, leaving the other window flags
        // unchanged.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }
}
