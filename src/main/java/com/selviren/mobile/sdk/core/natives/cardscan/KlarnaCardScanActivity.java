/*
 * Customizes a card-scanning screen from an external scanning library and returns the scanned card
 * data to the caller. onCreate builds an analytics manager from the session_id intent extra, then
 * rearranges the inherited views. The library's hooks setNumberAndExpiryAnimated and onCardScanned
 * move cardScanState from HOLD to SCANNING to SUCCESS, and each state adds its own icon beside the
 * instruction text. Texts come from the remote configuration, with string resources as the
 * fallback. Every UI step catches Throwable and reports it to analytics and the logger, so a
 * failure leaves the screen partly set up instead of crashing it.
 */
package com.selviren.mobile.sdk.core.natives.cardscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.getbouncer.cardscan.base.ScanActivityImpl;
import com.getbouncer.cardscan.base.g;
import com.selviren.mobile.R;
import com.selviren.mobile.sdk.analytics.ErrorKeys;
import com.selviren.mobile.sdk.core.analytics.AnalyticLogger;
import com.selviren.mobile.sdk.analytics.AnalyticsManager;
import com.selviren.mobile.sdk.component.AnalyticsLogger;
import com.selviren.mobile.sdk.core.io.assets.manager.config.ConfigManager;
import com.selviren.mobile.sdk.core.log.Logger;
import com.selviren.mobile.sdk.core.util.LocaleUtils;
import com.selviren.mobile.sdk.internal.analytics.event.AnalyticsEvent;
import com.selviren.mobile.sdk.androidutils.DimensionUtils;
import com.selviren.mobile.sdk.core.io.configuration.model.config.TextItem;

import java.util.ArrayList;

/**
 * Extends the library's scan activity and overrides only its hooks; the camera preview and card
 * recognition stay in the base class.
 */
public class KlarnaCardScanActivity extends ScanActivityImpl {
    /**
     * This custom result code goes to the caller when the camera is refused, so it can be told
     * apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int RESULT_REJECTED_PERMISSION = 51000;
    /**
     * Each id is used twice: as a key into the configuration's text items, and as a string
     * resource name when the configuration has no usable value.
     */
    private final String holdTextId = "paymentView.card.instructions.hold";
    private final String scanningTextId = "paymentView.card.instructions.scanning";
    private final String successTextId = "paymentView.card.instructions.success";
    private final String cameraAccessTitleTextId = "paymentView.card.access.title";
    private final String cameraAccessDescriptionTextId = "paymentView.card.access.description";
    private final String cameraAccessActionTextId = "paymentView.card.access.action";
    /**
     * Starts at HOLD, which matches the hold text set in customizeUi; the guards in showScanning
     * and showSuccessful compare against it so repeated callbacks don't stack views.
     */
    private CardScanState cardScanState = CardScanState.HOLD;
    /**
     * The delay is in milliseconds, so the success icon and text stay on screen for 0.7 s before
     * the result is delivered and the activity finishes.
     */
    private static final int RESULT_DELAY = 700;
    /**
     * This stays View.NO_ID until showScanning runs. findViewById returns null for NO_ID,
     * which is why showSuccessful checks for null.
     */
    private int loadingViewId = View.NO_ID;
    /**
     * Analytics manager needed
     * for sending out the Card
     * Scanning Analytics events
     */
    private AnalyticsManager analyticsManager;

    /**
     * Every step sits in one try block, so a missing view or a failed cast stops the remaining
     * steps and leaves the layout half customized. The failure is logged through analyticsManager,
     * which onCreate must therefore set before this runs.
     */
    private void customizeUi() {

        // Define layout, fonts and colors
        try {

            // Extract the current layout of the scan screen
            ConstraintLayout topBar = (ConstraintLayout) findViewById(R.id.closeButton).getParent();
            // Cloning copies the top bar's current constraints, so applyTo changes only the close
            // button's anchoring and leaves the other children as they were.
            ConstraintSet topBarConstraintSet = new ConstraintSet();

            // Create a Constraint set from the topBar layout
            topBarConstraintSet.clone(topBar);

            Button closeButton = findViewById(R.id.closeButton);
            ConstraintLayout.LayoutParams closeButtonLayoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
            // Pinning END to the parent and clearing START moves the close button to the trailing
            // edge instead of leaving it constrained on both sides.
            topBarConstraintSet.connect(closeButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            topBarConstraintSet.clear(closeButton.getId(), ConstraintSet.START);
            topBarConstraintSet.applyTo(topBar);
            closeButtonLayoutParams.setMarginEnd(DimensionUtils.dpToPx(20));
            closeButtonLayoutParams.setMarginStart(0);
            // The margins are left, top, right and bottom in pixels; dpToPx(20) makes the top gap
            // independent of screen density.
            closeButtonLayoutParams.setMargins(
                    0,
                    DimensionUtils.dpToPx(20),
                    0,
                    0
            );
            closeButton.setLayoutParams(closeButtonLayoutParams);

            // Set the dimensions of the empty space for aligning card
            View cardRectangle = findViewById(R.id.cardRectangle);
            // The 28 dp start and end margins set how wide the card alignment area is relative to
            // the screen.
            ConstraintLayout.LayoutParams cardRectangleLayoutParams = (ConstraintLayout.LayoutParams) cardRectangle.getLayoutParams();
            cardRectangleLayoutParams.setMarginEnd(DimensionUtils.dpToPx(28));
            cardRectangleLayoutParams.setMarginStart(DimensionUtils.dpToPx(28));

            // Set the layout params
            cardRectangle.setLayoutParams(cardRectangleLayoutParams);
            // Hide the actual scan area
            cardRectangle.setVisibility(View.INVISIBLE);

            // Hide the fake Scan card view
            View scanCard = findViewById(R.id.scanCard);
            // INVISIBLE keeps the view's size in the ConstraintLayout, so anything constrained to
            // it keeps its position. The torch button below uses GONE instead, which collapses it.
            scanCard.setVisibility(View.INVISIBLE);

            // Set the position card params
            TextView positionCard = findViewById(R.id.positionCard);
            ConstraintLayout.LayoutParams positionCardLayoutParams = (ConstraintLayout.LayoutParams) positionCard.getLayoutParams();
            // Set it closer to the scan area
            positionCardLayoutParams.setMargins(
                    positionCardLayoutParams.leftMargin,
                    DimensionUtils.dpToPx(28),
                    positionCardLayoutParams.rightMargin,
                    positionCardLayoutParams.bottomMargin
            );
            positionCard.setLayoutParams(positionCardLayoutParams);
            positionCard.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // If both text lookups fail, getText returns null and setText(null) leaves the label
            // empty rather than throwing.
            positionCard.setText(this.getText(this.holdTextId));

            // Hide torch button in this case
            View torchButton = findViewById(R.id.flashlightButton);
            torchButton.setVisibility(View.GONE);

            // Swap Shader to give the customized view
            View viewToReplace = findViewById(R.id.shadedBackground);
            // The overlay takes the old view's layout params and id, so every constraint that
            // pointed at shadedBackground now resolves to the overlay.
            View replacementView = new KlarnaCardScanOverlay(this, null);
            replacementView.setLayoutParams(viewToReplace.getLayoutParams());
            replacementView.setId(viewToReplace.getId());
            ViewGroup parent = (ViewGroup) viewToReplace.getParent();
            parent.removeView(viewToReplace);
            // addView appends the overlay as the last child, which draws it above its siblings;
            // that is why positionCard is brought to the front afterwards.
            parent.addView(replacementView);

            // Ensure this is on top of other views so that it's visible
            positionCard.bringToFront();

        } catch (Throwable throwable) {
            String errorMessage = "Error setting up the card scanning view. Error: ";
            errorMessage += throwable.getMessage();
            this.logAnalyticEvent(AnalyticsLogger.INSTANCE.createMessageEvent(null, ErrorKeys.failedToSetupCardScanningView, errorMessage));
            Logger.INSTANCE.logError(this, errorMessage, null);
        }

    }

    /**
     * Resolves text in three steps: the configuration's text item localized for the device locale,
     * then a string resource named by the id, then null. Next, each optional argument replaces the
     * placeholder at the same index. For example, showSuccessful passes typeName as the only
     * argument, so every match of the first configured placeholder becomes that name. Texts
     * requested with no arguments keep their placeholders as written.
     */
    private String getText(String id, String... strings) {
        String text = null;
        try {
            TextItem textItem = ConfigManager.getInstance(null).getConfig().readTextObject(id);
            if (textItem != null) {
                text = textItem.readLocalizationValue(LocaleUtils.getLocale(this));
            }
            if (text == null || text.isEmpty()) {
                // Fall back to the app's string resources
                try {
                    // getIdentifier returns 0 when no resource has this name, and getString(0)
                    // then throws; the inner catch swallows that so the empty check below returns
                    // null.
                    text = this.getString(this.getResources().getIdentifier(id, "string", this.getPackageName()));
                } catch (Throwable ignored) {
                }
                if (text == null || text.isEmpty()) {
                    return null;
                }
            }

            // The text item is looked up a second time here; a null or empty placeholder list
            // skips substitution entirely.
            ArrayList<String> placeholders = this.getTextPlaceholders(id);
            if (placeholders != null && placeholders.size() > 0) {
                if (strings != null && strings.length > 0) {
                    for (int i = 0; i < strings.length; i++) {
                        // replaceAll treats the placeholder as a regular expression and the
                        // argument as a replacement pattern. It pairs them by index, so an
                        // argument without a matching placeholder throws, and the outer catch
                        // turns that into a null result.
                        text = text.replaceAll(placeholders.get(i), strings[i]);
                    }
                }
            }
        } catch (Throwable throwable) {
            String errorMessage = "Error getting the text value in card scanning. Error: ";
            errorMessage += throwable.getMessage();
            this.logAnalyticEvent(AnalyticsLogger.INSTANCE.createMessageEvent(null, ErrorKeys.failedToSetupCardScanningView, errorMessage));
            Logger.INSTANCE.logError(this, errorMessage, null);
            // Any failure yields null, and every caller passes that straight to a TextView or
            // dialog, where it shows as empty text.
            return null;
        }
        return text;
    }

    /**
     * Returns the placeholder list of the configuration item, or null when the item is absent or
     * reading it fails. getText treats null as nothing to substitute.
     */
    private ArrayList<String> getTextPlaceholders(String id) {
        ArrayList<String> placeholders = null;

        try {
            TextItem item = ConfigManager.getInstance(null).getConfig().readTextObject(id);
            if (item != null) {
                placeholders = item.getPlaceholders();
            }
        } catch (Throwable throwable) {
            String errorMessage = "Error reading the text placeholder from config file in card scanning. Error: ";
            errorMessage += throwable.getMessage();
            this.logAnalyticEvent(AnalyticsLogger.INSTANCE.createMessageEvent(null, ErrorKeys.failedToSetupCardScanningView, errorMessage));
            Logger.INSTANCE.logError(this, errorMessage, null);
        }

        return placeholders;
    }

    private void logAnalyticEvent(AnalyticsEvent.AnalyticsEventBuilder builder) {
        // Throws if analyticsManager is still unset, so nothing may log before onCreate assigns
        // it.
        this.analyticsManager.log(builder);
    }

    private void showScanning() {

        try {
            // Only if the current state is not scanning show it
            // Safety check useful when scan fails and rewires all over again
            if (this.cardScanState != CardScanState.SCANNING) {

                // Update state
                cardScanState = CardScanState.SCANNING;

                // Extract the top bar that holds the position card text view
                ConstraintLayout topBar = (ConstraintLayout) findViewById(R.id.closeButton).getParent();

                // Extract the position card view
                TextView positionCard = findViewById(R.id.positionCard);
                // The instruction text changes first; the icon added below then sits beside the
                // new wording.
                positionCard.setText(this.getText(this.scanningTextId));
                // Fix layout properties
                positionCard.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set up a new constraint set for the top bar where the loading image is added
                // and the text view is re-centered
                ConstraintSet topBarConstraintSet = new ConstraintSet();
                AppCompatImageView loadingView = new AppCompatImageView(this);
                loadingView.setId(View.generateViewId());
                // The id is stored so showSuccessful can find this view later, stop its animation
                // and hide it.
                loadingViewId = loadingView.getId();
                topBar.addView(loadingView);
                // Adding the view before cloning means the cloned set already has an entry for it,
                // so the connections below apply to a known child.
                topBarConstraintSet.clone(topBar);
                loadingView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.cardscanning_loading_klarna_inapp_sdk));

                // Start the animation if it's available
                Drawable drawable = loadingView.getDrawable();
                // The animation starts only when the drawable is Animatable; otherwise a static
                // icon is shown.
                if (drawable instanceof Animatable) {
                    ((Animatable) drawable).start();
                }
                // Matching TOP and BOTTOM to the text centers the icon vertically on the text
                // line.
                topBarConstraintSet.connect(
                        loadingView.getId(),
                        ConstraintSet.TOP,
                        positionCard.getId(),
                        ConstraintSet.TOP
                );
                topBarConstraintSet.connect(
                        loadingView.getId(),
                        ConstraintSet.BOTTOM,
                        positionCard.getId(),
                        ConstraintSet.BOTTOM
                );
                topBarConstraintSet.connect(
                        loadingView.getId(),
                        ConstraintSet.END,
                        positionCard.getId(),
                        ConstraintSet.START
                );
                // Icon start at the parent, icon end at the text start, and text start at the icon
                // end form a two-way link. That makes the two views a horizontal chain, which also
                // uses whatever end constraint positionCard already has in the cloned set.
                topBarConstraintSet.connect(
                        loadingView.getId(),
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                );
                // CHAIN_PACKED keeps icon and text next to each other as one block instead of
                // spreading them across the bar.
                topBarConstraintSet.setHorizontalChainStyle(
                        loadingView.getId(),
                        ConstraintSet.CHAIN_PACKED
                );
                topBarConstraintSet.connect(
                        positionCard.getId(),
                        ConstraintSet.START,
                        loadingView.getId(),
                        ConstraintSet.END
                );
                topBarConstraintSet.applyTo(topBar);

            }
        } catch (Throwable throwable) {
            String errorMessage = "Error showing the scanning state in card scanning. Error: ";
            errorMessage += throwable.getMessage();
            this.logAnalyticEvent(AnalyticsLogger.INSTANCE.createMessageEvent(null, ErrorKeys.failedToSetupCardScanningView, errorMessage));
            Logger.INSTANCE.logError(this, errorMessage, null);
        }

    }

    /**
     * Mirrors showScanning, but first stops and hides the loading icon, then adds a check icon and
     * success text naming the card type.
     */
    private void showSuccessful(String result) {
        try {
            // Only if the current state is not already success show it
            // This is for safety from duplicate callbacks
            if (this.cardScanState != CardScanState.SUCCESS) {

                // Update state
                cardScanState = CardScanState.SUCCESS;

                // Need to remove the scanning indication
                ImageView loadingView = findViewById(loadingViewId);
                if (loadingView != null) {
                    Drawable drawable = loadingView.getDrawable();
                    if (drawable instanceof Animatable) {
                        ((Animatable) drawable).stop();
                    }
                    // GONE, rather than INVISIBLE, removes the old icon from layout, so it no
                    // longer takes space next to the text that is now chained to the success icon.
                    loadingView.setVisibility(View.GONE);
                }

                // Extract the top bar
                ConstraintLayout topBar = (ConstraintLayout) findViewById(R.id.closeButton).getParent();

                // Update the card name on the required view and resize
                TextView positionCard = findViewById(R.id.positionCard);
                com.getbouncer.cardscan.base.f cardType = g.b(result);
                // typeName stays "Card" unless the library returns something other than UNKNOWN
                // for the scanned number; in that case the library's own name is used.
                String typeName = "Card";
                if (cardType != com.getbouncer.cardscan.base.f.UNKNOWN) {
                    typeName = cardType.b();
                }
                // typeName is the only argument, so it fills the first placeholder of the success
                // text.
                positionCard.setText(this.getText(this.successTextId, typeName));
                // fix layout properties
                positionCard.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

                // Set up a new constraint set for the top bar where the check image is added
                // and the text view is re-centered
                ConstraintSet topBarConstraintSet = new ConstraintSet();
                AppCompatImageView successImageView = new AppCompatImageView(this);
                successImageView.setId(View.generateViewId());
                topBar.addView(successImageView);
                topBarConstraintSet.clone(topBar);
                // The library picks the drawable resource from the scanned number, so the success
                // icon varies with the value in result.
                successImageView.setImageDrawable(AppCompatResources.getDrawable(
                        this,
                        g.b(g.b(result))
                ));

                topBarConstraintSet.connect(
                        successImageView.getId(),
                        ConstraintSet.TOP,
                        positionCard.getId(),
                        ConstraintSet.TOP
                );
                topBarConstraintSet.connect(
                        successImageView.getId(),
                        ConstraintSet.BOTTOM,
                        positionCard.getId(),
                        ConstraintSet.BOTTOM
                );
                topBarConstraintSet.connect(
                        successImageView.getId(),
                        ConstraintSet.END,
                        positionCard.getId(),
                        ConstraintSet.START
                );
                topBarConstraintSet.connect(
                        successImageView.getId(),
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                );
                topBarConstraintSet.setHorizontalChainStyle(
                        successImageView.getId(),
                        ConstraintSet.CHAIN_PACKED
                );
                topBarConstraintSet.connect(
                        positionCard.getId(),
                        ConstraintSet.START,
                        successImageView.getId(),
                        ConstraintSet.END
                );
                topBarConstraintSet.applyTo(topBar);

            }
        } catch (Throwable throwable) {
            String errorMessage = "Error showing the successful state in card scanning. Error: ";
            errorMessage += throwable.getMessage();
            this.logAnalyticEvent(AnalyticsLogger.INSTANCE.createMessageEvent(null, ErrorKeys.failedToSetupCardScanningView, errorMessage));
            Logger.INSTANCE.logError(this, errorMessage, null);
        }


    }

    /**
     * Shows success at once, then waits RESULT_DELAY before returning. The caller receives
     * RESULT_OK and an Intent whose extras cardNumber, expiryMonth and expiryYear carry the three
     * scanned values.
     */
    @Override
    protected void onCardScanned(final String pan, final String expiryMonth, final String expiryYear) {
        // Add success state
        this.showSuccessful(pan);
        // Need to delay return so that it's visible
        new Handler(Looper.myLooper()).postDelayed(() -> {
            Intent intent = new Intent();
            intent.putExtra("cardNumber", pan);
            intent.putExtra("expiryMonth", expiryMonth);
            intent.putExtra("expiryYear", expiryYear);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }, RESULT_DELAY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class sets up its own screen first; customizeUi finds the inherited views by
        // id, so it must run after super.onCreate.
        super.onCreate(savedInstanceState);
        // Get the session id
        String sessionId = getIntent().getStringExtra("session_id");
        // Create the analytics manager
        analyticsManager = new AnalyticsManager(null, AnalyticLogger.Companion.create(null, sessionId));
        this.customizeUi();
    }

    /**
     * Only the denied branch changes the screen; the granted branch just marks the check done so
     * the base class can continue.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Only the first result is checked. An empty array throws here, is logged, and leaves
            // the screen unchanged.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Go back on the scan
                this.mIsPermissionCheckDone = true;
            } else {

                // Sets the inherited denial flag before showing the dialog.
                this.wasPermissionDenied = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = this.getText(cameraAccessDescriptionTextId);
                String title = this.getText(cameraAccessTitleTextId);
                // Title, message and button text all come from getText and may be null, which
                // leaves that part of the dialog blank.
                builder.setMessage(message).setTitle(title);
                // Setup the result of tapping on the OK button
                String button = this.getText(cameraAccessActionTextId);
                // Tapping the button is the only way out: it returns RESULT_REJECTED_PERMISSION
                // without data and closes the screen.
                builder.setPositiveButton(button, (dialog, id) -> {
                    // Set a custom code to tell receiver it was a permission denied
                    setResult(RESULT_REJECTED_PERMISSION);
                    finish();
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                // With touches outside and the back key both unable to cancel the dialog, the user
                // can only dismiss it with the button.
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Throwable throwable) {
            String errorMessage = "Error processing the camera permission result in card scanning. Error: ";
            errorMessage += throwable.getMessage();
            this.logAnalyticEvent(AnalyticsLogger.INSTANCE.createMessageEvent(null, ErrorKeys.failedToSetupCardScanningView, errorMessage));
            Logger.INSTANCE.logError(this, errorMessage, null);
        }

    }

    /**
     * The number argument is ignored; this hook only serves as the signal to enter the scanning
     * state. The guard in showScanning makes repeated calls add no further icons while the state
     * is already SCANNING.
     */
    @Override
    protected void setNumberAndExpiryAnimated(long number) {
        // Set the state to scanning
        this.showScanning();
    }

    /**
     * Class enum that controls the different
     * card states
     */
    private enum CardScanState {
        /**
         * HOLD is the initial state; SCANNING and SUCCESS are set only by showScanning and
         * showSuccessful.
         */
        HOLD,
        SCANNING,
        SUCCESS
    }
}
