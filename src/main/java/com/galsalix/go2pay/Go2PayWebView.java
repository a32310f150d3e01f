/*
 * A WebView that differs from the platform class only in the keyboard it requests. The four
 * constructors pass straight through to WebView, and onCreateInputConnection switches to a numeric
 * input type while a static URL field on the payment activity is set.
 */
package com.galsalix.go2pay;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class Go2PayWebView extends WebView {

    public Go2PayWebView(Context context) {
        super(context);
    }

    public Go2PayWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Go2PayWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Go2PayWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * While WebViewPayPlutus.secureUrl is non-null, the input type sent to the keyboard is the number
     * class. Otherwise the WebView's own attributes pass through unchanged.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // super runs first so the WebView fills outAttrs for the focused field; the number class
        // then overwrites inputType alone and leaves the other attributes super set.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (WebViewPayPlutus.secureUrl != null) {
            outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        }
        return connection;
    }
}
