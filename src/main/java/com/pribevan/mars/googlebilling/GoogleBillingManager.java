/*
 * Runs Google Play in-app purchases for the game. It fetches the sellable product ids from the
 * game server, connects the Play billing client and caches product details, then creates a server
 * order before each Play purchase flow. Each bought item is then verified, consumed or
 * acknowledged, and reported back to the server, with progress sent to the game through
 * MarsMain.SendMessage. Readiness is a bit mask set by the server, connection and details
 * callbacks, and the entry points check it before acting. Owned purchases pass one at a time
 * through a staged queue, with pendingPurchase marking the one in flight. The expected callback
 * order is initialize, onBillingInit, onSetupFinished, then onProductDetailsResponse, before
 * purchase.
 */
package com.pribevan.mars.googlebilling;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.MarsMain;
import com.pribevan.mars.core.common.utils.DelayTimer;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgressManager;
import com.pribevan.mars.googlebilling.client.BillingCallback;
import com.pribevan.mars.googlebilling.client.BillingManagerBase;
import com.pribevan.mars.googlebilling.data.PurchaseInfo;
import com.pribevan.mars.googlebilling.data.UJBillingProduct;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.net.NetworkManager;
import com.pribevan.mars.net.marsagent.MarsNetworkAgent;
import com.pribevan.mars.platform.GooglePlatform;
import com.pribevan.mars.player.PlayerCharactor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GoogleBillingManager extends BillingManagerBase implements BillingCallback, PurchasesUpdatedListener{
    private final DelayTimer flowTimer = new DelayTimer();
    // status bits: 1 product id response ok, 2 character data set, 4 product ids set,
    // 8 billing service connected, 16 inventory queried
    private final BitFlags flags = new BitFlags();
    
    /**
     * Country filter sent with product id and order requests; -1 until the first initialize. A
     * different value on a later initialize clears bits 4 and 16, so product ids and details are
     * fetched again.
     */
    private int countryFilter = -1;
    /**
     * Product ids per product type, keyed "inapp" and "subs"; onBillingInit replaces both lists.
     * Only the "inapp" list is queried for details and sent to the game in onSetupFinished.
     */
    private final Map<String,List<String>> productIdLists = new HashMap<String, List<String>>();
    /**
     * Product details by product id, replaced as a whole on each successful details response and
     * emptied by dispose. launchBillingFlow and consumePurchase both stop when a product has no
     * entry here.
     */
    private final HashMap<String, ProductDetails> productDetailsById = new HashMap<String, ProductDetails>();
    
    /**
     * The owned purchase the queue is working on. While it is set, handleCachedPurchases and
     * processQueryPurchases only enqueue and do not start the queue. advanceQueue clears it when
     * the queue runs dry or stops, and handleConsumeResult drops results that arrive while it is
     * null.
     */
    private Purchase pendingPurchase = null;
    /**
     * Owned purchases keyed by purchase token, each with a stage that handlePurchase reads to pick
     * the request: 0 or 2 verify with the server, 3 or 5 consume or acknowledge, 4 report a stored
     * consume result.
     */
    private final PurchaseTracker purchaseQueue = new PurchaseTracker();
    /**
     * Persisted consume records, read in the constructor and written in dispose. onOrderResult
     * stores "-1" before consuming and handleConsumeResult overwrites it with Play's code.
     */
    private final ConsumeBackup consumeStore = new ConsumeBackup();
    /**
     * Failures counted across advanceQueue calls; the second one stops the queue. A successful
     * verify in onOrderResult resets it to 0, as does each stop.
     */
    private int verifyFailures = 0;
    /**
     * Gold totals summed from onPurchaseVerified until flushGoldRequest sends them to the game and
     * resets the sum.
     */
    private int pendingGold = 0;
    /**
     * Set true only by an OK launch result in onLaunchFlowFinished, and cleared by a cancel, a
     * failure, a failed launch or the end of an order request. launchBillingFlow does not launch
     * while it is true.
     */
    private boolean flowInProgress = false;
    /**
     * The order created by onCreateOrderResult for the purchase the player started. Callbacks
     * compare its product id with theirs before sending progress, so a queued purchase reports to
     * it only when it shares its product.
     */
    private PurchaseInfo currentOrder = null;
    /**
     * Copied from each purchase call and read in onPurchaseVerified to decide whether to show the
     * two-second waiting dialog.
     */
    private boolean showWaiting = true;
    
    /**
     * Runs once after a successful product details query, or after a reconnect when the details
     * are already known.
     */
    private Runnable pendingRunnable = null;
    
    private final HashMap<String, String> recheckList = new HashMap<String, String>();
    /**
     * Carries Play's purchase updates to the observer registered in initialize, which passes them
     * to processQueryPurchases. Because it is observed with ProcessLifecycleOwner, updates are
     * delivered only while the app is at least started, and only the latest value is kept
     * meanwhile.
     */
    private final MutableLiveData<List<Purchase>> purchasesLiveData = new MutableLiveData<List<Purchase>>();
    /**
     * Holds pending Play purchases that belong to currentOrder; onRecheckResult forwards the
     * server's answers to it.
     */
    private PendingPurchaseProcessor pendingProcessor = new PendingPurchaseProcessor();
    
    private GoogleBillingManager() {
    	// Stored consume records are loaded before any callback can read or write them.
    	consumeStore.load();
    	
    	// init the map 
    	List<String> productIdList = new ArrayList<String>();
    	// Both keys start out pointing at one shared empty list, so an "inapp" query has a list,
    	// though an empty one, before onBillingInit stores the server's ids.
    	productIdLists.put("inapp", productIdList);
    	productIdLists.put("subs", productIdList);
    }
    
    /**
     * Sends nothing when the sum is 0 or less, but still resets it. Example: verified results of
     * 100 and 50 gold with no flush between them produce one message carrying "150".
     */
    private void flushGoldRequest() {
    	if (pendingGold > 0) {
    		sendToGame(GooglePlatform.GOOGLE_PLATFORM_REQUEST_GOLD, new String[] { String.valueOf(pendingGold) });
    	}
    	pendingGold = 0;
    }
    
    // singleton
    private static final GoogleBillingManager INSTANCE = new GoogleBillingManager();
    /**
     * The instance is built when the class loads, so consumeStore is read at that point.
     */
    public static GoogleBillingManager getInstance() { return INSTANCE; }
    
    public void queryInventory() {
        // Only the "inapp" ids are queried; the details arrive in onProductDetailsResponse, which
        // sets bit 16.
        queryProductDetails(productIdLists.get("inapp"));
    }

    public int requestOrderList() {
    	// Needs only bit 2, not a connected billing service, because the order list comes from the
    	// game server.
    	if ( !flags.hasFlag(2) ) {
            UjLog.LogWarn( "Billing not init yet, status: " + flags.getFlags() );
            return MarsNetworkAgent.STATUS_BILLING_NOT_READY;
        }
        
        if (!PlayerCharactor.getInstance().checkCharacterData(profileId, accountId, characterId)) {
            return MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA;
        }
        
    	UjLog.LogDebug("doRequestUJOrderList"); 
        // Returns NetworkManager's send result unchanged; elsewhere in this class -1 from send
        // counts as a request that was not sent.
        return NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_REQUEST_UJ_ORDER_LIST, new String[] { 
        	this.profileId,
        	this.accountId,
        	this.characterId,
        	"1" // platformType: the reply goes to Google
        });
    }

    public void release() {
	   	dispose();
    }

    /**
     * Example: with all five bits set the value is 31.
     */
    public int getStatus() {
    	return flags.getFlags();
    }

    @Override
    public void onBillingServiceDisconnected() {
        UjLog.LogWarn("BillingService disconnected...");
        UjTools.SafeToast(UjTools.GetStringResource("BillingServiceDisconnected"));
        // Clearing bit 8 makes isBillingReady false, so the next purchase is deferred through
        // whenBillingReady, which reconnects.
        flags.clearFlag(8);
    }

    @Override
    public void onProductDetailsResponse(final BillingResult billingResult, final List<ProductDetails> skuDetails) {
    	// Returns without telling the game anything when Play gives no result.
    	if(billingResult == null) {
    		UjLog.LogErr("onProductDetailsResponse: null BillingResult");
    		return;
    	}
    	
    	ArrayList<UJBillingProduct> products = new ArrayList<UJBillingProduct>();
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
        	UjLog.LogWarn("onProductDetailsResponse: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }else if (skuDetails == null) {
            UjLog.LogWarn("onProductDetailsResponse: null SkuDetails list");
        } else {
            UjLog.LogDebug("Update product list , count : " + skuDetails.size());
            // Details are gathered into a new map and swapped in only after the whole list is
            // read; failed responses leave the previous cache untouched.
            Map<String, ProductDetails> detailsMap = new HashMap<String, ProductDetails>();
            for (ProductDetails details : skuDetails) {
                UJBillingProduct product = new UJBillingProduct(details);
                detailsMap.put(details.getProductId(), details);
                products.add(product);
            }
            productDetailsById.clear();
            productDetailsById.putAll(detailsMap);
            // Bit 16 is set even for an empty list, so isBillingReady can become true with no
            // purchasable product; launchBillingFlow then ends the order with
            // STATUS_GET_ITEM_INFO_FAIL.
            flags.setFlag(16);
            // A deferred purchase runs here once; otherwise any gold summed earlier is sent to the
            // game.
            if( pendingRunnable != null ) {
                pendingRunnable.run();
                pendingRunnable = null;
            }else {
            	flushGoldRequest();
            }
        }
        
        // The game receives the response code, the product count and each product's JSON. Example:
        // OK with two products gives ["0", "2", json1, json2]; a failure gives [code, "0"].
        List<String> param = new ArrayList<String>();
        param.add(String.valueOf(billingResult.getResponseCode()));
        param.add(String.valueOf(products.size()));
        for(UJBillingProduct pd : products) {
        	param.add(pd.getOriginalJson());
        }
        sendToGame(GooglePlatform.GOOGLE_PLATFORM_QUERY_INVENTORY_MSG, param.toArray(new String[0]));
    }

	@Override
    public void onPurchasesUpdated(final BillingResult billingResult, final List<Purchase> purchases) {
		UjLog.LogDebug("onPurchasesUpdated : " + billingResult.getResponseCode());
		int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
            	WaitProgressManager.Instance().Dismiss(0);
            	// setValue has to run on the main thread. The observer from initialize then feeds
            	// the list to processQueryPurchases, which queues purchased items for
            	// verification; the loop below only reports progress for currentOrder.
            	purchasesLiveData.setValue(purchases);
            	if (currentOrder != null) {
            		// only the first purchase of the current product is handled
	        		for (Purchase purchase : purchases) {
	        			// Purchases of other products are skipped; only the first product id of
	        			// each purchase is compared.
	        			if (!currentOrder.getProductId().equals(purchase.getProducts().get(0)))
	        				continue;
	        			
	        			if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
	        	            sendPurchaseUpdated(currentOrder, 1);
	        			} else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
	        				sendToGame(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_PENDING_MSG, new String[] {
	        						currentOrder.getOrderId(),
	          		        		currentOrder.getToken(), 
	          		        		purchase.getProducts().get(0)
	            		    	 });
	        			}
	        			break;
	        		}
            	}
                
                return;
            case BillingClient.BillingResponseCode.USER_CANCELED:
            	// The waiting dialog closes after one second, and the order is dropped so later
            	// callbacks do not report against it.
            	WaitProgressManager.Instance().Dismiss(1000);
            	flowInProgress = false;
            	currentOrder = null;
            	sendToGame(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[] {
            			"" + billingResult.getResponseCode()
        		 });
                return;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                // These two codes only inform the player and the game; flowInProgress and
                // currentOrder keep their values.
                UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
                sendToGame(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, new String[] {
            			"" + billingResult.getResponseCode()
        		 });
                return;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            	UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
            	sendToGame(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[] {
        			"" + billingResult.getResponseCode()
            	});
            	return;
            default:
            	// Any other code ends the order through failPurchase, which resets flowInProgress
            	// and currentOrder and sends the code to the game.
            	WaitProgressManager.Instance().Dismiss(0);
            	UjLog.LogErr("onPurchasesUpdated: " + responseCode + " , " + debugMessage);
            	failPurchase(billingResult.getResponseCode());
        }
    }
	
	public boolean hasPendingPurchase() {
		return  pendingPurchase != null;
	}
    
    public boolean isProductIdsLoaded() {
		return flags.hasFlag(4);
	}
    
	public boolean isCharacterReady() {
		return flags.hasFlag(2);
	}
	
	public boolean isBillingReady() {
		// Bits 4, 8 and 16 must all be set; bits 1 and 2 are not checked. Example: a mask of 15
		// lacks 16 and is not ready, while 28 is.
		return flags.hasFlag(4) && flags.hasFlag(8) && flags.hasFlag(16);
	}
	
    public boolean canStartPurchase() {
    	// Also refuses while the queue is working on an owned purchase.
    	return !hasPendingPurchase() && isReady() && isBillingReady();
    }
    
    public boolean canQueryInventory() {
    	return isProductIdsLoaded();
    }
    
    public boolean canQueryPurchases() {
    	return isCharacterReady() && isBillingReady();
    }
    
    public boolean isServiceConnected() {
    	return getBillingHelper() != null && getBillingHelper().isConnected();
    }
    
    public void disconnect() {
    	release();
    }
    
    public void checkPurchases() {
    	queryPurchases();
    }
    
    private void setInappSkuIds(List<String> productIdList) {
        UjLog.LogDebug("set_skuIDList, " + productIdList.size());
        productIdLists.put("inapp", productIdList);
    }

    private int requestProductIds(
    		final String googleRsaKey,
        	final String countryCode, 
        	final String serverId, 
        	final String characterId, 
        	final String characterName) {
    	
    	return NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_GET_GOODS_LIST, new String[] {
                googleRsaKey,
                countryCode,
                serverId,
                characterId,
                characterName
        });
    }

    public void handleCachedPurchases(List<Purchase> purchases) {
    	// An empty list does nothing.
    	if (purchases.size() <= 0)
    		return;
    	
		 for(int i = 0; i < purchases.size(); ++i) {
	    	 // Each cached purchase enters at stage 5, which consumes or acknowledges without
	    	 // asking the server to verify.
	    	 purchaseQueue.enqueue(purchases.get(i), 5);
		 }
    	 
    	 if (hasPendingPurchase())
    		 return;

       	 // A zero status with no purchase skips advanceQueue's failure handling and just takes the
       	 // next queued purchase; the stage argument is then unused.
       	 advanceQueue(0, "", null, 2);
    }
    
    @Override
    protected void dispose() {
        // Saves the consume records so unfinished ones are still there on the next run.
        super.dispose();
        UjLog.LogDebug("UJGoogleBillingManager dispose...");
        consumeStore.save();
        productDetailsById.clear();
    }
    
    private void processQueryPurchases(List<Purchase> purchases) {
    	// A null list does nothing, and the persisted orders below are then not read either.
    	if ( purchases == null ) {
    		return;
    	}
    	
    	for (Purchase purchase : purchases) {
    		if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
    			// Purchases with an empty order id or signature are only logged. Those whose first
    			// product id ends in ".rew" go to PurchaseReporter and are handled when
    			// advanceQueue finds the queue empty. The rest wait at stage 2 for server
    			// verification.
    			if (purchase.getOrderId().equals("")) {
    				UjLog.LogWarn("Get promotion purchase,: " + purchase.getOrderId());
    			}else if (purchase.getProducts().get(0).endsWith(".rew")) {
    				PurchaseReporter.getInstance().addRewardPurchase(purchase);
    			}else if (purchase.getSignature().equals("")) {
    				UjLog.LogWarn("Get outside purchase,: " + purchase.getOrderId());
    			}else {
    				purchaseQueue.enqueue(purchase, 2);
    			}
			} else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
				   UjLog.LogDebug("Got a pending purchase, pass it: " + purchase.getOrderId());
				   // A pending purchase goes to pendingProcessor only when it matches
				   // currentOrder's product; others only raise a toast.
				   if (currentOrder != null && currentOrder.getProductId().equals(purchase.getProducts().get(0))) {
	            	   pendingProcessor.addPurchase(currentOrder.getOrderId(), purchase);
				   }
	               UjTools.SafeToast(UjTools.GetStringResource("GotPendingPurchase"));
	        }
    	}
    	
    	try {
    		// Each record rebuilds a Purchase from stored JSON and signature. A code other than OK
    		// or ITEM_NOT_OWNED, such as the "-1" written before a consume, means the consume may
    		// not have happened, so it returns to stage 3. Otherwise only the report to the server
    		// is outstanding, at stage 4.
    		Map<String, Map<String,String> > orders = consumeStore.getUnfinishedOrders();
    		Iterator<String> ite = orders.keySet().iterator();
    		while(ite.hasNext()) {
    			Map<String,String> orderData = orders.get(ite.next());
    			Purchase purchase = new Purchase(orderData.get("OriginalJson"), orderData.get("Signature"));
        		UjLog.LogDebug("add unfinished consume data: " + purchase.toString());
        		if (!orderData.get("consumeResultCode").equals(String.valueOf(BillingClient.BillingResponseCode.OK)) &&
        			!orderData.get("consumeResultCode").equals(String.valueOf(BillingClient.BillingResponseCode.ITEM_NOT_OWNED))) 
        			purchaseQueue.enqueue(purchase, 3);
        		else 
        			purchaseQueue.enqueue(purchase, 4);
        		
        	}
    		
		} catch (JSONException e) {
			// A record with bad JSON ends the loop here, so records after it are not queued this
			// time; those already queued are still processed below.
			e.printStackTrace();
		}
    	
		UjLog.LogDebug("onPurchaseQueue, wait process count: " + purchaseQueue.size());
    	if (hasPendingPurchase())
    		return;
		
        // Starts the queue only when nothing is in flight; otherwise later advanceQueue calls take
        // these purchases from the queue.
        advanceQueue(0, "", null, 2);
    }
	
	// helper function
	public ProductDetails getProductDetails(String productId) {
        // Returns null for unknown ids, and for every id before the first successful details
        // response or after dispose.
        return productDetailsById.containsKey(productId) ? productDetailsById.get(productId) : null;
    }

	private void setSubsSkuIds(List<String> productIdList) {
        UjLog.LogDebug("set_subSkuIDList, " + productIdList.size());
        productIdLists.put("subs", productIdList);
	}
	
	public int initialize(String serverID, String aProfileId, String aAccountId, String aCharacterId, int countryFilter) {
		// The observer is registered only while no status bit is set, and the hasObservers check
		// keeps a second one from being added.
		if (flags.getFlags() == 0) {
			UjLog.LogDebug("start init google IAB");
			this.serverId = serverID;
			// LiveData.observe must be called on the main thread, hence the hop to the UI thread.
			MarsMain.Instance().GetActivity().runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					if (!purchasesLiveData.hasObservers()) {
				    	purchasesLiveData.observe(ProcessLifecycleOwner.get(), new Observer<List<Purchase>>() {
						     @Override
						     public void onChanged(List<Purchase> purchases) {
							      processQueryPurchases(purchases);
						     }
				        });
					}
				}
			});
		}
		
		// An existing but disconnected billing client is reconnected on every call; a new client
		// is created only in onBillingInit.
		if (getBillingHelper() != null && !getBillingHelper().isConnected()) {
			UjLog.LogWarn("reconnect billing service on Init");
			getBillingHelper().reconnect();
        }
		
		// Character data is reset when the filter or character changes or bit 2 is still clear.
		// Clearing bits 4 and 16 forces a new product id request below and a new details query
		// after it.
		if (this.countryFilter != countryFilter || 
				characterChanged(aProfileId, aAccountId, aCharacterId) ||
				!isCharacterReady()) {
			UjLog.LogDebug("reset billing country filter: " + countryFilter);
			this.countryFilter = countryFilter;
			
			flags.clearFlag(4);
            flags.clearFlag(16);
	        
	        // Invalid character data returns before the new ids are stored, with bits 4 and 16
	        // left cleared.
	        if (!PlayerCharactor.getInstance().checkCharacterData(aProfileId, aAccountId, aCharacterId)) {
	        	UjLog.LogWarn("invalid parameter - character data");
	        	return MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA;
	        }
	        
	        UjLog.LogDebug("reset character data...");
			PlayerCharactor.getInstance().initCharacterData(aProfileId, aAccountId, aCharacterId);
	        profileId = aProfileId;
	        accountId = aAccountId;
	        characterId = aCharacterId;
	        flags.setFlag(2);
		}

        // Product ids are requested only while bit 4 is clear, and the reply comes back through
        // onBillingInit. A -1 send result is reported as STATUS_PLAYER_NOT_LOGIN; a sent request
        // returns 0 before any ids have arrived.
        if( !isProductIdsLoaded() && requestProductIds(this.serverId, String.valueOf(this.countryFilter), aProfileId, aAccountId, aCharacterId) == -1) {
        	UjLog.LogWarn("player not login yet..");
        	return MarsNetworkAgent.STATUS_PLAYER_NOT_LOGIN;
    	} 
		return 0;
	}
	
	/**
	 * Only one deferred action is held. If product ids are not loaded, nothing is started here,
	 * and the action waits for onBillingInit to lead to an inventory query.
	 */
	private void whenBillingReady(Runnable postBillingConnected) {
        if (isBillingReady()) {
            postBillingConnected.run();
        }else {
        	UjLog.LogWarn("Billing is not ready, status:" + flags.getFlags());
        	
            // A later call replaces an action that has not run yet, so only the newest deferred
            // purchase starts.
            pendingRunnable = postBillingConnected;
            
            // With ids loaded, only the first missing step is started: a reconnect when bit 8 is
            // clear, which ends in onSetupFinished, otherwise the details query, which ends in
            // onProductDetailsResponse. Both run the held action. Example: mask 23 reconnects,
            // mask 15 queries details.
            if( flags.hasFlag(4) ) {
                if( !flags.hasFlag(8) ) {
                    UjLog.LogWarn("reconnect billing service");
                    getBillingHelper().reconnect();
                }else if( !flags.hasFlag(16) ) {
                    UjLog.LogWarn("query inventory");
                    queryInventory();
                }
            }
        }
    }
	
	@Override
	public void onConsumeFinished(final BillingResult result, final String purchaseToken) {
	        this.handleConsumeResult(result, purchaseToken);
    }
	
	/**
	 * flowTimer gives a 1000 ms busy window. It is armed before the readiness checks, so even a
	 * call rejected with 67039 blocks calls for the next second. A busy call returns 41010, which
	 * the caller reports like the other refusals. %S upper-cases the formatted text.
	 */
	public int purchase(final String productId, final String payload, boolean showWaiting) {
        // Stored even when the call is refused below.
        this.showWaiting = showWaiting;
		if (!flowTimer.isExpired()) {
            UjLog.LogWarn("Billing flow is Busy");
            return MarsNetworkAgent.STATUS_TOO_MANY_REQUEST;
        }
		flowTimer.start(1000.0f);
        // This only asks the server for an order. Play's flow starts from onCreateOrderResult,
        // which is why flowInProgress is cleared right after the request.
        final Runnable launchRunnable = () -> {
        	// A -1 send result is shown to the player and sent to the game as
        	// STATUS_CREATE_UJ_ORDER_FAIL; currentOrder is not touched here.
        	if ( requestPurchaseOrder(productId, profileId, accountId, characterId, payload, countryFilter) == -1) {
        		UjTools.SafeToast(String.format("%S%S", UjTools.GetStringResource("PurchaseFail"), MarsNetworkAgent.STATUS_CREATE_UJ_ORDER_FAIL));
        		
            	MarsMain.Instance().SendMessage( 
        				"2",
        				GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG,
        				new String[] { String.valueOf(MarsNetworkAgent.STATUS_CREATE_UJ_ORDER_FAIL) }
        		);
        	}
        	flowInProgress = false;
        };
        
    	// When ready, the character check runs before any request. Otherwise the refusals are
    	// checked in order, so a missing bit 4 is reported before a missing bit 1.
    	if (isBillingReady()) {
    		if (!PlayerCharactor.getInstance().checkCharacterData(profileId, accountId, characterId))
            	return MarsNetworkAgent.STATUS_MISS_SOME_CHARACTER_DATA;
            
            launchRunnable.run();
        }else if (!flags.hasFlag(4)) {
        	UjLog.LogWarn("Billing nor init yet, status: " + flags.getFlags());
        	return MarsNetworkAgent.STATUS_BILLING_NOT_READY;
        }else if (!flags.hasFlag(1)) {
            UjLog.LogWarn("Billing nor init yet, status: " + flags.getFlags());
            return MarsNetworkAgent.STATUS_GOOGLE_RSA_KEY_NOT_MATCH;
        }else {
        	// Bits 1 and 4 are set but the connection or the details are missing, so the request
        	// is deferred and 0 is returned, just as for an immediate start.
        	whenBillingReady(launchRunnable);
        }
        
       	return 0; 
    }

    /**
     * Code 67022 clears bit 1, so purchase returns 67022 until a later success.
     * recheckOrderIds must be non-null.
     */
    public void onBillingInit(int code, final List<String> inappSkus, final List<String> subSkus, HashMap<String, String> recheckOrderIds) {
		UjLog.LogDebug("OnAllProductIDResponse: " + code);
		
		
		// A non-zero code leaves bits 4 and 16, the stored ids and the billing client as they
		// were.
		if(code != 0) {
			if( code == MarsNetworkAgent.STATUS_GOOGLE_RSA_KEY_NOT_MATCH )
			{
			    flags.clearFlag(1);
			    sendToGame(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[] {
                    "0"
            });
			}else {
			    UjTools.SafeToast(String.format("%S - [%S]", UjTools.GetStringResource("InitializeIAPBlock2"), String.valueOf(code)));
                
    			// send failure message
				MarsMain.Instance().SendMessage(
					"2",
					GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG,
					new String[] { "0" }
				);
			}
			return;
		}
		
		// Bit 1 is set before the ids are stored and bit 4 after them, so isProductIdsLoaded turns
		// true only once the lists are in place.
		flags.setFlag(1); 
		setInappSkuIds(inappSkus);
		setSubsSkuIds(subSkus);
		
		// Previous recheck entries are dropped even when the new map is empty.
		recheckList.clear();
		if (!recheckOrderIds.isEmpty()) {
			UjLog.LogDebug("set recheck list: " + recheckOrderIds.size());
			recheckList.putAll(recheckOrderIds);
		}
			
		flags.setFlag(4);
        
		//create Billing helper and init client
        if (getBillingHelper() == null) {
        	createBillingHelper(MarsMain.Instance().GetActivity(), this, this);
        }else if (!flags.hasFlag(16)) {
			UjLog.LogInfo("Google query inventory");
			queryInventory();
		}
    }

	public void onCreateOrderResult(final int statusCode, final String uJOrderId, final String uJOrderNo, 
			final String productId, final String aProfileId, final String aAccountId)
	{
		UjLog.LogDebug("request: " + statusCode + ", "+ uJOrderId + ", " + productId);
		
		switch (statusCode) {
			case 0:
				// Status 0 creates the order, tells the game with state 0 and starts the Play flow
				// for it.
				currentOrder = PurchaseInfo.create(productId, uJOrderId, uJOrderNo);
				sendPurchaseUpdated(currentOrder, 0);
				
				launchBillingFlow(productId, uJOrderId, aProfileId, aAccountId, uJOrderNo);
				break;
			case MarsNetworkAgent.STATUS_CREATE_UJ_ORDER_FAIL:
				UjLog.LogErr("STATUS_CREATE_UJ_ORDER_FAIL (code = " + statusCode + ")");
				// fall through
			default:
				// STATUS_CREATE_HANDLE_LOST_GOLD_EVENT ends the order without a toast; every other
				// failure also shows its code.
				if(statusCode != MarsNetworkAgent.STATUS_CREATE_HANDLE_LOST_GOLD_EVENT)
					UjTools.SafeToast(UjTools.GetStringResource("CreateOrderFail") + statusCode);
				failPurchase(statusCode);
				break;
		}
    }
	
	/**
	 * statusCode is the server's verify status. 67018, 67036 and 67038 requeue at stage 5, which
	 * consumes without verifying again. Other non-zero codes requeue at stage 2.
	 */
	public void onOrderResult(final int statusCode, final String uJOrderId, final String productId, final String purchaseToken, int ujPlatformCode) {
		UjLog.LogDebug("OnVerifyUJOrder : " + statusCode);
		// The result applies to the purchase in flight, pendingPurchase.
		Purchase purchase = pendingPurchase;
		if( statusCode == 67018 ||
			statusCode == 67036 ||
			statusCode == 67038
				) {
			// Example: 67036 requeues the purchase at stage 5 and counts one failure. With no
			// earlier failure the queue continues with the next purchase, and the requeued one is
			// later consumed without verifying.
			advanceQueue(statusCode, uJOrderId, purchase, 5); 
		    return;
		}else if (statusCode != 0) {
			UjTools.SafeToast(UjTools.GetStringResource("VerifyOrderFail") + statusCode);
			sendToGame(GooglePlatform.GOOGLE_PLATFORM_VERIFY_FAIL_MSG, new String[] {
            "" + statusCode	
			});
			// Other codes tell the game and requeue at stage 2 for another verify. Codes 41005 to
			// 41008, or a second failure in a row, stop the queue.
			advanceQueue(statusCode, uJOrderId, purchase, 2);
			return;
		}
		
		// Progress state 2 goes to the game only when the verified product is currentOrder's.
		PurchaseInfo order = currentOrder;
		if( order != null && order.getProductId().equals(productId) )
   	    {
			sendPurchaseUpdated(currentOrder, 2);
		 }
		
        verifyFailures = 0;
        UjLog.LogDebug("Consume: " + purchase.getPurchaseToken());
        // Writing "-1" before consuming means an interruption before handleConsumeResult leaves a
        // record that processQueryPurchases queues at stage 3.
        consumeStore.recordConsumeResult(uJOrderId, purchase, "-1");
        // The order id is passed on and, for subscriptions, sent with the acknowledgement.
        consumePurchase(purchase, uJOrderId);
	}
	
	public void onPurchaseVerified(int statusCode, String uJOrderID, String sProductID, String sGoogleOrderID, String clientToken, int totalPurchaseOrdersGold) {
		UjLog.LogInfo("OnConsumeOrder : " + statusCode + ", count: " + totalPurchaseOrdersGold);
		Purchase purchase = pendingPurchase;
		// remove this order from persistant orders
		if (statusCode == 0 || 
				statusCode == 67014 ||
				statusCode == 67018 ||
				statusCode == 67036	) {
			 // For these codes the persisted record, keyed by Play's order id, is deleted so it is
			 // not replayed; other codes keep it for a later stage-4 report.
			 consumeStore.removeOrder(sGoogleOrderID);
		}

		PurchaseInfo order = currentOrder;
		if( order != null && order.getProductId().equals(sProductID) )
   	    {
			// State 60 and the finished flag, which is "1" only for status 0, go to the game only
			// for currentOrder's product.
			sendPurchaseUpdated(currentOrder, 60);
			sendToGame(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[] {
            (statusCode == 0) ? "1" : "0" 	
			});
			
			// The waiting dialog is shown and closed two seconds later unless the last purchase
			// call passed false.
			if (showWaiting) {
				WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
				WaitProgressManager.Instance().Dismiss(2000);
			}
		 }
		// Gold from this reply is added whatever the status and reaches the game at the next
		// flush.
		pendingGold += totalPurchaseOrdersGold;
		// At stage 4, the results 67018, 67036 and 67038 are not requeued but still count as a
		// failure; 0 moves straight on to the next purchase.
		advanceQueue(statusCode, uJOrderID, purchase, 4);
	}
	
	public void onRecheckResult(int statusCode, String ujOrderId, String productId, String purchaseToken) {
		pendingProcessor.handlePendingResult(statusCode, ujOrderId, productId, purchaseToken);
    }

    // -------------------------------------------------------
    // inner helper functions
	private void launchBillingFlow(String productId, String uJOrderId, String aProfileId, String aAccountId, String uJOrderNo) {
		// Missing details end the order with STATUS_GET_ITEM_INFO_FAIL before Play is involved.
		ProductDetails details = getProductDetails(productId);
		if (details == null) {
			UjTools.SafeToast(UjTools.GetStringResource("MissIAPProductInfo"));
			failPurchase(MarsNetworkAgent.STATUS_GET_ITEM_INFO_FAIL);
			return;
		}
		// While a flow is open this returns after only a log entry; currentOrder already holds the
		// new order.
		if (flowInProgress) {
			UjLog.LogWarn("Billing flow is busy.");
			return;
		}
		UjLog.LogDebug(String.format("launchBillingFlow : sku:%s, orderId: %s, ProfileId:%s, AccountId:%s", productId, uJOrderId, aProfileId,
				aAccountId));
		// The waiting dialog shown here is closed by onPurchasesUpdated, or by
		// onLaunchFlowFinished when it gets no result.
		WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
		getBillingHelper().launchBillingFlow(details, uJOrderId, aProfileId, aAccountId, uJOrderNo);
	}
	
	private int requestPurchaseOrder(String productId, String aProfileId, String aAccountId, String aCharacterId, String payload, int aCountryFilter) {
		return NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, MarsNetworkAgent.PROTOCOL_BILLING_CLIENT_CREATE, new String[] {
				productId,
				aProfileId,
				aAccountId,
				aCharacterId,
				payload,
				String.valueOf(aCountryFilter)
		});
	}
	
	private int verifyPurchase(String uJOrderId, Purchase purchase) {
		// Verification request carrying Play's signature and purchase JSON plus the order id and
		// player ids; handlePurchase treats -1 as not sent.
		return NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, 50, new String[] {
				purchase.getSignature(),
				purchase.getOriginalJson(),
				uJOrderId,
				profileId,
				accountId
		});
	}
	
	private int consumeOrAcknowledgeResult(String uJOrderId, Purchase purchase, int resultCode) {
		// A null purchase gives -1 without sending, which handlePurchase and handleConsumeResult
		// treat as a failed request.
		if (purchase == null) {
			return -1;
		}
		return NetworkManager.getInstance().send(NetworkDefine.AgentID.MarsAgent, 51, new String[] {
				purchase.getOriginalJson(),
				uJOrderId,
				String.valueOf(resultCode),
				profileId,
				accountId,
				purchase.getSignature()
		});
	}
	
	/**
	 * The game gets the order token with a state: 0 in onCreateOrderResult, 1 in
	 * onPurchasesUpdated, 2 in onOrderResult and 60 in onPurchaseVerified.
	 */
	private void sendPurchaseUpdated(PurchaseInfo order, int state) {
		sendToGame(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_UPDATED_MSG, new String[] {
				order.getToken(),
				String.valueOf(state)
		});
	}
	
	private void advanceQueue(int statusCode, String uJOrderId, Purchase purchase, int stage) {
		// A status of 0 or a null purchase skips the failure handling and only takes the next
		// queued purchase.
		if (statusCode != 0 && purchase != null) {
			boolean forceQuit;
			boolean skipRequeue;
			// 67012 drops the purchase from the queue without a retry.
			if (statusCode == 67012) {
				UjLog.LogWarn("playerId not match, passing : " + uJOrderId);
				skipRequeue = true;
				forceQuit = false;
			} else if (statusCode == 67018 || statusCode == 67036 || statusCode == 67038) {
				// These three codes are retried at the given stage, except at stage 4, where they
				// are dropped.
				skipRequeue = stage == 4;
				forceQuit = false;
			} else {
				skipRequeue = false;
				switch (statusCode) {
					// 41005 to 41008 stop the queue at once; handlePurchase passes 41005 when a
					// request could not be sent.
					case 41005:
					case 41006:
					case 41007:
					case 41008:
						forceQuit = true;
						break;
					default:
						forceQuit = false;
						break;
				}
			}
			
			if (!skipRequeue) {
				purchaseQueue.enqueue(purchase, stage);
			}
			
			// Example: a verify failure with a code outside these lists requeues the purchase,
			// sets the count to 1 and continues. A second failure before any successful verify
			// reaches 2 and stops. Stopping clears pendingPurchase, so the next purchase query or
			// cached list restarts the queue.
			if (++verifyFailures >= 2 || forceQuit) {
				UjLog.LogWarn("Too many failed verifications,  stopping verify phase...");
				verifyFailures = 0;
				pendingPurchase = null;
				logOrderFailure(uJOrderId, purchase.getOrderId(), purchase.getSkus().get(0),
						String.format("phase = %s, forceQuit = %s", stage, forceQuit));
				flushGoldRequest();
				return;
			}
		}
		
		// When nothing is queued the run ends: gold is flushed, and reward purchases collected by
		// processQueryPurchases are handled.
		String token = purchaseQueue.nextToken();
		Purchase next = purchaseQueue.getPurchase(token);
		if (next == null) {
			UjLog.LogDebug("purchase process finished..");
			flushGoldRequest();
			pendingPurchase = null;
			PurchaseReporter.getInstance().processRewardPurchases();
		} else {
			// When no purchase remains after this one, the gold summed so far is sent before it is
			// handled.
			if (!purchaseQueue.hasNext()) {
				flushGoldRequest();
			}
			UjLog.LogDebug("process next purchase..");
			handlePurchase(next);
		}
	}
	
	/**
	 * Sends the request for the purchase's current stage. The reply handlers in this class call
	 * advanceQueue, so the queue moves one purchase per reply.
	 */
	private void handlePurchase(Purchase purchase) {
		String payload = "";
		int stage = 0;
		boolean requested = false;
		try {
			UjLog.LogDebug("Got a verified purchase: " + purchase.getOrderId());
			// A purchase not in PURCHASED state sends nothing, so the finally block requeues it at
			// stage 0 and stops the queue with 41005.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
				UjLog.LogWarn("this purchase state!= 0, pass..");
			} else {
				pendingPurchase = purchase;
				stage = purchaseQueue.getStage(purchase.getPurchaseToken());
				UjLog.LogDebug("handlePurchase: " + stage);
				// A non-empty developer payload is used as the order id in the requests below;
				// otherwise the id sent is empty.
				if (!purchase.getDeveloperPayload().equals("")) {
					UjLog.LogDebug("Got old_ver purchase: " + purchase.getDeveloperPayload());
					payload = purchase.getDeveloperPayload();
				}
				
				int result = 0;
				// Example: a purchase from processQueryPurchases waits at stage 2 and is verified;
				// one from handleCachedPurchases waits at stage 5 and is consumed directly.
				if (stage == 2 || stage == 0) {
					result = verifyPurchase(payload, purchase);
				} else if (stage == 3 || stage == 5) {
					if (!consumePurchase(purchase, payload)) {
						result = -1;
					}
				} else if (stage == 4) {
					// The stored consume code is reported again; a missing or non-numeric record
					// throws here and is handled as a failed request.
					result = Integer.parseInt(consumeStore.getConsumeResultCode(purchase.getOrderId()));
					result = consumeOrAcknowledgeResult(payload, purchase, result);
				} else {
					result = -1;
				}
				requested = result != -1;
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Every path that sent nothing, including a thrown RuntimeException, goes to
			// advanceQueue with 41005, which requeues the purchase at its stage and stops the
			// queue.
			if (!requested) {
				UjLog.LogWarn("http request failed, processNextPurchase...");
				advanceQueue(41005, payload, purchase, stage);
			}
		}
	}
	
	/**
	 * Returns false without a request when details are missing or a subscription is already
	 * acknowledged. handlePurchase treats false as a failed request; onOrderResult does not read
	 * the result.
	 */
	private boolean consumePurchase(Purchase purchase, String uJOrderId) {
		ProductDetails details = getProductDetails(purchase.getProducts().get(0));
		if (details == null) {
			UjLog.LogWarn("item not found: " + purchase.getProducts().get(0));
			return false;
		}
		WaitProgressManager.Instance().ShowProgressWithMessage(UjTools.GetStringResource("Waiting"));
		// subscriptions are acknowledged, one-time products are consumed
		if (details.getProductType().equals("subs")) {
			if (purchase.isAcknowledged()) {
				return false;
			}
			// The order id goes with the acknowledgement; a consume takes only the token.
			getBillingHelper().acknowledgePurchase(purchase.getPurchaseToken(), uJOrderId);
			return true;
		}
		getBillingHelper().consumePurchase(purchase.getPurchaseToken());
		return true;
	}
	
	/**
	 * Ends the current order and tells the game the code; the next purchase call may open a new
	 * flow.
	 */
	private void failPurchase(int statusCode) { 
		flowInProgress = false;
		sendToGame(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[] {
        String.valueOf(statusCode)	
		});
	    currentOrder = null;
	}
	
	/**
	 * All game messages share the first argument "2", as do the direct SendMessage calls in this
	 * class.
	 */
	private void sendToGame(String msg, final String[] param ) {
		MarsMain.Instance().SendMessage(
			"2",
			msg,
			param
		);
	}
	
	private void logOrderFailure(String uJOrderId, String gOrderId, String sProductID, String phase) {
		// Logs the player id from LoginMgr with both order ids, the product and the phase text
		// built by advanceQueue.
		UjLog.LogErr("[GoogleIAB]playerID="+ LoginMgr.Instance().GetPlayerID() + " uj_orderID=" + uJOrderId + ", google orderID=" + gOrderId + ", sku=" + sProductID + ", on phase=" + phase, true);
	}
    
	@Override
	public void onSetupFinished(BillingResult result) {
		// A failed connection tells the game "0" with Play's code, and bit 8 stays clear.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            UjLog.LogWarn("Billing service connect failed:" + result.getResponseCode() + ", " + result.getDebugMessage());
            sendToGame(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[] {
                    "0", String.valueOf(result.getResponseCode())
            });
			return;
		}
		
		UjLog.LogInfo("init done");
		flags.setFlag(8);
		// "1", then the product ids the server sells (GooglePlatform's iabProductIds)
		List<String> initResult = new ArrayList<String>(productIdLists.get("inapp"));
		initResult.add(0, "1");
		sendToGame(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, initResult.toArray(new String[0]));
		
		// The first connection queries details; a reconnect with details already cached runs the
		// deferred purchase instead.
		if (!flags.hasFlag(16)) {
			UjLog.LogInfo("Google query inventory");
			queryInventory();
		} else if (pendingRunnable != null) {
			// A purchase deferred while the service reconnected starts now.
			pendingRunnable.run();
			pendingRunnable = null;
		}
    }
    
	@Override
    public void onRequestFailed(BillingResult result, int stage)
	{
        UjLog.LogWarn("BillingService executeRequest Failed..." + result.getResponseCode());
        
        int responseCode = result.getResponseCode();
        // OK needs no message. Other codes are shown to the player, and the two unavailable codes
        // are also sent to the game with "0".
        switch (responseCode) {
	        case BillingClient.BillingResponseCode.OK:
	            break;
	        case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
	            UjTools.SafeToast(UjTools.GetStringResource("InitializeIAPFail"));
	            sendToGame(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_PLAY_SERVICE_NOT_SUPPORTED_MSG, new String[] {
	                    "0"
	            });
	            break;
	        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
	        	UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
	        	   sendToGame(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[] {
	                       "0"
	               });
	        	   break;
	        default:
	        	UjTools.SafeToast(String.format("%S[%S]", UjTools.GetStringResource("InitializeIAP"), result.getResponseCode()));
        }
        
        // A failed request at stage 3 ends the current order. If a queued purchase is in flight,
        // its code goes to advanceQueue at that purchase's queue stage.
        if (stage == 3) {
        	failPurchase(result.getResponseCode());
			Purchase purchase = pendingPurchase;
			if (purchase != null) {
				int purchaseStage = purchaseQueue.getStage(purchase.getPurchaseToken());
	        	this.advanceQueue(result.getResponseCode(), "", pendingPurchase, purchaseStage);
			}
		}
    }

	@Override
	public void onLaunchFlowFinished(BillingResult result, ProductDetails details, String orderId, String cpOrderId) {
		// A null result ends the order with -1 and closes the waiting dialog.
		if(result == null) {
			UjLog.LogErr("onLaunchFlowFinished: failed...");
        	flowInProgress = false;
        	WaitProgressManager.Instance().Dismiss(0);
        	failPurchase(-1);
        	return;
        }
		
    	UjLog.LogDebug("launch flow : " + result.getResponseCode());
    	// Any non-OK launch clears flowInProgress; only OK marks currentOrder as launched.
    	flowInProgress = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
		if(result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			if (currentOrder != null) {
				currentOrder.setLaunched(true);
			}
		}
	}
	
	@Override
	public void onQueryPurchases(BillingResult result, List<Purchase> purchases) {
		int responseCode = result.getResponseCode();
        String debugMessage = result.getDebugMessage();
        // Only OK results reach processQueryPurchases; failures leave the queue untouched.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            UjLog.LogDebug("onnQueryPurchaseResponse : " + responseCode + ", " + purchases.size());
            processQueryPurchases(purchases);
        } else {
            UjLog.LogErr("onnQueryPurchaseResponse: " + responseCode + ", " + debugMessage);
        }
	}

	@Override
    public void handleConsumeResult(final BillingResult result, final String purchaseToken) {
        // The waiting dialog from consumePurchase closes first, even when the result is then
        // dropped.
        WaitProgressManager.Instance().Dismiss(0);
        
        Purchase purchase = pendingPurchase;
        if( purchase == null ) {
        	UjLog.LogWarn(" Missing billing purchase...");
            return;
        }
        
        int stage = purchaseQueue.getStage(purchase.getPurchaseToken());
        // Play's code replaces the "-1" record. If the record survives, a later
        // processQueryPurchases requeues the purchase at stage 3 on failure, or at stage 4 on OK
        // or ITEM_NOT_OWNED.
        consumeStore.recordConsumeResult("", purchase,  result.getResponseCode() +"");
        
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
	        UjLog.LogWarn("Consume item Failed. status: " + result.getResponseCode() + ", " + result.getDebugMessage());
		}
        
        // Stage 5 purchases skip the server report: the record is deleted, OK and ITEM_NOT_OWNED
        // move on with status 0, and other codes requeue at stage 5 and count a failure.
        if (stage == 5) {
        	consumeStore.removeOrder(purchase.getOrderId());
	        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
	        	if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) 
	        		advanceQueue(0, "", purchase, 0);
	        	else
	        		advanceQueue(result.getResponseCode(), "", purchase, stage);
	        }else {
            	advanceQueue(0, "", purchase, 0);
            }
        	return;
        }
        
    	UjLog.LogDebug("Consume success with : " + purchaseToken);
        UjLog.LogInfo("Notify Consume  : " + "");
        // Other stages report Play's code to the server. If that cannot be sent, the order fails
        // with 67014 and the purchase is requeued at stage 4 as one failure.
        if( consumeOrAcknowledgeResult("", purchase, result.getResponseCode())== -1)
        {
        	failPurchase(67014);
        	advanceQueue(67014, "", purchase, 4);
        }
    }
		
}
