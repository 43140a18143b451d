/*
 * Checks that the widget provider receives widget updates and that tapping the widget's image
 * starts LieActivity.
 */
package com.torneto.liedetectorprank;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LieWidgetProviderTest {

    @Test
    public void widgetTapOpensLieActivity() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));

        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(application.getPackageName());
        assertEquals(LieWidgetProvider.class.getName(), application.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name);

        // Two widgets are created and the second is tapped, so the click intent must be set on
        // each widget id passed to the update, not just the first.
        int[] ids = widgets.createWidgets(LieWidgetProvider.class, R.layout.lie_appwidget, 2);
        View view = widgets.getViewFor(ids[1]);
        view.findViewById(R.id.iv_widget).performClick();

        // The start is recorded on the application, as no activity is running in this test.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(LieActivity.class.getName(), intent.getComponent().getClassName());
    }
}
