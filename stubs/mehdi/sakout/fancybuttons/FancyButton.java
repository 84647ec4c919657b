/*
 * Stand-in for com.github.medyo:fancybuttons' FancyButton (not served here): a round-cornered
 * button showing an icon, on a solid background colour.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class FancyButton extends AppCompatImageButton {
    private final GradientDrawable background = new GradientDrawable();

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setCornerRadius(1000f);
        setBackground(background);
    }

    public void setIconResource(int resId) {
        setImageResource(resId);
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }
}
