// Stand-in for IAS Avid (com.integralads.avid.library.verve.session.ExternalAvidAdSessionContext).
package com.integralads.avid.library.verve.session;

public class ExternalAvidAdSessionContext {
    public ExternalAvidAdSessionContext(String partnerVersion, boolean deferred) {
    }
}
