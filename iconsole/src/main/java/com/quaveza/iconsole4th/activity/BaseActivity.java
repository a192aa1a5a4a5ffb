/*
 * Gives each screen a reference to itself and a main-thread handler in onCreate. Once the
 * subclass's onCreate has built its views, onPostCreate paints the action bar in the theme colour.
 * The dialog helpers build AlertDialogs on this activity and report the user's choice through the
 * listener interfaces declared here, or through OnOptionPickListener for pickers.
 */
package com.quaveza.iconsole4th.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.quaveza.iconsole4th.R;
import com.quaveza.iconsole4th.interfaces.OnOptionPickListener;
import com.quaveza.iconsole4th.util.LogoUtil;

import java.util.List;

/**
 * Base of the app's screens: the activity as context, a main-thread handler, the theme colours
 * applied once the subclass has built its views, and the common dialogs and pickers.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null until onCreate runs; lets lambdas and inner classes reach the activity as a context.
     */
    protected BaseActivity mContext;
    protected Handler mHandler;

    /** Told the text of the button that closed a question dialog. */
    public interface OnQuestionResultListener {
        /**
         * Receives the button's own text, so the caller tells buttons apart by comparing it with
         * the texts it passed in; two buttons with the same text can't be told apart.
         */
        void onResult(String button);
    }

    /** Told the text typed into an edit-text dialog. */
    public interface OnTextInputListener {
        void onTextInput(String text);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Both fields are set after super.onCreate, so subclasses can use them once their own call
        // to super.onCreate has returned.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs after the subclass's onCreate, so overrides can use the views it created.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A subclass that called finish() during onCreate gets no theming.
        if (!isFinishing()) {
            initCustomTheme();
        }
    }

    protected void initCustomTheme() {
        // Themes without an action bar return null here, and the colour is then applied nowhere.
        if (getSupportActionBar() != null) {
            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
            // for most other strings.
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor(LogoUtil.getThemeColor())));
        }
    }

    public void showSimpleDialog(String title, String message,
                                 @Nullable DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.strOK, listener)
                .show();
    }

    /**
     * A question with up to three buttons; an empty button text leaves that button out.
     */
    public void showQuestinoDialog(String title, String message, String positive, String negative,
                                   String neutral, OnQuestionResultListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message);
        // Null or empty text drops that button, so an empty neutral text gives a two-button
        // dialog; dismissing by back or an outside tap calls the listener not at all.
        if (positive != null && !positive.isEmpty()) {
            builder.setPositiveButton(positive, (d, w) -> listener.onResult(positive));
        }
        if (negative != null && !negative.isEmpty()) {
            builder.setNegativeButton(negative, (d, w) -> listener.onResult(negative));
        }
        if (neutral != null && !neutral.isEmpty()) {
            builder.setNeutralButton(neutral, (d, w) -> listener.onResult(neutral));
        }
        builder.show();
    }

    public void showEditTextDialog(String title, String message, String text,
                                   OnTextInputListener listener) {
        // Created per dialog and prefilled with text; Cancel calls nothing.
        final EditText editText = new EditText(this);
        editText.setText(text);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton(R.string.strOK,
                        (d, w) -> listener.onTextInput(editText.getText().toString()))
                .setNegativeButton(R.string.strCancel, null)
                .show();
    }

    public void showOptionsPicker(String title, List<String> options, int selected,
                                  OnOptionPickListener listener) {
        showOptionsPicker(title, options.toArray(new String[0]), selected, listener);
    }

    public void showOptionsPicker(String title, String[] options, int selected,
                                  OnOptionPickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setSingleChoiceItems(options, selected, (d, which) -> {
                    d.dismiss();
                    listener.onOptionPicked(which, options[which]);
                })
                .show();
    }
}
