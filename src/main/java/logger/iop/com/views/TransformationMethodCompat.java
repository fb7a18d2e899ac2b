/*
 * Declares the same two methods as Android's TransformationMethod, without extending it, so
 * classes can implement them separately.
 */
package logger.iop.com.views;

import android.graphics.Rect;
import android.view.View;

public interface TransformationMethodCompat {

    public CharSequence getTransformation(CharSequence source, View view);

    public void onFocusChanged(View view, CharSequence sourceText,
            boolean focused, int direction, Rect previouslyFocusedRect);

}
