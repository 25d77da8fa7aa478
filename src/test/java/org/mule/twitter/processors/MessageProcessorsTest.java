/*
 * Starts one local server for the whole class and points twitter4j at it through system
 * properties, then drives each processor through process with a config built the way the example
 * builds it. The server keeps its data in memory across tests, so a retweet made by one test is
 * still there for the tests after it. Failures are checked through the MessagingException that
 * process throws and the cause it carries.
 */
package org.mule.twitter.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mule.api.MessagingException;
import org.mule.api.MuleContext;
import org.mule.api.MuleEvent;
import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.api.processor.MessageProcessor;
import org.mule.common.metadata.datatype.DataType;
import org.mule.twitter.connectivity.TwitterConnectorConnectionManager;

import twitter4j.Place;
import twitter4j.Status;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;
import twitterstandin.TwitterStandIn;

/**
 * Each job through its processor, joined to a context and a config as the host joins it, against
 * the Twitter stand-in.
 */
public class MessageProcessorsTest {

    private static TwitterStandIn twitter;

    @BeforeClass
    public static void startTwitter() throws Exception {
        // Port 0 lets the system pick a free port, which getPort then reports.
        twitter = new TwitterStandIn(0);
        String base = "http://127.0.0.1:" + twitter.getPort() + "/";
        // These are set before any processor connects, so twitter4j sends calls such as
        // statuses/retweet/3.json to the local server; the base ends in a slash because those
        // paths are appended to it.
        System.setProperty("twitter4j.restBaseURL", base);
        System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
    }

    @AfterClass
    public static void stopTwitter() {
        twitter.stop();
    }

    /**
     * @param accessKey the access key, or null; "8-..." acts as user 8, whose timeline no test reads
     */
    private static <P extends AbstractMessageProcessor<Object>> P configured(P processor, String accessKey) {
        TwitterConnectorConnectionManager config = new TwitterConnectorConnectionManager();
        config.setConsumerKey("key");
        config.setConsumerSecret("secret");
        config.setAccessKey(accessKey);
        config.setAccessSecret("secret");
        // Each processor gets a fresh context, whose expression manager resolves #[payload] and
        // refuses other expressions.
        processor.setMuleContext(new MuleContext());
        processor.setModuleObject(config);
        return processor;
    }

    private static Object send(MessageProcessor processor, Object payload) throws MuleException {
        return processor.process(new MuleEvent(new MuleMessage(payload))).getMessage().getPayload();
    }

    @SuppressWarnings("unchecked")
    private static List<String> placeNames(Object places) {
        return ((List<Place>) places).stream().map(Place::getName).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void getUserTimelineByUserIdTurnsStringsIntoNumbersAndPages() throws Exception {
        GetUserTimelineByUserIdMessageProcessor processor = configured(new GetUserTimelineByUserIdMessageProcessor(), "8-token");
        processor.setUserId("7");
        processor.setPage("2");
        processor.setCount("3");
        processor.setSinceId("1");
        // The server keeps user 7's statuses with an id above 1, newest first. Page 2 of 3 starts
        // at index (2 - 1) * 3 = 3, so the one id expected, 3, is the fourth of them.
        List<Status> statuses = (List<Status>) send(processor, "unused");
        assertEquals(Arrays.asList(3L), statuses.stream().map(Status::getId).collect(Collectors.toList()));
    }

    @Test
    public void requestAuthorizationNeedsNoAccessKey() throws Exception {
        // With no access key no access token is set, which twitter4j needs before it gives a
        // request token. The server makes the tokens up at random, so only their presence is
        // checked.
        RequestAuthorizationMessageProcessor processor = configured(new RequestAuthorizationMessageProcessor(), null);
        processor.setCallbackUrl("http://localhost/callback");
        RequestToken token = (RequestToken) send(processor, "unused");
        assertTrue(token.getToken().length() > 0 && token.getTokenSecret().length() > 0);
    }

    @Test
    public void retweetStatusTakesTheIdFromThePayload() throws Exception {
        RetweetStatusMessageProcessor processor = configured(new RetweetStatusMessageProcessor(), "8-token");
        // The payload "3" is resolved by the expression and turned into the number 3 before the
        // call.
        processor.setStatusId("#[payload]");
        Status retweet = (Status) send(processor, "3");
        // The retweet's user comes from the token prefix 8, and its text joins the original
        // author's screen name and text. Because the added status belongs to user 8, the user 7
        // timeline test sees the same statuses whatever order the tests run in.
        assertEquals(3L, retweet.getRetweetedStatus().getId());
        assertEquals("RT @ada: Notes on the engine", retweet.getText());
        assertEquals("alan", retweet.getUser().getScreenName());
    }

    @Test
    public void reverseGeoCodeFindsThePlacesAtThePoint() throws Exception {
        ReverseGeoCodeMessageProcessor processor = configured(new ReverseGeoCodeMessageProcessor(), "8-token");
        processor.setLatitude("#[payload]");
        processor.setLongitude("-0.12");
        // The payload 51.5 is already a Double and passes through unchanged, while the literal
        // -0.12 is parsed; the point lies inside both places' bounding boxes.
        assertEquals(Arrays.asList("London", "United Kingdom"), placeNames(send(processor, 51.5)));
    }

    @Test
    public void searchPlacesByPointOrByIp() throws Exception {
        SearchPlacesMessageProcessor byPoint = configured(new SearchPlacesMessageProcessor(), "8-token");
        byPoint.setLatitude("48.85");
        byPoint.setLongitude("2.35");
        assertEquals(Arrays.asList("Paris"), placeNames(send(byPoint, "unused")));

        SearchPlacesMessageProcessor byIp = configured(new SearchPlacesMessageProcessor(), "8-token");
        byIp.setIp("#[payload]");
        // Latitude and longitude stay unset, since the connector builds the query from the ip
        // alone; the server maps that ip to a point inside both boxes.
        assertEquals(Arrays.asList("London", "United Kingdom"), placeNames(send(byIp, "198.51.100.7")));
    }

    @Test
    public void metadataDescribesListAndPojoOutputs() {
        // The expected types follow the output type: a List gives LIST and a single status gives
        // POJO.
        assertEquals(DataType.LIST, new SearchPlacesMessageProcessor().getOutputMetaData(null).get().getPayload().getDataType());
        assertEquals(DataType.POJO, new RetweetStatusMessageProcessor().getOutputMetaData(null).get().getPayload().getDataType());
        assertNull(new RetweetStatusMessageProcessor().getInputMetaData().get());
    }

    @Test
    public void aProcessorWithoutConfigFailsNamingTheOperation() {
        RetweetStatusMessageProcessor processor = new RetweetStatusMessageProcessor();
        processor.setMuleContext(new MuleContext());
        processor.setStatusId("3");
        // With no config handed over, findOrCreate throws IllegalStateException, and the test
        // expects it wrapped under the operation's name.
        MessagingException failure = assertThrows(MessagingException.class, () -> send(processor, "unused"));
        assertEquals("Failed to invoke retweetStatus", failure.getMessage());
        assertTrue(failure.getCause() instanceof IllegalStateException);
    }

    @Test
    public void attributesThatCannotBeResolvedOrConvertedFail() {
        RetweetStatusMessageProcessor processor = configured(new RetweetStatusMessageProcessor(), "8-token");
        // #[message.id] counts as an expression, but the expression manager refuses it with
        // IllegalArgumentException.
        processor.setStatusId("#[message.id]");
        assertTrue(assertThrows(MessagingException.class, () -> send(processor, "3")).getCause() instanceof IllegalArgumentException);
        // The same processor is reused. "three" is taken as a literal and fails when parsed as a
        // number.
        processor.setStatusId("three");
        assertTrue(assertThrows(MessagingException.class, () -> send(processor, "3")).getCause() instanceof NumberFormatException);
    }

    @Test
    public void aTwitterErrorComesBackAsAMessagingException() {
        RetweetStatusMessageProcessor processor = configured(new RetweetStatusMessageProcessor(), "8-token");
        // The token is valid for user 8, so the server gets to its status lookup and answers 404
        // for an id it lacks; an unknown token would get 401 instead.
        processor.setStatusId("999");
        MessagingException failure = assertThrows(MessagingException.class, () -> send(processor, "unused"));
        assertEquals("Failed to invoke retweetStatus", failure.getMessage());
        assertEquals(404, ((TwitterException) failure.getCause()).getStatusCode());
    }
}
