package app.cast.sender.ui.common.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A plain dialog around the content view it is given. */
public class BreakLinkDialog extends Dialog {

    public BreakLinkDialog(Context context, View contentView) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
    }
}
