/*
 * Hosts the lie-detector screen: it inflates the main layout, keeps the screen on and wires up the
 * LieView so the view can report its size and show dialogs. It builds two managed dialogs, an info
 * dialog and a rating prompt. When the view first reports its height, the top bar is resized to a
 * fixed fraction of it. The info dialog appears by itself on the first five creations, counted in
 * AppPrefs, and the other-app icon views are handed to AppRotation on create and refreshed on each
 * resume.
 */
package com.torneto.liedetectorprank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import com.torneto.liedetectorprank.apps.AppRotation;
import com.torneto.liedetectorprank.apps.PackageChecker;

public class LieActivity extends Activity implements SizeCallback {

    LieView lieView;
    LinearLayout topLayout;

    Context context;
    PackageChecker packageChecker;

    /**
     * Fraction of the LieView height given to the top bar; a view 1000 px tall yields a 135 px
     * bar.
     */
    final float topHeightRatio = 0.13515624f;
    private boolean layoutDone = false;

    /**
     * Package-visible so LieView's scan code can request the rating dialog by this id.
     */
    static final int rateDialogId = 1;
    private static final int infoDialogId = 2;

    private static final int[] otherGameIds = {R.id.other_games_1, R.id.other_games_2, R.id.other_games_3, R.id.other_games_4};


    @Override
    public void onSizeChanged(int width, int height) {
        // The resize runs only once; if the top bar was not found, the flag is cleared so a later
        // size report can try again.
        if (!layoutDone) {
            layoutDone = true;
            int topHeight = (int) (height * topHeightRatio);

            if (topLayout != null) {
                topLayout.getLayoutParams().height = topHeight;
                topLayout.requestLayout();
            } else
                layoutDone = false;
        }
    }

    public void clickInfo(View view) {
        showDialog(infoDialogId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // do not allow to turn off screen

        packageChecker = PackageChecker.getInstance(this);

        context = this;

        // These lookups come before setCallback, which may call onSizeChanged at once if the
        // surface is already ready, and onSizeChanged needs topLayout.
        topLayout = findViewById(R.id.lay_top);
        lieView = findViewById(R.id.lay_lieview);
        lieView.setCallback(this);
        lieView.setLieActivity(this);

        // Checking and then incrementing means the automatic show stops after five creations, and
        // these include creations caused by configuration changes.
        if (AppPrefs.getInfoShowCount(this) < 5) {
            showDialog(infoDialogId);
            AppPrefs.incrementInfoShow(this);
        }

        AppRotation.setViewIds(this, otherGameIds);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The managed-dialog mechanism calls this once per id and reuses the result, so these
        // listeners are bound only once.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        switch (id) {
            case rateDialogId:
                View view = LayoutInflater.from(this).inflate(R.layout.rate_layout, null);
                adb.setTitle(R.string.rateTitle);
                adb.setIcon(R.mipmap.ic_launcher_round);
                adb.setView(view);
                // Not cancelable, so only the two buttons close it. The negative button has no
                // listener and just dismisses, leaving the rated flag unset so the prompt can come
                // back.
                adb.setCancelable(false);
                adb.setPositiveButton(R.string.ratenow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.setRated(LieActivity.this); // dont show again
                        // The rated flag is already committed at this point, so the prompt stops
                        // even if opening the store listing goes wrong.
                        packageChecker.openStoreListing(LieActivity.this, AppRotation.getPrimaryPackage(21), AppRotation.getAlternatePackage(21));
                    }
                });
                adb.setNegativeButton(R.string.ratelater, null);
                return adb.create();

            case infoDialogId:
                CharSequence infoText;
                // If building the HTML version throws, the plain-text string resource is used
                // instead.
                try {
                    infoText = Html.fromHtml(getResources().getString(R.string.infoHTML));
                } catch (Exception ex) {
                    infoText = getResources().getString(R.string.infoTEXT);
                }
                adb.setTitle(R.string.info_title);
                adb.setCancelable(false);
                adb.setIcon(R.mipmap.ic_launcher_round);
                adb.setMessage(infoText);
                adb.setPositiveButton(R.string.watch_tutorial, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands the tutorial video URI to whichever app handles ACTION_VIEW for
                        // it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=AmltfoVpbyE")));
                    }
                });
                adb.setNegativeButton(R.string.ok, null);
                return adb.create();
        }

        return null;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the other-app icons on every resume, not only on first creation.
        AppRotation.showRotatingIcons(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
