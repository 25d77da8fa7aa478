package org.mule.twitter;

import twitter4j.GeoLocation;
import twitter4j.GeoQuery;
import twitter4j.Paging;
import twitter4j.Place;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Calls Twitter's REST API through twitter4j, which takes the API's addresses from its own
 * settings.
 */
public class TwitterConnector {

    private String consumerKey;

    private String consumerSecret;

    private Twitter twitter;

    public void setConsumerKey(String value) {
        this.consumerKey = value;
    }

    public void setConsumerSecret(String value) {
        this.consumerSecret = value;
    }

    /**
     * Builds the client with the consumer key and secret, and with the access token when an access
     * key is given: twitter4j refuses a request token once an access token is set.
     *
     * @param accessKey the access key, or null
     * @param accessSecret the access secret
     */
    public void connect(String accessKey, String accessSecret) {
        // Every call builds a new client, so a connector can be reconnected with other keys. Any
        // other method called before connect throws NullPointerException on twitter.
        twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer(consumerKey, consumerSecret);
        if (accessKey != null) {
            twitter.setOAuthAccessToken(new AccessToken(accessKey, accessSecret));
        }
    }

    /**
     * @param userId the user whose statuses are read
     * @param page page number, from 1
     * @param count statuses per page
     * @param sinceId only statuses with a greater id
     * @return the user's statuses, newest first
     * @throws TwitterException when Twitter answers with an error
     */
    public ResponseList<Status> getUserTimelineByUserId(long userId, int page, int count, long sinceId) throws TwitterException {
        // Page 2 with count 3 asks for the fourth to sixth newest statuses whose id is above
        // sinceId.
        return twitter.getUserTimeline(userId, new Paging(page, count, sinceId));
    }

    /**
     * @param callbackUrl where Twitter sends the user after authorizing
     * @return a request token
     * @throws TwitterException when Twitter answers with an error
     */
    public RequestToken requestAuthorization(String callbackUrl) throws TwitterException {
        // Fails once connect was given an access key; see connect.
        return twitter.getOAuthRequestToken(callbackUrl);
    }

    /**
     * @param statusId the status to retweet
     * @return the retweet
     * @throws TwitterException when Twitter answers with an error
     */
    public Status retweetStatus(long statusId) throws TwitterException {
        return twitter.retweetStatus(statusId);
    }

    /**
     * @param latitude latitude of the point
     * @param longitude longitude of the point
     * @return the places at the point
     * @throws TwitterException when Twitter answers with an error
     */
    public ResponseList<Place> reverseGeoCode(Double latitude, Double longitude) throws TwitterException {
        // The Doubles are unboxed for GeoLocation, so a null latitude or longitude throws
        // NullPointerException.
        return twitter.reverseGeoCode(new GeoQuery(new GeoLocation(latitude, longitude)));
    }

    /**
     * @param latitude latitude of the point
     * @param longitude longitude of the point
     * @param ip an IP address to search by instead of the point, or null
     * @return the places found
     * @throws TwitterException when Twitter answers with an error
     */
    public ResponseList<Place> searchPlaces(Double latitude, Double longitude, String ip) throws TwitterException {
        // An ip wins over the point, and latitude and longitude may then be null. Without an ip,
        // both must be set, or unboxing throws.
        GeoQuery query = ip != null ? new GeoQuery(ip) : new GeoQuery(new GeoLocation(latitude, longitude));
        return twitter.searchPlaces(query);
    }
}
