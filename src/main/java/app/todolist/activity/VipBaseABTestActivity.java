/*
 * Adds A/B-test analytics on top of the base VIP screen's tracking. Each override first runs the
 * superclass tracking, then logs one extra event for each non-empty tag from the two abstract
 * getters. Show and continue log one prefixed event per tag. A purchase logs a plan event (year,
 * month or lifetime, checked in that order) and then a general success event per tag.
 */
package app.todolist.activity;

import app.analytics.EventTracker;

import app.billing.BillingProducts;

import app.util.StringUtils;

public abstract class VipBaseABTestActivity extends VipBaseActivity {
    /**
     * Both tags are read again on every tracking call, so a subclass can return different tags
     * over time.
     */
    public abstract String getAbTestTagA();

    public abstract String getAbTestTagB();

    @Override
    public void trackContinue(String productID, boolean isSuccess) {
        // The superclass runs first, so its events are logged before the tag events.
        super.trackContinue(productID, isSuccess);
        String abTestTagA = getAbTestTagA();
        if (!StringUtils.isEmpty(abTestTagA)) {
            EventTracker.getInstance().logEvent("vip_continue_" + abTestTagA);
        }
        String abTestTagB = getAbTestTagB();
        if (!StringUtils.isEmpty(abTestTagB)) {
            EventTracker.getInstance().logEvent("vip_continue_" + abTestTagB);
        }
    }

    @Override
    public void trackShow() {
        super.trackShow();
        String abTestTagA = getAbTestTagA();
        if (!StringUtils.isEmpty(abTestTagA)) {
            EventTracker.getInstance().logEvent("vip_show_" + abTestTagA);
        }
        String abTestTagB = getAbTestTagB();
        if (!StringUtils.isEmpty(abTestTagB)) {
            EventTracker.getInstance().logEvent("vip_show_" + abTestTagB);
        }
    }

    @Override
    public void onPurchaseSuccess(String productID) {
        super.onPurchaseSuccess(productID);
        String abTestTagA = getAbTestTagA();
        if (!StringUtils.isEmpty(abTestTagA)) {
            // For tag "x" and a yearly product, this logs vip_success_year_x and then
            // vip_success_x. A product matching none of the three checks still gets vip_success_x.
            if (BillingProducts.isYearly(productID)) {
                EventTracker.getInstance().logEvent("vip_success_year_" + abTestTagA);
            } else if (BillingProducts.isMonthly(productID)) {
                EventTracker.getInstance().logEvent("vip_success_month_" + abTestTagA);
            } else if (BillingProducts.isLifetime(productID)) {
                EventTracker.getInstance().logEvent("vip_success_lifetime_" + abTestTagA);
            }
            EventTracker.getInstance().logEvent("vip_success_" + abTestTagA);
        }
        // If both tags are equal, each event is logged twice.
        String abTestTagB = getAbTestTagB();
        if (!StringUtils.isEmpty(abTestTagB)) {
            if (BillingProducts.isYearly(productID)) {
                EventTracker.getInstance().logEvent("vip_success_year_" + abTestTagB);
            } else if (BillingProducts.isMonthly(productID)) {
                EventTracker.getInstance().logEvent("vip_success_month_" + abTestTagB);
            } else if (BillingProducts.isLifetime(productID)) {
                EventTracker.getInstance().logEvent("vip_success_lifetime_" + abTestTagB);
            }
            EventTracker.getInstance().logEvent("vip_success_" + abTestTagB);
        }
    }
}
