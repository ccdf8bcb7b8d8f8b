/*
 * Runs the subscription purchase screen: onCreate binds the views and registers the billing
 * service as a lifecycle observer, and each onResume resets the buy button to a disabled verifying
 * state. When entitlements arrive, an existing subscription is shown as active or offered for
 * resubscribe; with none, a product query follows and onProductInfo puts the price on the button.
 * A buy click shows the wait screen and launches the purchase flow. onPurchaseResult then returns
 * to the main screen, requests fresh entitlements if the activity is resumed, and logs the
 * outcome. Four views act as alternative screens, toggled by the show methods.
 */
package com.cyronia.quickstocks;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Lifecycle;

import app.analytics.AnalyticsLogger;
import app.model.FlaggedStamp;
import app.model.TextHolder;
import app.subscription.SubscriptionUtils;
import app.util2.Assertions;
import app.util2.LinkUtils;
import app.util2.SubscriptionState;

import com.cyronia.mslibraries.msbilling.core.MSBillingService;
import com.cyronia.mslibraries.mscachedsubscription.MSCachedSubscription;

import java.util.Map;
import java.util.Set;

public class SubscriptionsActivity extends AppCompatActivity implements app.billing.BillingListener {

    // app chrome
    TextView label1MonthView, desc1MonthView;
    Button buy1MonthButton;
    /**
     * Opens the manage-subscriptions link; it is attached to the description only while a
     * subscription exists.
     */
    View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LinkUtils.openLink(v.getContext(), getString(R.string.manage_subscriptions_url));
        }
    };

    // current subscription; when set, the description links to subscription management
    FlaggedStamp currentSubscription = null;
    @Override
    protected void onResume() {
        super.onResume();

        // reset the purchase UI to its verifying state
        showMainScreen();

        // Each resume starts from a disabled verifying button and a plain description, and the
        // entitlements result later replaces this state.
        buy1MonthButton.setEnabled(false);
        buy1MonthButton.setText(getString(R.string.purchase_verifying));
        desc1MonthView.setText(getString(R.string.purchase_1month_desc));
        desc1MonthView.setOnClickListener(null);

        // Cleared so a subscription seen before the pause cannot choose the SKU or the analytics
        // event until entitlements report again.
        currentSubscription = null;
    }


    // show subscription screens
    private void showConnectionError(String errorCode) {
        // The four screen views are switched so that one of them is visible, and the error code is
        // formatted into the message text.
        findViewById(R.id.subscriptions_mainscreen).setVisibility(View.GONE);
        findViewById(R.id.subscriptions_waitscreen).setVisibility(View.GONE);
        findViewById(R.id.subscriptions_billingunavailable).setVisibility(View.GONE);

        TextView errorView = findViewById(R.id.connection_errorscreen);
        errorView.setText(String.format(getString(R.string.check_internet_connection), errorCode));
        errorView.setVisibility(View.VISIBLE);
    }
    private void showBillingUnavailable(String errorCode) {
        findViewById(R.id.subscriptions_mainscreen).setVisibility(View.GONE);
        findViewById(R.id.subscriptions_waitscreen).setVisibility(View.GONE);

        TextView errorView = findViewById(R.id.subscriptions_billingunavailable);
        errorView.setText(String.format(getString(R.string.billing_unavailable), errorCode));
        errorView.setVisibility(View.VISIBLE);

        findViewById(R.id.connection_errorscreen).setVisibility(View.GONE);
    }
    private void showMainScreen() {
        findViewById(R.id.subscriptions_mainscreen).setVisibility(View.VISIBLE);
        findViewById(R.id.subscriptions_waitscreen).setVisibility(View.GONE);
        findViewById(R.id.subscriptions_billingunavailable).setVisibility(View.GONE);
        findViewById(R.id.connection_errorscreen).setVisibility(View.GONE);
    }
    private void showWaitScreen() {
        findViewById(R.id.subscriptions_mainscreen).setVisibility(View.GONE);
        findViewById(R.id.subscriptions_waitscreen).setVisibility(View.VISIBLE);
        findViewById(R.id.subscriptions_billingunavailable).setVisibility(View.GONE);
        findViewById(R.id.connection_errorscreen).setVisibility(View.GONE);
    }

    // purchase events
    public void OnBuyClicked(View view) {

        // do not purchase when the billing service isn't ready
        if(!MSBillingService.getInstance().isReady()) {
            Toast.makeText(this, R.string.toast_subscriptions_not_supported, Toast.LENGTH_LONG).show();
            return;
        }

        // Only clicks from the one-month button start a purchase. The wait screen stays up until
        // onPurchaseResult returns to the main screen.
        if( view == buy1MonthButton)
        {
            showWaitScreen();

            // With no known subscription, the fixed one-month SKU is bought. Otherwise the
            // existing subscription's label is bought again, which is the resubscribe path the
            // button offers when that subscription is disabled.
            if(currentSubscription == null) {
              MSBillingService.getInstance().launchPurchaseFlow(this, this, "production.subscription.1month.0199");
            }
            else {
                MSBillingService.getInstance().launchPurchaseFlow(this, this, currentSubscription.label);
            }
        }
    }

    @Override
    public void onPurchaseResult(app.billing.PurchaseResult result) {
        boolean ok = result.status == app.billing.PurchaseResult.PurchaseStatus.OK;

        // The button is reset to verifying whatever the outcome, and it becomes usable again only
        // when refreshed entitlements or product info arrive.
        buy1MonthButton.setEnabled(false);
        buy1MonthButton.setText(getString(R.string.purchase_verifying));
        showMainScreen();

        // refresh the entitlements while the screen is resumed
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
          MSBillingService.getInstance().updateEntitlements(this);

        if( !ok )
        {
            // PURCHASE_NOT_COMPLETED shows no toast; every other failure status shows one, with a
            // generic message for statuses not listed.
            switch(result.status) {
                case PURCHASE_NOT_COMPLETED:
                    break;
                case ITEM_ALREADY_OWNED:
                    Toast.makeText(this, R.string.toast_item_already_owned, Toast.LENGTH_LONG).show();
                    break;
                case UNKNOWN_SKU:
                    Toast.makeText(this, R.string.toast_unknown_sku, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, R.string.toast_error_launching_purchase_flow, Toast.LENGTH_LONG).show();
                    break;
            }
        }

        // log the purchase result
        String statusString = ok ? "Success":"Failed";
        String desc = statusString + ": " + result.toString();
        // currentSubscription holds the last entitlements result, so it decides whether the
        // attempt is logged as a new subscription or as a resubscribe.
        if(currentSubscription == null)
            AnalyticsLogger.logNewSubscription(desc);
        else
            AnalyticsLogger.logResubscribe(desc);

    }

    // entitlements events
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        Toolbar toolbar = findViewById(R.id.toolbar_shared);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        label1MonthView = findViewById(R.id.purchase_1month_label_textview);
        desc1MonthView = findViewById(R.id.purchase_1month_desc_textview);
        buy1MonthButton = findViewById(R.id.purchase_1month_buy_button);

        // Registering the billing service as an observer passes this activity's lifecycle events
        // to it.
        getLifecycle().addObserver(MSBillingService.getInstance());
    }

    /**
     * Price query requested from onEntitlementsResult when no subscription exists. Success
     * needs both an OK status and details for the one-month SKU; anything else shows
     * billing-unavailable with the error code.
     */
    @Override
    public void onProductInfo(app.billing.PurchasesResult result, Map<String, TextHolder> purchaseSkuDetails) {
        boolean ok = result.status == app.billing.PurchasesResult.PurchasesStatus.OK;
        if(ok)
            ok = purchaseSkuDetails != null && purchaseSkuDetails.containsKey("production.subscription.1month.0199");
        buy1MonthButton.setEnabled(ok);
        if(ok)
        {
            // Success is expected to mean exactly one SKU entry and no cached subscription, since
            // this query is made only when no subscription was found.
            Assertions.assertTrue( purchaseSkuDetails.size() == 1 );
            Assertions.assertTrue( !MSCachedSubscription.getInstance().isSubscribed() );

            TextHolder textHolder = purchaseSkuDetails.get("production.subscription.1month.0199");
            // The price text comes straight from the SKU details, with a per-month suffix
            // appended.
            buy1MonthButton.setText(textHolder.text + " / month");
            showMainScreen();
        }
        else {
            showBillingUnavailable(result.errorCode);
        }

        String msg = ((ok) ? "Success" : "Failed") + ": " + result.toString();
        AnalyticsLogger.logProductQuery(msg);
    }
    @Override
    public void onEntitlementsResult(app.billing.EntitlementsResult result, Set<FlaggedStamp> subscriptions, String token) {
        boolean ok = result.status == app.billing.EntitlementsResult.SubscriptionsStatus.OK;

        // cache the subscription state
        if ( ok )
        {
            // A null result means no subscription, and the subscribed flag is also stored app-wide
            // through SubscriptionState.
            currentSubscription = SubscriptionUtils.findSubscription(subscriptions);
            boolean subscribed = currentSubscription != null;
            SubscriptionState.setSubscribed(subscribed);

            if(currentSubscription != null)
            {
                // update UI
                if(currentSubscription.enabled == null)
                {
                    // A null enabled flag is treated like true: the subscription is shown as
                    // active and the button is disabled.
                    buy1MonthButton.setEnabled(false);
                    buy1MonthButton.setText(getString(R.string.purchase_active));
                }
                else if(currentSubscription.enabled) {
                    buy1MonthButton.setEnabled(false);
                    buy1MonthButton.setText(getString(R.string.purchase_active));
                }
                else {
                    // Only a subscription that is explicitly disabled can be bought again from
                    // here.
                    buy1MonthButton.setEnabled(true);
                    buy1MonthButton.setText(getString(R.string.purchase_resubscribe));
                }
                // In both cases the description becomes a tappable link to subscription
                // management.
                desc1MonthView.setText(HtmlCompat.fromHtml(getString(R.string.manage_subscriptions), HtmlCompat.FROM_HTML_MODE_LEGACY));
                desc1MonthView.setOnClickListener(manageClickListener);
            }

            // we need to get the price listed on play billing
            else
            {
                // The button stays disabled until onProductInfo supplies the price.
                buy1MonthButton.setEnabled(false);
                // The price query result arrives in onProductInfo.
                buy1MonthButton.setText(getString(R.string.purchase_verifying));
                MSBillingService.getInstance().queryPurchases(this, SubscriptionUtils.getSubscriptionSkus());
            }

            // Shown after either branch, so any earlier error screen is replaced.
            showMainScreen();
        }
        else if ( result.status == app.billing.EntitlementsResult.SubscriptionsStatus.FAILED
                  || result.status ==  app.billing.EntitlementsResult.SubscriptionsStatus.VERIFICATION_FAILED)
        {
            // Failed and verification-failed checks are treated as connection problems, and any
            // other non-OK status as billing unavailable.
            showConnectionError(result.errorCode);
        }
        else {
            showBillingUnavailable(result.errorCode);
        }

        AnalyticsLogger.logEntitlementQuery((ok) ? "Success" : "Failed", result.message);

        // Verification outcomes are logged only when at least one subscription came back. On OK, a
        // null token is logged as remote verification success and a non-null one as local
        // verification.
        boolean emptyOrNull = subscriptions == null || subscriptions.isEmpty();
        if(!emptyOrNull) {
            if (result.status == app.billing.EntitlementsResult.SubscriptionsStatus.OK) {
                if (token == null) {
                    AnalyticsLogger.logRemoteVerificationSuccess();
                } else {
                    AnalyticsLogger.logVerifiedLocally(token);
                }
            } else if (result.status == app.billing.EntitlementsResult.SubscriptionsStatus.VERIFICATION_FAILED) {
                AnalyticsLogger.logRemoteVerificationFailed(result.message);
            }
        }
    }
}
