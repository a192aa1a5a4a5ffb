package castkit.core.impl.ui.view.window;

import android.app.Activity;
import android.util.DisplayMetrics;

/** Scales the activity's density so that the screen's short side is DESIGN_WIDTH_DP wide. */
public class ScreenAdapter {

    public static final float DESIGN_WIDTH_DP = 360f;

    public static void apply(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float density = Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH_DP;
        dm.scaledDensity = dm.scaledDensity * density / dm.density;
        dm.density = density;
        dm.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
