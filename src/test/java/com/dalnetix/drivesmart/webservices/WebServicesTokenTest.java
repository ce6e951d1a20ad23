/*
 * Checks how web service calls handle token trouble. When the server says a token has expired, or
 * when there is no token, the call logs in again and repeats, so the caller still sees success.
 * Server error replies and a failed re-login reach the callback as errors, and the failed re-login
 * also logs the user out. Each test logs in a fresh account and lets the server go quiet first.
 */
package com.dalnetix.drivesmart.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.login.LoginManager;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;


import org.junit.After;
import org.junit.Test;

import stubserver.WebServicesPart;

public class WebServicesTokenTest extends AppTestSupport {

    @After
    public void settle() {
        Ws.settle();
    }

    @Test
    public void expiredOrMissingTokenLogsInAgainAndRepeatsTheCall() {
        String email = newEmail();
        startMain();
        logIn(email, "secret4");
        Ws.settle();

        // The stub server invalidates this account's tokens. The next call has to log in again and
        // repeat the request to get the account back.
        WebServicesPart.expireTokens(email); // 4013
        Ws.Reply account = Ws.call(WebServices::getUserAccount);
        assertEquals(ServiceError.ServiceErrorNone, account.error);
        assertEquals(email.toLowerCase(), UtilsJSON.getUserProfileFromJSON(account.json).getEmail());

        // Clears the logged-in token locally, so the next call goes out with no token and has to
        // log in again before it succeeds.
        WebServiceRequest.userLoggedOut(); // no token: 4016
        assertEquals(ServiceError.ServiceErrorNone, Ws.call(WebServices::getUserExperience).error);
    }

    @Test
    public void errorRepliesAndAFailedReloginReachTheCallback() {
        String email = Ws.newAccount("Eva Maria", "secret5");
        startMain();
        logIn(email, "secret5");
        Ws.settle();

        // Asking for points of a trip id the account does not own gives the no-trip error.
        assertEquals(ServiceError.ServiceErrorNoTripForUser, Ws.call(cb -> WebServices.getStoredTripsPoints(new long[] {42}, cb)).error);
        // a query value with a space reaches the server
        assertEquals(ServiceError.ServiceErrorNone, Ws.call(cb -> WebServices.searchFriendsRequest("eva maria", cb)).error);

        // The locally kept password no longer matches the server's. After the tokens expire,
        // re-login fails, the callback gets the authentication error, and the user ends up logged
        // out.
        LoginManager.passwordChanged("changed elsewhere");
        WebServicesPart.expireTokens(email);
        assertEquals(ServiceError.ServiceErrorAuthentication, Ws.call(WebServices::getUserAccount).error);
        assertFalse(LoginManager.isUserLogged());
    }
}
