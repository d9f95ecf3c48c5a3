/*
 * Logs in with a stored hashed account and, on reply, installs the access token, login session and
 * pass key into LoginMgr. It then records the bound platforms and per-player prefs, and either
 * opens a UI layout, runs a pending post-login action, or reports success to MarsMain. The fields
 * filled in buildRequest are read again in generic, so both must run on the same instance.
 * performActionAfterLogin is static and dispatches on LoginMgr's pending ActionAfterLogin, always
 * resetting it to ACTION_NONE afterwards. The failure and error callbacks reset it too, so a stale
 * action cannot fire on a later login.
 */
package com.pribevan.mars.net.marsagent.order.account;

import com.pribevan.mars.DSS.DSSManager;
import com.pribevan.mars.MarsDefine;
import com.pribevan.mars.agreement.UJConfirmAgreement;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.LocalStorage;
import com.pribevan.mars.core.common.prefs.AccountPrefs;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjMaterialAlertDialog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.net.BaseRequest;
import com.pribevan.mars.googlebilling.GoogleBillingManager;
import com.pribevan.mars.net.marsagent.MarsAgentErrorHandler;
import com.pribevan.mars.net.marsagent.order.ActionAfterLoginThread;
import com.pribevan.mars.platform.MarsPlatform;
import com.pribevan.mars.platform.PribevanPlatform;
import com.pribevan.mars.player.PlayerCharactor;
import com.pribevan.mars.view.UiManager;
import com.pribevan.mars.view.rview.singledata.SingleUserCenterItem;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginQuickRequest extends BaseRequest
{
	/**
	 * These credentials are parsed from reply keys "0", "1" and "2" in generic.
	 */
	String accessToken = null;
	String loginSession = null;
	String passKey = null;

    /**
     * These are captured from params in buildRequest and reused in generic to fill LoginMgr,
     * because the reply does not carry them back.
     */
    String session, accountId, playerId, passwordVersion;

    public LoginQuickRequest(int cmd)
    {
        super(cmd);

        this.requestCode = 44;
        this.replyCode = 47;
    }

    @Override
    public String buildRequest()
    {
        // The params order is session, accountId, playerId, passwordVersion; fewer than four
        // entries throws ArrayIndexOutOfBoundsException.
        session = params[0];
        accountId = params[1];
        playerId = params[2];
        passwordVersion = params[3];

        JSONObject json = new JSONObject();

        try
        {
            json.put("cmd", this.requestCode);
            json.put("session", session);
            json.put("0", accountId);
            json.put("1", playerId);
            json.put("pwd_version", passwordVersion);
            json.put("mars_version", MarsDefine.VERSION);

            // ask the server to link the locally stored PGS uid when none is linked yet
            if (AccountPrefs.forPlayer(playerId).getPgsUidLinked("").equals("") &&
                    !AccountPrefs.forPlayer(playerId).getPgsUidLinked("").equals(LocalStorage.getInstance().getString("PGS_UID", ""))) {

                // PGSLinkRequest is added only when a PGS uid is stored locally. For example, with
                // both the linked value and the local value empty, the outer test passes but this
                // one fails, and the field is left out.
                if (!LocalStorage.getInstance().getString("PGS_UID", ""). equals("")) {
                    json.put("PGSLinkRequest", LocalStorage.getInstance().getString("PGS_UID", ""));
                }
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginQuickRequest.class.getSimpleName(), e);
        }

        // A JSONException is only logged, so packRequest receives whatever fields were put before
        // the failure.
        return packRequest(json);
    }

    @Override
    public void onReply()
    {
        generic();
    }

    public void generic()
    {
        try
        {
            // A refusal (a stale password version, a deleted account) carries no credentials.
            if (this.reply.optInt("status") != 0)
            {
                MarsAgentErrorHandler.handleError(this.reply);
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
                return;
            }

            // getString throws when a key is missing, so a reply lacking "0", "1" or "2" jumps to
            // the catch block, which fails the login as a refusal does, and none of the state
            // below is changed.
            this.accessToken = this.reply.getString("0");
            this.loginSession = this.reply.getString("1");
            this.passKey = this.reply.getString("2");

            if (this.accessToken != null && this.loginSession != null && this.passKey != null)
            {
                LoginMgr.Instance().SetAccessToken(this.accessToken);
                LoginMgr.Instance().SetLoginSession(this.loginSession);
                LoginMgr.Instance().SetPassKey(this.passKey);

                UjLog.LogInfo(" Login by Hashed Acount Success, Token : ***");
                UjLog.LogInfo(" Login by Hashed Acount Success, Session : ***");
                UjLog.LogInfo(" Login by Hashed Acount Success, PassKey : ***");

                JSONObject json;

                // Key "3" carries the bound-platform list as a JSON string. When it is absent, an
                // empty object is used so the setters never receive null; a malformed string
                // throws and aborts the rest of the success handling.
                if (!this.reply.has("3"))
                {
                    json = new JSONObject();
                }
                else
                {
                    json = new JSONObject(this.reply.getString("3"));
                }

                // The ids and password version come from the request params kept on this instance,
                // not from the reply.
                LoginMgr.Instance().SetPlayerID(playerId);
                LoginMgr.Instance().SetAccountID(accountId);
                LoginMgr.Instance().SetDeviceID(session);
                LoginMgr.Instance().SetPasswordVersion(passwordVersion);
                LoginMgr.Instance().SetBindPlatformList(json);
                LoginMgr.Instance().SetSysBindPlatformList(json);

                // Key "6" is optional; the "-1" default means the new-account flag set by an
                // earlier step is kept.
                String newAccount = this.reply.optString("6", "-1");

                if (!newAccount.equals("-1"))
                {
                    LoginMgr.Instance().SetIsNewAccount(newAccount);
                }

                // The linked PGS uid from key "7" is saved per player, and the next buildRequest
                // checks it to decide whether to send PGSLinkRequest.
                if (this.reply.has("7")) {
                    AccountPrefs.forPlayer(playerId).setPgsUidLinked(this.reply.optString("7"));
                }

                //Update Privacy & user Rule Time
                AccountPrefs.forPlayer(playerId).setPrivacyUpdateTime(UJConfirmAgreement.getInstance().getPrivacyUpdateTime());
                AccountPrefs.forPlayer(playerId).setUserRuleUpdateTime(UJConfirmAgreement.getInstance().getUserRuleUpdateTime());

                // The state is set to success before the UI branching, so anything triggered below
                // already sees a successful login.
                LoginMgr.Instance().CurrentLoginState = LoginMgr.LoginState.LOGIN_SUCCESS;

                if (this.reply.has("4")) 
                {
					UjLog.LogInfo("Account Level : " + this.reply.getString("4"));
				}

                if (this.reply.has("5"))
                {
                    DSSManager.Instance().SetSessionKey(this.reply.getString("5"));

                    UjLog.LogInfo("Dss SessionKey : ***");
                }

                if (LoginMgr.Instance().IsLoginUI())
                {
                    // Branches are tried in order. A new account with no bound platform and
                    // ShowSuccessFrame set opens layout 110 and sets DoScreenshot, and the pending
                    // action is neither run nor cleared there. Otherwise a pending action runs;
                    // otherwise success is reported and the UI returns to layout 0.
                    if (LoginMgr.Instance().IsNewAccount() && !LoginMgr.Instance().IsBindAnyPlatform() && LoginMgr.ShowSuccessFrame)
                    {
                        UiManager.getInstance().openFrame(110);
                        LoginMgr.DoScreenshot = true;
                    }
                    else if (LoginMgr.Instance().GetActionAfterLogin() != LoginMgr.ActionAfterLogin.ACTION_NONE)
                    {
                        performActionAfterLogin();
                    }
                    else
                    {
                        // The success message carries the token, session and pass key in that
                        // order.
                        MarsMain.Instance().SendMessage(
                                "1",
                                MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                                new String[]{accessToken,loginSession,passKey });

                        UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                        UiManager.getInstance().closeAllPages();
                    }
                }
                else
                {
					// Without the login UI, success is reported directly and no pending post-login
					// action is run here.
					MarsMain.Instance().SendMessage(
                            "1",
                            MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
                            new String[]{accessToken,loginSession,passKey });

                    UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));
                }

                // A successful login clears the waiting-to-reset flag that ResetAccountRequest
                // sets.
                if(LoginMgr.Instance().IsWaitingToReset())
                {
                    LoginMgr.Instance().SetWaitingToReset(false);
                }

                // Purchases are checked only when billing is ready; otherwise this login skips the
                // check.
                if(GoogleBillingManager.getInstance().isReady())
                {
                    UjLog.LogDebug("check purchase ... " );
                    GoogleBillingManager.getInstance().checkPurchases();
                }
            }
            else
            {
                UjLog.LogInfo(" Login by Hashed Acount Fail, Token : ***");

                // Clearing the pending action keeps it from running after some later, unrelated
                // login.
                LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
            }
        }
        catch (JSONException e)
        {
            UjLog.LogErr(LoginQuickRequest.class.getSimpleName(), e);
            MarsAgentErrorHandler.handleError(this.reply);
            LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
        }
    }

    /**
     * Each case starts one follow-up step, and unknown values fall through to default. The final
     * line resets the action to ACTION_NONE in every case, including the thread-starting cases, so
     * those threads get their action as a constructor argument rather than reading it from
     * LoginMgr.
     */
    public static void performActionAfterLogin()
    {
    	switch (LoginMgr.Instance().GetActionAfterLogin())
        {
            case ACTION_BINDFACEBOOK:
                LoginMgr.Instance().BindByFacebook();

                break;

            case ACTION_UNBINDFACEBOOK:
                LoginMgr.Instance().UnBindFacebook();

                break;

            case ACTION_BINDGOOGLE:
                LoginMgr.Instance().BindByGooglePlay();

                break;

            case ACTION_UNBINDGOOGLE:
                LoginMgr.Instance().UnBindGooglePlay();

                break;

            case ACTION_MODIFY_QUICKACCOUNT_PASSWORD:
            	// The one-click password is passed as the layout's only argument.
            	UiManager.getInstance().openFrameWithParams(119, new Object[]{ LoginMgr.Instance().GetOneClickPassword() });

                break;

            case ACTION_ASK_MODIFY_MOBILEMAIL_PASSWORD:
            	UjTools.SafeToast(UjTools.GetStringResource("LoginSuccess"));

            	// The positive button opens layout 105. Any other button reports login success
            	// using the credentials currently held by LoginMgr, then returns to layout 0.
            	UjMaterialAlertDialog.AlertDialogEvent alertEvent = new UjMaterialAlertDialog.AlertDialogEvent() {
					
					@Override
					public void onClickEvent(UjMaterialAlertDialog.ButtonType type) {

						switch (type) {
						case Positive:
							UiManager.getInstance().openFrame(105);
							break;

						default:

							MarsMain.Instance().SendMessage(
									"1",
									MarsPlatform.MARS_PLATFORM_MSG_SUCCESS,
									new String[]{ LoginMgr.Instance().GetAccessToken(), LoginMgr.Instance().GetLoginSession(), LoginMgr.Instance().GetPassKey()});

	                        UiManager.getInstance().closeAllPages();
							break;
						}
					}
				};

				String message = UjTools.GetStringResource("mailkmodifiypasswordnow");

				UjMaterialAlertDialog.getInstance().createOnlyConfirmDialog((""), message, alertEvent).show();

				// the user center panel is opened as well
				UiManager.getInstance().openLayoutWithOptions(111, false, true, false, null);

                break;

            case ACTION_MODIFY_MOBILEMAIL_PASSWORD:
            	UiManager.getInstance().openFrame(105);

                break;

            case ACTION_RESETACCOUNT:

                // The restore screen opens when a reset is pending or the account is flagged
                // deleted; otherwise the reset screen opens.
                if (LoginMgr.Instance().IsWaitingToReset() || LoginMgr.Instance().GetAccountIsDelete())
                {
                	UiManager.getInstance().openRestoreAccount();
                }
                else
                {
                	UiManager.getInstance().openResetAccount();
                }

                break;
                
            case ACTION_OPEN_USER_CENTER_PANEL:
            	UiManager.getInstance().openLayoutWithOptions(111, false, true, false, null);
            	break;

            case ACTION_VERTIFY_MOBILE:
                {
                	// Each verification case starts a thread with its action and a 100L delay
                	// argument, and break follows, so the reset to ACTION_NONE below runs right
                	// after start.
                	new ActionAfterLoginThread(LoginMgr.ActionAfterLogin.ACTION_VERTIFY_MOBILE, 100L).start();
                }
                break;
            case ACTION_VERIFY_EMAIL:
                {
                    new ActionAfterLoginThread(LoginMgr.ActionAfterLogin.ACTION_VERIFY_EMAIL, 100L).start();
                }
                break;
                case ACTION_MOJOY_VERIFY_EMAIL:
                {
                    new ActionAfterLoginThread(LoginMgr.ActionAfterLogin.ACTION_MOJOY_VERIFY_EMAIL, 100L).start();
                }
                break;
			case ACTION_OPEN_CUSTOM_SERVICE:
                // Character details are used only when the character is set and has a non-empty
                // id. Otherwise the last login platform's display name fills the first argument
                // and the other ids are empty.
                if(PlayerCharactor.getInstance().isSet() && !PlayerCharactor.getInstance().get_characterId().equals("")) {
                    PribevanPlatform.StartUJWeb(
                            PlayerCharactor.getInstance().get_characterName(),
                            PlayerCharactor.getInstance().get_serverId(),
                            "5",
                            PlayerCharactor.getInstance().get_characterId());

                } else {
                    PribevanPlatform.StartUJWeb(
                            LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),
                            "",
                            "5",
                            "");
                }
				break;
			case ACTION_OPEN_NEWS:
				// An empty NEWS_URL falls back to the built-in web view with "2"; otherwise the
				// configured URL opens, titled with user-center item 2's menu title.
				if (MarsDefine.NEWS_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(
                            LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),
                            "",
                            "2",
                            "");
				} else {
                    String menuTitle = (new SingleUserCenterItem(2)).getMenuTitle();
                    MarsPlatform.OpenURL(MarsDefine.NEWS_URL, true, menuTitle);
				}
				break;
			case ACTION_OPEN_FAQ:
				// FAQ follows the same pattern as news: an empty FAQ_URL uses the built-in web
				// view with "8"; otherwise FAQ_URL opens titled with item 5's menu title.
				if (MarsDefine.FAQ_URL.equals("")) {
                    PribevanPlatform.StartUJWeb(
                            LoginMgr.Instance().getPlatformDisplayName(LoginMgr.Instance().GetLastLoginPlatformType()),
                            "",
                            "8",
                            "");
				} else {
                    String menuTitle = (new SingleUserCenterItem(5)).getMenuTitle();
                    MarsPlatform.OpenURL(MarsDefine.FAQ_URL, true, menuTitle);
				}
				break;
            case ACTION_BINDDMM:
                // 22 is the DMM platform
                LoginMgr.Instance().BindBySNS(22, 0, new String[0]);

                break;
            case ACTION_UNBINDDMM:
                LoginMgr.Instance().UnBindSNS(22, null);

                break;
            case ACTION_BINDAPPLE:
                LoginMgr.Instance().BindByApple();

                break;
            case ACTION_UNBINDAPPLE:
                LoginMgr.Instance().UnBindApple();

                break;
            case ACTION_BINDTWITTER:
                LoginMgr.Instance().BindByTwitter();

                break;
            case ACTION_UNBINDTWITTER:
                LoginMgr.Instance().UnBindTwitter();

                break;
            default:

                break;
        }

    	LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onFailed(String jsonResult)
    {
    	// A failed login drops the pending action, as does an error below, so it cannot run on a
    	// later successful login.
    	LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }

    @Override
    public void onError(String functionName, int errCode)
    {
    	LoginMgr.Instance().SetActionAfterLogin(LoginMgr.ActionAfterLogin.ACTION_NONE);
    }
}
