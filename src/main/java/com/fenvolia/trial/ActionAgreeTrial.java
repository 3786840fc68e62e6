/*
 * Policy-agreement action for the trial API, passing a new ActionDeniedTrial to the base.
 */
package com.fenvolia.trial;

import com.fenvolia.retrofit.auth.google.startactivityforresult.ActionAgreeToPolicy;

public final class ActionAgreeTrial extends ActionAgreeToPolicy<ActionDeniedTrial> {
    public ActionAgreeTrial() {
        super(ApiTrial.class, new ActionDeniedTrial());
    }
}
