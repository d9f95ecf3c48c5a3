/*
 * A lazily created singleton that posts text or image tweets through twitter4j, using an OAuth PIN
 * flow when no access token is cached. configure must run first, because login, postText and
 * postMedia all stop at isConfigured. Without cached tokens, a call records its mode and content,
 * and requestAuthUrl fetches a request token on a new thread and asks UiManager to show the
 * authentication URL. verifyPin then trades the PIN for an access token, saves it to LocalStorage
 * and SystemSettings, and resumes the recorded action. Network work runs on new threads, and
 * results reach MarsMain under "6" and appear as toasts.
 */
package com.pribevan.mars.twitter;

import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.SdkConfig;
import com.pribevan.mars.core.common.SystemSettings;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.platform.TwitterPlatform;
import com.pribevan.mars.view.UiManager;

import java.io.ByteArrayInputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager{

	//twitter4j data
	private RequestToken requestToken	= null;

	//operator text or pic
	private int			mode				= 0;
	/**
	 * mode, pendingText and mediaData are set by the public calls and read later by the verifyPin
	 * thread, so the latest call decides what happens after the PIN is checked.
	 */
	private byte[]		mediaData			= null;
	private String		pendingText			= "";

	//set config
	private String		consumerKey			= "";
	/**
	 * All configuration starts empty, which isConfigured treats as not ready.
	 */
	private String		consumerSecret		= "";
	private String		accessToken			= "";
	private String		accessTokenSecret	= "";

	//callback
	private String		callbackUrl			= "";


	private static TwitterManager instance;

	private boolean isConfigured() {
		// All five values must be non-empty; configure must not pass null, since equals is called
		// on each field.
		boolean bConfigurationLoaded = 	!(consumerKey.equals("") || consumerSecret.equals("") || accessToken.equals("") || accessTokenSecret.equals("") || callbackUrl.equals(""));

		if (!bConfigurationLoaded)
			UjTools.SafeToast(UjTools.GetStringResource("TwitterSettingsNotReady"));

		return bConfigurationLoaded;
	}

	/**
	 * load accessTokenSecret
	 */
	private String loadAccessTokenSecret(){

		// The local value, default "", is overridden by system storage only when USE_SYSTEM_DATA
		// is on and the system value is non-empty.
		String sTwitterAccessTokenSecret = LocalStorage.Instance().getString("Twitter_Access_Token_Secret","");

		if(MarsDefine.USE_SYSTEM_DATA)
			if(!SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token_Secret").equals(""))
				sTwitterAccessTokenSecret = SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token_Secret");

		return sTwitterAccessTokenSecret;
	}

	/**
	 * twitter4j's configuration, pointed at the SDK config's twitterDomain when one is set. The
	 * request token's authentication URL comes from twitter4j's global configuration, read once
	 * from the system properties before its first use.
	 */
	private static ConfigurationBuilder newBuilder() {
		ConfigurationBuilder cb = new ConfigurationBuilder();
		String domain = SdkConfig.getInstance().getTwitterDomain();
		if (!domain.equals("")) {
			System.setProperty("twitter4j.oauth.authenticationURL", domain + "oauth/authenticate");
			cb.setOAuthRequestTokenURL(domain + "oauth/request_token")
			.setOAuthAuthorizationURL(domain + "oauth/authorize")
			.setOAuthAccessTokenURL(domain + "oauth/access_token")
			.setOAuthAuthenticationURL(domain + "oauth/authenticate")
			.setRestBaseURL(domain + "1.1/")
			.setUploadBaseURL(domain + "upload/");
		}
		return cb;
	}

	public static TwitterManager getInstance() {
		if (instance == null)
			instance = new TwitterManager();
		return instance;
	}

	public String getCallbackUrl()
	{
		return callbackUrl;
	}

	public void login()
	{
		if (!isConfigured())	return;

		// Login always runs the request-token flow and never uses cached tokens.
		mode = 1;
		requestAuthUrl();
	}


	/**
	 * pinCode
	 */
	public void verifyPin(final String verifier)
	{
		// Ignored until requestAuthUrl has obtained a request token, or when no PIN is given.
		if (requestToken == null || verifier == null || verifier.equals(""))	return;

		new Thread(new Runnable() {
			@Override
			public void run(){

				ConfigurationBuilder cb = newBuilder();
				cb.setDebugEnabled(true)
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthAccessToken(accessToken)
				.setOAuthAccessTokenSecret(accessTokenSecret);


				Twitter twitter = new TwitterFactory(cb.build()).getInstance();
				AccessToken at = null;
				try {

					at = twitter.getOAuthAccessToken(requestToken, verifier);

					// Joined as "token,secret" for the login dispatch with 6 below.
					String tokenString = at.getToken() + "," + at.getTokenSecret();

					// Saved to both stores every time, so later postText and postMedia find cached
					// tokens and skip authentication.
					LocalStorage.Instance().setString("Twitter_Access_Token", at.getToken());
					LocalStorage.Instance().setString("Twitter_Access_Token_Secret", at.getTokenSecret());

					SystemSettings.getInstance().setValue("SYS_Twitter_Access_Token", at.getToken());
					SystemSettings.getInstance().setValue("SYS_Twitter_Access_Token_Secret", at.getTokenSecret());

					// mode is read when this thread runs, not when verifyPin was called.
					switch (mode)
					{
					case 1://login
						LoginMgr.Instance().RequestDispatcherSns(6, tokenString);
						break;

					case 2://text
						sendTweet(pendingText, at.getToken(), at.getTokenSecret());
						break;

					case 3://pic
						sendTweetWithMedia(pendingText, mediaData, at.getToken(), at.getTokenSecret());
					default:
						break;
					}

				} catch (TwitterException e) {
					// The error code is prefixed with "RAT" in both the toast and the message;
					// code 32 gives "RAT32".
					e.printStackTrace();
					UjTools.SafeToast(
							UjTools.GetStringResource("SNSTokenVerifyFailed1") +
							"RAT" + e.getErrorCode() +
							UjTools.GetStringResource("SNSTokenVerifyFailed2"));

					MarsMain.Instance().SendMessage(
							"6",
							TwitterPlatform.TWITTER_PLATFORM_LOGIN_VERIFY_FAILED,
							new String[]{ "RAT" + e.getErrorCode() });
				}
			}
		}).start();
	}


	/**
	 * configure
	 */
	public void configure(String consumerKey,String consumerSecret,String accessToken,String accessTokenSecret,String callbackUrl)
	{
		this.consumerKey 			= consumerKey;
		this.consumerSecret 		= consumerSecret;
		this.accessToken			= accessToken;
		this.accessTokenSecret 		= accessTokenSecret;
		this.callbackUrl 			= callbackUrl;
	}

	/**
	 * post text
	 */
	public void postText(String msg)
	{
		if (!isConfigured())	return;

		mode = 2;

		String tw_cache_AccessToken = loadAccessToken();
		String tw_cache_AccessTokenSecret = loadAccessTokenSecret();

		// If either cached value is empty, the text is kept for verifyPin and authentication
		// starts; otherwise the tweet is sent at once.
		if (tw_cache_AccessToken.equals("") || tw_cache_AccessTokenSecret.equals("")) 	{
			pendingText = msg;
			requestAuthUrl();

		} else
		{
			sendTweet(msg, tw_cache_AccessToken, tw_cache_AccessTokenSecret);
		}
	}

	/**
	 * post pic
	 */
	public void postMedia(String msg, byte[] photoData)
	{
		if (!isConfigured())	return;

		mode = 3;
		String tw_cache_AccessToken = loadAccessToken();
		String tw_cache_AccessTokenSecret = loadAccessTokenSecret();

		if (tw_cache_AccessToken.equals("") || tw_cache_AccessTokenSecret.equals(""))
		{
			pendingText = msg;
			// The caller's bytes are copied so that later changes cannot alter the pending upload;
			// a null photoData throws here.
			mediaData			= new byte[photoData.length];
			System.arraycopy(photoData, 0, mediaData, 0, photoData.length);
			requestAuthUrl();
		}
		else
		{
			// With cached tokens, photoData is handed on without a copy.
			sendTweetWithMedia(msg, photoData, tw_cache_AccessToken, tw_cache_AccessTokenSecret);
		}
	}

	private void requestAuthUrl()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				ConfigurationBuilder cb = newBuilder();
				cb.setDebugEnabled(true)
				.setOAuthConsumerKey(consumerKey)
				.setOAuthConsumerSecret(consumerSecret)
				.setOAuthAccessToken(null)
				.setOAuthAccessTokenSecret(null);

				Twitter twitter = new TwitterFactory(cb.build()).getInstance();
				try {
					// Written on this worker thread; verifyPin reads it later.
					requestToken = twitter.getOAuthRequestToken(callbackUrl);
					// 126 opens the authentication page
					UiManager.Instance().openFrameWithParams(126,
							new Object[] {
							requestToken.getAuthenticationURL(),
							UjTools.GetStringResource("PleaseLoginFirst")});

				} catch (TwitterException e) {
					// The player is told, as a failed post is; no page opens.
					e.printStackTrace();
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + e.getErrorCode());
				}
			}
		}).start();
	}

	/**
	 * load accessToken
	 */
	private String loadAccessToken(){

		String sTwitterAccessToken = LocalStorage.Instance().getString("Twitter_Access_Token","");

		if(MarsDefine.USE_SYSTEM_DATA)
			if(!SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token").equals(""))
				sTwitterAccessToken = SystemSettings.getInstance().getValue("SYS_Twitter_Access_Token");

		return sTwitterAccessToken;
	}

	/**
	 * post text
	 */
	private void sendTweet(final String msg,final String token,final String tokenSecret){
		new Thread(new Runnable() {
			@Override
			public void run(){
				try {
					ConfigurationBuilder cb = newBuilder();
					cb.setDebugEnabled(true)
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecret)
					.setOAuthAccessToken(token)
					.setOAuthAccessTokenSecret(tokenSecret);
					// The text returned by updateStatus is logged; the success message carries no
					// arguments.
					UjLog.LogInfo(new TwitterFactory(cb.build()).getInstance().updateStatus(new StatusUpdate(msg)).getText());
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
					UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
				} catch (TwitterException te) {
					te.printStackTrace();
					MarsMain.Instance().SendMessage(
							"6",
							TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED,
							new String[]{te.getErrorCode() + ""});
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + te.getErrorCode());
				}
			}
		}).start();
	}

	/**
	 * post pic
	 */
	private void sendTweetWithMedia(final String msg,final byte[] img,final String token,final String tokenSecret){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ConfigurationBuilder cb = newBuilder();
					cb.setDebugEnabled(true)
					.setOAuthConsumerKey(consumerKey)
					.setOAuthConsumerSecret(consumerSecret)
					.setOAuthAccessToken(token)
					.setOAuthAccessTokenSecret(tokenSecret);
					Twitter twitter = new TwitterFactory(cb.build()).getInstance();
					StatusUpdate status = new StatusUpdate(msg);
					// msg is also used as the media file name.
					status.setMedia(msg, new ByteArrayInputStream(img));
					UjLog.LogInfo(twitter.updateStatus(status).getText());
					MarsMain.Instance().SendMessage("6", TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_SUCCEEDED, null);
					UjTools.SafeToast(UjTools.GetStringResource("TweetPosted"));
				} catch (TwitterException te) {
					te.printStackTrace();
					MarsMain.Instance().SendMessage(
							"6",
							TwitterPlatform.TWITTER_PLATFORM_POST_TWEET_FAILED,
							new String[]{te.getErrorCode() + ""});
					UjTools.SafeToast(UjTools.GetStringResource("FailErrorCode") + te.getErrorCode());
				}
			}
		}).start();
	}

}
