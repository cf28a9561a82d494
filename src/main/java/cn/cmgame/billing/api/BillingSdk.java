/*
 * Sets up and holds one process-wide billing instance, which loads encrypted XML configs from the
 * app assets. It keeps per-SIM flags in encrypted SharedPreferences, decides whether a purchase
 * may start, and posts billing, exit and startup tasks to one shared handler. It also sends
 * comma-joined device and billing logs over HTTP. initializeApp or initializeContext must run
 * first: they register the parsers, parse the configs, set the static instance and Const.imsi, and
 * install the handler. Most static helpers do nothing, or throw, while the instance or its charge
 * config is missing, and cleanup clears the shared maps and drops the instance.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.cmgame.billing.game.ConfigExtend;
import cn.cmgame.billing.game.ConsumerCodeInfo;
import cn.cmgame.billing.game.DiscountInfo;
import cn.cmgame.billing.game.GameDetail;
import cn.cmgame.billing.game.GameInfo;
import cn.cmgame.billing.game.ImageInfo;
import cn.cmgame.billing.game.MessageInfo;
import cn.cmgame.billing.game.PackageInfo2;
import cn.cmgame.billing.game.PromotionInfo;
import cn.cmgame.billing.game.PurchaseInfo;
import cn.cmgame.billing.game.UserInfo;
import cn.cmgame.billing.game.UserToken;
import cn.cmgame.billing.request.RequestSigner;
import cn.cmgame.billing.request.ResultCallback;
import cn.cmgame.billing.response.ChargeCodeResponse;
import cn.cmgame.billing.response.ConsumerCodeListResponse;
import cn.cmgame.billing.response.GameDownloadResponse;
import cn.cmgame.billing.response.LoginResponse;
import cn.cmgame.billing.response.LowestDiscountResponse;
import cn.cmgame.billing.response.MessageResponse;
import cn.cmgame.billing.response.RecommendGameInfoResponse;
import cn.cmgame.billing.response.RecommendGameListResponse;
import cn.cmgame.billing.response.SubscribeAuthResponse;
import cn.cmgame.billing.response.SubscribeGamePlayerResponse;
import cn.cmgame.billing.response.SubscribeResponse;
import cn.cmgame.billing.response.UserTokenInfo;
import cn.cmgame.billing.response.VersionUpdate;
import cn.cmgame.billing.util.Const;
import cn.cmgame.billing.util.RoFlag;
import cn.cmgame.sdk.network.HttpTask;
import cn.cmgame.sdk.network.NetworkChangeReceiver;
import cn.cmgame.sdk.parser.BaseParser;
import cn.cmgame.sdk.parser.ParserRegistry;
import cn.cmgame.sdk.sms.SimInfo;
import cn.cmgame.sdk.util.ChargeStatus;
import cn.cmgame.sdk.util.CodecUtils;
import cn.cmgame.sdk.util.LogBuilder;
import cn.cmgame.sdk.util.ResourceLookup;
import cn.cmgame.sdk.util.SdkBase;
import cn.cmgame.sdk.util.SdkUtils;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Context, activity, networkReceiver, the handler accessors and the screen size are inherited from
 * SdkBase. Each initializer replaces the single static instance, so state held by an earlier
 * instance is lost.
 */
public class BillingSdk extends SdkBase {

    private LoginHelper sdkDelegate;
    /**
     * Parsed from ConsumeCodeInfo.xml. initializeApp may then overwrite its game name, CP name and
     * service phone.
     */
    private GameInfo consumeConfig;
    /**
     * Parsed from Charge.xml. Its buildKey scopes both the stored preference keys and the
     * in-memory result and pending-value keys, and while it is null saveValue and readValue throw.
     */
    private PurchaseInfo chargeConfig;
    /**
     * Raw list of ConsumerCodeInfo taken from consumeConfig; buildCounterList walks it.
     */
    private List consumeCodes;
    private ConfigExtend extendConfig;
    private RequestSigner requestSigner;
    /**
     * Both Unity names are set only by doBillingForUnity, and sendUnityMessage stays silent until
     * both are non-empty.
     */
    private String unityObjectName;
    private String unityMethodName;
    private cn.cmgame.billing.util.UiHelper uiHelper;
    /**
     * Static, so it survives re-initialisation and cleanup.
     */
    private static boolean musicEnabled;
    /**
     * Static callback replaced by doBilling only when a non-null one is passed; cleanup sets it
     * back to null.
     */
    private static GameInterface.BillingCallback billingCallback;
    /**
     * One-shot status per built key: getBillingResult removes an entry when it reads it.
     */
    private Map billingResults = new HashMap();
    /**
     * Maps a context key to the Long millis of the last accepted attempt, used by checkLimited for
     * throttling.
     */
    private Map lastBillingTimes = new HashMap();
    /**
     * putExtra stores the raw key, but takePendingValue looks up buildKey(key), so a value is
     * found only if it was stored under that built string.
     */
    private Map pendingValues = new HashMap();
    private PackageInfo2 orderPackage;
    private LowestDiscountResponse lowestDiscount;
    private Const.BillingState billingState;
    private boolean billingInProgress = false;
    /**
     * checkOrderedState treats 1 as ordered and 0 or 3 as needing a valid stored order flag;
     * requestOrderInfo resets it to 0 when no logged-in user is known.
     */
    private int billingStatus = 0;
    private String extraParam;

    public BillingSdk(Context context) {
        super(context);
    }

    public BillingSdk(Activity activity) {
        super(activity);
    }

    private static BillingSdk instance;
    private static final String CHANNEL_FLAG = "cmgc_ch";
    private static final String SHARED_FLAG = "cmgc_sh";
    /**
     * Created when the class loads and installed by both initializers; initializeApp also posts
     * StartupTask to it directly.
     */
    private static Handler mainHandler = new MainHandler();
    /**
     * These two names are handed to RequestSigner in initializeContext; setBillingResult and
     * getBillingResult also fall back to the same key text.
     */
    private static final String SIGNATURE_KEY_NAME = "Signature-OF-Key";
    private static final String SIGNATURE_SECRET_NAME = "Signature-OF-Secret";

    /**
     * Returns false when the SDK is not initialised or the type is empty. Unless skipBillingCheck
     * is set, it also returns false after showing a toast when the code is already activated or an
     * order covers it. Because checkOrderedState is consulted here, an allowed call can still use
     * up one remaining count of a stored order flag.
     */
    private static boolean checkBillingAllowed(Context context, boolean skipBillingCheck, String type) {
        boolean result = true;
        if (getInstance() == null || TextUtils.isEmpty(type)) {
            result = false;
        } else if (!skipBillingCheck) {
            if (isChannelFlagSet(type)) {
                SdkUtils.showMessage(context, ResourceLookup.getId("gc_billing_ok_history"));
                result = false;
            } else if (checkOrderedState()) {
                SdkUtils.showMessage(context, ResourceLookup.getId("gc_billing_ok_order"));
                result = false;
            }
        }
        return result;
    }

    /**
     * True only when the stored flag equals CHANNEL_FLAG, ignoring case. A stored SHARED_FLAG or a
     * missing entry gives false.
     */
    private static boolean isChannelFlagSet(String type) {
        String cmgcData = readValue("cmgc_data_flag__" + type);
        return CHANNEL_FLAG.equalsIgnoreCase(cmgcData);
    }

    /**
     * Status 1 returns true without touching storage. Status 0 or 3 with a valid order flag
     * returns true and saves the remaining count one lower; example: status 3 with remaining 5
     * returns true and leaves 4 stored. Any other case returns false.
     */
    private static boolean checkOrderedState() {
        boolean result = true;
        int state = getInstance().getBillingStatus();
        if (state != 1) {
            if ((3 == state || state == 0) && isOrdered()) {
                decrementRemaining();
            } else {
                result = false;
            }
        }
        return result;
    }

    public static final BillingSdk getInstance() {
        return instance;
    }

    public static GameInterface.BillingCallback getBillingCallback() {
        return billingCallback;
    }

    public static void setBillingCallback(GameInterface.BillingCallback callback) {
        billingCallback = callback;
    }

    /**
     * True stores CHANNEL_FLAG and false stores SHARED_FLAG, so only a true result makes
     * isChannelFlagSet report the code as activated.
     */
    public static void setActivateFlag(String suffix, boolean result) {
        saveValue("cmgc_data_flag__" + suffix, result ? CHANNEL_FLAG : SHARED_FLAG);
    }

    /**
     * Each call can lower the stored remaining count through checkOrderedState, so querying this
     * flag is not free of side effects.
     */
    public static boolean getActivateFlag(String suffix) {
        return isChannelFlagSet(suffix) || checkOrderedState();
    }

    /**
     * Any exception from UnitySendMessage is printed and swallowed, so the caller never sees a
     * failed delivery.
     */
    public static void sendUnityMessage(String param) {
        if (getInstance() != null
                && !TextUtils.isEmpty(getInstance().unityObjectName)
                && !TextUtils.isEmpty(getInstance().unityMethodName)) {
            try {
                UnityPlayer.UnitySendMessage(getInstance().unityObjectName,
                        getInstance().unityMethodName, param);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The stored key is Const.imsi, "_", chargeConfig.buildKey("") and the caller's key. Both the
     * key and the value are passed through CodecUtils.encrypt before writing to the private
     * "game_data" file, and commit writes synchronously. Entries are therefore per SIM and per
     * charge config. Without a context, instance or charge config it throws a RuntimeException.
     */
    public static void saveValue(String key, String value) {
        if (getContext() == null
                || getInstance() == null
                || getInstance().getChargeConfig() == null) {
            throw new RuntimeException(
                    "Cannot find instance or context of billing SDK...");
        } else {
            String cmgcFlag = getInstance().getChargeConfig().buildKey("");
            // String concatenation turns a null IMSI into the text "null", so devices without a
            // SIM share one key prefix.
            cmgcFlag = Const.imsi + "_" + cmgcFlag + key;
            try {
                byte data[] = cmgcFlag.getBytes("UTF-8");
                cmgcFlag = CodecUtils.encrypt(data);
                data = value.getBytes("UTF-8");
                value = CodecUtils.encrypt(data);
            } catch (UnsupportedEncodingException unsupportedencodingexception) {
                unsupportedencodingexception.printStackTrace();
            }
            SharedPreferences.Editor editor = getContext()
                    .getSharedPreferences("game_data", 0).edit();
            editor.putString(cmgcFlag, value);
            editor.commit();
            return;
        }
    }

    /**
     * Builds and encrypts the key exactly as saveValue does, so the same key string finds the same
     * entry. Returns null when the entry is absent or empty, and otherwise runs the stored text
     * through CodecUtils.decode and then decrypt. It throws under the same conditions as
     * saveValue.
     */
    public static String readValue(String key) {
        if (getContext() == null || getInstance() == null
                || getInstance().getChargeConfig() == null)
            throw new RuntimeException(
                    "Cannot find instance or context of billing SDK...");
        String cmgcFlag = getInstance().getChargeConfig().buildKey("");
        String cmgcFlag1 = Const.imsi + "_" + cmgcFlag + key;
        try {
            byte cmgcTemp[] = cmgcFlag1.getBytes("UTF-8");
            cmgcFlag1 = CodecUtils.encrypt(cmgcTemp);
        } catch (UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }
        String cmgcFlag2 = getContext().getSharedPreferences("game_data", 0)
                .getString(cmgcFlag1, null);
        if (TextUtils.isEmpty(cmgcFlag2))
            return null;
        else
            return CodecUtils.decrypt(CodecUtils.decode(cmgcFlag2));
    }

    /**
     * The loop condition assigns the next key and the update clause removes it, so every listed
     * key is removed whether present or not. A null list throws.
     */
    public static void removeTimestamps(List keys) {
        if (getInstance() != null && getInstance().getLastBillingTimes() != null) {
            String key;
            for (Iterator iterator = keys.iterator(); iterator.hasNext(); getInstance()
                    .getLastBillingTimes().remove(key))
                if (getInstance().getLastBillingTimes().containsKey(key = (String) iterator
                        .next()))
                    ;
        }
    }

    /**
     * Ids are joined with commas, for example ["a","b"] gives "a,b". The flag is stored with
     * status "1" and 30 remaining uses, under "ro_flag_".
     */
    public static void saveRoFlag(String flag, List preMessageIds) {
        RoFlag ro = new RoFlag();
        ro.setFlag(flag);
        StringBuffer messageIds = new StringBuffer("");
        if (preMessageIds != null && preMessageIds.size() > 0) {
            int length = preMessageIds.size();
            for (int i = 0; i < length; i++) {
                messageIds.append((String) preMessageIds.get(i));
                if (i < length - 1)
                    messageIds.append(",");
            }

        }
        ro.setMessageIds(messageIds.toString());
        ro.setStatus("1");
        ro.setRemaining("30");
        saveValue("ro_flag_", ro.toString());
    }

    /**
     * Expects the stored text to split on '-' into flag, message ids, status and remaining, in
     * that order. Returns null when nothing is stored.
     */
    public static RoFlag readRoFlag() {
        String flag = readValue("ro_flag_");
        if (flag != null) {
            String values[] = flag.split("-");
            if (values != null && values.length > 0) {
                RoFlag ro = new RoFlag();
                ro.setFlag(values[0]);
                ro.setMessageIds(values[1]);
                ro.setStatus(values[2]);
                ro.setRemaining(values[3]);
                return ro;
            }
        }
        return null;
    }

    /**
     * Valid means status "1" and a remaining count above zero. The stored flag is read and decoded
     * twice, once here and once in getRemainingCount.
     */
    public static boolean hasValidRoFlag() {
        RoFlag ro = readRoFlag();
        if (ro != null && "1".equals(ro.getStatus())
                && getRemainingCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * An absent or empty remaining field counts as 0.
     */
    private static int getRemainingCount() {
        RoFlag ro = readRoFlag();
        int count = 0;
        if (ro != null && !TextUtils.isEmpty(ro.getRemaining()))
            count = Integer.parseInt(ro.getRemaining());
        return count;
    }

    /**
     * Re-reads the stored flag and writes it back one lower, for example 30 to 29. At 0 nothing is
     * written, so the count never goes negative.
     */
    private static void decrementRemaining() {
        RoFlag ro = readRoFlag();
        if (ro != null && getRemainingCount() > 0) {
            ro.setRemaining((new StringBuilder(String
                            .valueOf(getRemainingCount() - 1))
            ).toString());
            saveValue("ro_flag_", ro.toString());
        }
    }

    /**
     * Opens the URL with ACTION_VIEW. Failures such as having no activity to handle it are printed
     * and ignored, and a null context does nothing.
     */
    public static void openUrl(Context context, String url) {
        if (context != null) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for channels listed as special in the extend config.
     */
    public static void openGameHall(Context context) {
        if (!isGameExcluded()) {
            String url = "http://portal.example/a/?utm=pl3";
            openUrl(context, url);
        }
    }

    /**
     * Tries, in order: launch the installed hall app; open the portal page if external storage is
     * not mounted; install an APK already at GameHall/GH.apk; extract the APK and install it; and
     * finally open the download page. Any exception falls back to the portal page.
     */
    public static void openGameHallApp(Context context) {
        if (!isGameExcluded()) {
            try {
                Intent intent = SdkUtils.getGameHallIntent(context);
                if (intent != null) {
                    context.startActivity(intent);
                } else if (!"mounted".equals(Environment.getExternalStorageState())) {
                    openUrl(context, "http://portal.example/a/?utm=pl3");
                } else {
                    File apk = new File((new StringBuilder(String
                            .valueOf(Environment.getExternalStorageDirectory()))
                    ).append("/GameHall/GH.apk").toString());
                    if (apk.exists()) {
                        intent = SdkUtils.getInstallIntent(apk);
                        context.startActivity(intent);
                    } else if (SdkUtils.extractGameHallApk(context)) {
                        intent = SdkUtils.getInstallIntent(apk);
                        context.startActivity(intent);
                    } else {
                        String url = "http://portal.example/gamecms/go/sdyxdt";
                        openUrl(context, url);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                openUrl(context, "http://portal.example/a/?utm=pl3");
            }
        }
    }

    public static void viewMoreGames(Context context) {
        openGameHall(context);
    }

    /**
     * The counter is stored as decimal text: a missing entry becomes "1", and "4" becomes "5".
     * buildCounterList looks up counters by the last three characters of each consumer code, so
     * callers must pass that suffix for the count to be reported.
     */
    public static void incrementCounter(String code) {
        String counterFlag = "counter_flag__" + code;
        String counterAmount = readValue(counterFlag);
        if (TextUtils.isEmpty(counterAmount)) {
            counterAmount = "1";
        } else {
            counterAmount = (new StringBuilder(String
                            .valueOf(Integer.valueOf(counterAmount).intValue() + 1))
            ).toString();
        }
        saveValue(counterFlag, counterAmount);
    }

    /**
     * For each consumer code that has a stored counter, appends code and count formatted with a
     * '|' separator, then trims the trailing '|'. Example: codes ending 001 with count 2 and 002
     * with count 5 give two entries joined by one '|'. Returns null without a context or consumer
     * codes, and an empty string when no code has a counter.
     */
    private static String buildCounterList() {
        String result = null;
        if (getContext() != null) {
            List consumeCodes = getInstance().getConsumeCodes();
            if (consumeCodes != null && !consumeCodes.isEmpty()) {
                StringBuilder builder = new StringBuilder();
                ConsumerCodeInfo codeInfo;
                for (Iterator iterator = consumeCodes.iterator(); iterator.hasNext(); ) {
                    codeInfo = (ConsumerCodeInfo) iterator.next();
                    if (codeInfo != null && !TextUtils.isEmpty(codeInfo.getConsumerCode())) {
                        String key = codeInfo.getConsumerCode();
                        key = key.substring(key.length() - 3);
                        String counterValue = readValue((new StringBuilder("counter_flag__")).append(key).toString());
                        if (!TextUtils.isEmpty(counterValue)) {
                            builder.append(SdkUtils.format("{0}:{1}|", new String[]{
                                            codeInfo.getConsumerCode(), counterValue}
                            ));
                        }
                    }
                }
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
                result = builder.toString();
            }
        }
        return result;
    }

    private static String getStartingFlag() {
        return readValue("starting_flag_");
    }

    /**
     * UiInitTask must run on the activity's UI thread, so it is posted there rather than to the
     * shared handler.
     */
    private static void postOnUiThread(Activity activity) {
        Runnable dialogTask = new UiInitTask();
        activity.runOnUiThread(dialogTask);
    }

    /**
     * Skipped while SdkUtils reports busy, unless skipWebCheck forces it, as doBilling does.
     */
    static void postBillingCheck(Context context, boolean skipWebCheck, String type) {
        if (getInstance() != null
                && (!SdkUtils.isBusy() || skipWebCheck)) {
            getHandler().post(new BillingCheckTask(context, type));
        }
    }

    /**
     * Silently ignores empty keys or values. The key is stored as given, not passed through
     * buildKey.
     */
    public static void putExtra(String key, String value) {
        if (getInstance() != null && !TextUtils.isEmpty(key)
                && !TextUtils.isEmpty(value))
            getInstance().pendingValues.put(key, value);
    }

    /**
     * One-shot read: a found value is removed. Returns "" when absent or when the SDK is not
     * initialised.
     */
    public static String takePendingValue(String key) {
        String value = "";
        if (getInstance() != null && getInstance().getChargeConfig() != null) {
            key = getInstance().getChargeConfig().buildKey(key);
            if (getInstance().pendingValues.containsKey(key)) {
                value = (String) getInstance().pendingValues.get(key);
                getInstance().pendingValues.remove(key);
            }
        }
        return value;
    }

    /**
     * After checkBillingAllowed passes, a BillingTask is posted in most cases. A billing check is
     * posted instead only when all of these hold: skipBilledCheck is off, the charge state is
     * NONE, and the stored flag has status "1" with zero remaining. Example: status "1", remaining
     * "0", state NONE leads to postBillingCheck with skipWebCheck true. If checkBillingAllowed
     * already lowered the count, the read at this point sees the new value.
     */
    public static void doBilling(Context context, boolean isKeyBilling, boolean skipBilledCheck,
                                 String code, GameInterface.BillingCallback callback) {
        if (getInstance() != null) {
            if (checkBillingAllowed(context, skipBilledCheck, code)) {
                if (callback != null)
                    setBillingCallback(callback);
                RoFlag ro = readRoFlag();
                if (skipBilledCheck
                        || ro == null
                        || ro.getRemaining() == null
                        || getChargeState() != ChargeStatus.ChargeState.NONE
                        || !"1".equals(ro.getStatus())
                        || Integer.parseInt(ro.getRemaining()) > 0) {
                    Runnable dialogTask = new BillingTask(context, isKeyBilling,
                            skipBilledCheck, code);
                    getHandler().post(dialogTask);
                    return;
                }
                BillingSdk.postBillingCheck(context,
                        true, code);
            }
        }
    }

    /**
     * Passes isBillOverWeb as isKeyBilling and showSuggestion as skipBilledCheck. The null
     * callback keeps whatever BillingCallback was stored before, and results reach Unity through
     * the stored object and method names.
     */
    public static void doBillingForUnity(Context context, boolean isBillOverWeb,
                                         boolean showSuggestion, String gameCode,
                                         String unityObjectName, String unityDoneMethodName) {
        if (getInstance() != null) {
            getInstance().unityObjectName = unityObjectName;
            getInstance().unityMethodName = unityDoneMethodName;
        }
        BillingSdk.doBilling(context, isBillOverWeb, showSuggestion,
                gameCode, null);
    }

    public static void setMusicEnabled(boolean musicEnabled) {
        BillingSdk.musicEnabled = musicEnabled;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    /**
     * Returns the nine-'@' placeholder when there is no context, when every source is empty, or
     * when any lookup throws. Only the IMSI path is digested when md5 is set.
     */
    public static String getDeviceId(boolean md5) {
        if (getContext() == null) {
            return "@@@@@@@@@";
        }

        // Falls back from the SIM id to the MAC address, the serial number and the Android id.
        String deviceId = "";
        try {
            deviceId = Const.imsi;
            if (!TextUtils.isEmpty(deviceId)) {
                if (md5) {
                    deviceId = SdkUtils.digest(deviceId);
                }
            } else {
                WifiManager wifi = (WifiManager) getContext().getSystemService(
                        Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                String macAddress = info.getMacAddress();

                if (!TextUtils.isEmpty(macAddress)) {
                    deviceId = macAddress.replace(":", "");
                } else {
                    deviceId = SdkUtils.getSerialNumber();
                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = Settings.Secure.getString(getContext()
                                .getContentResolver(), Settings.Secure.ANDROID_ID);
                        if (TextUtils.isEmpty(deviceId))
                            return "@@@@@@@@@";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "@@@@@@@@@";
        }
        // Whenever md5 is requested, any id longer than nine characters, from whichever source,
        // comes back as the placeholder.
        if (md5 && deviceId.length() > 9) {
            return "@@@@@@@@@";
        }
        return deviceId;
    }

    /**
     * Uses DefaultExitCallback so the caller does not need to supply one.
     */
    public static void exit(Context context) {
        GameInterface.GameExitCallback emptyCallback = new DefaultExitCallback();
        exit(context, emptyCallback);
    }

    /**
     * The exit dialog task is posted only while both the instance and a context exist; otherwise
     * the call does nothing.
     */
    public static void exit(Context context, GameInterface.GameExitCallback exitCallback) {
        if (getInstance() != null && getContext() != null) {
            Runnable dialogTask = new ExitTask(context, exitCallback);
            getHandler().post(dialogTask);
        }
    }

    /**
     * Only tears down SDK state; the process keeps running.
     */
    public static void exitApp() {
        if (getInstance() != null) {
            getInstance().cleanup();
        }
    }

    /**
     * Cleans up first, then ends the process through System.exit when killAllLeaks is set, or by
     * killing its own pid otherwise.
     */
    public static void exitGame(boolean killAllLeaks) {
        exitApp();
        if (killAllLeaks) {
            System.exit(0);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    public static boolean isOrdered() {
        return hasValidRoFlag();
    }

    /**
     * True only when both configs are loaded and the charge channel id appears in the extend
     * config's special-channel list.
     */
    public static boolean isGameExcluded() {
        return getInstance() != null
                && getInstance().getExtendConfig() != null
                && getInstance().getChargeConfig() != null
                && getInstance().getExtendConfig().getSpecialChannel()
                .contains(getInstance().getChargeConfig().getChannelId());
    }

    /**
     * Throttles repeat attempts per key. It returns true and shows a toast when the last accepted
     * attempt was at most 30000 ms ago, and in that case it does not update the time. Otherwise it
     * records now and returns false. Example: accepted at 0 s, blocked at 10 s, accepted again at
     * 31 s, which then becomes the new start.
     */
    public static boolean checkLimited(String contextKey) {
        if (getInstance() != null && getInstance().getLastBillingTimes() != null) {
            final Map timestamps = getInstance().getLastBillingTimes();
            if (timestamps.containsKey(contextKey)) {
                if (System.currentTimeMillis()
                        - ((Long) timestamps.get(contextKey)).longValue() <= 30000L) {
                    SdkUtils.showMessage(getContext(), ResourceLookup
                            .getId("gc_billing_more_time_error"));
                    return true;
                } else {
                    timestamps.put(contextKey, Long.valueOf(System
                            .currentTimeMillis()));
                    return false;
                }
            } else {
                timestamps.put(contextKey, Long.valueOf(System.currentTimeMillis()));
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Clearing the key lets the next checkLimited call for it pass at once.
     */
    public static void removeTimestamp(String contextKey) {
        if (getInstance() != null && getInstance().getLastBillingTimes() != null
                && getInstance().getLastBillingTimes().containsKey(contextKey))
            getInstance().getLastBillingTimes().remove(contextKey);
    }

    /**
     * A lighter setup with only a Context: no resource lookup, no UI init, no network receiver and
     * no startup task, but it does create the RequestSigner that sendRequest uses. The handler is
     * installed before the signer because the signer receives getHandler().
     */
    public static void initializeContext(Context context) {
        registerParsers();
        instance = new BillingSdk(context);
        getInstance().loadConfigs(context);
        getInstance().setSdkDelegate(new LoginHelper(context));
        Const.imsi = SimInfo.getImsi(context);
        Const.mnc = SimInfo.getMnc(context);
        setHandler(mainHandler);
        getInstance().setRequestSigner(new RequestSigner(SIGNATURE_KEY_NAME,
                SIGNATURE_SECRET_NAME, getHandler()));
    }

    public static void initializeApp(Activity activity) {
        initializeApp(activity, null, null, null);
    }

    /**
     * Order matters: parsers are registered before loadConfigs parses, and the handler is set
     * before the UI task and StartupTask run. Name, CP and hotline overrides apply only when
     * non-empty. The method throws a RuntimeException if any config or the consumer-code list is
     * missing or empty, or if Config.xml is empty, and it does so after the network receiver has
     * been registered.
     */
    public static void initializeApp(Activity activity, String gameName,
                                     String organization, String hotline) {
        registerParsers();
        ResourceLookup.init(activity);
        instance = new BillingSdk(activity);
        instance.initialize();
        getInstance().billingResults.clear();
        getInstance().loadConfigs(activity);
        Const.imsi = SimInfo.getImsi(activity);
        Const.mnc = SimInfo.getMnc(activity);
        getInstance().setSdkDelegate(new LoginHelper(activity));
        setHandler(mainHandler);
        if (!TextUtils.isEmpty(gameName)) {
            getInstance().getConsumeConfig().setGameName(gameName);
        }
        if (!TextUtils.isEmpty(organization)) {
            getInstance().getConsumeConfig().setGameCpName(
                    organization);
        }
        if (!TextUtils.isEmpty(hotline)) {
            getInstance().getConsumeConfig().setCustomerServiceTel(
                    hotline);
        }
        getInstance().registerNetworkReceiver();
        if (getInstance().getConsumeConfig() == null
                || getInstance().getChargeConfig() == null
                || getInstance().getConsumeCodes() == null
                || getInstance().getConsumeCodes().isEmpty())
            throw new RuntimeException(
                    "Cannot find billing information!");
        String config = SdkUtils.readAsset(activity, "Config.xml");
        if (TextUtils.isEmpty(config))
            throw new RuntimeException(
                    "Cannot find configuration file of SDK!");
        postOnUiThread(activity);
        getInstance().setBillingState(Const.BillingState.NONE);
        // Posted after the UI task and the billing state reset, so it runs on the handler after
        // initialisation returns.
        mainHandler.post(new StartupTask());
    }

    /**
     * Clears all per-instance maps, finishes the activity unless it is already finishing, and
     * unregisters the receiver before the activity and handler are cleared. Exceptions are
     * printed, so a failure part-way can leave the instance set.
     */
    private void cleanup() {
        try {
            billingResults.clear();
            getLastBillingTimes().clear();
            getPendingValues().clear();
            if (activity != null && !activity.isFinishing())
                activity.finish();
            unregisterNetworkReceiver();
            setActivity(null);
            setHandler(null);
            setBillingCallback(null);
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the current time in millis as text under "MILLIS"; isTimestampValid compares against
     * it.
     */
    final void saveTimestamp() {
        saveValue("MILLIS", (new StringBuilder(
                        String.valueOf(System.currentTimeMillis())))
                .toString());
    }

    /**
     * Valid only when a time is stored and the time since it is below the fixed window. A missing
     * entry gives false, which makes loadConsumeInfo fetch again.
     */
    private boolean isTimestampValid() {
        String savedMillis = readValue("MILLIS");
        Long currTime = Long.valueOf(System.currentTimeMillis());
        return !TextUtils.isEmpty(savedMillis)
                && currTime.longValue() - Long.valueOf(savedMillis).longValue() < 0x4f1a00L;
    }

    final void saveGameIds(String gameIds) {
        saveValue("game_ids", gameIds);
    }

    /**
     * The recommended-game request runs only when no fresh timestamp is stored; GameDetailCallback
     * receives this instance.
     */
    final void loadConsumeInfo() {
        if (!getInstance().isTimestampValid())
            GameDetail.getRecommendedGames(new GameDetailCallback(this));
    }

    /**
     * Charge.xml is read first, with ChargeCMGC.xml as the fallback. Each '&' is escaped before
     * parsing. Each parsed object is kept only if it has the expected type. Any failure is printed
     * and leaves that field null, which initializeApp then reports by throwing.
     */
    private void loadConfigs(Context context) {
        try {
            String cmgc = SdkUtils.readAsset(context, "Charge.xml");
            if (TextUtils.isEmpty(cmgc)) {
                cmgc = SdkUtils.readAsset(context, "ChargeCMGC.xml");
            }
            final byte[] result = CodecUtils.decodeConfig(cmgc);
            cmgc = new String(result);
            cmgc = cmgc.replace("&", "&amp;");

            final byte[] sourceData = cmgc.getBytes("UTF-8");
            Object cmg = SdkUtils.parseXml(sourceData);
            if (cmg instanceof PurchaseInfo) {
                chargeConfig = (PurchaseInfo) cmg;
            }
            byte[] oCodes = CodecUtils.decodeConfig(SdkUtils
                    .readAsset(context, "ConsumeCodeInfo.xml"));
            cmg = SdkUtils.parseXml(oCodes);
            if (cmg instanceof GameInfo) {
                setConsumeConfig((GameInfo) cmg);
                consumeCodes = getConsumeConfig().getConsumerCodes();
            }
            // ConfigExtend is decoded with decode and decrypt instead of decodeConfig, and the
            // reused cmg variable carries its bytes into parseXml.
            cmg = CodecUtils.decrypt(CodecUtils.decode(SdkUtils.readAsset(context,
                    "CMGC/ConfigExtend.xml"))).getBytes("UTF-8");
            cmg = SdkUtils.parseXml((byte[]) cmg);
            if (cmg != null && (cmg instanceof ConfigExtend)) {
                setExtendConfig((ConfigExtend) cmg);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both initializers call this before loadConfigs, so the config and response types are
     * registered before any XML is parsed.
     */
    private static void registerParsers() {
        ParserRegistry
                .register(PurchaseInfo.createParserEntry());
        ParserRegistry
                .register(ConsumerCodeInfo.createParserEntry());
        ParserRegistry.register(
                ConsumerCodeListResponse.buildSchema());
        ParserRegistry.register(GameInfo.buildSchema());
        ParserRegistry.register(ConfigExtend.createParserEntry());
        ParserRegistry.register(BaseParser.buildSchema());
        ParserRegistry
                .register(ChargeCodeResponse.buildSchema());
        ParserRegistry.register(LoginResponse.buildSchema());
        ParserRegistry.register(UserTokenInfo.createSchema());
        ParserRegistry.register(UserInfo.createSchema());
        ParserRegistry.register(UserToken.createSchema());
        ParserRegistry.register(PackageInfo2.createSchema());
        ParserRegistry.register(SubscribeAuthResponse.buildSchema());
        ParserRegistry.register(SubscribeResponse.buildSchema());
        ParserRegistry.register(GameDetail.buildSchema());
        ParserRegistry.register(
                RecommendGameListResponse.buildSchema());
        ParserRegistry.register(RecommendGameInfoResponse.buildSchema());
        ParserRegistry.register(GameDownloadResponse.buildSchema());
        ParserRegistry.register(ImageInfo.createSchema());
        ParserRegistry.register(VersionUpdate.createSchema());
        ParserRegistry.register(LowestDiscountResponse.buildSchema());
        ParserRegistry.register(DiscountInfo.createParserEntry());
        ParserRegistry.register(PromotionInfo.createSchema());
        ParserRegistry.register(
                SubscribeGamePlayerResponse.buildSchema());
        ParserRegistry.register(MessageResponse.buildSchema());
        ParserRegistry.register(MessageInfo.buildSchema());
    }

    /**
     * POSTs the log to the log endpoint with a random six-digit query value, using a body built by
     * LogBuilder from the log's bytes in the platform charset. Errors while building or starting
     * the task are printed and dropped.
     */
    private void sendGameLog(String log) {
        try {
            String url = "http://gamelog.example/charging/log/accessGameLog?random="
                    + randomDigits(6);
            HttpTask task = new HttpTask(url);
            task.setRequestMethod("POST");
            task.setBody(new LogBuilder("GameLog").build(log
                    .getBytes()));
            task.setHeader("content-type", "text/html");
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fields go in this order: IMSI, MNC, starting flag, maker, model, OS release, resolution,
     * charge state, user agent, buy URL, channel, game name, SMS code, counters and device id. If
     * gathering them throws, msg stays "" and that empty log is still sent. Nothing is sent unless
     * the instance and both configs are loaded.
     */
    public void sendStartupLog() {
        if (instance != null && chargeConfig != null
                && consumeConfig != null) {
            String msg = "";
            try {
                String status = (new StringBuilder(""))
                        .append(getChargeState()).toString();
                String ua = CodecUtils
                        .encodeParam((new WebView(getContext())).getSettings()
                                .getUserAgentString());
                String channel = chargeConfig.getChannelId();
                String gameName = getInstance().getConsumeConfig()
                        .getGameName();
                String imsi = Const.imsi;
                String mnc = Const.mnc;
                String res = (new StringBuilder(String.valueOf(getInstance().getScreenWidth()))).append("_")
                        .append(getInstance().getScreenHeight())
                        .toString();
                String deviceId = getDeviceId(false);
                String smsCode = chargeConfig.getBuySms();
                String startingFlag = getStartingFlag();
                String counters = buildCounterList();
                msg = SdkUtils.formatEncoded(
                        "{0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10},{11},{12},{13},{14}",
                        true, new String[]{imsi, mnc, startingFlag, Build.MANUFACTURER,
                                Build.MODEL, Build.VERSION.RELEASE, res, status, ua,
                                chargeConfig.getBuyUrl(), channel,
                                gameName, smsCode, counters, deviceId}
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendGameLog(msg);
        }
    }

    /**
     * Sends seven fields in this order: charge state, IMSI, MNC, game name, content id, channel
     * and the caller's message. A formatting failure sends an empty log.
     */
    public void sendBillingLog(String msg) {
        if (instance != null && chargeConfig != null
                && consumeConfig != null) {
            String statusCode = (new StringBuilder(""))
                    .append(getChargeState())
                    .toString();
            String imsi = Const.imsi;
            String mnc = Const.mnc;
            String gameName = getInstance().getConsumeConfig()
                    .getGameName();
            String cpCode = chargeConfig.getContentId();
            String channel = chargeConfig.getChannelId();
            String log = "";
            try {
                log = SdkUtils.formatEncoded(
                        "{0},{1},{2},{3},{4},{5},{6}", true,
                        new String[]{statusCode, imsi, mnc, gameName, cpCode, channel, msg}
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            sendGameLog(log);
        }
    }

    /**
     * Each position is an independent digit 0-9, and the result is text, so leading zeros are
     * kept: a limit of 6 can give "049381".
     */
    private String randomDigits(int limit) {
        Random rand = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < limit; i++) {
            int digit = rand.nextInt(10);
            buffer.append(String.valueOf(digit));
        }
        return buffer.toString();
    }

    /**
     * The entry is keyed by buildKey(code), with the fixed key text as the fallback when that is
     * empty. A missing instance or charge config causes a NullPointerException, which is printed,
     * and no result is stored.
     */
    public static void setBillingResult(String code, String statusCode) {
        try {
            String key = null;
            if (getInstance() != null)
                key = getInstance().getChargeConfig().buildKey(code);
            if (TextUtils.isEmpty(key))
                key = "Signature-OF-Key";
            getInstance().billingResults.put(key, statusCode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot: a found result is removed after reading. Returns "0" when absent or when a
     * NullPointerException occurs.
     */
    public static String getBillingResult(String code) {
        String result = "0";
        try {
            String key = null;
            if (getInstance() != null)
                key = getInstance().getChargeConfig().buildKey(code);
            if (TextUtils.isEmpty(key))
                key = "Signature-OF-Key";
            if (getInstance().billingResults.containsKey(key)) {
                result = (String) getInstance().billingResults.get(key);
                getInstance().billingResults.remove(key);
            }
        } catch (NullPointerException e) {
            result = "0";
            e.printStackTrace();
        }
        return result;
    }

    public LoginHelper getSdkDelegate() {
        return sdkDelegate;
    }

    /**
     * Returns the LoginHelper's login result; null means no logged-in user, which the discount and
     * order requests check for.
     */
    public UserInfo getDelegateInfo() {
        return getSdkDelegate().getLoginResult();
    }

    public boolean isBillingInProgress() {
        return billingInProgress;
    }

    public PackageInfo2 getOrderPackage() {
        return orderPackage;
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public LowestDiscountResponse getLowestDiscount() {
        return lowestDiscount;
    }

    public Const.BillingState getBillingState() {
        return billingState;
    }

    public String getExtraParam() {
        return extraParam;
    }

    public final void sendRequest(ResultCallback requestCallback) {
        checkNetworkThenSend(requestCallback);
    }

    /**
     * Reports an error through the callback when no network is available or several networks are
     * active at once; only otherwise does the RequestSigner execute the request.
     */
    private void checkNetworkThenSend(ResultCallback requestCallback) {
        if (!SdkUtils.isNetworkAvailable(appContext)) {
            requestCallback.onError(getContext().getString(ResourceLookup
                    .getId("gc_billing_check_network")));
        } else if (SdkUtils.isMultiNetwork(appContext)) {
            requestCallback.onError(getContext().getString(ResourceLookup
                    .getId("gc_billing_network_multi")));
        } else {
            getRequestSigner().execute(requestCallback);
        }
    }

    public void setRequestSigner(RequestSigner requestSigner) {
        this.requestSigner = requestSigner;
    }

    public void setSdkDelegate(LoginHelper sdkDelegate) {
        this.sdkDelegate = sdkDelegate;
    }

    public void setExtendConfig(ConfigExtend extendConfig) {
        this.extendConfig = extendConfig;
    }

    public void setConsumeConfig(GameInfo consumeConfig) {
        this.consumeConfig = consumeConfig;
    }

    public void setOrderPackage(PackageInfo2 orderPackage) {
        this.orderPackage = orderPackage;
    }

    public void setLowestDiscount(LowestDiscountResponse lowestDiscount) {
        this.lowestDiscount = lowestDiscount;
    }

    public void setBillingState(Const.BillingState billingState) {
        this.billingState = billingState;
    }

    /**
     * Without a logged-in user it calls onSuccess(null) at once. Otherwise it sends user, bind,
     * CP, content and channel ids with the consume code.
     */
    public void requestLowestDiscount(String consumeCode, cn.cmgame.billing.response.DiscountCallback callback) {
        if (getDelegateInfo() == null) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        String uid = getDelegateInfo().getUserId();
        String userBind = getDelegateInfo().getUserBind();
        String cpCode = getChargeConfig().getCpId();
        String contentId = getChargeConfig().getContentId();
        String channelId = getChargeConfig().getChannelId();
        LowestDiscountResponse.requestLowestDiscount(uid,
                userBind, cpCode, contentId, channelId, consumeCode, callback);
        return;
    }

    public void setBillingStatus(int billingStatus) {
        this.billingStatus = billingStatus;
    }

    public void setBillingInProgress(boolean billingInProgress) {
        this.billingInProgress = billingInProgress;
    }

    /**
     * Without a user id and bind it resets billingStatus to 0 and sends nothing; otherwise
     * OrderInfoCallback handles the subscribe-auth reply.
     */
    protected void requestOrderInfo(String smsSuffix) {
        UserInfo info = getDelegateInfo();
        if (info == null
                || TextUtils.isEmpty(info.getUserId())
                || TextUtils.isEmpty(info.getUserBind())) {
            setBillingStatus(0);
            return;
        }
        PackageInfo2.subscribeAuth(info.getUserId(),
                info.getUserBind(), chargeConfig.getContentId(),
                "40288000", smsSuffix, "0",
                new OrderInfoCallback(this));
    }

    public final PurchaseInfo getChargeConfig() {
        return chargeConfig;
    }

    public final List getConsumeCodes() {
        return consumeCodes;
    }

    public RequestSigner getRequestSigner() {
        return requestSigner;
    }

    public Map getLastBillingTimes() {
        return lastBillingTimes;
    }

    public Map getPendingValues() {
        return pendingValues;
    }

    /**
     * Created lazily on first call and bound to the activity current at that moment.
     */
    public cn.cmgame.billing.util.UiHelper getUiHelper() {
        if (uiHelper == null)
            uiHelper = new cn.cmgame.billing.util.UiHelper(activity);
        return uiHelper;
    }

    public GameInfo getConsumeConfig() {
        return consumeConfig;
    }

    public ConfigExtend getExtendConfig() {
        return extendConfig;
    }

    /**
     * Registers only once, on the application context, so the receiver outlives any activity;
     * cleanup pairs it with unregisterNetworkReceiver.
     */
    public void registerNetworkReceiver() {
        if (networkReceiver == null && getContext() != null) {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            getContext().getApplicationContext().registerReceiver(networkReceiver,
                    intentfilter);
        }
    }

    /**
     * Clears the field after unregistering, so a second call does nothing and the receiver can be
     * registered again.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null && getContext() != null) {
            getContext().getApplicationContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }
}
