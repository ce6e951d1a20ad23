package com.dalnetix.drivesmart.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalnetix.drivesmart.model.UserProfile;
import com.dalnetix.drivesmart.persistence.Persistence;
import com.dalnetix.drivesmart.util.UtilsJSON;
import com.dalnetix.drivesmart.webservices.WebServices.ServiceError;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import stubserver.WebServicesPart;

@RunWith(RobolectricTestRunner.class)
public class WebServicesLoginTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @After
    public void finish() {
        Ws.finish();
    }

    @Test
    public void loginChainOfTheLoginScreen() {
        String email = Ws.newAccount("Ana", "secret1");
        Ws.login(email, "secret1");

        Ws.Reply account = Ws.call(WebServices::getUserAccount);
        UserProfile user = UtilsJSON.getUserProfileFromJSON(account.json);
        Persistence.saveUserProfile(user);
        assertEquals("Ana", Persistence.getUserProfile().getFirstName());
        assertEquals(email.toLowerCase(), user.getEmail());

        Ws.Reply experience = Ws.call(WebServices::getUserExperience);
        user.setUserPoints(UtilsJSON.getUserPointsFromJSON(experience.json));
        assertEquals(0, user.getUserPoints().getPoints());
        assertTrue(UtilsJSON.getTripsFromJSON(Ws.call(WebServices::getUserTrips).json).isEmpty());

        assertEquals(ServiceError.ServiceErrorNoImageToDownload, Ws.call(WebServices::downloadImage).error);
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertEquals(ServiceError.ServiceErrorNone, Ws.call(cb -> WebServices.uploadImage(image, cb)).error);
        assertArrayEquals(image, Ws.call(WebServices::downloadImage).data);
    }

    @Test
    public void forgottenPasswordAndActivation() {
        WebServicesPart.requireActivation(true);
        String email;
        try {
            email = Ws.newAccount("Bea", "secret2");
        } finally {
            WebServicesPart.requireActivation(false);
        }
        assertEquals(ServiceError.ServiceErrorAccountNoActivated, Ws.call(cb -> WebServices.login(email, "secret2", cb, 0)).error);
        assertEquals(1, UtilsJSON.getResult(Ws.call(cb -> WebServices.resendActivationLink(email, cb)).json));
        Ws.login(email, "secret2");

        assertEquals(ServiceError.ServiceErrorNone, Ws.call(cb -> WebServices.forgotPassword(email, cb)).error);
        assertEquals(ServiceError.ServiceErrorEmailDoesNotExist, Ws.call(cb -> WebServices.forgotPassword("nobody@mail.example", cb)).error);
    }
}
