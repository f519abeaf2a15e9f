/*
 * Sends SoapRequest calls to the SOAP back end that Backend.get() returns and reads the reply in
 * both of its forms. The reply is a list of SoapObject rows after call and getResponse, or a
 * single value after callPrimitive and getPrimitiveResponse. The token test also reads the back
 * end's USERS table directly, so it compares the reply with the stored row and not only its shape.
 */
package com.hp.HPPOSManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import backend.SoapBackend;

@RunWith(RobolectricTestRunner.class)
public class SoapRequestTest
{
    SoapBackend backend;

    @Before
    public void startBackend() throws Exception
    {
        backend = Backend.get();
    }

    /**
     * Takes the web service and the SOAP action from the same enum constant and sends with call,
     * so the reply is parsed as an object list. It returns the request so that the caller reads
     * the response from it.
     */
    private SoapRequest authenticate(String email, String passwordSha1) throws Exception
    {
        SoapRequest request = new SoapRequest(WebServiceName.WEB_SERVICE_AUTHENTICATE_USER.toString(), SoapActionName.WEB_SERVICE_AUTHENTICATE_USER.toString());
        request.addProperty("email", email);
        request.addProperty("password", passwordSha1);
        request.addProperty("session_number", 5555);
        request.call();
        return request;
    }

    @Test
    public void listReplyCarriesTheRowsTheBackendHolds() throws Exception
    {
        SoapObject result = authenticate("supervisor@example.com", "5634cccd21da310ff232c91b3e76b0fa6a227427").getResponse();

        // A matching email and password give exactly one property, which is the user's record as a
        // nested SoapObject.
        assertEquals(1, result.getPropertyCount());
        SoapObject user = (SoapObject) result.getProperty(0);
        assertEquals("2", user.getPrimitivePropertyAsString("ID_USER"));
        assertEquals("Mora", user.getPrimitivePropertyAsString("LAST_NAME"));
        // Only the length of TOKEN is checked, 36 characters; its content is not compared.
        assertEquals(36, user.getPrimitivePropertyAsString("TOKEN").length());
    }

    @Test
    public void wrongPasswordGivesAnEmptyList() throws Exception
    {
        // A wrong password gives a reply with zero properties, not an exception.
        assertEquals(0, authenticate("supervisor@example.com", "0000").getResponse().getPropertyCount());
    }

    @Test
    public void primitiveReplyIsTheValueStoredForTheUser() throws Exception
    {
        SoapRequest request = new SoapRequest(WebServiceName.WEB_SERVICE_GENERATE_SESSION_TOKEN.toString(), SoapActionName.WEB_SERVICE_GENERATE_SESSION_TOKEN.toString());
        request.addProperty("idUser", 3);
        request.addProperty("sessionNumber", 0);
        request.callPrimitive();

        String token = request.getPrimitiveResponse().toString();
        // The test expects the row at index 2 of USERS to belong to idUser 3; its TOKEN column
        // must equal the value just returned.
        SoapBackend.Table users = backend.tables.get("USERS");
        assertEquals(token, users.get(users.rows.get(2), "TOKEN"));
        // A second call with the same arguments must return a different token, so each call
        // generates a new one instead of repeating the stored value.
        request.callPrimitive();
        assertNotEquals(token, request.getPrimitiveResponse().toString());
    }
}
