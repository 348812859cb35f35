/*
 * Copies the display size, density, status bar height and default locale into AppConfig's static
 * fields when the process starts, so other code can read them without a Context.
 */
package cn.at.ma;

import android.app.Application;
import android.util.DisplayMetrics;

import cn.at.ma.util.ScreenUtils;

import java.util.Locale;

public class MaApplication extends Application {
    private static MaApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static MaApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything reads AppConfig, whose mapDir needs this instance.
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenHeight = dm.heightPixels;
        AppConfig.density = dm.density;
        AppConfig.statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        Locale locale = Locale.getDefault();
        AppConfig.language = locale.getLanguage();
        AppConfig.country = locale.getCountry();
    }
}
