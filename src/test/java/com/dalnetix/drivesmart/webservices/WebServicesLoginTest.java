/*
 * Checks account calls to the stub server. The login screen's chain stores the profile and fetches
 * the trip list once. A profile image is absent at first, then uploaded and read back. An account
 * that needs activation is refused until the link is resent. Forgotten-password requests succeed
 * only for known e-mails.
 */
package com.dalnetix.drivesmart.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dalnetix.drivesmart.AppTestSupport;
import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import org.junit.After;
import org.junit.Test;

import stubserver.WebServicesPart;

public class WebServicesLoginTest extends AppTestSupport {

    @After
    public void settle() {
        Ws.settle();
    }

    @Test
    public void loginScreenChainStoresTheAccountAndTheImageGoesUpAndDown() {
        startMain();
        String email = newEmail();
        // Counts trip list requests before logging in. The login chain is expected to add exactly
        // one.
        long trips = requests("getusertrips");
        logIn(email, "secret1");

        UserProfile user = Persistence.getUserProfile();
        assertEquals("Ana", user.getFirstName());
        // The stored e-mail is the lower-cased form of the one typed.
        assertEquals(email.toLowerCase(), user.getEmail());
        assertEquals(0, user.getUserPoints().getPoints());
        assertEquals(trips + 1, requests("getusertrips"));

        // A new account has no image, which gives its own error instead of empty data.
        assertEquals(ServiceError.ServiceErrorNoImageToDownload, Ws.call(WebServices::downloadImage).error);
        // The bytes begin with the PNG signature's first bytes. Downloading must return them
        // unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertEquals(ServiceError.ServiceErrorNone, Ws.call(cb -> WebServices.uploadImage(image, cb)).error);
        assertArrayEquals(image, Ws.call(WebServices::downloadImage).data);
    }

    @Test
    public void forgottenPasswordAndActivation() {
        // The activation requirement is switched off in finally, so that a failed account creation
        // cannot leave it on for later tests.
        WebServicesPart.requireActivation(true);
        String email;
        try {
            email = Ws.newAccount("Bea", "secret2");
        } finally {
            WebServicesPart.requireActivation(false);
        }
        // Logging in before activation is refused with the not-activated error.
        assertEquals(ServiceError.ServiceErrorAccountNoActivated, Ws.call(cb -> WebServices.login(email, "secret2", cb, 0)).error);
        // The resend call reports a result of 1.
        assertEquals(1, UtilsJSON.getResult(Ws.call(cb -> WebServices.resendActivationLink(email, cb)).json));
        startMain();
        logIn(email, "secret2");

        assertEquals(ServiceError.ServiceErrorNone, Ws.call(cb -> WebServices.forgotPassword(email, cb)).error);
        // An unknown e-mail gets its own error rather than success.
        assertEquals(ServiceError.ServiceErrorEmailDoesNotExist, Ws.call(cb -> WebServices.forgotPassword("nobody@mail.example", cb)).error);
    }
}
