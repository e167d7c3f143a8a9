/*
 * Checks that FooterView inflates its layout and that the view ids packaged with the resources
 * match the constants in R.
 */
package com.galvovex.fuzhouwb.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource pipeline: aapt's package, pinned to R.java, read by first-commit code. */
@RunWith(RobolectricTestRunner.class)
public class FooterViewTest {

	@Test
	public void footerInflatesItsLayoutAndShowsTheText() {
		FooterView footer = new FooterView(RuntimeEnvironment.getApplication());
		footer.setTextView("更多");
		footer.setProgressVisibility(View.GONE);

		// Looks a view up by a literal id. The assertSame on the next line ties that id to
		// R.id.footer_view_title, so any drift between the packaged ids and R fails here.
		TextView title = footer.findViewById(0x7f0800ce);
		assertSame(title, footer.findViewById(R.id.footer_view_title));
		assertEquals("更多", title.getText().toString());
		assertEquals(View.GONE, footer.findViewById(0x7f0800cf).getVisibility());
	}
}
