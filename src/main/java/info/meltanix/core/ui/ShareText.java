/*
 * A TextView with only the constructor that layout inflation calls, so that layouts can name it.
 */
package info.meltanix.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The TextView that shows a page's text. */
public class ShareText extends TextView {

	public ShareText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
